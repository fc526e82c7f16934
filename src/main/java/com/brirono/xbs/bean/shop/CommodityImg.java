/*
 * Holds one product image as the string in fileContent, exposed only for reading.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.BaseBean;

public class CommodityImg extends BaseBean {

    private String fileContent;

    public String getFileContent() {
        return fileContent;
    }
}
