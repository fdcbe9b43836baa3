package com.calmefen.sdk.hardware;

import com.calmefen.sdk.utils.LateralKeyServiceBinder;

import java.util.ArrayList;
import java.util.List;

public class CsLateralKey {

    /**
     * Any failure, including an unbound service, returns false. A false result cannot tell a
     * refusal from an unavailable service.
     */
    public static boolean setUpButtonBehavior(String packageName, String key) {
        try {
            return LateralKeyServiceBinder.getAidlInterface().setUpButtonPressed(packageName, key);
        } catch (Exception e) {
            // Ignored; the default result is returned below
        }
        return false;
    }

    public static boolean setDownButtonBehavior(String packageName, String key) {
        try {
            return LateralKeyServiceBinder.getAidlInterface().setDownButtonPressed(packageName, key);
        } catch (Exception e) {
            // Ignored; the default result is returned below
        }

        return false;
    }

    /**
     * On failure a new empty list is returned. This cannot be told apart from an empty app list.
     */
    public static List<String> getAvailableAppList() {
        try {
            /*Return CsLateral available app list*/
            return LateralKeyServiceBinder.getAidlInterface().getAppList();
        } catch (Exception e) {
            // Ignored; an empty list is returned below
        }
        return new ArrayList<>();
    }
}
