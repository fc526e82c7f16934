/*
 * Bundles a user with profile counters (followings, followers, milieus, library items, questions)
 * and a follow status, with no id or BaseBean parent of its own.
 */
package com.brirono.xbs.bean.user;

/** 
* @ClassName: UserExtend 
* @Description: 用户拓展 
*/
public class UserExtend {
	
	private  User  user;				
	/**
	 * The counts are Integer wrappers, so an unset count is null rather than 0, and unboxing it
	 * into int arithmetic throws NullPointerException.
	 */
	private  Integer    myFollow;			// 我的关注人数
	private  Integer    followMe;			// 关注我的人数
	private  Integer    milieuCount;	 	// 环境数量
	private  Integer    libraryCount;		// 藏品数量
	private  Integer    questionCount;		// 问题数量
	/**
	 * followStatus is a Boolean that may be null; Boolean.TRUE.equals(getFollowStatus()) treats
	 * null as false without throwing.
	 */
	private  Boolean  followStatus;			// 好友关注状态
	
	public Boolean getFollowStatus() {
		return followStatus;
	}
	public void setFollowStatus(Boolean followStatus) {
		this.followStatus = followStatus;
	}
	public Integer getFollowMe() {
		return followMe;
	}
	public void setFollowMe(Integer followMe) {
		this.followMe = followMe;
	}
	public Integer getLibraryCount() {
		return libraryCount;
	}
	public void setLibraryCount(Integer libraryCount) {
		this.libraryCount = libraryCount;
	}
	public Integer getMilieuCount() {
		return milieuCount;
	}
	public void setMilieuCount(Integer milieuCount) {
		this.milieuCount = milieuCount;
	}
	public Integer getMyFollow() {
		return myFollow;
	}
	public void setMyFollow(Integer myFollow) {
		this.myFollow = myFollow;
	}
	public Integer getQuestionCount() {
		return questionCount;
	}
	public void setQuestionCount(Integer questionCount) {
		this.questionCount = questionCount;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}

	
	
	

}
