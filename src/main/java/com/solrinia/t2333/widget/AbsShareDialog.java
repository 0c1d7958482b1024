/*
 * Base dialog for sharing a post to WeChat, with its layout supplied by the subclass. A share
 * click checks that WeChat is installed, asks the server for the post's link, turns it into a
 * share URL and hands a webpage message to WXHelper. The result comes back as a BaseResp over
 * EventBus, which the dialog joins in onCreate and leaves in dismiss. setmPost must be called
 * before any share button is clicked.
 */
package com.solrinia.t2333.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.solrinia.authlogin.OauthHelper;
import com.solrinia.authlogin.WXHelper;
import com.solrinia.authlogin.utils.Consts;
import com.solrinia.core.http.RequestListener;
import com.solrinia.t2333.R;
import com.solrinia.t2333.application.AppPreference;
import com.solrinia.t2333.bean.EventCommand;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.utils.CToast;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsShareDialog extends Dialog implements View.OnClickListener {
	/**
	 * Scene flags handed to OauthHelper.Share; onClick maps the two share button ids to them.
	 */
	private static final int SHARE_TO_WECHAT = 0x00;
	private static final int SHARE_TO_WECHAT_CIRCLE = 0x01;
	private OauthHelper oauthHelper;
	protected Context mcontext;
	private Post mPost;

	public AbsShareDialog(Context context) {
		super(context);
		mcontext = context;
	}
	public AbsShareDialog(Context context, int themeResId) {
		super(context, themeResId);
		mcontext = context;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentResId());
		EventBus.getDefault().register(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_tvwechat:
				ShareToWechat(SHARE_TO_WECHAT);
				break;
			case R.id.share_tvcircle:
				ShareToWechat(SHARE_TO_WECHAT_CIRCLE);
				break;
			// No break here: never_remind stores false for the reminder preference and then falls
			// through to dismiss.
			case R.id.never_remind:
				AppPreference.REMIND_SHARE_UPLOADED.put(false);
			default:
				this.dismiss();
				break;
		}
	}

	private void ShareToWechat(int flag) {
		if(!Consts.isAppInstalled(mcontext, "com.tencent.mm"))
		{Toast.makeText(mcontext, R.string.not_install_wx, Toast.LENGTH_SHORT).show();}
		else {
			// Dereferences mPost, so a post must be set first; any status other than 200 ends in a
			// failure toast.
			RequestClient.getPostLink(mPost.getId()).execute(String.class, "", new RequestListener<String>() {
				@Override
				public void onResponse(int statusCode, String value, Object tag) {
					Log.e("share","statusCode:"+statusCode+";value:"+value);
					if (statusCode==HttpURLConnection.HTTP_OK)
					{
						try {
							JSONObject jo= new JSONObject(value);
							// The body must be a JSON object with a string link field; a missing
							// field or bad JSON throws JSONException and shows the failure toast.
							Share(flag,RequestClient.getShareLink(jo.getString("link")));
						} catch (JSONException e) {
							e.printStackTrace();
							CToast.Show(mcontext.getString(R.string.share_failed));
						}
					}
					else {
						CToast.Show(mcontext.getString(R.string.share_failed));
					}
				}
			});
		}
	}

	private void Share(int flag,String url) {
		// Casts mcontext to Activity, so the dialog must be created with an Activity context.
		oauthHelper = new WXHelper((Activity) mcontext);
		Log.e("Share","url:"+url);
		WXWebpageObject webpage = null;
		if (mPost != null) {
			webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			if (flag==SHARE_TO_WECHAT)
			{
				msg.title="这条内容来自2333!";
				if(mPost.isWork_not_seen()) msg.title+="注意：上班别看！";
				msg.description = mPost.getDesc();
			}else {
				// Circle shares put the description in the title. A 20-character description
				// becomes its first 15 characters plus "... ", while a shorter one is kept whole
				// plus two spaces.
				if (mPost.getDesc().length() > 15) msg.title = mPost.getDesc().substring(0, 15) + "... ";
				else msg.title = mPost.getDesc() + "  ";
				if (mPost.isWork_not_seen()) msg.title += "注意：上班别看！";
			}
			oauthHelper.Share(msg, flag);
		}
	}

	public abstract int getContentResId();

	@Override
	public void dismiss() {
		// Unregistering here means both a button dismissal and the result handler in onEvent end
		// the EventBus subscription.
		EventBus.getDefault().unregister(this);
		super.dismiss();
	}

	public void onEvent(BaseResp req) {
		String msg;
		switch (req.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				msg = mcontext.getString(R.string.share_success);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				msg = mcontext.getString(R.string.user_cancel);
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				msg = mcontext.getString(R.string.share_denied);
				break;
			default:
				msg = mcontext.getString(R.string.share_failed);
				break;
		}
		Toast.makeText(mcontext, msg, Toast.LENGTH_SHORT).show();
		// Broadcasts an EventCommand with -1 after every result, whether the share succeeded or
		// not.
		EventBus.getDefault().post(new EventCommand(-1));
		dismiss();
	}
	public Post getmPost() {
		return mPost;
	}

	public void setmPost(Post mPost) {
		this.mPost = mPost;
	}

}
