/*
 * Share dialog that gives AbsShareDialog its own layout, then shows itself centred on a
 * transparent window and sends clicks on three of its views to the dialog's own click handler.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.solrinia.t2333.R;

public class Share_Dialog_Uploaded extends AbsShareDialog {

    public Share_Dialog_Uploaded(Context context) {
        super(context);
    }

    public Share_Dialog_Uploaded(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public int getContentResId() {
        return R.layout.dialog_share_uploaded;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow(); // 得到对话框窗口
        window.setBackgroundDrawableResource(android.R.color.transparent); // 设置窗口背景
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);

        // The dialog itself is the listener, so the base class's onClick handles each of these
        // views.
        findViewById(R.id.share_tvcircle).setOnClickListener(this);
        findViewById(R.id.never_remind).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

}
