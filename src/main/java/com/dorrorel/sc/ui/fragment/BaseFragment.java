/*
 * Base for fragments that share request handling. It implements ResponseListener and
 * View.OnClickListener with empty defaults and shows a network-error toast when a request fails.
 * It also offers helpers to push a fragment onto the back stack, pop it again, and send an
 * order-dispose request. A nested receiver forwards a broadcast to onConfirm, which subclasses
 * override.
 */
package com.dorrorel.sc.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.ApiBean;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.interfaces.ResponseListener;
import com.dorrorel.sc.request.CheckVersionRequest;
import com.dorrorel.sc.request.OrderDisposeRequest;

public class BaseFragment extends Fragment implements ResponseListener, View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns no view here, so subclasses that show a layout override this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void addFragment(BaseFragment fragment, int containerID, String tag) {

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // A fragment that is already added is left as it is. The replace goes on the back stack so
        // that the back press in removeFragment undoes it, and commitAllowingStateLoss lets it
        // commit even after the activity's state was saved.
        if (!fragment.isAdded()) {
            ft.addToBackStack(null);
            ft.replace(containerID, fragment, tag)
                    .commitAllowingStateLoss();
        }
    }

    protected void removeFragment() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    protected void DisposeRequest(String orderId, String uid) {
        // The URL template takes the order id and then the uid, in that order; the answer comes
        // back to this fragment's callbacks.
        String url = String.format(
                ApiBean.ORDER_DISPOSE_URL,
                orderId, uid);
        OrderDisposeRequest orderDisposeRequest = new OrderDisposeRequest(Method.GET, url, null, this);
        MyApplication.getInstance().getRequestQueue(getActivity()).add(orderDisposeRequest);
    }

    @Override
    public void onPreExecute(String tag) {
    }

    @Override
    public void onSucceedResponse(Object result, String tag) {

    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        // Version-check failures, and fragments no longer attached to an activity, produce no
        // toast.
        if (!tag.equalsIgnoreCase(CheckVersionRequest.TAG) && getActivity() != null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.text_net_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 推送对话框确认后调用
     */
    public void onConfirm() {
    }

    /**
     * 接收BaseActivity在推送对话框确认后发出的本地广播
     */
    public class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConfirm();
        }
    }
}
