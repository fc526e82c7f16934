/*
 * Bean for one post: its text, up to nine images in the fixed slots milieuImg1 to milieuImg9, an
 * optional video with a separate cover image, up to three labels, and the comment, like and share
 * counts with the viewer's liked and follow statuses. Each media slot holds a SysFileMeta, and
 * slots nobody sets stay null. The owner is kept in user and a second User in loginUser. The id
 * constructor lets a caller refer to a post by its id alone, with every other field left unset.
 */
package com.brirono.xbs.bean.zone;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.user.User;

public class CommunityMilieu extends BaseBean {

    /**
     * The counters are boxed Integers, so an unset count is null, not 0, and unboxing one for
     * arithmetic throws NullPointerException.
     */
    private Integer commentNumber;
    /**
     * createDate is kept as text and has only a getter in this class.
     */
    private String createDate;
    private String followStatus;
    private String label1;
    private String label2;
    private String label3;
    private Integer likedNumber;
    /**
     * Both statuses are plain Strings, and this class puts no fixed set of values on them.
     */
    private String likedstatus;
    /**
     * These are nine separate fields rather than an array, so code that walks the images must call
     * each getter from getMilieuImg1 to getMilieuImg9 in turn.
     */
    private SysFileMeta milieuImg1;
    private SysFileMeta milieuImg2;
    private SysFileMeta milieuImg3;
    private SysFileMeta milieuImg4;
    private SysFileMeta milieuImg5;
    private SysFileMeta milieuImg6;
    private SysFileMeta milieuImg7;
    private SysFileMeta milieuImg8;
    private SysFileMeta milieuImg9;
    private String milieuText;
    /**
     * The video and its cover image are separate slots, so setting one does not fill the other.
     */
    private SysFileMeta milieuVideo;
    private SysFileMeta milieuVideoImg;
    private Integer shareNumber;
    private User user;
    /**
     * loginUser and uploadType have setters but no getters in this class.
     */
    private User loginUser;
    private String uploadType;

    /**
     * Leaves every field at its default, which is null for all the object fields here.
     */
    public CommunityMilieu() {
    }

    /**
     * Hands id to BaseBean's constructor, and every other field stays unset.
     */
    public CommunityMilieu(String id) {
        super(id);
    }

    public Integer getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(Integer commentNumber) {
        this.commentNumber = commentNumber;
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

    public Integer getLikedNumber() {
        return likedNumber;
    }

    public void setLikedNumber(Integer likedNumber) {
        this.likedNumber = likedNumber;
    }

    public String getLikedstatus() {
        return likedstatus;
    }

    public void setLikedstatus(String likedstatus) {
        this.likedstatus = likedstatus;
    }

    public SysFileMeta getMilieuImg1() {
        return milieuImg1;
    }

    public void setMilieuImg1(SysFileMeta milieuImg1) {
        this.milieuImg1 = milieuImg1;
    }

    public SysFileMeta getMilieuImg2() {
        return milieuImg2;
    }

    public void setMilieuImg2(SysFileMeta milieuImg2) {
        this.milieuImg2 = milieuImg2;
    }

    public SysFileMeta getMilieuImg3() {
        return milieuImg3;
    }

    public void setMilieuImg3(SysFileMeta milieuImg3) {
        this.milieuImg3 = milieuImg3;
    }

    public SysFileMeta getMilieuImg4() {
        return milieuImg4;
    }

    public void setMilieuImg4(SysFileMeta milieuImg4) {
        this.milieuImg4 = milieuImg4;
    }

    public SysFileMeta getMilieuImg5() {
        return milieuImg5;
    }

    public void setMilieuImg5(SysFileMeta milieuImg5) {
        this.milieuImg5 = milieuImg5;
    }

    public SysFileMeta getMilieuImg6() {
        return milieuImg6;
    }

    public void setMilieuImg6(SysFileMeta milieuImg6) {
        this.milieuImg6 = milieuImg6;
    }

    public SysFileMeta getMilieuImg7() {
        return milieuImg7;
    }

    public void setMilieuImg7(SysFileMeta milieuImg7) {
        this.milieuImg7 = milieuImg7;
    }

    public SysFileMeta getMilieuImg8() {
        return milieuImg8;
    }

    public void setMilieuImg8(SysFileMeta milieuImg8) {
        this.milieuImg8 = milieuImg8;
    }

    public SysFileMeta getMilieuImg9() {
        return milieuImg9;
    }

    public void setMilieuImg9(SysFileMeta milieuImg9) {
        this.milieuImg9 = milieuImg9;
    }

    public String getMilieuText() {
        return milieuText;
    }

    public void setMilieuText(String milieuText) {
        this.milieuText = milieuText;
    }

    public SysFileMeta getMilieuVideo() {
        return milieuVideo;
    }

    public void setMilieuVideo(SysFileMeta milieuVideo) {
        this.milieuVideo = milieuVideo;
    }

    public SysFileMeta getMilieuVideoImg() {
        return milieuVideoImg;
    }

    public void setMilieuVideoImg(SysFileMeta milieuVideoImg) {
        this.milieuVideoImg = milieuVideoImg;
    }

    public Integer getShareNumber() {
        return shareNumber;
    }

    public void setShareNumber(Integer shareNumber) {
        this.shareNumber = shareNumber;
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
     * The setter is spelled setuploadType with a lowercase u, so callers must use exactly that
     * name.
     */
    public void setuploadType(String uploadType) {
        this.uploadType = uploadType;
    }
}
