package org.ow2.opensuit.core.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the URLs that the pages produce (UrlBuilder reports each one to the installed watcher),
 * in order, each once.
 */
public class UrlWatcher {

	private static UrlWatcher _installed;

	private List<String> _urls = new ArrayList<String>();

	/**
	 * @return the installed watcher, or null
	 */
	public static UrlWatcher getInstalled() {
		return _installed;
	}

	public void install() {
		_installed = this;
	}

	public void uninstall() {
		if (_installed == this) {
			_installed = null;
		}
	}

	public synchronized void addUrl(String iUrl) {
		if (!_urls.contains(iUrl)) {
			_urls.add(iUrl);
		}
	}

	/**
	 * @return a copy of the URLs collected so far
	 */
	public synchronized List<String> getUrls() {
		return new ArrayList<String>(_urls);
	}
}
