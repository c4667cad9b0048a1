/*
 * Shows a QuestionFragment made with newInstance(2) inside the shared container layout, placed
 * into fragment_container through BaseActivity.changeFragment.
 */
package com.dorrorel.sc.ui;

import android.os.Bundle;

import com.dorrorel.sc.R;
import com.dorrorel.sc.ui.fragment.QuestionFragment;

/**
 * 问题；
 */

public class QuestionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_container);
        QuestionFragment questionFragment = QuestionFragment.newInstance(2);
        changeFragment(questionFragment, R.id.fragment_container);
    }

}
