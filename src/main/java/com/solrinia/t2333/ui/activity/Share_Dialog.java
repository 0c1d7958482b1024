package com.solrinia.t2333.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.solrinia.t2333.R;
import com.solrinia.t2333.widget.AbsShareDialog;

/**
 * Clicks go to this dialog's click handler, inherited from AbsShareDialog.
 */
public class Share_Dialog extends AbsShareDialog {

	private LinearLayout ll_wechat;
	private LinearLayout ll_friendcircle;

	public Share_Dialog(Context context) {
		super(context);
	}

	public Share_Dialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public int getContentResId() {
		return R.layout.dialog_share;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both ids must exist in dialog_share, or findViewById returns null and setOnClickListener
		// throws.
		ll_wechat = (LinearLayout) findViewById(R.id.share_tvwechat);
		ll_wechat.setOnClickListener(this);
		ll_friendcircle = (LinearLayout) findViewById(R.id.share_tvcircle);
		ll_friendcircle.setOnClickListener(this);
	}

}
