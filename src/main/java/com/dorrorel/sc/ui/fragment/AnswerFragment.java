/*
 * Lets the user write an answer to the QuestionInfo passed in the fragment arguments and sends it
 * as a GET request on the application's shared Volley queue. onPreExecute disables the commit
 * button while a request is in flight. onSucceedResponse and onErrorResponse re-enable it when a
 * reply or error arrives. A success status tells the optional AnswerResultListener, hides the
 * keyboard and closes the fragment. onConfirm only records mNeedRemove, and the next onResume does
 * the closing.
 */
package com.dorrorel.sc.ui.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.ApiBean;
import com.dorrorel.sc.bean.Constants;
import com.dorrorel.sc.bean.basic.AbsSubstance;
import com.dorrorel.sc.bean.basic.QuestionInfo;
import com.dorrorel.sc.bean.basic.SimpleSubstance;
import com.dorrorel.sc.request.AnswerQuestionRequest;

import java.net.URLEncoder;

public class AnswerFragment extends BaseFragment implements OnClickListener{
	public static final String TAG = AnswerFragment.class.getSimpleName();
	
	private TextView answer_commit;
	private EditText mContentET;
	private QuestionInfo mQuestionInfo;
	private InputMethodManager mInputMethodManager;
	private AnswerResultListener answerResultListener;
	/**
	 * Created in onCreate, so it already exists when onCreateView registers it.
	 */
	private LocalBroadcastReceiver mReceiver;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReceiver = new LocalBroadcastReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_answer_fragment, container, false);
		// Toggles the soft keyboard as the screen opens; initView then gives the answer field
		// focus so typing goes there.
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		initView(v);
		if (mReceiver != null) {
			// Uses the same action string as BaseRequestFragment. Each new view registers again,
			// which is balanced by the unregister in onDestroyView.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter("BaseRequestFragment.LocalBroadcastReceiver"));
		}
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		}
	}

	

	
	private void initView(View v) {
		
		// The arguments must hold a QuestionInfo under "questionInfo"; it is dereferenced just
		// below and again when commit is pressed.
		mQuestionInfo = (QuestionInfo) getArguments().get("questionInfo");
		mContentET = (EditText) v.findViewById(R.id.text_answer_content_et);
		mContentET.requestFocus();
		answer_commit = (TextView)v.findViewById(R.id.text_answer_commit);
		answer_commit.setOnClickListener(this);
		ImageView img_back = (ImageView) v.findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		mQuestionInfo.getCustomName();
		mQuestionInfo.getCarName();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	private boolean mNeedRemove;
	
	@Override
	public void onResume(){
		super.onResume();
		// mNeedRemove is only ever set by onConfirm and is not cleared here.
		if (mNeedRemove){
			removeFragment();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// hideSoftInputFromWindow returns true only when it actually changed the keyboard state.
		// The null check covers a pause before onCreateView ran.
		if(mInputMethodManager != null && mInputMethodManager.hideSoftInputFromWindow(mContentET.getWindowToken(), 0)){
			mInputMethodManager.hideSoftInputFromInputMethod(mContentET.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
        case R.id.img_back:
        	// first press only closes the soft keyboard
        	if(mInputMethodManager.hideSoftInputFromWindow(mContentET.getWindowToken(), 0)){
				mInputMethodManager.hideSoftInputFromInputMethod(mContentET.getWindowToken(), 0);
				return;
			}
        	removeFragment();
        	break;
        case R.id.text_answer_commit:
        	// Whitespace-only input counts as empty: a toast asks for content and nothing is sent.
        	// Otherwise the untrimmed text is sent.
        	if(mContentET.getText().toString().trim().length() == 0){
        		if(getActivity() != null){
        			Toast.makeText(getActivity(), getActivity().getString(R.string.text_input_answer_content), Toast.LENGTH_SHORT).show();
        		}
        		return;
        	}
        	answerRequest(MyApplication.mUid,mQuestionInfo.getQuestionId(),mContentET.getText().toString());
        	break; 
        default: 
        	break; 
        } 
	}

	private void answerRequest(String uid,String qid,String content) {
		try {
			 // Only the content is URL-encoded as UTF-8, so "a b" becomes "a+b". uid and qid are
			 // inserted as they are, in the order uid, qid, content.
			 String url = String.format(ApiBean.ANSWER_QUESTION_URL, uid,
					qid,URLEncoder.encode(content,"utf-8"));
			 
			 // This fragment is handed to the request as its listener, so results come back to the
			 // callbacks below.
			 AnswerQuestionRequest answerQuestionRequest = new AnswerQuestionRequest(Request.Method.GET, url, null, this);
			 MyApplication.getInstance().getRequestQueue(getActivity()).add(answerQuestionRequest);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onPreExecute(String tag) {
		super.onPreExecute(tag);
		// Blocks a second submission until one of the response callbacks re-enables the button.
		answer_commit.setEnabled(false);
	}
	
	@Override
	public void onSucceedResponse(Object response, String tag) {
		super.onSucceedResponse(response, tag);	
		// The response is cast to SimpleSubstance. Any status other than the three handled ones
		// leaves the screen open with the button re-enabled.
		int status = ((SimpleSubstance)response).getStatus();
		answer_commit.setEnabled(true);
		if (status == AbsSubstance.STATUS_FAILED) {
			if(getActivity() != null){
				Toast.makeText(getActivity(), getActivity().getString(R.string.text_answer_faid),Toast.LENGTH_SHORT).show();
			}
		}else if (status == AbsSubstance.STATUS_SUCCESS) {
			// The toast and listener need an attached activity. Hiding the keyboard and removing
			// the fragment run either way.
			if(getActivity() != null){
				Toast.makeText(getActivity(), getActivity().getString(R.string.text_answer_succeed),Toast.LENGTH_SHORT).show();	
				if(answerResultListener != null){
					answerResultListener.answerSucceed();
				}
			}
			
			if(mInputMethodManager.hideSoftInputFromWindow(mContentET.getWindowToken(), 0)){
				mInputMethodManager.hideSoftInputFromInputMethod(mContentET.getWindowToken(), 0);
			}
			removeFragment();
		}else if (status == 2) {
			if(getActivity() != null){
				Toast.makeText(getActivity(), getActivity().getString(R.string.text_answer_alread),Toast.LENGTH_SHORT).show();	
			}
			if(mInputMethodManager.hideSoftInputFromWindow(mContentET.getWindowToken(), 0)){
				mInputMethodManager.hideSoftInputFromInputMethod(mContentET.getWindowToken(), 0);
			}
			Constants.QUESTION_REQUEST_TYPE = 0;
			removeFragment();
		}
		
	}
	
	@Override
	public void onErrorResponse(VolleyError error, String tag) {
		super.onErrorResponse(error, tag);
		answer_commit.setEnabled(true);
	}
	
	
	public void setResultListener(AnswerResultListener answerResultListener){
		this.answerResultListener = answerResultListener;
	}
	
	
	/**
	 * Notified only on a success status and only while an activity is attached. It stays null
	 * unless setResultListener was called.
	 */
	public interface AnswerResultListener{
		
		void answerSucceed();
	}


	@Override
	public void onConfirm() {
		// removal is deferred until the fragment is resumed
		mNeedRemove = true;
	}

	
	
	
}
