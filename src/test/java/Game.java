import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs SE2 in MicroEmulator inside the test JVM, one run per JVM, and reaches the running game
 * through the MIDlet's class loader by reflection.
 */
public class Game {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT6 = -6, SOFT7 = -7;
	static Object canvas;

	static void start() {
		if (canvas != null)
			return;
		Headless.main(new String[] { "--rms", "memory", "--appclasspath",
				new File("target/classes").getAbsolutePath(), "SE2" });
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
				&& get(MIDletBridge.getCurrentMIDlet(), "canvas") != null);
		canvas = get(MIDletBridge.getCurrentMIDlet(), "canvas");
	}

	static Object screen() {
		return get(canvas, "screen");
	}

	/** Reads a path such as "hero.posX" from the current stage. */
	static Object v(String path) {
		return get(screen(), path);
	}

	static int i(String path) {
		return (Integer) v(path);
	}

	static boolean on(String stage) {
		Object s = screen();
		return s != null && s.getClass().getName().equals(stage) && !(Boolean) get(canvas, "loading");
	}

	/** Asks the canvas for a stage, as the stages do, and waits until the new one shows. */
	static Object open(int screenId, String stage) {
		Object old = screen();
		call(canvas, "requestScreen", screenId);
		waitFor(() -> screen() != old && on(stage));
		return screen();
	}

	/** Confirms each dialog and text of the running script until it stops. */
	static void skipScript() {
		Object world = screen();
		BooleanSupplier asks = () -> (Boolean) get(world, "dialogOpen") || (Boolean) get(world, "textMode");
		while ((Boolean) get(world, "script.running")) {
			if (asks.getAsBoolean())
				tap(FIRE);
			else
				waitFor(() -> !(Boolean) get(world, "script.running") || asks.getAsBoolean());
		}
	}

	/** Reads a field path, starting at an object or at a class. */
	static Object get(Object target, String path) {
		for (String name : path.split("\\.")) {
			if (target == null)
				return null;
			target = field(target, name, null, false);
		}
		return target;
	}

	static void set(Object target, String path, Object value) {
		int dot = path.lastIndexOf('.');
		field(dot < 0 ? target : get(target, path.substring(0, dot)), path.substring(dot + 1), value, true);
	}

	private static Object field(Object target, String name, Object value, boolean write) {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		Object owner = target instanceof Class ? null : target;
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				if (write)
					f.set(owner, value);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	static Class<?> type(String name) {
		try {
			return Class.forName(name, true, canvas.getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	static Object call(Object target, String name, Object... args) {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		try {
			for (Method m : c.getMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length)
					return m.invoke(target instanceof Class ? null : target, args);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		throw new IllegalArgumentException(name);
	}

	/** Runs the change between two frames: MIDP serialises callSerially with painting. */
	static void serially(Runnable change) {
		AtomicBoolean done = new AtomicBoolean();
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
			change.run();
			done.set(true);
		});
		waitFor(done::get);
	}

	/**
	 * Holds key until the condition holds (the game reads keys once a frame), lets go, and waits
	 * for the end of that frame.
	 */
	static void press(int key, BooleanSupplier until) {
		waitFor(() -> !(Boolean) get(canvas, "loading"));
		call(canvas, "keyPressed", key);
		try {
			waitFor(until);
		} finally {
			call(canvas, "keyReleased", key);
		}
		frameEnd();
	}

	/** Waits until the frame running now has ended, with all it sets after an awaited change. */
	static void frameEnd() {
		serially(() -> {
		});
	}

	/** One press that the stage takes and clears. */
	static void tap(int key) {
		press(key, () -> (Integer) get(canvas.getClass(), "lastKey") == 0);
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
