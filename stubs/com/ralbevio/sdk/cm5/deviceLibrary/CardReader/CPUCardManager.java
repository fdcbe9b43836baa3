package com.ralbevio.sdk.cm5.deviceLibrary.CardReader;

import android.content.Context;

/**
 * Stand-in for the ralbevio CM5 CPU (contact IC) card manager (device hardware). ControladorItos only constructs it.
 */
public class CPUCardManager {

    public CPUCardManager(Context context) {
    }
}
