// Stand-in for Google Mobile Ads' entry point, which is not rebuilt here: there is nothing to
// initialize.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
