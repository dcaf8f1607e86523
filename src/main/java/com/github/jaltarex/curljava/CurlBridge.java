/*
 * Subclasses CurlGlue without adding members, so CurlBridge exposes only what it inherits.
 */
package com.github.jaltarex.curljava;

import com.github.jaltarex.curljava.gen.CurlGlue;

public class CurlBridge extends CurlGlue {


}
