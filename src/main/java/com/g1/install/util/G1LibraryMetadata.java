package com.g1.install.util;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The G1LibraryMetadata class parses the xml library metadata file
 * found in the given directory. Once readG1Lib() is called, the file
 * is read and parsed, and the library elements within the XML document
 * can be queried through this object.
 */
public class G1LibraryMetadata
{

    // The name of the library metadata file on the CDROM
    private final String INST_LIB_FILE_NAME = "g1lib.xml" ;

    // full path to CDROM root metadata file
    private String pathToMetadata ;

    // reference to the root element in the metadata file
    private Element root = null ;

    // reference to the document object model elements in the metadata file
    private Document doc = null ;

    // reference to a set of nodes that represent the libraries within xml meta
    private NodeList libNodes = null ;

    /**
     * Constructs an instance of the G1LibraryMetadata Class. 
     * @param path String representing the full path to the directory of the library xml file.
     */
    public G1LibraryMetadata(String path)
    {
    	
        // An empty path throws StringIndexOutOfBoundsException. Only "/" is recognised as a
        // trailing separator.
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
	 * @throws G1_Exception (code = 3001) if there is a problem locating the metadata file
	 */
	private File openFile() throws G1_Exception
	{
        File file = null ;
        try
        {
            // A File is only a path. A missing g1lib.xml is reported later by readG1Lib as 3002,
            // not 3001.
            file = new File(pathToMetadata+INST_LIB_FILE_NAME) ;
        }
        catch (Exception e)
        {
			throw new G1_Exception(3001,
								   G1_ErrorCodeMap.getErrorMessage(3001),
			                       G1_ErrorCodeMap.getSeverityLevel(3001)) ;
        }

        return file ;
        
	} // End open File

    
	/**
     * Function to parse the xml and load document object model
     * @throws G1_Exception (code = 3002) if there is a problem parsing the library file
	 */
	public void readG1Lib() throws G1_Exception
	{

        // Create a builder factory
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try
        {
            // do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false) ;
            // A parser that does not support either feature fails the read with 3002 before the
            // file is opened.
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) ;
            // Create the builder and parse the file
            DocumentBuilder builder = factory.newDocumentBuilder() ;
            // Missing files, I/O errors and malformed XML all collapse into code 3002. doc is
            // replaced only when parsing succeeds.
            doc = builder.parse(openFile()) ;
        }
        catch (Exception e)
        {
			throw new G1_Exception(3002,
			   		               G1_ErrorCodeMap.getErrorMessage(3002),
					               G1_ErrorCodeMap.getSeverityLevel(3002)) ;
        }
        
		// reference the root element
        root = doc.getDocumentElement();
        
        // check top level tag to make sure xml metadata format is valid
        if (root.getTagName().compareTo("g1lib") != 0)
        {
			// The root must be exactly "g1lib". On this path libNodes stays null, so later queries
			// throw NullPointerException.
			throw new G1_Exception(3002,
		   		               G1_ErrorCodeMap.getErrorMessage(3002),
				               G1_ErrorCodeMap.getSeverityLevel(3002)) ;
        }
        
        // This matches library elements at any depth, in document order.
        libNodes = doc.getElementsByTagName("library") ;
        
	} // End read libraries
    
    
	/**
	 * Function that extracts the names of all libraries included on the CDROM<br>
	 * @return HashSet of all library names found in xml metadata
	 */
	public HashSet getLibraries()
	{
        Element  libElement ;
        HashSet  libNames = new HashSet() ;
        
        for (int j = 0; j < libNodes.getLength(); j++)
        {
            libElement = (Element) libNodes.item(j) ;
            
            // Duplicate names collapse into one entry. A library without a name attribute adds an
            // empty string.
            libNames.add(libElement.getAttribute("name")) ;
        }
        
		return libNames ;
	} // End get libraries
	
	
	/**
	 * Function that returns the file name for the passed <br>
	 * library name<br>
	 * returns null if the library does not exist.<br>
	 * @param libName
	 * @return String representing the file name of the<br>
	 *         library represented by the passed name<br>
	 */
	public String getLibFileName(String libName)
	{
        String libFileName ;
		for (int j = 0; j < libNodes.getLength(); j++)
		{
			// The name match is exact and case-sensitive, and the first match wins.
			if (((Element) libNodes.item(j)).getAttribute("name").compareTo(libName) == 0)
			{
				// A missing or empty filename element throws NullPointerException. A non-text
				// first child throws ClassCastException.
				Text textFileName = (Text) ((Element) libNodes.item(j)).getElementsByTagName("filename").item(0).getFirstChild() ;
				libFileName = textFileName.getData().trim() ;
				return libFileName ;		    
			}
		}

		return null ;
		
	}	 // End get lib file name
	
	
	/**
	 * Main for testing
	 * @param args
	 */
	public static void main(String[] args)
	{
        G1LibraryMetadata meta = new G1LibraryMetadata("D:\\data\\Installer Test") ;
		try
		{
			meta.readG1Lib() ;
		}
		catch (Exception e)
		{
			// A failed read prints the trace and ends the test, as nothing was loaded to query.
			e.printStackTrace() ;
			return ;
		}
		
		HashSet libs = meta.getLibraries() ;
		
		for (Iterator it = libs.iterator(); it.hasNext(); )
		{
			String libName = it.next().toString() ;
			System.out.println("Library => " + libName) ;
			System.out.println("\t filename => " + meta.getLibFileName(libName)) ;
		}
	}
    
} // End Class
