/*
 * An exception whose message is also written to the error log when it is built.
 */
package com.lorlevex;

import android.util.Log;

/**
 * The log tag is the SDK package name, and the message goes out before the exception is thrown.
 */
public class ErrorLogger extends RuntimeException {
	public ErrorLogger(String message) {
		super(message);
		Log.e("com.lorlevex", message);
	}
}
