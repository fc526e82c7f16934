/*
 * Holds one community post: its text, media URLs, counters, labels and publishing user. A second
 * set of fields, orderBy, search and loginUserId, is only written, through setters or the orderBy
 * constructor, so one object can carry query inputs next to the post values. Flags such as
 * isAnonymous and isOver, and the follow and like statuses, are strings rather than booleans, so
 * this class does not fix their allowed values.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.user.EsSysUser;

public class EsCommunity extends BaseBean {

    private Integer answerNum;
    private String body;
    private Integer commentNum;
    private String communityType;
    private String createDate;
    private String fileUrl;
    private String followStatus;
    /**
     * Nine fixed image slots, each a separate field with its own getter and no list behind them.
     * Code that shows every image must read getImageUrl1 through getImageUrl9 and skip the nulls.
     */
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;
    private String imageUrl4;
    private String imageUrl5;
    private String imageUrl6;
    private String imageUrl7;
    private String imageUrl8;
    private String imageUrl9;
    private String isAnonymous;
    private String isOver;
    private String label1;
    private String label2;
    private String label3;
    private Integer likeNum;
    private String likedstatus;
    private String offerCoin;
    private EsSysUser publishUser;
    private Integer readNum;
    private Integer shareNum;
    /**
     * A primitive long, so it reads 0 when never set. The counters around it are boxed Integers
     * that read null instead, and unboxing a null counter into an int throws NullPointerException.
     */
    private long size;
    private String title;
    private String vedioThumbUrl;
    private String vedioUrl;
    private Integer orderBy;
    private String search;
    private String loginUserId;

    /**
     * Leaves every field at its default: null for objects and 0 for size.
     */
    public EsCommunity() {
    }

    /**
     * Presets only orderBy, and setOrderBy can replace it later.
     */
    public EsCommunity(Integer orderBy) {
        this.orderBy = orderBy;
    }

    public Integer getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(Integer answerNum) {
        this.answerNum = answerNum;
    }

    public String getBody() {
        return body;
    }

    public Integer getCommentNum() {
        return commentNum;
    }

    public String getCommunityType() {
        return communityType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFollowStatus() {
        return followStatus;
    }

    /**
     * Among the post values, only followStatus and answerNum have setters. The rest can only be
     * read through this class.
     */
    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public String getImageUrl3() {
        return imageUrl3;
    }

    public String getImageUrl4() {
        return imageUrl4;
    }

    public String getImageUrl5() {
        return imageUrl5;
    }

    public String getImageUrl6() {
        return imageUrl6;
    }

    public String getImageUrl7() {
        return imageUrl7;
    }

    public String getImageUrl8() {
        return imageUrl8;
    }

    public String getImageUrl9() {
        return imageUrl9;
    }

    public String getIsAnonymous() {
        return isAnonymous;
    }

    public String getIsOver() {
        return isOver;
    }

    public String getLabel1() {
        return label1;
    }

    public String getLabel2() {
        return label2;
    }

    public String getLabel3() {
        return label3;
    }

    public Integer getLikeNum() {
        return likeNum;
    }

    public String getLikedstatus() {
        return likedstatus;
    }

    public String getOfferCoin() {
        return offerCoin;
    }

    public EsSysUser getPublishUser() {
        return publishUser;
    }

    public Integer getReadNum() {
        return readNum;
    }

    public Integer getShareNum() {
        return shareNum;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getVedioThumbUrl() {
        return vedioThumbUrl;
    }

    public String getVedioUrl() {
        return vedioUrl;
    }

    public void setOrderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }
}
