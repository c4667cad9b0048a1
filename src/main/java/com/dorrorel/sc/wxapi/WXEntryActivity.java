/*
 * Takes all Weixin callback handling from WXCallbackActivity and adds nothing.
 */
package com.dorrorel.sc.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
