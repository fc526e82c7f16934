/*
 * Records one like as a pair of plain id strings, the liking user and the liked milieu, rather
 * than loaded objects, alongside what BaseBean supplies.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.BaseBean;

/** 
* @ClassName: EsCommunityLikedNumRecord 
* @Description: 瞄一眼点赞记录
*/
public class EsCommunityLikedNumRecord extends BaseBean {
	
	private String likedUserId; 	// 点赞人的userId
	private String milieuId;		// <外键> 环境

	public String getLikedUserId() {
		return likedUserId;
	}

	public void setLikedUserId(String likedUserId) {
		this.likedUserId = likedUserId;
	}

	public String getMilieuId() {
		return milieuId;
	}

	public void setMilieuId(String milieuId) {
		this.milieuId = milieuId;
	}

}
