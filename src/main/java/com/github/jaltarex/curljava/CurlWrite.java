package com.github.jaltarex.curljava;

/**
 * 
 * This interface simulates a write callback function
 * from libcurl.
 */
public interface CurlWrite {
    /**
     * Receives raw bytes; any character decoding is left to the implementation.
     */
    int handleString(byte[] bytes);
}
