/*
 * Maps a minimal XML element through XmlInstantiator to test attribute, enumeration, child, root
 * and ancestor binding. Count is a required int attribute, while Scope, Label and Text are
 * optional. Parts nests more TestModel elements, and root and parent are injected references.
 * initialized counts initialize calls.
 */
package org.ow2.opensuit.xml.base;

import org.ow2.opensuit.xml.base.binding.Expression;
import org.ow2.opensuit.xml.base.enums.Scope;
import org.ow2.opensuit.xmlmap.annotations.XmlAncestor;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.annotations.XmlRoot;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

/**
 * Test element of the root package that is no IRequestProcessor.
 */
@XmlElement
public class TestModel implements IInitializable {
	@XmlAttribute(name = "Count")
	public int count;
	@XmlAttribute(name = "Scope", required = false)
	public Scope scope;
	@XmlAttribute(name = "Label", required = false)
	public String label;
	@XmlChildren(name = "Parts", minOccurs = 0)
	public TestModel[] parts;
	@XmlChild(name = "Text", required = false)
	public Expression text;
	/**
	 * Receives the document's root object, the same instance for every nested element.
	 */
	@XmlRoot
	public Object root;
	/**
	 * The nearest enclosing TestModel, skipping the Parts wrapper; null on the root.
	 */
	@XmlAncestor
	public TestModel parent;
	public int initialized;

	/**
	 * Counts calls so a test can check that each element is initialized exactly once.
	 */
	public void initialize(IInitializationSupport initSupport, Object additionalSupport) {
		initialized++;
	}
}
