// Stand-in for the game-center SDK (cross-promotion, full-screen ads, server time). No server is
// reached: its handler logs (tag "Platform") each command it gets, and the server time it answers
// with, once the activity has started, is this machine's clock. Tests may fire the listeners.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Platform {
	private static Activity activity;
	private static Handler handler;

	public static Resources.GetServerTimeListener serverTimeListener;
	public static Resources.FullScreenCloseListener fullScreenCloseListener;
	public static Resources.AdmobFullCloseListener admobFullCloseListener;
	public static Resources.FullScreenTaskBeginListener fullScreenTaskBeginListener;

	public static void onCreate(Activity activity, boolean isAmazon, boolean isLandscape) {
		Platform.activity = activity;
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.i("Platform", command(msg));
			}
		};
		Log.i("Platform", "onCreate");
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Handler getHandler(Activity activity) {
		return handler;
	}

	private static String command(Message msg) {
		switch (msg.what) {
		case 1: return "close full screen";
		case 2: return "more games";
		case 5: return "show feature view " + msg.arg1 + " " + msg.arg2 + " " + msg.obj;
		case 6: return "hide feature view";
		case 9: return "show full screen small";
		case 16: return "hide full screen small";
		case 17: return "show full screen exit small " + msg.obj;
		default: return "unknown command " + msg.what;
		}
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener listener) {
		serverTimeListener = listener;
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener) {
		fullScreenCloseListener = listener;
	}

	public static void setAdmobFullCloseListener(Resources.AdmobFullCloseListener listener) {
		admobFullCloseListener = listener;
	}

	public static void setFullScreenTaskBeginListener(Resources.FullScreenTaskBeginListener listener) {
		fullScreenTaskBeginListener = listener;
	}

	public static void onStart() {
		Log.i("Platform", "onStart");
		if (serverTimeListener != null) {
			serverTimeListener.onServerTimeRecived(System.currentTimeMillis() / 1000);
		}
	}

	public static void onResume() {
		Log.i("Platform", "onResume");
	}

	public static void onPause() {
		Log.i("Platform", "onPause");
	}

	public static void onStop() {
		Log.i("Platform", "onStop");
	}

	public static void onDestroy() {
		Log.i("Platform", "onDestroy");
		activity = null;
	}
}
