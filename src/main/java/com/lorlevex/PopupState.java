/*
 * Two-valued switch for the popup, held by InboxManager until changed.
 */
package com.lorlevex;

public enum PopupState {
	ENABLED, DISABLED
}
