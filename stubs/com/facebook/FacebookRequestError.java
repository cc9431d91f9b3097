// Stand-in for the Facebook SDK 3.x FacebookRequestError: why the local account refused a request.
package com.facebook;

public class FacebookRequestError {
	private final String messaggio;

	FacebookRequestError(String messaggio) {
		this.messaggio = messaggio;
	}

	public String getErrorMessage() {
		return messaggio;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + messaggio;
	}
}
