/*
 * Makes a UnityPlayer the activity's whole content view and gives it focus so the game gets input;
 * subclasses reach it through mUnityPlayer.
 */
package com.brinorel.athletics;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity view: the game is drawn into mUnityPlayer, which fills the activity.
 */
public class UnityPlayerActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}
}
