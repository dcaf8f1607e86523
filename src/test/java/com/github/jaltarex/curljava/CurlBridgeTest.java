/*
 * Runs real transfers against an in-process HTTP server that starts once per class. The server
 * answers with its path name as the body, a byte pattern for /big, and a 302 for /moved. Each
 * fetch builds a fresh handle and always cleans it up after perform.
 */
package com.github.jaltarex.curljava;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Transfers through CurlBridge from an HTTP server on 127.0.0.1.
 */
public class CurlBridgeTest {

    private static final byte[] BIG = new byte[100_000];
    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
	for (int i = 0; i < BIG.length; i++) {
	    // The cast wraps every 256 values, so a chunk written at the wrong offset changes the
	    // array.
	    BIG[i] = (byte) i;
	}
	// Port 0 lets the system choose a free port, and base reads that port back from the bound
	// address.
	server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	server.createContext("/", ex -> {
	    String path = ex.getRequestURI().getPath();
	    byte[] body = path.equals("/big") ? BIG : path.substring(1).getBytes();
	    // Every response carries Location, but only the 302 from /moved makes a redirect happen,
	    // and only when follow is 1.
	    ex.getResponseHeaders().add("Location", "/page");
	    ex.sendResponseHeaders(path.equals("/moved") ? 302 : 200, body.length);
	    ex.getResponseBody().write(body);
	    ex.close();
	});
	server.start();
	base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
	server.stop(0);
    }

    private static int fetch(String path, int follow, CurlWrite writer) {
	CurlBridge curl = new CurlBridge();
	curl.setopt(CurlBridge.CURLOPT_URL, base + path);
	curl.setopt(CurlBridge.CURLOPT_FOLLOWLOCATION, follow);
	curl.setopt(CurlBridge.CURLOPT_WRITEFUNCTION, writer);
	int code = curl.perform();
	curl.cleanup();
	return code;
    }

    private static byte[] fetch(String path, int follow) {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	// Any nonzero code fails the test here, before the bytes are returned.
	assertEquals(0, fetch(path, follow, bytes -> { out.writeBytes(bytes); return bytes.length; }));
	return out.toByteArray();
    }

    @Test
    public void largeBodyArrivesWhole() {
	assertArrayEquals(BIG, fetch("/big", 0));
    }

    @Test
    public void transferRules() {
	// A writer that takes one byte fewer than it is offered makes perform return 23 instead of 0.
	assertEquals(23, fetch("/big", 0, bytes -> bytes.length - 1));
	// With follow set to 1 the body comes from /page. With 0 it is the 302's own body, "moved".
	assertEquals("page", new String(fetch("/moved", 1)));
	assertEquals("moved", new String(fetch("/moved", 0)));
	CurlBridge curl = new CurlBridge();
	// The cast selects the callback overload for the URL option, so setopt returns 43 and no
	// transfer starts.
	assertEquals(43, curl.setopt(CurlBridge.CURLOPT_URL, (CurlWrite) bytes -> bytes.length));
	curl.cleanup();
    }
}
