package com.g1.install.util;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The G1ProductMetadata class parses the xml metadata file of a product
 * found in the given directory. Once readProdMetadata() is called, the file
 * is read and parsed, and the component elements within the XML document
 * can be queried through this object.
 */
public class G1ProductMetadata
{
	/**
	 * The first installer_version element anywhere in the document is used, not one tied to a
	 * component.
	 */
	private static final String EI_VERSION = "installer_version";
	
	// metadata file element and attribute names
	private static final String IU_TAG = "installation_unit" ;
	private static final String IU_CODE = "code" ;
	private static final String IU_NAME = "name" ;
	private static final String IU_VERSION = "version" ;
	private static final String COMP_TAG = "component" ;
	private static final String COMP_NAME = "name" ;
	private static final String COMP_FILENAME = "filename" ;
	private static final String COMP_VERSION = "version" ;
	private static final String COMP_MODULE = "module" ;

    // full path to CDROM root metadata file
    private String pathToMetadata ;
    private String metadataName ;
    private String prodCode ;

    // reference to the root element in the metadata file
    private Element root = null ;

    // reference to the document object model elements in the metadata file
    private Document doc = null ;

    // reference to a set of nodes that represent the components within xml meta
    private NodeList componentNodes = null ;

    /**
     * Constructs an instance of the G1ProductMetadata Class. 
     * @param path String representing the full path to the directory of the product xml file.
     * @param sProdCode the product code, which also names the product xml file.
     */
    public G1ProductMetadata(String path, String sProdCode)
    {
    	
        // Unlike the other metadata classes, this checks the platform separator, so on Windows a
        // path ending in a backslash is left as is. An empty path throws
        // StringIndexOutOfBoundsException.
        if (path.substring(path.length()-1).compareTo(File.separator) != 0)
        {
            pathToMetadata = path.trim() + File.separator ;
        }
        else
        {
            pathToMetadata = path.trim() ;
        }
        prodCode = sProdCode.toUpperCase() ;
        // The file name uses the code exactly as passed, not the uppercased prodCode. For example,
        // "unc" opens "unc.xml".
        metadataName = sProdCode + ".xml" ;
    }

	
	/**
	 *  Function to open metadata file
	 * @return File object representing metadata file
	 * @throws G1_Exception (code = 7001) if there is a problem locating the metadata file
	 */
	private File openFile() throws G1_Exception
	{
        File file = null ;
        try
        {
            // Creating the File does not check that it exists. A missing file is reported by
            // readProdMetadata as 7002, not 7001.
            file = new File(pathToMetadata+metadataName) ;
        }
        catch (Exception e)
        {
			throw new G1_Exception(7001,
								   G1_ErrorCodeMap.getErrorMessage(7001),
			                       G1_ErrorCodeMap.getSeverityLevel(7001)) ;
        }

        return file ;
        
	} // End open File

    
	/**
     * Function to parse the xml and load document object model
     * @throws G1_Exception (code = 7002) if there is a problem parsing the product metadata file
	 */
	public void readProdMetadata() throws G1_Exception
	{

        // Create a builder factory
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try
        {
            // do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false) ;
            // If the parser rejects either feature, the read fails with 7002 before the file is
            // opened.
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) ;
            // Create the builder and parse the file
            DocumentBuilder builder = factory.newDocumentBuilder() ;
            // Every parse or I/O failure becomes code 7002. doc is replaced only on success.
            doc = builder.parse(openFile()) ;
        }
        catch (Exception e)
        {
			throw new G1_Exception(7002,
			   		               G1_ErrorCodeMap.getErrorMessage(7002),
					               G1_ErrorCodeMap.getSeverityLevel(7002)) ;
        }
        
		// reference the root element
        root = doc.getDocumentElement();
        
        // check top level tag to make sure xml metadata format is valid
        if (root.getTagName().compareTo("IU") != 0)
        {
			// The root tag must be exactly "IU", case-sensitive. On this path componentNodes is
			// left unset, so component queries throw NullPointerException.
			throw new G1_Exception(7002,
		   		               G1_ErrorCodeMap.getErrorMessage(7002),
				               G1_ErrorCodeMap.getSeverityLevel(7002)) ;
        }
        
        // Component elements are collected at any depth.
        componentNodes = doc.getElementsByTagName(COMP_TAG) ;
        
	} // End read metadata
    
    
	/**
	 * 
	 * @return Minimum required installer version.
	 */
    public String getCompInstallerVersion() {
		// This reads doc directly and throws NullPointerException before a successful read or when
		// installer_version is absent or empty.
		Element installerVerElement = (Element)doc.getElementsByTagName(EI_VERSION).item(0);
		Text installerVerText = (Text)installerVerElement.getFirstChild();
		return installerVerText.getData().trim() ;
    }
	
	/**
	 * 
	 * @return product version of the product file passed upon class<br>
	 *         instantiation<br>
	 */
	public String getProductVersion()
	{
		// The first installation_unit in document order is used.
		Element productElement = (Element) doc.getElementsByTagName(IU_TAG).item(0);
		Element versionElement = (Element) productElement.getElementsByTagName(IU_VERSION).item(0);
		Text versionText = (Text) versionElement.getFirstChild();
		return versionText.getData().trim();
	} // End get Product Version

    /**
     * 
     * @return the name of the product specified at construction
     */
    public String getProductName() {
        Element productElement = (Element)doc.getElementsByTagName(IU_TAG).item(0);
        // IU_NAME and COMP_NAME are both "name". Because the search covers all descendants, the
        // unit's own name must come before any nested component name.
        Element prodNameElement = (Element)productElement.getElementsByTagName(IU_NAME).item(0);
        Text prodNameText = (Text)prodNameElement.getFirstChild();
        return  prodNameText.getData().trim();
    }
	/**
	 * Function that extracts the names of all components included in<br>
	 * the product metadata file<br>
	 * @return HashSet of all component names found in xml metadata
	 */
	public HashSet getProductComponents()
	{
        HashSet  componentNames = new HashSet() ;
        
        for (int i = 0; i < componentNodes.getLength(); i++)
		{
        		// Each component needs a name element with text, otherwise this throws
        		// NullPointerException. Duplicate names collapse into one entry.
        		Node nameNode = ((Element) componentNodes.item(i)).getElementsByTagName(COMP_NAME).item(0) ;
        		componentNames.add(((Text)nameNode.getFirstChild()).getData().trim()) ;
        }

        return componentNames ;
	} // End get product components
	
	/**
	 * Function that extracts the file name(s) included<br>
	 * for a component in the product<br>
	 * @param componentName
	 *  
	 * @return String containing a comma separated list of the<br>
	 *         file name(s) for the component specified<br>
	 */
	public String getCompFileNames(String componentName)
	{
		NodeList fileNameNodes ;
		StringBuffer sbFileNameList = null ;
		
		for (int i = 0; i < componentNodes.getLength(); i++)
		{
			Node nameNode = ((Element) componentNodes.item(i)).getElementsByTagName(COMP_NAME).item(0) ;
			Text nameText = (Text) nameNode.getFirstChild() ;

			// The component name match ignores case and surrounding spaces. The loop keeps going
			// after a match, so the last matching component's list is the one returned.
			if (nameText.getData().trim().compareToIgnoreCase(componentName.trim()) == 0)
			{
				fileNameNodes = ((Element) componentNodes.item(i)).getElementsByTagName(COMP_FILENAME);

				if (fileNameNodes.getLength() == 0)
				{
					// A matching component with no filename returns null at once, even if a later
					// component with the same name has files.
					return null ;
				}
		
				for (int j = 0; j < fileNameNodes.getLength(); j++)
				{
					Node compFileNames = fileNameNodes.item(j) ;
					if (j == 0)
					{
						// The first file name starts the buffer and later ones are joined with
						// commas. For example, a.jar and b.jar give "a.jar,b.jar". Commas inside a
						// name are not escaped.
						sbFileNameList = new StringBuffer(((Text) compFileNames.getFirstChild()).getData().trim());
					}
					else
					{
						sbFileNameList.append ("," + ((Text) compFileNames.getFirstChild()).getData().trim());
					}
				}
			}
		}
		// no matching component
		if (sbFileNameList == null)
		{
			return null ;
		}
		return sbFileNameList.toString() ;
	} // End get component file names
	
	/**
	 * Function that extracts the version number<br>
	 * of a component in the product<br>
	 * @param componentName
	 *  
	 * @return String containing the version number of the<br>
	 *         component specified<br>
	 */
	public String getCompVersion(String componentName)
	{
		for (int i = 0; i < componentNodes.getLength(); i++)
		{
			Node nameNode = ((Element) componentNodes.item(i)).getElementsByTagName(COMP_NAME).item(0) ;
			Text nameText = (Text) nameNode.getFirstChild() ;

			if (nameText.getData().trim().compareToIgnoreCase(componentName.trim()) == 0)
			{
				// The first matching component wins. A missing or empty version element throws
				// NullPointerException.
				Node compVersion = ((Element) componentNodes.item(i)).getElementsByTagName(COMP_VERSION).item(0);
				return (((Text) compVersion.getFirstChild()).getData().trim()) ;
			}
		}
		return null ;
	} // End get component version number
	
	/**
	 * Function that extracts the modele name(s) included<br>
	 * for a component in a product listed in xml configuration<br>
	 * metadata
	 * @param componentName
	 * @return String containing a comma separated list of the<br>
	 *         modules for the component specified<br>
	 */
	public String getCompModules(String componentName)
	{
		NodeList moduleNodes ;
		StringBuffer sbModuleList = null ;
		
		for (int i = 0; i < componentNodes.getLength(); i++)
		{
			Node nameNode = ((Element) componentNodes.item(i)).getElementsByTagName(COMP_NAME).item(0) ;
			Text nameText = (Text) nameNode.getFirstChild() ;

			if (nameText.getData().trim().compareToIgnoreCase(componentName.trim()) == 0)
			{
				moduleNodes = ((Element) componentNodes.item(i)).getElementsByTagName(COMP_MODULE);

				// As in getCompFileNames, a matching component with no module elements returns
				// null straight away.
				if (moduleNodes.getLength() == 0)
				{
					return null ;
				}
		
				for (int j = 0; j < moduleNodes.getLength(); j++)
				{
					Node compModules = moduleNodes.item(j) ;
					if (j == 0)
					{
						// Modules are joined with commas in document order. For example, core and
						// ui give "core,ui".
						sbModuleList = new StringBuffer(((Text) compModules.getFirstChild()).getData().trim());
					}
					else
					{
						sbModuleList.append ("," + ((Text) compModules.getFirstChild()).getData().trim());
					}
				}
			}
		}
		// no matching component
		if (sbModuleList == null)
		{
			return null ;
		}
		return sbModuleList.toString() ;
	} // End get component modules
		
	/**
	 * Main for testing
	 * @param args
	 */
	public static void main(String[] args)
	{
        G1ProductMetadata meta = new G1ProductMetadata("D:\\data\\Installer Test\\temp", "unc") ;
		try
		{
			meta.readProdMetadata() ;
		}
		catch (Exception e)
		{
			e.printStackTrace() ;
			return ;
		}
		System.out.println("Minimum installer version => " + meta.getCompInstallerVersion());
		System.out.println("Product Name => " + meta.getProductName());
		System.out.println("UNC version => " + meta.getProductVersion()) ;
		HashSet components = meta.getProductComponents() ;
		
		if (components.isEmpty())
		{
			System.out.println("No Component Exists!");
		}
		Iterator it = components.iterator();
		int i = 1 ;
		
		while (it.hasNext())
		{
			String compName = it.next().toString() ;
			System.out.println("Product Component " + i + " => " + compName) ;
			System.out.println("\tFilenames => " + meta.getCompFileNames(compName)) ;
			System.out.println("\tVersion # => " + meta.getCompVersion(compName)) ;
			System.out.println("\tModules => " + meta.getCompModules(compName)) ;
			i++ ;
		}			
	}
    
} // End Class
