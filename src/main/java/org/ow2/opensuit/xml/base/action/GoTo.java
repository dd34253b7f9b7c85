/*
 * Builds the URL of a navigation action. initialize resolves the Page name to a page once, and
 * reports a level-1 message when that page is unknown or when neither Page nor Url is set. getURL
 * then does one of two things. It evaluates the Url expression and HTML-encodes it if asked, or it
 * builds the target page's URL: the target's context manager transfers the shared context
 * parameters first, then each Parameter with a non-null value is added.
 */
package org.ow2.opensuit.xml.base.action;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.core.expression.ExpressionUtils;
import org.ow2.opensuit.core.util.HtmlUtils;
import org.ow2.opensuit.core.util.OpenSuitUrlBuilder;
import org.ow2.opensuit.xml.base.Application;
import org.ow2.opensuit.xml.base.binding.Expression;
import org.ow2.opensuit.xml.base.page.IPage;
import org.ow2.opensuit.xml.base.param.IUrlParameter;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.annotations.XmlRoot;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

@XmlDoc("Goes to a page of the application, or to the URL that Url gives (e.g. a ViewPointParam's value)."
		+ "<br/>The page URL holds the input parameters of the contexts it shares with the current page, then the Parameters (a null value leaves the parameter out).")
@XmlElement
public class GoTo implements IAction, IInitializable {

	//==== STRUCT

	@XmlRoot
	private Application application;
	@XmlDoc("The name of the page to go to.")
	@XmlAttribute(name = "Page", required = false)
	private String page;
	@XmlDoc("The URL to go to, when no Page is given; a null value gives no link.")
	@XmlChild(name = "Url", required = false)
	private Expression url;
	@XmlDoc("The parameters of the page URL.")
	@XmlChildren(name = "Parameters", minOccurs = 0)
	private IUrlParameter[] parameters;

	private IPage target;

	//==== INTERFACE

	public void initialize(IInitializationSupport initSupport, Object additionalSupport) {
		// When both are set, Page takes precedence and Url is never evaluated.
		if (page != null) {
			target = application.getPage(page);
			if (target == null) {
				initSupport.addValidationMessage(this, "Page", 1, "Page '" + page + "' not found.");
			}
		} else if (url == null) {
			initSupport.addValidationMessage(this, "Page", 1, "Either 'Page' or 'Url' is required.");
		}
	}

	public String getURL(HttpServletRequest iRequest, boolean iHtmlEncoded) throws Exception {
		// target stays null when no Page was given or the page was not found, so the URL then
		// comes from the Url expression.
		if (target == null) {
			String ret = ExpressionUtils.getMessage(url, iRequest);
			return (iHtmlEncoded && (ret != null)) ? HtmlUtils.encode2HTML(ret) : ret;
		}
		OpenSuitUrlBuilder builder = OpenSuitUrlBuilder.forPage(iRequest, target.getName());
		target.getContextManager().transferParameters(iRequest, builder);
		// parameters is null when the element has no Parameters children, hence the null check in
		// the loop condition.
		for (int i = 0; (parameters != null) && (i < parameters.length); i++) {
			String value = parameters[i].getValue(iRequest);
			if (value != null) {
				builder.setParameter(parameters[i].getName(), value);
			}
		}
		return builder.toUrl(iRequest.getCharacterEncoding(), iHtmlEncoded);
	}
}
