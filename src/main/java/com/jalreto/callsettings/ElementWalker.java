package com.jalreto.callsettings;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the settings sections. readNode hands every child element of a section element to
 * readXml, one element per call and in document order; text and comment children are skipped.
 */
public abstract class ElementWalker implements XmlConfigurable
{
    @Override
    public void readNode( Node node )
    {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item( i );
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                readXml( (Element) child );
            }
        }
    }
}
