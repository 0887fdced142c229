/*
 * Drives the front end as a state machine inside one Stage: title prompt, main menu, scrolling
 * help and about pages, and an exit confirmation. GameCanvas builds it, calls onUpdate to load the
 * title images and setState to pick the start state. After that, each paint calls onHide to draw
 * the current state, onSelect with the last key to act on it, and onShow to advance frameCount.
 * Menu picks either move between states here or call requestScreen on the canvas, which replaces
 * this Stage after onReset drops its images.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MenuScreen implements Stage {
	/**
	 * Advanced once per frame by onShow and zeroed by setState; it drives the title blink and the
	 * title's key delay.
	 */
	private int frameCount;
	/**
	 * State 0 is the title, 1 the main menu, 4 help, 5 about and 6 the exit confirmation; onHide
	 * and onSelect both switch on it.
	 */
	private int state;
	/**
	 * Highlighted menu item, 0 to 4, wrapping at both ends.
	 */
	private int menuIndex;
	private final int stateInit = 0;
	private final int stateOne = 1;
	private final int stateTwo = 2;
	private final int stateThree = 3;
	private final int stateFour = 4;
	private final int stateFive = 5;
	private final int stateSix = 6;
	private final int stateSeven = 7;
	/**
	 * Filled by onUpdate; slots 0 and 2 are drawn on the title and menu, slot 1 blinks on the
	 * title, and slot 3 sits at the bottom of help and about.
	 */
	private Image[] titleImages;
	/**
	 * Loaded only when exit is picked, from logo/12 and logo/13, and dropped on return to the menu
	 * or in onReset.
	 */
	private Image[] logoImages;
	/**
	 * Scroll offset for help and about in steps of 5 pixels, limited to 0 through maxCursor, which
	 * the draw methods recompute every frame.
	 */
	int cursorIndex;
	int maxCursor;

	/**
	 * drawTitle, drawStartMenu, drawHelp and drawAbout all read titleImages, so this must run
	 * before the first onHide; switchScreen calls it right after construction.
	 */
	public void onUpdate() {
		this.titleImages = new Image[4];
		this.titleImages[0] = GameCanvas.loadImage("titleback");
		this.titleImages[1] = GameCanvas.loadImage("pressanykey");
		this.titleImages[2] = GameCanvas.loadImage("titlename");
		this.titleImages[3] = GameCanvas.loadImage("info_updown");
	}

	public void onReset() {
		this.titleImages = null;
		this.logoImages = null;
		System.gc();
	}

	/**
	 * Zeroing frameCount makes the title delay and blink restart on every state change.
	 */
	public void setState(int stateExit) {
		this.state = stateExit;
		this.frameCount = 0;
	}

	public void onSelect(int key) {
		switch (this.state) {
		case 0:
			// Uses GameCanvas.lastKey, which equals key here because paint passes lastKey; keys in
			// the first six frames are dropped, since the clear below runs either way.
			if ((this.frameCount > 5) && (GameCanvas.lastKey != 0)) {
				setState(1);
			}
			// Clearing the shared key makes a held key act once instead of on every frame.
			GameCanvas.lastKey = 0;
			break;
		case 1:
			switch (key) {
			// Confirm: left soft key, fire or 5.
			case GameCanvas.KEY_SOFT_LEFT:
			case GameCanvas.KEY_FIRE:
			case GameCanvas.KEY_5:
				switch (this.menuIndex) {
				case 0:
					// A new game clears hasRecords so a later continue must find the record again.
					GameCanvas.hasRecords = false;
					GameCanvas.instance.requestScreen(GameCanvas.SCREEN_NEW_GAME);
					break;
				case 1:
					try {
						// Passing true creates an empty store when none exists, so a first run
						// goes to a new game. hasRecords is set to true here and cleared by a new
						// game.
						RecordStore recordStore = RecordStore.openRecordStore(
								"DataMode", true);
						if (recordStore.getNumRecords() > 0) {
							GameCanvas.hasRecords = true;
						}
						recordStore.closeRecordStore();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (GameCanvas.hasRecords) {
						System.out.println("--------------------");
						GameCanvas.instance.requestScreen(GameCanvas.SCREEN_CONTINUE);
					} else {
						GameCanvas.instance.requestScreen(GameCanvas.SCREEN_NEW_GAME);
					}
					break;
				case 2:
					// Help and about always open scrolled to the top.
					setState(4);
					this.cursorIndex = 0;
					break;
				case 3:
					setState(5);
					this.cursorIndex = 0;
					break;
				case 4:
					// The logos needed by the exit screen are loaded here, just before it is
					// entered.
					this.logoImages = new Image[2];
					for (int i = 0; i < this.logoImages.length; i++) {
						this.logoImages[i] = GameCanvas.loadImage("logo/"
								+ (12 + i));
					}
					setState(6);
				}
				break;
			case GameCanvas.KEY_RIGHT:
			case GameCanvas.KEY_DOWN:
			case GameCanvas.KEY_8:
				// Example: item 4 wraps to 0.
				this.menuIndex = ((this.menuIndex + 1) % 5);
				break;
			case GameCanvas.KEY_LEFT:
			case GameCanvas.KEY_UP:
			case GameCanvas.KEY_2:
				// Adding 4 modulo 5 steps back one without a negative remainder, so item 0 wraps
				// to 4.
				this.menuIndex = ((this.menuIndex + 4) % 5);
			}
			GameCanvas.lastKey = 0;
			break;
		case 4:
			handleHelpKey(key);
			break;
		case 5:
			handleAboutKey(key);
			break;
		case 6:
			switch (key) {
			// Right soft key ends the run loop, which then exits the app; left soft key frees the
			// logos and returns to the menu.
			case GameCanvas.KEY_SOFT_RIGHT:
				// Clearing running ends GameCanvas.run, which then calls exitApp.
				GameCanvas.instance.running = false;
				break;
			case GameCanvas.KEY_SOFT_LEFT:
				this.logoImages = null;
				setState(1);
			}
			GameCanvas.lastKey = 0;
			break;
		case 7:
			switch (key) {
			case GameCanvas.KEY_SOFT_RIGHT:
				GameCanvas.instance.running = false;
				break;
			case GameCanvas.KEY_SOFT_LEFT:
				GameCanvas.openWebsite();
			}
			GameCanvas.lastKey = 0;
		}
	}

	public void onShow() {
		// Called after drawing and key handling, so the frame that follows setState sees
		// frameCount 1.
		this.frameCount += 1;
	}

	public void onHide() {
		switch (this.state) {
		case 0:
			drawTitle();
			break;
		case 1:
			drawStartMenu();
			break;
		case 4:
			drawHelp();
			break;
		case 5:
			drawAbout();
			break;
		case 6:
			// The exit prompt is centered; the two logos sit in the bottom corners with anchors 36
			// (bottom-left) and 40 (bottom-right).
			GameCanvas.setRgb(0, 0, 0);
			GameCanvas.fillRect(0, 0, GameCanvas.screenWidth,
					GameCanvas.screenHeight);
			GameCanvas.setRgb(255, 255, 255);
			GameCanvas
					.drawString("确认退出？", GameCanvas.screenWidth / 2,
							GameCanvas.screenHeight / 2, 33);
			GameCanvas.drawImage(this.logoImages[0], 2,
					GameCanvas.screenHeight - 2, 36);
			GameCanvas.drawImage(this.logoImages[1], GameCanvas.screenWidth - 2,
					GameCanvas.screenHeight - 2, 40);
			break;
		case 7:
			GameCanvas.setRgb(0, 0, 0);
			GameCanvas.fillRect(0, 0, GameCanvas.screenWidth,
					GameCanvas.screenHeight);
			GameCanvas.drawImage(this.logoImages[2],
					GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
			GameCanvas.drawImage(this.logoImages[1], 2,
					GameCanvas.screenHeight - 2, 36);
			GameCanvas.drawImage(this.logoImages[0], GameCanvas.screenWidth - 2,
					GameCanvas.screenHeight - 2, 40);
		}
	}

	public void drawTitle() {
		GameCanvas.setColor(0);
		GameCanvas.fillRect(0, 0, GameCanvas.screenWidth,
				GameCanvas.screenHeight);
		GameCanvas.drawImage(this.titleImages[0], GameCanvas.screenWidth / 2,
				GameCanvas.screenHeight / 2, 3);
		GameCanvas.drawImage(this.titleImages[2], GameCanvas.screenWidth / 2,
				GameCanvas.screenHeight / 4, 3);
		// The prompt shows on 2 of every 5 frames; at the 100 ms frame delay that is 200 ms on and
		// 300 ms off.
		if (this.frameCount % 5 < 2)
			GameCanvas.drawImage(this.titleImages[1],
					GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 30,
					33);
	}

	public void drawStartMenu() {
		GameCanvas.setColor(15783856);
		GameCanvas.fillRect(0, 0, GameCanvas.screenWidth,
				GameCanvas.screenHeight);
		GameCanvas.drawImage(this.titleImages[0], 0, 0, 0);
		GameCanvas.drawImage(this.titleImages[2], GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight / 3, 33);
		// Every item shares the x that centers the first label, so the items are left-aligned in
		// one column.
		int textX = (GameCanvas.screenWidth - GameCanvas.font
				.stringWidth("开始游戏")) / 2;
		int baseY = GameCanvas.screenHeight / 2 + 0;
		String[] menuItems = { "开始游戏", "继续游戏", "游戏帮助", "游戏关于", "退出游戏" };
		int count = menuItems.length;
		// each item is drawn with a one-pixel outline, then its fill color on top
		for (int index = 0; index < count; index++)
			if (this.menuIndex == index) {
				GameCanvas.setColor(0);
				// Each item's y is baseY + index * 21 - 30; at height 220 the five items sit at
				// 80, 101, 122, 143 and 164.
				GameCanvas.drawString(menuItems[index], textX + 1, baseY + index * 21 - 30,
						0);
				GameCanvas.drawString(menuItems[index], textX,
						baseY + index * 21 - 30 + 1, 0);
				GameCanvas.drawString(menuItems[index], textX - 1, baseY + index * 21 - 30,
						0);
				GameCanvas.drawString(menuItems[index], textX,
						baseY + index * 21 - 30 - 1, 0);
				// The selected item has a black outline with a colored fill, while the other items
				// get a white outline with black text.
				GameCanvas.setColor(16711935);
				GameCanvas.drawString(menuItems[index], textX, baseY + index * 21 - 30, 0);
			} else {
				GameCanvas.setColor(16777215);
				GameCanvas.drawString(menuItems[index], textX + 1, baseY + index * 21 - 30,
						0);
				GameCanvas.drawString(menuItems[index], textX,
						baseY + index * 21 - 30 + 1, 0);
				GameCanvas.drawString(menuItems[index], textX - 1, baseY + index * 21 - 30,
						0);
				GameCanvas.drawString(menuItems[index], textX,
						baseY + index * 21 - 30 - 1, 0);
				GameCanvas.setColor(0);
				GameCanvas.drawString(menuItems[index], textX, baseY + index * 21 - 30, 0);
			}
	}

	public void onEnter() {
	}

	public void onIdle(int value) {
	}

	public void onHide2() {
	}

	public void onNavigate(int value) {
	}

	public void drawHelp() {
		String[] lines = { "", "按键说明", "手机导向键", "上  上移", "下  下移",
				"左  左移", "右  右移", "中  确定", "", "左功能键", "系统选单", "右功能键",
				"返回上一步", "数字键部分", "2 上移", "8 下移", "4 左移", "6 右移", "5 确定" };
		int count = lines.length;
		int scrollStep = 5;
		GameCanvas.setColor(0);
		GameCanvas.fillRect(0, 0, GameCanvas.screenWidth,
				GameCanvas.screenHeight);
		// (count * 23 - screenHeight) / 5 sets how far the page can scroll; with 19 lines and
		// height 220 that is (437 - 220) / 5 = 43 steps.
		this.maxCursor = ((count * 23 - GameCanvas.screenHeight) / scrollStep);
		// The clip keeps scrolled lines out of the bottom 23 pixels, which hold the back label and
		// the hint image.
		GameCanvas.setClip(0, 0, GameCanvas.screenWidth,
				GameCanvas.screenHeight - 23);
		for (int line = 0; line < count; line++) {
			GameCanvas.setColor(16777215);
			GameCanvas.drawString(lines[line],
					GameCanvas.screenWidth >> 1, 25 + line * 21 - this.cursorIndex
							* scrollStep, 33);
		}
		GameCanvas.setClip(0, 0, GameCanvas.screenWidth,
				GameCanvas.screenHeight);
		// Anchor 68 is baseline with left; the x puts the label 5 pixels from the right edge.
		GameCanvas.drawString("返回", GameCanvas.screenWidth
				- GameCanvas.font.stringWidth("返回") - 5,
				GameCanvas.screenHeight - 5, 68);
		GameCanvas.drawImage(this.titleImages[3], GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight, 33);
	}

	/**
	 * Arrow keys here leave lastKey set, so holding one scrolls a step every frame until the key
	 * is released.
	 */
	public void handleHelpKey(int key) {
		switch (key) {
		case GameCanvas.KEY_DOWN:
		case GameCanvas.KEY_8:
			if (this.cursorIndex < this.maxCursor)
				this.cursorIndex += 1;
			break;
		case GameCanvas.KEY_UP:
		case GameCanvas.KEY_2:
			if (this.cursorIndex > 0)
				this.cursorIndex -= 1;
			break;
		case GameCanvas.KEY_SOFT_RIGHT:
			setState(1);
			GameCanvas.lastKey = 0;
			// Back to the menu with the help item highlighted.
			this.menuIndex = 2;
			this.cursorIndex = 0;
		}
	}

	/**
	 * Same layout as drawHelp; with 16 lines, maxCursor is (368 - 220) / 5 = 29.
	 */
	public void drawAbout() {
		String[] lines = { "发行商", "蓝鲸示例", "数码传媒", "集团",
				"客服电话", "000-", "12345678", "客服邮箱", "service", "@mail.example",
				"开发商：", "青松样本", "工作室", "网址：", "wap.studio", ".example" };
		int count = lines.length;
		int scrollStep = 5;
		GameCanvas.setColor(0);
		GameCanvas.fillRect(0, 0, GameCanvas.screenWidth,
				GameCanvas.screenHeight);
		this.maxCursor = ((count * 23 - GameCanvas.screenHeight) / scrollStep);
		GameCanvas.setClip(0, 0, GameCanvas.screenWidth,
				GameCanvas.screenHeight - 23);
		for (int line = 0; line < count; line++) {
			GameCanvas.setColor(16777215);
			GameCanvas.drawString(lines[line],
					GameCanvas.screenWidth >> 1, 25 + line * 21 - this.cursorIndex
							* scrollStep, 33);
		}
		GameCanvas.setClip(0, 0, GameCanvas.screenWidth,
				GameCanvas.screenHeight);
		GameCanvas.drawString("返回", GameCanvas.screenWidth
				- GameCanvas.font.stringWidth("返回") - 5,
				GameCanvas.screenHeight - 5, 68);
		GameCanvas.drawImage(this.titleImages[3], GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight, 33);
	}

	public void handleAboutKey(int key) {
		switch (key) {
		case GameCanvas.KEY_DOWN:
		case GameCanvas.KEY_8:
			if (this.cursorIndex < this.maxCursor)
				this.cursorIndex += 1;
			break;
		case GameCanvas.KEY_UP:
		case GameCanvas.KEY_2:
			if (this.cursorIndex > 0)
				this.cursorIndex -= 1;
			break;
		case GameCanvas.KEY_SOFT_RIGHT:
			setState(1);
			GameCanvas.lastKey = 0;
			// Back to the menu with the about item highlighted.
			this.menuIndex = 3;
			this.cursorIndex = 0;
		}
	}
}
