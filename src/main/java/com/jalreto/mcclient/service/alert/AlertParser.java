package com.jalreto.mcclient.service.alert;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the alerts of a NOTIFY body. Every element named "alert" is one alert; its type, number
 * and name are taken from attributes of those names or from child elements of those names.
 */
public final class AlertParser {

    private final List<Alert> alerts = new ArrayList<Alert>();

    /**
     * Parses the given XML at once.
     *
     * @throws Exception if the text is not well-formed XML
     */
    public AlertParser(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document document = builder.parse(
                new InputSource(new StringReader(xml)));
        collect(document.getDocumentElement());
    }

    private void collect(Element element) {
        if ("alert".equalsIgnoreCase(localName(element))) {
            alerts.add(new Alert(value(element, "type"), value(element, "number"),
                    value(element, "name")));
            return;
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                collect((Element) child);
            }
        }
    }

    private static String localName(Node node) {
        String name = node.getNodeName();
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    private static String value(Element alert, String key) {
        if (alert.hasAttribute(key)) {
            return alert.getAttribute(key).trim();
        }
        NodeList children = alert.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && key.equalsIgnoreCase(localName(child))) {
                return child.getTextContent().trim();
            }
        }
        return null;
    }

    /**
     * @return the alerts in document order; empty when the body holds none
     */
    public final List<Alert> getAlerts() {
        return alerts;
    }
}
