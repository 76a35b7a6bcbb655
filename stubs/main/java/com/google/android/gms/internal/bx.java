// Stand-in for the ad request type of Google Mobile Ads' legacy mediation API (play-services-ads
// is not on Maven Central), named by app.media.MediationAdRequester. It carries nothing.
package com.google.android.gms.internal;

public final class bx {
}
