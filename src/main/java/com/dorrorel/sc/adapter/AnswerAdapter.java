/*
 * Reuses the question row adapter with mAnswered set after construction, so every row shows the
 * answer and reply line and hides the answer button.
 */
package com.dorrorel.sc.adapter;

import android.content.Context;
import android.os.Handler;

import com.dorrorel.sc.bean.basic.QuestionInfo;

import java.util.List;

/**
 * 已回答的提问: 显示回答内容、回答人和时间
 */
public class AnswerAdapter extends QuestionAdapter {

    public AnswerAdapter(Context context, List<QuestionInfo> questionInfos, Handler handler) {
        super(context, questionInfos, handler);
        mAnswered = true;
    }
}
