/*
 * Exercises DBProdRepo in a temporary folder, starting either from the shared
 * ProdRepoTest.REPO_XML written as prodrepo-db.xml or from a repository built in memory. Most
 * tests change the repository, write it, then build a new instance and read the file again, so the
 * assertions check what survived the round trip. Dates and result sets are compared with
 * ProdRepoTest's date, isNow and set helpers.
 */
package com.g1.install.util;

import static com.g1.install.util.ProdRepoTest.date;
import static com.g1.install.util.ProdRepoTest.isNow;
import static com.g1.install.util.ProdRepoTest.set;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBProdRepoTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new instance for each read, so nothing held by an earlier instance can leak into what is
	 * checked.
	 */
	private DBProdRepo read() throws G1_Exception
	{
		DBProdRepo repo = new DBProdRepo(tmp.getRoot().getPath());
		repo.readProductRepository();
		return repo;
	}

	/**
	 * DBProdRepo reads prodrepo-db.xml, not prodrepo.xml. The fixture holds product UNC
	 * 1.0.1.F01.0 with patch P100 and umbrella SUITE, and component C1P 02.06.0.F01.0 in use by
	 * UNC.
	 */
	private DBProdRepo fixture() throws Exception
	{
		Files.write(new File(tmp.getRoot(), "prodrepo-db.xml").toPath(), ProdRepoTest.REPO_XML.getBytes("UTF-8"));
		return read();
	}

	private DBProdRepo created() throws Exception
	{
		DBProdRepo repo = new DBProdRepo(tmp.getRoot().getPath());
		repo.createProductRepository("/opt/g1");
		repo.addProduct("GTL", "GeoTAX", "1.0.0.F01.0");
		return repo;
	}

	@Test
	public void createWriteAndReadBack() throws Exception
	{
		DBProdRepo repo = created();
		assertEquals("0.0.0.0", repo.getInstallerVersion());
		repo.updateInstallerVersion("2.0.0.F01.0");
		repo.writeProductRepository();
		repo = read();
		assertEquals("/opt/g1", repo.getBaseDirectory());
		assertEquals("2.0.0.F01.0", repo.getInstallerVersion());
		// After the reread the surrounding spaces must be gone and the accented letter intact, so
		// the file must be written and read with matching encodings.
		repo.updateBaseDirectory(" /usr/g1/caf\u00e9 ");
		repo.writeProductRepository();
		assertEquals("/usr/g1/caf\u00e9", read().getBaseDirectory());
	}

	@Test
	public void readAndWriteErrors() throws Exception
	{
		// A missing file and a file whose root is products must both fail to read with 1003.
		// Writing into a folder that does not exist must fail with 1004.
		Checks.assertFails(1003, this::read);
		Files.write(new File(tmp.getRoot(), "prodrepo-db.xml").toPath(), "<products/>".getBytes("UTF-8"));
		Checks.assertFails(1003, this::read);
		DBProdRepo repo = new DBProdRepo(new File(tmp.getRoot(), "missing").getPath());
		repo.createProductRepository("/opt/g1");
		Checks.assertFails(1004, repo::writeProductRepository);
	}

	@Test
	public void products() throws Exception
	{
		DBProdRepo repo = fixture();
		// 1.10.0.F01.0 must rank above the 1.9 versions, so version fields are compared as
		// numbers, 10 against 9, not as text.
		repo.addProduct("GTL", "GeoTAX New", "1.10.0.F01.0");
		repo.addProduct("GTL", "GeoTAX New", "1.10.0.F01.0");
		repo.addProduct("GTL", "GeoTAX Old", "1.9.0.I05.2");
		repo.addProduct("GTL", "GeoTAX Old", "1.9.0.F05.10");
		repo.addProduct("ZKP", "Zip", "2.0.0.F01.0");
		repo.addProduct("ZKP", "Zip", "2.1.0.F01.0");
		repo.writeProductRepository();
		repo = read();

		assertEquals(set("UNC", "GTL", "ZKP"), repo.getProducts());
		// Codes match regardless of case and surrounding spaces. The expected name, GeoTAX New,
		// came with the highest version, though GeoTAX Old was added later.
		assertEquals("1.10.0.F01.0", repo.getProductLatestVersion(" gtl "));
		assertEquals("GeoTAX New", repo.getProductName("GTL"));
		assertEquals(set("1.10.0.F01.0", "1.9.0.I05.2", "1.9.0.F05.10"), repo.getProductVersions("GTL"));
		repo.deleteProductVersion("GTL", "1.10.0.F01.0");
		// Once 1.10.0.F01.0 is deleted, the latest is expected to be 1.9.0.F05.10 rather than
		// 1.9.0.I05.2.
		assertEquals("1.9.0.F05.10", repo.getProductLatestVersion("GTL"));
		assertTrue(repo.getProductVersions("NONE").isEmpty());
		assertEquals(date("05-03-2007-14:30"), repo.getProductInstallDate("UNC", "1.0.1.F01.0"));
		assertTrue(isNow(repo.getProductInstallDate("ZKP", "2.0.0.F01.0")));
		assertEquals("SUITE", repo.getUmbrellaProduct("UNC"));
		assertNull(repo.getUmbrellaProduct("ZKP"));
		repo.deleteProduct("ZKP");
		assertEquals(set("UNC", "GTL"), repo.getProducts());
	}

	@Test
	public void productPatches() throws Exception
	{
		DBProdRepo repo = fixture();
		// P102 targets 9.9.9.F01.0, a version UNC lacks, and must leave no trace, so it has no
		// date after the reread.
		repo.addProductPatch("unc", "1.0.1.F01.0", "P101");
		repo.addProductPatch("UNC", "9.9.9.F01.0", "P102");
		repo.writeProductRepository();
		repo = read();

		assertEquals(set("P100", "P101"), repo.getProductPatches("UNC", "1.0.1.F01.0"));
		assertEquals(date("06-03-2007-09:15"), repo.getProductPatchInstallDate("UNC", "1.0.1.F01.0", "P100"));
		assertTrue(isNow(repo.getProductPatchInstallDate("UNC", "1.0.1.F01.0", "P101")));
		assertNull(repo.getProductPatchInstallDate("UNC", "1.0.1.F01.0", "P102"));
		assertNull(repo.getProductPatchInstallDate("GTL", "1.0.1.F01.0", "P100"));
	}

	@Test
	public void components() throws Exception
	{
		DBProdRepo repo = fixture();
		// The space after the comma in the file names must be dropped on the way back. The UNC
		// call passes no file names or modules, and those lookups must then give null.
		repo.addComponent("C1P", "02.10.0.F01.0", "coders.car, c1p.war", "GTL", "1.0.0.F01.0", "gtl,zkp");
		repo.addComponent("UNC", "1.0.2.F01.0", null, null, null);
		repo.writeProductRepository();
		repo = read();

		assertEquals(set("C1P", "UNC"), repo.getComponents());
		assertEquals("02.10.0.F01.0", repo.getComponentLatestVersion("c1p"));
		assertEquals(set("02.06.0.F01.0", "02.10.0.F01.0"), repo.getComponentVersions("C1P"));
		assertTrue(repo.getComponentVersions("NONE").isEmpty());
		assertEquals(date("07-03-2007-10:00"), repo.getComponentInstallDate("C1P", "02.06.0.F01.0"));
		assertTrue(isNow(repo.getComponentInstallDate("C1P", "02.10.0.F01.0")));
		assertEquals("coders.car,c1p.war", repo.getCompFileNames("C1P", "02.10.0.F01.0"));
		// Without a version, the file names of the latest version, 02.10.0.F01.0, are expected.
		assertEquals("coders.car,c1p.war", repo.getCompFileNames("C1P"));
		assertNull(repo.getCompFileNames("UNC", "1.0.2.F01.0"));
		assertEquals("gtl,zkp", repo.getComponentModules("C1P", "02.10.0.F01.0"));
		assertNull(repo.getComponentModules("UNC", "1.0.2.F01.0"));
		assertEquals(set("GTL"), repo.getComponentInuseBy("C1P", "02.10.0.F01.0"));
	}

	@Test
	public void inUseRecords() throws Exception
	{
		DBProdRepo repo = fixture();
		// Marking a version C1P lacks must add nothing, so CIO never appears. Without a version,
		// the users of every version come back together: UNC from the file and GTL just added.
		repo.setComponentInuseBy("C1P", "02.06.0.F01.0", "GTL", "2.0.0.F01.0");
		repo.setComponentInuseBy("C1P", "9.9.9.F01.0", "CIO", "1.0.0.F01.0");
		assertEquals(set("UNC", "GTL"), repo.getComponentInuseBy("c1p"));
		assertEquals(set("UNC", "GTL"), repo.getComponentInuseBy("C1P", "02.06.0.F01.0"));
		assertTrue(repo.getComponentInuseBy("C1P", "1.0.0.F01.0").isEmpty());
		HashMap<String, String> expected = new HashMap<String, String>();
		expected.put("C1P", "02.06.0.F01.0");
		assertEquals(expected, repo.getProductComponents("GTL", "2.0.0.F01.0"));

		repo.unsetComponentInuseBy("C1P", "02.06.0.F01.0", "UNC", "1.0.1.F01.0");
		assertEquals(set("GTL"), repo.getComponentInuseBy("C1P"));
		assertTrue(repo.getProductComponents("UNC", "1.0.1.F01.0").isEmpty());
	}

	@Test
	public void deleteComponents() throws Exception
	{
		DBProdRepo repo = created();
		repo.addComponent("C1P", "1.0.0.F01.0", "a.car", null, null);
		repo.addComponent("C1P", "1.1.0.F01.0", "a.car", null, null);
		repo.addComponent("UNC", "1.0.0.F01.0", "u.car", null, null);
		// UNC 1.0.0.F01.0 is added twice. Deleting it by its lower-case code must remove both
		// copies, or the set would still hold that version.
		repo.addComponent("UNC", "1.0.0.F01.0", "u.car", null, null);
		repo.addComponent("UNC", "1.1.0.F01.0", "u.car", null, null);

		repo.deleteComponentVersion("unc", "1.0.0.F01.0");
		assertEquals(set("1.1.0.F01.0"), repo.getComponentVersions("UNC"));
		repo.deleteComponent("C1P");
		assertEquals(set("UNC"), repo.getComponents());
	}

	@Test
	public void componentPatches() throws Exception
	{
		DBProdRepo repo = fixture();
		repo.addComponentPatch("c1p", "02.06.0.F01.0", "CP1");
		repo.addComponentPatch("C1P", "1.0.0.F01.0", "CP2");
		repo.writeProductRepository();
		repo = read();

		assertEquals(set("CP1"), repo.getComponentPatches("C1P", "02.06.0.F01.0"));
		assertTrue(isNow(repo.getComponentPatchInstallDate("C1P", "02.06.0.F01.0", "CP1")));
		assertNull(repo.getComponentPatchInstallDate("C1P", "02.06.0.F01.0", "CP2"));
	}

	@Test
	public void databases() throws Exception
	{
		DBProdRepo repo = created();
		repo.addDatabase("orders");
		repo.addDatabase("customers");
		assertEquals(set("orders", "customers"), repo.getDatabases());
		repo.writeProductRepository();
		assertEquals(set("orders", "customers"), read().getDatabases());
	}
}
