/*
 * Schedules and posts reminder notifications for the game. setNotification finds the next 19:00
 * local time and registers one one-shot alarm per entry in days, at 0, 1, 2, 3, 6 and 13 days
 * after that time. Each alarm broadcasts back to this receiver with its slot index as the "id"
 * extra. onReceive reads that id, picks a random text by slot, and posts a notification under that
 * id that opens MainActivity. cancelNotification clears the posted notifications and removes the
 * alarms by rebuilding matching PendingIntents through makePendingIntent.
 */
package com.brinorel.athletics;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.doodlemobile.gamecenter.cache.DGlobalPrefences;

import java.util.Date;
import java.util.Random;

public class MyReceiver extends BroadcastReceiver {
    String ColorStr="#ff8952";
    String channelID="Athletic";
    String channelName="AthleticDaily";

    private static final String gameName = "Summer Sports Games";
    private static final String activityName = "com.brinorel.athletics.MainActivity";
    /**
     * Day offsets from the first 19:00 trigger. Each index becomes an alarm's request code and
     * "id" extra, so the array length sets how many alarms are scheduled and cancelled.
     */
    private static final int[] days = {0, 1, 2, 3, 6, 13};
    private static final String[] notification = {
            "Tap here to challenge these sports events!",
            "Do some exercise and win some gold medals!",
            "A new Daily challenge is waiting for you!",
            "Knock knock! The Daily Bonus is ready for you!",
            "Come back and finish the sports dream!",
            "It’s been a long time! Let’s do some sports!",
    };

    /**
     * Splits the texts into two pools by slot. Ids below 4 (days 0–3) draw from the first three
     * entries; other ids (days 6 and 13) draw from the last three. For example, id 5 gives
     * nextInt(3)+3, an index in 3..5.
     */
    private static String getMessage(int id) {
        Random rad = new Random();
        if (id < 4)
            return notification[rad.nextInt(3)];
        else
            return notification[rad.nextInt(3) + 3];
    }

    /**
     * Returns -1 when the preferences lookup throws.
     */
    private static int getBonusDayCount() {
        try {
            return DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns epoch milliseconds of the next 19:00:00 local time, built from the wall-clock fields
     * of android.text.format.Time. At 08:00:00 the offset is 68400 - 28800 = 39600 seconds, so the
     * result is 11 hours from now.
     */
    private static long getFirstTime() {
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        int hour = t.hour; // 0-23

        int minute = t.minute;
        int second = t.second;

        int time = 0;

        if (hour >= 19) {
            // From 19:00 the target rolls to 19:00 the next day; at 20:30:00 that gives 68400 +
            // 86400 - 73800 = 81000 seconds.
            time = 19 * 3600 + 24 * 3600 - (hour * 3600 + minute * 60 + second);
        } else
            time = 19 * 3600 - (hour * 3600 + minute * 60 + second);

        long currentTime = System.currentTimeMillis();
        // The offset is at most 86400 seconds, so the int product time * 1000 stays at or below
        // 86,400,000 ms.
        return currentTime + time * 1000;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String app_name = context.getResources().getString(R.string.app_name); //获取app名称
        String message;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {

            final NotificationManager notifyManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created on every broadcast, so it exists on Android 8+ without a
            // separate setup step. An existing channel with the same ID is kept, not duplicated.
            notifyManager.createNotificationChannel(new NotificationChannel(channelID,channelName,NotificationManager.IMPORTANCE_DEFAULT));
            Notification.Builder  builder = new Notification.Builder(context,channelID);
            Intent mainIntent = new Intent(context, MainActivity.class).setAction(MainActivity.class.getName());
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one content
            // PendingIntent, refreshed on each broadcast.
            PendingIntent pi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT |  PendingIntent.FLAG_IMMUTABLE) :PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Defaults to 0 when the extra is absent. The id both selects the message pool and
            // serves as the notification id, so a new alarm for a slot replaces that slot's
            // earlier notification while other slots' notifications stay.
            int id =  intent.getIntExtra("id", 0);
            message = MyReceiver.getMessage(id);
            builder.setSmallIcon(R.drawable.push_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher))//设置大Icon
                    .setContentIntent(pi)
                    .setContentTitle(app_name)
                    .setContentText(message)
                    .setColor(Color.parseColor(ColorStr));
            notifyManager.notify(id, builder.build());
            Log.i("Notification", "state1 " + id);
        }
        else
        {
            // No channel exists before Android 8, so the single-argument builder is used.
            NotificationCompat.Builder mBuilder = new   NotificationCompat.Builder(context);
            Intent mainIntent = new Intent(context, MainActivity.class);
            PendingIntent pi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT |  PendingIntent.FLAG_IMMUTABLE) :PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            int id =  intent.getIntExtra("id", 0);
            message = MyReceiver.getMessage(id);
            // Lollipop and later add the large icon and accent color. Older versions get only the
            // launcher icon, title and text.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {

                mBuilder.setSmallIcon(R.drawable.push_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher))//设置大Icon
                        .setContentIntent(pi)
                        .setContentTitle(app_name)
                        .setContentText(message)
                        .setColor(Color.parseColor(ColorStr));

                Log.i("Notification", "state2 " + id);
                NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notifyManager.notify(id, mBuilder.build());
            }else{
                mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentIntent(pi).setContentTitle(app_name).setContentText(message);
                Log.i("Notification", "state3" + id);
                NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notifyManager.notify(id, mBuilder.build());
            }
        }

        Log.i("Notification", "onReceive" + message);
    }

    public static void setNotification(Context context){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);   //获取系统 android.app.AlarmManager 对象的实例
        //检查一下，如果提醒时间已经过去，就加到明天（24小时）
        long firstTime = getFirstTime();

        for (int i = 0; i < MyReceiver.days.length; i++) {
            // Trigger time for this slot. For example, days[4] = 6 gives firstTime + 6 ×
            // 86,400,000 ms.
            long currentTime = firstTime + AlarmManager.INTERVAL_DAY * MyReceiver.days[i];

            Intent intent = new Intent(context, MyReceiver.class).setAction(MyReceiver.class.getName()); //实例化Intent对象，传入当前上下文，和需要执行的类。
            intent.putExtra("id", i);
            intent.putExtra("unityClass", activityName);

            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    flag |= PendingIntent.FLAG_IMMUTABLE;
                // Request code i keeps the PendingIntents distinct, because extras alone do not
                // tell them apart. FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so calling
                // setNotification again replaces each slot's alarm instead of adding a second one.
                PendingIntent pending = PendingIntent.getBroadcast(context, i, intent, flag);
                // Sets a one-shot RTC_WAKEUP alarm. On API 19+ set() is inexact, so delivery may
                // drift from 19:00.
                alarmManager.set(AlarmManager.RTC_WAKEUP, currentTime, pending);
            }
            Log.i("Notification", "send notify id=" + i + " Time : " + new Date(currentTime));
        }
    }
    /**
     * Clears all of the app's posted notifications, then cancels the scheduled alarms. The cancel
     * works because makePendingIntent recreates the component, action and request code that
     * setNotification used, and AlarmManager matches intents by filter equality, which ignores the
     * "id" extra.
     */
    public static void cancelNotification(Context context){
        ((NotificationManager)(context.getSystemService(Context.NOTIFICATION_SERVICE))).cancelAll();

        //获取系统 android.app.AlarmManager 对象的实例
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for(int i = 0; i < days.length; i ++ ){
            //构建一个Intent
            {
                alarmManager.cancel(makePendingIntent(context,i, PendingIntent.FLAG_CANCEL_CURRENT));
            }
            Log.i("Notification", "cancel notify id=" + i );
        }
    }
    /**
     * Builds the broadcast PendingIntent for one slot with the same component, action, "id" extra
     * and request code as setNotification. It adds FLAG_IMMUTABLE from API 23, so callers pass
     * only the base flags.
     */
    public static PendingIntent makePendingIntent(Context context, int requestCode, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M (6.0) 以上版本才增加 FLAG_IMMUTABLE 标志
            return PendingIntent.getBroadcast(context, requestCode,
                    new Intent(context, MyReceiver.class).setAction(MyReceiver.class.getName()).putExtra("id",requestCode), flags | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // 兼容Android M (6.0) 以前的版本
            return PendingIntent.getBroadcast(context, requestCode,
                    new Intent(context, MyReceiver.class).setAction(MyReceiver.class.getName()).putExtra("id",requestCode), flags );
        }
    }
}
