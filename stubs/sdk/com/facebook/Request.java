// Stand-in for the Facebook SDK's Request (the Graph API, a service that can't be had here): a Graph
// held in memory. executeAsync answers later on the main looper: a GET gets the JSON a run or test
// stored with putGraph for its key, or an error; a POST or DELETE is kept (see sent()) and
// succeeds. A page's "paging.next" is the key of the next page. A key is the path without a leading "/", then "?" and the parameters as k=v sorted by
// name and joined with "&", e.g. "42/picture?redirect=false&type=large".
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback
	{
		void onCompleted(List<GraphUser> users, Response response);
	}

	private static final Map<String, String> s_graph = new HashMap<String, String>();
	private static final List<String> s_sent = new ArrayList<String>();

	private final Session m_session;
	private final String m_key;
	private final HttpMethod m_method;
	private Callback m_callback;

	/** For runs and tests: the JSON a GET of that key answers. */
	public static synchronized void putGraph(String key, String json)
	{
		s_graph.put(key, json);
	}

	/** For runs and tests: every POST and DELETE received, as "METHOD key", in order. */
	public static synchronized List<String> sent()
	{
		return new ArrayList<String>(s_sent);
	}

	public static synchronized void clear()
	{
		s_graph.clear();
		s_sent.clear();
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod)
	{
		this(session, graphPath, parameters, httpMethod, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		m_session = session;
		m_method = httpMethod == null ? HttpMethod.GET : httpMethod;
		m_callback = callback;
		StringBuilder key = new StringBuilder(graphPath.startsWith("/") ? graphPath.substring(1) : graphPath);
		if (parameters != null && !parameters.isEmpty()) {
			String separator = "?";
			for (String name : new TreeSet<String>(parameters.keySet())) {
				key.append(separator).append(name).append('=').append(parameters.get(name));
				separator = "&";
			}
		}
		m_key = key.toString();
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback)
	{
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				GraphObject object = response.getGraphObject();
				callback.onCompleted(object == null ? null : GraphObject.Factory.create(object.getInnerJSONObject(), GraphUser.class), response);
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback)
	{
		return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				List<GraphUser> users = null;
				if (response.getGraphObject() != null) {
					users = new ArrayList<GraphUser>();
					JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); ++i)
						users.add(GraphObject.Factory.create(data.optJSONObject(i), GraphUser.class));
				}
				callback.onCompleted(users, response);
			}
		});
	}

	public void setCallback(Callback callback)
	{
		m_callback = callback;
	}

	/**
	 * Returns nothing and runs the whole request on the main looper, unlike the SDK, whose
	 * executeAsync returns a RequestAsyncTask and does its work off the main thread.
	 */
	public void executeAsync()
	{
		Session.post(new Runnable() {
			public void run() {
				Response response = execute();
				if (m_callback != null)
					m_callback.onCompleted(response);
			}
		});
	}

	private Response execute()
	{
		synchronized (Request.class) {
			if (m_method != HttpMethod.GET) {
				s_sent.add(m_method + " " + m_key);
				return new Response(m_session, new JSONObject(), null);
			}
			String json = s_graph.get(m_key);
			if (json == null)
				return new Response(m_session, null, new FacebookRequestError("No Graph data for " + m_key));
			try {
				return new Response(m_session, new JSONObject(json), null);
			} catch (Exception e) {
				return new Response(m_session, null, new FacebookRequestError("Bad Graph data for " + m_key + ": " + e));
			}
		}
	}
}
