package com.calmefen.sdk;

import android.content.Context;

import com.calmefen.api.common.CalmeFenManagerApi;
import com.calmefen.api.exception.CalmeFenException;
import com.calmefen.sdk.utils.LateralKeyServiceBinder;
import com.calmefen.sdk.utils.PrinterServiceUtil;
import com.calmefen.sdk.utils.ServiceUtilIOPrint;
import com.calmefen.sdk.utils.Utils;

public class CalmefenAPI {

    public static String TAG = "CalmefenAPISDK";

    private CalmefenAPI() {
        /*No need to create instance of this class */
    }

    /**
     * If CalmeFenManagerApi.init throws, the lateral key service is already bound and the printer
     * services are not.
     */
    public static void init(Context con) throws CalmeFenException {
        // Lateral key and manager setup run only on non-GMS devices; printer services bind on
        // every device. unbind repeats the same check.
        if (!Utils.isGMS(con)) {
            LateralKeyServiceBinder.bindRemoteService(con);
            CalmeFenManagerApi.init(con);
        }
        /*Print service binding*/
        PrinterServiceUtil.bindService(con);
        ServiceUtilIOPrint.bindRemoteService(con);
    }

    public static void unbind(Context con) {
        if (!Utils.isGMS(con)) {
            LateralKeyServiceBinder.unbindRemoteService(con);
            CalmeFenManagerApi.deInit();
        }
        PrinterServiceUtil.unbindService(con);
        ServiceUtilIOPrint.unbindRemoteService(con);
    }
}
