/*
 * Turns an XML site model into Java objects by reflection and records each problem it reports as a
 * message. instantiate parses the file, build resolves an element to a class, and create
 * instantiates that class and walks its declared fields. For each field, fill reads attributes,
 * the child element inside a named wrapper, or arrays of children, and recurses through build.
 * Only once the whole tree exists is each built object initialized. Objects can call initialize
 * re-entrantly so that their dependencies are initialized first. Messages are rows of level,
 * element path, attribute and text, read by dumpMessages, by hasMessages and by the error count
 * that decides whether an initialization succeeded.
 */
package org.ow2.opensuit.xmlmap;

import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ow2.opensuit.core.util.ReflectionHelper;
import org.ow2.opensuit.xml.base.binding.Expression;
import org.ow2.opensuit.xml.interfaces.IValidationSupport;
import org.ow2.opensuit.xmlmap.annotations.XmlAncestor;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.annotations.XmlEnumeration;
import org.ow2.opensuit.xmlmap.annotations.XmlRoot;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the objects of an XML model: an element is the {@link XmlElement} class of its simple
 * name, looked up in the package of the type that holds it (the root in
 * org.ow2.opensuit.xml.base). Once the tree is built, each {@link IInitializable} is initialized
 * once, in document order, with the IValidationSupport as additional support.
 */
public class XmlInstantiator implements IInitializationSupport {

	//==== STATIC

	private static final String ROOT_PACKAGE = "org.ow2.opensuit.xml.base";
	/**
	 * Indexed directly by message level (1 error, 2 warning, 3 info), so dumpMessages needs levels
	 * from 0 to 3.
	 */
	private static final String[] LEVELS = { "", "ERROR", "WARNING", "INFO" };

	public static XmlInstantiator instantiate(URL iUrl, IValidationSupport iValidationSupport) throws Exception {
		Element root;
		// The stream is closed even when parsing fails; a parse error propagates out of
		// instantiate instead of becoming a message.
		try (InputStream in = iUrl.openStream()) {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		XmlInstantiator instantiator = new XmlInstantiator(iValidationSupport);
		// The root is looked up in ROOT_PACKAGE with Object as the expected type, so any
		// XmlElement class there can be the root; its path is its tag, e.g. /Application.
		instantiator.build(root, ROOT_PACKAGE, Object.class, "/" + root.getTagName());
		// Iterates over a copy of the list; an object that an earlier one already initialized as a
		// dependency returns at once from initialize.
		for (Object o : new ArrayList<Object>(instantiator._built)) {
			instantiator.initialize(o);
		}
		return instantiator;
	}

	//==== STRUCT

	private IValidationSupport _validationSupport;
	private Object _root;
	/** Every object built, in document order. */
	private List<Object> _built = new ArrayList<Object>();
	/**
	 * Identity keys, so two equal objects keep their own element paths; these paths locate the
	 * messages.
	 */
	private Map<Object, String> _paths = new IdentityHashMap<Object, String>();
	/** Whether each initialized object added no error (true while in progress). */
	private Map<Object, Boolean> _initialized = new IdentityHashMap<Object, Boolean>();
	/**
	 * Stack of the objects whose fields are being filled, with the innermost on top; XmlAncestor
	 * fields read it.
	 */
	private Deque<Object> _ancestors = new ArrayDeque<Object>();
	/**
	 * Each row is { Integer level, String path, String attribute or null, String text }.
	 */
	private List<Object[]> _messages = new ArrayList<Object[]>();

	private XmlInstantiator(IValidationSupport iValidationSupport) {
		_validationSupport = iValidationSupport;
	}

	//==== SELF

	public Object getRoot() {
		return _root;
	}

	/**
	 * Prints each message of level iLevel or under: level, element path, attribute and text.
	 */
	public void dumpMessages(int iLevel, PrintWriter iWriter) {
		for (Object[] m : _messages) {
			// Lower numbers are more severe, so level <= iLevel keeps the given level and every
			// level above it; e.g. iLevel 2 prints errors and warnings.
			if ((Integer) m[0] <= iLevel) {
				iWriter.println(LEVELS[(Integer) m[0]] + " " + m[1] + (m[2] == null ? "" : "@" + m[2]) + ": " + m[3]);
			}
		}
		iWriter.flush();
	}

	public boolean hasMessages(int iLevel) {
		for (Object[] m : _messages) {
			if ((Integer) m[0] <= iLevel) {
				return true;
			}
		}
		return false;
	}

	//==== INTERFACE

	public void addValidationMessage(Object iObject, String iAttribute, int iLevel, String iMessage) {
		String path = _paths.get(iObject);
		// An object that was not built here has no path, so its toString is used in its place.
		_messages.add(new Object[] { iLevel, path == null ? String.valueOf(iObject) : path, iAttribute, iMessage });
	}

	public boolean initialize(Object iObject) {
		if (iObject == null) {
			return false;
		}
		// A stored result, whether final or still in progress, is returned without calling the
		// object again.
		Boolean done = _initialized.get(iObject);
		if (done != null) {
			return done;
		}
		// Marked true before the call, so in a cycle of objects that initialize each other, the
		// second visit returns true instead of recursing.
		_initialized.put(iObject, Boolean.TRUE);
		// Errors are counted before and after the call, so success means this initialization and
		// any nested ones added no level-1 message; e.g. 2 errors before and 3 after gives false.
		int errors = countErrors();
		if (iObject instanceof IInitializable) {
			try {
				((IInitializable) iObject).initialize(this, _validationSupport);
			} catch (RuntimeException e) {
				// A runtime exception becomes an error on that object, and the loop in instantiate
				// goes on with the remaining objects.
				addValidationMessage(iObject, null, 1, "Initialization failed: " + e);
			}
		}
		boolean ok = (countErrors() == errors);
		_initialized.put(iObject, ok);
		return ok;
	}

	//==== PRIVATE

	private int countErrors() {
		int n = 0;
		for (Object[] m : _messages) {
			if ((Integer) m[0] <= 1) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Builds the object of iElement: the XmlElement class named by its tag in iPackage, which must
	 * be an iExpected.
	 */
	private Object build(Element iElement, String iPackage, Class<?> iExpected, String iPath) {
		Class<?> c = null;
		try {
			// The tag is the simple class name in the package of the field's type; e.g. <Table>
			// under a Table[] field resolves to org.ow2.opensuit.xml.base.html.table.Table.
			c = Class.forName(iPackage + "." + iElement.getTagName());
		} catch (ClassNotFoundException e) {
			// reported below
		}
		// One message covers three cases: no class of that name, a class not marked XmlElement, or
		// a class not of the expected type.
		if ((c == null) || !c.isAnnotationPresent(XmlElement.class) || !iExpected.isAssignableFrom(c)) {
			_messages.add(new Object[] { 1, iPath, null, "Unknown element '" + iElement.getTagName() + "'." });
			return null;
		}
		return create(iElement, c, iPath);
	}

	private Object create(Element iElement, Class<?> iClass, String iPath) {
		Object o;
		try {
			// Needs a no-argument constructor, which may be private because of setAccessible.
			Constructor<?> ctor = iClass.getDeclaredConstructor();
			ctor.setAccessible(true);
			o = ctor.newInstance();
		} catch (Exception e) {
			_messages.add(new Object[] { 1, iPath, null, "Cannot create " + iClass.getName() + ": " + e });
			return null;
		}
		// The first object created is the document element, because build starts there.
		if (_root == null) {
			_root = o;
		}
		_paths.put(o, iPath);
		// Added before its fields are filled, so _built lists each parent before its children, in
		// document order.
		_built.add(o);
		if (o instanceof Expression) {
			((Expression) o).setText(iElement.getTextContent().trim());
		}
		// Pushed while its fields are filled, so descendants see it as an ancestor; its own
		// XmlAncestor fields skip it by identity.
		_ancestors.push(o);
		// Superclass fields are filled too; fill leaves any field without a mapping annotation
		// alone.
		for (Class<?> k = iClass; k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				try {
					f.setAccessible(true);
					fill(o, f, iElement, iPath);
				} catch (IllegalAccessException e) {
					addValidationMessage(o, f.getName(), 1, "Cannot set field: " + e);
				}
			}
		}
		_ancestors.pop();
		return o;
	}

	private void fill(Object iObject, Field iField, Element iElement, String iPath) throws IllegalAccessException {
		Class<?> type = iField.getType();
		XmlAttribute attribute = iField.getAnnotation(XmlAttribute.class);
		XmlChild child = iField.getAnnotation(XmlChild.class);
		XmlChildren children = iField.getAnnotation(XmlChildren.class);
		if (iField.isAnnotationPresent(XmlRoot.class)) {
			if (type.isInstance(_root)) {
				iField.set(iObject, _root);
			}
		} else if (iField.isAnnotationPresent(XmlAncestor.class)) {
			// ArrayDeque iterates from the top of the stack, so the nearest enclosing object of
			// the type is chosen.
			for (Object ancestor : _ancestors) {
				if ((ancestor != iObject) && type.isInstance(ancestor)) {
					iField.set(iObject, ancestor);
					break;
				}
			}
		} else if (attribute != null) {
			if (!iElement.hasAttribute(attribute.name())) {
				if (attribute.required()) {
					addValidationMessage(iObject, attribute.name(), 1, "Required attribute is missing.");
				}
				// A missing optional attribute leaves the field at its default value.
				return;
			}
			String text = iElement.getAttribute(attribute.name());
			try {
				Object value = convert(text, type);
				// convert gives null for an unknown enumeration name or for a parse result of the
				// wrong type; e.g. Scope='Daily' records "Invalid value 'Daily'.".
				if (value == null) {
					addValidationMessage(iObject, attribute.name(), 1, "Invalid value '" + text + "'.");
				} else {
					iField.set(iObject, value);
				}
			} catch (ReflectionHelper.NumberOutOfBoundsException e) {
				addValidationMessage(iObject, attribute.name(), 1, "Value '" + text + "' is out of ["
						+ e.getMin() + ", " + e.getMax() + "].");
			} catch (NumberFormatException e) {
				addValidationMessage(iObject, attribute.name(), 1, "Invalid number '" + text + "'.");
			}
		} else if (child != null) {
			Element wrapper = getChild(iElement, child.name());
			Object value = null;
			if (wrapper != null) {
				String path = iPath + "/" + child.name();
				List<Element> elements = getChildren(wrapper);
				// An Expression is created from the wrapper itself, e.g. <Title>Home</Title>; any
				// other type takes the wrapper's first child element and ignores the later ones.
				if (Expression.class.isAssignableFrom(type)) {
					value = create(wrapper, type, path);
				} else if (!elements.isEmpty()) {
					Element e = elements.get(0);
					value = build(e, type.getPackage().getName(), type, path + "/" + e.getTagName());
				}
			}
			if (value != null) {
				iField.set(iObject, value);
			} else if ((wrapper == null) && child.required()) {
				addValidationMessage(iObject, child.name(), 1, "Required child is missing.");
			}
		} else if (children != null) {
			Element wrapper = getChild(iElement, children.name());
			Class<?> component = type.getComponentType();
			List<Object> values = new ArrayList<Object>();
			if (wrapper != null) {
				int i = 0;
				for (Element e : getChildren(wrapper)) {
					Object value = build(e, component.getPackage().getName(), component,
							iPath + "/" + children.name() + "/" + e.getTagName() + "[" + (++i) + "]");
					// Elements that failed to build are dropped, so they do not count toward
					// minOccurs.
					if (value != null) {
						values.add(value);
					}
				}
				// Set only when the wrapper exists, so a missing wrapper leaves the field null.
				iField.set(iObject, ReflectionHelper.collection2Obj(values, type));
			}
			// Checked even without a wrapper, so a missing wrapper is an error when minOccurs is 1
			// and allowed when it is 0.
			if (values.size() < children.minOccurs()) {
				addValidationMessage(iObject, children.name(), 1, "At least " + children.minOccurs()
						+ " child element(s) expected.");
			}
		}
	}

	/**
	 * @return the value of iText for a field of iType, or null when it does not convert
	 */
	private static Object convert(String iText, Class<?> iType) throws IllegalAccessException {
		if (iType.isAnnotationPresent(XmlEnumeration.class)) {
			for (Field f : iType.getFields()) {
				// Only public static fields whose value is of the enumeration type count, matched
				// by their exact name.
				if (Modifier.isStatic(f.getModifiers()) && f.getName().equals(iText) && iType.isInstance(f.get(null))) {
					return f.get(null);
				}
			}
			return null;
		}
		Object value = ReflectionHelper.parse2Type(iText, iType);
		// Primitive types are checked through their wrapper class, so an int field accepts an
		// Integer.
		return ReflectionHelper.getNonPrimitiveClass(iType).isInstance(value) ? value : null;
	}

	private static Element getChild(Element iElement, String iName) {
		for (Element e : getChildren(iElement)) {
			if (e.getTagName().equals(iName)) {
				return e;
			}
		}
		return null;
	}

	private static List<Element> getChildren(Element iElement) {
		List<Element> ret = new ArrayList<Element>();
		// Only element nodes are kept; text, comments and whitespace between elements are skipped.
		for (Node n = iElement.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				ret.add((Element) n);
			}
		}
		return ret;
	}
}
