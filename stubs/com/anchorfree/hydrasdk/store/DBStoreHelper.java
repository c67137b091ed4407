// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.store;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's key-value store, kept in shared preferences. */
public final class DBStoreHelper {

    private final SharedPreferences mPreferences;

    private DBStoreHelper(Context context) {
        mPreferences = context.getSharedPreferences("hydra_store", Context.MODE_PRIVATE);
    }

    public static DBStoreHelper get(Context context) {
        return new DBStoreHelper(context);
    }

    public SharedPreferences.Editor edit() {
        return mPreferences.edit();
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }
}
