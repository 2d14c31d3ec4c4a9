package com.jalreto.config2;

import android.content.Context;

import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One place for the APIs used for reading from
 * an XML config file. All functions read
 * from a given input stream, then return the result.
 */
public final class ConfigReader {
    /**
     * TAG for logging.
     */
    private static final String TAG = "ConfigReader";

    /**
     * Walks down from the given nodes along a path of element names.
     * @param sourceSet A list of Node objects, where all nodes should be at the same level.
     * @param path A list of Strings to build a nodes path relative to sourceSet nodes; it is consumed.
     * @return A List of nodes found by the path.
     */
     private static ArrayList  selectNodes(ArrayList sourceSet, ArrayList path) {
        // The path is consumed from the front, one level per pass. Each pass keeps every child of
        // the current set whose name equals that level, in document order. With an empty path the
        // source set itself is returned.
        ArrayList currentSet = sourceSet;
        ArrayList newSet = null;
        Node tmpNode = null;
        Node childNode = null;
        int numOfChilds = 0;

        //Remove one level from the top of "path" string list and look for matching nodes
        //among the children of our sourceSet nodes
        //
        while (!path.isEmpty()) {
            // Nothing matched the previous level, so no later level can match; the empty set is
            // returned.
            if (currentSet.isEmpty()) {
                break;
            } else {
                newSet = new ArrayList();
            }
            
            //get first level from the path list (the very left of the path string)
            Object lastLevelObj = path.get(0);
            String lastPathLevel = (String) lastLevelObj;
            
            //iterate all nodes in the source node set and compare their children with this level
            Iterator i = currentSet.iterator();
            while (i.hasNext()) {
                tmpNode = (Node) i.next();
                
                //get num of children of current node to iterate through
                NodeList tmpNodeChilds = tmpNode.getChildNodes();
                
                numOfChilds = tmpNodeChilds.getLength();
                for (int j = 0; j < numOfChilds; j++) {
                    childNode = tmpNodeChilds.item(j);
                    String childName = childNode.getNodeName();
                    if (childName.equals(lastPathLevel)) {
                        newSet.add(childNode);
                    }
                }
            }
            // Removing the level here is what ends the loop, so callers that need their path
            // afterwards must pass a copy.
            path.remove(0);
            currentSet = newSet;
        }
        return currentSet;
    }

    /**
     * Parse document, create a DOMDocument
     * @param in
     * @return the parsed document, or null on error
     */
    private static Document parseDocument(InputStream in) {

        Document newDoc = null;

        try {
            DocumentBuilderFactory docFac = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBld = docFac.newDocumentBuilder();
            // Any parser or I/O failure is caught below and becomes null, so callers only test for
            // null.
            newDoc = docBld.parse(in);
            // Merges adjacent text nodes, so later child lists hold one text node per run.
            newDoc.normalize();
        } catch (Exception e) {
            e.printStackTrace();
            newDoc = null;
        }

        return newDoc;
    }//parseDocument
    /**
     * Parses both input streams to DOM documents, then copies
     * the attribute values of document 1 into document 2 where
     * document 2 lacks the attribute or has an empty value.
     * @param in
     * @param in2
     * @return the merged second document, or null on error
     */
    private static Document readAndMergeDocuments(InputStream in, InputStream in2)  {
        // Both streams are read to the end before either result is checked.
        Document doc = parseDocument(in);
        Document doc2 = parseDocument(in2);
        try {
            // If resetting the second stream fails, null is returned even when both documents
            // parsed.
            if (in2.markSupported()) {
                in2.reset();
            }
        } catch (IOException e) {
            return null;
        }
        if (doc == null || doc2 == null) {
            return null;
        }
        // Attributes are merged only for elements exactly three levels under the root; the first
        // two levels keep what doc2 has. Example: root/Config/UserInfo/Item is merged using the
        // path [Config, UserInfo, Item].
        Node mcClient = doc.getDocumentElement();
        Node lastChild = mcClient.getLastChild();
        //first child of mcClient root element
        Node currentNode = mcClient.getFirstChild();
        // Holds the names from below the root down to the current element. Each level removes its
        // name before moving on, so it never holds more than three.
        ArrayList currentPath = new ArrayList();
        getCurrentPath: // label to break from inner loops
        while (currentNode != null) {
            if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                currentPath.add(currentNode.getNodeName());
                //<Config>
                Node subs = currentNode.getFirstChild();
                Node lastCurrentNodeChild = currentNode.getLastChild();
                sublevelA:
                while (subs != null) {
                    if (subs.getNodeType() == Node.ELEMENT_NODE) {
                        currentPath.add(subs.getNodeName());
                        Node subs2 = subs.getFirstChild();
                        Node lastCurrentNodeChild0 = subs.getLastChild();
                        sublevelB:
                        while (subs2 != null) {
                            if (subs2.getNodeType() == Node.ELEMENT_NODE) {
                                currentPath.add(subs2.getNodeName());
                                // The path leaves out the root name, so doc2 may use a different
                                // root element.
                                mergeAttributes(subs2, doc2,currentPath);
                                //chop last path element (2) from currentPath
                                //to have the same as we had before we went into this deeper level
                                currentPath.remove(currentPath.size()-1);
                            }
                            //get next sibling, check end of list
                            if (subs2 != lastCurrentNodeChild0) {
                                subs2 = nextSibling(subs2);
                            } else {
                                break sublevelB;
                            }
                        }
                        currentPath.remove(currentPath.size()-1);
                    }
                    if (subs != lastCurrentNodeChild) {
                        subs = nextSibling(subs);
                    } else {
                        break sublevelA;
                    }
                }
                currentPath.remove(currentPath.size()-1);
            }
            //get next sibling, check end of list
            if (currentNode != lastChild) {
                //get sibling node
                currentNode=nextSibling(currentNode);
            } else {
                break getCurrentPath;
            }
        }
        return doc2;
    }
   /**
     * Function to choose correct Node, based on the given path
     * @param doc - the document to search in
     * @param absoluteDomPath - the path to find
     * @return Node
     */
    private static Node findNodeByPath(Document doc, ArrayList absoluteDomPath) {
        Node retNode = null;
        // A null document or an empty path gives null.
        if ((doc != null)&&(!absoluteDomPath.isEmpty())) {
           Element rootElem =doc.getDocumentElement();
           rootElem.getChildNodes();
           ArrayList sourceSet= new ArrayList();
           // Starts from the document's own children, so the first path entry is matched against
           // the children of the root element.
           NodeList temp=doc.getChildNodes();
           for(int i=0; i<temp.getLength(); i++) {
              sourceSet.add(temp.item(i));
           }
          //clone the path ArrayList - it can be modified inside (won't touch the given List)
          ArrayList listToCompare = new ArrayList(absoluteDomPath);
          // Works on a copy because selectNodes empties the list it is given.
          ArrayList foundNodes= selectNodes(sourceSet, listToCompare);
         // Only the first match in document order is used; later elements on the same path never
         // receive merged values.
         if(!foundNodes.isEmpty()) retNode=(Node) foundNodes.get(0);
        }
        return retNode;
    }
  /**
   * Returns the next sibling, or null if the DOM throws IndexOutOfBoundsException.
   */
  private static Node nextSibling(Node nd) {
    Node ret = null;
    try {
        // IndexOutOfBoundsException is turned into null, which ends the sibling loops as if the
        // list had ended.
        ret = nd.getNextSibling();
     } catch (IndexOutOfBoundsException ie) {

     }
     return ret;
  }
    /**
     * Copies each attribute of nodeA into the first element on the same path in doc2 when that
     * element lacks the attribute or has it empty. Non-empty values in doc2 are never overwritten,
     * and nothing happens if doc2 has no such element.
     */
    private static void mergeAttributes(Node nodeA, Document doc2, ArrayList absolutePath) {
        //compare attribute nodes and attributes of the doc2/nodeB and nodeA
        NamedNodeMap attrList = nodeA.getAttributes();
        Node nodeB = findNodeByPath(doc2,absolutePath);
        if (nodeB != null) {
            NamedNodeMap attrListB = nodeB.getAttributes();
            for (int a = 0; a < attrList.getLength(); a++) {
                Node tAttN = attrList.item(a);
                String attrName = tAttN.getNodeName();
                Object nodeAVal = tAttN.getNodeValue();
                String nodeValA=null;//value to write into nodeB

                if (nodeAVal != null) {
                    nodeValA = (String) nodeAVal;
                }
                //get the same node from the doc2
                Object nodeBVal = null;
                String nodeValB = null;
                Node tAttNB = attrListB.getNamedItem(attrName);
                if (tAttNB != null) {
                    nodeBVal = tAttNB.getNodeValue();
                }
                if (nodeBVal != null) {
                    nodeValB = (String) nodeBVal;
                }
                // Example: A="5" with B missing or "" gives B="5"; A="" with B="" changes nothing;
                // B="3" stays "3".
                boolean notEqual = (nodeValA != null && ((nodeValB == null) || (nodeValB != null && nodeValB.equals("")&&!nodeValB.equals(nodeValA))));
                if (notEqual) {
                    // copy the value of nodeA into nodeB, as nodeB
                    // has no value for this attribute
                    if (tAttNB == null) {
                        //create the missing attribute
                        ((Element) nodeB).setAttribute(attrName, nodeValA);
                    } else {
                        //we replace it, cos both exist
                        tAttNB.setNodeValue(nodeValA);

                    }

                }

            }
        }
    }
    /**
     * Reads the config from the input stream into the config manager.
     * @param in
     *            the input stream read data from.
     * @param cMgr
     *            the config manager.
     * @return a boolean true if input stream read and read in to config
     *         manager.
     */
    public static boolean readConfig(InputStream in, ConfigManager cMgr) {
        // Returns false when parsing fails; otherwise the document's layout decides the result.
        Document doc = parseDocument(in);
        if (doc == null) return false;
        return initConfigByDoc(doc, cMgr);
    }
    
    private static boolean readMergedConfig(InputStream in, InputStream in2, ConfigManager cMgr) {
        Document doc = readAndMergeDocuments(in,in2);
        if (doc == null) {
            StringUtils.log(TAG,"ReadAndMergeConfigData returned null, aborting...",
            		LogLevel.DEBUG);
            return false;
        }
        return initConfigByDoc(doc, cMgr);
    }
    
    /**
     * Reads the config from the given file into the config manager.
     * 
     * @param path
     *            the file name.
     * @param context
     *            the android context.
     * @param cMgr
     *            the config manager.
     * @return a boolean true if file exist and read into config
     *         manager.
     */
    public static boolean readConfigFile(String path,
	    								 Context context,
	    								 ConfigManager cMgr) {
	    FileInputStream inStream = null;
	    boolean result = false;
		try {
		   	// Opens the file by name in the app's private files directory; a missing file throws
		   	// and leads to false.
		   	inStream = context.openFileInput(path);
		   	result = readConfig(inStream, cMgr);
		} catch (Exception e) {
			// Exceptions from the settings readers that escape readConfig also end here, so this
			// method never throws.
			StringUtils.logException(TAG, e);
		} finally {
			// Closed whether or not reading succeeded; a failed close is only logged and leaves
			// the result unchanged.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					FileLogger.logException(e);
				}
			}
		}
    	return result;
    }
    
    /**
     * This function will create a dom document from data inside
     * two files and read it into the config manager.
     * 
     * @param path1
     *            name of the first xml file.
     * @param path2
     *            name of the second xml file.
     * @param context
     *            android context.
     * @param cMgr
     *            config manager.
     * @return a boolean true if both file exist and read into config
     *         manager.
     */
    private static boolean readMergedConfigFiles(String path1, String path2,
        					 Context context,
    						 ConfigManager cMgr) {
		FileInputStream inStream1 = null;
		FileInputStream inStream2 = null;
        boolean result = false;
        try {
            inStream1 = context.openFileInput(path1);
           	inStream2 = context.openFileInput(path2);
           	// Both files must open; any exception, including one from reading the settings, leaves
           	// the result false.
           	Document doc = readAndMergeDocuments(inStream1, inStream2);
            if (doc == null) {
                StringUtils.log(TAG,"ReadAndMergeConfigData returned null, aborting...",
                		LogLevel.DEBUG);
            } else {
            	result = initConfigByDoc(doc, cMgr);
            }
		} catch (Exception e) {
			//catch anything
	    } finally {
	    	try {
			    if (inStream1 != null) {
				    inStream1.close();
			    }
			    if (inStream2 != null) {
				    inStream2.close();
			    }
	    	} catch (IOException e) {
	    		FileLogger.logException(e);
	    	}
	    }
    return result;
  }
    
    /**
     * Walks the children of the root element, skipping text and comment nodes. Every element child
     * must be named Config. The first other element stops the walk and makes the result false, but
     * sections already read stay applied.
     */
    private static boolean initConfigByDoc(Document doc, ConfigManager cMgr) {
  	  //top node in document
  	  Node currentNode = doc.getDocumentElement().getFirstChild();
  	  boolean ret = true;
          try {
  	      while (currentNode != null && ret) {
  		//skip children that are not ELEMENT node as they are not
  		//those whose children we are looking for
  		if (currentNode.getNodeType() != Node.ELEMENT_NODE) {
                    currentNode = nextSibling(currentNode);
  		    continue;
  		}
  		if (currentNode.getNodeName().compareTo("Config") == 0) {
  		    Node subConfig = currentNode.getFirstChild();
  		    while (subConfig != null) {
  				if (subConfig.getNodeType() != Node.ELEMENT_NODE) {
                                    subConfig = nextSibling(subConfig);
  			   	    continue;
  				}
  				// The tag-to-settings pairs below must stay the same as in
  				// ConfigWriter.writeConfig, or a written file reads back into different settings.
  				// Unknown tags are ignored.
  				Element domElem = (Element) subConfig;
  				if (subConfig.getNodeName().equals("UserInfo")) {
  					cMgr.getTelephonySettings().readNode(domElem);
  			   	} else if (subConfig.getNodeName().equals("UserProfile")) {
  					cMgr.getGeneralSettings().readNode(domElem);
  				} else if (subConfig.getNodeName().equals("CallOptions")) {
  					cMgr.getAccountSettings().readNode(domElem);
  				} else if (subConfig.getNodeName().equals("Proxy_Reg")) {
  					cMgr.getCallSettings().readNode(domElem);
  				} else if (subConfig.getNodeName().equals("FMCNumbers")) {
  					cMgr.getAudioSettings().readNode(domElem);
  				} else if (subConfig.getNodeName().equals("SupportedFeatures")) {
  					cMgr.getDialingSettings().readNode(domElem);
  				} else if (subConfig.getNodeName().equals("ModePreferences")) {
  					cMgr.getSecuritySettings().readNode(domElem);
  				} else if (subConfig.getNodeName().equals("WiFiQuality")) {
  					cMgr.getSipSettings().readNode(domElem);
  				} else if (subConfig.getNodeName().equals("License")) {
  					cMgr.getContactsSettings().readNode(domElem);
  				} else if (subConfig.getNodeName().equals("Misc")) {
  					cMgr.getCallLogSettings().readNode(domElem);
  				} else if (subConfig.getNodeName().equals("OTARegistration")) {
  					cMgr.getPresenceSettings().readNode(domElem);
  				} else if (subConfig.getNodeName().equals("RalvinixData")) {
  					cMgr.getGuiSettings().readNode(domElem);
  				}
  				subConfig = nextSibling(subConfig);
  			   }

  		   } else {
  		       StringUtils.log(TAG, "InitConfigByDoc(): node Config not found, aborting...", LogLevel.DEBUG);
  		       ret = false;
  		   }
                  currentNode = nextSibling(currentNode);
  		}// while

          } catch (IndexOutOfBoundsException ie) {
              // IndexOutOfBoundsException thrown by any readNode call also makes the result false.
              StringUtils.log(TAG, "InitConfigByDoc(): Got IndexOutOfBoundsException", LogLevel.ERROR);
              StringUtils.logException(TAG, ie);
              ret = false;
          }
  	 return ret;
    }

    /**
     * Uses the same tag mapping as initConfigByDoc, but starts from the children of n and skips
     * the Config check; it always returns true.
     */
    private static boolean initConfigByNode(Node n, ConfigManager cMgr) {
	 	   Node subConfig = n.getFirstChild();
	 	   while (subConfig != null) {
	 		 if (subConfig.getNodeType() != Node.ELEMENT_NODE) {
                             subConfig = nextSibling(subConfig);
	 	   	   continue;
	 		 }
	 		 Element domElem = (Element) subConfig;
                         if (subConfig.getNodeName().equals("UserInfo")) {
	 				cMgr.getTelephonySettings().readNode(domElem);
	 		   } else if (subConfig.getNodeName().equals("UserProfile")) {
	 				cMgr.getGeneralSettings().readNode(domElem);
	 			} else if (subConfig.getNodeName().equals("CallOptions")) {
	 				cMgr.getAccountSettings().readNode(domElem);
	 			} else if (subConfig.getNodeName().equals("Proxy_Reg")) {
	 				cMgr.getCallSettings().readNode(domElem);
	 			} else if (subConfig.getNodeName().equals("FMCNumbers")) {
	 				cMgr.getAudioSettings().readNode(domElem);
                         } else if (subConfig.getNodeName().equals("SupportedFeatures")) {
	 				cMgr.getDialingSettings().readNode(domElem);
	 			} else if (subConfig.getNodeName().equals("ModePreferences")) {
	 				cMgr.getSecuritySettings().readNode(domElem);
	 			} else if (subConfig.getNodeName().equals("WiFiQuality")) {
	 				cMgr.getSipSettings().readNode(domElem);
	 			} else if (subConfig.getNodeName().equals("License")) {
	 				cMgr.getContactsSettings().readNode(domElem);
                         } else if (subConfig.getNodeName().equals("Misc")) {
	 				cMgr.getCallLogSettings().readNode(domElem);
                         } else if (subConfig.getNodeName().equals("OTARegistration")) {
	 				cMgr.getPresenceSettings().readNode(domElem);
	 			} else if (subConfig.getNodeName().equals("RalvinixData")) {
	 				cMgr.getGuiSettings().readNode(domElem);
	 			}
                        subConfig = nextSibling(subConfig);
	 		 }// while
	     return true;
     }

}
