/*
 * Two-valued switch for ads, held by InboxManager until a setter changes it.
 */
package com.lorlevex;

public enum AdState {
	ENABLED, DISABLED
}
