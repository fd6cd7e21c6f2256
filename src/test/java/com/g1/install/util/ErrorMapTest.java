/*
 * Checks G1_ErrorCodeMap against its properties file: the message and severity of a code, the
 * location-prefixed message forms, unknown codes, and entries without a severity. It also checks
 * the version parsers of both ProdRepo and DBProdRepo and the last lines printed by
 * TestErrorMap.main.
 */
package com.g1.install.util;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ErrorMapTest
{
	@Test
	public void messageAndSeverityOfACode()
	{
		assertEquals("Invalid version number", G1_ErrorCodeMap.getErrorMessage(1001));
		assertEquals("Error", G1_ErrorCodeMap.getSeverityLevel(1001));
		assertEquals("Fatal", G1_ErrorCodeMap.getSeverityLevel(2002));
		// The 7003 message ends in a colon and two spaces, and the detail of the three-argument
		// form follows it.
		assertEquals("Error in the product metadata:  ", G1_ErrorCodeMap.getErrorMessage(7003));
	}

	@Test
	public void locationForms()
	{
		assertEquals("ProdRepo: Invalid version number", G1_ErrorCodeMap.getErrorMessage(1001, "ProdRepo"));
		// A location becomes a prefix followed by a colon. The third argument fills in the 7003
		// message but is dropped for 1001.
		assertEquals("unc.xml: Error in the product metadata:  ", G1_ErrorCodeMap.getErrorMessage(7003, "unc.xml"));
		assertEquals("unc.xml: Error in the product metadata: component C1P",
		             G1_ErrorCodeMap.getErrorMessage(7003, "unc.xml", "component C1P"));
		assertEquals("ProdRepo: Invalid version number", G1_ErrorCodeMap.getErrorMessage(1001, "ProdRepo", "x"));
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unknownCodesAndBadEntries() throws Exception
	{
		assertEquals("Unknown error code 42", G1_ErrorCodeMap.getErrorMessage(42));
		assertEquals("Error", G1_ErrorCodeMap.getSeverityLevel(42));

		// a second copy of the class, loading a file whose first entry has no severity
		Files.write(new File(tmp.getRoot(), "g1errorcodes_en.properties").toPath(), "1=No severity\n2=Two:Error\n".getBytes("UTF-8"));
		URL classes = G1_ErrorCodeMap.class.getProtectionDomain().getCodeSource().getLocation();
		// With a null parent, the loader defines its own copy of G1_ErrorCodeMap, whose static map
		// is filled afresh from the first g1errorcodes_en.properties on its path, which is the
		// temporary one. Entry 1 has no colon and severity, so it must count as unknown.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {tmp.getRoot().toURI().toURL(), classes}, null)) {
			Method message = loader.loadClass(G1_ErrorCodeMap.class.getName()).getMethod("getErrorMessage", int.class);
			assertEquals("Two", message.invoke(null, 2));
			assertEquals("Unknown error code 1", message.invoke(null, 1));
		}
	}

	@Test
	public void parseVersionNo() throws Exception
	{
		assertArrayEquals(new int[] {1, 2, 3, 0}, ProdRepo.parseVersionNo(" 01.2.3.0 "));
		assertArrayEquals(new int[] {99, 0, 10, 99}, DBProdRepo.parseVersionNo("99.0.10.99"));
		// Accepted: four fields, with leading zeros and surrounding spaces allowed and fields of
		// 99 passing. Rejected: a first field of 0, an empty field, fewer than four fields, or 100
		// in any later field. Both classes must reject each of these with 1001.
		for (String bad : new String[] {"0.1.2.3", ".1.2.3", "1", "1.2", "1.2.3", "1.100.2.3", "1.2.100.3", "1.2.3.100"}) {
			for (int cls = 0; cls < 2; cls++) {
				try {
					if (cls == 0)
						ProdRepo.parseVersionNo(bad);
					else
						DBProdRepo.parseVersionNo(bad);
					fail(bad + " accepted");
				} catch (G1_Exception e) {
					assertEquals(bad, 1001, e.getErrorCode());
					assertEquals("Invalid version number", e.getMessage());
				}
			}
		}
	}

	@Test
	public void testErrorMapMainPrintsSixCodes() throws Exception
	{
		String[] lines = Checks.printedBy(() -> TestErrorMap.main(new String[0])).trim().split("\\R");
		String[] expected = {
			"Error #7003 =>: Error in the product metadata: \tSeverity =>Error",
			"Error #1001 =>Invalid version number\tSeverity =>Error",
			"Error #2000 =>Installation metadata error\tSeverity =>Error",
			"Error #3000 =>Library metadata error\tSeverity =>Error",
			"Error #4000 =>Product installation metadata error\tSeverity =>Error",
			"Error #5000 =>Access key error\t\tSeverity =>Error"};
		// Only the last six lines are compared, so any earlier output is ignored.
		assertArrayEquals(expected, java.util.Arrays.copyOfRange(lines, lines.length - 6, lines.length));
	}
}
