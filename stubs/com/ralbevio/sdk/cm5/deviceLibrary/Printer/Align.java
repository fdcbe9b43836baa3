package com.ralbevio.sdk.cm5.deviceLibrary.Printer;

/**
 * Stand-in for the ralbevio CM5 device library's text alignment (device SDK).
 */
public enum Align {
    LEFT,
    CENTER
}
