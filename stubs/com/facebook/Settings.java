// Stand-in for the Facebook SDK 3.x Settings: the install is kept in LocalAccount.installs.
package com.facebook;

import android.content.Context;

public final class Settings {
	public static void publishInstallAsync(Context context, String applicationId) {
		if (!LocalAccount.installs.contains(applicationId))
			LocalAccount.installs.add(applicationId);
	}
}
