/*
 * Wraps one Apache HttpClient request and its response. A caller sets the URL, headers and
 * optional body on the request chosen at construction, then calls execute. Status, body and
 * headers are then read from the stored response; these readers return -1, null or "" while no
 * response is stored.
 */
package com.eltanix.bf_http;

import com.eltanix.bf_core.debug.BFSDebug;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Class to implement HTTP Connection.
 */
public class BFSHTTPConnection {	
	
	private DefaultHttpClient	m_client 	= null;
	/**
	 * Request object matching the method; it is never null after construction, since unknown
	 * methods get a GET.
	 */
	private HttpRequestBase     m_request_base       = null;
	private HttpResponse		m_response	= null;
	/**
	 * Keeps the caller's string even when it matched no branch, so setBody compares against this
	 * string rather than the request's class.
	 */
	private String				m_method	= "GET";

	/**
	 * Creates a connection for the given HTTP method using the shared connection manager.
	 */
	public BFSHTTPConnection(ClientConnectionManager manager, String method)
	{		
        // create a request based on the provided method type.
  		if (method.equals("POST"))
		{
			m_request_base = new HttpPost();
		}
		else if (method.equals("PUT"))
		{
			m_request_base = new HttpPut();
		}
		else if (method.equals("DELETE"))
		{
			m_request_base = new HttpDelete();
		}
		else 
		{
			// Any string other than POST, PUT or DELETE, including lowercase "post", falls back to
			// GET; a null method throws at the first equals call.
			m_request_base = new HttpGet();
		}
 		HttpParams params = new BasicHttpParams();

        // Both the connect and socket-read timeouts start at 60 seconds (60000 ms) until
        // setTimeoutSec changes them.
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);

 		m_client  = new DefaultHttpClient(manager, params);
		m_method = method;

	}

	public void addHeader(String name, String value)
	{
		if (m_request_base != null)
		{
			m_request_base.setHeader(name, value);
		}
	}

	public boolean execute()
	{
		boolean success = false;
        try {
            BasicHttpContext localContext = new BasicHttpContext();
            // Any exception from the request is caught below and reported as a false return, so
            // callers see only success or failure.
            m_response = m_client.execute(m_request_base, localContext);

			if (m_response != null)
			{
				success = true;
			}
			else 
			{
				BFSDebug.e("BFSHTTPConnection: Failed to execute request via DefaultHttpClient (response is null)");
			}
		}
		catch (Exception e)
		{
			BFSDebug.e("BFSHTTPConnection: Failed to execute via DefaultHttpClient", e);
		}
		
		return success;
	}

	public int getResponseCode()
	{
		int code = -1;
        if (m_response != null)
		{
			code = m_response.getStatusLine().getStatusCode();
		}

		return code;
	}
			

	public byte[] getResponseData()
	{
		byte[] output = null;
		if (m_response != null)
		{
			HttpEntity entity = m_response.getEntity();
			if (entity != null)
			{
			    try {
			    	output = EntityUtils.toByteArray(entity);
				} catch (IOException e) {
					BFSDebug.e("BFSHTTPConnection getResponseData failed", e);
				}
			}
		}

		return output;		
	}

	public String getResponseHeader(String name)
	{
		// An empty string means no response has been received, while null means the response lacks
		// that header.
		String output = "";
		if (m_response == null)
			return output;

		Header header = m_response.getFirstHeader(name);
		if (header == null)
		{
			output = null;
		}
		else
		{
			output = header.getValue();
		}

		return output;
	}

	public String[] getResponseHeaderNames()
	{
		String[] output = null;
		if (m_response == null)
			return output;

		Header[] headers = m_response.getAllHeaders();
		// With zero headers the array stays null, so callers get null both before execute and for
		// a response with no headers.
		if (headers.length > 0)
		{
			output = new String[headers.length];
		}

		for (int i=0;i<headers.length;i++)
		{
			output[i] = headers[i].getName();
		}

		return output;
	}
	

	public void setBody(byte[] body) 
	{
		if (m_request_base != null)
		{
			// GET and DELETE requests get no entity here, so a body given to them is silently
			// dropped.
			if (m_method.equals("POST"))
			{				
				
				((HttpPost)m_request_base).setEntity(new ByteArrayEntity(body));
			}
			else if (m_method.equals("PUT"))
			{				
				((HttpPut)m_request_base).setEntity(new ByteArrayEntity(body));
			}
		}
	}

    public void setTimeoutSec(int timeout)
	{
    	HttpParams params = m_client.getParams();
    	
    	// Seconds are converted to milliseconds, so 30 becomes 30000 for both the connect and read
    	// timeouts.
    	HttpConnectionParams.setConnectionTimeout(params, timeout * 1000);
        HttpConnectionParams.setSoTimeout(params, timeout * 1000);
    	
    	m_client.setParams(params);
	}

	public void setURL(String url)
	{
		if (m_request_base != null)
		{
			try {
				m_request_base.setURI(new URI(url));
			} catch (URISyntaxException e) {
				// A malformed URL is only logged at info level, and the previous URI stays in
				// place.
				BFSDebug.i("BFSHTTPConnection setURL failed", e);
			}
		}
	}

}
