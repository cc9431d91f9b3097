// Stand-in for the Unity engine's player class (com.unity3d.player.UnityPlayer): the engine is not
// rebuilt. It holds the host activity and keeps each message sent to the game in a list a run reads.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	/** The activity the game runs in; Unity sets it, here the run does. */
	public static Activity currentActivity;
	/** Each message as "object.method(parameter)", in order. */
	public static final List<String> messaggi = new ArrayList<String>();

	public static void UnitySendMessage(String oggetto, String metodo, String parametro) {
		messaggi.add(oggetto + "." + metodo + "(" + parametro + ")");
	}
}
