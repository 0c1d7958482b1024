/*
 * Hooks the drawee's progress level, so the same value that draws the bar also reaches the
 * listener given at construction.
 */
package com.solrinia.t2333.frescoUtil.Widget;

import com.facebook.drawee.drawable.ProgressBarDrawable;

/**
 * A progress bar that also reports its level to a listener as a percentage, 100 once the final
 * image is set.
 */
public class CustomProgressbarDrawable extends ProgressBarDrawable {

    /**
     * Must not be null, since onLevelChange calls it on every level change.
     */
    private ImageDownloadListener mListener;

    public CustomProgressbarDrawable(ImageDownloadListener listener) {
        mListener = listener;
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Drawable levels run from 0 to 10000.
        mListener.onUpdate(level / 100);
        // Example: level 2550 is reported as 25.
        return super.onLevelChange(level);
    }
}
