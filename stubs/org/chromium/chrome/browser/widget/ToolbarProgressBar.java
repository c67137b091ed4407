// Small working replacement for Chromium's ToolbarProgressBar (no registry serves it): a thin
// horizontal progress bar under the toolbar that shows while a page loads.
package org.chromium.chrome.browser.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class ToolbarProgressBar extends ProgressBar {

    private static final int MAX = 1000;
    private static final long HIDE_DELAY_MS = 100;

    private boolean mIsStarted;
    private boolean mAnimated;

    private final Runnable mHideRunnable = () -> setVisibility(View.INVISIBLE);

    public ToolbarProgressBar(Context context, int height, int topMargin, boolean useSmoothAnimation) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(MAX);
        setIndeterminate(false);
        setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin = topMargin;
    }

    /** The view the bar is drawn in; the bar is already its child, so nothing else is kept. */
    public void setProgressBarContainer(View container) {
    }

    /** From now on, progress moves to each new value in a short animation. */
    public void initializeAnimation() {
        mAnimated = true;
    }

    public void start() {
        mIsStarted = true;
        removeCallbacks(mHideRunnable);
        setProgress(0);
        setVisibility(View.VISIBLE);
    }

    public void setProgress(float progress) {
        int value = Math.round(Math.max(0f, Math.min(1f, progress)) * MAX);
        if (mAnimated && isAttachedToWindow()) {
            ObjectAnimator.ofInt(this, "progress", value).setDuration(200).start();
        } else {
            setProgress(value);
        }
    }

    public void finish(boolean delayed) {
        mIsStarted = false;
        if (delayed) {
            setProgress(MAX);
            postDelayed(mHideRunnable, HIDE_DELAY_MS);
        } else {
            mHideRunnable.run();
        }
    }

    public boolean isStarted() {
        return mIsStarted;
    }
}
