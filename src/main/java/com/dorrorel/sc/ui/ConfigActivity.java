/*
 * Hosts the personal settings screen by loading the shared container layout and placing a new
 * ConfigFragment into its fragment_container slot through the base class's changeFragment.
 */
package com.dorrorel.sc.ui;

import android.os.Bundle;

import com.dorrorel.sc.R;
import com.dorrorel.sc.ui.fragment.ConfigFragment;

/**
 * 个人设置界面
 */

public class ConfigActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_container);

        ConfigFragment configFragment = new ConfigFragment();
        changeFragment(configFragment, R.id.fragment_container);

    }

}
