/*
 * Holds one comment on a CommunityMilieu entry: its text, a fileType string, the author and the
 * creation date. The text has both accessors, and the milieu link and fileType are only set. The
 * author and date are only read, so their values come from outside these methods.
 */
package com.brirono.xbs.bean.zone;

import com.brirono.xbs.bean.BaseBean;

public class CommunityComment extends BaseBean {

    private String commentText;
    private CommunityMilieu communityMilieu;
    private String fileType;
    private com.brirono.xbs.bean.user.User user;
    private String createDate;

    public String getCommentText() {
        return commentText;
    }

    public com.brirono.xbs.bean.user.User getUser() {
        return user;
    }

    public String getCreateDate() {
        return createDate;
    }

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
