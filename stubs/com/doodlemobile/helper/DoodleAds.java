// Stand-in for the ad mediation SDK. No ad network is reached: the interstitial that the listener's
// config names counts as loaded at once, and showing it logs (tag "DoodleAds") and uses it up.
package com.doodlemobile.helper;

import android.app.Activity;
import android.util.Log;

public class DoodleAds {
	public enum VideoShowStrategy {
		FirstFirst
	}

	private static DoodleAdsListener listener;
	private static DAdsConfig interstitial;

	public static void setVideoShowStrategy(VideoShowStrategy strategy) {
		Log.i("DoodleAds", "video strategy " + strategy);
	}

	public static void onCreate(Activity activity, DoodleAdsListener adsListener) {
		listener = adsListener;
		DAdsConfig[] configs = adsListener.getInterstitialConfigs();
		interstitial = configs.length > 0 ? configs[0] : null;
		if (interstitial != null) {
			Log.i("DoodleAds", "interstitial loaded: " + interstitial.type + " " + interstitial.id);
			adsListener.onInterstitialAdLoaded();
		}
	}

	public static boolean hasInterstitialAdsReady() {
		return interstitial != null;
	}

	public static void showInterstitial() {
		if (interstitial == null) {
			Log.i("DoodleAds", "no interstitial ready");
			return;
		}
		Log.i("DoodleAds", "interstitial shown: " + interstitial.type + " " + interstitial.id);
		interstitial = null;
		listener.onInterstitialAdClosed();
	}

	public static void onPause() {
		Log.i("DoodleAds", "onPause");
	}

	public static void onResume() {
		Log.i("DoodleAds", "onResume");
	}

	public static void onDestroy() {
		Log.i("DoodleAds", "onDestroy");
		listener = null;
		interstitial = null;
	}
}
