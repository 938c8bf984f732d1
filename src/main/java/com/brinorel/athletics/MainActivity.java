/*
 * Hosts the Unity player and connects it to billing, ads, Flurry analytics and the Platform SDK.
 * Public internal* methods either answer at once or post a message id to MyHandler, which performs
 * the view or Platform action on its own thread. Purchases go through DoodleStore with goodsArray
 * built before the store field. A successful buy flows back through HintGoods into
 * DoodlePreferences, whose ad-free flag then blocks interstitials and the feature view. Server
 * time arrives through a Platform listener and is cached here and in DGlobalPrefences for the
 * bonus-day queries.
 */
package com.brinorel.athletics;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dm.doodlestorelibrary.DoodleStore;
import com.dm.doodlestorelibrary.Goods;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.doodlemobile.helper.AdsType;
import com.doodlemobile.helper.BannerConfig;
import com.doodlemobile.helper.DAdsConfig;
import com.doodlemobile.helper.DoodleAds;
import com.doodlemobile.helper.DoodleAdsListener;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity implements DoodleAdsListener{
	
	/**
	 * Created in onCreate, so every ad-free check below needs onCreate to have run first.
	 */
	private DoodlePreferences doodlePreferences;
    /*************************************/
    public static int API_LEVEL = 8;
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}   
    /*************************************/
    
    @Override
    public int onAdaptiveBannerHeight(int screenHeight){
        // Reports a banner height of zero, matching the empty banner config list returned by
        // getAdmobBannerConfigs.
        return 0; 
    }
    
	/**
	 * 计费相关
	 */
	private static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	private static final String Admob_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
	/**
	 * Order matters: internalBilling takes an index into this array, and goodsArray is filled in
	 * the same order.
	 */
	private static final String[] SKU_ID = new String[]{
			"coin_199",
			"coin_499",
			"coin_999",
			"coin_1999",
			"coin_4999",
			"coin_9999",
		    "sale_499"
		};
	
    /**
     * Passed to DoodleStore by a field initializer during construction, so it must hold its final
     * value here rather than be set later.
     */
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Sized from SKU_ID, with each slot filled by the instance initializer below.
     */
    public Goods[] goodsArray = new Goods[SKU_ID.length];
    
    {
    	// Field initializers and this block run in textual order, so every slot is filled before
    	// the store field below is built. Only the first SKU passes false, so buying any of the
    	// other six turns on ad-free.
    	goodsArray[0] = new HintGoods(this, SKU_ID[0], false);
    	goodsArray[1] = new HintGoods(this, SKU_ID[1], true);
    	goodsArray[2] = new HintGoods(this, SKU_ID[2], true);
    	goodsArray[3] = new HintGoods(this, SKU_ID[3], true);
    	goodsArray[4] = new HintGoods(this, SKU_ID[4], true);
    	goodsArray[5] = new HintGoods(this, SKU_ID[5], true);
    	goodsArray[6] = new HintGoods(this, SKU_ID[6], true);
        }
    
	/**
	 * Built during construction, before onCreate. internalCreateBilling attaches it to this
	 * activity through store.onCreate, and nothing in onCreate makes that call.
	 */
	private DoodleStore store = new DoodleStore(base64EncodedPublicKey,
				goodsArray);
	// 初始化
	// activity => this
	public void internalCreateBilling() {
		 store.onCreate(this);
	}

	/**
	 * Maps an index to its SKU, scans goodsArray for that SKU and buys the first match. For
	 * example, number 2 gives "coin_999", found at goodsArray[2]. An index outside 0..6 throws
	 * ArrayIndexOutOfBoundsException before any lookup.
	 */
	public void internalBilling(int number) {
		String productId = SKU_ID[number];

		for (int i = 0; i < goodsArray.length; i++) {
			if (goodsArray[i].getSku().equals(productId)) {
				store.buy(goodsArray[i]);
				break;
			}
		}
	}
	
	/**
	 * 计费相关结束
	 */

	private long endLoadingTime;

	/**
	 * Stays -1 until the listener reports a valid time, and internalGetServerTime returns it
	 * unchanged, so -1 means not yet known.
	 */
	private long serverTime = -1;

	/**
	 * Never changed in this class, so a valid reported time is always chosen over the device
	 * clock.
	 */
	private boolean isUseServerTime = true;
	
	/**
	 * Created in onCreate and nulled in onDestroy. The internal* methods that post to it do not
	 * check for null, so they need the activity to be between those two calls.
	 */
	private MyHandler myHandler = null;
	
	/**
	 * Makes internalShowFullScreenSmall ignore its first call.
	 */
	private boolean isFirst = true;
	
	@Override 
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		
		// Loaded before Platform, ads or listeners are set up, so isAdFree reflects the saved flag
		// from the start.
		doodlePreferences = new DoodlePreferences(this);
		
		Platform.onCreate(this,false,true);
		
		
	        DoodleAds.setVideoShowStrategy(DoodleAds.VideoShowStrategy.FirstFirst);
	        DoodleAds.onCreate(this, this);
		Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {

            @Override
            public void onServerTimeRecived(long serverTime) {
				// The second test also rejects negatives other than -1. A valid time has the
				// DGlobalPrefences zone offset added, so 1000 with an offset of 28800 gives 29800.
				// The sum is written both here and to DGlobalPrefences.serverTime, which the
				// bonus-day methods read. On failure nothing is stored.
				if (serverTime == -1 || !(serverTime >= 0)) {
					Log.e("ServerTime", "Get ServerTime failed, you should ues local time instead.");
				} else if (isUseServerTime) {
					MainActivity.this.serverTime = serverTime
							+ DGlobalPrefences.GetTimeZoneOffsetSecond();
					DGlobalPrefences.serverTime = serverTime
							+ DGlobalPrefences.GetTimeZoneOffsetSecond();
				} else {
					// Whole seconds from the device clock, without the zone offset the other
					// branch adds.
					MainActivity.this.serverTime = System.currentTimeMillis() / 1000;
					DGlobalPrefences.serverTime = System.currentTimeMillis() / 1000;
				}
            }
        });

		// Both close listeners tell the Unity object UIAward to Play, and this one first tells
		// UIQuit to Hide.
		Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {

			@Override
			public void onFullSCreenClosed() {
                UnityPlayer.UnitySendMessage("UIQuit", "Hide", "");
                UnityPlayer.UnitySendMessage("UIAward", "Play", "");
			}});
		Platform.setAdmobFullCloseListener(new Resources.AdmobFullCloseListener() {
			
			@Override
			public void onAdmobFullClosed() {
				UnityPlayer.UnitySendMessage("UIAward", "Play", "");
			}
		});
		
		Platform.setFullScreenTaskBeginListener(new Resources.FullScreenTaskBeginListener() {
			
			@Override
			public void onFullScreenTaskBegined() {
				// Opens a 5000 ms window from now, which internalGetTimeLeft counts down and which
				// turns negative once it passes.
				endLoadingTime = System.currentTimeMillis() + 5000;
			}
		});
		
		 // Lays the main layout over the existing content, then gives its fake_loading view to a
		 // new MyHandler. Passing false keeps the handler's default feature-view rectangle.
		 addContentView(getLayoutInflater().inflate(R.layout.main, null),
	                new RelativeLayout.LayoutParams(
	                        RelativeLayout.LayoutParams.MATCH_PARENT,
	                        RelativeLayout.LayoutParams.MATCH_PARENT));
			fakeLoading = findViewById(R.id.fake_loading);  
		myHandler = new MyHandler(this);
		myHandler.SetFakeLoading(fakeLoading,false);
	}

	private RelativeLayout fakeLoading;
	



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// internalIsFullScreenSmallShowing always returns false, so a back press always reaches
		// the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(internalIsFullScreenSmallShowing()){
				internalHideFullScreenSmall();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Platform.onStart();
		// The session opened here is ended in onStop.
		FlurryAgent.onStartSession(this, FLURRY_ID);

	}

	@Override
	protected void onPause() {
		super.onPause();
		Platform.onPause();
		DoodleAds.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Platform.onResume();
		store.onResume();
		DoodleAds.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Platform.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued messages are removed while myHandler is still set; nulling it first would make
		// clearMessage skip every removal and leave them to run after destroy.
		clearMessage();
		myHandler = null;
		store.onDestroy();
		DoodleAds.onDestroy();
		Platform.onDestroy();
	}

	public boolean internalIsFullScreenSmallShowing(){
		return false;
    }
	/**
	 * Ad-free users always get false; otherwise the answer comes from DoodleAds.
	 */
	public boolean internalIsFullScreenSmallReady(){
        if (doodlePreferences.isAdFree()){
            return false;
        }
        return DoodleAds.hasInterstitialAdsReady();
    }
	public void internalCloseFullScreen(){

	        

	}
	public void internalShowFullScreenExitSmall(){
		if(doodlePreferences.isAdFree()){
			return;
		}
	}
	public void internalHideFullScreenSmall(){

	        
	}
	/**
	 * MyHandler was built on the thread that ran onCreate, so the view change happens there
	 * whichever thread calls this.
	 */
	public void internalHideFakeLoading(){
		Log.i("tag", "internalHideFakeLoading");
		myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);
	}
	public void internalRating(){
		Log.i("tag", " rating game");
		myHandler.sendEmptyMessage(HANDLER_RATING);
	}
	/**
	 * Only showing is blocked for ad-free users; the hide request below is always posted.
	 */
	public void internalShowFeatureView() {
        if (doodlePreferences.isAdFree()){
            return;
        }
        myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
	}
	public void internalHideFeatureView() {
		myHandler.sendEmptyMessage(HANDLER_FEATRUE_VIEW_HIDE);
	}
	public void internalMoreGames() {

		myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}
	/**
	 * The first call only clears isFirst and shows nothing. From the second call on, an
	 * interstitial is requested unless the user is ad-free.
	 */
	public void internalShowFullScreenSmall() {
		if(isFirst){
			isFirst = false;
		}else{
	            if (doodlePreferences.isAdFree()){
	                return;
	            }
	            DoodleAds.showInterstitial();
	        }
    }
	
	/**
	 * DoodlePreferences only ever switches the flag from false to true, so passing false never
	 * re-enables ads.
	 */
	public void setAdFree(boolean adFree){
		doodlePreferences.setAdFree(adFree);
	}
	
	public boolean internalIsAdFree(){
		return doodlePreferences.isAdFree();
	}
	
	/**
	 * Milliseconds left in the window set by the full-screen task listener. Before that listener
	 * fires, endLoadingTime is 0, so the result is a large negative number.
	 */
	public long internalGetTimeLeft() {

		return endLoadingTime - System.currentTimeMillis();
	}

	/**
	 * Seconds value set by the server-time listener, or -1 if none has arrived yet.
	 */
	public long internalGetServerTime() {
		
		
		return serverTime;
	}

	/**
	 * Returns -1 if DGlobalPrefences throws. The lookup uses DGlobalPrefences.serverTime, which is
	 * only set once the server-time listener has fired.
	 */
	public int internalGetBonusDayCount() {
		int count = -1;
		try {
			count = DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public void internalSetBonusDay() {
		
		try {
			DGlobalPrefences.SetBonusDay(DGlobalPrefences.serverTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	/**
	 * Returns 0 when the lookup throws, so a failure reads the same as a stored zero.
	 */
	public int internalGetBonusAlreadyGet() {
		int alreadyGet = 0;
		try {
			alreadyGet = DGlobalPrefences.GetBonusAlreadyGet();
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return alreadyGet;
	}

	public void showShortToast(String s) {
		try {
			Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showLongToast(String s) {

		try {
			Toast.makeText(this, s, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getModel(){
		return android.os.Build.MODEL;
	}

	private void clearMessage() {
		
		int[] MessageID = { HANDLER_FAKE_LOADING_HIDE, HANDLER_FEATURE_VIEW_SHOW, HANDLER_FEATRUE_VIEW_HIDE, HANDLER_MOREGAMES,
				HANDLER_RATING, HANDLER_FULL_SCREEN_SMALL_SHOW, HANDLER_FULL_SCREEN_SMALLEXIT_SHOW,HANDLER_FULL_SCREEN_SMALL_HIDE};
		for (int i = 0; i < MessageID.length; i++) {
			if (myHandler != null) {
				myHandler.removeMessages(MessageID[i]);
			}
		}
	}
	
	/**
	 * Reads the static Build.VERSION.SDK_INT by reflection, where getInt ignores the instance
	 * passed. Any failure leaves the result at 5.
	 */
	public int getApiLevel(){
		
		int version = 5;
		try {
			Field field = Build.VERSION.class.getField("SDK_INT");
			version = field.getInt(new Build.VERSION());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	private void hideSystemUI() {
		// Set the IMMERSIVE flag.
		// Set the content to appear under the system bars so that the content
		// doesn't resize when the system bars hide and show.
		getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_IMMERSIVE
								| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								// Hide the nav bar and status bar
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}
	/**
	 * Sets sticky immersive full-screen on the content view on KitKat and later and does nothing
	 * on older releases. onWindowFocusChanged calls it each time the window regains focus.
	 */
	private void hideBar(){
		
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			findViewById(android.R.id.content).setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN

							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {			
			hideBar();
		}
	}
	
	public String getCpuType(){
		return DeviceInfo.getCpuType();
	}
	
	public String getVersionName(){
		return VersionInfo.getVersionName(this);
	}
	
	public String getVersionCode(){
		return VersionInfo.getVersionCode(this);
	}
	
	public void flurrySend(String key){
		FlurryAgent.logEvent(key);
	}
	public void flurrySendMap(String key, String name, String value){
		Map<String, String> map = new HashMap<String, String>();
		map.put(name, value);
		FlurryAgent.logEvent(key, map);
	}
	public void cancelNotification(){
		MyReceiver.cancelNotification(UnityPlayer.currentActivity);
	}
	public void setNotification(){
		MyReceiver.setNotification(UnityPlayer.currentActivity);
	}
	/**
	 * Makes a blocking HTTP request. On the main thread, Android throws
	 * NetworkOnMainThreadException, a runtime exception that neither catch below handles. A
	 * non-200 status leaves ipStr null, which becomes the fallback below.
	 */
	public String getNetIp(){
		Log.e("ipInfo", "start");
		String ipStr = null;
		HttpURLConnection httpConnection = null;
		try {
			// The system property netIpUrl points it at another page, e.g. a local one.
			httpConnection = (HttpURLConnection)new URL(System.getProperty("netIpUrl", "http://city.ip138.com/ip2city.asp")).openConnection();
			Log.e("info", "httpConnection==null="+(httpConnection==null));
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"utf-8"));
                    StringBuilder sb = new StringBuilder();
                    String line = "";
                    while((line=reader.readLine()) != null){
                    	sb.append(line+"\n");
                    }
                    inputStream.close();
                    Log.e("ipInfo", "str="+sb);
                    // With no "[", indexOf gives -1, so start becomes 0 and the text up to the
                    // first "]" is taken. For example, a body "ip [abc] x" gives "abc".
                    int start = sb.indexOf("[")+1;
                    int end = sb.indexOf("]", start);
                    // 找不到 "]" 时使用默认值
                    if (end >= 0)
                    	ipStr = sb.substring(start, end);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the stream, also when reading it failed, and lets the connection go.
			if (httpConnection != null)
				httpConnection.disconnect();
		}
		// Fallback for any failed request, non-200 status or body without "]".
		if(ipStr==null)
			ipStr = "1234";
		return ipStr;
	}

    /**
     * These ids are shared with MyHandler.handleMessage.
     */
    public final static int HANDLER_FAKE_LOADING_HIDE = 0;
    public final static int HANDLER_FEATURE_VIEW_SHOW = 1;
	public final static int HANDLER_FEATRUE_VIEW_HIDE = 2;
	public final static int HANDLER_MOREGAMES = 3;
	public final static int HANDLER_RATING = 4;
	
	public final static int HANDLER_FULL_SCREEN_SMALL_SHOW = 5;
	public final static int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW = 6;
	public final static int HANDLER_FULL_SCREEN_SMALL_HIDE = 7;
	
	/**
	 * MyHandler has no case for 8 or 9, so posting them falls to its default branch and does
	 * nothing.
	 */
	public static final int HANDLER_BILLING_CREATE = 8;
	public static final int HANDLER_BILLING_DESTORY = 9;
	public static final int HANDLER_CLOSE_FULL_SCREEN = 10;

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * One Admob interstitial source. The video and banner lists below are empty, so interstitials
	 * are the only configured ad type.
	 */
	@Override
	public DAdsConfig[] getInterstitialConfigs() {
		return new DAdsConfig[]{
				   new DAdsConfig(AdsType.Admob,Admob_ID)
		};
	}

	@Override
	public void onInterstitialAdLoaded() {
		
	}

	@Override
	public void onInterstitialAdLoadError(AdsType type, int cause) {
		
	}

	@Override
	public void onInterstitialAdClosed() {
		
	}

	@Override
	public DAdsConfig[] getVideoAdsConfigs() {
		return new DAdsConfig[]{};
	}

	@Override
	public BannerConfig[] getAdmobBannerConfigs() {
		return new BannerConfig[]{};
	}

	@Override
	public void onVideoAdsReady(AdsType type) {
		
	}

	@Override
	public void onVideoAdLoadError(AdsType type, int cause) {
		
	}

	@Override
	public void onVideoShowStart(AdsType type) {
		
	}

	@Override
	public void onVideoAdsClosed(AdsType type) {
		
	}

	@Override
	public void onVideoAdsSkipped(AdsType type) {
		
	}
	
	@Override
	public void onVideoAdShowFailed(AdsType type) {

	}

}
