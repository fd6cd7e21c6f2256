/*
 * Checks the three metadata readers: G1InstallMetadata on g1metadata.xml, G1LibraryMetadata on
 * g1lib.xml, and G1ProductMetadata on a file named after the product code, here unc.xml. Each test
 * writes the XML constants into a temporary folder, calls the read method, then asserts lookups,
 * including trimming, case-insensitive names and what unknown keys return. The last test runs each
 * class's main and searches the printed text.
 */
package com.g1.install.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetadataTest
{
	/**
	 * UNC has two configurables and a padded akaname. GTL has no configurables, so the empty
	 * results can be checked.
	 */
	static final String INSTALL_XML = "<g1metadata>\n"
		+ "  <product code=\"UNC\">\n    <akaname> Universal Name </akaname>\n    <platform_ind>W</platform_ind>\n"
		+ "    <diskspace>2048</diskspace>\n"
		+ "    <configurable><name>port</name><displayname>Port number</displayname><default>8080</default></configurable>\n"
		+ "    <configurable><name>host</name><displayname>Host name</displayname><default>localhost</default></configurable>\n"
		+ "  </product>\n"
		+ "  <product code=\"GTL\">\n    <akaname>GeoTAX</akaname>\n    <platform_ind>U</platform_ind>\n    <diskspace>512</diskspace>\n  </product>\n"
		+ "</g1metadata>\n";

	static final String LIB_XML = "<g1lib>\n"
		+ "  <library name=\"xerces\"><filename> xerces.jar </filename></library>\n"
		+ "  <library name=\"log\"><filename>log.jar</filename></library>\n"
		+ "</g1lib>\n";

	/**
	 * Component C1P lists two file names and two modules. Component UNC has one file name and no
	 * module, so its module lookup gives null.
	 */
	static final String PRODUCT_XML = "<IU>\n  <installer_version>2.0.0.F01.0</installer_version>\n"
		+ "  <installation_unit code=\"UNC\">\n    <name>Universal Name</name>\n    <version>1.0.1.F01.0</version>\n"
		+ "    <component>\n      <name>C1P</name>\n      <filename>coders.car</filename>\n      <filename>unc.war</filename>\n"
		+ "      <version>02.06.0.F01.0</version>\n      <module>gtl</module>\n      <module>zkp</module>\n    </component>\n"
		+ "    <component>\n      <name>UNC</name>\n      <filename>unc.car</filename>\n      <version>1.0.2.F01.0</version>\n    </component>\n"
		+ "  </installation_unit>\n</IU>\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(File dir, String name, String xml) throws Exception
	{
		dir.mkdirs();
		return Files.write(new File(dir, name).toPath(), xml.getBytes("UTF-8")).toFile();
	}

	@Test
	public void installMetadata() throws Exception
	{
		write(tmp.getRoot(), "g1metadata.xml", INSTALL_XML);
		G1InstallMetadata meta = new G1InstallMetadata(tmp.getRoot().getPath());
		meta.readG1Metadata();
		assertEquals(new HashSet<String>(Arrays.asList("UNC", "GTL")), meta.getProducts());
		// The padded akaname comes back trimmed. An unknown product gives null for names and 0 for
		// disk space.
		assertEquals("Universal Name", meta.getAkaName("UNC"));
		assertNull(meta.getAkaName("NONE"));
		assertEquals("U", meta.getPlatformInd("GTL"));
		assertEquals(2048, meta.getDiskSpace("UNC"));
		assertEquals(0, meta.getDiskSpace("NONE"));
		assertEquals(new HashSet<String>(Arrays.asList("port", "host")), meta.getConfigurables("UNC"));
		assertTrue(meta.getConfigurables("GTL").isEmpty());
		// Configurable names match regardless of case and surrounding spaces.
		assertEquals("8080", meta.getConfigDefault("UNC", " PORT "));
		assertEquals("Host name", meta.getConfigDisplayName("UNC", "host"));
		assertNull(meta.getConfigDefault("UNC", "user"));
		assertNull(meta.getConfigDisplayName("GTL", "host"));
	}

	@Test
	public void libraryAndProductMetadata() throws Exception
	{
		write(tmp.getRoot(), "g1lib.xml", LIB_XML);
		G1LibraryMetadata lib = new G1LibraryMetadata(tmp.getRoot().getPath() + "/");
		lib.readG1Lib();
		assertEquals(new HashSet<String>(Arrays.asList("xerces", "log")), lib.getLibraries());
		assertEquals("xerces.jar", lib.getLibFileName("xerces"));
		assertNull(lib.getLibFileName("none"));

		write(tmp.getRoot(), "unc.xml", PRODUCT_XML);
		G1ProductMetadata prod = new G1ProductMetadata(tmp.getRoot().getPath(), "unc");
		prod.readProdMetadata();
		assertEquals("2.0.0.F01.0", prod.getCompInstallerVersion());
		assertEquals("Universal Name", prod.getProductName());
		assertEquals("1.0.1.F01.0", prod.getProductVersion());
		assertEquals(new HashSet<String>(Arrays.asList("C1P", "UNC")), prod.getProductComponents());
		// Component lookups trim and ignore case. Several filename or module elements come back
		// joined by commas with no spaces.
		assertEquals("coders.car,unc.war", prod.getCompFileNames(" c1p "));
		assertEquals("unc.car", prod.getCompFileNames("UNC"));
		assertNull(prod.getCompFileNames("NONE"));
		assertEquals("02.06.0.F01.0", prod.getCompVersion("C1P"));
		assertNull(prod.getCompVersion("NONE"));
		assertEquals("gtl,zkp", prod.getCompModules("C1P"));
		assertNull(prod.getCompModules("UNC"));
	}

	@Test
	public void readErrors() throws Exception
	{
		File missing = tmp.newFolder("missing");
		File wrong = tmp.newFolder("wrong");
		// The wrong folder gives each reader another reader's XML. Each reader must reject such a
		// file with the same code as a missing one: 2002, 3002 and 7002, each of them Fatal, as
		// Checks.assertFails requires.
		write(wrong, "g1metadata.xml", LIB_XML);
		write(wrong, "g1lib.xml", INSTALL_XML);
		write(wrong, "unc.xml", LIB_XML);
		for (File dir : new File[] {missing, wrong}) {
			Checks.assertFails(2002, new G1InstallMetadata(dir.getPath())::readG1Metadata);
			Checks.assertFails(3002, new G1LibraryMetadata(dir.getPath())::readG1Lib);
			Checks.assertFails(7002, new G1ProductMetadata(dir.getPath(), "unc")::readProdMetadata);
		}
	}

	@Test
	public void mainsPrintTheirFolders() throws Exception
	{
		// The mains take no arguments, so the fixtures are written to the fixed folders they are
		// expected to read, with the product file in a temp subfolder.
		write(new File("D:\\data\\Installer Test"), "g1metadata.xml", INSTALL_XML);
		write(new File("D:\\data\\Installer Test"), "g1lib.xml", LIB_XML);
		write(new File("D:\\data\\Installer Test\\temp"), "unc.xml", PRODUCT_XML);

		String printed = Checks.printedBy(() -> {
			G1InstallMetadata.main(new String[0]);
			G1LibraryMetadata.main(new String[0]);
			G1ProductMetadata.main(new String[0]);
		});
		// Each expected text must be followed by the platform line separator, so it has to end a
		// printed line. A component with no module prints null.
		for (String line : new String[] {"Metadata Product => GTL", "\t aka => Universal Name", "\t space => 2048",
		                                 "\t ind => W", "\t configurable => port", "\t display name => Port number",
		                                 "\t config default => 8080", "Library => xerces", "\t filename => log.jar",
		                                 "Minimum installer version => 2.0.0.F01.0", "Product Name => Universal Name",
		                                 "UNC version => 1.0.1.F01.0", "\tFilenames => coders.car,unc.war",
		                                 "\tVersion # => 1.0.2.F01.0", "\tModules => gtl,zkp", "\tModules => null"})
			assertTrue(line + " in\n" + printed, printed.contains(line + System.lineSeparator()));
	}
}
