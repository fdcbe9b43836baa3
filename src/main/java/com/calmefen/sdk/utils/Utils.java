package com.calmefen.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    private static final String GMS_PACKAGE = "com.google.android.gms";

    private Utils() {
    }

    /**
     * True when Google Mobile Services (package com.google.android.gms) is installed. The vendor
     * services (lateral key, calmefen_common) exist only on devices without it.
     */
    public static boolean isGMS(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
