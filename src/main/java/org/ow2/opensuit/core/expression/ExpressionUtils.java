package org.ow2.opensuit.core.expression;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xml.base.binding.Expression;
import org.ow2.opensuit.xml.interfaces.IValidationSupport;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

public class ExpressionUtils {

	/**
	 * Initializes iExpr, if any; a constant image path that the web application lacks is a
	 * level-2 message.
	 */
	public static void validateImageSrc(IInitializationSupport initSupport, Object additionalSupport, Object iOwner,
			String iAttributeName, Expression iExpr) {
		if ((iExpr != null) && initSupport.initialize(iExpr) && (iExpr.toString().indexOf("${") < 0)
				&& !((IValidationSupport) additionalSupport).checkResource(iExpr.toString())) {
			initSupport.addValidationMessage(iOwner, iAttributeName, 2, "Image '" + iExpr + "' not found.");
		}
	}

	/**
	 * Initializes iExpr, if any; a type other than boolean is a level-1 message.
	 */
	public static void validateBooleanExpr(IInitializationSupport initSupport, Object additionalSupport, Object iOwner,
			String iAttributeName, Expression iExpr) {
		if ((iExpr != null) && initSupport.initialize(iExpr) && (iExpr.getType() != Boolean.class)
				&& (iExpr.getType() != Boolean.TYPE)) {
			initSupport.addValidationMessage(iOwner, iAttributeName, 1, "Expression " + iExpr
					+ " has invalid type: boolean expected.");
		}
	}

	/**
	 * @return the expression's value as a text, null for a null value
	 */
	public static String getMessage(Expression iExpr, HttpServletRequest iRequest) throws Exception {
		Object value = iExpr.invoke(iRequest);
		return (value == null) ? null : String.valueOf(value);
	}

	/**
	 * @return the image path, a relative one put under the context path
	 */
	public static String getImageSrc(Expression iExpr, HttpServletRequest iRequest) throws Exception {
		String src = getMessage(iExpr, iRequest);
		if ((src == null) || src.startsWith("/") || (src.indexOf(':') >= 0)) {
			return src;
		}
		return iRequest.getContextPath() + "/" + src;
	}

	/**
	 * A null value is false; a failure is thrown as an IllegalStateException.
	 */
	public static boolean getBoolean(Expression iExpr, HttpServletRequest iRequest) {
		try {
			return Boolean.TRUE.equals(iExpr.invoke(iRequest));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Expression " + iExpr + " failed.", e);
		}
	}
}
