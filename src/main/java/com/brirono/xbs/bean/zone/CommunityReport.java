/*
 * Bean for a report filed against content: it can hold a CommunityLibrary, a CommunityMilieu or a
 * CommunityQuestion, along with fileType and the report text. All five fields are write-only in
 * this class, and nothing here keeps more than one target from being set at once.
 */
package com.brirono.xbs.bean.zone;

import com.brirono.xbs.bean.BaseBean;

public class CommunityReport extends BaseBean {

    private CommunityLibrary communityLibrary;
    private CommunityMilieu communityMilieu;
    private CommunityQuestion communityQuestion;
    private String fileType;
    private String text;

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

    public void setText(String text) {
        this.text = text;
    }
}
