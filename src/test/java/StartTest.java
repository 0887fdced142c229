/*
 * Drives the start of the game through its own key handling, in the one emulator run that
 * Game.start begins in @BeforeClass. Each test reaches its starting stage by asking the canvas for
 * it with Game.open, mostly through menu(), which returns the main menu stage so a test can preset
 * fields such as menuIndex on it. Keys go through Game.tap and Game.press, which return only after
 * the frame that handled them, so each assertion reads the state that key left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start, splash, title, main menu and the pages it opens, run in MicroEmulator. */
public class StartTest {
	@BeforeClass
	public static void start() {
		Game.start();
	}

	/** The main menu (MenuScreen state 1), reached through the title. */
	static Object menu() {
		// Cleared before each request, so the menu opens the same way whatever the previous test
		// left in lastScreen.
		Game.set(Game.canvas, "lastScreen", 0);
		Object menu = Game.open(1, "MenuScreen");
		// The title ignores keys until frameCount passes 5 (see
		// titleTakesAnyKeyOnlyAfterSixFrames), so an earlier tap would leave state at 0.
		Game.waitFor(() -> (Integer) Game.get(menu, "frameCount") > 5);
		Game.tap(Game.FIRE);
		assertEquals(1, Game.get(menu, "state"));
		return menu;
	}

	@Test
	public void splashHandsOverToTitleThroughLoadingFrame() {
		assertTrue(((Thread) Game.get(Game.canvas, "gameThread")).isAlive());
		Object splash = Game.open(0, "SplashScreen");
		// Looks between frames: right after the frame that switched, the title has not run yet,
		// because that frame showed 载入中... instead.
		int[] titleFrames = { -1 };
		Game.waitFor(() -> {
			Game.serially(() -> {
				// String.valueOf gives "null" while no stage is set, so the test is simply false
				// then; it runs inside callSerially, between two frames.
				if (String.valueOf(Game.screen()).startsWith("MenuScreen@"))
					titleFrames[0] = (Integer) Game.v("frameCount");
			});
			return titleFrames[0] >= 0;
		});
		assertEquals(0, titleFrames[0]);
		assertTrue((Integer) Game.get(splash, "timer") >= 55);
		assertEquals(0, Game.i("state"));
	}

	@Test
	public void titleTakesAnyKeyOnlyAfterSixFrames() {
		Game.set(Game.canvas, "lastScreen", 0);
		Object title = Game.open(1, "MenuScreen");
		Game.tap(49);
		assertTrue((Integer) Game.get(title, "frameCount") <= 5);
		assertEquals(0, Game.get(title, "state"));
		Game.waitFor(() -> (Integer) Game.get(title, "frameCount") > 5);
		Game.tap(49);
		assertEquals(1, Game.get(title, "state"));
	}

	@Test
	public void menuMovesAndWrapsAtBothEnds() {
		menu();
		// Each pair is a key and the menuIndex expected after it, from 0: UP wraps to 4, DOWN back
		// to 0, 56 (KEY_NUM8) moves down to 1, 50 (KEY_NUM2) up to 0, and LEFT and RIGHT wrap like
		// UP and DOWN.
		int[][] steps = { { Game.UP, 4 }, { Game.DOWN, 0 }, { 56, 1 }, { 50, 0 }, { Game.LEFT, 4 }, { Game.RIGHT, 0 } };
		for (int[] step : steps) {
			Game.tap(step[0]);
			assertEquals(step[1], Game.i("menuIndex"));
		}
	}

	@Test
	public void helpScrollsAndReturnsToItsItem() {
		scrollsAndReturns(2, 4);
	}

	@Test
	public void aboutScrollsAndReturnsToItsItem() {
		scrollsAndReturns(3, 5);
	}

	private void scrollsAndReturns(int item, int state) {
		Object menu = menu();
		Game.set(menu, "menuIndex", item);
		Game.tap(Game.FIRE);
		assertEquals(state, Game.i("state"));
		Game.press(Game.UP, () -> Game.i("cursorIndex") == 0);
		// Holding DOWN until the cursor is 2 makes it pass 1 on the way; 50, the 2 key, then moves
		// it back up.
		Game.press(Game.DOWN, () -> Game.i("cursorIndex") == 2);
		Game.press(50, () -> Game.i("cursorIndex") == 1);
		int max = Game.i("maxCursor");
		Game.serially(() -> Game.set(menu, "cursorIndex", max - 1));
		Game.press(56, () -> Game.i("cursorIndex") == max);
		// The condition already holds, so the key is let go at once; the frame that press then
		// waits for must still leave the cursor at max.
		Game.press(Game.DOWN, () -> Game.i("cursorIndex") == max);
		assertEquals(max, Game.i("cursorIndex"));
		Game.tap(Game.SOFT7);
		assertEquals(1, Game.i("state"));
		assertEquals(item, Game.i("menuIndex"));
		assertEquals(0, Game.i("cursorIndex"));
	}

	@Test
	public void exitPromptGoesBackWithRightSoftKey() {
		Object menu = menu();
		Game.set(menu, "menuIndex", 4);
		Game.tap(Game.FIRE);
		assertEquals(6, Game.i("state"));
		Game.tap(Game.SOFT6);
		assertEquals(1, Game.i("state"));
		assertTrue((Boolean) Game.get(Game.canvas, "running"));
	}

	@Test
	public void pauseShowsPromptAndNextKeyOnlyResumes() {
		menu();
		Game.call(Game.canvas, "hideNotify");
		assertTrue((Boolean) Game.get(Game.canvas, "paused"));
		// Without the pause, DOWN from 0 would make menuIndex 1; here it only clears paused and
		// lastKey, and the index stays 0.
		Game.tap(Game.DOWN);
		assertFalse((Boolean) Game.get(Game.canvas, "paused"));
		assertEquals(0, Game.get(Game.canvas.getClass(), "lastKey"));
		assertEquals(0, Game.i("menuIndex"));
	}

	@Test
	public void storyPagesLineByLineIntoTheWorld() {
		Game.set(Game.canvas.getClass(), "hasRecords", true); // as after a continue
		Game.set(menu(), "menuIndex", 0);
		Game.tap(Game.FIRE);
		Game.waitFor(() -> Game.on("NewGameScreen"));
		assertEquals(1, Game.i("lineIndex"));
		Game.tap(Game.FIRE);
		assertEquals(2, Game.i("lineIndex"));
		assertEquals("神与魔共存的大陆，悠久的魔法文明形成了鼎盛的国度 …", new String((char[]) Game.v("currentText")));
		int[] confirms = { 53, Game.SOFT6, Game.FIRE };
		// Cycles 53 (KEY_NUM5), SOFT6 and FIRE until the stage changes, so each of the three is
		// shown to advance the story.
		for (int n = 0; Game.on("NewGameScreen"); n++)
			Game.tap(confirms[n % 3]);
		Game.waitFor(() -> Game.on("GameView"));
		assertTrue((Boolean) Game.v("script.running"));
		assertEquals(100, Game.i("script.scriptId"));
	}

	@Test
	public void continueWithoutSaveTellsTheStoryAndWithSaveRestoresIt() {
		Game.set(menu(), "menuIndex", 1);
		Game.tap(Game.FIRE);
		// With no saved record, continue starts the story stage too; the test then jumps straight
		// to the world.
		Game.waitFor(() -> Game.on("NewGameScreen"));

		// Play into the village, then save from the in-game menu.
		Object world = Game.open(3, "GameView");
		Game.skipScript();
		Game.serially(() -> {
			Game.set(world, "money", 1234);
			Game.set(world, "hero.posX", 40);
			Game.set(world, "hero.posY", 130);
			((int[]) Game.get(world, "itemCounts"))[1] = 3;
			((int[]) Game.get(world, "script.eventFlags"))[10] = 2;
		});
		Game.press(Game.SOFT6, () -> (Boolean) Game.get(world, "inMenu"));
		Game.tap(Game.LEFT);
		Game.tap(Game.DOWN);
		Game.tap(Game.FIRE);
		Game.waitFor(() -> !(Boolean) Game.get(world, "savingFlag"));
		// Save is index 1 of that page; two DOWNs reach index 3, quit, whose prompt FIRE opens and
		// SOFT6 confirms.
		Game.tap(Game.DOWN);
		Game.tap(Game.DOWN);
		Game.tap(Game.FIRE);
		Game.tap(Game.SOFT6);
		Game.waitFor(() -> Game.on("MenuScreen"));
		assertEquals(1, Game.i("state"));

		Game.set(Game.screen(), "menuIndex", 1);
		Game.tap(Game.FIRE);
		Game.waitFor(() -> Game.on("GameView"));
		// A new GameView, so the values below come from the record store and not from fields the
		// old stage kept.
		assertNotSame(world, Game.screen());
		assertFalse((Boolean) Game.v("script.running"));
		assertEquals(0, Game.i("tileMap.sceneId"));
		assertEquals(1234, Game.i("money"));
		assertEquals(40, Game.i("hero.posX"));
		assertEquals(130, Game.i("hero.posY"));
		assertEquals(3, ((int[]) Game.v("itemCounts"))[1]);
		assertEquals(2, ((int[]) Game.v("script.eventFlags"))[10]);
	}
}
