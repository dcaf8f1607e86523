/*
 * Downloads args[0] through one CurlBridge handle, copies each received chunk to standard output,
 * and exits with libcurl's code when it is nonzero.
 */
import com.github.jaltarex.curljava.CurlBridge;

/**
 * Prints the page at a URL; on failure prints the CURLcode and exits with it.
 */
public class Get {
    public static void main(String[] args) {
	CurlBridge curl = new CurlBridge();
	curl.setopt(CurlBridge.CURLOPT_URL, args[0]);
	curl.setopt(CurlBridge.CURLOPT_WRITEFUNCTION, bytes -> {
	    System.out.write(bytes, 0, bytes.length);
	    // Returning the full length accepts the whole chunk.
	    return bytes.length;
	});
	int code = curl.perform();
	curl.cleanup();
	System.out.flush();
	if (code != 0) {
	    System.err.println(code);
	    System.exit(code);
	}
    }
}
