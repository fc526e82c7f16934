package com.brirono.xbs.bean.zone;

import com.brirono.xbs.bean.BaseBean;

public class CommunityComment extends BaseBean {

    private String commentText;
    private CommunityMilieu communityMilieu;
    private String fileType;

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setCommunityMilieu(CommunityMilieu communityMilieu) {
        this.communityMilieu = communityMilieu;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
