package com.dorrorel.sc;

public final class R {
	public static final class xml {
		public static final int config = 0x7f070000;
	}
	public static final class style {
		public static final int Theme_UMDefault = 0x7f060000;
		public static final int umeng_socialize_popup_dialog = 0x7f060001;
	}
	public static final class string {
		public static final int activity_name = 0x7f050000;
		public static final int app_name = 0x7f050001;
		public static final int com_facebook_dialogloginactivity_ok_button = 0x7f050002;
		public static final int com_facebook_image_download_unknown_error = 0x7f050003;
		public static final int com_facebook_internet_permission_error_message = 0x7f050004;
		public static final int com_facebook_internet_permission_error_title = 0x7f050005;
		public static final int com_facebook_like_button_liked = 0x7f050006;
		public static final int com_facebook_like_button_not_liked = 0x7f050007;
		public static final int com_facebook_loading = 0x7f050008;
		public static final int com_facebook_loginview_cancel_action = 0x7f050009;
		public static final int com_facebook_loginview_log_in_button = 0x7f05000a;
		public static final int com_facebook_loginview_log_in_button_long = 0x7f05000b;
		public static final int com_facebook_loginview_log_out_action = 0x7f05000c;
		public static final int com_facebook_loginview_log_out_button = 0x7f05000d;
		public static final int com_facebook_loginview_logged_in_as = 0x7f05000e;
		public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f05000f;
		public static final int com_facebook_requesterror_password_changed = 0x7f050010;
		public static final int com_facebook_requesterror_permissions = 0x7f050011;
		public static final int com_facebook_requesterror_reconnect = 0x7f050012;
		public static final int com_facebook_send_button_text = 0x7f050013;
		public static final int com_facebook_share_button_text = 0x7f050014;
		public static final int com_facebook_tooltip_default = 0x7f050015;
		public static final int launcher_name = 0x7f050016;
		public static final int messenger_send_button_text = 0x7f050017;
		public static final int umeng_socialize_sharetodouban = 0x7f050018;
		public static final int umeng_socialize_sharetolinkin = 0x7f050019;
		public static final int umeng_socialize_sharetorenren = 0x7f05001a;
		public static final int umeng_socialize_sharetosina = 0x7f05001b;
		public static final int umeng_socialize_sharetotencent = 0x7f05001c;
		public static final int umeng_socialize_sharetotwitter = 0x7f05001d;
	}
	public static final class mipmap {
		public static final int icon = 0x7f040000;
	}
	public static final class layout {
		public static final int com_facebook_activity_layout = 0x7f030000;
		public static final int com_facebook_login_fragment = 0x7f030001;
		public static final int socialize_share_menu_item = 0x7f030002;
		public static final int umeng_socialize_oauth_dialog = 0x7f030003;
		public static final int umeng_socialize_share = 0x7f030004;
		public static final int upush_bar_image_notification = 0x7f030005;
		public static final int upush_notification = 0x7f030006;
	}
	public static final class id {
		public static final int com_facebook_fragment_container = 0x7f020000;
		public static final int com_facebook_login_activity_progress_bar = 0x7f020001;
		public static final int notification_bar_image = 0x7f020002;
		public static final int notification_large_icon1 = 0x7f020003;
		public static final int notification_large_icon2 = 0x7f020004;
		public static final int notification_text = 0x7f020005;
		public static final int notification_title = 0x7f020006;
		public static final int progress_bar_parent = 0x7f020007;
		public static final int root = 0x7f020008;
		public static final int socialize_image_view = 0x7f020009;
		public static final int socialize_text_view = 0x7f02000a;
		public static final int umeng_back = 0x7f02000b;
		public static final int umeng_del = 0x7f02000c;
		public static final int umeng_image_edge = 0x7f02000d;
		public static final int umeng_share_btn = 0x7f02000e;
		public static final int umeng_share_icon = 0x7f02000f;
		public static final int umeng_socialize_follow = 0x7f020010;
		public static final int umeng_socialize_follow_check = 0x7f020011;
		public static final int umeng_socialize_share_bottom_area = 0x7f020012;
		public static final int umeng_socialize_share_edittext = 0x7f020013;
		public static final int umeng_socialize_share_titlebar = 0x7f020014;
		public static final int umeng_socialize_share_word_num = 0x7f020015;
		public static final int umeng_socialize_titlebar = 0x7f020016;
		public static final int umeng_title = 0x7f020017;
		public static final int umeng_web_title = 0x7f020018;
		public static final int upush_notification1 = 0x7f020019;
		public static final int upush_notification2 = 0x7f02001a;
		public static final int webView = 0x7f02001b;
	}
	public static final class drawable {
		public static final int com_facebook_close = 0x7f010000;
		public static final int screen = 0x7f010001;
		public static final int umeng_socialize_back_icon = 0x7f010002;
		public static final int umeng_socialize_btn_bg = 0x7f010003;
		public static final int umeng_socialize_copy = 0x7f010004;
		public static final int umeng_socialize_copyurl = 0x7f010005;
		public static final int umeng_socialize_delete = 0x7f010006;
		public static final int umeng_socialize_edit_bg = 0x7f010007;
		public static final int umeng_socialize_facebook = 0x7f010008;
		public static final int umeng_socialize_fav = 0x7f010009;
		public static final int umeng_socialize_fbmessage = 0x7f01000a;
		public static final int umeng_socialize_menu_default = 0x7f01000b;
		public static final int umeng_socialize_more = 0x7f01000c;
		public static final int umeng_socialize_qq = 0x7f01000d;
		public static final int umeng_socialize_qzone = 0x7f01000e;
		public static final int umeng_socialize_share_music = 0x7f01000f;
		public static final int umeng_socialize_share_video = 0x7f010010;
		public static final int umeng_socialize_share_web = 0x7f010011;
		public static final int umeng_socialize_sina = 0x7f010012;
		public static final int umeng_socialize_twitter = 0x7f010013;
		public static final int umeng_socialize_wechat = 0x7f010014;
		public static final int umeng_socialize_wxcircle = 0x7f010015;
	}
}
