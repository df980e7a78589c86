/*
 * Builds a signed POST to a fixed base URL plus a path and checks a signature on the JSON reply.
 * setParameters must run first: it joins the parameters, draws a nonce and computes the SHA-1
 * request signature, and stores both in fields. synchronousRequest then sends the body and checks
 * the server's "sig" against SHA-1(request signature || nonce+1). It returns the JSON only when
 * that check passes, and throws on non-200 status, server error codes, unreadable JSON or a
 * signature mismatch.
 */
package com.eltanix.bf_overmind;

import com.eltanix.bf_core.base64.Base64;
import com.eltanix.bf_core.base64.Base64DecoderException;
import com.eltanix.bf_core.debug.BFSDebug;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BFSOvermindSimpleRequest
{
	/**
	 * The base URL can be overridden with a system property; a request path is appended to it
	 * directly, with no separator added.
	 */
	private static final String THE_OVERMIND = System.getProperty("com.eltanix.bf_overmind.url", "https://api.example");

	private HttpPost m_post = null;
	/**
	 * Set by setParameters and advanced once by each synchronousRequest call, which expects the
	 * server to sign with the incremented value.
	 */
	private long m_nonce = 0;
	/**
	 * SHA-1 of the request, kept so that synchronousRequest can chain the response check to the
	 * exact request that was sent.
	 */
	private byte[] m_signature = null;

	public BFSOvermindSimpleRequest(String _path)
	{
		m_post = new HttpPost(THE_OVERMIND + _path);
	}

	/**
	 * Joins entries as key=value pairs separated by '&' in the map's iteration order, without
	 * URL-encoding. For example, {a=1, b=2} becomes "a=1&b=2". The encoding and digest exceptions
	 * are only logged, leaving the post without a body.
	 */
	public void setParameters(Map<String, String> _params)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			int i = 0;
			for (String key : _params.keySet())
			{
				if (i > 0)
					sb.append('&');

				sb.append(key);
				sb.append('=');
				sb.append(_params.get(key));
				i++;
			}
			
			String p = sb.toString();
			byte[] dataBits = p.getBytes("UTF-8");
			
			SecureRandom random = new SecureRandom();
			// Seconds since the epoch go into the upper 32 bits and 32 random bits into the lower.
			// For example, seconds 5 and random 7 give (5<<32)|7 = 21474836487.
			long timenonce = System.currentTimeMillis() / 1000L;
			timenonce = timenonce << 32;
			// Masking with 0xFFFFFFFFL stops a negative random int from sign-extending over the
			// time bits.
			long rand = random.nextInt() & 0xFFFFFFFFL;
			m_nonce = timenonce | rand;
			m_nonce = Math.abs(m_nonce);
			
			String nonce = Long.toString(m_nonce);
			byte[] nonceBits = nonce.getBytes("UTF-8");
					
			// The signature covers the nonce's decimal text followed by the raw parameter bytes,
			// so the server can recompute it from the N and P fields.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(nonceBits);
			md.update(dataBits);
			
			m_signature = md.digest();
			
			String encodedPost = Base64.encode(dataBits);			
			String encodedSig = Base64.encode(m_signature);

			// The body reuses the builder: H is the Base64 signature, P the Base64 parameter
			// string and N the plain decimal nonce.
			sb.setLength(0);
			sb.append("H=");
			sb.append(encodedSig);
			sb.append('&');
			sb.append("P=");
			sb.append(encodedPost);
			sb.append('&');
			sb.append("N=");
			sb.append(nonce);
			
			String finalPost = sb.toString();
			byte[] finalBits = finalPost.getBytes("UTF-8");
			ByteArrayEntity entity = new ByteArrayEntity(finalBits);
			
			m_post.setEntity(entity);
		}
		catch (NoSuchAlgorithmException e)
		{
			BFSDebug.e("BFSOvermindSimpleRequest.setParameters()");
		}
		catch (UnsupportedEncodingException e)
		{
			BFSDebug.e("BFSOvermindSimpleRequest.setParameters()");			
		}
	}
	
	/**
	 * Returns null when the response has no entity, or after a logged ClientProtocolException or
	 * missing SHA-1; the other failures are rethrown as the declared exception types.
	 */
	public JSONObject synchronousRequest() throws BFSOvermindNetworkException, BFSOvermindServerException, BFSOvermindSecurityException
	{
		JSONObject root = null;

		HttpClient client = new DefaultHttpClient();
		try
		{
			HttpResponse response = client.execute(m_post);

			int status = response.getStatusLine().getStatusCode();
			
			if (status != HttpStatus.SC_OK)
			{
				throw new BFSOvermindNetworkException("Non-200 HTTP Resonse: " + status);
			}

			HttpEntity entity = response.getEntity();

			if (entity != null)
			{
				String content = EntityUtils.toString(entity);

				if (content != null)
				{
					JSONObject json = new JSONObject(content);

					// optString yields "" for a missing key, so a reply without "errorcode" also
					// fails this test and is reported as a server error; only "0" passes.
					String errcode = json.optString("errorcode");
					if (errcode != null && !errcode.equals("0"))
					{
						String errmsg = json.optString("errormsg");

						throw new BFSOvermindServerException("BFSOvermindSimpleRequest.synchronousRequest(): Server Error (" + errcode + "): " + errmsg);
					}

					String sig = json.optString("sig");

					byte[] sigBits = Base64.decode(sig);
					
					// The expected response nonce is the request nonce plus one. For request nonce
					// 21474836487, the server must sign "21474836488".
					++m_nonce;
					String nonceStr = Long.toString(m_nonce);
					byte[] nonceBits = nonceStr.getBytes("UTF-8");

					MessageDigest md = MessageDigest.getInstance("SHA-1");
					md.update(m_signature);
					md.update(nonceBits);
					
					byte[] digest = md.digest();
					
					// isEqual compares the whole arrays, so the check fails on any differing byte
					// or a length mismatch, such as an empty or truncated "sig".
					if (MessageDigest.isEqual(sigBits, digest) == false)
					{
						throw new BFSOvermindSecurityException("Integrity check failed");
					}

					// Only a response that passed the integrity check is returned.
					root = json;
				}
			}
		}
		catch (JSONException e)
		{
			BFSDebug.e("BFSOvermindSimpleRequest.synchronousRequest()", e);
			throw new BFSOvermindServerException("BFSOvermindSimpleRequest.synchronousRequest(): Unreadable response: " + e);
		}
		catch (ClientProtocolException e)
		{
			BFSDebug.e("BFSOvermindSimpleRequest.synchronousRequest()", e);
		}
		catch (NoSuchAlgorithmException e)
		{
			BFSDebug.e("BFSOvermindSimpleRequest.synchronousRequest()", e);
		}
		catch (Base64DecoderException e)
		{
			BFSDebug.e("BFSOvermindSimpleRequest.synchronousRequest()", e);
			throw new BFSOvermindSecurityException("Integrity check failed: " + e);
		}
		catch (IOException e)
		{
			throw new BFSOvermindNetworkException(e.toString());
		}
		finally
		{
			// Releases the per-call client's connections on every path, including the thrown ones.
			client.getConnectionManager().shutdown();
		}

		return root;
	}
}
