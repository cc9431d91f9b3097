// Stand-in for the Facebook SDK 3.x RequestBatch.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {
	private final Request[] richieste;
	private final List<Callback> callbacks = new ArrayList<Callback>();

	public RequestBatch(Request... requests) {
		richieste = requests;
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	public RequestAsyncTask executeAsync() {
		return new RequestAsyncTask(this).execute();
	}

	/**
	 * Unlike the SDK, each request is answered locally, with no HTTP.
	 */
	void esegui() {
		for (Request richiesta : richieste)
			richiesta.esegui();
		for (Callback callback : callbacks)
			callback.onBatchCompleted(this);
	}

	public interface Callback {
		void onBatchCompleted(RequestBatch batch);
	}
}
