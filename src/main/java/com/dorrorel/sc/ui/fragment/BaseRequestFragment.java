/*
 * Base for list screens that show a pull-enabled EnhancedListView under a header with the stored
 * address, a timestamp and the user name, plus two tabs. Tapping a tab marks it selected and hands
 * off to the subclass's undisposeRequest or disposeRequest. Between onResume and onPause the
 * fragment is the BaseActivity listener. An onConfirm from the activity then closes any open SMS
 * popup and reloads the first tab through the same click path. Subclasses open the SMS composer
 * with createSMSPopupWindow, read its assembled text with getSmsContent and dismiss it with
 * closePopupWindows.
 */
package com.dorrorel.sc.ui.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.OrderInfo;
import com.dorrorel.sc.ui.BaseActivity;
import com.dorrorel.sc.ui.BaseActivity.Listener;
import com.dorrorel.sc.utils.CommonUtil;
import com.dorrorel.sc.view.EnhancedListView;
import com.dorrorel.sc.view.EnhancedListView.IPullListener;

public abstract class BaseRequestFragment extends BaseFragment
		implements IPullListener, OnClickListener , Listener {
	
	protected EnhancedListView mListView;
	protected ProgressBar mProgressBar;
	protected ImageView mRefreshIV;
	protected TextView mTitleTV;
	protected TextView mNoDataMsgTV;
	protected TextView mUndispose;
	protected TextView mDispose;
	
	/**
	 * These popup views stay null until createSMSPopupWindow inflates the SMS board. getSmsContent
	 * and closePopupWindows read them, so they must run after it.
	 */
	protected TextView mYuanTV;
	protected TextView mContentText;
	private RelativeLayout mTitleLayout;
	private PopupWindow mSmsPopupWindow;
	protected TextView mPhoneTV;
	protected TextView mPhoneContentTV;
	protected TextView mContentTV;
	protected EditText mPriceET;
	private InputMethodManager mInputMethodManager;
	private LocalBroadcastReceiver mReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReceiver = new LocalBroadcastReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.layout_order_fragment,
				container, false);
		mListView = (EnhancedListView) parentView.findViewById(R.id.listview_enhanced);
		mProgressBar = (ProgressBar) parentView.findViewById(R.id.order_pb);
		mTitleLayout = (RelativeLayout) parentView.findViewById(R.id.title_layout);
		mNoDataMsgTV = (TextView) parentView.findViewById(R.id.text_no_data_msg);
		mTitleTV = (TextView) parentView.findViewById(R.id.text_main_title);
		mRefreshIV = (ImageView) parentView.findViewById(R.id.img_refrsh_agin);
		mRefreshIV.setOnClickListener(this);
		
		// Pull gestures call onRefresh and onLoadMore, which do nothing in this class.
		mListView.setIPullListener(this);
		mListView.setDividerHeight(0);
		
		TextView car_address = (TextView) parentView.findViewById(R.id.text_car_address);
		TextView currentTime = (TextView) parentView.findViewById(R.id.text_update_time);
		TextView customName = (TextView) parentView.findViewById(R.id.text_custom_name); 
		car_address.setText(MyApplication.mAddress);
		// The time is set once when the view is built and is not refreshed later.
		currentTime.setText(CommonUtil.formatTime());
		customName.setText(MyApplication.mName);
		
		mUndispose = (TextView) parentView.findViewById(R.id.text_undispose); 
		mDispose = (TextView) parentView.findViewById(R.id.text_dispose); 
		mUndispose.setOnClickListener(this);
		mDispose.setOnClickListener(this);
		mInputMethodManager= (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mReceiver != null) {
			// Same action string as AnswerFragment. It is unregistered in onDestroyView, so each
			// new view registers once.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter("BaseRequestFragment.LocalBroadcastReceiver"));
		}
		return parentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Called from onClick after the tab selection state is updated; subclasses load the matching
	 * list.
	 */
	public abstract void undisposeRequest();
	public abstract void disposeRequest();
	
	protected void setTitle(int resId) {
		mTitleTV.setText(getActivity().getString(resId));
	}
	
	@Override
	public void onRefresh() {
		
	}
	
	@Override
	public void onLoadMore() {
	}
	
	@Override
	public void onResume(){
		super.onResume();
		FragmentActivity mActivity = getActivity();
		// Only a BaseActivity host delivers onConfirm, and only while this fragment is resumed,
		// because onPause unregisters it.
		if(mActivity instanceof BaseActivity){
			((BaseActivity) mActivity).registerListener(this);
		}
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		FragmentActivity mActivity = getActivity();
		if(mActivity instanceof BaseActivity){
			((BaseActivity) mActivity).unregisterListener();
		}
	}
	
	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		switch (view.getId()) {
		case R.id.text_undispose:
			// Exactly one tab is selected at a time; the selector state is set before the subclass
			// request starts.
			mUndispose.setSelected(true);
			mDispose.setSelected(false);
			undisposeRequest();
			break;
		case R.id.text_dispose:
			mUndispose.setSelected(false);
			mDispose.setSelected(true);
			disposeRequest();
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates the SMS board and fills the phone and greeting lines as HTML from MyApplication's
	 * phone, address and name and the order's car name. It then shows the board full screen below
	 * the title bar. Each call builds a new PopupWindow and replaces mSmsPopupWindow and all the
	 * popup view fields.
	 */
	protected void createSMSPopupWindow(OrderInfo mInfo){
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.layout_sms_board, null);
		ImageView close = (ImageView) view.findViewById(R.id.text_sms_close);
		mContentTV = (TextView) view.findViewById(R.id.text_sms_content);
		mPhoneTV = (TextView) view.findViewById(R.id.text_sms_phone);
		mPhoneContentTV = (TextView) view.findViewById(R.id.text_sms_phone_content);
		
		mYuanTV = (TextView) view.findViewById(R.id.text_yuan);
		mPriceET = (EditText) view.findViewById(R.id.text_sms_price);
		mContentText =  (TextView) view.findViewById(R.id.text_content);
		
		TextView send = (TextView) view.findViewById(R.id.text_sms_send);
		
		mPhoneTV.setText(Html.fromHtml("<font color='#33a1d9'>"+MyApplication.mPhoneNum+"</font>"));
		mContentTV.setText(Html.fromHtml("您好，我是<font color='#33a1d9'>"+MyApplication.mAddress+"</font>店的销售顾问 <font color='#33a1d9'>"+MyApplication.mName+"</font>,您询问的<font color='#33a1d9'>"+mInfo.getCarName()+"</font> 车型,"));
		
		// Close and send taps are routed to this fragment's onClick.
		close.setOnClickListener(this);
		send.setOnClickListener(this);
		
		// Focusable, so the popup receives key events. It needs a background drawable for outside
		// touches to dismiss it.
		mSmsPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mSmsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mSmsPopupWindow.setTouchable(true);
		mSmsPopupWindow.setOutsideTouchable(true);
		// Returns true for every key, so all key events are consumed while the board has focus;
		// only Back dismisses it.
		view.setOnKeyListener(new View.OnKeyListener() {  
            @Override  
            public boolean onKey(View v, int keyCode, KeyEvent event) {  
                if((keyCode == KeyEvent.KEYCODE_BACK)&&(mSmsPopupWindow != null)) { 
                	mSmsPopupWindow.dismiss(); 
                }  
                return true;  
            }  
        });  
		mSmsPopupWindow.showAsDropDown(mTitleLayout);
		// Toggles the soft keyboard so the price can be typed straight away.
		mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	protected void closePopupWindows() {
		// mPriceET is set only by createSMSPopupWindow, so this method must not run before a popup
		// has been built.
		if(mInputMethodManager.hideSoftInputFromWindow(mPriceET.getWindowToken(), 0)){
			mInputMethodManager.hideSoftInputFromInputMethod(mPriceET.getWindowToken(), 0);
		}
		if(mSmsPopupWindow != null) {
			mSmsPopupWindow.dismiss();
		}
	}
	
	protected String getSmsContent(){
		// Joins the parts in display order: greeting, content text, typed price, unit label, phone
		// label, phone. toString drops the HTML colour spans, so only plain text is sent. With
		// price "20" and a unit label "yuan", that part reads "20yuan" with no space.
		return mContentTV.getText().toString()+mContentText.getText().toString()+mPriceET.getText().toString()+mYuanTV.getText().toString()+mPhoneContentTV.getText().toString()+mPhoneTV.getText().toString();
	}

	@Override
	public void onConfirm(Bundle extras) {
		// Closes the popup only when it is showing, which also guarantees the views
		// closePopupWindows reads have been created.
		if(mSmsPopupWindow != null && mSmsPopupWindow.isShowing()){
			closePopupWindows();
		}
		// Reloads the first tab through the same path as a user tap, including its selected state.
		onClick(mUndispose);
	}

}
