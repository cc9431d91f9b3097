// Stand-in for the Facebook SDK 3.x Response: the local account's answer to a Request.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public <T extends GraphObject> T getGraphObjectAs(Class<T> cls) {
		return graphObject == null ? null : GraphObject.Factory.create(graphObject.getInnerJSONObject(), cls);
	}
}
