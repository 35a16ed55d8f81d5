/*
 * Stand-in for Google Mobile Ads' MobileAds, which no registry here serves. There is no ad SDK
 * to start: the listener form reports completion later on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    /**
     * This form does nothing here, whereas Google Mobile Ads starts its SDK with the given
     * application ID.
     */
    public static void initialize(Context context, String applicationId) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
