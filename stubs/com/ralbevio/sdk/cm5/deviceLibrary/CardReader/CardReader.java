package com.ralbevio.sdk.cm5.deviceLibrary.CardReader;

import android.content.Context;

/**
 * Stand-in for the ralbevio CM5 card reader (device hardware). ControladorItos only constructs it.
 */
public class CardReader {

    public CardReader(Context context) {
    }
}
