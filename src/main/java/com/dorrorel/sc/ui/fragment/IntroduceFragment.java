/*
 * Shows an introduction page with a single button. Tapping it records the installed version code
 * through VersionUtil, starts the activity chosen by the action argument given to newInstance, and
 * finishes the host activity, so Back does not return here.
 */
package com.dorrorel.sc.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.ui.LoginActivity;
import com.dorrorel.sc.ui.MainActivity;
import com.dorrorel.sc.ui.PhoneVerifyActivity;
import com.dorrorel.sc.utils.VersionUtil;

/**
 * 引导页
 */
public class IntroduceFragment extends BaseFragment {

    /**
     * Action codes read by targetClass. They are passed through the arguments under KEY_ACTION.
     */
    public static final int ACTION_PHONE_VERIFY = 1;
    public static final int ACTION_LOGIN = 2;
    public static final int ACTION_INDEX = 3;

    public static final String KEY_ACTION = "action";

    private int mAction;

    public static IntroduceFragment newInstance(int action) {
        IntroduceFragment introduceFragment = new IntroduceFragment();
        final Bundle args = new Bundle();
        args.putInt(KEY_ACTION, action);
        introduceFragment.setArguments(args);
        return introduceFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments mAction stays 0, which targetClass treats as the main screen.
            mAction = arguments.getInt(KEY_ACTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduce, container, false);
        view.findViewById(R.id.btn_introduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                // 记录版本号
                VersionUtil.getInstance().setVersionCode(MyApplication.getVersionCode());
                Intent intent = new Intent(getActivity(), targetClass());
                startActivity(intent);
                getActivity().finish();
            }
        });

        return view;
    }

    /**
     * Returns PhoneVerifyActivity for 1 and LoginActivity for 2. Any other value, including
     * ACTION_INDEX and the default 0, leads to MainActivity.
     */
    private Class targetClass() {
        Class clazz;
        if (mAction == ACTION_PHONE_VERIFY) {
            clazz = PhoneVerifyActivity.class;
        } else if (mAction == ACTION_LOGIN) {
            clazz = LoginActivity.class;
        } else {
            clazz = MainActivity.class;
        }
        return clazz;
    }
}
