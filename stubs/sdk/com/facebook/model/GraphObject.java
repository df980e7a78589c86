// Stand-in for the Facebook SDK's GraphObject: a Graph answer backed by its JSON.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject
{
	JSONObject getInnerJSONObject();

	final class Factory
	{
		public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass)
		{
			// Interfaces other than GraphObject and GraphUser fail this cast; the SDK builds a
			// proxy for any interface.
			return graphObjectClass.cast(new JsonGraphUser(json));
		}
	}

	/** Backs every Graph type the project reads (GraphObject, GraphUser). */
	final class JsonGraphUser implements GraphUser
	{
		private final JSONObject m_json;

		JsonGraphUser(JSONObject json)
		{
			m_json = json;
		}

		public JSONObject getInnerJSONObject() { return m_json; }
		public String getId() { return field("id"); }
		public String getName() { return field("name"); }
		public String getFirstName() { return field("first_name"); }
		public String getLastName() { return field("last_name"); }

		private String field(String name)
		{
			return m_json.isNull(name) ? null : m_json.optString(name);
		}
	}
}
