/*
 * Stand-in for the Google Mobile Ads SDK (not served by the registry): only the members that the
 * kemcoadmob wrappers call. Plain: every load succeeds, show runs showed, (reward,) dismissed.
 */
package com.google.ads.mediation.admob;

/** Key for the AdMob network extras of a request. */
public class AdMobAdapter {
}
