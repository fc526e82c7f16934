/*
 * Adds a list of ShopCode entries to BaseResp; getData returns null until setData assigns a list.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.shop.ShopCode;

import java.util.List;

public class ShopCodeResp extends BaseResp {
    private List<ShopCode> data;

    public List<ShopCode> getData() {
        return data;
    }

    public void setData(List<ShopCode> data) {
        this.data = data;
    }
}
