/*
 * Shows two server pages, hot sales and history, in a WebView that is built at runtime, with two
 * header tabs that switch between them. initData creates the WebView, adds it to the body layout,
 * configures it, sizes the header for the status bar and loads the hot-sales page. onClick reloads
 * with the other path segment and moves the underline border. Both URLs end with the token read
 * from preferences. onDestroy detaches and tears down the WebView before the base class runs.
 */
package com.dorrorel.sc.module.main.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.dorrorel.sc.R;
import com.dorrorel.sc.common.ui.FRA;
import com.dorrorel.sc.common.util.ScreenUtil;

@NBSInstrumented
public class FRA_Data extends FRA implements View.OnClickListener {

    /**
     * Created when the fragment is constructed, which happens in the activity's countdown callback
     * on the main thread, so posts through it run on that thread.
     */
    private Handler handler = new Handler();

    private RelativeLayout topBar;
    private LinearLayout titleLayout;
    private LinearLayout hotTab;
    private LinearLayout historyTab ;
    private View topBorder ;
    private View historyBorder;
    private WebView webView;
    private LinearLayout bodyLayout ;


    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        topBar = (RelativeLayout) rootView.findViewById(R.id.rlt_top_data);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.lnl_tit_data);
        hotTab = (LinearLayout) rootView.findViewById(R.id.lnl_hot);
        historyTab = (LinearLayout) rootView.findViewById(R.id.lnl_history);
        bodyLayout = (LinearLayout) rootView.findViewById(R.id.lnl_data_body);
        historyBorder = rootView.findViewById(R.id.his_border);
        topBorder = rootView.findViewById(R.id.top_border);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fra_data;
    }


    @Override
    protected void initData() {
        super.initData();
        hotTab.setOnClickListener(this);
        historyTab.setOnClickListener(this);
        // The WebView is created in code and added to bodyLayout rather than declared in the
        // layout. onDestroy clears bodyLayout and detaches the WebView on that basis.
        webView = new WebView(activity);
        bodyLayout.addView(webView);
        configureWebView(webView);
        LinearLayout.LayoutParams topBarParams = (LinearLayout.LayoutParams) topBar.getLayoutParams();
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        // Uses the same sizing rule as the main screen's top bar: 56 dp, plus the status bar
        // height from KitKat on, with the title moved down below the status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            topBarParams.height = ScreenUtil.dip2px(activity, 56.0f);
            titleParams.setMargins(0, 0, 0, 0);
            topBar.setLayoutParams(topBarParams);
            titleLayout.setLayoutParams(titleParams);
        } else {
            topBarParams.height = ScreenUtil.dip2px(activity, 56.0f) + ScreenUtil.getStatusBarHeight(activity);
            titleParams.setMargins(0, ScreenUtil.getStatusBarHeight(activity), 0, 0);
            topBar.setLayoutParams(topBarParams);
            titleLayout.setLayoutParams(titleParams);
        }
        String dealerUrl = "http://dealer-api.example/app/index.php/v2/sell/hotsell/token/";
        // Loads the same hot-sales URL that the hot tab builds in onClick.
        String url = dealerUrl + preferences.getString("token");
        loadUrl(url);

    }


    /**
     * Used by onActivityResult for request code 1, where it is given one value and then cleared.
     */
    private ValueCallback<Uri> filePathCallback;

    @SuppressLint({"JavascriptInterface"})
    private void configureWebView(WebView webview) {
        // JavaScript, DOM storage and database storage are on, and local file access is off.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("UTF-8");
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setAllowFileAccess(false);
        UrlWebViewClient client = new UrlWebViewClient();
        if ((webview instanceof WebView)) {
            // Installing the client through NBSWebLoadInstrument lets the tracing library observe
            // page loads as well.
            NBSWebLoadInstrument.setWebViewClient(webview, client);
        } else {
            webview.setWebViewClient(client);
        }
        // Every override here only defers to the default WebChromeClient.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void getVisitedHistory(ValueCallback<String[]> callback) {
                super.getVisitedHistory(callback);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                          Message resultMsg) {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            @Override
            @Deprecated
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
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



        });

        // Below 4.2 (API 17) a page can reach any public method of the bridge by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Exposes ScriptBridge to page scripts as the global object android.
            webview.addJavascriptInterface(new ScriptBridge(), "android");
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Each tab builds its URL from this base plus its own path segment and the token, shows
        // its own border, hides the other and reloads. Clicking the tab that is already active
        // reloads it too.
        String dealerUrl = "http://dealer-api.example/app/index.php/v2/sell/";
        String url ;
        switch (v.getId()) {
            case R.id.lnl_hot:
                url = dealerUrl + "hotsell/token/" + preferences.getString("token") ;
                topBorder.setVisibility(View.VISIBLE);
                historyBorder.setVisibility(View.INVISIBLE);
                loadUrl(url);
                break;
            case R.id.lnl_history:
                url = dealerUrl + "history/token/" + preferences.getString("token") ;
                historyBorder.setVisibility(View.VISIBLE);
                topBorder.setVisibility(View.INVISIBLE);
                loadUrl(url);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only request code 1 with a callback pending. A cancelled result or missing data
        // still delivers null, so the pending callback is always completed once.
        if (requestCode != 1 || filePathCallback == null)
            return;

        Uri result = data == null
                || resultCode != Activity.RESULT_OK ? null : data.getData();
        filePathCallback.onReceiveValue(result);
        filePathCallback = null;

    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }


    /**
     * Page script calls clickOnAndroid on a WebView thread rather than the UI thread, which is why
     * the call is posted through handler.
     */
    final class ScriptBridge {
        @JavascriptInterface
        public void clickOnAndroid(String userInfo) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }


    /**
     * Loads every link in this same WebView and returns true, so navigation stays inside the
     * fragment.
     */
    private class UrlWebViewClient extends WebViewClient {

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

    /**
     * Tears down in order: clear the body, blank the page, detach from any parent, stop loading,
     * turn JavaScript off, clear history and content, then destroy. The WebView is removed from
     * the view tree before destroy is called. Any Throwable from destroy is ignored, and the field
     * is nulled so a repeat call skips this block.
     */
    @Override
    public void onDestroy() {
        if(bodyLayout!=null){
            bodyLayout.removeAllViews();
        }
        if (webView != null) {
            webView.loadUrl("about:blank");
            ViewParent viewParent = webView.getParent();
            if (viewParent != null) {
                ViewGroup viewGroup = (ViewGroup) viewParent;
                viewGroup.removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {

            }
            webView = null;
        }
        super.onDestroy();
    }
}
