/*
 * Drives the six reminder alarms that MainActivity.setNotification schedules with AlarmManager,
 * and fires their PendingIntents so the receiver posts notifications, which Robolectric's shadows
 * expose. fire() reads an alarm's id extra, sends its broadcast, runs the main looper and returns
 * the notification posted under that id. setNotification must therefore run first.
 */
package com.brinorel.athletics;

import static com.brinorel.athletics.MainActivityTest.idle;
import static com.brinorel.athletics.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Job 16: the daily reminders, set by the game and delivered by AlarmManager to MyReceiver. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	/**
	 * Reminders with an id below 4 take their text from these lines, and ids 4 and 5 take other
	 * texts.
	 */
	private static final List<String> FIRST_THREE = Arrays.asList(
			"Tap here to challenge these sports events!",
			"Do some exercise and win some gold medals!",
			"A new Daily challenge is waiting for you!");

	private AlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static MainActivity setNotification() {
		MainActivity activity = launch();
		// Android's clock is the machine's, as on a device.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		activity.setNotification();
		return activity;
	}

	private List<ScheduledAlarm> scheduled() {
		return shadowOf(alarms).getScheduledAlarms();
	}

	private Notification fire(int index) throws Exception {
		PendingIntent operation = scheduled().get(index).operation;
		// -1 marks an alarm without an id extra; the receiver posts under the alarm's id, which is
		// how the notification is found again.
		int id = shadowOf(operation).getSavedIntent().getIntExtra("id", -1);
		operation.send();
		// The broadcast is delivered through the main looper, so the notification exists only
		// after idle().
		idle();
		return shadowOf(notifications).getNotification(id);
	}

	@Test
	public void anAlarmPostsItsReminderThatOpensTheGame() throws Exception {
		setNotification();
		assertEquals(6, scheduled().size());
		Notification reminder = fire(0);
		assertEquals("Athletic", reminder.getChannelId());
		assertEquals("Summer Sports Games", reminder.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(FIRST_THREE.contains(reminder.extras.getString(Notification.EXTRA_TEXT)));
		assertEquals(R.drawable.push_icon, reminder.getSmallIcon().getResId());
		assertEquals(0xffff8952, reminder.color);
		assertEquals(MainActivity.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmsAreAt19OnTheDaysAheadAndMessagesFollowTheId() throws Exception {
		setNotification();
		List<ScheduledAlarm> set = scheduled();
		long[] days = new long[6];
		for (ScheduledAlarm alarm : set) {
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
			int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1);
			// Trigger times are stored by id, not by scheduling order.
			days[id] = alarm.getTriggerAtMs();
		}
		Calendar seven = Calendar.getInstance();
		seven.setTimeInMillis(days[0]);
		seven.set(Calendar.HOUR_OF_DAY, 19);
		seven.set(Calendar.MINUTE, 0);
		seven.set(Calendar.SECOND, 0);
		seven.set(Calendar.MILLISECOND, 0);
		// The first alarm fires at 19:00, at most 2 s past the exact minute, and lies in the
		// future.
		long late = days[0] - seven.getTimeInMillis();
		assertTrue(late >= 0 && late < 2000);
		assertTrue(days[0] > System.currentTimeMillis());
		int[] offsets = {0, 1, 2, 3, 6, 13};
		for (int id = 0; id < 6; id++) {
			// Each later alarm lies a whole number of fixed 86,400,000 ms days after the first: id
			// 4, for example, at days[0] + 6 * 86,400,000 = days[0] + 518,400,000.
			assertEquals(days[0] + offsets[id] * 86400000L, days[id]);
		}
		for (int index = 0; index < 6; index++) {
			Notification reminder = fire(index);
			int id = shadowOf(set.get(index).operation).getSavedIntent().getIntExtra("id", -1);
			String text = reminder.extras.getString(Notification.EXTRA_TEXT);
			assertEquals(id < 4, FIRST_THREE.contains(text));
		}
		assertEquals(6, shadowOf(notifications).size());
		// Firing id 0 again replaces its notification instead of adding a seventh.
		fire(0);
		assertEquals(6, shadowOf(notifications).size());
	}

	@Test
	public void cancelRemovesTheRemindersAndTheAlarms() throws Exception {
		MainActivity activity = setNotification();
		fire(0);
		// Cancelling clears both the posted reminders and the pending alarms.
		activity.cancelNotification();
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(0, scheduled().size());
	}
}
