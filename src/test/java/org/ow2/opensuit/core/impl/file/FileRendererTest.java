/*
 * Tests the renderer that writes a model's pages to files. Starting from /Home, it also renders
 * the pages that the home page links to, storing each one in a file named by its URL-encoded URL.
 * The second test checks that the fake response puts both the writer's text and the stream's bytes
 * into one file and leaves URLs unchanged.
 */
package org.ow2.opensuit.core.impl.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.opensuit.TestSite;
import org.ow2.opensuit.core.impl.file.fake_j2ee.FakeResponse;

public class FileRendererTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rendersThePagesAndThoseTheyLinkTo() throws Exception {
		File model = new File(TestSite.write("<Application><Pages>"
				+ "<Page Name='Home'><Title>H\u00f4me</Title><Context><Definition/></Context><Body><Table Name='t'>"
				+ "<Rows>${b.rows}</Rows><Columns><TextColumn><Text>${row.name}</Text><OnClick><GoTo Page='Detail'>"
				+ "<Parameters><DynParam Name='id'><Value>${row.price}</Value></DynParam></Parameters></GoTo></OnClick>"
				+ "</TextColumn></Columns></Table></Body></Page>"
				+ "<Page Name='Detail'><Title>Detail ${id}</Title><Context><Definition><InputParameters>"
				+ "<UrlParameterDef Name='id'/></InputParameters></Definition></Context></Page></Pages>" + TestSite.LOCALE
				+ "<Beans><Bean Name='b' Scope='Session' Class='org.ow2.opensuit.TestBean'/></Beans></Application>").toURI());
		File out = folder.newFolder();

		FileRenderer.main(new String[] { model.getPath(), out.getPath(), "/Home" });

		String home = new String(Files.readAllBytes(new File(out, "%2FHome").toPath()), StandardCharsets.UTF_8);
		assertTrue(home, home.contains("<title>H\u00f4me</title>"));
		// The first row, b<c with price 3, becomes both the encoded link text and the id
		// parameter.
		assertTrue(home, home.contains("<a href='/Detail?id=3'>b&lt;c</a>"));
		// The file name is the URL-encoded URL, e.g. /Detail?id=3 gives %2FDetail%3Fid%3D3.
		String detail = new String(Files.readAllBytes(new File(out, "%2FDetail%3Fid%3D3").toPath()), StandardCharsets.UTF_8);
		assertTrue(detail, detail.contains("<h1>Detail 3</h1>"));
		// Home plus one Detail page for each of the seven distinct prices gives eight files.
		assertEquals(8, out.list().length);
	}

	@Test
	public void fakeResponseWritesTextAndBytesIntoTheFileAndKeepsUrls() throws Exception {
		File file = folder.newFile();
		try (FileOutputStream stream = new FileOutputStream(file)) {
			FakeResponse response = new FakeResponse(stream, "UTF-8", Locale.ENGLISH);
			response.getWriter().print("<h1>");
			// The writer and the stream are used one after the other here, and the file must hold
			// both outputs in call order.
			response.getOutputStream().write("\u00e9</h1>".getBytes(StandardCharsets.UTF_8));
			response.getOutputStream().flush();
			assertEquals("/Detail?id=3&from=%2FHome", response.encodeURL("/Detail?id=3&from=%2FHome"));
		}
		assertEquals("<h1>\u00e9</h1>", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
