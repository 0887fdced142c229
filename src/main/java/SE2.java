/*
 * The MIDlet builds the GameCanvas and makes it the current display in its constructor; its
 * lifecycle callbacks are empty.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SE2 extends MIDlet {
	SE2 midlet = this;
	GameCanvas canvas = new GameCanvas(midlet);

	public SE2() {
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void startApp() {
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
