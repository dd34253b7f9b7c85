/*
 * Keeps one context per HTTP request, stored as a request attribute, holding named values grouped
 * by a source object; get(request) creates it on first call, and later put and get calls read and
 * write values for each source.
 */
package org.ow2.opensuit.core.util;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class RenderingContext {
    public static RenderingContext get(HttpServletRequest iRequest) {
        // Every call within the same request finds the instance stored under "_ctx_", so all
        // callers share one table.
        RenderingContext ctx = (RenderingContext) iRequest.getAttribute("_ctx_");
        if (ctx == null) {
            ctx = new RenderingContext();
            iRequest.setAttribute("_ctx_", ctx);
        }
        return ctx;
    }

    private Hashtable _obj2Values = new Hashtable();

    public void put(Object iSource, String iName, Object iValue) {
        // The inner table is created on the first put for a source; Hashtable throws
        // NullPointerException for a null source, name or value.
        Hashtable h = (Hashtable) _obj2Values.get(iSource);
        if (h == null) {
            h = new Hashtable();
            _obj2Values.put(iSource, h);
        }
        h.put(iName, iValue);
    }

    /**
     * Returns null both when the source has no values and when the name is unset.
     */
    public Object get(Object iSource, String iName) {
        Hashtable h = (Hashtable) _obj2Values.get(iSource);
        if (h == null) {
            return null;
        }
        return h.get(iName);
    }
}
