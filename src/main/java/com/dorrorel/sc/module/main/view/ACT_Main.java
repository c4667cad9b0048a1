/*
 * Runs the app's main screen. It holds three tab fragments (club, data and my) in one container
 * and shows one of them at a time. It also has a right-side drawer of label and status filters
 * that feeds the club fragment, a double back press to exit, and a broadcast receiver that returns
 * to the club tab when a refresh message arrives. initView looks up the views. initData then wires
 * the listeners, sizes the top bar for the status bar and starts a 200 ms countdown, and the
 * fragments are created only when that countdown finishes. currentTab is shared by onClick and the
 * receiver to decide whether a switch is needed.
 */
package com.dorrorel.sc.module.main.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.common.listener.ItemClickListener;
import com.dorrorel.sc.common.ui.ACT;
import com.dorrorel.sc.common.util.ActivityManager;
import com.dorrorel.sc.common.util.AppDialogUtil;
import android.os.CountDownTimer;
import com.dorrorel.sc.common.util.NoFastClickUtils;
import com.dorrorel.sc.common.util.ScreenUtil;
import com.dorrorel.sc.common.util.StatusBarUtils;
import com.dorrorel.sc.common.view.recycler.FullyLinearLayoutManager;
import com.dorrorel.sc.module.club.ACT_Club;
import com.dorrorel.sc.module.main.adapter.ADA_Tag;
import com.dorrorel.sc.module.my.view.ACT_SystemInfo;

import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public class ACT_Main extends ACT implements View.OnClickListener, TraceFieldInterface {
    private LinearLayout clubTab;
    private LinearLayout dataTab;
    private LinearLayout myTab;
    private LinearLayout titleLayout;
    /**
     * Index of the visible tab: 0 club, 1 data, 2 my. It starts at 0, which matches the club
     * fragment that InitCountDown shows first. updateTabIcons uses 1-based numbers for the same
     * tabs instead.
     */
    private int currentTab;
    private ImageView clubIcon;
    private ImageView dataIcon;
    private ImageView myIcon;
    private TextView clubLabel;
    private TextView dataLabel;
    private TextView myLabel;

    /**
     * All three are created together in InitCountDown.onFinish and stay null until then. The tab
     * branches of onClick and onActivityResult check them for null.
     */
    private FRA_Club clubFragment;
    private FRA_Data dataFragment;
    private FRA_My myFragment;

    //back press
    private int backPressCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.act_main;
    }

    /**
     * Only looks up views. Listeners, sizing and adapters come later in initData and onClick,
     * which use these fields without null checks.
     */
    @Override
    protected void initView() {
        super.initView();
        clubTab = (LinearLayout) findViewById(R.id.lnl_club);
        dataTab = (LinearLayout) findViewById(R.id.lnl_data);
        myTab = (LinearLayout) findViewById(R.id.lnl_my);
        titleLayout = (LinearLayout) activity.findViewById(R.id.lnl_tit);
        clubIcon = (ImageView) findViewById(R.id.imv_club);
        dataIcon = (ImageView) findViewById(R.id.imv_data);
        myIcon = (ImageView) findViewById(R.id.imv_my);
        clubLabel = (TextView) findViewById(R.id.tv_club);
        dataLabel = (TextView) findViewById(R.id.tv_data);
        myLabel = (TextView) findViewById(R.id.tv_my);
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.id_drawerlayout);
        leftMenuButton = (TextView) activity.findViewById(R.id.btn_left_main);
        rightMenuButton = (ImageView) activity.findViewById(R.id.btn_right);
        drawerMenu = (LinearLayout) activity.findViewById(R.id.id_drawer);
        topBar = (RelativeLayout) activity.findViewById(R.id.rlt_top1);
        labelRecycler = (RecyclerView) activity.findViewById(R.id.rec_label);
        statusRecycler = (RecyclerView) activity.findViewById(R.id.rec_status);
        resetButton = (TextView) activity.findViewById(R.id.tv_reset);
        checkButton = (TextView) activity.findViewById(R.id.tv_check);
        menuScrollView = (ScrollView) activity.findViewById(R.id.sc_menu);
        fragmentContainer = activity.findViewById(R.id.container);
    }

    @Override
    protected void initData() {
        super.initData();
        // The second call sets the status bar color again, so statusBar is the color that stays.
        StatusBarUtils.setWindowStatusBarColor(activity, R.color.mainColor);
        StatusBarUtils.setWindowStatusBarColor(activity, R.color.statusBar);
        labelRecycler.setLayoutManager(new FullyLinearLayoutManager(activity));
        statusRecycler.setLayoutManager(new FullyLinearLayoutManager(activity));
        // Nested scrolling and focus are turned off so the two lists inside the drawer's scroll
        // view don't scroll on their own or pull focus to themselves.
        labelRecycler.setNestedScrollingEnabled(false);
        statusRecycler.setNestedScrollingEnabled(false);
        labelRecycler.setFocusable(false);
        statusRecycler.setFocusable(false);
        clubTab.setOnClickListener(this);
        dataTab.setOnClickListener(this);
        myTab.setOnClickListener(this);
        leftMenuButton.setOnClickListener(this);
        drawerMenu.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        rightMenuButton.setOnClickListener(this);
        // Both callbacks only defer to the default listener and add no behavior of their own.
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        });

        // The fragments are not added here but 200 ms later, when InitCountDown finishes. The
        // interval equals the total time, so all the work happens in onFinish.
        new InitCountDown(200, 200).start();
        LinearLayout.LayoutParams topBarParams = (LinearLayout.LayoutParams) topBar.getLayoutParams();
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) drawerMenu.getLayoutParams();
        // Below KitKat the bar is a plain 56 dp and nothing is offset. From KitKat on, the top bar
        // grows by the status bar height and the title and drawer are pushed down by the same
        // amount. For example, if dip2px gives 168 px and the status bar is 72 px, the bar becomes
        // 240 px and both margins become 72 px.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            topBarParams.height = ScreenUtil.dip2px(activity, 56.0f);
            titleParams.setMargins(0, 0, 0, 0);
            drawerParams.setMargins(0, 0, 0, 0);
            topBar.setLayoutParams(topBarParams);
            titleLayout.setLayoutParams(titleParams);
            drawerMenu.setLayoutParams(drawerParams);
        } else {
            topBarParams.height = ScreenUtil.dip2px(activity, 56.0f) + ScreenUtil.getStatusBarHeight(activity);
            titleParams.setMargins(0, ScreenUtil.getStatusBarHeight(activity), 0, 0);
            drawerParams.setMargins(0, ScreenUtil.getStatusBarHeight(activity), 0, 0);
            topBar.setLayoutParams(topBarParams);
            titleLayout.setLayoutParams(titleParams);
            drawerMenu.setLayoutParams(drawerParams);
        }
        // Registered last. onDestroy unregisters the same instance, so the two calls must stay
        // paired.
        registerMessageReceiver();

    }

    // Intentionally empty: no instance state is saved
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    /**
     * Back is always consumed. The first press shows a warning and schedules a reset of the count
     * after 3 s. A second press within those 3 s sets appState to 0 and exits through
     * ActivityManager. A third or later press matches no case but is still consumed. Other keys go
     * to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (backPressCount++) {
                case 0:
                    AppDialogUtil.toastString(activity, getResources().getString(R.string.out_warn));
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            backPressCount = 0;
                            timer.cancel();
                        }
                    }, 3000);
                    break;
                case 1:
                    MyApplication.appState = 0;
                    ActivityManager.getAppManager().AppExit(this);
                    break;
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Forwards every result to all three fragments, skipping any that are still null. Each
     * fragment filters by request code itself; FRA_Data, for example, acts only on code 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (clubFragment != null) {
            clubFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (dataFragment != null) {
            dataFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (myFragment != null) {
            myFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides all three. Callers then add a show for one fragment in the same transaction, so after
     * the commit only that tab is visible. All three fragments must already exist.
     */
    public void hideAllFragments(FragmentTransaction transaction) {
        transaction.hide(clubFragment);
        transaction.hide(dataFragment);
        transaction.hide(myFragment);
    }

    private RelativeLayout topBar;
    private DrawerLayout drawerLayout;
    private TextView leftMenuButton;
    private LinearLayout drawerMenu;
    private RecyclerView labelRecycler;
    private RecyclerView statusRecycler;
    private ADA_Tag labelAdapter;
    private ADA_Tag statusAdapter;
    private TextView resetButton;
    private TextView checkButton;
    private ScrollView menuScrollView;
    private ImageView rightMenuButton;
    /**
     * Positions last applied with the check button. They are written back into the adapters when
     * the drawer is reopened, so picks that were made but never applied are discarded.
     */
    private int checkedLabel;
    private int checkedStatus;

    private View fragmentContainer;

    /**
     * One transaction is begun on every click and committed at the end, even when the branch
     * changes nothing. The fast-click early returns leave it uncommitted, but they must still call
     * onClickEventExit to close the trace opened at the top.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (v.getId()) {
            // Clicking the club tab while it is already showing refreshes the club fragment
            // instead of switching, unless the click is a fast repeat. Only the club tab keeps the
            // top bar visible.
            case R.id.lnl_club:
                if (clubFragment != null) {
                    if (currentTab != 0) {
                        topBar.setVisibility(View.VISIBLE);
                        hideAllFragments(transaction);
                        updateTabIcons(1);
                        transaction.show(clubFragment);
                    }
                    if (currentTab == 0) {
                        if(NoFastClickUtils.isFastClick()){
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }
                        clubFragment.refresh();
                    }
                    currentTab = 0;
                }
                break;
            case R.id.lnl_data:
                if (dataFragment != null) {
                    if (currentTab != 1) {
                        topBar.setVisibility(View.GONE);
                        hideAllFragments(transaction);
                        updateTabIcons(2);
                        transaction.show(dataFragment);
                    }
                    currentTab = 1;
                }
                break;
            case R.id.lnl_my:
                if (myFragment != null) {
                    // The my fragment is refreshed on every click of its tab, both when switching
                    // to it and when it is already showing.
                    if (currentTab != 2) {
                        topBar.setVisibility(View.GONE);
                        hideAllFragments(transaction);
                        updateTabIcons(3);
                        transaction.show(myFragment);
                    }
                    myFragment.refresh();
                    currentTab = 2;
                }
                break;
            case R.id.btn_left_main:
                if(NoFastClickUtils.isFastClick()){
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // The adapters are built once, from the club fragment's tag and status lists. On
                // later opens they are reset to the last applied positions. Clicking an item just
                // moves the check to that position.
                if (labelAdapter == null) {
                    labelAdapter = new ADA_Tag(activity, clubFragment.getTags());
                    labelRecycler.setAdapter(labelAdapter);
                } else {
                    labelAdapter.setCheck(checkedLabel);
                }
                labelAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int pos, Object item, Object param) {
                        labelAdapter.setCheck(pos);
                    }
                });
                if (statusAdapter == null) {
                    statusAdapter = new ADA_Tag(activity, clubFragment.getStatuses());
                    statusRecycler.setAdapter(statusAdapter);
                } else {
                    statusAdapter.setCheck(checkedStatus);
                }
                statusAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int pos, Object item, Object param) {
                        statusAdapter.setCheck(pos);
                    }
                });
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.tv_reset:
                // the drawer can be swiped open before the menu button has filled it
                if (labelAdapter != null) {
                    labelAdapter.setCheck(0);
                    statusAdapter.setCheck(0);
                }
                break;
            // Stores the current picks as the applied ones, passes them to the club fragment and
            // then closes the drawer. If the drawer was never filled, nothing is applied, but the
            // drawer still closes.
            case R.id.tv_check:
                if(NoFastClickUtils.isFastClick()){
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (labelAdapter != null) {
                    checkedLabel = labelAdapter.getCheck();
                    checkedStatus = statusAdapter.getCheck();
                    clubFragment.applyFilter(labelAdapter.getCheck(), statusAdapter.getCheck());
                }
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.btn_right:
                if(NoFastClickUtils.isFastClick()){
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // Opens the system info screen with request code 10030. Its result comes back
                // through onActivityResult and is passed to every fragment.
                Intent intent = new Intent();
                intent.setClass(activity, ACT_SystemInfo.class);
                startActivityForResult(intent, 10030);

                break;
        }
        transaction.commit();
        NBSEventTraceEngine.onClickEventExit();
    }

    // tab: 1 = club, 2 = data, 3 = my
    private void updateTabIcons(int tab) {
        // Each icon and label gets its active resource only when tab equals its number. Any other
        // value, such as 0, shows all three as inactive.
        clubIcon.setImageResource(tab == 1 ? R.drawable.ic_main_club_act : R.drawable.ic_main_club_nor);
        dataIcon.setImageResource(tab == 2 ? R.drawable.ic_main_data_act : R.drawable.ic_main_data_nor);
        myIcon.setImageResource(tab == 3 ? R.drawable.ic_main_my_act : R.drawable.ic_main_my_nor);
        clubLabel.setTextColor(getResources().getColor(tab == 1 ? R.color.mainColor : R.color.main_nor));
        dataLabel.setTextColor(getResources().getColor(tab == 2 ? R.color.mainColor : R.color.main_nor));
        myLabel.setTextColor(getResources().getColor(tab == 3 ? R.color.mainColor : R.color.main_nor));
    }

    /**
     * Performs the delayed setup once. It adds all three fragments to tab_content in one
     * transaction with only the club fragment shown. It then opens the club detail screen when the
     * launch intent carries a pushinfo bundle.
     */
    class InitCountDown extends CountDownTimer {

        public InitCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            updateTabIcons(1);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            clubFragment = new FRA_Club();
            transaction.add(R.id.tab_content, clubFragment);
            dataFragment = new FRA_Data();
            transaction.add(R.id.tab_content, dataFragment);
            myFragment = new FRA_My();
            transaction.add(R.id.tab_content, myFragment);
            hideAllFragments(transaction);
            transaction.show(clubFragment);
            transaction.commit();

            // The order id is passed to ACT_Club under the key "id". A missing bundle or an empty
            // id skips the launch, and the main screen stays on the club tab.
            Bundle bundle = getIntent().getBundleExtra("pushinfo");
            if(bundle!=null){
                String id =  bundle.getString("orderid");
                if(!TextUtils.isEmpty(id)){
                    Intent intent = new Intent(activity, ACT_Club.class);
                    intent.putExtra("id",id);
                    activity.startActivity(intent);
                }
            }
        }
    }


    /**
     * Removes the receiver that registerMessageReceiver added in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(messageReceiver);
    }

    private MessageReceiver messageReceiver;

    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority matters only for ordered broadcasts. The filter accepts this single action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(messageReceiver, filter);
    }

    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    /**
     * When a broadcast carries the extra refresh equal to "1", it shows the club tab, switching
     * only if another tab is current, and asks the club fragment for a delayed refresh. Other
     * values and a missing extra are ignored. commitAllowingStateLoss is used because a broadcast
     * can arrive after the activity's state is saved, when a plain commit would throw.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String refresh = intent.getExtras().getString("refresh");
                if (TextUtils.equals("1", refresh)) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (currentTab != 0) {
                        topBar.setVisibility(View.VISIBLE);
                        hideAllFragments(transaction);
                        updateTabIcons(1);
                        transaction.show(clubFragment);
                    }
                    clubFragment.refreshDelayed();
                    currentTab = 0;
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }


    /**
     * 统计activity 页面耗时
     * */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

    /**
     * Start and stop are reported to NBSApplicationStateMonitor under this class's name before the
     * base handling runs.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
