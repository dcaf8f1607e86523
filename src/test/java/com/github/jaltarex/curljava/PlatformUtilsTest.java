/*
 * Checks how PlatformUtils turns os.name and os.arch into a native library name, and how a
 * curljava.properties file changes that name. Tests alter global system properties and
 * PlatformUtils' loaded settings. After each test, restore resets both by writing a fresh
 * properties file into a temporary folder and loading it.
 */
package com.github.jaltarex.curljava;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PlatformUtils' rules. Tests restore what CurlGlue's library load reads: os.name, os.arch, the keys.
 */
public class PlatformUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These fields are read when the test instance is created, before any test changes the
     * properties.
     */
    private final String osName = System.getProperty("os.name");
    private final String osArch = System.getProperty("os.arch");

    @After
    public void restore() throws IOException {
	System.setProperty("os.name", osName);
	System.setProperty("os.arch", osArch);
	// Reloading after every test gives each test the same settings, whatever test ran before it.
	load("usecustomlib=false\nlibrary=curljava-custom\nlibrary.win32=curljava\n");
    }

    private void load(String properties) throws IOException {
	Files.writeString(folder.getRoot().toPath().resolve("curljava.properties"), properties);
	// init takes only the folder path, so the file must be written before init is called.
	PlatformUtils.init(folder.getRoot().getPath());
    }

    private static String libName(String os, String arch) {
	System.setProperty("os.name", os);
	System.setProperty("os.arch", arch);
	// Both properties are set before getLibName runs, so it sees the new pair.
	return PlatformUtils.getLibName();
    }

    @Test
    public void defaultsByOsAndArch() {
	assertEquals("curljava64", libName("Windows 10", "amd64"));
	assertEquals("curljava", libName("Linux", "i386"));
	assertEquals("curljava64", libName("Mac OS X", "aarch64"));
	// FreeBSD and sparc expect the library value from restore's file.
	assertEquals("curljava-custom", libName("FreeBSD", "amd64"));
	assertEquals("curljava-custom", libName("Linux", "sparc"));
    }

    @Test
    public void propertiesOverrideDefaults() throws IOException {
	load("library.win32=mywin\n");
	// Windows on x86 takes its name from library.win32.
	assertEquals("mywin", libName("Windows XP", "x86"));
	// With usecustomlib=true, library is used even for a pair that has a default, such as Linux on
	// amd64.
	load("usecustomlib=true\nlibrary=mine\n");
	assertEquals("mine", libName("Linux", "amd64"));
    }

    @Test
    public void mainPrintsMappedNameFirst() {
	PrintStream out = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	System.setOut(new PrintStream(printed));
	try {
	    PlatformUtils.main(new String[0]);
	} finally {
	    System.setOut(out);
	}
	// Only the first printed line is compared, and main runs with the host's real os.name and
	// os.arch.
	assertEquals("libcurljava.so", printed.toString().lines().findFirst().get());
    }
}
