package com.g1.install.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/** Assertions the tests share. */
class Checks
{
	interface Call { void run() throws G1_Exception; }

	/** The call throws G1_Exception code with its message and severity from the properties file. */
	static void assertFails(int code, Call call)
	{
		try {
			call.run();
			fail("no G1_Exception " + code);
		} catch (G1_Exception e) {
			assertEquals(code, e.getErrorCode());
			assertEquals(G1_ErrorCodeMap.getErrorMessage(code), e.getMessage());
			assertEquals("Fatal", e.getSeverity());
		}
	}

	/** What the main prints. */
	static String printedBy(Runnable main) throws UnsupportedEncodingException
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}
}
