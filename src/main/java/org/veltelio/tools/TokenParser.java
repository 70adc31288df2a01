/*
 * Builds a Swing tree from the token's XML and installs it as the given tree's model. The
 * constructor does all the work and the object keeps no state. Each element becomes a node
 * labelled with its tag name. Its children are first one "@name=value" node per attribute, then,
 * in document order, the nodes of its child elements and of its non-blank text, trimmed.
 */
package org.veltelio.tools;

import java.io.StringReader;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Affiche le XML du token dans l'arbre : les éléments, leurs attributs et leur texte.
 */
public class TokenParser {

	public TokenParser(String token, JTree tree) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Parsing is not namespace-aware, so labels keep their prefixes, such as saml2:Assertion
		// for the root in the tests. Namespace declarations also show up as @xmlns nodes.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element racine = factory.newDocumentBuilder().parse(new InputSource(new StringReader(token)))
				.getDocumentElement();
		tree.setModel(new DefaultTreeModel(noeud(racine)));
	}

	private DefaultMutableTreeNode noeud(Element element) {
		DefaultMutableTreeNode noeud = new DefaultMutableTreeNode(element.getTagName());
		NamedNodeMap attributs = element.getAttributes();
		for (int i = 0; i < attributs.getLength(); i++) {
			noeud.add(new DefaultMutableTreeNode("@" + attributs.item(i).getNodeName() + "="
					+ attributs.item(i).getNodeValue()));
		}
		NodeList enfants = element.getChildNodes();
		for (int i = 0; i < enfants.getLength(); i++) {
			Node enfant = enfants.item(i);
			if (enfant instanceof Element) {
				noeud.add(noeud((Element) enfant));
			} else if (enfant.getNodeType() == Node.TEXT_NODE && enfant.getNodeValue().trim().length() > 0) {
				noeud.add(new DefaultMutableTreeNode(enfant.getNodeValue().trim()));
			}
		}
		return noeud;
	}
}
