/*
 * A gallery page that shows one image, sending GIFs to a Fresco drawee view and everything else to
 * a PhotoView. For non-GIF images the view registers itself as the download listener, so onUpdate
 * drives the progress bar and the load-complete flag. dispatchTouchEvent turns a short
 * single-finger tap into a call to the listener given to setOnClickListener. ShowNotSafeForWork
 * swaps in a bundled placeholder through the GIF path and flags the view.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.solrinia.t2333.R;
import com.solrinia.t2333.frescoUtil.Widget.CustomProgressbarDrawable;
import com.solrinia.t2333.frescoUtil.Widget.ImageDownloadListener;
import com.solrinia.t2333.frescoUtil.Widget.PhotoView;

public class BrowserView extends RelativeLayout implements ImageDownloadListener {
    private Context mContext;
    private PhotoView mImageView;
    private SimpleDraweeView mSimpleDV;
    private ProgressView mProgress;
    /**
     * Set only by onUpdate, and true once a download reports 100 percent.
     */
    private boolean mIsLoadComplete = false;
    private boolean mNotForWork = false;
    /**
     * Touch-down position of a pending tap; -1 marks that the last tap was already turned into a
     * click.
     */
    private float lastX, lastY;
    private View.OnClickListener clickListener;

    public BrowserView(Context context) {
        this(context, null);
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflates with attachToRoot true, so the layout's children become children of this view;
        // the progress bar starts visible at 0.
        LayoutInflater.from(getContext()).inflate(R.layout.
                item_browser_gallery, this, true);
        mImageView = (PhotoView) findViewById(R.id.item_browser_image1);
        mSimpleDV = (SimpleDraweeView) findViewById(R.id.item_browser_simpledv);
        mProgress = (ProgressView) findViewById(R.id.item_browser_prg);
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setProgress(0);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only single-pointer events other than moves are checked here. Multi-finger gestures and
        // drags go straight to the children.
        if (ev.getPointerCount() == 1 && ev.getAction() != MotionEvent.ACTION_MOVE) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                lastX = ev.getX();
                lastY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_UP && lastX != -1 && lastY != -1) {
                // Example: a down at (100, 200) and an up at (105, 208) give deltas 5 and 8, both
                // within 10, so the tap counts as a click. An up at (100, 215) gives 15 and is
                // passed on to the children.
                float deltaX = Math.abs(ev.getX() - lastX);
                float deltaY = Math.abs(ev.getY() - lastY);
                // treat a short single-finger tap as a click
                if (deltaX <= 10 && deltaY <= 10) {
                    lastX = -1;
                    lastY = -1;
                    if (clickListener != null) {
                        clickListener.onClick(this);
                        // When a listener exists, the up event is consumed here and the children
                        // never see it.
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    ControllerListener listener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            // Starts animated images such as GIFs once Fresco has set the final image.
            if (animatable != null) {
                animatable.start();
            }
        }
    };

    public void ShowImage(String url, String mimetype) {
        // The GIF check is a case-insensitive substring match, so any mimetype containing gif
        // takes the drawee path; mimetype must not be null.
        if (mimetype.toLowerCase().contains("gif")) {
            mSimpleDV.setVisibility(VISIBLE);
            mImageView.setVisibility(GONE);
            Uri uri = Uri.parse(url);

            ImageRequestBuilder requestBuilder = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(true);
            requestBuilder.build();

//            設置loading框
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(mContext.getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setProgressBarImage(new CustomProgressbarDrawable(this))
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build();

            // Passing the previous controller lets Fresco reuse it when the drawee shows a new
            // URI.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setTapToRetryEnabled(true)
                    .setOldController(mSimpleDV.getController())
                    .setControllerListener(listener)
                    .build();
            mSimpleDV.setHierarchy(hierarchy);
            mSimpleDV.setController(controller);
        } else {
            mSimpleDV.setVisibility(GONE);
            mImageView.setVisibility(VISIBLE);
            mImageView.setImageUri(url);
            // The PhotoView reports download progress back through onUpdate on this view.
            mImageView.setImageDownloadListener(this);
        }
    }

    public void ShowNotSafeForWork() {
        mNotForWork = true;
        ShowImage("res:///" + R.drawable.tag_not_safe_for_work, "gif");
    }

    public boolean ismIsLoadComplete() {

        return mIsLoadComplete;
    }

    public boolean ismNotForWork() {
        return mNotForWork;
    }

    @Override
    public void onUpdate(int percentage) {
        // Exactly 100 marks the load complete and hides the bar. Any other value, including a
        // later lower one, clears the flag and shows the bar again.
        mProgress.setProgress(percentage);
        if (percentage == 100) {
            mIsLoadComplete = true;
            mProgress.setVisibility(View.GONE);
        } else {
            mIsLoadComplete = false;
            mProgress.setVisibility(View.VISIBLE);
        }

    }
}
