/*
 * Feeds a literal sign-in reply to DirectEntitlementParser and checks that it reads the response
 * code from the root and the token from its child.
 */
package com.rennovan.informes.android.sf.entitlement;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DirectEntitlementParserTest {
	@Test
	public void signInReplyIsReadPastUnknownNestedElements() throws Exception {
		// The user element nests elements the parser does not use, and authToken comes after them,
		// so the token is found only if the parser skips that whole subtree and keeps its place.
		final String reply = "<result httpResponseCode=\"200\">"
				+ "<user><name>reader</name><groups><group/></groups></user>"
				+ "<authToken>token-1</authToken></result>";
		final DirectEntitlementResponse response = new DirectEntitlementParser().parseSignInResponse(
				new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));
		assertEquals(200, response.httpResponseCode);
		assertEquals("token-1", response.token);
	}
}
