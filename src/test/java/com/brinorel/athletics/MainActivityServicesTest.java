/*
 * Launches MainActivity through its launcher intent and checks server time, the daily-bonus run,
 * toasts, device and version info, Flurry events and the network IP lookup. Times are injected by
 * calling Platform.serverTimeListener, and the tests read and write DGlobalPrefences.serverTime.
 * The default zone, the netIpUrl property and the local HttpServer are reset after each test so
 * that none leaks into the next.
 */
package com.brinorel.athletics;

import static com.brinorel.athletics.MainActivityTest.launch;
import static com.brinorel.athletics.MainActivityTest.logs;
import static com.brinorel.athletics.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10, 11, 13, 14, 15 and 17, through MainActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityServicesTest {
	/**
	 * Captured before each test runs, so stopServer can restore whatever zone the test set.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
		// Without clearing, a later test in the same JVM would still point the IP lookup at a
		// stopped local server.
		System.clearProperty("netIpUrl");
		TimeZone.setDefault(zone);
	}

	/** Has Platform answer with a time on the given day (zone offset included). */
	private static void answerDay(long day) {
		// The activity adds the zone offset to Platform's answer, so subtracting it here stores
		// day * 86400 + 3600, one hour into that day: for day 20000 that is 1,728,003,600, and
		// 1,728,003,600 / 86400 = 20000.
		Platform.serverTimeListener.onServerTimeRecived(
				day * 86400 + 3600 - DGlobalPrefences.GetTimeZoneOffsetSecond());
	}

	@Test
	public void serverTimeIsPlatformsAnswerPlusTheZoneOffset() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		// Platform answers with the machine clock during onStart, so the stored time lies between
		// these two readings plus 8 * 3600.
		long before = System.currentTimeMillis() / 1000;
		MainActivity activity = launch();
		long after = System.currentTimeMillis() / 1000;
		long offset = 8 * 3600;
		long time = activity.internalGetServerTime();
		assertTrue(time >= before + offset && time <= after + offset);
		assertEquals(time, DGlobalPrefences.serverTime);

		Platform.serverTimeListener.onServerTimeRecived(-1);
		Platform.serverTimeListener.onServerTimeRecived(-5);
		assertEquals(time, activity.internalGetServerTime());
		assertEquals(time, DGlobalPrefences.serverTime);
	}

	@Test
	public void dailyBonusRunGrowsDayByDay() {
		MainActivity activity = launch();
		answerDay(20000);
		assertEquals(0, activity.internalGetBonusDayCount());
		activity.internalSetBonusDay();
		assertEquals(1, activity.internalGetBonusDayCount());
		assertEquals(1, activity.internalGetBonusAlreadyGet());

		// The last take, day 20000, is the day before 20001, so the run still reads 1 but today is
		// not yet taken; taking it extends the run to 2.
		answerDay(20001);
		assertEquals(1, activity.internalGetBonusDayCount());
		assertEquals(0, activity.internalGetBonusAlreadyGet());
		activity.internalSetBonusDay();
		assertEquals(2, activity.internalGetBonusDayCount());
	}

	@Test
	public void dailyBonusSameDaySkippedDayRestartAndNoTime() {
		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		answerDay(20000);
		activity.internalSetBonusDay();
		// A second take on the same day returns early in SetBonusDay, so the run stays at 1.
		activity.internalSetBonusDay();
		assertEquals(1, activity.internalGetBonusDayCount());
		answerDay(20001);
		activity.internalSetBonusDay();
		controller.pause().stop().destroy();

		// SharedPreferences survive the relaunch, but its onStart resets the time to the machine
		// clock, hence the fresh answerDay.
		activity = launch();
		answerDay(20001);
		assertEquals(2, activity.internalGetBonusDayCount());
		// Day 20003 is two days past the last take, so the run reads 0 and the next take restarts
		// it at 1.
		answerDay(20003);
		assertEquals(0, activity.internalGetBonusDayCount());
		activity.internalSetBonusDay();
		assertEquals(1, activity.internalGetBonusDayCount());

		// DGlobalPrefences.prefs throws on a negative time, so the activity must answer -1 and 0
		// and let the set pass without an exception.
		DGlobalPrefences.serverTime = -1;
		assertEquals(-1, activity.internalGetBonusDayCount());
		assertEquals(0, activity.internalGetBonusAlreadyGet());
		activity.internalSetBonusDay();
	}

	@Test
	public void toastsShowTheTextShortAndLong() {
		MainActivity activity = launch();
		activity.showShortToast("Gold medal!");
		assertEquals("Gold medal!", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		activity.showLongToast("New record!");
		assertEquals("New record!", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void deviceAndAppInfo() {
		MainActivity activity = launch();
		assertEquals(Build.MODEL, activity.getModel());
		assertEquals(35, activity.getApiLevel());
		assertEquals(Build.SUPPORTED_ABIS[0], activity.getCpuType());
		assertEquals("1.0", activity.getVersionName());
		assertEquals("1", activity.getVersionCode());
	}

	@Test
	public void analyticsEventsAndSessionsReachFlurry() {
		ActivityController<MainActivity> controller = start();
		controller.get().flurrySend("race_won");
		controller.get().flurrySendMap("level", "sport", "swimming");
		controller.pause().stop();
		// FlurryAgent logs each call under Flurry, so this is the call order: the session opened
		// in setup, both events (the map printed by its toString), then the session closed by
		// stop.
		assertEquals(Arrays.asList("session start YOUR_FLURRY_API_KEY", "event race_won",
				"event level {sport=swimming}", "session end"), logs("Flurry"));
	}

	private void serve(int status, String page) throws Exception {
		// Port 0 lets the system pick a free loopback port, which is read back below to build the
		// URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = page.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The tests rely on getNetIp fetching whatever URL this property holds at the time of the
		// call.
		System.setProperty("netIpUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/ip");
	}

	@Test
	public void netIpIsWhatStandsBetweenTheBrackets() throws Exception {
		serve(200, "<html>Your IP: [203.0.113.7] here</html>");
		assertEquals("203.0.113.7", launch().getNetIp());
	}

	@Test
	public void netIpIs1234ForAnErrorPageAPageWithoutBracketOrNoServer() throws Exception {
		MainActivity activity = launch();
		// The activity is launched before any server exists, so the property is read on each call;
		// a 404 yields 1234 even though its body holds a bracketed address.
		serve(404, "[203.0.113.7]");
		assertEquals("1234", activity.getNetIp());
		server.stop(0);
		// A '[' with no closing ']' also yields 1234, and so does a stopped server.
		serve(200, "Your IP: [203.0.113.7");
		assertEquals("1234", activity.getNetIp());
		server.stop(0);
		assertEquals("1234", activity.getNetIp());
	}
}
