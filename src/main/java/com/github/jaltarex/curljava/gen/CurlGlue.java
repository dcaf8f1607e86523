/*
 * Each object owns one native libcurl easy handle. The static initializer loads the platform
 * library before any native method can run. The constructor opens the handle, the setopt calls
 * configure it, perform runs the transfer, and cleanup releases it.
 */
package com.github.jaltarex.curljava.gen;

import com.github.jaltarex.curljava.CurlWrite;
import com.github.jaltarex.curljava.PlatformUtils;

/**
 * JNI glue to one libcurl easy handle, in the native library whose name PlatformUtils gives.
 * Each setopt and perform returns libcurl's CURLcode as it comes.
 */
public class CurlGlue {

    public static final int CURLOPT_URL = 10002;
    public static final int CURLOPT_WRITEFUNCTION = 20011;
    public static final int CURLOPT_FOLLOWLOCATION = 52;

    static {
	// init must run before getLibName, because getLibName reads the settings that init loads.
	PlatformUtils.init();
	System.loadLibrary(PlatformUtils.getLibName());
    }

    // Both read by the native code: the easy handle (0 once cleaned up) and the write callback.
    private long handle;
    private CurlWrite writer;

    public CurlGlue() {
	handle = open();
    }

    private static native long open();

    public native int setopt(int option, String value);

    public native int setopt(int option, int value);

    public native int setopt(int option, CurlWrite callback);

    public native int perform();

    public native void cleanup();
}
