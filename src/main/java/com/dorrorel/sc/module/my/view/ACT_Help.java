/*
 * Shows a help page in a WebView added at runtime, taking the title and URL from the launch intent
 * extras "title" and "url". initListener builds and configures the WebView after initView has
 * found its container, so the view exists before any page loads. Links open inside the same
 * WebView. Both the hardware back key and the title-bar button set RESULT_OK and close the screen.
 * onDestroy detaches the WebView and tears it down.
 */
package com.dorrorel.sc.module.my.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.common.ui.ACT;
import com.dorrorel.sc.common.util.ActivityManager;

@NBSInstrumented
public class ACT_Help extends ACT implements View.OnClickListener, TraceFieldInterface {
	private Button backButton;
	private TextView titleText;
	private LinearLayout bodyLayout;
	/**
	 * Holds a pending file-chooser callback. onActivityResult for request code 1 delivers the
	 * chosen Uri once and then clears the field.
	 */
	private ValueCallback<Uri> fileUploadCallback;
	private WebView webView;
	/**
	 * Created with the activity on the UI thread, so Runnables posted to it from the JavaScript
	 * bridge run on that thread.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_help;
	}

	@Override
	protected void initView() {
		super.initView();
		backButton = (Button) findViewById(R.id.btn_left);
		titleText = (TextView) findViewById(R.id.tv_title);
		bodyLayout = (LinearLayout) findViewById(R.id.lnl_body);
	}

	@Override
	protected void initListener() {
		super.initListener();
		backButton.setOnClickListener(this);
		// The WebView is built with the application context rather than the activity. It is added
		// to the body layout before it is configured.
		webView = new WebView(MyApplication.context);
		bodyLayout.addView(webView);
		configureWebView(webView);
		// With no extras, no page is loaded and the title keeps its layout text.
		if (getIntent() != null && getIntent().getExtras() != null) {
			titleText.setText(getIntent().getExtras().getString("title"));
			loadHelpUrl(getIntent().getExtras().getString("url"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the screen with RESULT_OK. It does not step back through the page
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			ActivityManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	final class JsBridge {

		/**
		 * Page scripts call this off the UI thread, so the work is posted to the handler to run on
		 * the UI thread.
		 */
		@JavascriptInterface
		public void clickOnAndroid(String params) {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	@SuppressLint("JavascriptInterface")
	private void configureWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		// Scripts, DOM storage and the database are enabled for the page, while all file access,
		// including from file URLs, is disabled.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);

		HelpWebViewClient webViewClient = new HelpWebViewClient();
		if(!(webView instanceof WebView)){
    		webView.setWebViewClient(webViewClient);	
    		}
    		else{
    			NBSWebLoadInstrument.setWebViewClient(webView, webViewClient);
    		}

		// Each override only calls the default implementation, so this client behaves like a plain
		// WebChromeClient.
		WebChromeClient webChromeClient = new WebChromeClient() {

			@Override
			public void getVisitedHistory(ValueCallback<String[]> callback) {
				super.getVisitedHistory(callback);
			}

			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				return super.onCreateWindow(view, isDialog, isUserGesture,
						resultMsg);
			}

			@Deprecated
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				super.onExceededDatabaseQuota(url, databaseIdentifier,
						currentQuota, estimatedSize, totalUsedQuota,
						quotaUpdater);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onRequestFocus(WebView view) {
				super.onRequestFocus(view);
			}
		};
		webView.setWebChromeClient(webChromeClient);

		// Below 4.2 (API 17) a page can reach any public method of the bridge by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Exposes the bridge under the name "android", so page script calls
			// window.android.clickOnAndroid. On older versions no bridge is added.
			webView.addJavascriptInterface(new JsBridge(), "android");
		}
	}

	private class HelpWebViewClient extends WebViewClient {

    	@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	    view.loadUrl(url);
    	    return true;
    	}
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	    super.onPageStarted(view, url, favicon);
    	}

    	@Override
    	public void onPageFinished(WebView view, String url) {
    	    super.onPageFinished(view, url);
    	}

    }
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btn_left:
			backButton.setClickable(false);
			setResult(RESULT_OK);
			ActivityManager.getAppManager().finishActivity();
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1) {
			if (null == fileUploadCallback)
				return;
			// A missing intent, or any result other than RESULT_OK, passes null to the callback,
			// which tells the page that the pick was cancelled.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			fileUploadCallback.onReceiveValue(result);
			fileUploadCallback = null;
		}
	}
	
	private void loadHelpUrl(String url) {
		webView.loadUrl(url);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its parent first, then stopped, cleared and destroyed. Any
		// Throwable from destroy is swallowed so that onDestroy still completes.
		if (webView != null) {
			ViewParent parent = webView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(webView);
			}
			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearHistory();
			webView.clearView();
			webView.removeAllViews();
			try {
				webView.destroy();
			} catch (Throwable ex) { }
		}
	}
	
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
