package com.brirono.xbs.bean.zone;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.SysFileMeta;

public class CommunityAnswer extends BaseBean {

    private String answerText;
    private CommunityQuestion communityQuestion;
    private String isAnonymit;
    private SysFileMeta answerImg1;
    private SysFileMeta answerImg2;
    private SysFileMeta answerImg3;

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
