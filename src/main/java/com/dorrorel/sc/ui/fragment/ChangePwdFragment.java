/*
 * Password change screen with three fields: current, new and confirm. A PwdTextWatcher on each
 * field and the focus listener keep submit enabled only while the current field matches
 * SessionUtil's stored password and all three fields are non-empty. Leaving the current field also
 * shows a right or wrong status line. Submit checks the new and confirm values with
 * CommonUtil.checkStr and for equality, then sends uid, old and new password as a GET request. On
 * success the new value is saved through SessionUtil and the fragment closes.
 */
package com.dorrorel.sc.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.ApiBean;
import com.dorrorel.sc.bean.basic.AbsSubstance;
import com.dorrorel.sc.bean.basic.SimpleSubstance;
import com.dorrorel.sc.request.ChangePwdRequest;
import com.dorrorel.sc.utils.CommonUtil;
import com.dorrorel.sc.utils.SessionUtil;

public class ChangePwdFragment extends BaseFragment implements OnClickListener, OnFocusChangeListener{
	public static final String TAG = ChangePwdFragment.class.getSimpleName();
	private LinearLayout mSubmit;
	private EditText mCurrentET;
	private EditText mNewpwdET;
	private EditText mConfirmPwdET;
	private TextView mCheckStatus;
	private TextView mNumber_error;
	private TextView mPwd_error;
	/**
	 * True while the current field equals the stored password. It is recomputed on every text
	 * change in any field and when the current field loses focus.
	 */
	private boolean isSame;
	private InputMethodManager mInputMethodManager;
	
	private SharedPreferences mPreferences;
	/**
	 * Read from the SessionUtil preferences in onCreateView; it is an empty string when no uid is
	 * stored.
	 */
	private String uid = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_change_pwd_fragment, null);
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		initView(v);
		mPreferences = getActivity().getSharedPreferences(SessionUtil.NAME, Context.MODE_PRIVATE);
		uid = mPreferences.getString(SessionUtil.KEY_UID, "");
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void initView(View v) {
		mCurrentET = (EditText) v.findViewById(R.id.et_current_pwd);
		mNewpwdET = (EditText) v.findViewById(R.id.et_new_pwd);
		mConfirmPwdET = (EditText) v.findViewById(R.id.et_new_confirm_pwd);
		
		mCheckStatus = (TextView) v.findViewById(R.id.text_check_status);
		mNumber_error =	(TextView) v.findViewById(R.id.text_number_error);
		mPwd_error = (TextView) v.findViewById(R.id.text_pwd_error);
		
		// The flag tells each watcher which field it watches: 0 is current, 1 is new, 2 is
		// confirm. Only 1 and 2 reset the error markers.
		mCurrentET.addTextChangedListener(new PwdTextWatcher(0));
		mNewpwdET.addTextChangedListener(new PwdTextWatcher(1));
		mConfirmPwdET.addTextChangedListener(new PwdTextWatcher(2));
		
		mCurrentET.setOnFocusChangeListener(this);
		mNewpwdET.setOnFocusChangeListener(this);
		mConfirmPwdET.setOnFocusChangeListener(this);
		mSubmit = (LinearLayout) v.findViewById(R.id.tv_confirm_submit);
		mSubmit.setOnClickListener(this);
		
		ImageView back = (ImageView) v.findViewById(R.id.img_back);
		back.setOnClickListener(this); 
		 
		// Starts disabled until the watchers see all three fields filled and the current one
		// correct.
		mSubmit.setEnabled(false);
	}
	
	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
        case R.id.img_back:
        	// first press only closes the soft keyboard
        	if(mInputMethodManager.hideSoftInputFromWindow(mCurrentET.getWindowToken(), 0)){
				mInputMethodManager.hideSoftInputFromInputMethod(mCurrentET.getWindowToken(), 0);
				return;
			}
        	// Clearing the fields fires the watchers, which disable submit before the fragment is
        	// removed.
        	clear();
        	removeFragment();
        	break;
        case R.id.tv_confirm_submit:
        	String currentPwd = mCurrentET.getText().toString();
        	String confirmPwd = mConfirmPwdET.getText().toString();
        	String newPwd = mNewpwdET.getText().toString();
    
        	// When checkStr returns true for either value, the hint turns red and nothing is sent.
        	// The current password is not passed to checkStr.
        	if(CommonUtil.checkStr(newPwd) || CommonUtil.checkStr(confirmPwd)){
        		mNumber_error.setTextColor(getResources().getColor(R.color.color_FF0033));
        		return;
        	}
        	// Both values passed, so the hint goes back to its normal colour before the equality
        	// check.
        	mNumber_error.setTextColor(getResources().getColor(R.color.color_454545));
        	// A mismatch, such as "abc1" against "abc2", shows the mismatch message and stops
        	// here.
        	if(!newPwd.equals(confirmPwd)){
        		mPwd_error.setVisibility(View.VISIBLE);
        		return;
        	}
        	mPwd_error.setVisibility(View.INVISIBLE);		
        	loadChangeStatus(uid,currentPwd,newPwd);
        	break; 
        default: 
        	break; 
        } 
	}

	private void loadChangeStatus(String uid, String oldPwd, String newPwd) {
		// Formats MODIFY_PWD_URL with uid, old password and new password, in that order.
		String url = String.format(ApiBean.MODIFY_PWD_URL, uid,oldPwd,newPwd);
		
		ChangePwdRequest pwdRequest = new ChangePwdRequest(Request.Method.GET, url, null, this);
		MyApplication.getInstance().getRequestQueue(getActivity()).add(pwdRequest);
	}
	
	@Override
	public void onPreExecute(String tag) {
		super.onPreExecute(tag);
		mSubmit.setEnabled(false);
	}
	
	@Override
	public void onSucceedResponse(Object response, String tag) {
		super.onSucceedResponse(response, tag);	
		// Re-enabled before the status is read, so a failed change can be retried at once.
		mSubmit.setEnabled(true);
		((SimpleSubstance)response).getMessage();
		int status = ((SimpleSubstance)response).getStatus();
		
		if(status == AbsSubstance.STATUS_SUCCESS){
			Toast.makeText(getActivity(), getString(R.string.text_change_pwd_succeed), Toast.LENGTH_SHORT).show();
			// Saves the trimmed confirm value, which passed the equality check against the new one
			// at submit.
			SessionUtil.getInstance().password(mConfirmPwdET.getText().toString().trim());
			removeFragment();
		}else{
			Toast.makeText(getActivity(), getString(R.string.text_change_pwd_faild), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onErrorResponse(VolleyError error, String tag) {
		super.onErrorResponse(error, tag);
		mSubmit.setEnabled(true);
	}

	/**
	 * Shared watcher for all three fields; flag records which field it is attached to.
	 */
	class PwdTextWatcher implements TextWatcher{
		private int flag;
		
		public PwdTextWatcher(int flag){
			this.flag = flag;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Editing new or confirm clears the red hint and the mismatch message from the last
			// submit.
			if(flag != 0){
				mNumber_error.setTextColor(getResources().getColor(R.color.color_454545));
				mPwd_error.setVisibility(View.INVISIBLE);
			}
			
			// Any field's change re-checks the current one, so the button state always reflects
			// all three fields.
			if(mCurrentET.getText().toString().equals(SessionUtil.getInstance().getPassword())){
				isSame = true;
			}else{
				isSame = false;
			}
			if(isSame && mCurrentET.getText().toString().length()!=0 && mNewpwdET.getText().toString().length()!=0 && mConfirmPwdET.getText().toString().length()!=0){
				mSubmit.setEnabled(true);
			}else{
				mSubmit.setEnabled(false);
			}
			
		}
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v == mCurrentET){
			if(hasFocus){
				// Gaining focus hides the status line. The button follows the last isSame result
				// even if other fields are empty, until the next text change re-checks them.
				mSubmit.setEnabled(isSame);
				mCheckStatus.setVisibility(View.INVISIBLE);
			}else{
				
				// An empty field shows no status and leaves the button as it is.
				if(mCurrentET.getText().toString().length() ==0 ) return;
				
				if(mCurrentET.getText().toString().equals(SessionUtil.getInstance().getPassword())){
					isSame = true;
					mCheckStatus.setText(getString(R.string.text_check_right));
					mCheckStatus.setTextColor(getActivity().getResources().getColor(R.color.color_1B5271));
				}else{
					isSame = false;
					mCheckStatus.setText(getString(R.string.text_check_error));
					mCheckStatus.setTextColor(getActivity().getResources().getColor(R.color.color_FF0033));
				}
				
				mCheckStatus.setVisibility(View.VISIBLE);
				if(isSame&& mCurrentET.getText().toString().length()!=0 && mNewpwdET.getText().toString().length()!=0 && mConfirmPwdET.getText().toString().length()!=0){
					mSubmit.setEnabled(true);
				}else{
					mSubmit.setEnabled(false);
				}
			}
		}else if(v == mNewpwdET){
			// Clears the error markers when new or confirm changes focus, unless the current field
			// holds the focus at that moment.
			if(!mCurrentET.hasFocus()){
				mPwd_error.setVisibility(View.INVISIBLE);
				mNumber_error.setTextColor(getResources().getColor(R.color.color_454545));
			}
		}else if(v == mConfirmPwdET){
			if(!mCurrentET.hasFocus()){
				mPwd_error.setVisibility(View.INVISIBLE);
				mNumber_error.setTextColor(getResources().getColor(R.color.color_454545));
			}
		}
	}
	
	/**
	 * Each setText fires the watchers, so submit ends disabled.
	 */
	public void clear(){
		mCurrentET.setText("");
		mNewpwdET.setText("");
		mConfirmPwdET.setText("");
	}
	
}
