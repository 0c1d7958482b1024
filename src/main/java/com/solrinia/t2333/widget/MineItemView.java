/*
 * Inflates a fixed row layout into this RelativeLayout and sets it up once in the constructor from
 * the MineItem attributes. After that, callers only change the right-hand text and the avatar,
 * through the accessors. The left icon and the arrow stay as the attributes left them.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrinia.t2333.R;

/**
 * One row of the "mine" and profile screens: an optional left icon, a title, and on the right a
 * text, an avatar and an arrow, each shown by its attribute.
 */
public class MineItemView extends RelativeLayout {

    /**
     * Kept as fields because the accessors use them later; the left icon and arrow are only needed
     * during construction.
     */
    private TextView mTvTitle;
    private TextView mTvRight;
    private SimpleDraweeView mUserImg;

    public MineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the layout's views its children, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_mine_item, this, true);
        mTvTitle = (TextView) findViewById(R.id.view_set_tvtitle);
        mTvRight = (TextView) findViewById(R.id.view_set_edit);
        mUserImg = (SimpleDraweeView) findViewById(R.id.view_setting_userImg);
        ImageView imgLeft = (ImageView) findViewById(R.id.view_set_imgleft);
        View imgRight = findViewById(R.id.view_set_imgright);

        // Every attribute read must happen before recycle at the end of the constructor, since the
        // TypedArray may be reused afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MineItem);
        mTvTitle.setText(a.getString(R.styleable.MineItem_titleD));
        mTvRight.setText(a.getString(R.styleable.MineItem_editD));
        // The default is the title's current color, so leaving the attribute out keeps the color
        // set in the layout.
        mTvTitle.setTextColor(a.getColor(R.styleable.MineItem_titleColor, mTvTitle.getCurrentTextColor()));
        // A result of 0 means no icon was given; the icon is then GONE and takes no space in the
        // row.
        int icon = a.getResourceId(R.styleable.MineItem_leftIcon, 0);
        if (icon != 0) {
            imgLeft.setImageResource(icon);
        }
        imgLeft.setVisibility(icon != 0 ? VISIBLE : GONE);
        // Defaults are arrow shown, avatar hidden and right text shown, so a plain row needs only
        // its texts.
        imgRight.setVisibility(a.getBoolean(R.styleable.MineItem_hasMore, true) ? VISIBLE : GONE);
        mUserImg.setVisibility(a.getBoolean(R.styleable.MineItem_showRightImg, false) ? VISIBLE : GONE);
        mTvRight.setVisibility(a.getBoolean(R.styleable.MineItem_showRightText, true) ? VISIBLE : GONE);
        a.recycle();
    }

    public TextView getRightText() {
        return mTvRight;
    }

    public void setRightText(String text) {
        mTvRight.setText(text);
    }

    /**
     * Returns whatever the right text view shows now, whether it came from the attribute or from
     * setRightText.
     */
    public String getRightTitle() {
        return mTvRight.getText().toString();
    }

    public void setUserImg(String url) {
        mUserImg.setImageURI(Uri.parse(url));
    }
}
