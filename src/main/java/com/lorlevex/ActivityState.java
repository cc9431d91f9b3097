/*
 * States the SDK records for which of its screens or which outside app is up.
 */
package com.lorlevex;

public enum ActivityState {
	DEFAULT, INBOX, VIEW, SHARE, TEL, MAILTO, GEO
}
