/*
 * Sends Overmind requests for /player/login to the local OvermindServer, whose URL setUp puts in
 * the "com.eltanix.bf_overmind.url" system property, and checks that each kind of failure raises
 * its own exception. Only a request given parameters is signed, and the server echoes verified
 * parameters back as JSON fields.
 */
package com.eltanix.bf_overmind;

import static org.junit.Assert.*;

import com.eltanix.host.OvermindServer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BFSOvermindSimpleRequestTest
{
	@Before
	public void setUp() throws Exception
	{
		System.setProperty("com.eltanix.bf_overmind.url", OvermindServer.url());
		// Resets the one-shot status and spoil flags so an earlier test's setting does not leak
		// in.
		OvermindServer.clear();
	}

	private static BFSOvermindSimpleRequest request(boolean _signed)
	{
		BFSOvermindSimpleRequest l_request = new BFSOvermindSimpleRequest("/player/login");
		if (_signed)
		{
			Map<String, String> l_params = new LinkedHashMap<String, String>();
			l_params.put("user", "joe");
			l_params.put("level", "7");
			l_request.setParameters(l_params);
		}
		return l_request;
	}

	@Test
	public void signedRequestComesBackVerified() throws Exception
	{
		JSONObject l_answer = request(true).synchronousRequest();
		assertEquals("joe", l_answer.getString("user"));
		assertEquals("7", l_answer.getString("level"));
	}

	@Test
	public void failuresRaiseTheirExceptions()
	{
		// Unsigned: the server refuses it.
		assertThrows(BFSOvermindServerException.class, () -> request(false).synchronousRequest());
		// A 503 status, even with a valid body, surfaces as a network failure, while a spoiled sig
		// under status 200 surfaces as a security failure.
		OvermindServer.answerNextWith(503);
		assertThrows(BFSOvermindNetworkException.class, () -> request(true).synchronousRequest());
		OvermindServer.spoilNextSig();
		assertThrows(BFSOvermindSecurityException.class, () -> request(true).synchronousRequest());
	}
}
