/*
 * Hands out connections that all share one thread-safe connection manager, which is created on the
 * first call and reused afterwards.
 */
package com.eltanix.bf_http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class BFSHTTPConnectionFactory {
	private static ThreadSafeClientConnManager m_manager = null;

	public synchronized static BFSHTTPConnection newConnection(String method) {
		if (m_manager == null) {
			// using this one just to get the scheme registry and params
			DefaultHttpClient client = new DefaultHttpClient();
			ClientConnectionManager manager = client.getConnectionManager();
			HttpParams params = client.getParams();
			// The temporary client supplies only default parameters and the scheme registry; the
			// synchronized method keeps two threads from creating two managers.
			m_manager = new ThreadSafeClientConnManager(params, manager.getSchemeRegistry());
		}
		return new BFSHTTPConnection(m_manager, method);
	}
}
