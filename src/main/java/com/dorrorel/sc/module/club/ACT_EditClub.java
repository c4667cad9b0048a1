/*
 * Lets a seller change one lead's purchase intent and remark. initData fills the read-only fields
 * and the remark from the launching Intent's extras. It then builds the selectable intents from
 * the JSON "tags" extra and preselects the one named by "desire". Saving checks that a choice is
 * made and the network is up, then shows the progress dialog. It sends the order id, the chosen
 * tag id and the remark through ApiClient.editClub. Success sets RESULT_OK and finishes; failure
 * shows the error and keeps the screen. initData relies on the views that initView found.
 */
package com.dorrorel.sc.module.club;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.TagAndStatus;
import com.dorrorel.sc.common.api.ApiCallback;
import com.dorrorel.sc.common.api.ApiClient;
import com.dorrorel.sc.common.listener.ItemClickListener;
import com.dorrorel.sc.common.ui.ACT;
import com.dorrorel.sc.common.util.ActivityManager;
import com.dorrorel.sc.common.util.AppDialogUtil;
import com.dorrorel.sc.common.util.NoFastClickUtils;
import com.dorrorel.sc.common.view.recycler.FullyLinearLayoutManager;
import com.dorrorel.sc.module.main.adapter.ADA_Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑线索: 显示客户，选择购买意向 (tags 中的一项) 并填写备注，保存后返回 RESULT_OK，详情页重新加载。
 */
public class ACT_EditClub extends ACT implements View.OnClickListener {
    private Button leftButton;
    private Button rightButton;
    private TextView nameView;
    private TextView sexView;
    private TextView cnameView;
    private TextView orderTypeView;
    private TextView orderCityView;
    private TextView orderDateView;
    private RecyclerView tagRecycler;
    private EditText remarkEdit;

    private ADA_Tag tagAdapter;
    /**
     * Handed to ADA_Tag by reference, so adapter positions index this list directly; save reads
     * the chosen id from it.
     */
    private List<TagAndStatus> tags = new ArrayList<TagAndStatus>();
    /**
     * Taken from the "orderid" extra; null when absent, and passed to editClub unchanged.
     */
    private String orderId;

    @Override
    protected int getLayoutId() {
        return R.layout.act_edit_club;
    }

    @Override
    protected void initView() {
        super.initView();
        leftButton = (Button) activity.findViewById(R.id.btn_left);
        rightButton = (Button) activity.findViewById(R.id.btn_right);
        nameView = (TextView) activity.findViewById(R.id.tv_name);
        sexView = (TextView) activity.findViewById(R.id.tv_sex);
        cnameView = (TextView) activity.findViewById(R.id.tv_cname);
        orderTypeView = (TextView) activity.findViewById(R.id.tv_order_type);
        orderCityView = (TextView) activity.findViewById(R.id.tv_order_city);
        orderDateView = (TextView) activity.findViewById(R.id.tv_order_date);
        tagRecycler = (RecyclerView) activity.findViewById(R.id.rec_tag);
        remarkEdit = (EditText) activity.findViewById(R.id.edt_remark);
    }

    @Override
    protected void initData() {
        super.initData();
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // A missing Bundle is replaced by an empty one, so each getString below returns null and
        // the TextViews show empty text.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        orderId = extras.getString("orderid");
        nameView.setText(extras.getString("customer_name"));
        sexView.setText(extras.getString("customer_sex"));
        cnameView.setText(extras.getString("order_modelname"));
        orderTypeView.setText(extras.getString("order_type"));
        orderCityView.setText(extras.getString("order_location"));
        orderDateView.setText(extras.getString("order_date"));
        remarkEdit.setText(extras.getString("remark"));

        // 筛选用的"全部" (id 为空) 不是购买意向
        if (!TextUtils.isEmpty(extras.getString("tags"))) {
            // Example: a two-entry array whose first entry has an empty id keeps only the second
            // entry, which becomes position 0.
            for (TagAndStatus tag : JSON.parseArray(extras.getString("tags"), TagAndStatus.class)) {
                if (!TextUtils.isEmpty(tag.getId())) {
                    tags.add(tag);
                }
            }
        }
        tagRecycler.setLayoutManager(new FullyLinearLayoutManager(activity));
        tagAdapter = new ADA_Tag(activity, tags);
        tagRecycler.setAdapter(tagAdapter);
        // 选中当前的购买意向，没有时不选
        int check = -1;
        // The loop does not stop at a match, so with two equal names the later index wins; a null
        // "desire" matches only a tag whose name is null.
        for (int i = 0; i < tags.size(); i++) {
            if (TextUtils.equals(tags.get(i).getName(), extras.getString("desire"))) {
                check = i;
            }
        }
        // -1 leaves every row unselected, and save then refuses until the user taps one.
        tagAdapter.setCheck(check);
        tagAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int pos, Object item, Object param) {
                // A tap only moves the single selection; setCheck repaints the rows through
                // notifyDataSetChanged.
                tagAdapter.setCheck(pos);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // Blocks further taps on this button while the screen closes.
                leftButton.setClickable(false);
                ActivityManager.getAppManager().finishActivity(activity);
                break;
            case R.id.btn_right:
                // Ignored within 500 ms of the previous guarded tap anywhere in the app, so a
                // quick double tap sends one request.
                if (!NoFastClickUtils.isFastClick()) {
                    save();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存购买意向和备注
     */
    private void save() {
        // Checked before the network, so an empty tag list or no selection reports the missing
        // intent even when offline.
        if (tagAdapter.getCheck() < 0) {
            AppDialogUtil.toastSelf1(activity, "请选择购买意向", R.id.mLyout_edit);
            return;
        }
        if (!ApiClient.isNetworkAvailable(activity)) {
            AppDialogUtil.toastSelf1(activity, "没有网络", R.id.mLyout_edit);
            return;
        }
        // progressDialog and preferences are inherited from ACT, since this class does not declare
        // them.
        progressDialog.show();
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onOK(String data) {
                progressDialog.dismiss();
                // The result is set before finishing so that it reaches the caller.
                setResult(Activity.RESULT_OK);
                ActivityManager.getAppManager().finishActivity(activity);
            }

            @Override
            public void onError(String code, String msg, String extra) {
                progressDialog.dismiss();
                // The screen stays open with its inputs, so the user can try to save again.
                AppDialogUtil.showError(activity, preferences, code, msg);
            }
        };
        // The selected index is read again at send time; the remark goes as typed and may be
        // empty.
        ApiClient.editClub(activity, preferences.getString("token"), orderId,
                tags.get(tagAdapter.getCheck()).getId(), remarkEdit.getText().toString(), callback);
    }
}
