/*
 * Keeps an install repository as an XML DOM in memory and stores it as prodrepo-db.xml in one
 * directory. The repository records products, components and databases with their version numbers,
 * install times, patch IDs, links saying which product versions use a component, and each
 * component's file and module lists. A caller builds the object with the directory, loads the tree
 * with readProductRepository or starts a new one with createProductRepository, queries and edits
 * it, and saves it with writeProductRepository. The fields doc and root hold the tree, and most
 * queries walk productNodes, componentNodes or databaseNodes. addProduct and addComponent create
 * one top-level entry per version, so lookups loop over every entry and compare version numbers,
 * and several patch and version-set tasks go to static helpers in ProdRepo.
 */
package com.g1.install.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class DBProdRepo 
{
	public final int NUM_DECIMAL_VERSION = 5;
	
	public final char PRODUCTION_BUILD = 'F';
	public final char INTERIM_BUILD = 'I';
	
	public final char PATCH_ONE_OFF_REL = 'O';
	public final char PATCH_COMBINED_REL = 'C';
	public final char PATCH_REG_REL = 'S';
	
	private final String PROD_REPO_FILE_NAME = "prodrepo-db.xml";
	private final String PROD_REPO_XML_ROOT = "repository";
	
	public final char PROD_REPO_PRODUCT 	= 'P';
	public final char PROD_REPO_SERVICE 	= 'S';
	public final char PROD_REPO_COMPONENT 	= 'C';

	/**
	 * Results of EvalPTSVer, saying whether the current fourth version field is larger than, equal
	 * to or smaller than the new one; compareVersions branches on them.
	 */
	public static final char CURR_NEWER = 'N';
	public static final char SAME_VER = 'E';
	public static final char CURR_OLDER = 'O';

	private Element root = null;
	private String pathToProdRepo = null; // File separator terminated
	private Document doc = null;

	/**
	 * Whole-document element lists. getElementsByTagName returns live DOM lists, so they reflect
	 * nodes added or removed later. They stay null until readProductRepository finds the directory
	 * or the matching add method reassigns them, so earlier queries throw NullPointerException.
	 */
	private NodeList productNodes = null;
	private NodeList componentNodes = null;
	private NodeList databaseNodes = null;

	public DBProdRepo(String pathToProdRepo){
    // Appends the platform separator only when the argument does not already end with one, so the
    // file name can be concatenated directly; on Unix "/opt/repo" becomes "/opt/repo/". The end
    // check runs on the untrimmed string while the stored value is trimmed. An empty argument
    // makes substring(-1) throw StringIndexOutOfBoundsException.
    if (pathToProdRepo.substring(pathToProdRepo.length()-1).compareTo(File.separator)!=0) 
      this.pathToProdRepo = pathToProdRepo.trim() + File.separator;
    else
      this.pathToProdRepo = pathToProdRepo.trim();
  }

	//	utility methods
	public static int[] parseVersionNo(String versionNo) throws G1_Exception  {
		int[] verInteger = new int[4];
		versionNo = versionNo.trim();
		// indexOf gives -1 when there is no dot and 0 for a leading dot; both fail the <= 0 test.
		int firstDot = versionNo.indexOf(".");
		if (firstDot <= 0) throw(new G1_Exception(1001, G1_ErrorCodeMap.getErrorMessage(1001)));
		int majorA = Integer.parseInt(versionNo.substring(0,firstDot),10);
		if (majorA <= 0 || majorA > 99) 
        throw(new G1_Exception(1001, G1_ErrorCodeMap.getErrorMessage(1001)));
		else verInteger[0] = majorA;
		
		int secondDot = versionNo.indexOf(".",firstDot+1);
		// When no second dot exists indexOf gives -1, which cannot exceed the positive firstDot,
		// so the same error follows; the third-dot check works the same way.
		if (secondDot <= firstDot) throw(new G1_Exception(1001, G1_ErrorCodeMap.getErrorMessage(1001)));
		int majorB = Integer.parseInt(versionNo.substring(firstDot+1,secondDot),10);
		if (majorB < 0 || majorB > 99) 
        throw(new G1_Exception(1001, G1_ErrorCodeMap.getErrorMessage(1001)));
		else verInteger[1] = majorB;
		
		int thirdDot = versionNo.indexOf(".",secondDot+1);
		if (thirdDot <= secondDot) throw(new G1_Exception(1001, G1_ErrorCodeMap.getErrorMessage(1001)));
		int minor = Integer.parseInt(versionNo.substring(secondDot+1,thirdDot),10);
		if (minor < 0 || minor > 99) 
        throw(new G1_Exception(1001, G1_ErrorCodeMap.getErrorMessage(1001)));
		else verInteger[2] = minor;
		
		int patch = Integer.parseInt(versionNo.substring(thirdDot+1,versionNo.length()),10);
		if (patch < 0 || patch > 99) 
        throw(new G1_Exception(1001, G1_ErrorCodeMap.getErrorMessage(1001)));
		else verInteger[3] = patch;
		
		return verInteger;
	}

	//	methods private to this class which operate on the XML object model
	private File openFile()throws G1_Exception  {
		// Only builds the File for prodrepo-db.xml inside the directory and does not check that it
		// exists, so a missing file shows up later as a parse failure in readProductRepository.
		File prodRepo = null;
		
		try {
      prodRepo = new File(this.pathToProdRepo + PROD_REPO_FILE_NAME);
		}
		catch (Exception e) {
      throw (new G1_Exception(1002, G1_ErrorCodeMap.getErrorMessage(1002), G1_ErrorCodeMap.getSeverityLevel(1002)));
      }
		return prodRepo;
  }
  
	public void createProductRepository(String baseDirectory) throws G1_Exception{
	
		// create a new document
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		try{
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
		}
		catch (Exception e){
      throw (new G1_Exception(1005, G1_ErrorCodeMap.getErrorMessage(1005), G1_ErrorCodeMap.getSeverityLevel(1005)));
		}
			
		root = doc.createElement(PROD_REPO_XML_ROOT);
		doc.appendChild(root);
		
		Element newBaseDir = doc.createElement("basedirectory");
		newBaseDir.appendChild(doc.createTextNode(baseDirectory));
		root.appendChild(newBaseDir);
		
		Element installerVersion = doc.createElement("installerversion");
		installerVersion.appendChild(doc.createTextNode("0.0.0.0"));
		root.appendChild(installerVersion);
		
		// Merges adjacent text nodes so each element's first child holds its whole text; the
		// getters read only getFirstChild.
		doc.getDocumentElement().normalize();
	}
	
	/**
	 * Parses prodrepo-db.xml into doc only when the repository directory exists. Otherwise the
	 * method returns quietly, and doc, root and the node lists keep whatever they held before. A
	 * parse failure, including a missing file inside an existing directory, raises G1_Exception
	 * 1003, and so does a root tag other than repository.
	 */
	public void readProductRepository() throws G1_Exception {
	
		// parse the xml file and get the dom object
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		// Read only if the repository directory exists
		File prodRepo = new File(this.pathToProdRepo);
		if (prodRepo.exists()) {
			try{
				// do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				// Any failure from parse, such as an absent file or malformed XML, is caught below
				// and reported as 1003; the original exception is not kept.
				doc = builder.parse(openFile());
			}
			catch (Exception e){
        throw (new G1_Exception(1003, G1_ErrorCodeMap.getErrorMessage(1003), G1_ErrorCodeMap.getSeverityLevel(1003)));
      }
			
			// make sure we have the correct format
			root = doc.getDocumentElement();
			if (root.getTagName().compareTo(PROD_REPO_XML_ROOT) != 0){ 
        throw (new G1_Exception(1003, G1_ErrorCodeMap.getErrorMessage(1003), G1_ErrorCodeMap.getSeverityLevel(1003)));
        }
					
			// parse xml return nodelists of each component
			// These lists cover the whole document, so matching elements at any depth are
			// included.
			productNodes = doc.getElementsByTagName("product");
			componentNodes = doc.getElementsByTagName("component");
			databaseNodes = doc.getElementsByTagName("database");
		}
	}
	
	/**
	 * Serialises the whole doc over prodrepo-db.xml in UTF-8 with two-space indentation. Any
	 * failure raises G1_Exception 1004; this includes a null doc, because trimWhitespace runs
	 * inside the try. An error while closing the writer is ignored, so the caller sees only the
	 * first failure.
	 */
	public void writeProductRepository() throws G1_Exception {
	
		// write out the file	
		Writer writer = null;
		
		try {
			writer = new FileWriter(this.pathToProdRepo + this.PROD_REPO_FILE_NAME, StandardCharsets.UTF_8);
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(OutputKeys.INDENT,"yes");
			// The indent width is set through the Apache xslt extension key, which the JDK's
			// bundled transformer reads; INDENT alone does not fix the width.
			serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","2");
			// Stripping the old indentation text left from a previous read lets the serialiser lay
			// out all whitespace itself. The call also trims real values in place, such as
			// untrimmed patch IDs, before they are written.
			trimWhitespace(doc);
			serializer.transform(new DOMSource(doc),new StreamResult(writer));
		}
		catch (Exception e) {
      throw (new G1_Exception(1004, G1_ErrorCodeMap.getErrorMessage(1004), G1_ErrorCodeMap.getSeverityLevel(1004)));

		} finally {
			if (writer != null){
				try{
					writer.close();
				} catch(IOException e2){
          // suppress
        }
			}			
		}
	}

	// recursively removes all white space from text node children
	// white space to be adjusted by serialiser for better formatting
	public static void trimWhitespace(Node node) {
		NodeList children = node.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE) {
				child.setTextContent(child.getTextContent().trim());
			}
			trimWhitespace(child);
		}
	}

	/**
	 * Reads the first basedirectory element anywhere in the tree and returns its trimmed text. Its
	 * first child is cast to Text, so a missing or empty element throws NullPointerException.
	 */
	public String getBaseDirectory(){
		Element baseDirElement = null;
		Text baseDirText = null;
		baseDirElement = (Element) doc.getElementsByTagName("basedirectory").item(0);
		baseDirText = (Text)baseDirElement.getFirstChild();
		return baseDirText.getData().trim();
	}

	/**
	 * Overwrites the existing text node in place, so the element must already hold text, as
	 * createProductRepository makes sure. The new value is trimmed before it is stored.
	 */
	public void updateBaseDirectory(String baseDirName){
		Element baseDirElement = null;
		Text baseDirText = null;
		baseDirElement = (Element) doc.getElementsByTagName("basedirectory").item(0);
		baseDirText = (Text)baseDirElement.getFirstChild();
		baseDirText.setData(baseDirName.trim());
	}

	public String getInstallerVersion(){
		Element instVerElement = null;
		Text instVerText = null;
		instVerElement = (Element) doc.getElementsByTagName("installerversion").item(0);
		instVerText = (Text)instVerElement.getFirstChild();
		return instVerText.getData().trim();
	}

	public void updateInstallerVersion(String installerVersionNo){
		Element instVerElement = null;
		instVerElement = (Element) doc.getElementsByTagName("installerversion").item(0);
		// setTextContent replaces all children with one text node, so unlike updateBaseDirectory
		// this also works on an empty installerversion element; a missing element still throws
		// NullPointerException.
		instVerElement.setTextContent(installerVersionNo.trim());
	}

	/**
	 * Looks for product entries whose code equals productCode after trimming, ignoring case, and
	 * returns the trimmed text of the first umbrellaproduct found in such an entry. Matching
	 * entries without one are skipped, and the result is null when none has it. Every product
	 * entry must have a code with a text child, or the loop throws NullPointerException; the other
	 * lookups below share this precondition.
	 */
	public String getUmbrellaProduct(String productCode){
		Node codenode = null;
		Node umbrella = null;
		
		for (int i=0; i<productNodes.getLength(); i++) {
			codenode = ((Element)productNodes.item(i)).getElementsByTagName("code").item(0);
			if (((Text)codenode.getFirstChild()).getData().trim().compareToIgnoreCase(productCode.trim()) == 0){
				umbrella = ((Element)productNodes.item(i)).getElementsByTagName("umbrellaproduct").item(0);
				if (umbrella != null) return ((Text)umbrella.getFirstChild()).getData().trim();	
			}				
		}
		return null;
	}

	/**
	 * Collects the trimmed code of every product entry. Repeated codes, such as one per installed
	 * version, collapse to a single set member, and the set is empty when there are no entries.
	 */
	public HashSet getProducts(){
		Node codenode = null;
		HashSet productCodes = new HashSet();
		
		for (int i=0; i<productNodes.getLength(); i++) {
			codenode = ((Element)productNodes.item(i)).getElementsByTagName("code").item(0);
			productCodes.add(((Text)codenode.getFirstChild()).getData().trim());
		}
		return productCodes;
	}

	/**
	 * Collects the trimmed name of every database entry; duplicate names collapse in the set.
	 */
	public HashSet getDatabases(){
		Node nameNode = null;
		HashSet databases = new HashSet();
		
		for (int i=0; i<databaseNodes.getLength(); i++) {
			nameNode = ((Element)databaseNodes.item(i)).getElementsByTagName("name").item(0);
			databases.add(((Text)nameNode.getFirstChild()).getData().trim());
		}
		return databases;
	}

	/**
	 * Finds the latest version first, then returns the trimmed name from the entry whose code
	 * matches and whose first version number equals it. With entries 1.0.0.F2.0 and 1.0.0.F3.0 the
	 * name comes from the F3.0 entry. When no entry has the code, sVersion is null, but the &&
	 * stops before compareTo and the result is null.
	 */
	public String getProductName(String productCode){
		Element productElement = null;
		Node verNoNode = null;
		Node codeNode;
		Node nameNode;
		String sVersion = getProductLatestVersion(productCode);
		
		for (int i=0; i<productNodes.getLength(); i++) {
			codeNode = ((Element)productNodes.item(i)).getElementsByTagName("code").item(0);
			productElement = (Element)productNodes.item(i);
			// The number is read from each entry before the code test, so every product entry
			// needs a version element with a number child.
			verNoNode = ((Element)productElement.getElementsByTagName("version").item(0)).getElementsByTagName("number").item(0);
			if (((Text)codeNode.getFirstChild()).getData().trim().compareToIgnoreCase(productCode.trim()) == 0 && 
				 ((Text)verNoNode.getFirstChild()).getData().trim().compareTo(sVersion) == 0){
				nameNode = productElement.getElementsByTagName("name").item(0);
				return ((Text)nameNode.getFirstChild()).getData().trim();	
			}
		}
		
		return null;
	}
	
	/**
	 * Folds the trimmed version numbers of all entries with a matching code through
	 * compareVersions, keeping the higher one at each step; the result is null when no code
	 * matches. For 1.2.0.F5.3, 1.3.0.F1.0 and 1.2.9.F9.9 the result is 1.3.0.F1.0, decided by the
	 * second field. Each compared number must have the five-field form getVersionNo parses, or
	 * StringTokenizer or Integer throws.
	 */
	public String getProductLatestVersion(String productCode){
		Element productElement = null;
		Node verNoNode = null;
		Node codenode = null;
		String sLatestVersion = null;
		
		for (int i=0; i<productNodes.getLength(); i++) {
			codenode = ((Element)productNodes.item(i)).getElementsByTagName("code").item(0);
			if (((Text)codenode.getFirstChild()).getData().trim().compareToIgnoreCase(productCode.trim()) == 0){
				productElement = (Element)productNodes.item(i);
				// Only the first version/number in each entry is read, which matches the single
				// version addProduct writes.
				verNoNode = ((Element)productElement.getElementsByTagName("version").item(0)).getElementsByTagName("number").item(0);
				if (sLatestVersion == null)
					sLatestVersion = ((Text)verNoNode.getFirstChild()).getData().trim();
				else {
					sLatestVersion = compareVersions(sLatestVersion, ((Text)verNoNode.getFirstChild()).getData().trim());
				}
			}				
		}
		
		return sLatestVersion;
	}

	/**
	 * Compares two five-field versions field by field. The first three fields are compared as
	 * integers, then the fourth after its leading marker character is dropped, then the fifth, and
	 * the higher string is returned. When every field ties, sNewVersion is returned. For
	 * "1.2.0.F5.3" against "1.2.0.I5.4" the first four fields tie, since F5 and I5 both give 5, so
	 * 3 < 4 returns the new string.
	 */
	private String compareVersions(String sCurrentVersion, String sNewVersion){
		int iCurrMajVer, iNewMajVer; // Major version
		int iCurrMinVer1, iNewMinVer1; // Minor version level 1
		int iCurrMinVer2, iNewMinVer2; // Minor version level 2
		int iCurrPTSVer, iNewPTSVer; // PTS version
		int iCurrPTSRelease, iNewPTSRelease; // PTS Release 
		
		iCurrMajVer = getVersionNo(sCurrentVersion, 0);
		iNewMajVer = getVersionNo(sNewVersion, 0); 

		iCurrMinVer1 = getVersionNo(sCurrentVersion, 1);
		iNewMinVer1 = getVersionNo(sNewVersion, 1); 

		iCurrMinVer2 = getVersionNo(sCurrentVersion, 2);
		iNewMinVer2 = getVersionNo(sNewVersion, 2); 

		iCurrPTSVer = getVersionNo(sCurrentVersion, 3);
		iNewPTSVer = getVersionNo(sNewVersion, 3); 

		iCurrPTSRelease = getVersionNo(sCurrentVersion, 4);
		iNewPTSRelease = getVersionNo(sNewVersion, 4); 
		
		if (iCurrMajVer == iNewMajVer) 
		{
			if (iCurrMinVer1 == iNewMinVer1)
			{
				if (iCurrMinVer2 == iNewMinVer2)
				{
					// Only a tie in the fourth field lets the fifth field decide; otherwise the
					// fourth field alone picks the result.
					char EvalPRPTSVer = EvalPTSVer(iCurrPTSVer, iNewPTSVer);
					if (EvalPRPTSVer == SAME_VER)
					{
						if (iCurrPTSRelease > iNewPTSRelease)
							// Current version is higher
							return sCurrentVersion;
						else 
							// New version is higher or same version
							return sNewVersion;
					}
					else 
						if (EvalPRPTSVer == CURR_NEWER)
							// Current version is higher
							return sCurrentVersion;
						else 
							// New version is higher
							return sNewVersion;
				}
				else
					if (iCurrMinVer2 > iNewMinVer2)
						// Current version is higher
						return sCurrentVersion;
					else 
						// New version is higher
						return sNewVersion;
			}
			else
				if (iCurrMinVer1 > iNewMinVer1)
					// Current version is higher
					return sCurrentVersion;
				else 
					// New version is higher
					return sNewVersion;	
		}
		else
			if (iCurrMajVer > iNewMajVer)
				// Current version is higher
				return sCurrentVersion;
			else 
				// New version is higher
				return sNewVersion;
	}
	
	/**
	 * Returns the field at zero-based index iNum by calling nextToken iNum + 1 times and keeping
	 * the last token. Consecutive dots are skipped as empty, and a string with too few fields
	 * throws NoSuchElementException. For "1.2.0.F5.3", index 3 yields "F5" and then 5, and index 4
	 * yields 3. compareVersions re-tokenises each string on every call.
	 */
	private int getVersionNo(String sVer, int iNum)
	{
		String sNum = "";
		StringTokenizer stVer = new StringTokenizer(sVer, ".");
		
		for (int i=0; i< iNum + 1 ; i++)
			sNum = stVer.nextToken();
		
		if (iNum == 3)
			// PTS Version is appended with a character to 
			// differentiate between interim and scm builds
			// Need to remove the marker character so that is can 
			// be converted to an integer.
			return (Integer.valueOf(sNum.substring(1))).intValue();				
		else
			return (Integer.valueOf(sNum)).intValue();		
	}

	private char EvalPTSVer(int iCurrPTSVer, int iNewPTSVer)
	{
		if (iCurrPTSVer == iNewPTSVer)
			return SAME_VER;
		else
			if (iCurrPTSVer > iNewPTSVer)
				return CURR_NEWER;
			else 
				return CURR_OLDER;
	}
	
	/**
	 * Hands the product list to ProdRepo.getVersions with code as the tag that identifies an
	 * entry.
	 */
	public HashSet getProductVersions(String productCode){
		return ProdRepo.getVersions(productNodes, "code", productCode);
	}
	
	/**
	 * Scans every entry whose code matches, ignoring case, and each version element inside it. In
	 * each version element the number child decides: a different number breaks to the next version
	 * element, and an equal one starts a search for dateinstalled. The date text is parsed with
	 * the same dd-MM-yyyy-HH:mm pattern the add methods write. The version match is exact and
	 * case-sensitive, and productVersionNo is not trimmed.
	 */
	public Date getProductInstallDate(String productCode, String productVersionNo){
		Node codenode = null;

		Node versionNode = null;
		NodeList versionNodes = null;
		
		NodeList verChilds = null;
		Node verChild = null;
		
		Text instDateText = null;
		Text verNoText = null;
		String sPRVersionNo = null;
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy-HH:mm");
		ParsePosition parsePos = new ParsePosition(0);
		
		for (int i=0; i<productNodes.getLength(); i++) {
			codenode = ((Element)productNodes.item(i)).getElementsByTagName("code").item(0);
			if (((Text)codenode.getFirstChild()).getData().trim().compareToIgnoreCase(productCode.trim()) == 0){
				Element productElement = (Element)productNodes.item(i);
				versionNodes = productElement.getElementsByTagName("version");
				
				for (int n=0; n<versionNodes.getLength(); n++){
                    versionNode = versionNodes.item(n);
                    verChilds = versionNode.getChildNodes();
					for (int j=0; j<verChilds.getLength(); j++){
						verChild = verChilds.item(j);            			
						if (verChild.getNodeName()=="number"){
							verNoText = (Text)verChild.getFirstChild();
							sPRVersionNo = verNoText.getData().trim();
							
							if (productVersionNo.compareTo(sPRVersionNo) != 0) break;
							
							// The search starts at the number child rather than at 0, so a
							// dateinstalled placed before number is not found; addProduct writes
							// number first.
							for (int m=j; m<verChilds.getLength(); m++){
								verChild = verChilds.item(m);            			
        						if (verChild.getNodeName()=="dateinstalled"){
									instDateText=(Text)verChild.getFirstChild();										
									// Parsing with a ParsePosition reports a malformed date by
									// returning null rather than throwing, and the method returns
									// right after the first date it finds.
									return dateFormatter.parse(instDateText.getData().trim(),parsePos);
								}
							}
						}		
					}
				}
			}				
		}
		
		return null;
	}
	
	/**
	 * Appends a new product entry directly under root with code, name and one version that holds
	 * the number and the current time. Nothing checks for an existing entry, so a second version
	 * of a product becomes a second entry with the same code. The inputs are stored untrimmed,
	 * unlike in addComponent. Appending under root keeps the entry removable by root.removeChild
	 * in the delete methods.
	 */
	public void addProduct(String productCode, String productName, String productVersionNo){
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy-HH:mm");
		// Local time to the minute; getProductInstallDate parses this text with the same pattern.
		String dateInstalled = dateFormatter.format(new Date());
		
		Element newProduct = doc.createElement("product");
			
		Element newProductCode = doc.createElement("code");
		newProductCode.appendChild(doc.createTextNode(productCode));
			
		Element newProductName = doc.createElement("name");
		newProductName.appendChild(doc.createTextNode(productName));

		Element newProductVersion = doc.createElement("version");
			
		Element newProdVersionNo = doc.createElement("number");
		newProdVersionNo.appendChild(doc.createTextNode(productVersionNo));
					
		Element newProdInstallDate = doc.createElement("dateinstalled");
		newProdInstallDate.appendChild(doc.createTextNode(dateInstalled));
			
		newProductVersion.appendChild(newProdVersionNo);			
		newProductVersion.appendChild(newProdInstallDate);
			
		newProduct.appendChild(newProductCode);
		newProduct.appendChild(newProductName);
		newProduct.appendChild(newProductVersion);			 
		
		root.appendChild(newProduct);
		doc.getDocumentElement().normalize();
		// need to renew nodelist so newly added nodes searched next time 
		productNodes = doc.getElementsByTagName("product");
	}
	
	/**
	 * Appends a database entry with its name and the current time in the same date format;
	 * duplicates are not checked, and getDatabases reads the name back.
	 */
	public void addDatabase(String databaseName){
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy-HH:mm");
		String dateInstalled = dateFormatter.format(new Date());

		Element newDatabase = doc.createElement("database");
			
		Element newDatabaseName = doc.createElement("name");
		newDatabaseName.appendChild(doc.createTextNode(databaseName));
					
		Element newDatabaseInstallDate = doc.createElement("dateinstalled");
		newDatabaseInstallDate.appendChild(doc.createTextNode(dateInstalled));
			
		newDatabase.appendChild(newDatabaseName);
		newDatabase.appendChild(newDatabaseInstallDate);			 
				
		root.appendChild(newDatabase);
		doc.getDocumentElement().normalize();
		// need to renew nodelist so newly added nodes searched next time 
		databaseNodes = doc.getElementsByTagName("database");
	}

	/**
	 * Removes every entry whose code matches, ignoring case. After a removal the live list shifts,
	 * so the entry that was at i + 1 moves to i, and i-- makes the loop examine it instead of
	 * skipping it. With two entries for one code at 0 and 1, both are removed. root.removeChild
	 * throws DOMException if a matched product is not a direct child of root.
	 */
	public void deleteProduct(String productCode){
		Node codeNode;
		Text codeText;
		
		for (int i=0; i<productNodes.getLength(); i++) {
			codeNode = ((Element)productNodes.item(i)).getElementsByTagName("code").item(0);
			codeText = (Text)codeNode.getFirstChild();
			if (codeText.getData().trim().compareToIgnoreCase(productCode.trim()) == 0){
				root.removeChild(productNodes.item(i));
				// need to renew nodelist so removed product node not searched 
				productNodes = doc.getElementsByTagName("product");
				i--;
			}	
		}
	}
	
	/**
	 * Removes entries whose code matches and whose first version number equals productVersionNo
	 * exactly. getTextContent is compared untrimmed here, so surrounding whitespace in the stored
	 * number stops a match until a write has trimmed it. i-- plays the same part as in
	 * deleteProduct.
	 */
	public void deleteProductVersion(String productCode, String productVersionNo){
		Element productElement = null;
		Node verNoNode = null;
		Node codenode = null;
		
		for (int i=0; i<productNodes.getLength(); i++) {
			codenode = ((Element)productNodes.item(i)).getElementsByTagName("code").item(0);
			if (((Text)codenode.getFirstChild()).getData().trim().compareToIgnoreCase(productCode.trim()) == 0){
				productElement = (Element)productNodes.item(i);
				verNoNode = ((Element)productElement.getElementsByTagName("version").item(0)).getElementsByTagName("number").item(0);
				if(verNoNode.getTextContent().compareTo(productVersionNo) == 0){
					root.removeChild(productNodes.item(i));
					i--;
				}	
			}				
		}
	}
	
	
	public HashSet getProductPatches(String productCode, String productVersionNo){

		NodeList patchList = null;
		Element productElement = null;
		Element patchElement = null;
		Element codeElement = null;
		Element patchIDElement = null;
		Text codeText = null;
		Text patchIDText = null;
		HashSet productPatches = new HashSet();
		
		for (int j=0; j<productNodes.getLength(); j++) {
			productElement = (Element)productNodes.item(j);
			codeElement = (Element)productElement.getElementsByTagName("code").item(0);
			codeText = (Text)codeElement.getFirstChild();
			// Patch IDs are collected untrimmed from every entry with this code and version.
			if (productCode.compareToIgnoreCase(codeText.getData().trim()) == 0 &&
				productVersionNo.compareTo(ProdRepo.getVersionNo(productElement)) == 0){
				patchList = productElement.getElementsByTagName("patch");
				for (int i=0; i<patchList.getLength(); i++) {
					patchElement = (Element)patchList.item(i);
					patchIDElement = (Element)patchElement.getElementsByTagName("id").item(0);  
					patchIDText = (Text)patchIDElement.getFirstChild();
					productPatches.add(patchIDText.getData());
				}
			}
		}
		return productPatches;
	}
	
	public Date getProductPatchInstallDate(String productCode, String productVersionNo, String patchID){
		// ProdRepo.getVersionEntry finds the entry by code and version, and
		// ProdRepo.getPatchInstallDate reads the patch's date from it.
		return ProdRepo.getPatchInstallDate(ProdRepo.getVersionEntry(productNodes, "code", productCode, productVersionNo), patchID);
	}
	
	public void addProductPatch(String productCode, String productVersionNo, String patchID){
		// Finds the entry the same way as getProductPatchInstallDate and passes it with the patch
		// ID to ProdRepo.addPatch.
		ProdRepo.addPatch(ProdRepo.getVersionEntry(productNodes, "code", productCode, productVersionNo), patchID);
	}
	
	//COMPONENT HIGHLIGHTS

	public HashSet getComponents() {
		// Collects the trimmed name of every component entry. The first name element in document
		// order is the component's own, because addComponent places it before any inuseby name.
		Node nameNode = null;
		HashSet componentNames = new HashSet();
		
		for (int i=0; i<componentNodes.getLength(); i++) {
			nameNode = ((Element)componentNodes.item(i)).getElementsByTagName("name").item(0);
			componentNames.add(((Text)nameNode.getFirstChild()).getData().trim());
		}
		return componentNames;
	}
	
	/**
	 * Same fold as getProductLatestVersion, keyed on the component name and compared without
	 * regard to case.
	 */
	public String getComponentLatestVersion(String componentName){
		Element componentElement = null;
		Node verNoNode = null;
		Node nameNode = null;
		String sLatestVersion = null;
		
		for (int i=0; i<componentNodes.getLength(); i++) {
			nameNode = ((Element)componentNodes.item(i)).getElementsByTagName("name").item(0);
			if (((Text)nameNode.getFirstChild()).getData().trim().compareToIgnoreCase(componentName.trim()) == 0){
				componentElement = (Element)componentNodes.item(i);
				verNoNode = ((Element)componentElement.getElementsByTagName("version").item(0)).getElementsByTagName("number").item(0);
				if (sLatestVersion == null)
					sLatestVersion = ((Text)verNoNode.getFirstChild()).getData().trim();
				else {
					sLatestVersion = this.compareVersions(sLatestVersion, ((Text)verNoNode.getFirstChild()).getData().trim());
				}
			}				
		}
		
		return sLatestVersion;
	}

		
	public HashSet getComponentVersions(String componentName){
		// Hands the component list to ProdRepo.getVersions with name as the identifying tag.
		return ProdRepo.getVersions(componentNodes, "name", componentName);
	}
	
	/**
	 * Works like getProductInstallDate but is keyed on name. The version list here also holds the
	 * version elements inside inuseby links; those contain only text, so they have no number child
	 * and are passed over.
	 */
	public Date getComponentInstallDate(String componentName, String componentVersionNo){
		Node namenode = null;
		Node versionNode = null;
		NodeList versionNodes = null;
		
		NodeList verChilds = null;
		Node verChild = null;
		
		Text instDateText = null;
		Text verNoText = null;
		String sPRVersionNo = null;
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy-HH:mm");
		ParsePosition parsePos = new ParsePosition(0);
		
		for (int i=0; i<componentNodes.getLength(); i++) {
			namenode = ((Element)componentNodes.item(i)).getElementsByTagName("name").item(0);
			if (((Text)namenode.getFirstChild()).getData().trim().compareToIgnoreCase(componentName.trim()) == 0){
				Element componentElement = (Element)componentNodes.item(i);
				versionNodes = componentElement.getElementsByTagName("version");
				
				for (int n=0; n<versionNodes.getLength(); n++){
        			versionNode = versionNodes.item(n);
        			verChilds = versionNode.getChildNodes();
					for (int j=0; j<verChilds.getLength(); j++){
						verChild = verChilds.item(j);            			
						if (verChild.getNodeName()=="number"){
							verNoText = (Text)verChild.getFirstChild();
							sPRVersionNo = verNoText.getData().trim();
							
							if (componentVersionNo.compareTo(sPRVersionNo) != 0) break;
							
							for (int m=j; m<verChilds.getLength(); m++){
								verChild = verChilds.item(m);            			
        						if (verChild.getNodeName()=="dateinstalled"){
									instDateText=(Text)verChild.getFirstChild();										
									return dateFormatter.parse(instDateText.getData().trim(),parsePos);
								}
							}
						}
					}				
				}
			}
		}
		
		return null;
	}
	
	public void addComponent(String componentName, String componentVersionNo, String compFileNameList, String inUseByName, String inUseByVersionNo){
		// A null module list means no module elements are written.
		addComponent(componentName, componentVersionNo, compFileNameList, inUseByName, inUseByVersionNo, null);
	}
	
	/**
	 * Builds a component entry with children in this order: filename elements, name, version
	 * holding number and install time, then module elements. It appends the entry to root and
	 * then, if both in-use arguments are given, links the product version through
	 * setComponentInuseBy. That link step needs the entry in place and the list refreshed, because
	 * it finds the component again by name and version. It also adds the link to any older entry
	 * with the same name and version. Name and version are trimmed, so a null for either throws
	 * NullPointerException.
	 */
	public void addComponent(String componentName, String componentVersionNo, String compFileNameList, String inUseByName, String inUseByVersionNo, String moduleList){
		StringTokenizer stList = null;
		
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy-HH:mm");
		String dateInstalled = dateFormatter.format(new Date());
		
		Element newComponent = doc.createElement("component");
		
		Element newComponentName = doc.createElement("name");
		newComponentName.appendChild(doc.createTextNode(componentName.trim()));
		
		if (compFileNameList != null){
			// StringTokenizer drops empty pieces, so "a.dll,,b.dll" yields two filename elements,
			// while a piece of only spaces becomes an empty filename after trimming.
			stList = new StringTokenizer(compFileNameList, ",");
			
			if (stList.countTokens() > 0){
				while (stList.hasMoreTokens()){
					String fileName = stList.nextToken();
				
					Element newFileName = doc.createElement("filename");
					newFileName.appendChild(doc.createTextNode(fileName.trim()));
						
					newComponent.appendChild(newFileName);
				}
			}
		}
		
		Element newComponentVersion = doc.createElement("version");
			
		Element newCompVersionNo = doc.createElement("number");
		newCompVersionNo.appendChild(doc.createTextNode(componentVersionNo.trim()));
		
		Element newCompInstallDate = doc.createElement("dateinstalled");
		newCompInstallDate.appendChild(doc.createTextNode(dateInstalled));
		
		newComponentVersion.appendChild(newCompVersionNo);			
		newComponentVersion.appendChild(newCompInstallDate);
		
		newComponent.appendChild(newComponentName);
		newComponent.appendChild(newComponentVersion);
		
		if (moduleList != null){
			stList = new StringTokenizer(moduleList, ",");
			
			if (stList.countTokens() > 0){
				while (stList.hasMoreTokens()){
					String moduleName = stList.nextToken();
				
					Element newModuleName = doc.createElement("module");
					newModuleName.appendChild(doc.createTextNode(moduleName.trim()));
						
					newComponent.appendChild(newModuleName);
				}
			}
		}

		root.appendChild(newComponent);
		doc.getDocumentElement().normalize();
		// need to renew nodelist so newly added nodes searched next time 
		componentNodes = doc.getElementsByTagName("component");
		
		if ((inUseByName != null) && (inUseByVersionNo != null))
			setComponentInuseBy(componentName.trim(), componentVersionNo.trim(), inUseByName.trim(), inUseByVersionNo.trim());
	}
	
	/**
	 * Removes every entry with the name, ignoring case, and steps i back after each removal as
	 * deleteProduct does.
	 */
	public void deleteComponent(String componentName){
		Node nameNode = null;
		Text nameText = null;
		
		for (int i=0; i<componentNodes.getLength(); i++) {
			nameNode = ((Element)componentNodes.item(i)).getElementsByTagName("name").item(0);
			nameText = ((Text)nameNode.getFirstChild());
			if (nameText.getData().trim().compareToIgnoreCase(componentName.trim()) == 0){
				root.removeChild(componentNodes.item(i));
				// need to renew nodelist so removed component node not searched 
				componentNodes = doc.getElementsByTagName("component");
				i--;
			}
		}
	}
	
	/**
	 * Removes each entry with the name whose version number equals componentVersionNo. The
	 * comparison is exact, and the argument is not trimmed. Each removal is logged to standard
	 * output, and i-- lets the entry shifted into place i be checked.
	 */
	public void deleteComponentVersion(String componentName, String componentVersionNo){
		Node nameNode = null;
		Text nameText = null;
		Node versionNode = null;
		NodeList versionNodes = null;
		
		for (int i=0; i<componentNodes.getLength(); i++) {
			nameNode = ((Element)componentNodes.item(i)).getElementsByTagName("name").item(0);
			nameText = ((Text)nameNode.getFirstChild());
			if (nameText.getData().trim().compareToIgnoreCase(componentName.trim()) == 0){
				Element componentElement = (Element)componentNodes.item(i);
				versionNodes = componentElement.getElementsByTagName("version");
				
				for (int n=0; n<versionNodes.getLength(); n++){
        			versionNode = versionNodes.item(n);
        			NodeList verChilds = versionNode.getChildNodes();
					for (int j=0; j<verChilds.getLength(); j++){
						Node verChild = verChilds.item(j);            			
						if (verChild.getNodeName()=="number"){
							Text verNoText = (Text)verChild.getFirstChild();
							String compVer = verNoText.getData().trim();
							
							if (componentVersionNo.compareTo(compVer) == 0){
								root.removeChild(componentNodes.item(i));
								// need to renew nodelist so removed component node with the 
								// specified version not searched
								componentNodes = doc.getElementsByTagName("component");
								i--;
								System.out.println("deleted component entry from PR:" + componentName + " " + componentVersionNo);
							}
						}
					}
				}	
			}				
		}
	}
	
	/**
	 * Appends an inuseby element holding the entity name and version to every component entry
	 * whose name matches, ignoring case, and whose version number equals componentVersionNo. The
	 * link goes on the component element, beside its version element rather than inside it.
	 * Nothing checks for an identical existing link, so repeated calls add duplicates;
	 * getComponentInuseBy returns a set, so duplicates show there only once.
	 */
	public void setComponentInuseBy(String componentName, String componentVersionNo, String entityName, String entityVersionNo){
		Node namenode = null;
		Node versionNode = null;
		NodeList versionNodes = null;
		
		NodeList verChilds = null;
		Node verChild = null;
		
		Text verNoText = null;
		String sPRVersionNo = null;

		for (int i=0; i<componentNodes.getLength(); i++) {
			namenode = ((Element)componentNodes.item(i)).getElementsByTagName("name").item(0);
			if (((Text)namenode.getFirstChild()).getData().trim().compareToIgnoreCase(componentName.trim()) == 0){
				Element componentElement = (Element)componentNodes.item(i);
				versionNodes = componentElement.getElementsByTagName("version");
				
				for (int n=0; n<versionNodes.getLength(); n++){
        			versionNode = versionNodes.item(n);
        			verChilds = versionNode.getChildNodes();
					for (int j=0; j<verChilds.getLength(); j++){
						verChild = verChilds.item(j);            			
						if (verChild.getNodeName()=="number"){
							verNoText = (Text)verChild.getFirstChild();
							sPRVersionNo = verNoText.getData().trim();
							
							// A number that does not match ends the scan of this version element
							// only; the loop moves on to the next version element.
							if (componentVersionNo.compareTo(sPRVersionNo) != 0) break;
							
							Element newInUseBy = doc.createElement("inuseby");
							
							Element newInUseByName = doc.createElement("name");
							Element newInUseByVer = doc.createElement("version");
							
							newInUseByName.appendChild(doc.createTextNode(entityName.trim()));
							newInUseByVer.appendChild(doc.createTextNode(entityVersionNo.trim()));
							
							newInUseBy.appendChild(newInUseByName);
							newInUseBy.appendChild(newInUseByVer);
							
							// The new inuseby carries its own version element, which the live
							// versionNodes list then includes. That element has no number child,
							// so the outer loop passes over it without adding another link.
							componentNodes.item(i).appendChild(newInUseBy);
							doc.getDocumentElement().normalize();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Finds the component entry by name, ignoring case, and by exact version. It then removes the
	 * first inuseby whose trimmed name and version equal productName and productVersionNo exactly
	 * and returns at once, so later duplicates stay. Nothing changes when no entry or link
	 * matches.
	 */
	public void unsetComponentInuseBy(String componentName, String componentVersionNo, String productName, String productVersionNo){
		Node namenode = null;
		Node versionNode = null;
		NodeList versionNodes = null;
		
		NodeList verChilds = null;
		Node verChild = null;
		
		Text verNoText = null;
		String sPRVersionNo = null;

		for (int i=0; i<componentNodes.getLength(); i++) {
			namenode = ((Element)componentNodes.item(i)).getElementsByTagName("name").item(0);
			if (((Text)namenode.getFirstChild()).getData().trim().compareToIgnoreCase(componentName.trim()) == 0){
				Element componentElement = (Element)componentNodes.item(i);
				versionNodes = componentElement.getElementsByTagName("version");
				
				for (int n=0; n<versionNodes.getLength(); n++){
        			versionNode = versionNodes.item(n);
        			verChilds = versionNode.getChildNodes();
					for (int j=0; j<verChilds.getLength(); j++){
						verChild = verChilds.item(j);            			
						if (verChild.getNodeName()=="number"){
							verNoText = (Text)verChild.getFirstChild();
							sPRVersionNo = verNoText.getData().trim();
							
							if (componentVersionNo.compareTo(sPRVersionNo) != 0) break;
							
							// Found component entry
							NodeList inuseByList = componentElement.getElementsByTagName("inuseby");
							
							for (int m=0; m<inuseByList.getLength(); m++){
								Element inuseByElement;
								Element prodCodeElement;
								Element prodVerElement;
								String sPRProdName;
								String sPRProdVer;
								
								inuseByElement = (Element)inuseByList.item(m);
								prodCodeElement = (Element)inuseByElement.getElementsByTagName("name").item(0);
								prodVerElement = (Element)inuseByElement.getElementsByTagName("version").item(0);
								
								sPRProdName = ((Text)prodCodeElement.getFirstChild()).getData().trim();
								sPRProdVer = ((Text)prodVerElement.getFirstChild()).getData().trim();
								
								if (sPRProdName.compareTo(productName) == 0 && sPRProdVer.compareTo(productVersionNo) == 0){
									componentElement.removeChild(inuseByElement);
									return;
								}
							}
						}
					}
				}
			}
		}
	}
	
	public HashSet getComponentInuseBy(String componentName){

    /* returns a HashSet containing the names of all
		   * those products which are using the specified  
		   * component.  
       */
		
		Element componentElement = null;
		
		NodeList inuseByList = null;
		Element inuseByElement = null;
		Element prodCodeElement = null;
		Text prodCodeText = null;
		
		Element nameElement = null;
		Text nameText = null;

		HashSet inuseBy = new HashSet();
		
		// componentName is compared untrimmed here, unlike most lookups, and names are added
		// without trimming. Every entry with the name contributes its links, whatever its version.
		for (int j=0; j<componentNodes.getLength(); j++) {
			componentElement = (Element)componentNodes.item(j);
			nameElement = (Element)componentElement.getElementsByTagName("name").item(0);
			nameText = (Text)nameElement.getFirstChild();
			if (componentName.compareToIgnoreCase(nameText.getData().trim()) == 0){
				inuseByList = componentElement.getElementsByTagName("inuseby");
				for (int i=0; i<inuseByList.getLength(); i++) {
					inuseByElement = (Element)inuseByList.item(i);
					prodCodeElement = (Element)inuseByElement.getElementsByTagName("name").item(0);  
					prodCodeText = (Text)prodCodeElement.getFirstChild();
					inuseBy.add(prodCodeText.getData());
				}
			}
		}
		return inuseBy;
	}

	public HashSet getComponentInuseBy(String componentName, String componentVersionNo){

    /*	
		   * returns a HashSet containing the names of all
		   * those products which are using the specified  
		   * version of the component.
       */
		
		Node namenode = null;
		Node versionNode = null;
		NodeList versionNodes = null;
		
		NodeList verChilds = null;
		Node verChild = null;
		
		Text verNoText = null;
		String sPRVersionNo = null;

		HashSet inuseBy = new HashSet();
		
		// Only entries whose version number equals componentVersionNo contribute, because the
		// break skips a version element with a different number. Names are added untrimmed.
		for (int i=0; i<componentNodes.getLength(); i++) {
			namenode = ((Element)componentNodes.item(i)).getElementsByTagName("name").item(0);
			if (((Text)namenode.getFirstChild()).getData().trim().compareToIgnoreCase(componentName.trim()) == 0){
				Element componentElement = (Element)componentNodes.item(i);
				versionNodes = componentElement.getElementsByTagName("version");
				
				for (int n=0; n<versionNodes.getLength(); n++){
        			versionNode = versionNodes.item(n);
        			verChilds = versionNode.getChildNodes();
					for (int j=0; j<verChilds.getLength(); j++){
						verChild = verChilds.item(j);            			
						if (verChild.getNodeName()=="number"){
							verNoText = (Text)verChild.getFirstChild();
							sPRVersionNo = verNoText.getData().trim();
							
							if (componentVersionNo.compareTo(sPRVersionNo) != 0) break;
							
							NodeList inuseByList = componentElement.getElementsByTagName("inuseby");
							for (int m=0; m<inuseByList.getLength(); m++) {
								Element inuseByElement = (Element)inuseByList.item(m);
								Element prodCodeElement = (Element)inuseByElement.getElementsByTagName("name").item(0);  
								Text prodCodeText = (Text)prodCodeElement.getFirstChild();
								inuseBy.add(prodCodeText.getData());
							}
						}
					}
				}
			}
		}
		return inuseBy;
	}

	/**
	 * Returns the module names of a matching entry joined by commas; modules core and ui give
	 * "core,ui". A matching entry with no modules returns null at once. When several matching
	 * entries have modules, each later one restarts the buffer at m == 0, so the last one wins.
	 */
	public String getComponentModules(String componentName, String componentVersionNo){

		StringBuffer sbModuleList = null;
		Node namenode = null;
		Node versionNode = null;
		NodeList versionNodes = null;
		
		NodeList verChilds = null;
		Node verChild = null;
		
		Text verNoText = null;
		String sPRVersionNo = null;
		
		for (int i=0; i<componentNodes.getLength(); i++) {
			namenode = ((Element)componentNodes.item(i)).getElementsByTagName("name").item(0);
			if (((Text)namenode.getFirstChild()).getData().trim().compareToIgnoreCase(componentName.trim()) == 0){
				Element componentElement = (Element)componentNodes.item(i);
				versionNodes = componentElement.getElementsByTagName("version");
				
				for (int n=0; n<versionNodes.getLength(); n++){
        			versionNode = versionNodes.item(n);
        			verChilds = versionNode.getChildNodes();
					for (int j=0; j<verChilds.getLength(); j++){
						verChild = verChilds.item(j);            			
						if (verChild.getNodeName()=="number"){
							verNoText = (Text)verChild.getFirstChild();
							sPRVersionNo = verNoText.getData().trim();
							
							if (componentVersionNo.compareTo(sPRVersionNo) != 0) break;
							
							NodeList moduleList = componentElement.getElementsByTagName("module");
							if (moduleList.getLength() == 0) return null;
							for (int m=0; m<moduleList.getLength(); m++) {
								Element moduleListElement = (Element)moduleList.item(m);
								// The first module starts the buffer and the later ones follow a
								// comma, so the result has no leading or trailing comma.
								if (m == 0)
									sbModuleList = new StringBuffer(((Text)moduleListElement.getFirstChild()).getData().trim());  
								else sbModuleList.append("," + ((Text)moduleListElement.getFirstChild()).getData().trim());  
							}
						}
					}		
				}
			}	
		}
		
		// no matching component or version
		if (sbModuleList == null) return null;
		return sbModuleList.toString();
	}
	
	/**
	 * Builds a map from component name to version for every component entry holding an inuseby
	 * whose trimmed name and version equal productName and productVersionNo exactly. All
	 * components are scanned without a name filter, and each entry's version number is paired with
	 * all of its links. When the product uses two versions of one component, the entry met later
	 * overwrites the earlier one in the map. Progress lines go to standard output.
	 */
	public HashMap getProductComponents(String productName, String productVersionNo){
		Node namenode = null;
		Node versionNode = null;
		NodeList versionNodes = null;
		
		NodeList verChilds = null;
		Node verChild = null;
		
		Text verNoText = null;
		String sComponentVer = null;
		
		String sComponentName = null;

		HashMap<String, String> productComponents = new HashMap<>(); 
		
		for (int i=0; i<componentNodes.getLength(); i++) {
            namenode = ((Element)componentNodes.item(i)).getElementsByTagName("name").item(0);
			sComponentName = ((Text)namenode.getFirstChild()).getData().trim();

            System.out.println("getProductComponents - Component Name: " + sComponentName);
            Element componentElement = (Element)componentNodes.item(i);
            versionNodes = componentElement.getElementsByTagName("version");
	
            for (int n=0; n<versionNodes.getLength(); n++){
                versionNode = versionNodes.item(n);
                verChilds = versionNode.getChildNodes();
                for (int j=0; j<verChilds.getLength(); j++){
                    verChild = verChilds.item(j);            			
                    if (verChild.getNodeName()=="number"){
                        verNoText = (Text)verChild.getFirstChild();
                        sComponentVer = verNoText.getData().trim();
                        System.out.println("getProductComponents - Component Version: "+ sComponentVer);
                        NodeList inuseByList = componentElement.getElementsByTagName("inuseby");
                        System.out.println("Checking inuseby <<<");
                        for (int m=0; m<inuseByList.getLength(); m++){
                            Element inuseByElement = (Element)inuseByList.item(m);
                            Element prodCodeElement = (Element)inuseByElement.getElementsByTagName("name").item(0);
                            Element prodVerElement = (Element)inuseByElement.getElementsByTagName("version").item(0);
                            String sPRProdName = ((Text)prodCodeElement.getFirstChild()).getData().trim();
                            String sPRProdVer = ((Text)prodVerElement.getFirstChild()).getData().trim();
                                    
                            if ((sPRProdName.compareTo(productName) == 0) && 
                                    (sPRProdVer.compareTo(productVersionNo)) == 0){
                                System.out.println("getProductComponents - Adding Component Name: " + sComponentName + " " + sComponentVer);
                                productComponents.put(sComponentName, sComponentVer);	
                            }
                        }
                    }
                }	
            }
		}
		System.out.println("getProductComponents - returning the list!");	
        return productComponents;
	}
	
	/**
	 * Works like getComponentModules but for filename elements. A number that does not match skips
	 * to the next child instead of breaking, and a matching entry with no filenames returns null
	 * at once.
	 */
	public String getCompFileNames(String componentName, String componentVer){
		
		StringBuffer sbFileNameList = null;		
		Node nameNode = null;
		Node versionNode = null;
		NodeList versionNodes = null;
		
		NodeList verChilds = null;
		Node verChild = null;
		
		Text nameText = null;
		Text verNoText = null;
		String sCompVer = null;
				
		for (int i=0; i<componentNodes.getLength(); i++) {
			nameNode = ((Element)componentNodes.item(i)).getElementsByTagName("name").item(0);
			nameText = ((Text)nameNode.getFirstChild());
			if (nameText.getData().trim().compareToIgnoreCase(componentName.trim()) == 0){
				Element componentElement = (Element)componentNodes.item(i);
				versionNodes = componentElement.getElementsByTagName("version");
				
				for (int n=0; n<versionNodes.getLength(); n++){
        			versionNode = versionNodes.item(n);
        			verChilds = versionNode.getChildNodes();
					for (int j=0; j<verChilds.getLength(); j++){
						verChild = verChilds.item(j);            			
						if (verChild.getNodeName()=="number"){
							verNoText = (Text)verChild.getFirstChild();
							sCompVer = verNoText.getData().trim();
							
							if (componentVer.compareTo(sCompVer) == 0){
								NodeList fileNameList = componentElement.getElementsByTagName("filename");
								if (fileNameList.getLength() == 0) return null;
								for (int m=0; m<fileNameList.getLength(); m++) {
									Element fileNameListElement = (Element)fileNameList.item(m);
									if (m == 0)
										sbFileNameList = new StringBuffer(((Text)fileNameListElement.getFirstChild()).getData().trim());  
									else sbFileNameList.append("," + ((Text)fileNameListElement.getFirstChild()).getData().trim());  
								}
							}
						}
					}
				}
			}
		}
		// no matching component or version
		if (sbFileNameList == null) return null;
		return sbFileNameList.toString();
	}
	
	/**
	 * Joins the filenames of entries with the name, whatever their version. Because the buffer
	 * restarts at m == 0, the last matching entry with filenames wins. A matching entry with none
	 * returns null immediately, even if a later entry has some.
	 */
	public String getCompFileNames(String componentName) {
		StringBuffer sbFileNameList = null;
		
		Node nameNode = null;
		Text nameText = null;
		
		for (int i=0; i<componentNodes.getLength(); i++) {
			nameNode = ((Element)componentNodes.item(i)).getElementsByTagName("name").item(0);
			nameText = ((Text)nameNode.getFirstChild());
			if (nameText.getData().trim().compareToIgnoreCase(componentName.trim()) == 0){
				Element componentElement = (Element)componentNodes.item(i);				
				NodeList fileNameList = componentElement.getElementsByTagName("filename");
				if (fileNameList.getLength() == 0) return null;
				for (int m=0; m<fileNameList.getLength(); m++) {
					Element fileNameListElement = (Element)fileNameList.item(m);
					if (m == 0)
						sbFileNameList = new StringBuffer(((Text)fileNameListElement.getFirstChild()).getData().trim());  
					else sbFileNameList.append("," + ((Text)fileNameListElement.getFirstChild()).getData().trim());  
				}
			}
		}
		// no matching component
		if (sbFileNameList == null) return null;
		return sbFileNameList.toString();
	}

	public HashSet getComponentPatches(String componentName, String componentVersionNo){
	
		Node nameNode = null;
		Text nameText = null;
		
		NodeList patchList;
		Element patchElement; 
		Element patchIDElement;
		Text patchIDText;
		
		HashSet componentPatches = new HashSet();
		
		for (int j=0; j<componentNodes.getLength(); j++) {
			nameNode = ((Element)componentNodes.item(j)).getElementsByTagName("name").item(0);
			nameText = (Text)nameNode.getFirstChild(); 
			// Same as getProductPatches but keyed on the untrimmed name. Patch IDs are collected
			// untrimmed from every matching entry whose version, read through
			// ProdRepo.getVersionNo, equals componentVersionNo.
			if (componentName.compareToIgnoreCase(nameText.getData().trim()) == 0 &&
				componentVersionNo.compareTo(ProdRepo.getVersionNo((Element)componentNodes.item(j))) == 0){
				patchList = ((Element)componentNodes.item(j)).getElementsByTagName("patch");
				for (int i=0; i<patchList.getLength(); i++) {
					patchElement = (Element)patchList.item(i);
					patchIDElement = (Element)patchElement.getElementsByTagName("id").item(0);  
					patchIDText = (Text)patchIDElement.getFirstChild();
					componentPatches.add(patchIDText.getData());
				}
			}
		}
		return componentPatches;
	}
	
	public Date getComponentPatchInstallDate(String componentName, String componentVersionNo, String patchID){
		// ProdRepo.getVersionEntry finds the component entry by name and version, and
		// ProdRepo.getPatchInstallDate reads the patch date from it.
		return ProdRepo.getPatchInstallDate(ProdRepo.getVersionEntry(componentNodes, "name", componentName, componentVersionNo), patchID);
	}
		
	public void addComponentPatch(String componentName, String componentVersionNo, String patchID){
		// Finds the entry the same way and passes it with the patch ID to ProdRepo.addPatch.
		ProdRepo.addPatch(ProdRepo.getVersionEntry(componentNodes, "name", componentName, componentVersionNo), patchID);
	}
}
