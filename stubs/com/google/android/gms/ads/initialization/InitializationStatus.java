/*
 * Stand-in for Google Mobile Ads' InitializationStatus, which no registry here serves. It holds
 * nothing, as there are no ad adapters here.
 */
package com.google.android.gms.ads.initialization;

/**
 * Unlike the library's type, this offers no adapter status map.
 */
public class InitializationStatus {
}
