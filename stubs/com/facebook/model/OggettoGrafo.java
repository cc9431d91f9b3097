// Stand-in for the Facebook SDK 3.x: what GraphObject.Factory makes, read from its JSON object.
package com.facebook.model;

import org.json.JSONObject;

class OggettoGrafo implements GraphUser {
	private final JSONObject json;

	OggettoGrafo(JSONObject json) {
		this.json = json;
	}

	public Object getProperty(String propertyName) {
		return json.opt(propertyName);
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	public String getId() {
		return json.optString("id", null);
	}

	public String getName() {
		return json.optString("name", null);
	}

	public String getFirstName() {
		return json.optString("first_name", null);
	}

	public String getUsername() {
		return json.optString("username", null);
	}
}
