/*
 * Keeps an installer's product repository, an XML file named prodrepo.xml in a given directory, as
 * a DOM tree in memory, and answers queries and edits about products, components, their versions,
 * patches and in-use-by links. A caller first builds a fresh tree with createProductRepository or
 * loads the file with readProductRepository. Both set doc and root, and reading also caches live
 * lists of the product and component elements that most lookups walk; addProduct and addComponent
 * reassign those lists. Every edit changes only the tree in memory until writeProductRepository
 * serializes doc back to the same file. Version strings compared here have five dot-separated
 * parts, the fourth led by a build-type letter, and compareVersions picks the newer of two part by
 * part.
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
import java.util.Iterator;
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

/**
 * This class provides utilities to manage the product repository.
 * 
 */

public class ProdRepo {
	// Define app. specific constants
	public final int NUM_DECIMAL_VERSION = 5;
	public final char PRODUCTION_BUILD = 'F';
	public final char INTERIM_BUILD = 'I';
	public final char PATCH_ONE_OFF_REL = 'O';
	public final char PATCH_COMBINED_REL = 'C';
	public final char PATCH_REG_REL = 'S';
	
	/**
	 * Joined to pathToProdRepo by both openFile and writeProductRepository, so reading and writing
	 * always target the same file.
	 */
	private final String PROD_REPO_FILE_NAME = "prodrepo.xml";
	/**
	 * readProductRepository rejects any file whose document element has a different tag, and
	 * createProductRepository uses this tag for the root it builds.
	 */
	private final String PROD_REPO_XML_ROOT = "repository";
	public final char PROD_REPO_PRODUCT = 'P';
	public final char PROD_REPO_SERVICE = 'S';
	public final char PROD_REPO_COMPONENT = 'C';
	
	/**
	 * Results of EvalPTSVer; compareVersions treats SAME_VER as a tie to settle on the fifth part
	 * and CURR_NEWER as keeping the current string, and any other result keeps the new one.
	 */
	public static final char CURR_NEWER = 'N';
	public static final char SAME_VER = 'E';
	public static final char CURR_OLDER = 'O';
	 
	/**
	 * Document element of doc; product and component entries are appended directly under it, which
	 * is why the delete methods can detach an entry with root.removeChild.
	 */
	private Element root = null;
	/**
	 * Directory of the repository file, always ending in File.separator so the file name can be
	 * appended directly.
	 */
	private String pathToProdRepo = null;
	/**
	 * Null until createProductRepository or readProductRepository runs; every other instance
	 * method dereferences it.
	 */
	private Document doc = null;
    /**
     * Live NodeLists from getElementsByTagName, so they follow later insertions and removals in
     * the same document; the lookups index into them directly.
     */
    private NodeList productNodes = null;
    private NodeList componentNodes = null;

    /**
     * Constructor    
     */
	public ProdRepo(String pathToProdRepo) {
		
		// The last-character test runs on the untrimmed argument, so a path ending in a space gets
		// a separator appended after trimming; an empty path makes substring throw.
		if((pathToProdRepo.substring((pathToProdRepo.length()-1))).compareTo(File.separator) != 0){
			this.pathToProdRepo = pathToProdRepo.trim() + File.separator;
		}
		else {
			this.pathToProdRepo = pathToProdRepo.trim();
		}
	}
	
	public static int[] parseVersionNo(String versionNo) throws G1_Exception {
		int[] verInteger = new int[4];
		
		versionNo = versionNo.trim();
		int firstDot = versionNo.indexOf(".");
        
		// A dot at index 0 or no dot at all fails here, so at least one digit must lead the
		// string.
		if ( firstDot > 0) {
			int majorA = Integer.parseInt(versionNo.substring(0, firstDot));
			if((majorA > 0) && (majorA <= 99))
				verInteger[0] = majorA;
			else{
				throw new G1_Exception(1001,
						       G1_ErrorCodeMap.getErrorMessage(1001));
			}
		}
		else {
			throw new G1_Exception(1001,
					       G1_ErrorCodeMap.getErrorMessage(1001));
		}
        	
		// indexOf returns -1 when no further dot exists, which fails the secondDot > firstDot test
		// and raises 1001.
		int secondDot = versionNo.indexOf(".", firstDot+1);
        
		if ( secondDot > firstDot ) {
			int majorB = Integer.parseInt(versionNo.substring(firstDot+1, secondDot));
			if((majorB >= 0) && (majorB <= 99))
				verInteger[1] = majorB;
			else{
				throw new G1_Exception(1001,
						       G1_ErrorCodeMap.getErrorMessage(1001));
			}
		}
		else{
			throw new G1_Exception(1001,
					       G1_ErrorCodeMap.getErrorMessage(1001));
		}
        	
		int thirdDot = versionNo.indexOf(".", secondDot+1);
        
		if (thirdDot > secondDot) {
			int minor = Integer.parseInt(versionNo.substring(secondDot+1, thirdDot));
			if((minor >= 0) && (minor <= 99))
				verInteger[2] = minor;
			else{
				throw new G1_Exception(1001,
						       G1_ErrorCodeMap.getErrorMessage(1001));
			}
		}
		else{
			throw new G1_Exception(1001,
					       G1_ErrorCodeMap.getErrorMessage(1001));
		}

		// Everything after the third dot is parsed as one number, so a five-part string like
		// "1.0.0.F01.0" ends in a NumberFormatException on "F01.0".
		int patch = Integer.parseInt(versionNo.substring(thirdDot+1, versionNo.length()));
		if((patch >= 0) && (patch <= 99))
			verInteger[3] = patch;
		else{
			throw new G1_Exception(1001,
					       G1_ErrorCodeMap.getErrorMessage(1001));
		}
		
		return verInteger;
	}
	
	/*	Private method
	 * 
	 */
	private File openFile() throws G1_Exception {
		// The File constructor does not check that the file exists; a missing or unreadable file
		// shows up only when the parser reads it in readProductRepository.
		File prodRepo = null;
		try {
			prodRepo = new File(pathToProdRepo + PROD_REPO_FILE_NAME);
		} catch (Exception e) {
			throw new G1_Exception(1002, G1_ErrorCodeMap.getErrorMessage(1002),G1_ErrorCodeMap.getSeverityLevel(1002));
		}
		return prodRepo;
	}

	
	public void createProductRepository(String baseDirectory) throws G1_Exception{
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    	try {
    		DocumentBuilder builder = factory.newDocumentBuilder();
    		doc = builder.newDocument();
    	
    	}
    	catch (Exception e) {
    		// Parser configuration failure is reported as 1005; nothing below runs because doc
    		// would still be unusable.
    		throw new G1_Exception(1005, 
    				G1_ErrorCodeMap.getErrorMessage(1005), 
    				G1_ErrorCodeMap.getSeverityLevel(1005));
    	}
    	
    	root = doc.createElement(PROD_REPO_XML_ROOT);
    	doc.appendChild(root);
    	
    	// The base directory text is stored untrimmed here, while getBaseDirectory trims it on
    	// read and updateBaseDirectory trims on write.
    	Element newBaseDir = doc.createElement("basedirectory");
  		Text baseDirValue = doc.createTextNode(baseDirectory);
  		newBaseDir.appendChild(baseDirValue);
  		root.appendChild(newBaseDir);
  		
  		Element installerVersion = doc.createElement("installerversion");
  		Text installerVersionValue = doc.createTextNode("0.0.0.0");
  		installerVersion.appendChild(installerVersionValue);
  		root.appendChild(installerVersion);
  		
  		// normalize merges adjacent text nodes so each value stays a single Text child, which is
  		// what the getters read through getFirstChild.
  		doc.getDocumentElement().normalize();
	}

	/**
	 * Must run before any lookup that walks productNodes or componentNodes; parse and I/O failures
	 * and a wrong root tag all surface as the same code 1003.
	 */
	public void readProductRepository() throws G1_Exception{
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    	try {
    		DocumentBuilder builder = factory.newDocumentBuilder();
    		doc = builder.parse(openFile());
    	}
    	catch (Exception e) {
    		throw new G1_Exception(1003, G1_ErrorCodeMap.getErrorMessage(1003), G1_ErrorCodeMap.getSeverityLevel(1003));
    	}
		root = doc.getDocumentElement();
		
		if(root.getTagName().compareTo(PROD_REPO_XML_ROOT) != 0){
			throw new G1_Exception(1003, G1_ErrorCodeMap.getErrorMessage(1003), G1_ErrorCodeMap.getSeverityLevel(1003));
		}
		
		// getElementsByTagName searches all descendants, so an element with these tags anywhere in
		// the file counts as an entry, not just direct children of root.
		productNodes = doc.getElementsByTagName("product");
		componentNodes = doc.getElementsByTagName("component");
		
	}
	
	
	
	/**
	 * Overwrites prodrepo.xml in pathToProdRepo with the whole tree, indented by two spaces per
	 * level; any failure while opening, configuring or transforming becomes G1_Exception 1004.
	 */
	public void writeProductRepository() throws G1_Exception{
		
		Writer fout = null;
		try {
			fout = new FileWriter(pathToProdRepo + PROD_REPO_FILE_NAME, StandardCharsets.UTF_8);
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This output key is read by the JDK's Apache-derived transformer; OutputKeys.INDENT
			// alone does not set the indent width there.
			serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			// Trimming first empties whitespace-only text nodes that a parsed, indented file
			// brings in, so re-indenting does not add blank lines on each save; it also trims the
			// stored values themselves.
			trimWhitespace(doc);
			serializer.transform(new DOMSource(doc), new StreamResult(fout));
			
		} catch (Exception e) {
			throw new G1_Exception(1004, G1_ErrorCodeMap.getErrorMessage(1004),G1_ErrorCodeMap.getSeverityLevel(1004));
		}
		finally {
			// Closed in finally so the writer is released on failure too; a failure during close
			// is ignored.
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {}
			}
		}
	}

	
	/*
	 * Utility to trim whitespaces
	 */

	public static void trimWhitespace(Node node) 

	{   
	    // Recurses depth first over every node below the given one and trims each text node in
	    // place; a whitespace-only node becomes an empty text node rather than being removed, and
	    // CDATA sections have a different node type and are left alone.
	    NodeList children = node.getChildNodes();  

	    for(int i = 0; i < children.getLength(); ++i) 
	    {   
	        Node child = children.item(i);  

	        if(child.getNodeType() == Node.TEXT_NODE) 
	        {    
	            child.setTextContent(child.getTextContent().trim());  
	        }   
	        trimWhitespace(child);  
	    }  

	}

	
	
	/*	Returns base directory info from ProdRepo.
	 * 
	 * 
	 */
	
	public String getBaseDirectory(){

		// Assumes a basedirectory element exists and holds a text child; without one, item(0) or
		// getFirstChild returns null and the call throws.
		Element baseDirElement = (Element)(doc.getElementsByTagName("basedirectory")).item(0);
		Text baseDirText = (Text)(baseDirElement.getFirstChild());
		return(baseDirText.getData().trim());
	}
	/*	Updates base directory info in ProdRepo.
	 * 
	 * 
	 */
	
	public void updateBaseDirectory(String baseDirName){

		Element baseDirElement = (Element)(doc.getElementsByTagName("basedirectory")).item(0);
		Text baseDirText = (Text)(baseDirElement.getFirstChild());
		// Changes the existing Text node in place, so the element must already have a text child,
		// as createProductRepository gives it.
		baseDirText.setData(baseDirName.trim());
	}
	
	/*	 Returns installer version info from ProdRepo.
	 * 
	 * 
	 */
	public String getInstallerVersion(){
		
		// Reads the same way as getBaseDirectory and throws the same way when the element or its
		// text is absent.
		Element instVerElement = (Element)(doc.getElementsByTagName("installerversion")).item(0);
		Text instVerText = (Text)(instVerElement.getFirstChild());
		return(instVerText.getData().trim());
	}
	
	/**
	 * Returns null when no userchoiceosbit element exists; an element that exists but is empty has
	 * no first child, and getData then throws.
	 */
	public String getUserChoiceBit(){
		
		NodeList list = doc.getElementsByTagName("userchoiceosbit");
		if(list == null || list.getLength() == 0)
			return null;
		else{
			Node node = list.item(0);
			if(node == null)
				return null;
			else{
				Element userChoiceBitElement = (Element)node;
				Text userChoiceBitText = (Text)(userChoiceBitElement.getFirstChild());
				return userChoiceBitText.getData().trim();
			}
		}
	}
	
	/**
	 * Same pattern as getUserChoiceBit for the optional installconfig element.
	 */
	public String getConfigType(){
		
		NodeList type = doc.getElementsByTagName("installconfig");
		if(type == null || type.getLength() == 0){
			return null;
		}
		else{
	         Node node = type.item(0);
	         if(node == null)
	        	 return null;
	         else{
	        	 Element installConfigElement = (Element)node;
	        	 Text installConfigText = (Text)(installConfigElement.getFirstChild());
	        	 return installConfigText.getData().trim();
	         }
		}
	}
	
	/**
	 * Creates the element under root when it is missing, storing the value as given, or otherwise
	 * trims the value and overwrites the existing text in place.
	 */
	public void updateUserChoiceBit(String userChoiceOSBit){
		Element userChoiceBit; 
		
		if(doc.getElementsByTagName("userchoiceosbit").item(0) == null){
			userChoiceBit = doc.createElement("userchoiceosbit");
			userChoiceBit.appendChild(doc.createTextNode(userChoiceOSBit));
			root.appendChild(userChoiceBit);
			doc.getDocumentElement().normalize();
			
		}
		else{
			Element userChoiceBitElement = (Element)(doc.getElementsByTagName("userchoiceosbit")).item(0);
			Text userChoiceBitText = (Text)(userChoiceBitElement.getFirstChild());
			userChoiceBitText.setData(userChoiceOSBit.trim());
		}
	}
	
	/**
	 * Same create-or-update pattern as updateUserChoiceBit, with the value stored untrimmed on
	 * create and trimmed on update.
	 */
	public void updateInstallConfigType(String installConfigType){
		Element installType; 
		
		if(doc.getElementsByTagName("installconfig").item(0) == null){
			installType =doc.createElement("installconfig");
			installType.appendChild(doc.createTextNode(installConfigType));
			root.appendChild(installType);
			doc.getDocumentElement().normalize();
			
		}
		else{
			Element installTypeElement = (Element)(doc.getElementsByTagName("installconfig")).item(0);
			Text installConfigTypeText = (Text)(installTypeElement.getFirstChild());
			installConfigTypeText.setData(installConfigType.trim());
		}
	}
	
	/*	This method updates installer version number w.r.t 
	 * parameter being passed to this method
	 * 
	 * 
	 */
	public void updateInstallerVersion(String installerVersionNo){
		
		// setTextContent replaces all children with one text node, so unlike updateBaseDirectory
		// this also works on an element that was empty.
		Element instVerElement = (Element)(doc.getElementsByTagName("installerversion")).item(0);
		instVerElement.setTextContent(installerVersionNo.trim());

	}

	/**
	 * Scans every product entry whose code matches, ignoring case and surrounding spaces, and
	 * returns the first matching entry's umbrellaproduct text; matching entries without that
	 * element are passed over, and null means none had one.
	 */
	public String getUmbrellaProduct(String productCode) {

		for (int i=0; i < (productNodes.getLength()); i++) {
	        Node codenode = (((Element)productNodes.item(i)).getElementsByTagName("code")).item(0);
	        if ((((Text)(codenode.getFirstChild())).getData().trim()).compareToIgnoreCase(productCode.trim()) == 0){
	        	Node umbrella = (((Element)productNodes.item(i)).getElementsByTagName("umbrellaproduct")).item(0); 
	        	if (umbrella != null){
	        	return ((Text)umbrella.getFirstChild()).getData().trim();
	        	}
	        }
	    }
		
		return null;

	}
	/**
	 * Each product entry contributes its code once; entries sharing a code collapse in the set,
	 * but codes that differ only in case are kept as separate values.
	 */
	public HashSet getProducts(){
		HashSet productCodes = new HashSet();
		for (int i=0; i < (productNodes.getLength()); i++) {
	        Node codenode = (((Element)productNodes.item(i)).getElementsByTagName("code")).item(0);
	        productCodes.add(((Text)(codenode.getFirstChild())).getData().trim());
	    }
		
		return productCodes;
		 
	}
	
	/*	The purpose of this method is to get the product
	 * name of the latest version for the specified product code
	 * 
	 * 
	 */
	public String getProductName(String productCode) {
		
		// Finds the latest version first, then returns the name from the first entry whose code
		// matches and whose first version number equals it exactly; with no matching code the loop
		// never compares and the result is null.
		String sVersion = getProductLatestVersion(productCode);

		for (int i=0; i < (productNodes.getLength()); i++) {
	        Node codeNode = (((Element)productNodes.item(i)).getElementsByTagName("code")).item(0);
	        Element productElement = (Element)productNodes.item(i);
	        // Looked up before the code test, so every product entry in the list must have a
	        // version with a number child or this line throws.
	        Node verNoNode = ((Element)productElement.getElementsByTagName("version").item(0)).getElementsByTagName("number").item(0);         

	        if ((((Text)(codeNode.getFirstChild())).getData().trim()).compareToIgnoreCase(productCode.trim()) == 0){
	        	if((((Text)(verNoNode.getFirstChild())).getData().trim()).compareTo(sVersion) == 0){
		        	Node nameNode = productElement.getElementsByTagName("name").item(0);
					return ((Text)nameNode.getFirstChild()).getData().trim(); 
	        	}
	        }
	    }
		
		return null;
	}

	/*	The purpose of this method is to get the latest product
	 * version number for the specified product code
	 * 
	 * 
	 */
	
	public String getProductLatestVersion(String productCode) {
		
		// Folds compareVersions over the first version number of each matching entry; for entries
		// "1.0.0.F01.0" then "1.0.1.F01.0" the third part 1 beats 0 and the second string is
		// returned. Null when no code matches.
		String sLatestVersion = null;
		
		for (int i=0; i < (productNodes.getLength()); i++) {
	        Node codenode = (((Element)productNodes.item(i)).getElementsByTagName("code")).item(0);
	        
	        if ((((Text)(codenode.getFirstChild())).getData().trim()).compareToIgnoreCase(productCode.trim()) == 0){
	        	Element productElement = (Element)productNodes.item(i);
	        	Node verNoNode = ((Element)productElement.getElementsByTagName("version").item(0)).getElementsByTagName("number").item(0);         
	        	if((sLatestVersion == null)){
	        		sLatestVersion = ((Text)(verNoNode.getFirstChild())).getData().trim() ;
	        	} 
	        	else{
	        		sLatestVersion = this.compareVersions(sLatestVersion, ((Text)(verNoNode.getFirstChild())).getData().trim() );
	        	}
	        }
	    }
		
		return sLatestVersion;
	
	}
	
	/**
	 * Returns whichever string is newer by comparing, in order, the first three parts, the number
	 * in the fourth part after its leading letter, and the fifth part, all numerically. On a full
	 * tie sNewVersion is returned. Example: "1.0.0.F01.2" against "1.0.0.I01.1" ties on 1, 0, 0
	 * and 1, then 2 > 1 keeps the current one; the build letters play no part.
	 */
	private String compareVersions(String sCurrentVersion, String sNewVersion){
		
	    int  iCurrMajVer,iNewMajVer;
	    int  iCurrMinVer1,iNewMinVer1;
	    int  iCurrMinVer2,iNewMinVer2;
	    int  iCurrPTSVer,iNewPTSVer;
	    int  iCurrPTSRelease,iNewPTSRelease;
	    char EvalPRPTSVer;

		       
	    // Every string must have at least five parts, since getVersionNo calls nextToken up to
	    // five times and a shorter string makes the tokenizer throw.
	    iCurrMajVer = getVersionNo(sCurrentVersion, 0);
		iNewMajVer = getVersionNo(sNewVersion, 0);
		iCurrMinVer1 = getVersionNo(sCurrentVersion, 1);
		iNewMinVer1 = getVersionNo(sNewVersion, 1);
		iCurrMinVer2 = getVersionNo(sCurrentVersion, 2);
		iNewMinVer2=getVersionNo(sNewVersion, 2);
		iCurrPTSVer = getVersionNo(sCurrentVersion, 3);
		iNewPTSVer = getVersionNo(sNewVersion, 3);
		iCurrPTSRelease = getVersionNo(sCurrentVersion, 4);
		iNewPTSRelease = getVersionNo(sNewVersion, 4);
		
		if(iCurrMajVer == iNewMajVer){
			if(iCurrMinVer1 == iNewMinVer1){
				if(iCurrMinVer2 == iNewMinVer2){
					EvalPRPTSVer = EvalPTSVer(iCurrPTSVer,iNewPTSVer);
					if(EvalPRPTSVer == SAME_VER){
		        	    if(iCurrPTSRelease > iNewPTSRelease)
		        	    	return sCurrentVersion;
		        	    else
		        	    	return sNewVersion;	
		        	}
					else{
		        	    if(EvalPRPTSVer == CURR_NEWER)
		        	    	return sCurrentVersion;
		        	    else
		        	    	return sNewVersion;	
		        	}
				}
				else{
					// Ties on earlier parts reach here only when this part differs, so the else
					// branch always means the new string is higher.
					if(iCurrMinVer2 > iNewMinVer2)
						return sCurrentVersion;
					else
						return sNewVersion;	
				}
			}
			else{
				if(iCurrMinVer1 > iNewMinVer1)
					return sCurrentVersion;
				else
					return sNewVersion;	
			}
		}
		else{	
	        if(iCurrMajVer > iNewMajVer)
	        	return sCurrentVersion;
	        else
	        	return sNewVersion;	
		}	    
		   
	}		
	
		/**
		 * Returns part iNum (zero-based) by calling nextToken iNum+1 times; StringTokenizer treats
		 * consecutive dots as one delimiter, so "1..0" has two parts, not three.
		 */
		private int getVersionNo(String sVer, int iNum)
	{
	    String  sNum = "";
	    int     iVerNum;
	    
	    StringTokenizer stVer = new StringTokenizer(sVer, ".");
	 
	    for(int i = 0; i < iNum+1; i++){
	    	sNum = stVer.nextToken();
	    }

	    // The fourth part carries a build type letter before its number
	    if(iNum == 3){
	    	sNum = sNum.substring(1);
	    }
	    
	    // Leading zeros are accepted, so "01" and "1" give the same value; a fourth part of just a
	    // letter leaves an empty string and the parse throws NumberFormatException.
	    iVerNum = Integer.valueOf(sNum).intValue();
	    return  iVerNum;

	}

	/**
	 * Compares the numeric fourth parts only, giving SAME_VER, CURR_NEWER when the current one is
	 * larger, or CURR_OLDER.
	 */
	private char EvalPTSVer( int iCurrPTSVer, int iNewPTSVer)
	{
	    if(iCurrPTSVer == iNewPTSVer)
	        return SAME_VER;
	    else if(iCurrPTSVer > iNewPTSVer){
	        return CURR_NEWER;
	    }
	    else{
	        return CURR_OLDER;
	    }
	}
	
	/* 	Responsible for retrieving all available versions of
	 * 	specified product service.
	 * 	 * 
	 */
	public HashSet getProductVersions(String productCode) {
		

		// Each matching product entry contributes only the number of its first version element.
		return getVersions(productNodes, "code", productCode);
	}
	
	/*	Retrieves date of installation of a product
	 * 
	 * 
	 */
	
	public Date getProductInstallDate(String productCode, String productVersionNo) {
		
		// Walks every version under each entry whose code matches and scans its children in order;
		// a number that differs ends the scan of that version, and a match looks at the later
		// siblings for dateinstalled. The version argument is compared exactly, with no trimming
		// or case folding.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy-HH:mm");
		ParsePosition parsePos = new ParsePosition(0);

		for (int i=0; i < (productNodes.getLength()); i++) {
	        Node codenode = (((Element)productNodes.item(i)).getElementsByTagName("code")).item(0);
	        if ((((Text)(codenode.getFirstChild())).getData().trim()).compareToIgnoreCase(productCode.trim()) == 0){
	        	Element productElement = (Element)productNodes.item(i);	
	        	NodeList versionNodes = productElement.getElementsByTagName("version");
	        			
	        	for(int n = 0; n < versionNodes.getLength();n++){
	        		Node versionNode = versionNodes.item(n);	        		
	        		NodeList verChilds = versionNode.getChildNodes();
	        		int j= 0;
	        		while(j < verChilds.getLength()) {
	        			Node verChild = verChilds.item(j);
	        			j++;
	        			// Only a dateinstalled that comes after number is found, which holds for
	        			// entries written by addProduct.
	        			if(verChild.getNodeName() == "number"){
	        			    Text verNoText = (Text)(verChild.getFirstChild());
	        			    String sPRVersionNo = verNoText.getData().trim();
	        			    
	        		    	if(productVersionNo.compareTo(sPRVersionNo) != 0)
	        		    		break;
	        		    	else {
	        		    		int m= j;
	        		    		while(m < verChilds.getLength()) {
	        		    			verChild = verChilds.item(m);
	        		    			m++;
	        		    			if(verChild.getNodeName() == "dateinstalled"){
	            			    	 	Text instDateText = (Text)(verChild.getFirstChild());
	            			    	 	// parse with a ParsePosition returns null instead of
	            			    	 	// throwing when the text does not fit the pattern, so a
	            			    	 	// malformed date comes back as null.
	            			    	 	return (dateFormatter.parse(instDateText.getData().trim(), parsePos));
	        		    			}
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
	 * Always appends a new entry holding code, name and one version with the current local time at
	 * minute precision, even when the code already exists; several versions of one product
	 * therefore live in separate product entries. Values are stored untrimmed.
	 */
	public void addProduct(String productCode, String productName, String productVersionNo){
		
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy-HH:mm");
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
	  	
	  	// Reassigning ties the cached list to the current doc, which matters after
	  	// createProductRepository replaced the tree without touching productNodes.
	  	productNodes = doc.getElementsByTagName("product");
	}
	
	/**
	 * Removes every entry whose code matches, ignoring case; after a removal the live list shrinks
	 * and i-- re-examines the index. Example: entries A, A, B with A deleted: index 0 goes, index
	 * 0 again goes, then B at index 0 stays.
	 */
	public void deleteProduct(String productCode){
		
		for (int i=0; i < (productNodes.getLength()); i++) {
	        Node codeNode = (((Element)productNodes.item(i)).getElementsByTagName("code")).item(0);
	        Text codeText = (Text)(codeNode.getFirstChild());
	        if ((codeText.getData().trim()).compareToIgnoreCase(productCode.trim()) == 0) {
	        	root.removeChild(productNodes.item(i));
	        	productNodes = doc.getElementsByTagName("product");
	        	i--;
	        }
	    }
	}

	/**
	 * Matches on the first version number only, comparing its untrimmed text content exactly; the
	 * removal shrinks the live list, so i-- keeps the next entry from being skipped.
	 */
	public void deleteProductVersion(String productCode, String productVersionNo){
		
		for (int i=0; i < (productNodes.getLength()); i++) {
	        Node codenode = (((Element)productNodes.item(i)).getElementsByTagName("code")).item(0);
	        if ((((Text)(codenode.getFirstChild())).getData().trim()).compareToIgnoreCase(productCode.trim()) == 0){
	        	Element productElement = (Element)productNodes.item(i);
	        	Node verNoNode = ((Element)productElement.getElementsByTagName("version").item(0)).getElementsByTagName("number").item(0); 
        		if(verNoNode.getTextContent().compareTo(productVersionNo) == 0){
        			root.removeChild(productNodes.item(i));
        			i--;
        		}
	        }
	    }
	}
	/**
	 * Gathers the untrimmed patch ids from every entry whose code matches ignoring case and whose
	 * first version number equals productVersionNo exactly; getElementsByTagName also finds patch
	 * elements nested at any depth in the entry.
	 */
	public HashSet getProductPatches(String productCode, String productVersionNo)
	{
		
		HashSet productPatches = new HashSet();
		
		for(int j = 0; j < productNodes.getLength(); j++){
			
			Element productElement = (Element)productNodes.item(j);
	    	Element codeElement = (Element)productElement.getElementsByTagName("code").item(0);
	    	Text codeText = (Text)codeElement.getFirstChild();
			if(productCode.compareToIgnoreCase(codeText.getData().trim()) == 0 &&
				productVersionNo.compareTo(getVersionNo(productElement)) == 0){


				NodeList patchList = productElement.getElementsByTagName("patch");

				for(int i = 0; i < patchList.getLength();i++){
					Element patchElement = (Element)patchList.item(i);
					Element patchIDElement = (Element)patchElement.getElementsByTagName("id").item(0);
					Text patchIDText = (Text)patchIDElement.getFirstChild();
					productPatches.add(patchIDText.getData());
				}

			}

		}
		return productPatches;

	}
	
	/*	Retrieves date of installation of a product patch
	 * 
	 * 
	 */
	
	public Date getProductPatchInstallDate(String productCode, String productVersionNo, String patchID) {
		// Looks only at the first entry matching code and version; null when there is no such
		// entry or no such patch.
		return getPatchInstallDate(getVersionEntry(productNodes, "code", productCode, productVersionNo), patchID);
	}
	
	public void addProductPatch(String productCode, String productVersionNo, String patchID)
	{
		// When no entry matches, addPatch returns without adding anything and the caller gets no
		// signal.
		addPatch(getVersionEntry(productNodes, "code", productCode, productVersionNo), patchID);
	}


	/**
	 * Component names collapse in the set the same way product codes do in getProducts.
	 */
	public HashSet getComponents(){
		HashSet componentNames = new HashSet();
		for (int i=0; i < (componentNodes.getLength()); i++) {
	        Node nameNode = (((Element)componentNodes.item(i)).getElementsByTagName("name")).item(0);
	        componentNames.add(((Text)(nameNode.getFirstChild())).getData().trim());
	    }
		
		return componentNames;
		 
	}
	/**
	 * Same fold as getProductLatestVersion, keyed on the component's name instead of a code.
	 */
	public String getComponentLatestVersion(String componentName) {
		String sLatestVersion = null;
		
		for (int i=0; i < (componentNodes.getLength()); i++) {
	        Node nameNode = (((Element)componentNodes.item(i)).getElementsByTagName("name")).item(0);
	        
	        if ((((Text)(nameNode.getFirstChild())).getData().trim()).compareToIgnoreCase(componentName.trim()) == 0){
	        	Element componentElement = (Element)componentNodes.item(i);
	        	Node verNoNode = ((Element)componentElement.getElementsByTagName("version").item(0)).getElementsByTagName("number").item(0);         
	        	if((sLatestVersion == null)){
	        		sLatestVersion = ((Text)(verNoNode.getFirstChild())).getData().trim() ;
	        	} 
	        	else{
	        		sLatestVersion = this.compareVersions(sLatestVersion, ((Text)(verNoNode.getFirstChild())).getData().trim() );
	        	}
	        }
	    }
		
		return sLatestVersion;
	
	}
	
	/* 	Responsible for retrieving all available versions of
	 * 	specified component.
	 * 	 * 
	 */
	public HashSet getComponentVersions(String componentName) {
		

		// Components are keyed by their name element, where products use code.
		return getVersions(componentNodes, "name", componentName);
	}
	
	/*	Retrieves date of installation of a component
	 * 
	 * 
	 */
	
	public Date getComponentInstallDate(String componentName, String componentVersionNo) {
		
		// Same scan as getProductInstallDate over component entries, with the same ordering rule
		// and null on no match or unparsable date.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy-HH:mm");
		ParsePosition parsePos = new ParsePosition(0);

		for (int i=0; i < (componentNodes.getLength()); i++) {
	        Node namenode = (((Element)componentNodes.item(i)).getElementsByTagName("name")).item(0);
	        if ((((Text)(namenode.getFirstChild())).getData().trim()).compareToIgnoreCase(componentName.trim()) == 0){
	        	Element componentElement = (Element)componentNodes.item(i);	
	        	NodeList versionNodes = componentElement.getElementsByTagName("version");
	        			
	        	for(int n = 0; n < versionNodes.getLength();n++){
	        		Node versionNode = versionNodes.item(n);	        		
	        		NodeList verChilds = versionNode.getChildNodes();
	        		int j= 0;
	        		while(j < verChilds.getLength()) {
	        			Node verChild = verChilds.item(j);
	        			j++;
	        			if(verChild.getNodeName() == "number"){
	        			    Text verNoText = (Text)(verChild.getFirstChild());
	        			    String sPRVersionNo = verNoText.getData().trim();
	        			    
	        		    	if(componentVersionNo.compareTo(sPRVersionNo) != 0)
	        		    		break;
	        		    	else {
	        		    		int m= j;
	        		    		while(m < verChilds.getLength()) {
	        		    			verChild = verChilds.item(m);
	        		    			m++;
	        		    			if(verChild.getNodeName() == "dateinstalled"){
	            			    	 	Text instDateText = (Text)(verChild.getFirstChild());
	            			    	 	return (dateFormatter.parse(instDateText.getData().trim(), parsePos));
	        		    			}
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
	 * Adds a component with no module list.
	 */
	public void addComponent(String componentName, String componentVersionNo, String compFileNameList, 
			                 String inUseByName, String inUseByVersionNo )
	{
		addComponent(componentName, componentVersionNo, compFileNameList, inUseByName, inUseByVersionNo, null);

	}
	
	/**
	 * Appends a new component entry even if one with this name and version exists. Children go in
	 * the order filename elements, name, version (number and dateinstalled), then module elements.
	 * Name and version are trimmed, and a comma list such as "a, ,b" gives files a and b because
	 * StringTokenizer skips empty tokens.
	 */
	public void addComponent(String componentName, String componentVersionNo, String compFileNameList, 
                             String inUseByName, String inUseByVersionNo, String moduleList ) {

		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy-HH:mm");
		String dateInstalled = dateFormatter.format(new Date());
		
		Element newComponent = doc.createElement("component");

	  	Element newComponentName = doc.createElement("name");
	  	newComponentName.appendChild(doc.createTextNode(componentName.trim()));

	  	//for each file add a "filename" element
	  	if (compFileNameList != null){
	  		StringTokenizer stList = new StringTokenizer(compFileNameList, ",");
	  		if (stList.countTokens() > 0){
		      while (stList.hasMoreTokens()) {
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
	  		StringTokenizer stList = new StringTokenizer(moduleList, ",");
	  		if (stList.countTokens() > 0){
		      while (stList.hasMoreTokens()) {
		        String moduleName = stList.nextToken();
		        Element newModuleName = doc.createElement("module");
		        newModuleName.appendChild(doc.createTextNode(moduleName.trim()));
				newComponent.appendChild(newModuleName);
		      }
	  		}
	  	}

	  	root.appendChild(newComponent);
 	
	  	doc.getDocumentElement().normalize();
  
	  	// Must come before setComponentInuseBy below, which finds the new entry by scanning
	  	// componentNodes; this also binds the list to the current doc after
	  	// createProductRepository.
	  	componentNodes = doc.getElementsByTagName("component");
  
	  	// The in-use link is added only when both its name and version are given; if earlier
	  	// entries share this name and version, each of them gets the link too.
	  	if((inUseByName != null) && (inUseByVersionNo != null))
	  		setComponentInuseBy(componentName.trim(), componentVersionNo.trim(), inUseByName.trim(), inUseByVersionNo.trim());
	}
	
	/**
	 * Same removal pattern as deleteProduct, matching the name element and ignoring case.
	 */
	public void deleteComponent(String componentName){
		
		for (int i=0; i < (componentNodes.getLength()); i++) {
	        Node nameNode = (((Element)componentNodes.item(i)).getElementsByTagName("name")).item(0);
	        Text nameText = (Text)(nameNode.getFirstChild());
	        if ((nameText.getData().trim()).compareToIgnoreCase(componentName.trim()) == 0) {
	        	root.removeChild(componentNodes.item(i));
	        	componentNodes = doc.getElementsByTagName("component");
	        	i--;
	        }
	    }
	}

	/**
	 * For each entry whose name matches, scans its version children; when a number equals
	 * componentVersionNo exactly, the whole component entry is detached, the list is refetched and
	 * i steps back so the next entry is not skipped.
	 */
	public void deleteComponentVersion(String componentName, String componentVersionNo){
		
		for (int i=0; i < (componentNodes.getLength()); i++) {
	        Node nameNode = (((Element)componentNodes.item(i)).getElementsByTagName("name")).item(0);
	        Text nameText = (Text)(nameNode.getFirstChild());
			if((nameText.getData().trim()).compareToIgnoreCase(componentName.trim()) == 0) {
				Element componentElement = (Element)componentNodes.item(i);
				NodeList versionNodes = componentElement.getElementsByTagName("version");

				for(int n = 0; n < versionNodes.getLength();n++){
					Node versionNode = versionNodes.item(n);
					NodeList verChilds = versionNode.getChildNodes();
					int j= 0;
					while(j < verChilds.getLength()) {
						Node verChild = verChilds.item(j);
						j++;
        			
						if(verChild.getNodeName() == "number"){
							Text verNoText = (Text)(verChild.getFirstChild());
							String compVer = verNoText.getData().trim();
		        		
							if(componentVersionNo.compareTo(compVer) == 0){
	        				
	        					root.removeChild(componentNodes.item(i));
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
	 * Appends an inuseby element with name and version directly under the component element, not
	 * under its version, for every entry whose name matches ignoring case and that has a version
	 * number equal to componentVersionNo. No check for an existing identical link is made, so
	 * repeated calls add duplicates.
	 */
	public void setComponentInuseBy(String componentName, String componentVersionNo, String entityName, String entityVersionNo )
	{
		for (int i=0; i < (componentNodes.getLength()); i++) {
	        Node namenode = (((Element)componentNodes.item(i)).getElementsByTagName("name")).item(0);
	        if ((((Text)(namenode.getFirstChild())).getData().trim()).compareToIgnoreCase(componentName.trim()) == 0){
	        	Element componentElement = (Element)componentNodes.item(i);	
	        	NodeList versionNodes = componentElement.getElementsByTagName("version");
	        			
	        	for(int n = 0; n < versionNodes.getLength();n++){
	        		Node versionNode = versionNodes.item(n);	        		
	        		NodeList verChilds = versionNode.getChildNodes();
	        		int j= 0;
	        		while(j < verChilds.getLength()) {
	        			Node verChild = verChilds.item(j);
	        			j++;
	        			if(verChild.getNodeName() == "number"){
	        			    Text verNoText = (Text)(verChild.getFirstChild());
	        			    String sPRVersionNo = verNoText.getData().trim();
	        			    
	        		    	// The break ends the scan of this version's children; a number that
	        		    	// differs rules the version out.
	        		    	if(componentVersionNo.compareTo(sPRVersionNo) != 0)
	        		    		break;
	        		    	else {
	        		    		  	Element newInUseBy = doc.createElement("inuseby");
	        		    		  	Element newInUseByName = doc.createElement("name");
	        		    		  	Element newInUseByVer = doc.createElement("version");
	        		    		  	newInUseByName.appendChild(doc.createTextNode(entityName.trim()));
	        		    		  	newInUseByVer.appendChild(doc.createTextNode(entityVersionNo.trim()));
	        		    		  	newInUseBy.appendChild(newInUseByName);
	        		    		  	newInUseBy.appendChild(newInUseByVer);
	        		    		  	componentNodes.item(i).appendChild(newInUseBy);
	        		    		  	doc.getDocumentElement().normalize();
	        		    	}
	        		    }
	        		}
	        	}
	        }
	    }
	}

	/**
	 * Removes the first inuseby under a matching component whose trimmed name and version equal
	 * the arguments exactly and returns at once, so at most one link goes per call. The arguments
	 * themselves are not trimmed.
	 */
	public void unsetComponentInuseBy(String componentName, String componentVersionNo, String productName, String productVersionNo )
	{
		for (int i=0; i < (componentNodes.getLength()); i++) {
	        Node namenode = (((Element)componentNodes.item(i)).getElementsByTagName("name")).item(0);
	        if ((((Text)(namenode.getFirstChild())).getData().trim()).compareToIgnoreCase(componentName.trim()) == 0){
	        	Element componentElement = (Element)componentNodes.item(i);	
	        	NodeList versionNodes = componentElement.getElementsByTagName("version");
	        			
	        	for(int n = 0; n < versionNodes.getLength();n++){
	        		Node versionNode = versionNodes.item(n);	        		
	        		NodeList verChilds = versionNode.getChildNodes();
	        		int j= 0;
	        		while(j < verChilds.getLength()) {
	        			Node verChild = verChilds.item(j);
	        			j++;
	        			if(verChild.getNodeName() == "number"){
	        			    Text verNoText = (Text)(verChild.getFirstChild());
	        			    String sPRVersionNo = verNoText.getData().trim();
	        			    
	        		    	if(componentVersionNo.compareTo(sPRVersionNo) != 0)
	        		    		break;
	        		    	else {
	        		    		  	// Searches every inuseby in the component entry; links are
	        		    		  	// kept per entry, not per version, so the version check above
	        		    		  	// only selects the entry.
	        		    		  	NodeList inuseByList = componentElement.getElementsByTagName("inuseby");
	        					
	        		    		  	for(int m = 0; m < inuseByList.getLength();m++){
	        		    		  		
	        		    		  		Element inuseByElement = (Element)inuseByList.item(m);
	        		    		  		Element prodCodeElement = (Element)inuseByElement.getElementsByTagName("name").item(0);
	        		    		  		Element prodVerElement = (Element)inuseByElement.getElementsByTagName("version").item(0);
	        		    		  		String sPRProdName = ((Text)(prodCodeElement.getFirstChild())).getData().trim();
	        		    		  		String sPRProdVer = ((Text)(prodVerElement.getFirstChild())).getData().trim();
	        		    		  		if( (sPRProdName.compareTo(productName) == 0) && (sPRProdVer.compareTo(productVersionNo) == 0)){ 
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
	}
	
	
	/**
	 * Collects in-use names, untrimmed, from every entry with this name regardless of version; the
	 * version recorded in each link is not returned.
	 */
	public HashSet getComponentInuseBy(String componentName)
	{
		HashSet inuseBy = new HashSet();
		
		for(int j = 0; j < componentNodes.getLength(); j++){
			
			Element componentElement = (Element)componentNodes.item(j);
	    	Element nameElement = (Element)componentElement.getElementsByTagName("name").item(0);
	    	Text nameText = (Text)nameElement.getFirstChild();
			if(componentName.compareToIgnoreCase(nameText.getData().trim()) == 0){


				NodeList inuseByList = componentElement.getElementsByTagName("inuseby");

				for(int i = 0; i < inuseByList.getLength();i++){
					Element inuseByElement = (Element)inuseByList.item(i);
					Element prodCodeElement = (Element)inuseByElement.getElementsByTagName("name").item(0);
					Text prodCodeText = (Text)prodCodeElement.getFirstChild();
					inuseBy.add(prodCodeText.getData());
				}

			}

		}
		return inuseBy;

	}

	/**
	 * Like the single-argument form, but only entries holding a version number equal to
	 * componentVersionNo exactly contribute names.
	 */
	public HashSet getComponentInuseBy(String componentName, String componentVersionNo)
	{
		HashSet inuseBy = new HashSet();
		
		for (int i=0; i < (componentNodes.getLength()); i++) {
	        Node namenode = (((Element)componentNodes.item(i)).getElementsByTagName("name")).item(0);
	        if ((((Text)(namenode.getFirstChild())).getData().trim()).compareToIgnoreCase(componentName.trim()) == 0){
	        	Element componentElement = (Element)componentNodes.item(i);	
	        	NodeList versionNodes = componentElement.getElementsByTagName("version");
	        			
	        	for(int n = 0; n < versionNodes.getLength();n++){
	        		Node versionNode = versionNodes.item(n);	        		
	        		NodeList verChilds = versionNode.getChildNodes();
	        		int j= 0;
	        		while(j < verChilds.getLength()) {
	        			Node verChild = verChilds.item(j);
	        			j++;
	        			if(verChild.getNodeName() == "number"){
	        			    Text verNoText = (Text)(verChild.getFirstChild());
	        			    String sPRVersionNo = verNoText.getData().trim();
	        			    
	        		    	if(componentVersionNo.compareTo(sPRVersionNo) != 0)
	        		    		break;
	        		    	else {
	        		    		  	NodeList inuseByList = componentElement.getElementsByTagName("inuseby");
	        					
	        		    		  	for(int m = 0; m < inuseByList.getLength();m++){
	        		    		  		
	        		    		  		Element inuseByElement = (Element)inuseByList.item(m);
	        		    		  		Element prodCodeElement = (Element)inuseByElement.getElementsByTagName("name").item(0);
	        		    		  		Text prodCodeText = (Text)(prodCodeElement.getFirstChild());
	        		    		  		inuseBy.add(prodCodeText.getData());
	        		    		  	}        				
	        		    	}
	        		    }
	        		}
	        	}
	        }
	    }
		return inuseBy;
	}
	
	/**
	 * Returns the matching entry's module names joined by commas, for example modules "a" and "b"
	 * give "a,b". The string is rebuilt for each matching entry, so the last one wins, and a
	 * matching entry with no modules returns null at once.
	 */
	public String getComponentModules(String componentName, String componentVersionNo)
	{
		StringBuffer sbModuleList = null;
		
		for (int i=0; i < (componentNodes.getLength()); i++) {
	        Node namenode = (((Element)componentNodes.item(i)).getElementsByTagName("name")).item(0);
	        if ((((Text)(namenode.getFirstChild())).getData().trim()).compareToIgnoreCase(componentName.trim()) == 0){
	        	Element componentElement = (Element)componentNodes.item(i);	
	        	NodeList versionNodes = componentElement.getElementsByTagName("version");
	        			
	        	for(int n = 0; n < versionNodes.getLength();n++){
	        		Node versionNode = versionNodes.item(n);	        		
	        		NodeList verChilds = versionNode.getChildNodes();
	        		int j= 0;
	        		while(j < verChilds.getLength()) {
	        			Node verChild = verChilds.item(j);
	        			j++;
	        			if(verChild.getNodeName() == "number"){
	        			    Text verNoText = (Text)(verChild.getFirstChild());
	        			    String sPRVersionNo = verNoText.getData().trim();
	        			    
	        		    	if(componentVersionNo.compareTo(sPRVersionNo) != 0)
	        		    		break;
	        		    	else {
	        		    		NodeList moduleList = componentElement.getElementsByTagName("module");
	        		    		if(moduleList.getLength() == 0)
	        		    			return null;
	        					
	        		    		  	for(int m = 0; m < moduleList.getLength();m++){
	        		    		  		
	        		    		  		Element moduleListElement = (Element)moduleList.item(m);
	        		    		  		if(m == 0)
	        		    		  			sbModuleList = new StringBuffer((((Text)moduleListElement.getFirstChild()).getData()).trim());
	        		    		  		else
	        		    		  			sbModuleList.append("," + (((Text)moduleListElement.getFirstChild()).getData().trim()));
	        		    		  	}        				
	        		    	}
	        		    }
	        		}
	        	}
	        }
	    }
		return sbModuleList == null ? null : sbModuleList.toString();
	}
	
	/**
	 * Maps each component name to the version number of every component entry that has an inuseby
	 * whose trimmed name and version equal the arguments exactly. Because the map is keyed by
	 * name, two versions of one component both in use by the product leave only the one scanned
	 * last, and progress is printed to standard output.
	 */
	public HashMap getProductComponents(String productName, String productVersionNo)
	{
		HashMap<String, String> productComponents = new HashMap<String, String>();

		for (int i=0; i < (componentNodes.getLength()); i++) {
	        Node namenode = (((Element)componentNodes.item(i)).getElementsByTagName("name")).item(0);
		    String sComponentName = (((Text)(namenode.getFirstChild())).getData().trim());
	    	System.out.println("getProductComponents - Component Name: " + sComponentName);
	    	Element componentElement = (Element)componentNodes.item(i);	
	    	NodeList versionNodes = componentElement.getElementsByTagName("version");
    			
	    	for(int n = 0; n < versionNodes.getLength();n++){
	    		Node versionNode = versionNodes.item(n);	        		
	    		NodeList verChilds = versionNode.getChildNodes();
	    		int j= 0;
	    		while(j < verChilds.getLength()) {
	    			Node verChild = verChilds.item(j);
	    			j++;
	    			if(verChild.getNodeName() == "number"){
	    				Text verNoText = (Text)(verChild.getFirstChild());
	   			    	String sComponentVer = verNoText.getData().trim();
	   			    	
	   			    	System.out.println("getProductComponents - Component Version: " + sComponentVer);
  		    		    // The in-use links are read per version number found, but they belong to
  		    		    // the entry, so the same links are checked again for each number.
  		    		    NodeList inuseByList = componentElement.getElementsByTagName("inuseby");

  		    		    System.out.println("Checking inuseby <<<");
  		    		  	for(int m = 0; m < inuseByList.getLength();m++){
	        		    		  		
  		    		  		Element inuseByElement = (Element)inuseByList.item(m);
  		    		  		Element prodCodeElement = (Element)inuseByElement.getElementsByTagName("name").item(0);
  		    		  		Element prodVerElement = (Element)inuseByElement.getElementsByTagName("version").item(0);
  		    		  		String sPRProdName = ((Text)(prodCodeElement.getFirstChild())).getData().trim();
  		    		  		String sPRProdVer = ((Text)(prodVerElement.getFirstChild())).getData().trim();
  		    		  		if( (sPRProdName.compareTo(productName) == 0) && (sPRProdVer.compareTo(productVersionNo) == 0)){ 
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
	 * Returns the comma-joined file names of matching entries, rebuilding the string for each so
	 * the last matching entry wins; a matching entry with no filename elements returns null at
	 * once.
	 */
	public String getCompFileNames(String componentName, String componentVer){

		StringBuffer sbFileNameList = null;
		
		for (int i=0; i < (componentNodes.getLength()); i++) {
	        Node nameNode = (((Element)componentNodes.item(i)).getElementsByTagName("name")).item(0);
	        Text nameText = (Text)(nameNode.getFirstChild());
	        if ((nameText.getData().trim()).compareToIgnoreCase(componentName.trim()) == 0) {
	        	Element componentElement = (Element)componentNodes.item(i);	
	        	NodeList versionNodes = componentElement.getElementsByTagName("version");
	        			
	        	for(int n = 0; n < versionNodes.getLength();n++){
	        		Node versionNode = versionNodes.item(n);	        		
	        		NodeList verChilds = versionNode.getChildNodes();
	        		int j= 0;
	        		while(j < verChilds.getLength()) {
	        			Node verChild = verChilds.item(j);
	        			j++;
	        			if(verChild.getNodeName() == "number"){
	        				Text verNoText = (Text)(verChild.getFirstChild());
	        				String sCompVer = verNoText.getData().trim();
	        				if(componentVer.compareTo(sCompVer) == 0){
	        					NodeList fileNameList = componentElement.getElementsByTagName("filename");
	        					if(fileNameList.getLength() == 0)
	        						return null;
        					
	        					for(int m = 0; m < fileNameList.getLength();m++){
        		    		  		
	        						Element fileNameListElement = (Element)fileNameList.item(m);
	        						if(m == 0)
	        							sbFileNameList = new StringBuffer((((Text)fileNameListElement.getFirstChild()).getData()).trim());
	        						else
	        							sbFileNameList.append("," + (((Text)fileNameListElement.getFirstChild()).getData().trim()));
	        					}
        					
	        				}
	        			}
	        		}
	        	}
	        }
		}	
		return sbFileNameList == null ? null : sbFileNameList.toString();
	}
	/**
	 * Like the two-argument form but ignores version, so the file list of the last entry with this
	 * name is returned.
	 */
	public String getCompFileNames(String componentName){

		StringBuffer sbFileNameList = null;
		
		for (int i=0; i < (componentNodes.getLength()); i++) {
	        Node nameNode = (((Element)componentNodes.item(i)).getElementsByTagName("name")).item(0);
	        Text nameText = (Text)(nameNode.getFirstChild());
	        if ((nameText.getData().trim()).compareToIgnoreCase(componentName.trim()) == 0) {
	        	Element componentElement = (Element)componentNodes.item(i);	
	        	NodeList fileNameList = componentElement.getElementsByTagName("filename");
	        	if(fileNameList.getLength() == 0)
	        		return null;
    					
				for(int m = 0; m < fileNameList.getLength();m++){
	  		    		  		
					Element fileNameListElement = (Element)fileNameList.item(m);
					if(m == 0)
						sbFileNameList = new StringBuffer((((Text)fileNameListElement.getFirstChild()).getData()).trim());
					else
						sbFileNameList.append("," + (((Text)fileNameListElement.getFirstChild()).getData().trim()));
				}
	        }
		}	
		return sbFileNameList == null ? null : sbFileNameList.toString();
	}
	
	/**
	 * Component counterpart of getProductPatches, keyed by name and the entry's first version
	 * number.
	 */
	public HashSet getComponentPatches( String componentName, String componentVersionNo )
	{
		HashSet componentPatches = new HashSet();

		for(int j = 0; j < componentNodes.getLength(); j++){

			Node nameNode = (((Element)componentNodes.item(j)).getElementsByTagName("name")).item(0);
	        Text nameText = (Text)(nameNode.getFirstChild());
			if(componentName.compareToIgnoreCase(nameText.getData().trim()) == 0 &&
				componentVersionNo.compareTo(getVersionNo((Element)componentNodes.item(j))) == 0){


				NodeList patchList = ((Element)componentNodes.item(j)).getElementsByTagName("patch");

				for(int i = 0; i < patchList.getLength();i++){
					Node patchIDNode = ((Element)patchList.item(i)).getElementsByTagName("id").item(0);
					Text patchIDText = (Text)(patchIDNode.getFirstChild());
					componentPatches.add(patchIDText.getData());
				}

			}

		}
		return componentPatches;
	}
	
	/**
	 * Looks only at the first entry matching name and version; null when either the entry or the
	 * patch is missing.
	 */
	public Date getComponentPatchInstallDate( String componentName, String componentVersionNo, String patchID)
	{
		return getPatchInstallDate(getVersionEntry(componentNodes, "name", componentName, componentVersionNo), patchID);
	}
	
	public void addComponentPatch( String componentName, String componentVersionNo, String patchID )
	{
		// Silently does nothing when no entry matches name and version.
		addPatch(getVersionEntry(componentNodes, "name", componentName, componentVersionNo), patchID);
	}
	
	/*	Returns the trimmed number of the entry's first version element. Shared with DBProdRepo.
	 */
	static String getVersionNo(Element entryElement)
	{
		// Throws when the entry has no version element or that version has no number child.
		Node verNoNode = ((Element)entryElement.getElementsByTagName("version").item(0)).getElementsByTagName("number").item(0);
		return ((Text)(verNoNode.getFirstChild())).getData().trim();
	}
	
	/*	Returns the trimmed first version number of every entry whose keyTag text matches key,
	 * ignoring case and surrounding spaces. Shared with DBProdRepo.
	 */
	static HashSet getVersions(NodeList entryNodes, String keyTag, String key)
	{
		// Equal version strings from several entries collapse into one set member.
		HashSet versions = new HashSet();
		
		for (int i=0; i < (entryNodes.getLength()); i++) {
	        Element entryElement = (Element)entryNodes.item(i);
	        Node keyNode = entryElement.getElementsByTagName(keyTag).item(0);
	        if ((((Text)(keyNode.getFirstChild())).getData().trim()).compareToIgnoreCase(key.trim()) == 0)
	        	versions.add(getVersionNo(entryElement));
	    }
		return versions;
	}
	
	/*	Returns the first entry whose keyTag text matches key as in getVersions and whose first
	 * version number is versionNo, or null.
	 */
	static Element getVersionEntry(NodeList entryNodes, String keyTag, String key, String versionNo)
	{
		// The key is compared ignoring case and spaces, but versionNo must equal the stored
		// trimmed number exactly.
		for (int i=0; i < (entryNodes.getLength()); i++) {
	        Element entryElement = (Element)entryNodes.item(i);
	        Node keyNode = entryElement.getElementsByTagName(keyTag).item(0);
	        if (((((Text)(keyNode.getFirstChild())).getData().trim()).compareToIgnoreCase(key.trim()) == 0) &&
	        	(getVersionNo(entryElement).compareTo(versionNo) == 0))
	        	return entryElement;
	    }
		return null;
	}
	
	/*	Appends a patch with its id and the current time as dateinstalled to the entry, if any.
	 */
	static void addPatch(Element entryElement, String patchID)
	{
		// Uses the entry's own owner document rather than the doc field, so it works for any tree
		// the entry belongs to; the patch goes after every existing child of the entry.
		if (entryElement == null)
			return;
		Document doc = entryElement.getOwnerDocument();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy-HH:mm");
		Element newPatch = doc.createElement("patch");
		Element newPatchID = doc.createElement("id");
		newPatchID.appendChild(doc.createTextNode(patchID.trim()));
		Element newPatchInstallDate = doc.createElement("dateinstalled");
		newPatchInstallDate.appendChild(doc.createTextNode(dateFormatter.format(new Date())));
		newPatch.appendChild(newPatchID);
		newPatch.appendChild(newPatchInstallDate);
		entryElement.appendChild(newPatch);
		doc.getDocumentElement().normalize();
	}
	
	/*	Returns the install date of the entry's patch, or null when the entry or the patch is not there.
	 */
	static Date getPatchInstallDate(Element entryElement, String patchID)
	{
		// Matches the first patch whose trimmed id equals the trimmed patchID; the date is parsed
		// with the same pattern addPatch writes, and a mismatching text gives null.
		if (entryElement == null)
			return null;
		NodeList patchList = entryElement.getElementsByTagName("patch");
		for(int i = 0; i < patchList.getLength();i++){
			Element patchElement = (Element)patchList.item(i);
			Text patchIDText = (Text)(patchElement.getElementsByTagName("id").item(0).getFirstChild());
			if(patchIDText.getData().trim().compareTo(patchID.trim()) == 0){
				Text instDateText = (Text)(patchElement.getElementsByTagName("dateinstalled").item(0).getFirstChild());
				return (new SimpleDateFormat("dd-MM-yyyy-HH:mm").parse(instDateText.getData().trim(), new ParsePosition(0)));
			}
		}
		return null;
	}
	
	/**
	 * Manual exercise of the class: parses a version, reads the repository from a fixed directory
	 * and prints its products and components, then builds a new tree in memory, edits it and
	 * writes it out.
	 */
	public static void main(String[] args) {

  		// Call the parseVersionNo method
  		System.out.println(">>> Calling parseVersioNo on 1.02.3.00"); 
  		int version[]=new int[4];
  		try {
			version = parseVersionNo("01.2.3.0");
		} catch (Exception e) {
		
			e.printStackTrace();
		}
  		for(int i=0; i < version.length;i++)
  		System.out.print(version[i]+" ");

  		// Create the ProdRepo object via the constructor
  		System.out.println("\n>>> Calling ProdRepo constructor...");
  		ProdRepo PR = new ProdRepo("D:\\data\\installer test");
  		
  		// Read the product repository XML file
  		System.out.println(">>> Reading existing Product Repository...");
  		try {
			PR.readProductRepository();
		} catch (Exception e) {
			e.printStackTrace();
		}

  		System.out.println("\t Base Directory = " + PR.getBaseDirectory());
  		System.out.println("\t Installer Version = " + PR.getInstallerVersion());
  		
  		// Get all of the products from the repository
  		System.out.println("\n>>> Getting products from Product Repository...");
  		HashSet productCodes = PR.getProducts();

  		// Iterate through the products
  		Iterator it = productCodes.iterator();
  		while (it.hasNext()) {
  		    String prodCode = it.next().toString();
  		    String prodName = new String(PR.getProductName(prodCode));
  		    String prodVer = new String(PR.getProductLatestVersion(prodCode));
  		    Date prodInstDate = PR.getProductInstallDate(prodCode,prodVer);
  		    System.out.println("Product Code = " + prodCode);
  		    System.out.println("Product Name = " + prodName);
  		    System.out.println("Product version = " + prodVer);
  		    System.out.println("Product install date = " + prodInstDate.toString());
  		    HashSet productPatches = PR.getProductPatches(prodCode, prodVer);
  		    Iterator it2 = productPatches.iterator();
  			while (it2.hasNext()) 
  			    System.out.println("UNC product patch = " + it2.next());
  			
  		    		   HashSet prodComp = PR.getComponents();
  		    		   Iterator it3 = prodComp.iterator();
		  		    while (it3.hasNext()) {
	  		    	    String compName = it3.next().toString();
	  		    	    System.out.println("Component: " +  compName);
	  		    	    String compVersion = PR.getComponentLatestVersion(compName);
	  		    	    System.out.println("Version: " + compVersion);
	  		    	    String sList = PR.getComponentModules(compName, compVersion);
	  		    	    if (sList == null)
	  		    	    	System.out.println("No Modules");    
	  		    	    else
	  		    	    	System.out.println("Modules: " + sList);
		  			
		  		    }
  		    System.out.println();
  		}

  		// Create a new Product Repository XML file...
  	    System.out.println("\n>>> Create new Product Repository...");
 	    try {
  	    	
 	    	// Replaces the tree read earlier, but pathToProdRepo stays the one given to the
 	    	// constructor; the argument only becomes the basedirectory text.
 	    	PR.createProductRepository("D:\\Data\\test");

  	    }
  	    catch (Exception e) {
  	    }
 	   
	    System.out.println("\nGetting Installer Verion = " + PR.getInstallerVersion());
	    System.out.println(">>> Setting installer version to 1.0.0.F01.0...");
	    // Stored as given; updateInstallerVersion does no format check, so the five-part string is
	    // accepted.
	    PR.updateInstallerVersion("01.00.00.F01.00");
	    System.out.println("Getting new Installer Version = " + PR.getInstallerVersion());
	    PR.updateInstallerVersion("2.0.0.F01.0");
	    System.out.println("Getting updated Installer Version = " + PR.getInstallerVersion());
 	    
	    // Add group of new products and components
	    System.out.println("\n\tAdding new Product...");
	    PR.addProduct("GTL","GeoTAX New", "1.0.0.F01.0");
		
	    System.out.println("\n\tAdding new C1P Component...");
	    // Creates the component with two filename elements and, because both in-use values are
	    // given, one inuseby link.
	    PR.addComponent("C1P", "02.06.0.F01.0", "coders.car,unc.war", "UNC", "1.0.1.F01.0");
	    
	    System.out.println("\tGetting C1P component's filename...");
	    System.out.println("\t\t filename = " + PR.getCompFileNames("C1P"));

	    System.out.println("\n\tSetting C1P Component in use by GTL...");
	    PR.setComponentInuseBy("C1P", "02.06.0.F01.0", "GTL", "1.0.0.F01.0");

	    System.out.println("\n\tUpdateing Base Directory...");
	    PR.updateBaseDirectory("D:\\usr\\sample\\user");
	    
	    System.out.println("\n\tAdding new UNC Component...");
	    PR.addComponent("UNC", "1.0.2.F01.0", "unc.car", "UNC","1.0.1.F01.0","gtl,zkp,cio,nlk");

	    // The UNC entry's link records version 1.0.1.F01.0, so this call, asking for 1.0.2.F01.0,
	    // matches no link and removes nothing.
	    PR.unsetComponentInuseBy("UNC", "1.0.2.F01.0", "UNC", "1.0.2.F01.0");
		
		// Iterate through all of the components and display their names
	    System.out.println("\n>>> Getting list of all Components from Product Repository...");
  		HashSet components = PR.getComponents();
		Iterator itComp = components.iterator();
		while (itComp.hasNext()) {
		    String componentName = itComp.next().toString();
		    System.out.println("\tComponent = " + componentName);
		}
		
	    // Write the product repository to an XML file
	    System.out.println("\n>>> Write Product Repository...");
	    try {
	    	// Writes the new tree over the prodrepo.xml that was read at the start, since both use
	    	// the constructor's directory.
	    	PR.writeProductRepository();
  	    }
  	    catch (Exception e) {
  	    	e.printStackTrace();
  	    }

  	}

}
