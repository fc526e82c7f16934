/*
 * Bean exposing a single titleLabel, which has a getter but no setter here.
 */
package com.brirono.xbs.bean.zone;

import com.brirono.xbs.bean.BaseBean;

public class CommunityTopic extends BaseBean {

    private String titleLabel;

    public String getTitleLabel() {
        return titleLabel;
    }
}
