/*
 * Checks how each LocalePolicy picks the session locale and locale config. The site declares two
 * configs: en_GB in UTF-8, and fr in ISO-8859-1 with its own date and time formats. serve builds a
 * site with the given policy, serves /P to a client of the given locale and returns the resulting
 * OpenSuitSession. DateType then reads its formats from the chosen config.
 */
package org.ow2.opensuit.xml.base.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.ow2.opensuit.TestSite;
import org.ow2.opensuit.core.impl.file.fake_j2ee.FakeRequest;
import org.ow2.opensuit.core.session.ILocaleConfig;
import org.ow2.opensuit.core.session.OpenSuitSession;
import org.ow2.opensuit.xml.base.enums.DateType;

public class LocaleTest {

	private static TestSite site(String iPolicy) throws Exception {
		return new TestSite("<Application><Pages><Page Name='P'><Title>t</Title><Context><Definition/></Context>"
				+ "</Page></Pages><LocalePolicy>" + iPolicy + "</LocalePolicy><LocaleConfigs>"
				+ "<LocaleConfig Language='en' Country='GB' CharSet='UTF-8'/>"
				+ "<LocaleConfig Language='fr' CharSet='ISO-8859-1' DateOutputFormat='dd/MM/yyyy' TimeInputFormat='HH:mm'/>"
				+ "</LocaleConfigs><Beans><Bean Name='b' Class='org.ow2.opensuit.TestBean' Scope='Request'/></Beans></Application>");
	}

	/** Serves a page to a client of locale iClient; returns the user's session. */
	private static OpenSuitSession serve(String iPolicy, Locale iClient) throws Exception {
		TestSite site = site(iPolicy);
		assertFalse(site.messages(), site.doc.hasMessages(1));
		site.locale = iClient;
		FakeRequest request = site.request("/P");
		site.serve(request);
		// The session is read back from the same request that was just served.
		return OpenSuitSession.getSession(request);
	}

	@Test
	public void eachPolicyPicksTheUsersLocaleAndConfig() throws Exception {
		// Fixed fr_CA gives Locale.CANADA_FRENCH whatever the client sends, and the config chosen
		// is fr, so the charset is ISO-8859-1.
		OpenSuitSession session = serve("<Fixed Language='fr' Country='CA'/>", Locale.US);
		assertEquals(Locale.CANADA_FRENCH, session.getLocale());
		assertEquals("ISO-8859-1", session.getLocaleConfig().getCharSet());

		// FromClient keeps the client's locale. en_US has no exact config and gets en_GB, and a
		// German client, with no config in its language at all, also ends with en_GB.
		session = serve("<FromClient/>", Locale.UK);
		assertEquals(Locale.UK, session.getLocale());
		assertEquals(Locale.UK, session.getLocaleConfig().getLocale());
		session = serve("<FromClient/>", Locale.US);
		assertEquals(Locale.US, session.getLocale());
		assertEquals(Locale.UK, session.getLocaleConfig().getLocale());
		assertEquals(Locale.UK, serve("<FromClient/>", Locale.GERMANY).getLocaleConfig().getLocale());

		// FromCode takes the locale from b.locale; with b.noLocale the result is UK even though
		// the client sends US.
		assertEquals(Locale.FRANCE, serve("<FromCode><Locale>${b.locale}</Locale></FromCode>", Locale.UK).getLocale());
		assertEquals(Locale.UK, serve("<FromCode><Locale>${b.noLocale}</Locale></FromCode>", Locale.US).getLocale());
	}

	@Test
	public void fromCodeNeedsALocaleExpression() throws Exception {
		// A FromCode expression that is not of type Locale is reported when the site loads.
		TestSite site = site("<FromCode><Locale>${b.serial}</Locale></FromCode>");
		assertTrue(site.messages(), site.messages().contains("has invalid type: java.util.Locale expected."));
	}

	@Test
	public void dateTypeGivesTheFormatsOfTheUsersConfig() throws Exception {
		ILocaleConfig config = serve("<Fixed Language='fr'/>", Locale.UK).getLocaleConfig();
		// The fr config declares only DateOutputFormat and TimeInputFormat. DateOnly input reuses
		// the very same output format object. TimeOnly output and DateAndTime input fall back to
		// the MEDIUM formats for French.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy"), DateType.getOutputFormat(config, DateType.DateOnly));
		assertSame(DateType.getOutputFormat(config, DateType.DateOnly), DateType.getInputFormat(config, DateType.DateOnly));
		assertEquals(new SimpleDateFormat("HH:mm"), DateType.getInputFormat(config, DateType.TimeOnly));
		assertEquals(DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.FRENCH), DateType.getOutputFormat(config, DateType.TimeOnly));
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.FRENCH),
				DateType.getInputFormat(config, DateType.DateAndTime));
	}
}
