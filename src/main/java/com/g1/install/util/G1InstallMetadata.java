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
 * The G1InstallMetadata class parses the xml installation metadata file
 * found in the given directory. Once readG1Metadata() is called, the file
 * is read and parsed, and the product elements within the XML document
 * can be queried through this object.
 */
public class G1InstallMetadata
{

    // The name of the metadata file on the CDROM
    private final String INST_META_FILE_NAME = "g1metadata.xml" ;

    // full path to CDROM root metadata file
    private String pathToMetadata ;

    // reference to the root element in the metadata file
    private Element root = null ;

    // reference to the document object model elements in the metadata file
    private Document doc = null ;

    // reference to a set of nodes that represent the products within xml meta
    private NodeList productNodes = null ;

    /**
     * Constructs an instance of the G1InstallMetadata Class. 
     * @param path String representing the full path to the directory of the metadata xml file.
     */
    public G1InstallMetadata(String path)
    {
    	
        // An empty path throws StringIndexOutOfBoundsException and a null path throws
        // NullPointerException. Only "/" counts as a trailing separator, so a path ending in a
        // backslash still gets "/" appended.
        if (path.substring(path.length()-1).compareTo("/") != 0)
        {
            pathToMetadata = path.trim() + "/" ;
        }
        else
        {
            pathToMetadata = path.trim() ;
        }
    }

	
	/**
	 *  Function to open metadata file
	 * @return File object representing metadata file
	 * @throws G1_Exception (code = 2001) if there is a problem locating the metadata file
	 */
	private File openFile() throws G1_Exception
	{
        File file = null ;
        try
        {
            // Constructing a File only builds the path and never checks that it exists. A missing
            // file therefore surfaces later as a parse failure (2002), not as 2001.
            file = new File(pathToMetadata+INST_META_FILE_NAME) ;
        }
        catch (Exception e)
        {
			throw new G1_Exception(2001,
								   G1_ErrorCodeMap.getErrorMessage(2001),
			                       G1_ErrorCodeMap.getSeverityLevel(2001)) ;
        }

        return file ;
        
	} // End open File

    
	/**
     * Function to parse the xml and load document object model
     * @throws G1_Exception (code = 2002) if there is a problem parsing the metadata file
	 */
	public void readG1Metadata() throws G1_Exception
	{

        // Create a builder factory
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try
        {
            // do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false) ;
            // If the parser implementation rejects either feature, setFeature throws and the read
            // fails with 2002 before the file is opened.
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) ;
            // Create the builder and parse the file
            DocumentBuilder builder = factory.newDocumentBuilder() ;
            // Any failure here, whether a missing file, an I/O error or malformed XML, is reported
            // only as code 2002. On failure, doc keeps whatever a previous successful read stored.
            doc = builder.parse(openFile()) ;
        }
        catch (Exception e)
        {
			throw new G1_Exception(2002,
			   		               G1_ErrorCodeMap.getErrorMessage(2002),
					               G1_ErrorCodeMap.getSeverityLevel(2002)) ;
        }
        
		// reference the root element
        root = doc.getDocumentElement();
        
        // check top level tag to make sure xml metadata format is valid
        if (root.getTagName().compareTo("g1metadata") != 0)
        {
			// The name check is case-sensitive. When it fails, doc and root already point at the
			// rejected document, but productNodes is left as it was, which is null on a first
			// read.
			throw new G1_Exception(2002,
		   		               G1_ErrorCodeMap.getErrorMessage(2002),
				               G1_ErrorCodeMap.getSeverityLevel(2002)) ;
        }
        
        // This matches product elements at any depth, not just direct children of the root, in
        // document order. Every query method below throws NullPointerException until a read has
        // succeeded.
        productNodes = doc.getElementsByTagName("product") ;
        
	} // End read metadata
    
    
	/**
	 * Function that extracts the codes of all products included on the CDROM<br>
	 * @return HashSet of all product codes found in xml metadata
	 */
	public HashSet getProducts()
	{
        Element  prodElement ;
        HashSet  productNames = new HashSet() ;
        
        // Duplicate codes collapse into one entry and iteration order is unspecified. A product
        // element with no code attribute adds an empty string.
        for (int j = 0; j < productNodes.getLength(); j++)
        {
            prodElement = (Element) productNodes.item(j) ;
            
            productNames.add(prodElement.getAttribute("code")) ;
        }
        
		return productNames ;
	} // End get Products
	
	
	/**
	 * Function that returns the akaname for the passed <br>
	 * product represented by the full product code<br>
	 * returns null if unit code does not exist.<br>
	 * @param productCode
	 * @return String representing the aka name of the<br>
	 *         product represented by the passed product code<br>
	 */
	public String getAkaName(String productCode)
	{
        String akaName ;
		// The code match is exact and case-sensitive, and the first matching product wins. A null
		// productCode throws NullPointerException.
		for (int j = 0; j < productNodes.getLength(); j++)
		{
			if (((Element) productNodes.item(j)).getAttribute("code").compareTo(productCode) == 0)
			{
				// This takes the first akaname element anywhere under the product. A missing or
				// empty akaname throws NullPointerException, and a first child that is not text,
				// such as a comment, throws ClassCastException.
				Text textAkaName = (Text) ((Element) productNodes.item(j)).getElementsByTagName("akaname").item(0).getFirstChild() ;
				akaName = textAkaName.getData().trim() ;
				return akaName ;		    
			}
		}

		return null ;
		
	}	 // End get aka name
	
	
	/**
	 * Function that returns the appropriate G1 platform indicator <br>
	 * for the product represented by the passed product code.<br>
	 * returns null if product code does not exist.<br>
	 * @param productCode, String product code
	 * @return String representing the platform indicator of<br>
	 *         the product represented by the passed product code.<br>
	 */
	public String getPlatformInd(String productCode)
	{
        String platformIndicator ;
		for (int j = 0; j < productNodes.getLength(); j++)
		{
			if (((Element) productNodes.item(j)).getAttribute("code").compareTo(productCode) == 0)
			{
				// Same lookup rules as getAkaName, applied to the first platform_ind element.
				Text textPlatIndicator = (Text) ((Element) productNodes.item(j)).getElementsByTagName("platform_ind").item(0).getFirstChild() ;
				platformIndicator = textPlatIndicator.getData().trim() ;
				return platformIndicator ;		
			}
		}

        return null ;
	}
	
	/**
	 * Function that returns the disk space for the passed <br> 
	 * unit code in Kilobytes
	 * returns 0 if product unit does not exist.<br>
	 * @param productCode
	 * @return long representing the disk space in kilobytes of<br>
	 *         the product represented by the passed product code<br>
	 */
	public long getDiskSpace(String productCode)
	{
        String diskSpace ;
		for (int j = 0; j < productNodes.getLength(); j++)
		{
			if (((Element) productNodes.item(j)).getAttribute("code").compareTo(productCode) == 0)
			{
				// Same lookup rules as getAkaName, applied to the first diskspace element.
				Text textDisk = (Text) ((Element) productNodes.item(j)).getElementsByTagName("diskspace").item(0).getFirstChild() ;
				diskSpace = textDisk.getData().trim() ;
				// The text must be a plain integer, for example "2048" for 2048 KB. A value such
				// as "2048 KB" throws NumberFormatException. An unknown code returns 0, the same
				// as a product that declares 0.
				return Long.parseLong(diskSpace) ;		    
			}
		}

		return 0 ;
	} // End get disk space
	
	/**
	 * Function that returns the configurables names as a HashSet for the passed <br> 
	 * unit code
	 * returns an empty set if product unit does not exist.<br>
	 * @param productCode
	 * @return HashSet with the configurable names <br>
	 *         the product represented by the passed product code<br>
	 */
	public HashSet getConfigurables(String productCode)
	{
		NodeList configs ;

		HashSet h = new HashSet() ;

		for (int j = 0; j < productNodes.getLength(); j++)
		{
			// Unlike the other lookups, this loop does not stop at the first match, so every
			// product with the same code adds its configurables.
			if (((Element) productNodes.item(j)).getAttribute("code").compareTo(productCode) == 0)
			{
				configs = ((Element) productNodes.item(j)).getElementsByTagName("configurable") ;
				for (int i = 0; i < configs.getLength(); i++)
				{
					Node configNameNode = ((Element) configs.item(i)).getElementsByTagName("name").item(0) ;
					// Names are trimmed before they are added, so " port " and "port" become one
					// entry. A configurable without a name element throws NullPointerException.
					h.add(((Text) configNameNode.getFirstChild()).getData().trim()) ;
				}
			}
		}
		
		return h ;
	} // End get configurables for a unit

	/**
	 * Function that returns configurable default value for <br>
	 * a configurable for a given unit.
	 * returns null if product unit or configurable does not exist.<br>
	 * @param productCode
	 * @param configurableName
	 * @return String containing the default value
	 */
	public String getConfigDefault(String productCode, String configurableName)
	{
        NodeList configs ;
		for (int j = 0; j < productNodes.getLength(); j++)
		{
			if (((Element) productNodes.item(j)).getAttribute("code").compareTo(productCode) == 0)
			{
				configs = ((Element) productNodes.item(j)).getElementsByTagName("configurable") ;
				for (int i = 0; i < configs.getLength(); i++)
				{
					Node configNameNode = ((Element) configs.item(i)).getElementsByTagName("name").item(0) ;
					// The product code match is exact, but the configurable name match ignores
					// case and surrounding spaces. If a matching product lacks the configurable,
					// later products with the same code are still searched.
					if (((Text) configNameNode.getFirstChild()).getData().trim().compareToIgnoreCase(configurableName.trim()) == 0)
					{
					
						Node defaultNode = ((Element) configs.item(i)).getElementsByTagName("default").item(0).getFirstChild() ;
						return  ((Text) defaultNode).getData().trim() ;
					}
				}
			}
		}

		return null ;
	}

	/**
	 * Function that returns configurable display name for <br>
	 * a configurable for a given unit.
	 * returns null if product unit or configurable does not exist.<br>
	 * @param productCode
	 * @param configurableName
	 * @return String containing the display name
	 */
	public String getConfigDisplayName(String productCode, String configurableName)
	{
        NodeList configs ;
		for (int j = 0; j < productNodes.getLength(); j++)
		{
			if (((Element) productNodes.item(j)).getAttribute("code").compareTo(productCode) == 0)
			{
				configs = ((Element) productNodes.item(j)).getElementsByTagName("configurable") ;
				for (int i = 0; i < configs.getLength(); i++)
				{
					Node configNameNode = ((Element) configs.item(i)).getElementsByTagName("name").item(0) ;
					// Same matching rules as getConfigDefault, returning the first displayname
					// text instead of the default.
					if (((Text) configNameNode.getFirstChild()).getData().trim().compareToIgnoreCase(configurableName.trim()) == 0)
					{
					
						Node dsplyNameNode = ((Element) configs.item(i)).getElementsByTagName("displayname").item(0).getFirstChild() ;
						return  ((Text) dsplyNameNode).getData().trim() ;
					}
				}
			}
		}

		return null ;
	}
	
	/**
	 * Main for testing
	 * @param args
	 */
	public static void main(String[] args)
	{
        G1InstallMetadata meta = new G1InstallMetadata("D:\\data\\Installer Test") ;
		try
		{
			meta.readG1Metadata() ;
		}
		catch (Exception e)
		{
			// A failed read prints the trace and ends the test, as nothing was loaded to query.
			e.printStackTrace() ;
			return ;
		}
		
		HashSet prods = meta.getProducts() ;
		
		for (Iterator it = prods.iterator(); it.hasNext(); )
		{
			String prodCode = it.next().toString() ;
			System.out.println("Metadata Product => " + prodCode) ;
			System.out.println("\t aka => " + meta.getAkaName(prodCode)) ;
			System.out.println("\t space => " + meta.getDiskSpace(prodCode));
			System.out.println("\t ind => " + meta.getPlatformInd(prodCode));
			HashSet configs = meta.getConfigurables(prodCode) ;
			
			for (Iterator it2 = configs.iterator(); it2.hasNext(); )
			{
				// Names come back trimmed from getConfigurables and are trimmed again by the
				// lookups, so each name finds its own entry.
				String config = it2.next().toString(); 
				System.out.println("\t configurable => " + config) ;
				System.out.println("\t display name => " + meta.getConfigDisplayName(prodCode, config));
				System.out.println("\t config default => " + meta.getConfigDefault(prodCode, config)) ;
			}
		}
	}
    
} // End Class
