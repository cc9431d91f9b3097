/*
 * Two-valued switch for the inbox, held by InboxManager until changed.
 */
package com.lorlevex;

public enum InboxState {
	ENABLED, DISABLED
}
