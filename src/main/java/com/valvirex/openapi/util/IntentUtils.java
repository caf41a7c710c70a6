package com.valvirex.openapi.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class IntentUtils {

    /**
     * The implicit service intent made explicit: aimed at the service of this app that answers its
     * action. Null when this app has none.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        for (ResolveInfo ri : context.getPackageManager().queryIntentServices(implicitIntent, 0)) {
            if (context.getPackageName().equals(ri.serviceInfo.packageName)) {
                Intent explicit = new Intent(implicitIntent);
                explicit.setComponent(new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name));
                return explicit;
            }
        }
        return null;
    }
}
