// Stand-in for the Facebook SDK 3.x Request: a Graph request that LocalAccount answers.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Request {
	private final Session session;
	private final String graphPath;
	private Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				List<GraphUser> amici = null;
				if (response.getError() == null) {
					amici = new ArrayList<GraphUser>();
					JSONArray dati = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					for (int i = 0; i < dati.length(); i++)
						amici.add(GraphObject.Factory.create(dati.optJSONObject(i), GraphUser.class));
				}
				callback.onCompleted(amici, response);
			}
		});
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Bundle parametri = new Bundle();
		parametri.putParcelable("picture", image);
		return new Request(session, "me/photos", parametri, HttpMethod.POST, callback);
	}

	/**
	 * Unlike the SDK, which sends the requests over the network from a background task, this stub
	 * answers them from LocalAccount on the main thread, so no Graph call is made.
	 */
	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		return new RequestAsyncTask(requests).execute();
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	void esegui() {
		Response risposta = LocalAccount.rispondi(session, graphPath, parameters, httpMethod);
		if (callback != null)
			callback.onCompleted(risposta);
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}
}
