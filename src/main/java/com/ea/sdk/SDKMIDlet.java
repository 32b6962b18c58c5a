/*
 * Keeps the running MIDlet reachable for resource loads and forwards startup and keyed text reads.
 */
package com.ea.sdk;

import unnamed.AppRuntime;
import unnamed.BaseMIDlet;

public class SDKMIDlet extends BaseMIDlet {
	public static SDKMIDlet instance;
	
	public SDKMIDlet() {
		instance = this;
	}

	public static void initApp() { AppRuntime.init(); }

	public static String readString(String key) {
		String text = AppRuntime.readText(key);
		// The text NULL means no value.
		if (text.equals("NULL")) return null;
		return text;
	}
}
