// Replacement for the game-center SDK's local daily-bonus cache, kept in the app's SharedPreferences.
// Times are in seconds with the zone offset included; a day is time / 86400.
package com.doodlemobile.gamecenter.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.doodlemobile.gamecenter.Platform;

import java.util.TimeZone;

public class DGlobalPrefences {
	private static final long DAY = 86400;

	/** The current time, set by the app; negative while no time has arrived. */
	public static long serverTime = -1;

	public static long GetTimeZoneOffsetSecond() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
	}

	/** Records that the bonus of the day of time was taken, and extends or restarts the run. */
	public static void SetBonusDay(long time) {
		SharedPreferences prefs = prefs(time);
		long day = time / DAY;
		long lastDay = prefs.getLong("bonusDay", -1);
		if (day == lastDay) {
			return;
		}
		int count = day == lastDay + 1 ? prefs.getInt("bonusCount", 0) + 1 : 1;
		prefs.edit().putLong("bonusDay", day).putInt("bonusCount", count).commit();
	}

	/** The run of days while the last taken day is the day of time or the day before, else 0. */
	public static int GetBonusDayCount(long time) {
		SharedPreferences prefs = prefs(time);
		long day = time / DAY;
		long lastDay = prefs.getLong("bonusDay", -1);
		return lastDay == day || lastDay == day - 1 ? prefs.getInt("bonusCount", 0) : 0;
	}

	/** 1 when the bonus of the day of serverTime was taken, else 0. */
	public static int GetBonusAlreadyGet() {
		return prefs(serverTime).getLong("bonusDay", -1) == serverTime / DAY ? 1 : 0;
	}

	private static SharedPreferences prefs(long time) {
		Activity activity = Platform.getActivity();
		if (time < 0 || activity == null) {
			throw new IllegalStateException("no server time or no activity yet");
		}
		return activity.getSharedPreferences("DGlobalPrefences", Context.MODE_PRIVATE);
	}
}
