package org.ow2.opensuit.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.ow2.opensuit.core.impl.UrlWatcher;

/**
 * Builder for URL (GET method), with ordered query parameters;<br>
 * if two parameter values is defined for the same name, old value
 * is replaced by last one<br>
 * Each built URL is reported to the installed {@link UrlWatcher}, if any.
 */
public class UrlBuilder {
    protected String _requestUri;
    /**
     * _names and _values are parallel, index i of each holding one parameter; both stay null until
     * the first parameter is set.
     */
    protected ArrayList<String> _names;
    protected ArrayList<String> _values;

    /**
     * Init with given Request URI (everything before question mark).
     *
     * @param iRequestURI Request URI: everything before question mark
     */
    public UrlBuilder(String iRequestURI) {
        _requestUri = iRequestURI;
    }


    /**
     * @return URL without query parameters
     */
    public String getRequestUri() {
        return _requestUri;
    }

    /**
     * A null name is ignored and a null value is stored as an empty string, giving "name=" in the
     * URL.
     */
    public UrlBuilder setParameter(String iName, String iValue) {
        if (iName == null) {
            return this;
        }
        if (_names == null) {
            _names = new ArrayList<String>(1); // only create list if set params
            _values = new ArrayList<String>(1);
        }
        if (iValue == null) {
            iValue = "";
        }
        int i = _names == null ? -1 : _names.indexOf(iName);
        if (i >= 0) {
            _values.set(i, iValue); // replace value for name by last defined, instead of creating a 2nd entry
        } else {
            _names.add(iName);
            _values.add(iValue);
        }

        return this;
    }

    public UrlBuilder removeParameter(String iName) {
        int i = _names == null ? -1 : _names.indexOf(iName);
        if (i >= 0) {
            _names.remove(i);
            _values.remove(i);
        }
        return this;
    }

    /**
     * Returns the live list, or null when no parameter was ever set.
     */
    public List<String> getParameterNames() {
        return _names;
    }

    public String getParameterValue(String iName) {
        int i = _names == null ? -1 : _names.indexOf(iName);
        if (i >= 0) {
            return _values.get(i);
        }
        return null;
    }

    /**
     * Only values are URL-encoded, and only when iCharSet is given; names are appended as they
     * are. With an unsupported charset the raw value is appended.
     */
    public String toUrl(String iCharSet, boolean iEncodeHtml) {
        StringBuffer sb = new StringBuffer(getRequestUri());
        if (_names != null) {
            for (int i = 0; i < _names.size(); i++) {
                String name = _names.get(i);
                String value = _values.get(i);
                if (i == 0) {
                    sb.append('?');
                } else {
                    // "&amp;" lets the URL be written directly into HTML attribute text.
                    sb.append(iEncodeHtml ? "&amp;" : "&");
                }
                sb.append(name);
                sb.append('=');
                if (iCharSet != null)
                    try {
                        value = URLEncoder.encode(value, iCharSet);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                sb.append(value);
            }
        }

        // broadcast produced url
        if (UrlWatcher.getInstalled() != null)
            UrlWatcher.getInstalled().addUrl(sb.toString());

        return sb.toString();
    }

    @Override
    public String toString() {
        // No encoding is applied, yet the URL is still reported to the installed UrlWatcher.
        return toUrl(null, false);
    }
}
