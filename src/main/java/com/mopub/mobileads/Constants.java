/*
 * Key that the adapters look up in server extras for the app ID.
 */
package com.mopub.mobileads;

public class Constants
{

	public static final String appID = "appID";
    
	
}
