/*
 * Exercises three utility classes. For UrlBuilder, it checks parameter order and value encoding.
 * For ReflectionHelper, it checks string-to-type parsing, element types of generic and array
 * types, and array/collection conversion. For RenderingContext, it checks values bound to a single
 * request. The public fields names and numbers serve only as sources of generic types read by
 * reflection.
 */
package org.ow2.opensuit.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.ow2.opensuit.core.impl.file.fake_j2ee.FakeRequest;

public class HelpersTest {
	/**
	 * Read through getField to hand ReflectionHelper a parameterized List type whose element is
	 * String.
	 */
	public List<String> names;
	/**
	 * The wildcard's upper bound is Number, which getVectorElementClass resolves to Number.
	 */
	public List<? extends Number> numbers;

	@Test
	public void urlBuilderKeepsOrderedParametersAndEncodesValues() {
		UrlBuilder url = new UrlBuilder("/p");
		assertNull(url.getParameterNames());
		// Setting a again replaces its value but keeps its first position. A null value is kept as
		// an empty value, while a null name is left out. Removing c drops it, which leaves a then
		// b.
		url.setParameter("a", "x y").setParameter("b", null).setParameter(null, "z").setParameter("c", "\u00e9")
				.setParameter("a", "1&2").removeParameter("c");
		assertEquals(Arrays.asList("a", "b"), url.getParameterNames());
		// With true, toUrl escapes the separator as &amp; and percent-encodes values in the given
		// charset; toString joins the raw values unencoded.
		assertEquals("/p?a=1%262&amp;b=", url.toUrl("UTF-8", true));
		assertEquals("/p?a=1&2&b=", url.toString());
		// In ISO-8859-1, é is the single byte E9, so it encodes as %E9.
		assertEquals("/p?c=%E9", new UrlBuilder("/p").setParameter("c", "\u00e9").toUrl("ISO-8859-1", false));
	}

	@Test
	public void reflectionHelperConvertsTypesAndVectors() throws Exception {
		try {
			// 2147483648 is one more than Integer.MAX_VALUE, so parsing to int throws, and the
			// exception reports that maximum.
			ReflectionHelper.parse2Type("2147483648", Integer.TYPE);
			fail();
		} catch (ReflectionHelper.NumberOutOfBoundsException e) {
			assertEquals(Integer.MAX_VALUE, e.getMax());
		}
		assertEquals(12L, ReflectionHelper.parse2Type("12", Long.class));
		assertEquals(true, ReflectionHelper.parse2Type("TRUE", Boolean.TYPE));
		// TRUE parses as true whatever its case, while yes gives false.
		assertEquals(false, ReflectionHelper.parse2Type("yes", Boolean.TYPE));

		assertEquals(String.class, ReflectionHelper.getVectorElementType(getClass().getField("names").getGenericType()));
		// A raw List has no type argument, so the element type falls back to Object; an int array
		// gives int; a non-vector type such as String gives null.
		assertEquals(Object.class, ReflectionHelper.getVectorElementType(List.class));
		assertEquals(Integer.TYPE, ReflectionHelper.getVectorElementType(int[].class));
		assertNull(ReflectionHelper.getVectorElementType(String.class));
		assertEquals(Number.class, ReflectionHelper.getVectorElementClass(getClass().getField("numbers").getGenericType()));

		int[] ints = { 1, 2 };
		// The int array is seen as a collection of boxed Integers; converting back to int[]
		// returns the very same array, while a List target gives an equal list.
		Collection<Object> view = ReflectionHelper.obj2Collection(ints);
		assertTrue(view.contains(2));
		assertArrayEquals(new Integer[] { 1, 2 }, view.toArray());
		assertSame(ints, ReflectionHelper.collection2Obj(view, int[].class));
		assertEquals(Arrays.asList(1, 2), ReflectionHelper.collection2Obj(view, List.class));

		// System.out is swapped for a buffer only around main and restored in finally, so later
		// output goes to the real stream even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			ReflectionHelper.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("instance: false"));
	}

	@Test
	public void renderingContextLastsOneRequest() {
		FakeRequest request = new FakeRequest("/p", null, Locale.ENGLISH, "UTF-8");
		// Values are keyed by owner and name: another owner sees null, and a new request starts
		// with its own empty context.
		RenderingContext.get(request).put(this, "v", "1");
		assertEquals("1", RenderingContext.get(request).get(this, "v"));
		assertNull(RenderingContext.get(request).get("other", "v"));
		FakeRequest next = new FakeRequest("/p", null, Locale.ENGLISH, "UTF-8");
		assertNotSame(RenderingContext.get(request), RenderingContext.get(next));
		assertNull(RenderingContext.get(next).get(this, "v"));
	}
}
