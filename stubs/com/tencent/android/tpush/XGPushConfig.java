// Stand-in for the Tencent XG push SDK's XGPushConfig (com.tencent.android.tpush), which has no
// served artifact. Only getToken: the device's push token, made once (a random id) and kept in the
// app's preferences, since there is no push service here to register with.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {

    public static synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("xgpush", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
