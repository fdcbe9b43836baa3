package com.ralbevio.sdk.cm5.deviceLibrary.CardReader;

import android.content.Context;

/**
 * Stand-in for the ralbevio CM5 Mifare contactless card manager (device hardware). ControladorItos only constructs it.
 */
public class MifareCardManager {

    public MifareCardManager(Context context) {
    }
}
