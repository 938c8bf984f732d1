// Stand-in for the store / billing wrapper. No store is reached: a purchase is unpaid and completes
// nothing, unless a test has called setPaid(true); then buy hands the goods a real Purchase of its SKU.
package com.dm.doodlestorelibrary;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class DoodleStore {
	private static boolean paid = false;

	private final Goods[] goods;
	private Activity activity;

	public DoodleStore(String publicKey, Goods[] goods) {
		this.goods = goods;
	}

	/** For tests only. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void onCreate(Activity activity) {
		this.activity = activity;
		Log.i("DoodleStore", "created with " + goods.length + " goods");
	}

	public void onResume() {
		Log.i("DoodleStore", "resume");
	}

	public void onDestroy() {
		activity = null;
		Log.i("DoodleStore", "destroy");
	}

	public void buy(Goods item) {
		if (activity == null || !paid) {
			Log.i("DoodleStore", "not bought: " + item.getSku());
			return;
		}
		try {
			JSONObject json = new JSONObject()
					.put("productId", item.getSku())
					.put("packageName", activity.getPackageName())
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("purchaseToken", item.getSku() + "." + System.nanoTime());
			Log.i("DoodleStore", "bought: " + item.getSku());
			item.onPurchaseSuccess(new Purchase(json.toString(), ""));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
