package com.calmefen.sdk;

public final class R {
    private R() { /* Prevent instantiation */ }
}
