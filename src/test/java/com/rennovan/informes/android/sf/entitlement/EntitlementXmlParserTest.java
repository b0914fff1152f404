/*
 * Feeds small XML replies straight to EntitlementXmlParser to pin down which replies it refuses
 * and how it turns server errors into exceptions. Ticket and entitlements replies must state
 * isLoggedIn, an absent entitlements element differs from an empty one, and the error parsers take
 * the code and the temporary flag from the body.
 */
package com.rennovan.informes.android.sf.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rennovan.informes.android.sf.ViewerExceptionCode;
import com.rennovan.informes.android.sf.entitlement.exceptions.EntitlementException;
import com.rennovan.informes.android.sf.entitlement.exceptions.ReceiptRegistrationException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntitlementXmlParserTest {

	private final EntitlementXmlParser _parser = new EntitlementXmlParser();

	/**
	 * Wraps a literal reply as the byte stream the parser methods take.
	 */
	private static InputStream reply(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Every reply sets the stored login state, so one that does not state it is refused rather
	 * than read as signed out.
	 */
	@Test
	public void replyWithoutLoginStateIsRefused() throws Exception {
		try {
			// A ticket alone is not enough: the isLoggedIn attribute is what must be present.
			_parser.parseTicketResponse(reply("<ticketResponse ticket=\"t1\"/>"));
			fail();
		} catch (EntitlementParserException expected) {
		}
		try {
			// A page that is not an entitlement reply at all is refused as well.
			_parser.parseTicketResponse(reply("<html><body>Maintenance</body></html>"));
			fail();
		} catch (EntitlementParserException expected) {
		}
		try {
			// An entitlements reply with no ticketResponse child carries no login state either.
			_parser.parseEntitlementsResponse(reply("<entitlementsResponse><entitlements/></entitlementsResponse>"));
			fail();
		} catch (EntitlementParserException expected) {
		}

		// An explicit false is accepted, and with no ticket attribute the ticket stays null.
		TicketResponse response = _parser.parseTicketResponse(reply("<ticketResponse isLoggedIn=\"false\"/>"));
		assertFalse(response.isLoggedIn);
		assertNull(response.ticket);
	}

	@Test
	public void entitlementsListIsNullOnlyWhenTheReplyHasNone() throws Exception {
		EntitlementsResponse none = _parser.parseEntitlementsResponse(reply(
				"<entitlementsResponse><ticketResponse isLoggedIn=\"true\" ticket=\"t1\"/></entitlementsResponse>"));
		assertTrue(none.ticketResponse.isLoggedIn);
		assertEquals("t1", none.ticketResponse.ticket);
		// No entitlements element gives null, while the empty element below gives an empty list,
		// so the two cases stay apart.
		assertNull(none.entitlements);

		EntitlementsResponse empty = _parser.parseEntitlementsResponse(reply(
				"<entitlementsResponse><ticketResponse isLoggedIn=\"false\"/><entitlements/></entitlementsResponse>"));
		assertTrue(empty.entitlements.isEmpty());
	}

	/**
	 * The server's error body decides the code and whether the failure is temporary; an unknown
	 * code is UNKNOWN_ERROR, and a missing body is a parser error.
	 */
	@Test
	public void errorBodyGivesTheServersCode() throws Exception {
		try {
			_parser.throwReceiptRegistrationError(reply("<error code=\"INVALID_PURCHASE\" temporary=\"false\" message=\"m\"/>"));
			fail();
		} catch (ReceiptRegistrationException ex) {
			assertEquals(ViewerExceptionCode.INVALID_PURCHASE, ex.getErrorCode());
			assertFalse(ex.temporary);
		}
		try {
			// NO_SUCH_CODE is not a code the parser knows, so the result falls back to
			// UNKNOWN_ERROR while temporary is still read from the body.
			_parser.throwTicketParseError(reply("<error code=\"NO_SUCH_CODE\" temporary=\"true\"/>"));
			fail();
		} catch (EntitlementException ex) {
			assertEquals(ViewerExceptionCode.UNKNOWN_ERROR, ex.getErrorCode());
			assertTrue(ex.temporary);
		}
		try {
			// A null stream, standing for no error body, raises a parser error instead of an
			// entitlement error.
			_parser.throwEntitlementsRetrievalError(null);
			fail();
		} catch (EntitlementParserException expected) {
		}
	}
}
