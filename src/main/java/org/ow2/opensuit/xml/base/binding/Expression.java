/*
 * Parses an expression text once, at initialization, into literal strings and bean paths. Each
 * path step is resolved to a public Method against the static type of the previous step. The parse
 * shares the pos cursor, which parsePath, parseName, accept and expect advance. invoke must come
 * after a successful initialize: it evaluates each path by fetching the bean from the nearest
 * provider, then from the root, and calling the resolved methods in turn.
 */
package org.ow2.opensuit.xml.base.binding;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.core.util.ReflectionHelper;
import org.ow2.opensuit.xml.interfaces.IBeanProvider;
import org.ow2.opensuit.xmlmap.annotations.XmlAncestor;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.annotations.XmlRoot;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

/**
 * Text in which each ${...} is evaluated. A lone ${...} keeps its value and its static type; any
 * other text gives a String. A path is a bean name, then properties (getX or isX) or method calls
 * whose arguments are paths or quoted literals, e.g. ${store.find(row.id, 'x')}. Beans are looked
 * up in the nearest enclosing IBeanProvider, then in the root's.
 */
@XmlDoc("An expression: a text in which each ${bean.property.method(arg)} is evaluated.")
@XmlElement
public class Expression implements IInitializable {

	//==== STRUCT

	@XmlAncestor
	private IBeanProvider provider;
	@XmlRoot
	private IBeanProvider root;

	private String text;
	/** The literal texts (String) and paths (Path), in order. */
	private List<Object> parts;
	private Class<?> type;
	private Type genericType;
	/** Parse position in text. */
	private int pos;

	//==== INTERFACE

	/**
	 * Parses the text and works out its static type; an unknown bean or member is a level-1
	 * message.
	 */
	public void initialize(IInitializationSupport initSupport, Object additionalSupport) {
		try {
			List<Object> list = new ArrayList<Object>();
			pos = 0;
			// E.g. 'Hi ${user.name}!' gives the parts 'Hi ', the path user.name and '!': the loop
			// finds ${ at 3, parses the path from 5, consumes the closing brace and then finds no
			// further ${.
			for (int start = text.indexOf("${"); start >= 0; start = text.indexOf("${", pos)) {
				if (start > pos) {
					list.add(text.substring(pos, start));
				}
				pos = start + 2;
				Path path = parsePath();
				expect('}');
				resolve(path);
				list.add(path);
			}
			if (pos < text.length()) {
				list.add(text.substring(pos));
			}
			parts = list;
		} catch (Exception e) {
			initSupport.addValidationMessage(this, null, 1, "Expression '" + text + "': " + e.getMessage());
			return;
		}
		// '${user}' keeps the type of user, while 'x${user}' or '${a}${b}' is a String.
		boolean lonePath = (parts.size() == 1) && (parts.get(0) instanceof Path);
		type = lonePath ? ((Path) parts.get(0)).type : String.class;
		genericType = lonePath ? ((Path) parts.get(0)).genericType : String.class;
	}

	//==== SELF

	public void setText(String iText) {
		text = iText;
	}

	/** @return the static type, null until initialized */
	public Class<?> getType() {
		return type;
	}

	public Type getGenericType() {
		return genericType;
	}

	public Object invoke(HttpServletRequest iRequest) throws Exception {
		if (parts == null) {
			throw new IllegalStateException("Expression '" + text + "' is not initialized.");
		}
		if ((parts.size() == 1) && (parts.get(0) instanceof Path)) {
			return evaluate((Path) parts.get(0), iRequest);
		}
		StringBuffer sb = new StringBuffer();
		for (Object part : parts) {
			Object value = (part instanceof Path) ? evaluate((Path) part, iRequest) : part;
			// Null values are dropped, so 'Hi ${user.name}' with a null name gives 'Hi '.
			if (value != null) {
				sb.append(value);
			}
		}
		return sb.toString();
	}

	public String toString() {
		return text;
	}

	//==== PRIVATE

	private Object evaluate(Path iPath, HttpServletRequest iRequest) throws Exception {
		Object o = null;
		// The root is asked only when the nearer provider yields null.
		for (IBeanProvider bp : new IBeanProvider[] { provider, root }) {
			if ((o == null) && (bp != null)) {
				o = bp.getBeanValue(iRequest, iPath.bean);
			}
		}
		for (Step step : iPath.steps) {
			// A null anywhere along the chain yields null instead of a NullPointerException, e.g.
			// ${a.b.c} with b null.
			if (o == null) {
				return null;
			}
			Class<?>[] types = step.method.getParameterTypes();
			Object[] args = new Object[types.length];
			for (int i = 0; i < args.length; i++) {
				Object arg = step.args.get(i);
				args[i] = (arg instanceof Path) ? evaluate((Path) arg, iRequest) : arg;
				// String arguments, literal or evaluated, that don't fit the parameter type are
				// converted by parse2Type, e.g. '3' for an int parameter. The non-primitive class
				// is needed because isInstance is always false for a primitive class.
				if ((args[i] instanceof String) && !ReflectionHelper.getNonPrimitiveClass(types[i]).isInstance(args[i])) {
					args[i] = ReflectionHelper.parse2Type((String) args[i], types[i]);
				}
			}
			try {
				o = step.method.invoke(o, args);
			} catch (InvocationTargetException e) {
				// Unwraps the called method's own exception; a cause that is an Error stays
				// wrapped.
				throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
			}
		}
		return o;
	}

	private void resolve(Path iPath) throws IBeanProvider.UnresolvedBeanError {
		Class<?> c = null;
		Type g = null;
		for (IBeanProvider bp : new IBeanProvider[] { provider, root }) {
			if ((c == null) && (bp != null)) {
				c = bp.getBeanType(iPath.bean);
				g = bp.getBeanGenericType(iPath.bean);
			}
		}
		if (c == null) {
			throw new IllegalArgumentException("unknown bean '" + iPath.bean + "'.");
		}
		for (Step step : iPath.steps) {
			// A property step x matches getX or isX with no parameters. A call step matches on
			// name and argument count only, so among overloads with the same count, the first one
			// getMethods lists wins.
			String cap = Character.toUpperCase(step.name.charAt(0)) + step.name.substring(1);
			for (Method m : c.getMethods()) {
				if ((step.args == null) ? ((m.getParameterTypes().length == 0)
						&& (m.getName().equals("get" + cap) || m.getName().equals("is" + cap)))
						: (m.getName().equals(step.name) && (m.getParameterTypes().length == step.args.size()))) {
					step.method = m;
					break;
				}
			}
			if (step.method == null) {
				throw new IllegalArgumentException("no " + ((step.args == null) ? "property '" : "method '") + step.name
						+ "' in " + c.getName() + ".");
			}
			for (int i = 0; (step.args != null) && (i < step.args.size()); i++) {
				if (step.args.get(i) instanceof Path) {
					resolve((Path) step.args.get(i));
				}
			}
			// The next step is looked up on this method's return type.
			c = step.method.getReturnType();
			g = step.method.getGenericReturnType();
			// When type2Class cannot reduce the generic return type to a class, the raw return
			// type stands in for it.
			if (ReflectionHelper.type2Class(g) == null) {
				g = c;
			}
		}
		iPath.type = c;
		iPath.genericType = g;
	}

	private Path parsePath() {
		Path path = new Path();
		path.bean = parseName();
		while (accept('.')) {
			Step step = new Step();
			step.name = parseName();
			if (accept('(')) {
				// An empty list, not null, marks a call with no arguments, as opposed to a
				// property.
				step.args = new ArrayList<Object>();
				if (!accept(')')) {
					do {
						skipBlanks();
						// A blank stands for the end of text, which falls through to parsePath and
						// fails with name expected. Literals have no escapes: they end at the next
						// matching quote.
						char quote = (pos < text.length()) ? text.charAt(pos) : ' ';
						if ((quote == '\'') || (quote == '"')) {
							int end = text.indexOf(quote, pos + 1);
							if (end < 0) {
								throw new IllegalArgumentException("unclosed literal at " + pos + ".");
							}
							step.args.add(text.substring(pos + 1, end));
							pos = end + 1;
						} else {
							step.args.add(parsePath());
						}
					} while (accept(','));
					expect(')');
				}
			}
			path.steps.add(step);
		}
		return path;
	}

	private String parseName() {
		skipBlanks();
		int start = pos;
		// Any Java identifier part is accepted, so a name may start with a digit.
		while ((pos < text.length()) && Character.isJavaIdentifierPart(text.charAt(pos))) {
			pos++;
		}
		if (start == pos) {
			throw new IllegalArgumentException("name expected at " + pos + ".");
		}
		return text.substring(start, pos);
	}

	private boolean accept(char iChar) {
		skipBlanks();
		if ((pos < text.length()) && (text.charAt(pos) == iChar)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(char iChar) {
		if (!accept(iChar)) {
			throw new IllegalArgumentException("'" + iChar + "' expected at " + pos + ".");
		}
	}

	private void skipBlanks() {
		while ((pos < text.length()) && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	//==== INNER

	private static class Path {
		private String bean;
		private List<Step> steps = new ArrayList<Step>();
		private Class<?> type;
		private Type genericType;
	}

	private static class Step {
		private String name;
		/** Paths and literal Strings; null for a property. */
		private List<Object> args;
		private Method method;
	}
}
