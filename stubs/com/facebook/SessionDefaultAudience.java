// Stand-in for the Facebook SDK 3.x SessionDefaultAudience.
package com.facebook;

public enum SessionDefaultAudience {
	FRIENDS
}
