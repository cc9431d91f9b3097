// Stand-in only (no such class in the Facebook SDK): the local account that stands in for Facebook; a run or a test sets up the user and friends here and reads what the app sent.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;

import com.facebook.model.GraphObject;

public class LocalAccount {
	/** The user who logs in (id, name, first_name, username, gender); null: none, the login fails. */
	public static JSONObject user;
	/** The friends (id, name, first_name, username, installed = uses the app). */
	public static final List<JSONObject> friends = new ArrayList<JSONObject>();
	/** What the app sent: feed posts (me/feed and the feed dialog), scores, photos (each a Bundle of its parameters, with "id"), app requests (id, from, to, message, data), installs (app ids). */
	public static final List<Bundle> feed = new ArrayList<Bundle>();
	public static final List<Bundle> scores = new ArrayList<Bundle>();
	public static final List<Bundle> photos = new ArrayList<Bundle>();
	public static final List<JSONObject> requests = new ArrayList<JSONObject>();
	public static final List<String> installs = new ArrayList<String>();
	private static int ultimoId = 1000;

	public static void setUser(String id, String name, String firstName, String username, String gender) {
		user = json("id", id, "name", name, "first_name", firstName, "username", username, "gender", gender);
	}

	public static void addFriend(String id, String name, String username, boolean appUser) {
		friends.add(json("id", id, "name", name, "first_name", name.split(" ")[0], "username", username, "installed", appUser));
	}

	/** Forgets the account, what was sent and the session. */
	public static void reset() {
		user = null;
		friends.clear();
		feed.clear();
		scores.clear();
		photos.clear();
		requests.clear();
		installs.clear();
		Session.setActiveSession(null);
	}

	/** The login of LoginButton: opens the active session as the user. */
	public static void login() {
		Session sessione = Session.attiva();
		if (!sessione.isOpened())
			sessione.apri();
	}

	/** An app request from one user to another (the apprequests dialog; a test makes incoming ones); returns its id. */
	public static String addRequest(String fromId, String toId, String message, String data) {
		String id = "" + ++ultimoId;
		requests.add(json("id", id, "from", persona(fromId), "to", persona(toId), "message", message, "data", data));
		return id;
	}

	/** Keeps a post (feed, scores, photos) and returns its id. */
	public static String pubblica(List<Bundle> lista, Bundle parametri) {
		Bundle post = new Bundle(parametri);
		post.putString("id", user.optString("id") + "_" + ++ultimoId);
		lista.add(post);
		return post.getString("id");
	}

	static Response rispondi(Session sessione, String percorso, Bundle parametri, HttpMethod metodo) {
		if (sessione == null || !sessione.isOpened() || user == null)
			return errore("The session is closed");
		String p = percorso.startsWith("/") ? percorso.substring(1) : percorso;
		if (metodo == HttpMethod.POST) {
			List<Bundle> lista = p.equals("me/feed") ? feed : p.equals("me/scores") ? scores : p.equals("me/photos") ? photos : null;
			if (lista == null)
				return errore("Unknown path " + percorso);
			if (!sessione.getPermissions().contains("publish_actions"))
				return errore("(#200) The user hasn't authorized the application to perform this action");
			return risposta(json("id", pubblica(lista, parametri)));
		}
		if (metodo == HttpMethod.DELETE) {
			JSONObject richiesta = trova(requests, p.split("_")[0]);
			if (richiesta == null)
				return errore("Unknown object " + percorso);
			requests.remove(richiesta);
			return risposta(json("success", true));
		}
		if (p.equals("me"))
			return risposta(user);
		if (p.equals("me/friends"))
			return risposta(json("data", new JSONArray(friends)));
		if (p.equals("fql")) {
			// the friends query: uid, username, name, is_app_user, pic_square, devices; app users first
			JSONArray righe = new JSONArray();
			for (boolean app : new boolean[] { true, false })
				for (JSONObject amico : friends)
					if (amico.optBoolean("installed") == app)
						righe.put(json("uid", amico.opt("id"), "username", amico.opt("username"), "name", amico.opt("name"),
								"is_app_user", app, "pic_square", JSONObject.NULL, "devices", new JSONArray()));
			return risposta(json("data", righe));
		}
		JSONObject oggetto = p.equals(user.optString("id")) ? user : trova(friends, p);
		if (oggetto == null)
			oggetto = trova(requests, p);
		return oggetto == null ? errore("Unknown object " + percorso) : risposta(oggetto);
	}

	private static JSONObject persona(String id) {
		JSONObject trovato = id.equals(user == null ? null : user.optString("id")) ? user : trova(friends, id);
		return json("id", id, "name", trovato == null ? null : trovato.opt("name"));
	}

	private static JSONObject trova(List<JSONObject> lista, String id) {
		for (JSONObject o : lista)
			if (id.equals(o.optString("id")))
				return o;
		return null;
	}

	private static Response risposta(JSONObject json) {
		return new Response(GraphObject.Factory.create(json, GraphObject.class), null);
	}

	private static Response errore(String messaggio) {
		return new Response(null, new FacebookRequestError(messaggio));
	}

	private static JSONObject json(Object... coppie) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < coppie.length; i += 2)
				json.put((String) coppie[i], coppie[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}
}
