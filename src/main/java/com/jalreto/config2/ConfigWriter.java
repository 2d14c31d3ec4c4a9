package com.jalreto.config2;

import com.jalreto.callsettings.XmlConfigurable;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One place for the APIs used for writing to
 * an XML config file.
 */
public final class ConfigWriter {
    /**
     * TAG for logging.
     */
    private static final String TAG = "ConfigWriter";
    
    private static void init() {
    
    }
    
    /**
     * Convenience method to avoid duplication.
     * 
     * @param doc
     * @param parent
     * @param sectionGroup
     * @param settings
     */
    private static void appendSection(Document doc,
	    						      Element parent,
	    							  String sectionGroup,
	    							  XmlConfigurable settings) {
        // Each section element is named by sectionGroup and filled by its settings before being
        // attached.
        Element section = doc.createElement(sectionGroup);
        settings.writeXml(doc, section);
        parent.appendChild(section);
    }
    
    /**
     * Escapes characters that would break a double-quoted XML attribute value.
     */
    private static String escapeAttribute(String value) {
        // A null value is written as the text null rather than being left out.
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // Apostrophes pass through unescaped because the value is always double-quoted.
            // Example: a"b&c becomes a&quot;b&amp;c.
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
    
    /**
     * Write a node instance to an output writer, using the passed node as the starting root.
     * 
     * @param n node to start writing from
     * @param out OutputStreamWriter
     */
    private static void writeNode(Node n, OutputStreamWriter out) {
    try {
		// Only element nodes are written; text, comments and other children are skipped, so text
		// content is lost.
		if (n.getNodeType() == Node.ELEMENT_NODE) {
		    Element e = (Element) n;
		    // Each attribute is also followed by a space, so tags come out like <Tag a="1" >.
		    out.write("<" + e.getNodeName() + " ");
 	 	    NamedNodeMap attr = e.getAttributes();
		    for (int i=0; i<attr.getLength();i++) {
				Node n2 = attr.item(i);
				out.write(n2.getNodeName() + "=\""+ escapeAttribute(n2.getNodeValue()) + "\" ");
		    }
		    // An element with no child nodes is written self-closing, e.g. <Misc />.
		    if ((e.getNodeValue()!= null && e.getNodeValue().length() != 0) || e.getChildNodes().getLength()!=0) {
		    	out.write(">");
			// Falls back to an empty separator when the property is not set.
			out.write(System.getProperty("line.separator",""));

			if (e.getChildNodes().getLength() != 0) {
			    NodeList children = e.getChildNodes();
			    for (int i=0; i<children.getLength(); i++) {
				Node tmpNode = children.item(i);
				writeNode(tmpNode, out);
			    }
			}

			out.write(System.getProperty("line.separator",""));
			out.write("</" + e.getNodeName() + ">");
		    }
		    else {
			out.write("/>");
		    }
		    out.write(System.getProperty("line.separator",""));
		}
    } catch (RuntimeException e) {
    	throw e;
    } catch (Exception e) {
    	// Errors are logged and passed on to the caller, so partial output is not reported as
    	// written.
    	FileLogger.logException(e);
    	throw new RuntimeException(e);
    }
    }
    /**
     * Writes the config manager's settings as XML to the stream.
     * The result is whether or not the operation was successful.
     * 
     * @param out OutputStream
     */
    public static boolean writeConfig(FileOutputStream out, ConfigManager cMgr) {
    	DocumentBuilderFactory fac = null;
		DocumentBuilder builder = null;
		boolean configWritten = false;

		try {
		    // If no builder can be created, false is returned before anything is written.
		    fac = DocumentBuilderFactory.newInstance();
		    builder = fac.newDocumentBuilder();
        } catch (FactoryConfigurationError e) {
        	StringUtils.log(TAG, "Error while writing config data: " + e.toString(),
        			LogLevel.ERROR);
        	return false;
        } catch (ParserConfigurationException e) {
        	StringUtils.log(TAG, "Error while writing config data: " + e.toString(),
        			LogLevel.ERROR);
        	return false;
        } catch (java.lang.Exception ex) {
        	StringUtils.log(TAG, "Error while writing config data: " + ex.toString(),
        			LogLevel.ERROR);
        	return false;
        }
        try {
		    Document doc = builder.newDocument();
		    // This sets the section order in the file. The reader matches by name, so the order
		    // does not matter there, but the names must match ConfigReader.initConfigByDoc.
		    Element root = doc.createElement("MCClient");
		    Element configSection = doc.createElement("Config");

		    root.appendChild(configSection);
		    
	        appendSection(doc, configSection, "UserInfo", cMgr.getTelephonySettings());
	        appendSection(doc, configSection, "UserProfile", cMgr.getGeneralSettings());
	        appendSection(doc, configSection, "CallOptions", cMgr.getAccountSettings());
	        appendSection(doc, configSection, "Proxy_Reg", cMgr.getCallSettings());
	        appendSection(doc, configSection, "FMCNumbers", cMgr.getAudioSettings());
	        appendSection(doc, configSection, "SupportedFeatures", cMgr.getDialingSettings());
	        appendSection(doc, configSection, "ModePreferences", cMgr.getSecuritySettings());
	        appendSection(doc, configSection, "WiFiQuality", cMgr.getSipSettings());
	        appendSection(doc, configSection, "License", cMgr.getContactsSettings());
	        appendSection(doc, configSection, "Misc", cMgr.getCallLogSettings());
	        appendSection(doc, configSection, "OTARegistration", cMgr.getPresenceSettings());
	        appendSection(doc, configSection, "RalvinixData", cMgr.getGuiSettings());
	        
	        // The root becomes the document element only after all sections are built.
	        doc.appendChild(root);
		    configWritten = writeDocument(out, doc);
	      } catch (Exception e) {
	    	  StringUtils.log(TAG, "Error while appending config data: " + e.toString()
	    			  , LogLevel.ERROR);
	      }
	      return configWritten;
    }
    
    /**
     * Writes the document, including any attributes, as XML to the stream.
     * 
     * @param out OutputStream
     * @param doc Document
     * @return boolean
     */
    private static boolean writeDocument(OutputStream out, Document doc) {
        boolean ret = false;
        try {
            // Closing this writer at the end also closes out, so the caller's stream cannot be
            // used afterwards.
            OutputStreamWriter writer = new OutputStreamWriter(out);
            writer.write("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
            Node currentNode = doc.getFirstChild();
            // Stops after the counted number of document children, even if more siblings follow.
            int numOfChildNodes = doc.getChildNodes().getLength();
 	    int iChild = 0;
            while (currentNode != null) {
            	// write this node and all descendents (with their attributes)
                writeNode(currentNode, writer);
   	       	iChild += 1;
   	       	if (iChild < numOfChildNodes) {
   	       	    currentNode = currentNode.getNextSibling();
   	       	} else {
   	       		currentNode = null;
   	       	}
   	    	}
            writer.flush();
            writer.close();
            // writeNode passes its errors on, so true means every node was written and flush
            // and close succeeded.
            ret = true;
		} catch (Exception e) {
		    FileLogger.logException(e);
		}
		return ret;
    }
    
}
