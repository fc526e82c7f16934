/*
 * Reuses the question rows of CommunityQuestionAdapter and changes only which detail screen a
 * tapped question opens.
 */
package com.brirono.xbs.ui.adapter;

import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.zone.CommunityQuestion;
import com.brirono.xbs.ui.activity.answer.QuestionDetail1Activity;
import com.brirono.xbs.ui.activity.answer.QuestionDetail2Activity;
import com.brirono.xbs.ui.fragment.AppLoadFragment;

/**
 * One user's questions, in the same rows as CommunityQuestionAdapter; the signed-in user's own
 * questions open in the owner's view (delete, collect, share).
 */
public class UserQuestionAdapter extends CommunityQuestionAdapter {

    public UserQuestionAdapter(AppLoadFragment fragment) {
        super(fragment);
    }

    @Override
    protected Class<?> detailScreen(CommunityQuestion question) {
        // A question with no user always counts as someone else's, so it opens
        // QuestionDetail1Activity. Only a match between the signed-in user id and the question's
        // user id opens the owner's screen.
        boolean mine = question.getUser() != null && AppConfig.userId.equals(question.getUser().getId());
        return mine ? QuestionDetail2Activity.class : QuestionDetail1Activity.class;
    }
}
