// Stand-in for the Unity engine's player view: a plain FrameLayout; the engine itself is not here.
// UnitySendMessage logs (tag "Unity") what the game's scripts would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
		setFocusable(true);
	}

	/**
	 * Unity calls the named method on the named GameObject, but here nothing is delivered.
	 */
	public static void UnitySendMessage(String object, String method, String arg) {
		Log.i("Unity", object + "." + method + "(" + arg + ")");
	}
}
