/*
 * Exercises ProdRepo, whose repository file is prodrepo.xml, through create, update, write and
 * read cycles in a temporary folder. Tests start from REPO_XML or from a created repository,
 * change it, write it and usually read it back through a new instance, so the assertions describe
 * the file round trip. The static date, isNow and set helpers are shared with DBProdRepoTest,
 * which runs the same fixture through DBProdRepo.
 */
package com.g1.install.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProdRepoTest
{
	/** A repository as an installer leaves it: one product with an umbrella and a patch, one component. */
	static final String REPO_XML = "<repository>\n"
		+ "  <basedirectory>/opt/g1</basedirectory>\n"
		+ "  <installerversion>1.0.0.F01.0</installerversion>\n"
		+ "  <product>\n"
		+ "    <code>UNC</code>\n    <name>Universal Name</name>\n    <umbrellaproduct>SUITE</umbrellaproduct>\n"
		+ "    <version>\n      <number>1.0.1.F01.0</number>\n      <dateinstalled>05-03-2007-14:30</dateinstalled>\n    </version>\n"
		+ "    <patch>\n      <id>P100</id>\n      <dateinstalled>06-03-2007-09:15</dateinstalled>\n    </patch>\n"
		+ "  </product>\n"
		+ "  <component>\n"
		+ "    <filename>unc.car</filename>\n    <name>C1P</name>\n"
		+ "    <version>\n      <number>02.06.0.F01.0</number>\n      <dateinstalled>07-03-2007-10:00</dateinstalled>\n    </version>\n"
		+ "    <module>gtl</module>\n"
		+ "    <inuseby>\n      <name>UNC</name>\n      <version>1.0.1.F01.0</version>\n    </inuseby>\n"
		+ "  </component>\n"
		+ "</repository>\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The pattern matches the dateinstalled text in the fixture, so a parsed fixture date equals
	 * what the repository reports for it.
	 */
	static Date date(String s) throws Exception
	{
		return new SimpleDateFormat("dd-MM-yyyy-HH:mm").parse(s);
	}

	/** True when d is the current time to the minute, as the add methods stamp it. */
	static boolean isNow(Date d)
	{
		// Allows 120000 ms, two minutes, either way, so a stamp taken to the minute still counts
		// even if the minute turns during the test.
		return d != null && Math.abs(System.currentTimeMillis() - d.getTime()) < 120000;
	}

	static HashSet<String> set(String... values)
	{
		return new HashSet<String>(Arrays.asList(values));
	}

	private ProdRepo read(File dir) throws G1_Exception
	{
		ProdRepo repo = new ProdRepo(dir.getPath());
		repo.readProductRepository();
		return repo;
	}

	private ProdRepo fixture() throws Exception
	{
		Files.write(new File(tmp.getRoot(), "prodrepo.xml").toPath(), REPO_XML.getBytes("UTF-8"));
		return read(tmp.getRoot());
	}

	/** A new repository with one product, so that the node lists are set. */
	private ProdRepo created() throws Exception
	{
		ProdRepo repo = new ProdRepo(tmp.getRoot().getPath());
		repo.createProductRepository("/opt/g1");
		repo.addProduct("GTL", "GeoTAX", "1.0.0.F01.0");
		return repo;
	}

	@Test
	public void createWriteAndReadBackSettings() throws Exception
	{
		ProdRepo repo = new ProdRepo(tmp.getRoot().getPath());
		repo.createProductRepository("/opt/g1");
		assertEquals("0.0.0.0", repo.getInstallerVersion());
		assertNull(repo.getUserChoiceBit());
		assertNull(repo.getConfigType());
		// The spaces around the version must be gone after the reread.
		repo.updateInstallerVersion(" 2.0.0.F01.0 ");
		repo.updateUserChoiceBit("64");
		repo.updateInstallConfigType("typical");
		repo.writeProductRepository();

		ProdRepo back = read(tmp.getRoot());
		assertEquals("/opt/g1", back.getBaseDirectory());
		assertEquals("2.0.0.F01.0", back.getInstallerVersion());
		assertEquals("64", back.getUserChoiceBit());
		assertEquals("typical", back.getConfigType());

		back.updateBaseDirectory("/usr/g1/caf\u00e9");
		back.updateUserChoiceBit("32");
		back.updateInstallConfigType("custom");
		back.writeProductRepository();
		ProdRepo again = read(tmp.getRoot());
		assertEquals("/usr/g1/caf\u00e9", again.getBaseDirectory());
		assertEquals("32", again.getUserChoiceBit());
		assertEquals("custom", again.getConfigType());
		String xml = new String(Files.readAllBytes(new File(tmp.getRoot(), "prodrepo.xml").toPath()), "UTF-8");
		// Equal first and last positions mean there is a single userchoiceosbit element, so the
		// second update replaced the value rather than adding an element. The element exists,
		// since the reread returned 32.
		assertEquals("one element each, updated in place", xml.indexOf("<userchoiceosbit>"), xml.lastIndexOf("<userchoiceosbit>"));
	}

	@Test
	public void readAndWriteErrors() throws Exception
	{
		// Reading fails with 1003 both for a missing file and for a file whose root is products.
		// Writing into a folder that does not exist fails with 1004.
		Checks.assertFails(1003, () -> read(tmp.getRoot()));
		Files.write(new File(tmp.getRoot(), "prodrepo.xml").toPath(), "<products/>".getBytes("UTF-8"));
		Checks.assertFails(1003, () -> read(tmp.getRoot()));
		ProdRepo repo = new ProdRepo(new File(tmp.getRoot(), "missing").getPath());
		repo.createProductRepository("/opt/g1");
		Checks.assertFails(1004, repo::writeProductRepository);
	}

	@Test
	public void products() throws Exception
	{
		ProdRepo repo = created();
		// Expected ranking: 1.10 above 1.9 because fields compare as numbers; 2.0.0.F10.0 above
		// 2.0.0.I02.0; and 3.0.0.F01.10 above 3.0.0.F01.2, because the last field is numeric too,
		// 10 against 2.
		repo.addProduct("GTL", "GeoTAX New", "1.10.0.F01.0");
		repo.addProduct("GTL", "GeoTAX New", "1.10.0.F01.0");
		repo.addProduct("GTL", "GeoTAX Old", "1.9.0.F05.0");
		repo.addProduct("ZKP", "Zip", "2.0.0.I02.0");
		repo.addProduct("ZKP", "Zip", "2.0.0.F10.0");
		repo.addProduct("CIO", "City", "3.0.0.F01.10");
		repo.addProduct("CIO", "City", "3.0.0.F01.2");
		repo.writeProductRepository();
		repo = read(tmp.getRoot());

		assertEquals(set("GTL", "ZKP", "CIO"), repo.getProducts());
		assertEquals("1.10.0.F01.0", repo.getProductLatestVersion(" gtl "));
		// The expected name is the one given with the highest version, GeoTAX New, though GeoTAX
		// Old was added later.
		assertEquals("GeoTAX New", repo.getProductName("GTL"));
		assertEquals("2.0.0.F10.0", repo.getProductLatestVersion("ZKP"));
		assertEquals("3.0.0.F01.10", repo.getProductLatestVersion("CIO"));
		// Unknown codes and versions give null for the latest version and the install date, and an
		// empty set for versions.
		assertNull(repo.getProductLatestVersion("NONE"));
		assertEquals(set("1.0.0.F01.0", "1.10.0.F01.0", "1.9.0.F05.0"), repo.getProductVersions(" gtl "));
		assertTrue(repo.getProductVersions("NONE").isEmpty());
		assertTrue(isNow(repo.getProductInstallDate("GTL", "1.9.0.F05.0")));
		assertNull(repo.getProductInstallDate("GTL", "9.9.9.F01.0"));

		// Deleting one version keeps the others. deleteProduct removes the whole product and
		// matches the code regardless of case.
		repo.deleteProductVersion("GTL", "1.10.0.F01.0");
		assertEquals(set("1.0.0.F01.0", "1.9.0.F05.0"), repo.getProductVersions("GTL"));
		repo.deleteProduct("zkp");
		assertEquals(set("GTL", "CIO"), repo.getProducts());
	}

	@Test
	public void productReadFromFile() throws Exception
	{
		ProdRepo repo = fixture();
		// The umbrella comes from the file. A product added afterwards has none, so null is
		// expected.
		assertEquals("SUITE", repo.getUmbrellaProduct("unc"));
		repo.addProduct("GTL", "GeoTAX", "1.0.0.F01.0");
		assertNull(repo.getUmbrellaProduct("GTL"));
		assertEquals(date("05-03-2007-14:30"), repo.getProductInstallDate("UNC", "1.0.1.F01.0"));
		assertEquals(set("P100"), repo.getProductPatches("UNC", "1.0.1.F01.0"));
		assertEquals(date("06-03-2007-09:15"), repo.getProductPatchInstallDate("UNC", "1.0.1.F01.0", "P100"));
	}

	@Test
	public void productPatches() throws Exception
	{
		ProdRepo repo = created();
		repo.addProduct("GTL", "GeoTAX", "1.1.0.F01.0");
		// P8 targets a version GTL lacks and must not show up under 1.1.0.F01.0. Patches are kept
		// per version, so P7 is unknown under 1.0.0.F01.0.
		repo.addProductPatch("gtl", "1.1.0.F01.0", "P7");
		repo.addProductPatch("GTL", "9.9.9.F01.0", "P8");
		repo.writeProductRepository();
		repo = read(tmp.getRoot());

		assertEquals(set("P7"), repo.getProductPatches("GTL", "1.1.0.F01.0"));
		assertTrue(isNow(repo.getProductPatchInstallDate("GTL", "1.1.0.F01.0", "P7")));
		assertNull("patch of another version", repo.getProductPatchInstallDate("GTL", "1.0.0.F01.0", "P7"));
		assertNull(repo.getProductPatchInstallDate("GTL", "1.1.0.F01.0", "P9"));
		assertTrue("the patch goes beside, not into, the version", isNow(repo.getProductInstallDate("GTL", "1.1.0.F01.0")));
	}

	@Test
	public void components() throws Exception
	{
		ProdRepo repo = created();
		// The code is trimmed, so " C1P " adds a second version to C1P. The five-argument form
		// takes no modules, so 02.06.0.F01.0 has none. Without a version, getCompFileNames is
		// expected to give the latest version's names, coders.car.
		repo.addComponent("C1P", "02.06.0.F01.0", "coders.car, unc.war", "GTL", "1.0.0.F01.0");
		repo.addComponent(" C1P ", "02.10.0.F01.0", "coders.car", "GTL", "1.0.0.F01.0", "gtl,zkp");
		repo.addComponent("UNC", "1.0.2.F01.0", null, null, null);
		repo.writeProductRepository();
		repo = read(tmp.getRoot());

		assertEquals(set("C1P", "UNC"), repo.getComponents());
		assertEquals("02.10.0.F01.0", repo.getComponentLatestVersion("c1p"));
		assertEquals(set("02.06.0.F01.0", "02.10.0.F01.0"), repo.getComponentVersions("C1P"));
		assertTrue(repo.getComponentVersions("NONE").isEmpty());
		assertTrue(isNow(repo.getComponentInstallDate("C1P", "02.06.0.F01.0")));
		assertNull(repo.getComponentInstallDate("C1P", "1.0.0.F01.0"));
		assertEquals("coders.car,unc.war", repo.getCompFileNames("C1P", "02.06.0.F01.0"));
		assertEquals("coders.car", repo.getCompFileNames("C1P"));
		assertNull(repo.getCompFileNames("UNC"));
		assertEquals("gtl,zkp", repo.getComponentModules("C1P", "02.10.0.F01.0"));
		assertNull(repo.getComponentModules("C1P", "02.06.0.F01.0"));
		assertEquals(set("GTL"), repo.getComponentInuseBy("C1P", "02.06.0.F01.0"));
	}

	@Test
	public void inUseRecords() throws Exception
	{
		ProdRepo repo = fixture();
		// ZKP is added and marked as used by UNC, so getProductComponents has two entries to
		// return. Marking a C1P version that does not exist must add nothing, so CIO never
		// appears.
		repo.addComponent("ZKP", "1.0.0.F01.0", "zkp.car", null, null);
		repo.setComponentInuseBy("ZKP", "1.0.0.F01.0", "UNC", "1.0.1.F01.0");
		repo.setComponentInuseBy("C1P", "02.06.0.F01.0", "GTL", "2.0.0.F01.0");
		repo.setComponentInuseBy("C1P", "9.9.9.F01.0", "CIO", "1.0.0.F01.0");
		assertEquals(set("UNC", "GTL"), repo.getComponentInuseBy("c1p"));
		assertEquals(set("UNC", "GTL"), repo.getComponentInuseBy("C1P", "02.06.0.F01.0"));
		assertTrue(repo.getComponentInuseBy("C1P", "1.0.0.F01.0").isEmpty());

		HashMap<String, String> expected = new HashMap<String, String>();
		expected.put("C1P", "02.06.0.F01.0");
		expected.put("ZKP", "1.0.0.F01.0");
		assertEquals(expected, repo.getProductComponents("UNC", "1.0.1.F01.0"));

		// Unsetting UNC on C1P removes only that record. UNC keeps its ZKP entry, so one component
		// remains.
		repo.unsetComponentInuseBy("C1P", "02.06.0.F01.0", "UNC", "1.0.1.F01.0");
		assertEquals(set("GTL"), repo.getComponentInuseBy("C1P"));
		assertEquals(1, repo.getProductComponents("UNC", "1.0.1.F01.0").size());
	}

	@Test
	public void deleteComponents() throws Exception
	{
		ProdRepo repo = created();
		repo.addComponent("C1P", "1.0.0.F01.0", "a.car", null, null);
		repo.addComponent("C1P", "1.1.0.F01.0", "a.car", null, null);
		repo.addComponent("UNC", "1.0.0.F01.0", "u.car", null, null);
		// UNC 1.0.0.F01.0 is added twice. Deleting it by its lower-case code must remove both
		// copies, and deleting C1P must leave the other components.
		repo.addComponent("UNC", "1.0.0.F01.0", "u.car", null, null);
		repo.addComponent("UNC", "1.1.0.F01.0", "u.car", null, null);
		repo.addComponent("ZKP", "1.0.0.F01.0", "z.car", null, null);

		repo.deleteComponentVersion("unc", "1.0.0.F01.0");
		assertEquals(set("1.1.0.F01.0"), repo.getComponentVersions("UNC"));
		repo.deleteComponent("C1P");
		assertEquals(set("UNC", "ZKP"), repo.getComponents());
	}

	@Test
	public void componentPatches() throws Exception
	{
		ProdRepo repo = fixture();
		repo.addComponentPatch("c1p", "02.06.0.F01.0", "CP1");
		repo.addComponentPatch("C1P", "1.0.0.F01.0", "CP2");
		repo.writeProductRepository();
		repo = read(tmp.getRoot());

		assertEquals(set("CP1"), repo.getComponentPatches("C1P", "02.06.0.F01.0"));
		assertTrue(isNow(repo.getComponentPatchInstallDate("C1P", "02.06.0.F01.0", "CP1")));
		assertNull(repo.getComponentPatchInstallDate("C1P", "02.06.0.F01.0", "CP2"));
		// Adding a patch must keep the module and install date already in the file.
		assertEquals("gtl", repo.getComponentModules("C1P", "02.06.0.F01.0"));
		assertEquals(date("07-03-2007-10:00"), repo.getComponentInstallDate("C1P", "02.06.0.F01.0"));
	}

	@Test
	public void mainReadsAndRewritesItsFolder() throws Exception
	{
		// The main takes no arguments, so the fixture goes to the fixed folder it is expected to
		// read. The printed text is then searched for values from the fixture and for the parsed
		// version printed as 1 2 3 0.
		File dir = new File("D:\\data\\installer test");
		dir.mkdirs();
		File file = new File(dir, "prodrepo.xml");
		Files.write(file.toPath(), REPO_XML.getBytes("UTF-8"));

		String printed = Checks.printedBy(() -> ProdRepo.main(new String[0]));
		assertTrue(printed, printed.contains("1 2 3 0"));
		assertTrue(printed, printed.contains("Base Directory = /opt/g1"));
		assertTrue(printed, printed.contains("Product Name = Universal Name"));
		assertTrue(printed, printed.contains("UNC product patch = P100"));
		assertTrue(printed, printed.contains("Modules: gtl"));
		assertTrue(printed, printed.contains("Getting updated Installer Version = 2.0.0.F01.0"));

		// The main rewrites the file, so the reread expects its changes: a new base directory, GTL
		// as the only product, and C1P in use by both UNC and GTL.
		ProdRepo back = read(dir);
		assertEquals("D:\\usr\\sample\\user", back.getBaseDirectory());
		assertEquals(set("GTL"), back.getProducts());
		assertEquals(set("C1P", "UNC"), back.getComponents());
		assertEquals("gtl,zkp,cio,nlk", back.getComponentModules("UNC", "1.0.2.F01.0"));
		assertEquals(set("UNC", "GTL"), back.getComponentInuseBy("C1P"));
	}
}
