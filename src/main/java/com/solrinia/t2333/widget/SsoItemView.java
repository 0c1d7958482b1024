/*
 * Compound row that inflates an icon-and-text layout into itself and fills it from the
 * ssoIconStyle attributes read in its constructor.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrinia.t2333.R;

public class SsoItemView extends LinearLayout {

    private String text;
    private int iconResId;

    private TextView textView;
    private ImageView iconView;

    public SsoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ssoIconStyle);
        try {
            // Index 0 holds the icon resource and index 1 the label. Both are read before
            // initView, which uses them.
            if (array.hasValue(0)) {
                iconResId = array.getResourceId(0, -1);
            }
            if (array.hasValue(1)) {
                text = array.getString(1);
            }
        } catch (Exception e) {
        }
        // Recycled after reading, even when an exception was swallowed above.
        array.recycle();
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.sso_item_view_layout, this);
        iconView = (ImageView) findViewById(R.id.sso_icon);
        textView = (TextView) findViewById(R.id.sso_text);
        // With the attribute absent the ID stays 0, and the fallback of -1 also fails this test,
        // so the layout's own image stays.
        if (iconResId > 0) {
            iconView.setImageResource(iconResId);
        }
        textView.setText(TextUtils.isEmpty(text) ? "" : text);
    }
}
