/*
 * A store item for one SKU. When a purchase succeeds, it passes its ad-free flag to the activity,
 * where false leaves the saved setting unchanged. It then sends OnPurchaseSuccess with the SKU to
 * the Unity object "Platform".
 */
package com.brinorel.athletics;

import com.android.billingclient.api.Purchase;
import com.dm.doodlestorelibrary.Goods;
import com.unity3d.player.UnityPlayer;

public class HintGoods extends Goods{
	private String sku = null;
	private MainActivity mainActivity;
	private boolean isAdFree;
	
	public HintGoods(MainActivity mainActivity, String sku, boolean isAdFree) {
		super(sku);
		this.mainActivity = mainActivity;
		this.sku = sku;
		this.isAdFree = isAdFree;
	}

	@Override
	public final void onPurchaseSuccess(Purchase purchase) {
		//购买成功
		mainActivity.setAdFree(isAdFree);
		UnityPlayer.UnitySendMessage("Platform", "OnPurchaseSuccess",sku);
	}

}
