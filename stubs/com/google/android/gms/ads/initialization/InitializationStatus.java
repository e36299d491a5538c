// Stand-in for the Google Mobile Ads SDK: initialisation status (no ad networks).
package com.google.android.gms.ads.initialization;

/**
 * This holds no adapter states, unlike the SDK's status, which maps each ad network adapter to its
 * state.
 */
public class InitializationStatus {
}
