/*
 * Holds one collect record as write-only fields: a user, a fileType string and up to three
 * targets, namely a library item, a milieu item and a question. Nothing here makes sure that only
 * one target is set, so a caller that fills two stores both.
 */
package com.brirono.xbs.bean.zone;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.user.User;

public class CommunityCollect extends BaseBean {

    private CommunityLibrary communityLibrary;
    private CommunityMilieu communityMilieu;
    private CommunityQuestion communityQuestion;
    private String fileType;
    private User user;

    public void setCommunityLibrary(CommunityLibrary communityLibrary) {
        this.communityLibrary = communityLibrary;
    }

    public void setCommunityMilieu(CommunityMilieu communityMilieu) {
        this.communityMilieu = communityMilieu;
    }

    public void setCommunityQuestion(CommunityQuestion communityQuestion) {
        this.communityQuestion = communityQuestion;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
