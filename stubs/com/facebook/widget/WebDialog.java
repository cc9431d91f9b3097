// Stand-in for the Facebook SDK 3.x WebDialog: "feed" keeps a post and "apprequests" sends app requests in LocalAccount, as if the user pressed send; completes on the main thread.
package com.facebook.widget;

import org.json.JSONObject;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.LocalAccount;
import com.facebook.Session;

public class WebDialog {
	private final Session session;
	private final String action;
	private final Bundle parameters;
	private OnCompleteListener listener;

	private WebDialog(Session session, String action, Bundle parameters) {
		this.session = session;
		this.action = action;
		this.parameters = parameters == null ? new Bundle() : parameters;
	}

	/**
	 * Unlike the SDK dialog, no web page is shown and the user types or picks nothing: the result
	 * comes only from the parameters and LocalAccount.
	 */
	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				completa();
			}
		});
	}

	private void completa() {
		Bundle valori = new Bundle();
		FacebookException errore = null;
		if (session == null || !session.isOpened() || LocalAccount.user == null) {
			errore = new FacebookException("The session is closed");
		} else if (action.equals("feed")) {
			valori.putString("post_id", LocalAccount.pubblica(LocalAccount.feed, parameters));
		} else if (action.equals("apprequests")) {
			// the chosen friends: those in "to", else all of them
			String destinatari = parameters.getString("to");
			if (destinatari == null) {
				StringBuilder tutti = new StringBuilder();
				for (JSONObject amico : LocalAccount.friends)
					tutti.append(tutti.length() > 0 ? "," : "").append(amico.optString("id"));
				destinatari = tutti.toString();
			}
			StringBuilder id = new StringBuilder();
			for (String destinatario : TextUtils.split(destinatari, ","))
				id.append(id.length() > 0 ? "," : "").append(LocalAccount.addRequest(LocalAccount.user.optString("id"), destinatario,
						parameters.getString("message"), parameters.getString("data")));
			if (id.length() == 0)
				errore = new FacebookOperationCanceledException("No friend to ask");
			valori.putString("request", id.toString());
			valori.putString("to", destinatari);
		} else {
			errore = new FacebookException("Unknown dialog " + action);
		}
		if (listener != null)
			listener.onComplete(errore == null ? valori : null, errore);
	}

	public static class Builder {
		private final WebDialog dialog;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			dialog = new WebDialog(session, action, parameters);
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			dialog.listener = listener;
			return this;
		}

		public WebDialog build() {
			return dialog;
		}
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}
}
