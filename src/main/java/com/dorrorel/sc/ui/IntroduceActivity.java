/*
 * Shows the introduction screen in a fragment and tells it, through an int action extra, which
 * screen should follow.
 */
package com.dorrorel.sc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorrorel.sc.R;
import com.dorrorel.sc.ui.fragment.IntroduceFragment;

public class IntroduceActivity extends BaseActivity {

    /**
     * 作为启动引用图的activity来启动其他的activity
     */
    public static void start(Activity activity,Class clazz){
        // Maps MainActivity to ACTION_INDEX, LoginActivity to ACTION_LOGIN and any other class to
        // ACTION_PHONE_VERIFY; the caller finishes itself.
        int action;
        if(clazz==MainActivity.class){
            action=IntroduceFragment.ACTION_INDEX;
        }else if(clazz==LoginActivity.class){
            action=IntroduceFragment.ACTION_LOGIN;
        }else {
            action=IntroduceFragment.ACTION_PHONE_VERIFY;
        }
        Intent intent=new Intent(activity,IntroduceActivity.class);
        intent.putExtra(IntroduceFragment.KEY_ACTION,action);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        // The fallback matches the final branch in start.
        int action=getIntent().getIntExtra(IntroduceFragment.KEY_ACTION,IntroduceFragment.ACTION_PHONE_VERIFY);
        FragmentManager fm=getSupportFragmentManager();
        String tag=IntroduceFragment.class.getSimpleName();
        Fragment fragment=fm.findFragmentByTag(tag);
        // After recreation, the fragment kept by the manager is reused with its original
        // arguments, so a new action extra does not replace it.
        if (fragment==null){
            fragment=IntroduceFragment.newInstance(action);
        }

        fm.beginTransaction()
                .replace(R.id.fragment_container,fragment,tag)
                .commit();


    }
}
