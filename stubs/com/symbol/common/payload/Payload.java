/*
 * Replacement for the maker's payload library, which no registry serves: one provisioning XML
 * document, parsed and written back with the JDK's DOM. PayloadUtil reads and edits it.
 */
package com.symbol.common.payload;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class Payload {

    final Document document;

    public Payload(String data) {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(data)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a provisioning XML document: " + e.getMessage(), e);
        }
    }

    /**
     * The XML text of a node of the document, without an XML declaration.
     */
    static String text(Node node) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return text(document);
    }
}
