/*
 * Stand-in for Google Mobile Ads' AdRequest, which no registry here serves. It carries nothing:
 * there is no ad network behind this build.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
