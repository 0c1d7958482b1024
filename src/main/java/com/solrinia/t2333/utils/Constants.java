/*
 * Holds app-wide constants and small static helpers: server method paths, request and bundle key
 * strings, time spans, avatar size strings, and helpers for strings, bits, bytes, hex, device
 * identity and "@name" comment text. The helpers are independent of each other. The only mutable
 * state is the storage-state field, which mediaMounted overwrites before each check. getDeviceId
 * reads system services through the application context from MyApplication. setCommentText works
 * with getUserNameFromMessage: both treat the text before the first space of a leading "@" message
 * as the mention.
 */
package com.solrinia.t2333.utils;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.solrinia.t2333.application.MyApplication;

import java.util.Locale;

public class Constants {

	public static final boolean DEBUG = true;

	public static final int STATUS_CODE_INVALID_TOKEN = 401;
	public static final int STATUS_CODE_NO_CONTENT = 204;

	/**
	 * 16 * 1024 = 16384 bytes.
	 */
	public static final int IO_BUFFER_SIZE = 16 * 1024;

	public static final String CONFIG_PATH = "/mnt/sdcard/t2333/config";

	public static final String BUNDLE_PARA_PLIST = "plist";
	public static final String BUNDLE_PARA_INDEX = "index";

	/**
	 * These products are computed in int and then widened to long. The largest, seven days, is
	 * 604,800,000 ms, which stays under Integer.MAX_VALUE.
	 */
	public static final long ONE_DAY_MILLISECOND = 24 * 60 * 60 * 1000;
	public static final long SEVEN_DAYS_MILLISECOND = 7 * 24 * 60 * 60 * 1000;
	public static final long THREE_DAYS_MILLISECOND = 3 * 24 * 60 * 60 * 1000;

	public static final int DEFAULT_PAGE_SIZE = 100;

	public static final String AVATAR_SIZE_DEFAULT = "350x350";
	public static final String AVATAR_SIZE_100x = "100x100";
	public static final String AVATAR_SIZE_50x = "50x50";
	/**
	 * An alias, so it has the same "100x100" value as AVATAR_SIZE_100x.
	 */
	public static final String AVATAR_SIZE_SMALL = AVATAR_SIZE_100x;
	public static final String AVATAR_SIZE_68x = "68x68";
	public static final String AVATAR_SIZE_35x = "35x35";

	public static final String MEDIA_MOUNTED = "mounted";
	public static final String MEDIA_UNMOUNTED = "unmounted";

	/**
	 * Holds the last state read by mediaMounted, the only writer. It reads "unmounted" until the
	 * first call.
	 */
	private static String mExternalStorageState = MEDIA_UNMOUNTED;

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean mediaMounted() {
		// Reads the current state of the external storage on each call.
		mExternalStorageState = Environment.getExternalStorageState();
		// Compares against the literal "mounted", the value of Environment.MEDIA_MOUNTED, so any
		// other state such as read-only or removed counts as not mounted.
		return mExternalStorageState.equals(MEDIA_MOUNTED);
	}

	/**
	 * Masks each byte to 0..255 and pads single hex digits with a leading zero, so every byte
	 * yields two characters. For example, {0x0A, (byte) 0xFF} gives "0a" + "ff" = "0aff". An empty
	 * array gives "", and a null array throws on b.length.
	 */
	public static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1)
				hs += ("0" + stmp);
			else
				hs += stmp;
		}

		// Integer.toHexString already emits lowercase digits. Locale.ENGLISH keeps the case
		// mapping independent of the device locale.
		return hs.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Returns the telephony device id, or the Wi-Fi MAC address when there is none.
	 */
	public static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) MyApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

		String deviceid = tm.getDeviceId();

		// A null or empty telephony id both trigger the Wi-Fi fallback.
		if (deviceid == null || deviceid.length() == 0) {
			WifiManager manager = (WifiManager) MyApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
			// With no WifiManager the null or empty telephony value is returned as is.
			if (manager != null) {
				WifiInfo wifiinfo = manager.getConnectionInfo();
				deviceid = wifiinfo.getMacAddress();
			}
		}

		return deviceid;
	}

	/**
	 * Shifts the wanted bit down to position 0 and keeps only it. For example, data 6 (binary 110)
	 * gives 1 at position 1 and 0 at position 0.
	 */
	public static int getBitByPosition(int data, int position) {
		return (data >> position) & 1;
	}

	/**
	 * Sets the bit with OR or clears it with AND NOT, leaving other bits unchanged. For example,
	 * data 5 (101) becomes 7 with position 1 set, and 4 with position 0 cleared. Java uses only
	 * the low five bits of a shift count, so position 32 acts as 0.
	 */
	public static int setBit4Position(int data, int position, boolean bit) {
		int mask = (1 << position);

		return bit ? (data | mask) : (~mask & data);
	}

	/**
	 * byte 转 int 正数
	 */
	public static int byte2int(byte b) {
		// The mask drops sign extension, so (byte) -1 becomes 255 rather than -1.
		return b & 0xFF;
	}

	public static final String METHOD_DOWNLOAD_FILE = "p/cont";

	public static final String METHOD_GET_THUMFILE_URL = "p/thurl";

	public static final String METHOD_GET_FILE_URL = "p/dwurl";

	public static final String METHOD_GET_CATEGORY_URL = "cat/dwurl";

	public static final String METHOD_GET_AVATAR = "/u/av";

	public static final String METHOD_GET_AVATAR_URL = "u/avurl";

	public static final String OBJ_TYPE_COMMENT = "comment";

	public static final String OBJ_TYPE_POST = "post";

	public static final String TOKEN_TYPE = "token_type";

	public static final String ACCESS_TOKEN = "access_token";

	public static final String CURRENT_UID = "current_uid";

	public static final String USER_ID = "user_id";

	public static final String SRC_DEVICE = "src_device";

	public static final String TITLE = "title";

	public static final String ID = "id";

	public static final String RATIO = "ratio";

	public static final String DIMENSION = "dimension";

	public static final String GENDER = "gender";

	public static final String CATEGORY = "category";

	public static final String CAT = "cat";

	public static final String CODE = "code";

	public static final String MESSAGE = "msg";

	public static final String ACTIVITY = "act";

	public static final String DIGEST = "digest";

	public static final String EVENT = "event";

	public static final String STATE = "state";

	public static final String OBJECT = "object";

	public static final String REVIEW_DATE = "review_date";

	public static final String SEQ_NUM = "seq_num";

	public static final String DESC = "desc";

	public static final String MOD_DATE = "mod_date";

	public static final String USER_ACTIVITY = "user_activity";

	public static final String EVENT_ID = "event_id";

	public static final String POST_ID = "post_id";

	public static final String RELATE_ID = "relate_id";

	public static final String POST_TITLE = "post_title";

	public static final String COMMENT_ID = "comment_id";

	public static final String EVENT_TYPE = "event_type";

	public static final String OP_TYPE = "op_type";

	public static final String CREATED_AT = "created_at";

	public static final String DEVICE = "device";

	public static final String CREATE_DATE = "create_date";

	public static final String RES_URL = "resUrl";

	public static final String MIME_TYPE = "mime_type";

	public static final String USER_NAME = "user_name";

	public static final String REPLY_TO = "reply_to";

	/**
	 * POST, OBJ_TYPE_POST and EXTRA_BEAN_POST all hold "post", and COMMENT and OBJ_TYPE_COMMENT
	 * both hold "comment", so comparisons cannot tell these constants apart.
	 */
	public static final String POST = "post";

	public static final String COMMENT = "comment";

	public static final String LIKES = "likes";

	public static final String DISLIKES = "dislikes";

	public static final String COMMENTS = "comments";

	public static final String POS = "pos";

	public static final String COMMENTED = "commented";

	public static final String LIKED = "liked";

	public static final String SHARES = "shares";

	public static final String DOWNLOADS = "downloads";

	public static final String SHARED = "shared";

	public static final String STATUS = "status";

	public static final String JOKE_MESSAGE = "joke_message";

	public static final String HAS_ACTIVE = "has_active";

	public static final String NAME = "name";

	public static final String MOBILE = "mobile";

	public static final String EMAIL = "email";

	public static final String USER_INFO = "user_info";

	public static final String USER_LIKE_INFO = "user_like_info";

	public static final String LEVEL = "level";

	public static final String LANGUAGE = "lang";

	public static final String IS_EMAIL_VERIFIED = "is_email_verified";

	public static final String IS_MOBILE_VERIFIED = "is_mobile_verified";

	public static final String IS_NEW = "is_new";

	public static final String EXTRA_AT = "at";

	public static final String EXTRA_COM_CHILD_POSITION = "childpostion";

	public static final String REPLY_COUNT = "reply_count";

	public static final String EXTRA_BEAN_POST = "post";

	public static final String EXTRA_REPLYTO = "replyto";

	public static final String EXTRA_FILE_PATH = "path";

	public static final String STATUS_PENDING = "pending";

	public static final String STATUS_UPLOADING = "uploading";

	public static final String UPLOADED = "uploaded";

	public static final String REPLY_TYPE = "reply_type";

	public static final String EXTRA_POSTID = "postid";

	public static final String EXTRA_CATEGORY_ID = "category_id";

	public static final String EXTRA_IMAGE_PATH = "image_path";

	public static final String SIZE = "size";

	public static final String OFFSET = "offset";

	public static final String LIMIT = "limit";

	public static final String IS_POPULAR = "is_popular";

	public static final String LIKE_STATUS = "likes_tatus";

	public static final String IS_READ = "is_read";

	public static final String WORK_NOT_SEEN = "work_not_seen";

	public static final String HOME_TAG = "home_tag";

	public static final String EXTRA_DONT_SEE_IN_WORK = "dont_see_in_work";

	public static final String IS_DELETED = "is_delete";

	public static final String OBJ_ID = "obj_id";

	public static final String OBJ_TYPE = "obj_type";

	public static final String IS_LONG_PICTURE = "is_long_picture";

	public static final String FAKED_CATEGORY_ID_DONT_SEE_IN_WORK = "faked_category_id_dont_see_in_work";

	/**
	 * Returns "" unless the message starts with "@" and has a space. A null message throws inside
	 * the try, so it is caught and also yields "".
	 */
	public static String getUserNameFromMessage(String msg) {
		String userName = "";

		try {
			if (msg.startsWith("@") && msg.contains(" ")) {
				// Takes the token before the first space and strips every "@" in it. For example,
				// "@amy hi" gives "amy", and "@a@b x" gives "ab".
				userName = msg.split(" ")[0].replace("@", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userName;
	}

	/**
	 * The message must be non-null, since no exception is caught here. Mentions are detected by
	 * the same rule getUserNameFromMessage uses.
	 */
	public static void setCommentText(TextView tvComment, ClickableSpan clickableSpan, String msg) {
		if (msg.startsWith("@") && msg.contains(" ")) {
			SpannableString sp = new SpannableString(msg);
			int end = msg.indexOf(" ");
			// The span runs from 0 up to the first space, excluded. For "@amy hi" that is indexes
			// 0 to 4, covering "@amy".
			sp.setSpan(clickableSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			tvComment.setText(sp);

			tvComment.setLinkTextColor(Color.parseColor("#0080FF"));
			// A ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
			tvComment.setMovementMethod(LinkMovementMethod.getInstance());

			// This must come after setMovementMethod, because that call switches these flags on
			// for the view. Resetting them here leaves only the span reacting to taps, while the
			// view itself takes no focus, click or long click.
			tvComment.setFocusable(false);
			tvComment.setClickable(false);
			tvComment.setLongClickable(false);
		} else {
			tvComment.setText(msg);
		}
	}
}
