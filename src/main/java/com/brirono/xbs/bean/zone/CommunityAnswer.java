/*
 * Holds one answer to a CommunityQuestion: its text, an anonymity flag string, three image
 * metadata slots, the author and the creation date. The question link has a setter but no getter
 * here. The author and date have getters but no setters, so an answer built in code can set its
 * question but not its user.
 */
package com.brirono.xbs.bean.zone;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.SysFileMeta;

public class CommunityAnswer extends BaseBean {

    private String answerText;
    private CommunityQuestion communityQuestion;
    private String isAnonymit;
    /**
     * Three fixed image slots rather than a list; a slot that is never set stays null.
     */
    private SysFileMeta answerImg1;
    private SysFileMeta answerImg2;
    private SysFileMeta answerImg3;
    private com.brirono.xbs.bean.user.User user;
    private String createDate;

    public String getAnswerText() { return answerText; }
    public String getIsAnonymit() { return isAnonymit; }
    public SysFileMeta getAnswerImg1() { return answerImg1; }
    public SysFileMeta getAnswerImg2() { return answerImg2; }
    public SysFileMeta getAnswerImg3() { return answerImg3; }
    public com.brirono.xbs.bean.user.User getUser() { return user; }
    public String getCreateDate() { return createDate; }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public void setCommunityQuestion(CommunityQuestion communityQuestion) {
        this.communityQuestion = communityQuestion;
    }

    public void setIsAnonymit(String isAnonymit) {
        this.isAnonymit = isAnonymit;
    }

    public void setAnswerImg1(SysFileMeta answerImg1) {
        this.answerImg1 = answerImg1;
    }

    public void setAnswerImg2(SysFileMeta answerImg2) {
        this.answerImg2 = answerImg2;
    }

    public void setAnswerImg3(SysFileMeta answerImg3) {
        this.answerImg3 = answerImg3;
    }
}
