package org.ow2.opensuit.core.impl.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.ow2.opensuit.core.impl.UrlWatcher;
import org.ow2.opensuit.core.impl.file.fake_j2ee.FakeRequest;
import org.ow2.opensuit.core.impl.file.fake_j2ee.FakeResponse;
import org.ow2.opensuit.core.impl.file.fake_j2ee.FakeSession;
import org.ow2.opensuit.core.impl.j2ee.OpenSuitServlet;
import org.ow2.opensuit.xml.base.Application;
import org.ow2.opensuit.xmlmap.XmlInstantiator;

/**
 * Renders pages of a site model into files, outside a container:
 * <code>FileRenderer model.xml outputFolder pageUrl...</code>, a page URL being e.g. "/Home" or
 * "/Detail?id=2". Each page is written into the file named by its URL, form-encoded in its charset;
 * then each URL that the pages produce is rendered too, each once.
 */
public class FileRenderer {

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: FileRenderer model.xml outputFolder pageUrl...");
			return;
		}
		// no servlet context: resources are not checked
		XmlInstantiator doc = XmlInstantiator.instantiate(new File(args[0]).toURI().toURL(),
				new OpenSuitServlet().new J2EEValidator(null));
		doc.dumpMessages(3, new PrintWriter(System.out));
		if (!(doc.getRoot() instanceof Application)) {
			System.out.println("Web Site Model not initialized.");
			return;
		}
		File dir = new File(args[1]);
		dir.mkdirs();
		for (File file : render((Application) doc.getRoot(), dir, Arrays.asList(args).subList(2, args.length))) {
			System.out.println("wrote " + file);
		}
	}

	/**
	 * Renders the pages of iUrls, then those of the URLs they produce, with one session.
	 *
	 * @return the files written
	 */
	public static List<File> render(Application iApplication, File iOutputDir, List<String> iUrls) throws Exception {
		FakeSession session = new FakeSession(null);
		UrlWatcher watcher = new UrlWatcher();
		for (String url : iUrls) {
			watcher.addUrl(url);
		}
		watcher.install();
		List<File> files = new ArrayList<File>();
		Set<String> done = new HashSet<String>();
		try {
			for (int i = 0; i < watcher.getUrls().size(); i++) {
				// URLs written into HTML have their '&' escaped
				String url = watcher.getUrls().get(i).replace("&amp;", "&");
				if (!done.add(url)) {
					continue;
				}
				FakeRequest request = new FakeRequest(url, session, Locale.getDefault(), "UTF-8");
				String charset = iApplication.getLocaleConfig(iApplication.getLocale(request)).getCharSet();
				File rendering = new File(iOutputDir, ".rendering");
				FakeResponse response;
				try (FileOutputStream stream = new FileOutputStream(rendering)) {
					response = new FakeResponse(stream, charset, request.getLocale());
					iApplication.service(request, response);
					response.getWriter().flush();
				}
				File file = new File(iOutputDir, URLEncoder.encode(url, charset));
				Files.move(rendering.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				files.add(file);
			}
		} finally {
			watcher.uninstall();
		}
		return files;
	}
}
