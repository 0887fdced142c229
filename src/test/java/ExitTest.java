/*
 * Confirms the exit prompt (menu item 4, state 6) with SOFT7, then checks that the loop thread
 * ends, running turns false, the static midlet field clears and the current MIDlet changes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Ends the MIDlet, so it runs in a JVM of its own. */
public class ExitTest {
	@Test
	public void leftSoftKeyOnExitPromptEndsLoopAndDestroysMidlet() {
		Game.start();
		Object midlet = MIDletBridge.getCurrentMIDlet();
		Game.set(StartTest.menu(), "menuIndex", 4);
		Game.tap(Game.FIRE);
		assertEquals(6, Game.i("state"));
		Game.tap(Game.SOFT7);
		Thread loop = (Thread) Game.get(Game.canvas, "gameThread");
		// Waits on the thread itself, so the checks below run only after the loop has returned.
		Game.waitFor(() -> !loop.isAlive());
		assertFalse((Boolean) Game.get(Game.canvas, "running"));
		assertNull(Game.get(Game.canvas.getClass(), "midlet"));
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
