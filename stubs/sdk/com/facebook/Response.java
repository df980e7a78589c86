// Stand-in for the Facebook SDK's Response: a Graph answer from the Request stand-in, its JSON or
// its error, and the request for the page its "paging.next" names.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response
{
	public enum PagingDirection
	{
		NEXT
	}

	private final Session m_session;
	private final JSONObject m_json;
	private final FacebookRequestError m_error;

	Response(Session session, JSONObject json, FacebookRequestError error)
	{
		m_session = session;
		m_json = json;
		m_error = error;
	}

	public FacebookRequestError getError()
	{
		return m_error;
	}

	public GraphObject getGraphObject()
	{
		return m_json == null ? null : GraphObject.Factory.create(m_json, GraphObject.class);
	}

	public Request getRequestForPagedResults(PagingDirection direction)
	{
		JSONObject paging = (m_json == null) ? null : m_json.optJSONObject("paging");
		String next = (paging == null) ? "" : paging.optString("next");
		return next.length() == 0 ? null : new Request(m_session, next, null, HttpMethod.GET);
	}
}
