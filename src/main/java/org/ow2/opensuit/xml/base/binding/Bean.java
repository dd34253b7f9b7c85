/*
 * Declares a named bean whose instance is made on first use with its class's no-argument
 * constructor. The instance is kept according to its Scope: in a field for Application, as a
 * session or request attribute, or in a page context. The three bean methods answer only for their
 * own name and return null for any other, so several providers can be asked in turn. initialize
 * must load the class first; if loading failed, getBeanType throws UnresolvedBeanError.
 */
package org.ow2.opensuit.xml.base.binding;

import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.core.session.OpenSuitSession;
import org.ow2.opensuit.core.session.PageContext;
import org.ow2.opensuit.core.session.PageContextManager;
import org.ow2.opensuit.xml.base.enums.Scope;
import org.ow2.opensuit.xmlmap.annotations.XmlAncestor;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

/**
 * A bean made on first use with its class's no-argument constructor, and kept for its Scope.
 */
@XmlDoc("Declares a bean: an instance of a class, made on first use and kept for its scope.")
@XmlElement
public class Bean implements IDataSource, IInitializable {

	//==== STRUCT

	/** The context definition that declares this bean; null for the Application's beans. */
	@XmlAncestor
	private PageContextManager declaringContext;
	@XmlDoc("The bean name, used in expressions.")
	@XmlAttribute(name = "Name")
	private String name;
	@XmlDoc("The bean class: a public class with a public no-argument constructor.")
	@XmlAttribute(name = "Class")
	private String className;
	@XmlDoc("The bean lifecycle. Default: PageContext, the context that declares it (or the user's current one).")
	@XmlAttribute(name = "Scope", required = false)
	private Scope scope = Scope.PageContext;

	private Class<?> beanClass;
	private Object applicationValue;

	//==== INTERFACE

	public void initialize(IInitializationSupport initSupport, Object additionalSupport) {
		try {
			beanClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			initSupport.addValidationMessage(this, "Class", 1, "Class '" + className + "' not found.");
		}
	}

	public Class<?> getBeanType(String iName) throws UnresolvedBeanError {
		if (!name.equals(iName)) {
			return null;
		}
		if (beanClass == null) {
			throw new UnresolvedBeanError(iName);
		}
		return beanClass;
	}

	public Type getBeanGenericType(String iName) throws UnresolvedBeanError {
		// Beans are not parameterized, so the generic type is the plain class.
		return getBeanType(iName);
	}

	public Object getBeanValue(HttpServletRequest iRequest, String iName) throws Exception {
		if (!name.equals(iName)) {
			return null;
		}
		// Session and request attributes are keyed on the bean name, e.g. a bean named cart is
		// stored under OpenSUIT.Bean.cart.
		String key = "OpenSUIT.Bean." + name;
		if (scope == Scope.Application) {
			// Synchronized on the bean so that concurrent requests create a single
			// application-wide instance.
			synchronized (this) {
				if (applicationValue == null) {
					applicationValue = newValue();
				}
				return applicationValue;
			}
		} else if (scope == Scope.Session) {
			Object value = iRequest.getSession().getAttribute(key);
			if (value == null) {
				value = newValue();
				iRequest.getSession().setAttribute(key, value);
			}
			return value;
		} else if (scope == Scope.Request) {
			Object value = iRequest.getAttribute(key);
			if (value == null) {
				value = newValue();
				iRequest.setAttribute(key, value);
			}
			return value;
		}
		PageContext context = OpenSuitSession.getSession(iRequest).getPageContext();
		// Walks up from the user's current page context to the one whose manager declared the
		// bean; with no declaring context (an Application bean) the current context is used as it
		// is.
		while ((context != null) && (declaringContext != null) && (context.getContextManager() != declaringContext)) {
			context = context.getParent();
		}
		// Also reached when no ancestor context matches or there is no current context.
		if (context == null) {
			throw new IllegalStateException("Bean '" + name + "' is used outside of its page context.");
		}
		Object value = context.getBeanValue(this);
		if (value == null) {
			value = newValue();
			context.setBeanValue(this, value);
		}
		return value;
	}

	//==== PRIVATE

	private Object newValue() throws Exception {
		return beanClass.getDeclaredConstructor().newInstance();
	}
}
