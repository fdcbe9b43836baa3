/*
 * Static helpers that turn integer values into byte arrays; the word form writes its low byte
 * first.
 */
package com.calmefen.sdk.utils;

import java.io.IOException;

public class DataFormatConversion {


    static public byte[] writeDword(long nDWord) throws IOException {
        return new byte[]{};
    }

    static public byte[] writeWord(int nWord) {

        // For example, 0x1234 gives {0x34, 0x12}; any bits above the lowest sixteen are dropped.
        return new byte[]{
                (byte) (nWord & 0xff),
                (byte) ((nWord >> 8) & 0xff)};

    }

    static public byte[] writeLong(long nLong) throws IOException{

        return new byte[]{};

    }

}
