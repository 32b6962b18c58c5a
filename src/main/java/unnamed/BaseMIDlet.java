/*
 * Starts the SDK once, even if startApp is called again after a pause; saves the game on pause and
 * on exit, and stops the frame loop on exit.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.midlet.MIDlet;

public abstract class BaseMIDlet extends MIDlet {
	private boolean started;

	protected final void startApp() {
		if (started) return;
		started = true;
		SDKMIDlet.initApp();
	}

	protected final void pauseApp() {
		GameWorld.save();
	}

	protected final void destroyApp(boolean unconditional) {
		AppRuntime.running = false;
		GameWorld.save();
	}
}
