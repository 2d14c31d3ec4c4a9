/*
 * Declares the life cycle of a setting group that can be reset to defaults, saved to XML, loaded
 * from XML and released.
 */
package com.jalreto.callsettings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface XmlConfigurable
{
    void resetToDefaults();
    
    void writeXml( Document document, Element root );
    
    /**
     * Receives a single element at a time, so implementations choose a field by tag name.
     */
    void readXml( Element element );

    void readNode( Node node );
    
    void release();
}
