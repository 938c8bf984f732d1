/*
 * Turns MainActivity's message ids into actions on the looper of the thread that builds it. It
 * hides the fake-loading view, opens the store page for rating, or relays a request to the
 * Platform SDK's handler with what codes that handler defines. Each relay first checks
 * Platform.getActivity() and prints any exception, so a request made while Platform has no
 * activity is dropped.
 */
package com.brinorel.athletics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;

public class MyHandler extends Handler {
	
	private RelativeLayout fakeLoading;
	
	private Activity activity = null;
	
	
	/**
	 * Rectangle sent along with the feature-view request; SetFakeLoading replaces it when isAmazon
	 * is true.
	 */
	private Rect FEATURE_VIEW_RECT_BOTTOM = new Rect(0,  705, 480, 800);
	
	public MyHandler(Activity mainActivity) {
		activity = mainActivity;
	}

	/**
	 * Ignored while a view is already held, including the rectangle change. After
	 * _internalHideFakeLoading nulls the view, a new call is accepted again.
	 */
	public void SetFakeLoading(RelativeLayout r, boolean isAmazon){
		if(fakeLoading != null)
			return;
		if (isAmazon) {
			FEATURE_VIEW_RECT_BOTTOM = new Rect(200, 410, 600, 480);
		}
		fakeLoading = r;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MainActivity.HANDLER_CLOSE_FULL_SCREEN:
			_internalCloseFullScreen();
			break;
		case MainActivity.HANDLER_FAKE_LOADING_HIDE:
			_internalHideFakeLoading();
			break;
		case MainActivity.HANDLER_FEATURE_VIEW_SHOW:
			_internalShowFeatureView();
			break;
		case MainActivity.HANDLER_FEATRUE_VIEW_HIDE:
			_internalHideFeatureView();
			break;
		case MainActivity.HANDLER_MOREGAMES:
			_internalMoreGames();
			break;
		case MainActivity.HANDLER_RATING:
			_internalRating();
			break;
		case MainActivity.HANDLER_FULL_SCREEN_SMALL_SHOW:
			_internalShowFullScreenSmall();
			break;
		case MainActivity.HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
			_internalShowFullScreenExitSmall();
			break;
		case MainActivity.HANDLER_FULL_SCREEN_SMALL_HIDE:
			_internalHideFullScreenSmall();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Nulling the field makes isFakeLoadingShowing report false afterwards. A second hide throws
	 * NullPointerException, which the catch prints.
	 */
	private void _internalHideFakeLoading(){
		
		try {
			fakeLoading.setVisibility(View.GONE);
			fakeLoading = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * True only while a view is held and set to VISIBLE; after a hide the field is null, so it
	 * returns false.
	 */
	public boolean isFakeLoadingShowing(){
		boolean isShowing = false;
		if(fakeLoading != null){
			if(fakeLoading.getVisibility() == View.VISIBLE)
				isShowing = true;
			Log.e("tag", "fakeLoading is showing: " + isShowing);
		}
		return isShowing;
	}
	
	private void _internalRating(){
		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id="
				+ activity.getPackageName()));
        try {
			activity.startActivity(i);
		} catch (Exception e) {
			Toast.makeText(activity, "Market Not Work", Toast.LENGTH_LONG).show();
		}
	}
	
	private void _internalShowFeatureView(){
		Log.w("tag", "show feature view!");
        try {
            // Builds one message whose what, arg1, arg2 and obj (the rectangle) go unchanged to
            // Platform's handler.
            if (Platform.getActivity() != null)
                Message.obtain(Platform.getHandler(activity), 5, 14,
                        12, FEATURE_VIEW_RECT_BOTTOM).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	private void _internalHideFeatureView(){
		Log.w("tag", "close feature view!");
		try {
			if (Platform.getActivity() != null)
				Platform.getHandler(activity).sendEmptyMessage(6);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void _internalMoreGames(){
		
		try {
			if(Platform.getActivity() != null){
				Platform.getHandler(activity).sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void _internalShowFullScreenSmall(){
        Log.w("tag", "show full screen small!");
        try {
			if (Platform.getActivity() != null)
				Platform.getHandler(activity).sendEmptyMessage(9);
		} catch (Exception e) {
			e.printStackTrace();
		}

    }

	private void _internalShowFullScreenExitSmall() {
		Log.w("tag", "show full screen small exit!");
		try {
			if (Platform.getActivity() != null) {
				// obtainMessage(what, obj) carries Boolean true as the message obj.
				Message msg = Platform.getHandler(activity).obtainMessage(
						17, true);
				Platform.getHandler(activity).sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _internalHideFullScreenSmall(){
		Log.w("tag", "hide full screen small");
		try {
			if (Platform.getActivity() != null) {
				Platform.getHandler(activity).sendEmptyMessage(16);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reached only through HANDLER_CLOSE_FULL_SCREEN.
	 */
	private void _internalCloseFullScreen(){
		Log.e("tag", "closeFullScreen");
		try {
			if(Platform.getActivity() != null)
				Platform.getHandler(activity).sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
