/*
 * Runs BFSHTTPConnection against a JDK HttpServer on a free loopback port that echoes the method,
 * URI, X-Token header and body, and answers 201 with an Echo header. call() drives one request in
 * setter-then-execute order and checks the status, headers and header names before returning the
 * echoed text. A second test aims at a port that was freed just before, so the connection is
 * refused.
 */
package com.eltanix.bf_http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BFSHTTPConnectionTest
{
	private static String call(String _method, String _url, String _body)
	{
		BFSHTTPConnection l_connection = BFSHTTPConnectionFactory.newConnection(_method);
		l_connection.setURL(_url);
		l_connection.addHeader("X-Token", "abc");
		l_connection.setTimeoutSec(5);
		l_connection.setBody(_body.getBytes(UTF_8));
		assertTrue(l_connection.execute());
		assertEquals(201, l_connection.getResponseCode());
		assertEquals("yes", l_connection.getResponseHeader("Echo"));
		// A header the server did not send gives null, not an empty string.
		assertNull(l_connection.getResponseHeader("Missing"));
		assertTrue(Arrays.asList(l_connection.getResponseHeaderNames()).contains("Echo"));
		return new String(l_connection.getResponseData(), UTF_8);
	}

	@Test
	public void requestsGoOutAndAnswersComeBack() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// URL is built.
		HttpServer l_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		l_server.createContext("/", _x -> {
			byte[] l_out = (_x.getRequestMethod() + " " + _x.getRequestURI() + " " + _x.getRequestHeaders().getFirst("X-Token")
				+ " " + new String(_x.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
			_x.getResponseHeaders().set("Echo", "yes");
			_x.sendResponseHeaders(201, l_out.length);
			_x.getResponseBody().write(l_out);
			_x.close();
		});
		l_server.start();
		String l_url = "http://127.0.0.1:" + l_server.getAddress().getPort() + "/score?id=1";
		try
		{
			// GET and DELETE send no body.
			assertEquals("GET /score?id=1 abc ", call("GET", l_url, "x"));
			assertEquals("POST /score?id=1 abc a=1", call("POST", l_url, "a=1"));
			assertEquals("PUT /score?id=1 abc b=2", call("PUT", l_url, "b=2"));
			assertEquals("DELETE /score?id=1 abc ", call("DELETE", l_url, "x"));
		}
		finally
		{
			l_server.stop(0);
		}
	}

	@Test
	public void refusedConnectionGivesFalseAndNoCode() throws Exception
	{
		int l_port;
		// The socket is bound only to learn a free port and is closed at once, so nothing listens
		// there when the request goes out.
		try (ServerSocket l_socket = new ServerSocket(0))
		{
			l_port = l_socket.getLocalPort();
		}
		BFSHTTPConnection l_connection = BFSHTTPConnectionFactory.newConnection("GET");
		l_connection.setURL("http://127.0.0.1:" + l_port + "/");
		assertFalse(l_connection.execute());
		// -1 means no response code was ever received.
		assertEquals(-1, l_connection.getResponseCode());
	}
}
