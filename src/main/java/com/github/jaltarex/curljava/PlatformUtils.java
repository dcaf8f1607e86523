/*
 * Chooses the name of the native curljava library, either from a curljava.properties file or from
 * built-in defaults keyed by OS and CPU architecture. init resolves a base directory, and
 * setBasePath derives the properties path from it; loadProps then fills the shared static
 * Properties and flags, which getLibName reads. If getLibName runs before init, the properties are
 * empty and only the built-in defaults answer. All state is static, so a later init replaces the
 * paths and flags for every caller.
 */
package com.github.jaltarex.curljava;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Utility functions to load or discover properties on platform independent way
 * 
 */
public class PlatformUtils
{

    private static final String CURL_JAVA_PROPERTIES = "curljava.properties";

    private static final String CURL_JAVA_LIB_NAME = "curljava";
    
    private static final String CURL_JAVA_DEFAULT_LIB_PATH = "lib";

    private static String curlJavaPropsPath      = CURL_JAVA_PROPERTIES;
    private static Properties curlJavaProperties = new Properties();

    private static boolean useCustomLibPath = false;
    private static String curlJavaLibName = CURL_JAVA_DEFAULT_LIB_PATH;
    private static boolean loadPropsFailed = false;
    
    private static String basePath = "";

    private static final String  FILE_SEPARATOR = System.getProperty("file.separator");

    private static final Logger logger = Logger.getLogger("com.github.jaltarex.curljava");

    
    // Default curljava.properties values
    private static final Map<String, String> defaultProps = new HashMap<String, String>();
    static {
	// Fallbacks that getLibName uses when the properties file is absent or lacks the requested
	// key.
	defaultProps.put("usecustomlib", "false");
	defaultProps.put("library", "curljava-custom");
	defaultProps.put("library.win32" , "curljava");
	defaultProps.put("library.win64" , "curljava64");
	defaultProps.put("library.linux32" , "curljava");
	defaultProps.put("library.linux64" , "curljava64");
	defaultProps.put("library.mac32" , "curljava");
	defaultProps.put("library.mac64" , "curljava64");
    }

    
    /**
     * Initialize the PlatformUtils, looking for the properties file in ., or in a path specified by 
     * the system property curljava.properties.location. If it cannot load the properties, PlatformUtils
     * will revert to the default values.
     */
    public static void init() {
	String curlPropsFilePath = System.getProperty("curljava.properties.location");
	// Without the system property, the current working directory is searched.
	curlPropsFilePath = (curlPropsFilePath != null) ? curlPropsFilePath : ".";
	init(curlPropsFilePath);
    }

    /**
     * Initialize the PlatformUtils, looking for the properties file in the specified
     * path.
     */
    public static void init(String basePath) {
	setBasePath(basePath);
    }
    
    public static void setBasePath(String basePath) {
	PlatformUtils.basePath = basePath;
	// For example, a base path of "." on Linux gives "./curljava.properties".
	curlJavaPropsPath = basePath + FILE_SEPARATOR + CURL_JAVA_PROPERTIES;
	curlJavaLibName = basePath + FILE_SEPARATOR + CURL_JAVA_DEFAULT_LIB_PATH;
	
	loadProps();
    }

    private static void loadProps() {
	try {
	    logger.info("Loading curljava.properties: " + curlJavaPropsPath);
	    try (FileInputStream in = new FileInputStream(curlJavaPropsPath)) {
		// load merges into the same Properties object, so keys from an earlier load stay unless
		// the new file overrides them.
		curlJavaProperties.load(in);
	    }
	    // Only a case-insensitive "true" enables the custom library, and a missing key means
	    // false; on a failed load this flag keeps its previous value.
	    useCustomLibPath = "true".equalsIgnoreCase(curlJavaProperties.getProperty("usecustomlib"));
	    loadPropsFailed = false;
	} catch (FileNotFoundException e) {
	    loadPropsFailed = true;
	} catch (IOException e) {
	    loadPropsFailed = true;
	}
    }
    
    public static String getLibName() {
				
	if (loadPropsFailed) {
	    logger.info("curljava.properties was not loaded. Using default properties.");
	}
	
	if (useCustomLibPath) {
	    // With the custom flag set, the OS and architecture checks are skipped and only the plain
	    // "library" key is consulted.
	    curlJavaLibName = curlJavaProperties.getProperty("library", defaultProps.get("library"));
	    return curlJavaLibName;
	}
	
	String osName = System.getProperty("os.name");
	String osArch = System.getProperty("os.arch");
	logger.fine("osName: " + osName);
	logger.fine("osArch: " + osArch);

	String curlJavaArch = "";
	String curlJavaOS = "";
	String curlJavaLibProp = "library";

	// Get architecture (checked for 64 first, since "x86_64" also contains "86")
	if (osArch.contains("64")) {
	    curlJavaArch = "64";
	} else if (osArch.contains("86")) {
	    curlJavaArch = "32";
	} else {
	    curlJavaArch = "";
	}

	// Get OS
	if (osName.toLowerCase().contains("windows")) {
	    curlJavaOS="win";
	} else if (osName.toLowerCase().contains("linux")) {
	    curlJavaOS="linux";
	} else if (osName.toLowerCase().contains("mac")) {
	    curlJavaOS="mac";
	} else {
	    curlJavaArch = "";
	}

	// A platform key is built only when both the OS and the architecture were recognised;
	// otherwise the plain "library" key applies, defaulting to "curljava-custom". For example,
	// "Linux" on "amd64" yields "library.linux64" with default "curljava64", while "arm" on Linux
	// yields "library".
	if (!curlJavaArch.isEmpty() && !curlJavaOS.isEmpty()) {
	    curlJavaLibProp += "." + curlJavaOS + curlJavaArch;
	}
	logger.fine("curlJavaLibProp: " + curlJavaLibProp);
	curlJavaLibName = curlJavaProperties.getProperty(curlJavaLibProp, defaultProps.get(curlJavaLibProp));
	return curlJavaLibName;
    }

    public static String mappedLibraryName() {
	// This ignores the properties and returns the platform file name for curljava, such as
	// libcurljava.so on Linux or curljava.dll on Windows.
	return System.mapLibraryName(CURL_JAVA_LIB_NAME);
    }

    public static void main(String[] args) {
	System.out.println(mappedLibraryName());
	// Prints the system properties one per line by turning each comma in the map's string form
	// into a newline.
	System.out.println(System.getProperties().toString().replaceAll(",","\n"));
    }
}
