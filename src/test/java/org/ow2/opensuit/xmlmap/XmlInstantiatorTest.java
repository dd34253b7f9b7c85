/*
 * Loads small TestModel documents with TestSite.load and checks what XmlInstantiator builds. It
 * covers attribute and enum values, trimmed child text, nested Parts arrays, root and ancestor
 * links, and one initialize call per element. A second document packs many invalid inputs into one
 * load, and each problem must appear in the level 1 message dump.
 */
package org.ow2.opensuit.xmlmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;
import org.ow2.opensuit.TestSite;
import org.ow2.opensuit.xml.base.TestModel;
import org.ow2.opensuit.xml.base.enums.Scope;

public class XmlInstantiatorTest {

	@Test
	public void mapsAttributesEnumerationsChildrenRootAndAncestors() throws Exception {
		XmlInstantiator doc = TestSite.load("<TestModel Count='3' Scope='Session' Label='top'>"
				+ "<Text> Hello </Text>"
				+ "<Parts><TestModel Count='1'><Parts><TestModel Count='2'/></Parts></TestModel><TestModel Count='4'/></Parts>"
				+ "</TestModel>");
		TestModel root = (TestModel) doc.getRoot();
		assertEquals(3, root.count);
		assertSame(Scope.Session, root.scope);
		assertEquals("top", root.label);
		// The Text child is trimmed, so ' Hello ' reads as Hello.
		assertEquals("Hello", root.text.toString());
		assertEquals(2, root.parts.length);
		assertEquals(4, root.parts[1].count);
		assertSame(root, root.parts[0].root);
		// parent is the nearest enclosing TestModel, skipping the Parts wrapper, while root is the
		// top element at every depth.
		assertSame(root, root.parts[0].parent);
		assertSame(root.parts[0], root.parts[0].parts[0].parent);
		assertNull(root.parent);
		assertEquals(1, root.parts[0].parts[0].initialized);
		assertEquals(1, root.initialized);
		assertFalse(doc.hasMessages(3));
	}

	@Test
	public void reportsLevelOneMessages() throws Exception {
		// The root lacks Count, Weekly is not a Scope value, x is not a number, 99999999999 is
		// outside int range, Unknown is no known element and nobody is no bean.
		XmlInstantiator doc = TestSite.load("<TestModel Scope='Weekly'>"
				+ "<Parts><TestModel Count='x'/><TestModel Count='99999999999'/><Unknown/></Parts>"
				+ "<Text>${nobody}</Text></TestModel>");
		StringWriter w = new StringWriter();
		doc.dumpMessages(1, new PrintWriter(w));
		String messages = w.toString();
		assertTrue(doc.hasMessages(1));
		// Each message gives the element path, with a 1-based index where needed, and the
		// attribute after @.
		assertTrue(messages, messages.contains("ERROR /TestModel@Count: Required attribute is missing."));
		assertTrue(messages, messages.contains("@Scope: Invalid value 'Weekly'."));
		assertTrue(messages, messages.contains("/TestModel/Parts/TestModel[1]@Count: Invalid number 'x'."));
		assertTrue(messages, messages.contains("out of [-2147483648, 2147483647]"));
		assertTrue(messages, messages.contains("Unknown element 'Unknown'."));
		assertTrue(messages, messages.contains("/TestModel/Text: Expression '${nobody}': unknown bean 'nobody'."));
	}
}
