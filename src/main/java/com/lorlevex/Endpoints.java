package com.lorlevex;

/**
 * The ad service's addresses. LorleVex.getInstance sets the first three; a run may point
 * EVENTS_URL elsewhere.
 */
public final class Endpoints {
	public static String sdkUrl;
	public static String baseUrl;
	public static String hitsUrl;
	public static String EVENTS_URL = "https://lorlevex.me/events";
}
