/*
 * Replacement for the maker's payload library, which no registry serves: reads and edits the
 * characteristics, parms and queries of a Payload, with only the members that this service calls.
 * A category is a characteristic (or a characteristic-error) found by its type, ignoring case; the
 * document's root is one too when it is a characteristic. The edits work on a copy: the payload
 * that is handed in stays as it is.
 */
package com.symbol.common.payload;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public class PayloadUtil {

    private static final String CHARACTERISTIC = "characteristic";
    private static final String PARM = "parm";
    private static final String PARM_QUERY = "parm-query";

    /**
     * The types of the root's top-level characteristics.
     */
    public static String[] getCategoryNames(Payload payload) {
        return attributes(children(payload.document.getDocumentElement(), CHARACTERISTIC), "type");
    }

    public static String getVersion(Payload payload, String category) {
        Element element = find(payload, category);
        return element == null || !element.hasAttribute("version") ? null : element.getAttribute("version");
    }

    public static Payload setVersion(Payload payload, String category, String version) {
        payload = new Payload(payload.toString());
        Element element = find(payload, category);
        if (element != null) {
            element.setAttribute("version", version);
        }
        return payload;
    }

    public static String[] getSubCategoryNames(Payload payload, String category) {
        return attributes(children(find(payload, category), CHARACTERISTIC), "type");
    }

    /**
     * The XML text of each child characteristic of the category, in the order of its names.
     */
    public static String[] getSubCategoryData(Payload payload, String category) {
        List<Element> subCategories = children(find(payload, category), CHARACTERISTIC);
        String[] data = new String[subCategories.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = Payload.text(subCategories.get(i));
        }
        return data;
    }

    public static String[] getParamNames(Payload payload, String category) {
        return attributes(children(find(payload, category), PARM), "name");
    }

    public static String getParamValue(Payload payload, String category, String name) {
        Element parm = named(children(find(payload, category), PARM), name);
        return parm == null ? null : parm.getAttribute("value");
    }

    public static String[] getQueryNames(Payload payload, String category) {
        return attributes(children(find(payload, category), PARM_QUERY), "name");
    }

    /**
     * Puts the characteristic of the other payload in place of the sub-category of that name.
     */
    public static Payload replaceCategory(Payload payload, String name, Payload replacement) {
        payload = new Payload(payload.toString());
        Element element = find(payload, name);
        if (element != null) {
            Node node = payload.document.importNode(replacement.document.getDocumentElement(), true);
            element.getParentNode().replaceChild(node, element);
        }
        return payload;
    }

    /**
     * Turns the category into a characteristic-error with that desc.
     */
    public static Payload markError(Payload payload, String category, String desc) {
        payload = new Payload(payload.toString());
        Element element = find(payload, category);
        if (element != null) {
            element = (Element) payload.document.renameNode(element, null, CHARACTERISTIC + "-error");
            element.setAttribute("desc", desc);
        }
        return payload;
    }

    /**
     * Turns the category's parm (or parm-query) of that name into a parm-error with the value and
     * desc, adding one where there is none, and returns the text of the document.
     */
    public static String buildError(Payload payload, String category, String name, String value, String desc) {
        payload = new Payload(payload.toString());
        Element element = find(payload, category);
        if (element != null) {
            List<Element> parms = children(element, PARM);
            parms.addAll(children(element, PARM_QUERY));
            Element parm = named(parms, name);
            if (parm == null) {
                parm = (Element) element.appendChild(payload.document.createElement(PARM));
                parm.setAttribute("name", name);
            }
            parm = (Element) payload.document.renameNode(parm, null, PARM + "-error");
            parm.setAttribute("value", value);
            parm.setAttribute("desc", desc);
        }
        return payload.toString();
    }

    public static String buildGenericError(Payload payload) {
        return payload.toString();
    }

    /**
     * Turns each answered parm-query into a parm whose value is the answer, and returns the text of
     * the document.
     */
    public static String applyQueryResults(Payload payload, String[] queries, String[] results) {
        payload = new Payload(payload.toString());
        // Live: a query that is answered leaves it.
        NodeList open = payload.document.getElementsByTagName(PARM_QUERY);
        for (int i = 0; i < queries.length; i++) {
            for (int j = 0; results[i] != null && j < open.getLength(); j++) {
                Element query = (Element) open.item(j);
                if (query.getAttribute("name").trim().equals(queries[i].trim())) {
                    query = (Element) payload.document.renameNode(query, null, PARM);
                    query.setAttribute("value", results[i]);
                    break;
                }
            }
        }
        return payload.toString();
    }

    /**
     * The first characteristic, the root included, whose type is the category, or null.
     */
    private static Element find(Payload payload, String category) {
        return find(payload.document.getDocumentElement(), category);
    }

    private static Element find(Element element, String category) {
        if (element.getTagName().startsWith(CHARACTERISTIC) && element.getAttribute("type").trim().equalsIgnoreCase(category)) {
            return element;
        }
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            Element found = node instanceof Element ? find((Element) node, category) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The child elements with that tag, none where there is no element.
     */
    private static List<Element> children(Element element, String tag) {
        List<Element> children = new ArrayList<>();
        for (Node node = element == null ? null : element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static Element named(List<Element> elements, String name) {
        for (Element element : elements) {
            if (element.getAttribute("name").trim().equals(name.trim())) {
                return element;
            }
        }
        return null;
    }

    private static String[] attributes(List<Element> elements, String attribute) {
        String[] values = new String[elements.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = elements.get(i).getAttribute(attribute);
        }
        return values;
    }
}
