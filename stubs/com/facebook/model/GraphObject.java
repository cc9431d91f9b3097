// Stand-in for the Facebook SDK 3.x GraphObject: a JSON object of the local account's answers.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	Object getProperty(String propertyName);

	JSONObject getInnerJSONObject();

	final class Factory {
		public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
			return graphObjectClass.cast(new OggettoGrafo(json));
		}
	}
}
