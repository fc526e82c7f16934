/*
 * Shows the same rows as AnswerListAdapter but with no answer button, so setData only replaces the
 * list and refreshes.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;

import com.brirono.xbs.bean.zone.CommunityAnswer;

import java.util.List;

/**
 * The answers shown under an answer's detail: the same rows as AnswerListAdapter.
 */
public class AnswerListAdapter2 extends AnswerListAdapter {

    public AnswerListAdapter2(Activity activity, List<CommunityAnswer> answers) {
        super(activity, answers);
    }
}
