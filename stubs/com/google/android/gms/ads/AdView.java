// Plain stand-in for Google Mobile Ads' banner view (no registry serves it): an empty view that
// never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever loaded, so the listener is never called. */
    public void setAdListener(AdListener adListener) {
    }
}
