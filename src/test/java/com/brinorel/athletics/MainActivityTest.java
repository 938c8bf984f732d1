/*
 * Launches MainActivity as Android would and checks what it passes on to Platform, DoodleAds,
 * DoodleStore and Unity by reading their log tags. The static helpers start, launch, idle and logs
 * are shared with the other test classes. Work the activity posts to the main looper, such as
 * Platform commands or hiding the cover, happens only when idle() runs it.
 */
package com.brinorel.athletics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dm.doodlestorelibrary.DoodleStore;
import com.doodlemobile.gamecenter.Platform;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 9 and 12: what the game's Unity scripts call, through MainActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static ActivityController<MainActivity> start() {
		// Going through the launcher intent requires the manifest to name MainActivity as the
		// launcher; setup() drives create, start, resume and visible, and the returned controller
		// can go on to pause, stop and destroy.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brinorel.athletics");
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	static MainActivity launch() {
		return start().get();
	}

	static void idle() {
		// Runs every message due on the main looper; until then, posted work has not happened.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages logged under tag, i.e. what a stand-in passed on. */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@After
	public void unpaid() {
		// paid is static in DoodleStore and would otherwise make purchases succeed in later tests.
		DoodleStore.setPaid(false);
	}

	@Test
	public void launchShowsUnityViewUnderTheLoadingCoverAndStartsTheServices() {
		MainActivity activity = launch();
		View cover = activity.findViewById(R.id.fake_loading);
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertTrue(cover.isAttachedToWindow());
		assertTrue(activity.mUnityPlayer.isAttachedToWindow());
		assertTrue(activity.mUnityPlayer.hasFocus());
		assertSame(activity, UnityPlayer.currentActivity);
		assertSame(activity, Platform.getActivity());
		// Platform saw exactly these lifecycle calls, in this order, and nothing else under its
		// tag.
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume"), logs("Platform"));
		assertTrue(logs("DoodleStore").contains("resume"));

		activity.onWindowFocusChanged(true);
		int flags = activity.findViewById(android.R.id.content).getSystemUiVisibility();
		int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		// Only the three hiding flags are compared, since other visibility bits may also be set.
		assertEquals(hidden, flags & hidden);

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyTellsTheServicesAndDropsQueuedMessages() {
		ActivityController<MainActivity> controller = start();
		controller.get().internalMoreGames();
		// Destroying before idle() runs the queued more-games command shows that destroy removes
		// it, so it never reaches Platform's handler.
		controller.pause().stop().destroy();
		idle();
		assertFalse(logs("Platform").contains("more games"));
		assertTrue(logs("Platform").contains("onDestroy"));
		assertTrue(logs("DoodleAds").contains("onDestroy"));
		assertTrue(logs("DoodleStore").contains("destroy"));
	}

	@Test
	public void hideFakeLoadingHidesTheCoverOnTheMainThreadOnce() {
		MainActivity activity = launch();
		View cover = activity.findViewById(R.id.fake_loading);
		// Hiding is posted to the main thread, so the cover stays visible until idle(); a second
		// hide leaves it gone without error.
		activity.internalHideFakeLoading();
		assertEquals(View.VISIBLE, cover.getVisibility());
		idle();
		assertEquals(View.GONE, cover.getVisibility());
		activity.internalHideFakeLoading();
		idle();
		assertEquals(View.GONE, cover.getVisibility());
	}

	@Test
	public void timeLeftCountsDownFromFiveSecondsOnceTheFullScreenTaskBegins() throws Exception {
		MainActivity activity = launch();
		// Before the full-screen task begins, the value lies far below zero; afterwards it counts
		// down from 5000 ms, and the lower bound of 4000 allows for a slow run.
		assertTrue(activity.internalGetTimeLeft() < -1_000_000_000L);
		Platform.fullScreenTaskBeginListener.onFullScreenTaskBegined();
		long left = activity.internalGetTimeLeft();
		assertTrue(left > 4000 && left <= 5000);
		Thread.sleep(20);
		assertTrue(activity.internalGetTimeLeft() < left);
	}

	@Test
	public void paidPurchaseTurnsAdsOffAndTellsUnity() {
		// Set before launch so that the store's buy completes the purchase; buy reads the flag on
		// every call.
		DoodleStore.setPaid(true);
		MainActivity activity = launch();
		activity.internalCreateBilling();
		activity.internalBilling(1);
		// Messages to Unity are logged under Unity as object.method(argument); index 1 is
		// coin_499, which also turns ads off.
		assertEquals(Arrays.asList("Platform.OnPurchaseSuccess(coin_499)"), logs("Unity"));
		assertTrue(activity.internalIsAdFree());
	}

	@Test
	public void coin199LeavesAdsOnUnpaidBuysNothingAndNumbersPastSixThrow() {
		MainActivity activity = launch();
		activity.internalCreateBilling();
		// Unpaid, buy returns before calling the goods, so Unity hears nothing.
		activity.internalBilling(2);
		assertEquals(0, logs("Unity").size());

		DoodleStore.setPaid(true);
		activity.internalBilling(0);
		assertEquals(Arrays.asList("Platform.OnPurchaseSuccess(coin_199)"), logs("Unity"));
		// Not every purchase turns ads off: coin_199 at index 0 leaves them on.
		assertFalse(activity.internalIsAdFree());
		try {
			activity.internalBilling(7);
			throw new AssertionError("no exception");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void adFreeIsKeptAcrossARestartAndCannotBeUndone() {
		ActivityController<MainActivity> first = start();
		assertFalse(first.get().internalIsAdFree());
		first.get().setAdFree(true);
		first.pause().stop().destroy();

		// The flag is kept across destroy and relaunch, and setAdFree(false) leaves it set, as a
		// third launch confirms.
		MainActivity second = launch();
		assertTrue(second.internalIsAdFree());
		second.setAdFree(false);
		assertTrue(second.internalIsAdFree());
		assertTrue(launch().internalIsAdFree());
	}

	@Test
	public void interstitialShowsOnTheSecondCallOnly() {
		MainActivity activity = launch();
		// DoodleAds counts the configured interstitial as loaded in onCreate, so it is ready at
		// launch.
		assertTrue(activity.internalIsFullScreenSmallReady());
		activity.internalShowFullScreenSmall();
		assertFalse(logs("DoodleAds").contains("interstitial shown: Admob YOUR_ADMOB_INTERSTITIAL_ID"));
		// Only the second show call reaches DoodleAds, which then uses the interstitial up.
		activity.internalShowFullScreenSmall();
		assertTrue(logs("DoodleAds").contains("interstitial shown: Admob YOUR_ADMOB_INTERSTITIAL_ID"));
		assertFalse(activity.internalIsFullScreenSmallReady());
	}

	@Test
	public void adFreeGetsNoInterstitialAndNoFeatureViewButCanHideIt() {
		MainActivity activity = launch();
		activity.setAdFree(true);
		assertFalse(activity.internalIsFullScreenSmallReady());
		activity.internalShowFullScreenSmall();
		activity.internalShowFullScreenSmall();
		// With ads off, the feature view is never shown, yet its hide command still reaches
		// Platform.
		activity.internalShowFeatureView();
		activity.internalHideFeatureView();
		idle();
		assertFalse(logs("DoodleAds").contains("interstitial shown: Admob YOUR_ADMOB_INTERSTITIAL_ID"));
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "hide feature view"), logs("Platform"));
	}

	@Test
	public void featureViewAndMoreGamesReachPlatformsHandler() {
		MainActivity activity = launch();
		activity.internalShowFeatureView();
		activity.internalHideFeatureView();
		activity.internalMoreGames();
		idle();
		// Platform's handler logs each command only after idle(); the Rect prints as left, top -
		// right, bottom, so it spans x 0 to 480 and y 705 to 800.
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume",
				"show feature view 14 12 Rect(0, 705 - 480, 800)", "hide feature view", "more games"),
				logs("Platform"));
	}

	@Test
	public void ratingOpensTheMarketPageOrToastsWhenNoAppTakesIt() {
		MainActivity activity = launch();
		activity.internalRating();
		idle();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.brinorel.athletics", market.getDataString());

		// From here on, starting an intent that no activity handles fails, and the activity
		// answers with a long toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.internalRating();
		idle();
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void fullScreenCloseListenersTellUnity() {
		launch();
		Platform.fullScreenCloseListener.onFullSCreenClosed();
		Platform.admobFullCloseListener.onAdmobFullClosed();
		assertEquals(Arrays.asList("UIQuit.Hide()", "UIAward.Play()", "UIAward.Play()"), logs("Unity"));
	}
}
