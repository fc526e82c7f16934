/*
 * Bean holding a single label's text on top of BaseBean, read and written through one getter and
 * setter.
 */
package com.brirono.xbs.bean.zone;

import com.brirono.xbs.bean.BaseBean;

public class CommunityLabel extends BaseBean {

    private String labelText;

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }
}
