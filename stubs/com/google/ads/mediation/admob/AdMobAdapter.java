// Stand-in for Google Mobile Ads' AdMobAdapter: the key under which AdMob's own request extras go.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
