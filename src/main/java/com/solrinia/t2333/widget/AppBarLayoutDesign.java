/*
 * Extends the app bar so that its own collapse offset drives two optional views, a floating button
 * and an XRecyclerView, both attached through setters. Each offset callback checks each view for
 * null before using it. The button fades in once the bar has scrolled past 95% of its height and
 * fades out otherwise. The show and hide paths check the button's current visibility, so an
 * animation starts only on a real change.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.solrinia.core.utils.LogUtils;
import com.solrinia.t2333.R;

public class AppBarLayoutDesign extends AppBarLayout implements
        AppBarLayout.OnOffsetChangedListener {

    XRecyclerView recyclerView;
    private View floatingActionButton;
    private int scrollThreshold = 0;

    public AppBarLayoutDesign(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself as its own offset listener, so onOffsetChanged runs on every collapse
        // step without outside wiring.
        addOnOffsetChangedListener(this);
    }

    public AppBarLayoutDesign(Context context) {
        super(context);
        addOnOffsetChangedListener(this);

    }

    public XRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(XRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public View getFloatingActionButton() {
        return floatingActionButton;
    }

    public void setFloatingActionButton(final View floatingActionButton) {
        this.floatingActionButton = floatingActionButton;

        // Setting the button also installs a click handler built around this layout; the listener
        // is set on the argument, so null throws here.
        this.floatingActionButton.setOnClickListener(new FabClickListener(this));
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        LogUtils.log("AppBarLayoutDesign", "onOffsetChanged offset %s", verticalOffset);
        if (floatingActionButton != null) {
            // The threshold is computed on the first callback that has a button, because
            // getHeight() is 0 before layout. While the height is still 0 the result stays below 1
            // and is worked out again next time; a 200 px bar gives 190.
            if (scrollThreshold < 1) {
                scrollThreshold = getHeight() * 95 / 100;
            }
            // verticalOffset is 0 when fully expanded and negative while collapsing, so it is
            // negated: with a threshold of 190, an offset of -191 shows the button and -190 hides
            // it.
            if (-verticalOffset > scrollThreshold) {
                showFloatingActionButton();
            } else {
                hideFloatingActionButton();
            }
        }

        if (recyclerView != null) {
            // Offsets below -2 px take the first branch. v() is called only while x() is true and
            // w() only while it is false, so callbacks within the same band do not repeat the
            // call.
            if (verticalOffset < -2) {
                if (recyclerView.x()) {
                    recyclerView.v();
                }
            } else {
                if (!recyclerView.x()) {
                    recyclerView.w();
                }
            }

        }

    }

    private void hideFloatingActionButton() {
        if (floatingActionButton.getVisibility() == View.VISIBLE) {
            startAnimation(floatingActionButton, AnimationUtils.loadAnimation(getContext(), R.anim.design_fab_out));
            floatingActionButton.setVisibility(View.INVISIBLE);
        }
    }

    private void showFloatingActionButton() {
        if (floatingActionButton.getVisibility() != View.VISIBLE) {
            startAnimation(floatingActionButton, AnimationUtils.loadAnimation(getContext(), R.anim.design_fab_in));
            floatingActionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears whatever animation is attached before attaching and starting the new one, so a quick
     * show followed by a hide replaces the first animation.
     */
    private void startAnimation(View view, Animation animation) {
        view.clearAnimation();
        view.setAnimation(animation);
        animation.start();
    }
}
