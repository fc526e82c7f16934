/*
 * Holds one answer in a community thread: the answering user as a full user object plus the answer
 * text, on top of whatever BaseBean supplies.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.user.EsSysUser;

/** 
* @ClassName: EsCommunityAnswer 
* @Description: 评论问题的答案
*/
public class EsCommunityAnswer extends BaseBean {
	
	/**
	 * The setter stores the caller's user instance itself, so later changes made to that instance
	 * show through this answer.
	 */
	private EsSysUser answerUser ;	// 答题用户
	private String  answerText;		// 回答话题的文字

	public EsSysUser getAnswerUser() {
		return answerUser;
	}

	public void setAnswerUser(EsSysUser answerUser) {
		this.answerUser = answerUser;
	}

	public String getAnswerText() {
		return answerText;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}


	
}
