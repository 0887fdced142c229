/*
 * Runs the whole app on one canvas: a background thread repaints at a fixed frame delay. Each
 * paint first builds any requested screen. It then draws a pause or loading overlay, or hands the
 * frame to the current Stage through onHide, onSelect with the last key, and onShow. Screens
 * change only through requestScreen, which sets a flag so the next paint tears down the old Stage
 * and builds the new one. Key events store the raw code in the static lastKey, which screens read
 * and clear. The static drawing helpers use the Graphics saved by paint, so they only work during
 * a paint.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {

	/**
	 * Gates the stack traces and messages in the image and record helpers; drawImage and
	 * openWebsite print their exceptions regardless.
	 */
	public static boolean logErrors = true;
	/**
	 * Fixed at 176 by 220 in initCanvas rather than read from the device, and every layout in both
	 * files is computed from these two values.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int tickCount;
	public static int debugLevel;
	/**
	 * Replaced at the start of every paint and used by all the static drawing helpers, so those
	 * helpers draw into the frame only while a paint is running.
	 */
	public static Graphics graphics;
	public static Font font;
	public static int fontHeight;
	/**
	 * Width of one CJK glyph in the current font, measured again on every paint.
	 */
	public static int chineseWidth;
	public static Image backImage;
	public static GameCanvas instance;
	/**
	 * Set by the menu's continue path when the save store holds a record, and cleared when a new
	 * game is chosen.
	 */
	public static boolean hasRecords = false;
	public static SE2 midlet;
	public boolean running = true;
	/**
	 * Target frame period in milliseconds for run; initCanvas sets it to 100.
	 */
	public static int sleepInterval;
	public Thread gameThread;
	/**
	 * Set by requestScreen and cleared by the paint that shows the loading text; while it is set,
	 * keyPressed drops every key.
	 */
	public boolean loading;
	public Stage screen;
	/**
	 * One of the SCREEN_ ids, read by switchScreen only while screenChanged is set.
	 */
	public int nextScreen;
	public boolean screenChanged;
	public static final int SCREEN_SPLASH = 0;
	public static final int SCREEN_MENU = 1;
	public static final int SCREEN_NEW_GAME = 2;
	public static final int SCREEN_CONTINUE = 3;
	/**
	 * Passed to MenuScreen.setState as the menu's starting state and then reset to 0, so a value
	 * stored here affects only the next menu entry.
	 */
	public int lastScreen;
	/**
	 * The digit, star and pound values equal the MIDP Canvas KEY_NUM, KEY_STAR and KEY_POUND
	 * codes; all of these constants are compared with raw key codes, because keyPressed stores
	 * codes without mapping them to game actions.
	 */
	public static final byte KEY_0 = 48;
	public static final byte KEY_1 = 49;
	public static final byte KEY_2 = 50;
	public static final byte KEY_3 = 51;
	public static final byte KEY_4 = 52;
	public static final byte KEY_5 = 53;
	public static final byte KEY_6 = 54;
	public static final byte KEY_7 = 55;
	public static final byte KEY_8 = 56;
	public static final byte KEY_9 = 57;
	public static final byte KEY_UP = -1;
	public static final byte KEY_DOWN = -2;
	public static final byte KEY_LEFT = -3;
	public static final byte KEY_RIGHT = -4;
	public static final byte KEY_FIRE = -5;
	public static final byte KEY_SOFT_LEFT = -6;
	public static final byte KEY_SOFT_RIGHT = -7;
	public static final byte KEY_STAR = 42;
	public static final byte KEY_POUND = 35;
	/**
	 * Raw code of the key that is down, or 0. Cleared by keyReleased, by clearKey and by screens
	 * after they act on it, so a held key is handled once unless a screen leaves it set.
	 */
	public static int lastKey;
	public static Random random = new Random();
	/**
	 * Set by hideNotify; only a nonzero key press clears it, and showNotify does not.
	 */
	public boolean paused;

	/**
	 * Each frame is cleared to black, and the pending screen switch runs before the pause and
	 * loading checks, so a new screen is built even on a frame that only shows an overlay.
	 */
	protected void paint(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		GameCanvas.graphics = graphics;
		// System face, plain style, small size.
		font = Font.getFont(0, 0, 8);
		graphics.setFont(font);
		fontHeight = font.getHeight();
		chineseWidth = font.stringWidth("国");
		setColor(0);
		fillRect(0, 0, screenWidth, screenHeight);
		switchScreen();

		// The pause overlay takes precedence over loading and the screen; anchor 33 is horizontal
		// center with bottom.
		if (paused) {
			setColor(0);
			fillRect(0, 0, screenWidth, screenHeight);
			String resumeText = "按任意键继续";
			setColor(16777215);
			drawString(resumeText, screenWidth >> 1, screenHeight >> 1, 33);
			return;
		}
		if (loading) {
			setColor(0);
			fillRect(0, 0, screenWidth, screenHeight);
			String loadText = "载入中...";
			setColor(16777215);
			drawString(loadText,
					screenWidth / 2 - getFont().stringWidth(loadText) / 2,
					screenHeight - 20 - fontHeight / 2, 0);
			// Holds the paint for 100 ms and then clears loading, so a switch shows this text for
			// one frame and the new screen draws from the next paint.
			sleep(100);
			loading = false;
			return;
		}
		// Per-frame Stage order: onHide, then onSelect with the current lastKey, then onShow;
		// MenuScreen draws in onHide, handles the key in onSelect and counts frames in onShow.
		if (screen != null) {
			screen.onHide();
			screen.onSelect(lastKey);
			screen.onShow();
		}
	}

	/**
	 * serviceRepaints blocks until the paint is done, which lets run time a whole frame.
	 */
	public static void repaintNow() {
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
	}

	public void run() {
		long lastTick = 0, tickDelta = 0;
		// Example: with sleepInterval 100, a frame taking 30 ms sleeps 70 ms, and a frame taking
		// 100 ms or more still sleeps 10 ms. When running turns false the loop ends and exitApp
		// runs on this thread.
		while (running) {
			lastTick = System.currentTimeMillis();
			repaintNow();
			tickDelta = System.currentTimeMillis() - lastTick;
			if (tickDelta < sleepInterval) {
				try {
					Thread.sleep(sleepInterval - tickDelta);
				} catch (Exception e) {
				}
			} else {
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}
		}
		exitApp();
	}

	public void initCanvas() {
		setFullScreenMode(true);
		screenWidth = 176;
		screenHeight = 220;
		setFrameDelay(100);
		startThread();
	}

	public static void setFrameDelay(int delay) {
		sleepInterval = delay;
	}

	public void startThread() {
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Only sets flags; the switch itself happens in the next paint through switchScreen, so a
	 * Stage may call this from its own onSelect.
	 */
	public void requestScreen(int screenId) {
		loading = true;
		Thread.yield();
		nextScreen = screenId;
		screenChanged = true;
	}

	/**
	 * The old Stage's onReset runs before the new one is built, and each new Stage gets onUpdate
	 * right after construction.
	 */
	public void switchScreen() {
		if (screenChanged) {
			if (screen != null) {
				screen.onReset();
				screen = null;
				System.gc();
			}
			switch (nextScreen) {
			case SCREEN_SPLASH:
				screen = new SplashScreen();
				screen.onUpdate();
				break;
			case SCREEN_MENU:
				screen = new MenuScreen();
				screen.onUpdate();
				((MenuScreen) screen).setState(lastScreen);
				lastScreen = SCREEN_SPLASH;
				break;
			case SCREEN_NEW_GAME:
				screen = new NewGameScreen();
				screen.onUpdate();
				break;
			case SCREEN_CONTINUE:
				screen = new GameView();
				screen.onUpdate();
				break;
			}
			screenChanged = false;
		}
	}

	/**
	 * While paused, a nonzero key resumes the game but is not stored, so it does not also act on
	 * the screen.
	 */
	public void keyPressed(int key) {
		if (paused) {
			if (key != 0) {
				paused = false;
			}
			return;
		}
		if (loading) {
			return;
		}
		lastKey = key;
	}

	public static void clearKey() {
		lastKey = 0;
	}

	/**
	 * Zeroes lastKey whatever key was released, so releasing any key cancels a held one.
	 */
	public void keyReleased(int key) {
		lastKey = 0;
	}

	public static void sleep(int delay) {
		try {
			Thread.sleep(delay);
		} catch (Exception e) {
		}
	}

	/**
	 * The name maps to a root resource, so "titleback" reads "/titleback.png"; a missing resource
	 * or decode failure ends in the catch and returns null.
	 */
	public static Image loadImage(String name) {
		Image image = null;
		try {
			InputStream input = Runtime.getRuntime()
					.getClass().getResourceAsStream(
							"/" + name + ".png");
			image = Image.createImage(input);
			input.close();
		} catch (Exception e) {
			if (logErrors) {
				e.printStackTrace();
				System.out
						.println("Util.CreatePNGImage error========" + name);
			}
		}
		return image;
	}

	/**
	 * Reads entries 0 to lastIndex in order, skips those before firstIndex, and stores the rest at
	 * images[offset + index - firstIndex]. Example: firstIndex 2, lastIndex 4, offset 10 fills
	 * slots 10, 11 and 12. Entries of 100 bytes or fewer are read but not decoded, so their slot
	 * keeps its old value. An exception stops the loop, and slots filled so far stay filled.
	 */
	public static void loadMpngImages(Image[] images, int offset,
			String name, int firstIndex, int lastIndex) {
		int index = 0;
		try {
			DataInputStream input = new DataInputStream(Runtime.getRuntime()
					.getClass().getResourceAsStream(
							"/" + name + ".mpng"));
			for (index = 0; index <= lastIndex; index++) {
				int length = 0;
				// each entry is prefixed with its size as a little-endian 16-bit value
				length = input.read() | input.read() << 8;
				byte[] data = new byte[length];
				if (index > firstIndex - 1) {
					input.readFully(data, 0, length);
					if (length > 100)
						images[(offset + index - firstIndex)] = Image
								.createImage(data, 0,
										data.length);
				} else {
					input.skipBytes(length);
				}
				data = null;
			}
			input.close();
		} catch (Exception e) {
			if (logErrors) {
				e.printStackTrace();
				System.out.println("Util.loadMPNGImage erorr======"
						+ name + "==i==" + index);
			}
		}
	}

	public static void setClip(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
	}

	public static void setColor(int rgb) {
		graphics.setColor(rgb);
	}

	public static void setRgb(int r, int g, int b) {
		graphics.setColor(r, g, b);
	}

	public static void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}

	public static Font getFont() {
		return font;
	}

	public static void drawImage(Image image, int x, int y, int anchor) {
		try {
			graphics.drawImage(image, x, y, anchor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void drawProgressBar(int x, int y, int w, int h,
			int progress, int max, int color) {
		// background
		graphics.setColor(0x141414);
		graphics.fillRect(x, y, w, h);
		// filled portion
		graphics.setColor(color);
		// Example: w 100, progress 30, max 120 gives a 25 pixel fill; max 0 throws
		// ArithmeticException.
		graphics.fillRect(x, y, progress * w / max, h);
	}

	public static void drawString(String string, int x, int y, int anchor) {
		graphics.drawString(string, x, y, anchor);
	}

	public static void drawChars(char[] chars, int offset,
			int length, int x, int y, int anchor) {
		// Resets the small system font on every call, replacing whatever font graphics held.
		font = Font.getFont(0, 0, 8);
		graphics.setFont(font);
		graphics.drawChars(chars, offset, length, x,
				y, anchor);
	}

	/**
	 * Draws at most maxLines lines at top-left anchor 20, breaking at a newline or before the
	 * first char that would exceed maxWidth. It returns the number of chars consumed, including
	 * skipped spaces and newlines, so a caller can continue from start plus the result. Example:
	 * "ab\ncd", start 0, a wide maxWidth and maxLines 1 draw "ab" and return 3.
	 */
	public static int drawWrappedText(Graphics g, Font textFont,
			char[] chars, int start, int x,
			int y, int maxWidth, int maxLines, boolean skipSpaces) {
		int pos = start;
		int length = chars.length;
		int lineHeight = textFont.getHeight();
		int line = 0;
		while (pos < length) {
			if (skipSpaces)
				while ((pos < length) && (chars[pos] == ' '))
					pos++;
			int lineStart = pos;

			while (true) {
				if (pos == length) {
					g.drawChars(chars, lineStart, pos - lineStart,
							x, y + lineHeight * line, 20);
					break;
				}
				if (chars[pos] == '\n') {
					pos++;
					g.drawChars(chars, lineStart, pos - lineStart - 1,
							x, y + lineHeight * line, 20);
					break;
				}
				// The measured span includes the current char, so the char that overflows is not
				// drawn and starts the next line.
				if (textFont.charsWidth(chars, lineStart, pos - lineStart + 1) > maxWidth) {
					g.drawChars(chars, lineStart, pos - lineStart,
							x, y + lineHeight * line, 20);
					break;
				}
				pos++;
			}
			++line;
			if (line >= maxLines) {
				break;
			}
		}
		return pos - start;
	}

	public static int randomBelow(int n) {
		// Uses the upper 16 bits of nextInt and returns 0..n-1; n must be between 1 and 65535.
		return ((random.nextInt() >>> 16) & 0xffff) % n;
	}

	public static int randomRange(int min, int max) {
		// Example: min 0 and max 10 give a divisor of 65535 / 10 = 6553, and a 16-bit value of
		// 65535 yields 10, so max itself can come out; max equal to min divides by zero.
		return min
				+ (((random.nextInt() >>> 16) & 0xffff) / (65535 / (max - min)));
	}

	/**
	 * Integer.MIN_VALUE negates to itself, so that one input comes back negative.
	 */
	public static int absValue(int value) {
		if (value > 0) {
			return value;
		}
		return -value;
	}

	/**
	 * Each store holds one record: the first save adds it as record 1, later saves overwrite
	 * record 1. Errors are only logged, and the store is closed.
	 */
	public static void saveRecord(String recordName, byte[] data) {
		RecordStore r = null;
		try {
			// The true flag creates the store on the first save.
			r = RecordStore.openRecordStore(recordName, true);
			if (r.getNumRecords() > 0) {
				r.setRecord(1, data, 0, data.length);
			} else {
				r.addRecord(data, 0, data.length);
			}
			r.closeRecordStore();
			r = null;
		} catch (Exception e) {
			if (logErrors)
				e.printStackTrace();
			try {
				r.closeRecordStore();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Returns the bytes of record 1, or null when the store has no records or any step fails;
	 * because it opens with create set to true, it leaves an empty store behind when none existed.
	 */
	public static byte[] loadRecord(String recordName) {
		byte[] _data = null;
		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore(recordName, true);
			if (r.getNumRecords() > 0) {
				ByteArrayInputStream bis = new ByteArrayInputStream(r
						.getRecord(1));
				DataInputStream dis = new DataInputStream(bis);
				// available on a fresh byte-array stream equals the record length, so the copy
				// holds the whole record.
				_data = new byte[dis.available()];
				dis.read(_data, 0, _data.length);
				dis.close();
				dis = null;
				bis = null;
			}
			r.closeRecordStore();
			r = null;
		} catch (Exception e) {
			if (logErrors)
				e.printStackTrace();
			try {
				r.closeRecordStore();
			} catch (Exception ignored) {
			}
		}
		return _data;
	}

	public void showNotify() {
	}

	public void hideNotify() {
		paused = true;
	}

	/**
	 * Reached from run after the loop ends and from openWebsite; midlet is cleared after the two
	 * lifecycle calls.
	 */
	public static void exitApp() {
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
		midlet = null;
	}

	/**
	 * instance is set before initCanvas because the thread started there calls repaintNow on it;
	 * frames painted before requestScreen have no screen and show only black.
	 */
	public GameCanvas(SE2 midlet) {
		instance = this;
		GameCanvas.midlet = midlet;
		initCanvas();
		requestScreen(SCREEN_SPLASH);
	}

	/**
	 * Asks the platform to open a fixed address and then exits; if the request throws, the app
	 * keeps running.
	 */
	public static void openWebsite() {
		try {
			GameCanvas.midlet
					.platformRequest("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
			exitApp();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
