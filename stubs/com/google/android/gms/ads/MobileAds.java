// Plain stand-in for Google Mobile Ads (no registry serves it): no ads are ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {}

    public static void initialize(Context context, String applicationCode) {
    }
}
