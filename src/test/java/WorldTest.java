/*
 * Plays the world stage through its own key handling in the shared emulator run: each test opens a
 * fresh GameView, and most call village() to confirm the opening script and start in scene 0.
 * place and strike change fields inside Game.serially, between frames: place moves the idle hero
 * with the camera at 0, strike holds a monster in front of the hero and attacks. enter walks
 * through a portal and confirms whatever script it starts, so it ends on either a scene change or
 * a gate script.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game world (GameView) played in MicroEmulator: each test starts a new game. */
public class WorldTest {
	@BeforeClass
	public static void start() {
		Game.start();
	}

	/** A new game with the opening story confirmed through: the hero stands in the village. */
	static Object village() {
		Object world = Game.open(3, "GameView");
		Game.skipScript();
		return world;
	}

	/**
	 * Returns the game's own array, so plain writes such as flags()[101] = 1 change the running
	 * game.
	 */
	static int[] flags() {
		return (int[]) Game.v("script.eventFlags");
	}

	static int heroX() {
		return (Integer) Game.call(Game.screen(), "heroX");
	}

	static int heroY() {
		return (Integer) Game.call(Game.screen(), "heroY");
	}

	/** Puts the idle hero at a scene position, camera at the scene's corner. */
	static void place(int x, int y) {
		Game.waitFor(() -> Game.i("hero.state") == 0);
		Game.serially(() -> {
			Game.set(Game.screen(), "tileMap.cameraX", 0);
			Game.set(Game.screen(), "tileMap.cameraY", 0);
			Game.set(Game.screen(), "hero.posX", x);
			Game.set(Game.screen(), "hero.posY", y);
		});
	}

	/** Walks into the portal at x, y with key, and confirms any script it runs. */
	static void enter(int x, int y, int key) {
		int scene = Game.i("tileMap.sceneId");
		place(x, y);
		// Lets go once the scene id changes or a script starts; skipScript then confirms that
		// script and returns at once when none runs.
		Game.press(key, () -> Game.i("tileMap.sceneId") != scene || (Boolean) Game.v("script.running"));
		Game.skipScript();
	}

	static void tough() {
		Game.serially(() -> Game.set(Game.screen(), "hero.hp", 100000));
	}

	static Object monster(int i) {
		return ((Object[]) Game.v("objects.monsters"))[i];
	}

	/** Holds a monster idle at x, y for a long while. */
	static void hold(Object m, int x, int y) {
		Object[][] fields = { { "active", true }, { "countdown", 100000 }, { "enteredState", 0 },
				{ "state", 0 }, { "frame", 0 }, { "posX", x }, { "posY", y } };
		for (Object[] f : fields)
			Game.set(m, (String) f[0], f[1]);
	}

	/** Holds the monster right in front of the hero, who faces right, and attacks it. */
	static void strike(Object m, int hp) {
		Game.serially(() -> {
			// 20 pixels right of the hero, who faces 3, right, so the attack reaches it; the key
			// is held until the monster's state leaves 0.
			hold(m, heroX() + 20, heroY());
			Game.set(m, "hp", hp);
			Game.set(Game.screen(), "hero.facing", 3);
		});
		Game.press(Game.FIRE, () -> (Integer) Game.get(m, "state") != 0);
	}

	static void toScene1() {
		// Flag 101 opens the village's east exit; without it the same walk runs gate script 101
		// and stays in scene 0.
		flags()[101] = 1;
		enter(190, 147, Game.RIGHT);
		assertEquals(1, Game.i("tileMap.sceneId"));
	}

	@Test
	public void openingStoryEndsInTheVillage() {
		Game.open(3, "GameView");
		assertEquals(100, Game.i("script.scriptId"));
		Game.waitFor(() -> Game.i("textCursor") > 0);
		assertEquals(100, Game.i("tileMap.sceneId"));
		assertEquals("凯尔", Game.v("dialogTitle"));
		while (Game.i("script.lineIndex") < 3)
			Game.tap(Game.FIRE);
		assertEquals("儿子…时间…不多了… 必须阻止…", new String((char[]) Game.v("descChars")));
		while (Game.i("script.lineIndex") < 8)
			Game.tap(Game.FIRE);
		// Whether line 8 needs a second page depends on the machine's fonts: the expectation is
		// what the game measured before the key, text left on the line or not.
		Game.waitFor(() -> Game.i("textCursor") > 0);
		int shown = Game.i("textCursor");
		boolean more = shown < ((char[]) Game.v("descChars")).length;
		Game.tap(53);
		assertEquals(more ? 8 : 9, Game.i("script.lineIndex"));
		assertEquals(more ? shown : 0, Game.i("textScroll"));
		Game.skipScript();
		assertEquals(0, Game.i("tileMap.sceneId"));
		// The story leaves the hero in scene 0 at 8, 110 facing 3, the spot village() starts from.
		assertEquals(8, heroX());
		assertEquals(110, heroY());
		assertEquals(3, Game.i("hero.facing"));
	}

	@Test
	public void heroStepsEightPixelsAndCameraScrollsPastTheMiddle() {
		village();
		place(84, 130);
		// One step right from x 84 moves the camera to 24, so the hero has passed the point where
		// scrolling starts.
		Game.press(Game.RIGHT, () -> Game.i("hero.posX") > 84);
		assertEquals(24, Game.i("tileMap.cameraX"));
		assertEquals(0, (Game.i("hero.posX") - 84) % 8);
		// Each row is a key and the direction it should move: 52, 56, 50, 54 are KEY_NUM4, 8, 2,
		// 6. The distance along that direction must be positive and a multiple of 8; for 52 from x
		// 80 to 72 it is (72 - 80) * -1 = 8.
		int[][] keys = { { 52, -1, 0 }, { 56, 0, 1 }, { 50, 0, -1 }, { 54, 1, 0 } };
		for (int[] k : keys) {
			place(80, 130);
			Game.press(k[0], () -> Game.i("hero.posX") != 80 || Game.i("hero.posY") != 130);
			assertEquals(0, ((Game.i("hero.posX") - 80) * k[1] + (Game.i("hero.posY") - 130) * k[2]) % 8);
			assertTrue((Game.i("hero.posX") - 80) * k[1] + (Game.i("hero.posY") - 130) * k[2] > 0);
		}
	}

	@Test
	public void mapBoxesNpcsAndMonstersBlockTheHero() {
		village();
		place(100, 80);
		Game.press(Game.UP, () -> Game.i("hero.frame") == 3);
		// Held until hero.frame is 3, long enough for a step; y staying 80 shows the map blocks
		// it.
		assertEquals(80, Game.i("hero.posY"));
		place(47, 112);
		Game.press(Game.UP, () -> Game.i("hero.frame") == 3);
		// From 112 one step of 8 is allowed, and the next is blocked.
		assertEquals(104, Game.i("hero.posY"));

		toScene1();
		Object m = monster(0);
		Game.serially(() -> hold(m, 40, 132));
		place(5, 132);
		Game.press(Game.RIGHT, () -> Game.i("hero.frame") == 3);
		// The held monster at x 40 lets the hero take only one 8-pixel step, from 5 to 13.
		assertEquals(13, Game.i("hero.posX"));
	}

	/** A roll near the top of the random range still turns a blocked monster to a direction 0..3. */
	@Test
	public void blockedMonsterTurnsToOneOfTheFourDirections() {
		village();
		toScene1();
		Object m = monster(0);
		int[] direction = new int[1];
		Game.serially(() -> {
			hold(m, 100, 5);
			Game.set(m, "direction", 0);
			// A seeded Random replaces the game's shared one, so the roll walk takes is the same
			// each run and the expected 2 follows from that seed.
			Game.set(Game.type("GameCanvas"), "random", new Random(5189));
			Game.call(Game.v("objects"), "walk", m, 3);
			direction[0] = (Integer) Game.get(m, "direction");
		});
		assertEquals(2, direction[0]);
	}

	@Test
	public void npcsRunTheirScriptsWhenTheHeroIsNear() {
		village();
		place(63, 146);
		// From y 146 FIRE only attacks (hero.state 2) and no script starts; four pixels lower, at
		// 150, the same key talks.
		Game.press(Game.FIRE, () -> Game.i("hero.state") == 2);
		assertFalse((Boolean) Game.v("script.running"));
		place(63, 150);
		Game.tap(Game.FIRE);
		assertEquals(10, Game.i("script.scriptId"));
		Game.waitFor(() -> Game.i("textCursor") > 0);
		assertEquals("村长", Game.v("dialogTitle"));
		Game.skipScript();
		assertEquals(1, flags()[10]);
		// Script 10 sets flag 101, so the walk east below loads scene 1 instead of running gate
		// 101.
		assertEquals(1, flags()[101]);

		place(47, 108);
		Game.tap(Game.FIRE);
		assertEquals(11, Game.i("script.scriptId"));
		Game.skipScript();
		assertTrue((Boolean) Game.v("shopOpen"));
		Game.tap(Game.SOFT7);

		enter(190, 147, Game.RIGHT);
		enter(123, 210, Game.DOWN);
		enter(190, 40, Game.RIGHT);
		assertEquals(3, Game.i("tileMap.sceneId"));
		place(131, 64);
		Game.tap(Game.FIRE);
		assertEquals(12, Game.i("script.scriptId"));
		Game.skipScript();
		assertEquals(2, flags()[10]);
		assertEquals(1, flags()[12]);
		assertEquals(400, Game.get(((Object[]) Game.v("tileMap.npcs"))[0], "x"));
	}

	@Test
	public void portalsLoadTheLinkedSceneAndGatesRunTheirScripts() {
		village();
		place(190, 147);
		Game.press(Game.RIGHT, () -> (Boolean) Game.v("script.running"));
		assertEquals(101, Game.i("script.scriptId"));
		Game.skipScript();
		assertEquals(0, Game.i("tileMap.sceneId"));

		toScene1();
		// Arrival matches the way walked in: facing 3 after RIGHT, 1 after DOWN, 0 after UP, at a
		// fixed spot of each linked scene.
		assertEquals(5, heroX());
		assertEquals(132, heroY());
		assertEquals(3, Game.i("hero.facing"));
		enter(123, 210, Game.DOWN);
		assertEquals(2, Game.i("tileMap.sceneId"));
		assertEquals(56, heroX());
		assertEquals(3, heroY());
		assertEquals(1, Game.i("hero.facing"));
		enter(56, 3, Game.UP);
		assertEquals(1, Game.i("tileMap.sceneId"));
		assertEquals(123, heroX());
		assertEquals(0, Game.i("hero.facing"));

		place(100, 2);
		Game.press(Game.UP, () -> (Boolean) Game.v("script.running"));
		assertEquals(102, Game.i("script.scriptId"));
		Game.skipScript();
		assertEquals(1, Game.i("tileMap.sceneId"));
		// Flag 102 opens the gate that just ran script 102, leading to scene 5.
		flags()[102] = 1;
		enter(100, 2, Game.UP);
		assertEquals(5, Game.i("tileMap.sceneId"));
		assertEquals(134, heroX());
		assertEquals(216, heroY());
	}

	@Test
	public void shopSellsWhatTheMoneyCovers() {
		village();
		place(47, 108);
		Game.tap(Game.FIRE);
		Game.skipScript();
		assertTrue((Boolean) Game.v("shopOpen"));
		Game.tap(Game.DOWN);
		assertEquals(1, Game.i("shopSelect"));
		Game.tap(Game.UP);
		assertEquals(0, Game.i("shopSelect"));
		Game.tap(Game.FIRE);
		assertEquals(1, Game.i("shopBuyMode"));
		Game.tap(Game.LEFT);
		assertEquals(1, Game.i("buyCount"));
		Game.tap(Game.RIGHT);
		assertEquals(2, Game.i("buyCount"));
		Game.tap(Game.FIRE);
		// Two items cost more than the starting money, so nothing is bought: the count stays 5 and
		// the shop leaves buy mode.
		assertEquals("金钱不足", Game.v("messageText"));
		assertEquals(5, ((int[]) Game.v("itemCounts"))[0]);
		assertEquals(0, Game.i("shopBuyMode"));

		Game.serially(() -> Game.set(Game.screen(), "money", 250));
		Game.tap(Game.FIRE);
		Game.tap(Game.RIGHT);
		Game.tap(Game.FIRE);
		// With 250, two items go through: count 5 to 7 and money 250 to 50, 100 each.
		assertEquals(7, ((int[]) Game.v("itemCounts"))[0]);
		assertEquals(50, Game.i("money"));

		Game.tap(Game.FIRE);
		Game.tap(Game.SOFT7);
		assertEquals(0, Game.i("shopBuyMode"));
		assertTrue((Boolean) Game.v("shopOpen"));
		Game.tap(Game.SOFT7);
		assertFalse((Boolean) Game.v("shopOpen"));
	}

	@Test
	public void attackHurtsAndRewardsAndTheMonsterComesBack() {
		village();
		toScene1();
		tough();
		Object m = monster(0);
		int full = (Integer) Game.get(m, "maxHp");
		strike(m, full);
		// Waits for the hp drop, then frameEnd for the rest of that frame, so the damage effect is
		// in place.
		Game.waitFor(() -> (Integer) Game.get(m, "hp") < full);
		Game.frameEnd();
		Object effect = ((Object[]) Game.v("objects.effects"))[0];
		assertEquals(full - (Integer) Game.get(m, "hp"), Game.get(effect, "damage"));

		int money = Game.i("money"), exp = Game.i("hero.exp"), expReward = (Integer) Game.get(m, "expReward");
		// One hp left, so this strike kills: money grows by a drop of 10 to 20 and exp by
		// expReward.
		strike(m, 1);
		Game.waitFor(() -> !(Boolean) Game.get(m, "active"));
		Game.frameEnd();
		int drop = Game.i("money") - money;
		assertTrue(drop >= 10 && drop <= 20);
		assertEquals("获得" + drop + "金币", Game.v("messageText"));
		assertEquals(exp + expReward, Game.i("hero.exp"));

		// State 8 follows the kill while countdown runs to the return; waiting for more than 2
		// means setting 2 shortens the wait rather than lengthening it.
		Game.waitFor(() -> (Integer) Game.get(m, "enteredState") == 8 && (Integer) Game.get(m, "countdown") > 2);
		Game.serially(() -> Game.set(m, "countdown", 2));
		Game.waitFor(() -> (Boolean) Game.get(m, "active"));
		Game.frameEnd();
		assertEquals(full, Game.get(m, "hp"));
	}

	@Test
	public void monstersCloseInStrikeAndAtZeroHealthTheHeroWakesInTheVillage() {
		village();
		toScene1();
		Object m = monster(0);
		// Starts the monster 30 pixels right in state 1 with aiMode 1; it must close in on its own
		// and then hit, leaving the hero at 80.
		Game.serially(() -> {
			hold(m, heroX() + 30, heroY());
			Game.set(m, "countdown", 1000);
			Game.set(m, "enteredState", 1);
			Game.set(m, "state", 1);
			Game.set(m, "aiMode", 1);
		});
		Game.waitFor(() -> (Integer) Game.get(m, "posX") < heroX() + 30);
		Game.waitFor(() -> Game.i("hero.hp") < 100);
		assertEquals(80, Game.i("hero.hp"));

		// With hero hp 1 and the monster 10 pixels away in state 3, its next hit kills: dead is
		// set and script 31 runs.
		Game.serially(() -> {
			Game.set(Game.screen(), "hero.hp", 1);
			hold(m, heroX() + 10, heroY());
			Game.set(m, "state", 3);
			Game.set(m, "enteredState", 3);
			Game.set(m, "direction", 2);
		});
		Game.waitFor(() -> (Boolean) Game.v("script.running"));
		assertEquals(31, Game.i("script.scriptId"));
		assertTrue((Boolean) Game.v("hero.dead"));
		Game.skipScript();
		assertFalse((Boolean) Game.v("hero.dead"));
		assertEquals(0, Game.i("hero.state"));
		assertEquals(0, Game.i("tileMap.sceneId"));
		// Script 31 revives the hero at half maxHp in scene 0 at 8, 110, where the opening story
		// ends.
		assertEquals(Game.i("hero.maxHp") / 2, Game.i("hero.hp"));
		assertEquals(8, heroX());
		assertEquals(110, heroY());
	}

	@Test
	public void inGameMenuShowsStatusUsesItemsAndLeads() {
		village();
		Game.press(Game.SOFT6, () -> (Boolean) Game.v("inMenu"));
		assertEquals(0, Game.i("menuPage"));
		Game.tap(Game.RIGHT);
		assertEquals(1, Game.i("menuPage"));
		// On page 1, FIRE asks to confirm and FIRE again uses item 0; hp reads 200, then 250, and
		// two uses take the count from 5 to 3.
		for (int hp : new int[] { 200, 250 }) {
			Game.tap(Game.FIRE);
			assertEquals(1, Game.i("confirmMode"));
			Game.tap(Game.FIRE);
			assertEquals(hp, Game.i("hero.hp"));
		}
		assertEquals(3, ((int[]) Game.v("itemCounts"))[0]);
		Game.tap(Game.SOFT7);
		assertFalse((Boolean) Game.v("inMenu"));

		toScene1();
		((int[]) Game.v("itemCounts"))[1] = 1;
		Game.press(Game.SOFT6, () -> (Boolean) Game.v("inMenu"));
		Game.tap(Game.RIGHT);
		Game.tap(Game.DOWN);
		// Using item 1 closes the menu and runs script 30, which takes the hero to scene 0 and
		// uses the copy up.
		Game.tap(Game.FIRE);
		assertFalse((Boolean) Game.v("inMenu"));
		assertEquals(30, Game.i("script.scriptId"));
		Game.waitFor(() -> (Boolean) Game.v("textMode"));
		assertEquals("使用回程卷", new String((char[]) Game.v("textChars")));
		Game.skipScript();
		assertEquals(0, Game.i("tileMap.sceneId"));
		assertEquals(0, ((int[]) Game.v("itemCounts"))[1]);

		Game.press(Game.SOFT6, () -> (Boolean) Game.v("inMenu"));
		// LEFT from page 0 wraps to page 2; its first item just closes the menu.
		Game.tap(Game.LEFT);
		assertEquals(2, Game.i("menuPage"));
		Game.tap(Game.FIRE);
		assertFalse((Boolean) Game.v("inMenu"));
		Game.press(Game.SOFT6, () -> (Boolean) Game.v("inMenu"));
		Game.tap(Game.LEFT);
		// Index 2 on that page opens help; one DOWN more is index 3, quit.
		Game.tap(Game.DOWN);
		Game.tap(Game.DOWN);
		Game.tap(Game.FIRE);
		assertTrue((Boolean) Game.v("helpOpen"));
		Game.press(Game.DOWN, () -> Game.i("helpScroll") == 1);
		Game.tap(Game.SOFT7);
		assertFalse((Boolean) Game.v("helpOpen"));
		Game.tap(Game.DOWN);
		assertEquals(3, Game.i("mainMenuSelect"));
		Game.tap(Game.FIRE);
		assertTrue((Boolean) Game.v("quitConfirm"));
		// SOFT7 cancels the quit prompt; FIRE reopens it and SOFT6 confirms, back to the main
		// menu.
		Game.tap(Game.SOFT7);
		assertFalse((Boolean) Game.v("quitConfirm"));
		Game.tap(Game.FIRE);
		Game.tap(Game.SOFT6);
		Game.waitFor(() -> Game.on("MenuScreen"));
		assertEquals(1, Game.i("state"));
	}

	@Test
	public void saveWritesTheRecordStore() throws IOException {
		Object world = village();
		Game.serially(() -> Game.set(world, "money", 4321));
		Game.press(Game.SOFT6, () -> (Boolean) Game.v("inMenu"));
		Game.tap(Game.LEFT);
		Game.tap(Game.DOWN);
		Game.tap(Game.FIRE);
		Game.waitFor(() -> !(Boolean) Game.v("savingFlag"));
		assertEquals(3, Game.i("saveTimer"));
		byte[] record = (byte[]) Game.call(Game.type("GameCanvas"), "loadRecord", "DataMode");
		// The record holds 25 ints then 500 ints, 4 bytes each: 100 + 2000 = 2100 bytes. Money is
		// the seventh int, after 6 * 4 = 24 bytes.
		assertEquals(25 * 4 + 500 * 4, record.length);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		in.skipBytes(6 * 4);
		assertEquals(4321, in.readInt());
	}

	@Test
	public void levelUpRecomputesStatsFromTheLevel() {
		village();
		toScene1();
		// One exp short of maxExp, so the kill lifts the hero to level 2 and exp restarts at 0.
		Game.serially(() -> Game.set(Game.screen(), "hero.exp", Game.i("hero.maxExp") - 1));
		strike(monster(0), 1);
		Game.waitFor(() -> Game.i("hero.level") == 2);
		Game.frameEnd();
		assertEquals(400, Game.i("hero.maxHp"));
		assertEquals(400, Game.i("hero.hp"));
		assertEquals(74, Game.i("hero.maxMp"));
		assertEquals(74, Game.i("hero.mp"));
		assertEquals(0, Game.i("hero.exp"));
		assertEquals("等级提升", Game.v("messageText"));
	}

	@Test
	public void questOfFifteenKillsOpensGate102() {
		village();
		tough();
		// Flags as after the earlier talks: 101 opens the east exit, and 10 at 2 with 12 at 1 as
		// script 12 leaves them, so the chief now gives the quest.
		flags()[101] = 1;
		flags()[10] = 2;
		flags()[12] = 1;
		place(63, 150);
		Game.tap(Game.FIRE);
		Game.skipScript();
		assertEquals(1, Game.i("taskStage"));

		enter(190, 147, Game.RIGHT);
		enter(123, 210, Game.DOWN);
		enter(190, 40, Game.RIGHT);
		Object m = monster(0);
		assertEquals(1, Game.get(m, "type"));
		// Fourteen kills counted, so this one monster of type 1 makes fifteen and ends the quest.
		Game.serially(() -> Game.set(Game.screen(), "taskCount", 14));
		strike(m, 1);
		Game.waitFor(() -> Game.i("taskStage") == 2);
		assertEquals("任务完成", Game.v("messageText"));
		assertEquals(4, flags()[10]);

		// Back the way the test came: scene 3 to 2, 2 to 1, 1 to the village, where the chief sets
		// flag 102.
		enter(5, 150, Game.LEFT);
		enter(56, 3, Game.UP);
		enter(5, 132, Game.LEFT);
		place(63, 150);
		Game.tap(Game.FIRE);
		Game.skipScript();
		assertEquals(1, flags()[102]);
		toScene1();
		enter(100, 2, Game.UP);
		assertEquals(5, Game.i("tileMap.sceneId"));
	}

	@Test
	public void beatingTheBossShowsTheEndingAndReturnsToTheMenu() {
		village();
		tough();
		flags()[102] = 1;
		toScene1();
		enter(100, 2, Game.UP);
		enter(190, 50, Game.RIGHT);
		enter(125, 210, Game.DOWN);
		enter(148, 4, Game.UP);
		assertEquals(7, Game.i("tileMap.sceneId"));
		Object boss = monster(2);
		assertEquals(3200, Game.get(boss, "maxHp"));
		// With 1 hp the boss falls at the first hit; the ending text runs as script 0 and then
		// returns to the main menu.
		strike(boss, 1);
		Game.waitFor(() -> (Boolean) Game.v("textMode"));
		assertEquals(0, Game.i("script.scriptId"));
		assertEquals("随着凡客的灭亡，", new String((char[]) Game.v("textChars")));
		Game.skipScript();
		Game.waitFor(() -> Game.on("MenuScreen"));
		assertEquals(1, Game.i("state"));
	}
}
