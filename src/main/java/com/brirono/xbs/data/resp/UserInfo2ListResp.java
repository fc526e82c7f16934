/*
 * data has only a getter here and is null until filled, so check it before iterating.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.im.UserInfo2;

import java.util.List;

/**
 * BaseResp with the IM users a search found.
 */
public class UserInfo2ListResp extends BaseResp {
    private List<UserInfo2> data;

    public List<UserInfo2> getData() {
        return data;
    }
}
