/*
 * Keeps a one-way ad-free flag. The constructor loads it from the private "adFree" preferences
 * file, setAdFree can only turn it on and saves it at once, and isAdFree reads the cached copy.
 */
package com.brinorel.athletics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DoodlePreferences {
    private boolean adFree;
    private SharedPreferences prefs;

    public DoodlePreferences(Activity activity) {

        prefs = activity.getSharedPreferences("adFree", Context.MODE_PRIVATE);
        adFree = prefs.getBoolean("adFree", false);

    }

    public void setAdFree(boolean adFree) {
        // 只能由显示广告切换为免广告,免广告后不可再更改
        if(!isAdFree() && isAdFree() != adFree){
            this.adFree = adFree;
            // commit writes synchronously, so the flag is stored before the method returns.
            prefs.edit().putBoolean("adFree", adFree).commit();
        }
    }

    public boolean isAdFree() {
        return this.adFree;
    }
}
