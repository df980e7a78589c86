/*
 * handle copies and resets the one-shot status and spoil flags before parsing, so answerNextWith
 * and spoilNextSig affect only the next request. A good hash with a non-numeric nonce makes
 * Long.parseLong throw, and the exchange is closed with no answer.
 */
package com.eltanix.host;

import com.eltanix.bf_core.base64.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Stand-in for the game's Overmind server (not rebuilt): an HTTP server on 127.0.0.1 that takes the
 * signed form H=<Base64 SHA-1 of N then P>&P=<Base64 parameters>&N=<nonce>. A good H gets JSON with
 * errorcode "0", the decoded parameters and sig, the Base64 SHA-1 of H's bytes then N+1; a bad H
 * gets a non-zero errorcode and errormsg. Point the "com.eltanix.bf_overmind.url" system property at url().
 */
public class OvermindServer
{
	private static HttpServer m_server = null;
	private static int m_nextStatus = 200;
	private static boolean m_spoilNextSig = false;

	/** Starts the server once (on a free port) and returns its base URL. */
	public static synchronized String url() throws Exception
	{
		if (m_server == null)
		{
			m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			m_server.createContext("/", OvermindServer::handle);
			m_server.start();
		}
		return "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	/** For tests: the next answer carries this HTTP status. */
	public static synchronized void answerNextWith(int _status) { m_nextStatus = _status; }

	/** For tests: the next answer's sig is wrong. */
	public static synchronized void spoilNextSig() { m_spoilNextSig = true; }

	public static synchronized void clear()
	{
		m_nextStatus = 200;
		m_spoilNextSig = false;
	}

	private static void handle(HttpExchange _exchange)
	{
		int l_status;
		boolean l_spoil;
		synchronized (OvermindServer.class)
		{
			l_status = m_nextStatus;
			l_spoil = m_spoilNextSig;
			clear();
		}
		try
		{
			JSONObject l_form = new JSONObject();
			// The client sends Base64 as is, so fields split on the first '=' with no URL decoding.
			for (String l_field : new String(_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			{
				int l_eq = l_field.indexOf('=');
				if (l_eq > 0)
					l_form.put(l_field.substring(0, l_eq), l_field.substring(l_eq + 1));
			}
			JSONObject l_answer = new JSONObject();
			byte[] l_hash = Base64.decode(l_form.optString("H"));
			String l_nonce = l_form.optString("N");
			byte[] l_params = Base64.decode(l_form.optString("P"));
			MessageDigest l_md = MessageDigest.getInstance("SHA-1");
			l_md.update(l_nonce.getBytes(StandardCharsets.UTF_8));
			l_md.update(l_params);
			if (l_nonce.isEmpty() || !MessageDigest.isEqual(l_hash, l_md.digest()))
			{
				l_answer.put("errorcode", "1");
				l_answer.put("errormsg", "bad signature");
			}
			else
			{
				l_answer.put("errorcode", "0");
				for (String l_pair : new String(l_params, StandardCharsets.UTF_8).split("&"))
				{
					int l_eq = l_pair.indexOf('=');
					if (l_eq > 0)
						l_answer.put(l_pair.substring(0, l_eq), l_pair.substring(l_eq + 1));
				}
				l_md.update(l_hash);
				l_md.update(Long.toString(Long.parseLong(l_nonce) + 1).getBytes(StandardCharsets.UTF_8));
				byte[] l_sig = l_md.digest();
				if (l_spoil)
					l_sig[0] ^= 1;
				l_answer.put("sig", Base64.encode(l_sig));
			}
			byte[] l_body = l_answer.toString().getBytes(StandardCharsets.UTF_8);
			_exchange.getResponseHeaders().set("Content-Type", "application/json");
			_exchange.sendResponseHeaders(l_status, l_body.length);
			try (OutputStream l_out = _exchange.getResponseBody())
			{
				l_out.write(l_body);
			}
		}
		catch (Exception e)
		{
			System.out.println("[overmind] " + e);
			_exchange.close();
		}
	}
}
