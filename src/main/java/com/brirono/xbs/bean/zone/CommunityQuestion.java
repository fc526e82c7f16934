/*
 * Bean for one question: its text, up to three images in the slots questionImg1 to questionImg3, a
 * gold amount kept as text, an anonymity flag, up to three labels, the answer count and the
 * viewer's follow status. The asker is kept in user and a second User in loginUser. The id
 * constructor sets only the BaseBean id and leaves the rest unset.
 */
package com.brirono.xbs.bean.zone;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.user.User;

public class CommunityQuestion extends BaseBean {

    /**
     * Boxed, so an unset answer count is null rather than 0.
     */
    private Integer answerNumber;
    private String createDate;
    private String followStatus;
    /**
     * isAnonymit is a String flag, not a boolean, so its values are compared as text.
     */
    private String isAnonymit;
    private String label1;
    private String label2;
    private String label3;
    /**
     * questionGold is text, so any arithmetic on it needs parsing first, and Integer.parseInt
     * throws on null or non-numeric text.
     */
    private String questionGold;
    private SysFileMeta questionImg1;
    private SysFileMeta questionImg2;
    private SysFileMeta questionImg3;
    private String questionText;
    private User user;
    /**
     * loginUser and uploadType are only written in this class, and neither has a getter.
     */
    private User loginUser;
    private String uploadType;

    public CommunityQuestion() {
    }

    /**
     * Hands id to BaseBean, and every other field stays unset.
     */
    public CommunityQuestion(String id) {
        super(id);
    }

    public Integer getAnswerNumber() {
        return answerNumber;
    }

    public void setAnswerNumber(Integer answerNumber) {
        this.answerNumber = answerNumber;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }

    public String getIsAnonymit() {
        return isAnonymit;
    }

    public void setIsAnonymit(String isAnonymit) {
        this.isAnonymit = isAnonymit;
    }

    public String getLabel1() {
        return label1;
    }

    public void setLabel1(String label1) {
        this.label1 = label1;
    }

    public String getLabel2() {
        return label2;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public String getLabel3() {
        return label3;
    }

    public void setLabel3(String label3) {
        this.label3 = label3;
    }

    public String getQuestionGold() {
        return questionGold;
    }

    public void setQuestionGold(String questionGold) {
        this.questionGold = questionGold;
    }

    public SysFileMeta getQuestionImg1() {
        return questionImg1;
    }

    public void setQuestionImg1(SysFileMeta questionImg1) {
        this.questionImg1 = questionImg1;
    }

    public SysFileMeta getQuestionImg2() {
        return questionImg2;
    }

    public void setQuestionImg2(SysFileMeta questionImg2) {
        this.questionImg2 = questionImg2;
    }

    public SysFileMeta getQuestionImg3() {
        return questionImg3;
    }

    public void setQuestionImg3(SysFileMeta questionImg3) {
        this.questionImg3 = questionImg3;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setLoginUser(User loginUser) {
        this.loginUser = loginUser;
    }

    /**
     * Unlike setuploadType in CommunityMilieu, this setter is spelled setUploadType.
     */
    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }
}
