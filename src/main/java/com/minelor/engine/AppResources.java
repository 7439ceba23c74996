package com.minelor.engine;

import com.minelor.brutalage.gplay.me.R;

/**
 * The engine's names for the app's resources: each field is the matching id of the generated R.
 */
public class AppResources {
	public static final class StringIds {
		public static final int ask_for_permission = R.string.ask_for_permission;
		public static final int ask_for_permission_again = R.string.ask_for_permission_again;
		public static final int permission_is_denied = R.string.permission_is_denied;
		public static final int ok = R.string.ok;
		public static final int open_url_tip = R.string.open_url_tip;
		public static final int send_mail_tip = R.string.send_mail_tip;
		public static final int language = R.string.language;
	}

	public static final class string {
		public static final int app_name = R.string.app_name;
		public static final int PreferenceName = R.string.PreferenceName;
	}

	public static final class anim {
		public static final int skip_fadeout_anim = R.anim.skip_fadeout_anim;
	}

	public static final class drawable {
		public static final int icon_push = R.drawable.icon_push;
		public static final int skip = R.drawable.skip;
		public static final int movie_skip_btn_shape = R.drawable.movie_skip_btn_shape;
	}

	public static final class mipmap {
		public static final int icon = R.mipmap.icon;
	}

	public static final class style {
		public static final int MyAlertDialogStyle = R.style.MyAlertDialogStyle;
	}
}
