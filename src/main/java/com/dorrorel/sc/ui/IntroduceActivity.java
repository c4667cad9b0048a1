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
        int action;
        if(clazz==MainActivity.class){
            action=3;
        }else if(clazz==LoginActivity.class){
            action=2;
        }else {
            action=1;
        }
        Intent intent=new Intent(activity,IntroduceActivity.class);
        intent.putExtra("action",action);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        int action=getIntent().getIntExtra("action",1);
        FragmentManager fm=getSupportFragmentManager();
        String tag=IntroduceFragment.class.getSimpleName();
        Fragment fragment=fm.findFragmentByTag(tag);
        if (fragment==null){
            fragment=IntroduceFragment.newInstance(action);
        }

        fm.beginTransaction()
                .replace(R.id.fragment_container,fragment,tag)
                .commit();


    }
}
