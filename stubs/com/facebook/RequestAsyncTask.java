// Stand-in for the Facebook SDK 3.x RequestAsyncTask: runs the requests against LocalAccount on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
	private final RequestBatch batch;

	public RequestAsyncTask(Request... requests) {
		this(new RequestBatch(requests));
	}

	RequestAsyncTask(RequestBatch batch) {
		this.batch = batch;
	}

	public RequestAsyncTask execute() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				batch.esegui();
			}
		});
		return this;
	}
}
