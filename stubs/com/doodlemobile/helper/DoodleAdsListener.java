// Stand-in for the ad mediation SDK's listener, which the app implements.
package com.doodlemobile.helper;

import android.app.Activity;

public interface DoodleAdsListener {
	Activity getActivity();

	int onAdaptiveBannerHeight(int screenHeight);

	DAdsConfig[] getInterstitialConfigs();

	void onInterstitialAdLoaded();

	void onInterstitialAdLoadError(AdsType type, int cause);

	void onInterstitialAdClosed();

	DAdsConfig[] getVideoAdsConfigs();

	BannerConfig[] getAdmobBannerConfigs();

	void onVideoAdsReady(AdsType type);

	void onVideoAdLoadError(AdsType type, int cause);

	void onVideoShowStart(AdsType type);

	void onVideoAdsClosed(AdsType type);

	void onVideoAdsSkipped(AdsType type);

	void onVideoAdShowFailed(AdsType type);
}
