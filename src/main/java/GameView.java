/*
 * Drives one play screen of a MIDP tile game. It builds the map, hero, object layer and dialog
 * script, draws them each frame, and sends key presses to whichever overlay is open. onHide is the
 * per-frame pass: besides drawing, it runs the save banner, the message timer and the running
 * script, and gives each script frame to the open dialog, text, choice or talk mode, or else to
 * script.executeLine. onSelect receives keys and checks the shop, a running script, help and the
 * in-game menu before portals, NPC talk and hero movement. Progress lives in one RMS record that
 * saveGame writes and loadGame reads back in the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The boolean overlay flags (inMenu, shopOpen, helpOpen, quitConfirm, savingFlag, dialogOpen,
 * textMode, choiceActive, talkMode) are the shared state that decides what onHide draws and where
 * onSelect sends each key. They are independent fields, so several can be set at once, and the
 * order of the checks in those two methods settles which one wins.
 */
public class GameView implements Stage  {
        MapScene tileMap;
        DialogScript script;
	Hero hero;
        ObjectLayer objects;
        public Image barImage;
        /**
         * Incremented only in onHide while a script runs. The first five such frames return before
         * any script mode is handled, and after that the check passes.
         */
        int waitCounter;
        public Image[] hitImages = new Image[2];
        public boolean inMenu;
        public Image[] menuImages;
        /**
         * Tab shown by drawMenu and handled by handleMenuKey: 0 is status, 1 is items, 2 is
         * system. Left and right keys wrap it modulo 3, so it stays in 0..2.
         */
        public int menuPage;
        public Image numberImage;
        public Image infoImage;
        public Image arrowImage;
        /**
         * Row count used to wrap subSelect and confirmSelect. enterMainMenu resets it to 1, which
         * keeps both at 0.
         */
        int subMenuSize = 1;
        /**
         * Position among the item rows that have a non-zero count, not an itemCounts slot;
         * getItemSlot turns it into a slot.
         */
        int selectedItem;
        DigitDrawer numberDrawer;
        public int subSelect;
        public int pageOffset;
        /**
         * Set by drawMenu page 1 to the number of rows it drew. handleMenuKey wraps selectedItem
         * with it and skips wrapping while it is 0, so it reflects the last drawn frame rather
         * than itemCounts directly.
         */
        public int listCount;
        /**
         * 0 while browsing the item list and 1 while the use-confirmation popup is open. Both
         * handleMenuKey and drawMenu page 1 branch on it.
         */
        public int confirmMode;
        public int confirmSelect;
        public int mainMenuSelect;
        Image cachedImage;
        /**
         * Set by the save option on the system page. onHide then shows the saving banner and calls
         * saveGame on the third frame.
         */
        boolean savingFlag;
        boolean helpOpen;
        int helpScroll;
        int helpMaxScroll;
        public boolean quitConfirm;
        int saveTimer;
        public boolean textMode;
        public char[] textChars;
        public int textStyle;
        public Image spareImage;
        /**
         * Selects which value updateQuestState writes to event flag 11.
         */
        public int questStage;
        public int money = 0;
        /**
         * skillLevels[0][0] and skillLevels[1][0] are compared with thresholds in
         * handleChoiceInput. skillLevels[0][1] is a rank that choices 18, 19 and 20 set to 1, 2
         * and 3, and updateQuestState reads it.
         */
        public int[][] skillLevels = new int[][]{{0, 0}, {0, 0}};
        public boolean talkMode;
        public char[] talkChars;
        public int talkStyle;
        public Image spareImage2;
        /**
         * While set, onHide hands script frames to handleChoiceInput and drawChoice. choiceIndex
         * indexes both choiceLabels and choiceValues, and choiceCount is the wrap length.
         */
        public boolean choiceActive;
        public int choiceIndex;
        public String[] choiceLabels;
        public int[] choiceValues;
        public int choiceType;
        public int choiceCount;
        /**
         * Camera offsets read by loadGame and applied by onUpdate only after the saved scene has
         * been loaded.
         */
        int savedTileX = 0;
        int savedTileY = 0;
        /**
         * Count per item slot, indexed by the item id that getItemSlot, useItem, addItem, the shop
         * and the save record use. A zero count hides the slot from the item list. Slot 0 starts
         * with five.
         */
        public int[] itemCounts = new int[]{5, 0, 0, 0, 0, 0, 0, 0, 0};
        public String[] itemNames = new String[]{"跌打良药", "回程卷", "", "", "", "", "", ""};
        public int[] spareInts = new int[0];
        public String[] itemDescriptions = new String[]{"单人体力回复100，具有良好治疗效果跌打药。", "可以瞬间返回村庄。", "", "", "", "", "", "", ""};
        /**
         * Shop row i sells item slot i. drawShop shows itemDescriptions[i] for the selected row,
         * and handleShopKey adds to itemCounts[i] at a price it fixes per row.
         */
        public String[] shopItemNames = new String[]{"跌打良药 100元", "回程卷  1000元"};
        boolean shopOpen;
        Image moneyImage;
        int shopSelect;
        int shopBuyMode;
        /**
         * Frame counter that scrolls a description wider than its box by 2 px per frame. Selection
         * and page changes set it back to 0, so a new text starts from its left edge.
         */
        int descTimer;
        int buyCount;
        public int extraCounter;
        public boolean messageShown;
        public String messageText;
        public int messageTimer;
        char[] titleChars;
        char[] descChars;
        boolean dialogOpen;
        int dialogId;
        /**
         * textScroll is the index of the first character on the current page. textCursor is
         * textScroll plus the value the last drawWrappedText call returned, and the key handlers
         * use it as the start of the next page. Dialog, text and talk modes share both fields, and
         * each start method resets them to 0.
         */
        int textScroll;
        int textCursor;
        int textRevealed;
        int stepSize = 1;
        int moveSpeed = 5;
        String dialogTitle;
        public Image portrait = null;
        int pendingKey;
        /**
         * Portal found by onSelect on the last key. selectTarget(-1, ...) reads its linkedMap and
         * linkedX and then clears it.
         */
        Portal pendingEvent = null;
        public int taskStage;
        public int taskCount;
        
	/**
	 * Builds the scene objects. With a save record it restores the saved game; otherwise it starts
	 * the opening script 100. barImage is loaded on every call.
	 */
	public void onUpdate() {
		
                  barImage = GameCanvas.loadImage("bar");
                          if(GameCanvas.hasRecords)//是否有存档纪录
                                  {
                                         
                                  objects = new ObjectLayer();
                                  tileMap = new MapScene();
                                  hero = new Hero();
                                  hero.loadSprites();
                                  script = new DialogScript();
                                  // Must follow the constructors above, because loadGame writes
                                  // into hero, tileMap and script.
                                  loadGame();
                                
                                  // Loads the scene whose id loadGame just restored. The saved
                                  // camera is assigned afterwards, so it is the value that stands
                                  // once this method returns.
                                  tileMap.loadScene(tileMap.sceneId, 0,0,0,0);
                                        tileMap.cameraX = savedTileX;
                                      tileMap.cameraY = savedTileY;
                                  }
                          else{
                              
                                  objects = new ObjectLayer();
                                  tileMap = new MapScene();
                                  hero = new Hero();
                                  hero.loadSprites();
                                  script = new DialogScript();
                                  //主体开始剧情
                                    script.startScript(100);
                                    script.executeLine();
                               }
       }
	
	public void onReset() { //stage.onReset;
	}
	public void onShow() {//stage.onshow;
       	}
       /**
        * Draws the status bar image at the top left, with the hp bar (44 px wide) and the
        * experience bar (26 px wide) over it, each drawn from a current and a maximum value.
        */
       public void drawHud() {
           GameCanvas.drawImage(barImage, 0, 0, 0);
           GameCanvas.drawProgressBar(23+2, 6+2,44,3, hero.hp, hero.maxHp, 0xff7676);//当前值 最大值 颜色
           GameCanvas.drawProgressBar(23+2, 12+2+0,26,2, hero.exp, hero.maxExp, 0x02d743);//当前值 最大值 颜色

       }
	/**
	 * Per-frame pass. It draws the world unless full-screen text is up, then each open overlay on
	 * top, then advances the running script. Later overlays cover earlier ones, so help is drawn
	 * over the shop and the message popup.
	 */
	public void onHide(){
              // Text mode fills the whole screen in drawText, so while it is shown the map,
              // objects, NPCs, hero, HUD and hit effects are neither drawn nor updated.
              if(!textMode){
                    tileMap.render();
                    objects.updateAll(); 
                    tileMap.drawNpcs();
                    hero.update();   
       	            drawHud();
                    drawHits(objects.effects);}

                
                // drawQuitDialog draws after the menu, so its full-screen prompt covers the menu
                // while quitConfirm is set.
                if(inMenu)
                {
                  drawMenu();
                  drawQuitDialog();
                }
                // The banner is drawn on every frame of the save, but saveGame runs only on the
                // third, so the banner has already been shown on two frames before the record
                // write. Clearing savingFlag afterwards hides the banner whether or not the save
                // succeeded.
                if(savingFlag)
                {
                  saveTimer++;
                  GameCanvas.setColor(0x4c2c14);
                  GameCanvas.fillRect(0,GameCanvas.screenHeight / 3, GameCanvas.screenWidth, 20 + 10);
                  GameCanvas.setColor(14462052);
                  GameCanvas.fillRect(2, 2 + (GameCanvas.screenHeight / 3), GameCanvas.screenWidth - 4, 26);
                  GameCanvas.setColor(16045228);
                  GameCanvas.fillRect(4, 4 + (GameCanvas.screenHeight / 3), GameCanvas.screenWidth - 8, 22);
                  GameCanvas.setColor(0);
                  GameCanvas.drawString("     保存中   ", 6, 4 + (GameCanvas.screenHeight / 3) + 2, 0);
                  if(saveTimer == 3)
                  {
                    saveGame();
                    savingFlag = false;
                  }
                }
                if(shopOpen)
                {
                    drawShop();
                }
                drawMessage();
                if(helpOpen)
                {
                    drawHelp();
                }
                // After the initial wait, each script frame goes to exactly one branch: the
                // dialog, text, choice or talk mode, checked in that order, or executeLine when
                // none of them is open.
                if(script.running)
                {
                    if(waitCounter++ < 5)
                    {
                         return;
                    }
                    // The key handler runs before the draw, so it compares against the textCursor
                    // left by the previous frame's draw.
                    if(dialogOpen)
                  {//对话输入
                    handleDialogKey();
                    drawDialog();
                  }else if(textMode){
                    handleTextInput();
                    drawText();   
                  } else if(choiceActive)
                  {//选项弹出框
                    handleChoiceInput();
                    drawChoice();
                  }else if(talkMode){
                     handleTalkInput();
                    drawTalk();  
                  }else {
                    script.executeLine();
                  }
                    // Clearing the key after every script frame makes each press act once instead
                    // of repeating on later frames.
                    GameCanvas.instance.lastKey = 0;
                }else{
                  // Reached only while no script runs.
                  if(hero.dead){/////开始运行 31号剧情
                     // Death starts script 31 only on frames when no script is running.
                     script.startScript(31);
                     script.executeLine();
                  }
                }
               
        }
       /**
        * True when the hero's world position lies strictly inside a square of half-width range
        * around the player. For range 10 and a player at (100,100), heroX and heroY must both be
        * within 91..109. A null player is never near.
        */
       public boolean isNear(PlayerState player, int range)
    {
        if(player == null)
        {
            return false;
        }
        if(heroX() > player.posX - range && heroX() < player.posX + range && heroY() > player.posY - range && heroY() < player.posY + range)
        {
            return true;
        }
        return false;
    }
    /**
     * Steps the player by distance towards the hero along x, but only when the gap is at least
     * |distance|, so it never steps past the hero. Example: heroX 100, posX 130 and distance 5
     * give a gap of 30 and direction 2, and posX becomes 125. homeX shifts by the same amount.
     */
    public boolean pushX(PlayerState player, int distance)
    {
        // Direction codes follow onSelect: 0 up, 1 down, 2 left, 3 right. player.direction keeps the
        // code of the step taken.
        int direction = ((heroX() - player.posX) <= 0) ? 2:3;
        boolean pushed = GameCanvas.absValue(heroX() - player.posX) >= GameCanvas.absValue(distance);
        if(pushed && direction == 2)
        {
            if(tryMove(player, -distance, 0, false))
            {
                player.direction = 2;
                player.posX += -distance;
                player.homeX += -distance;
                return true;
            }
        }else
            if(pushed && direction == 3)
            {
                if(tryMove(player, distance, 0, false))
                {
                    player.direction = 3;
                    player.posX += distance;
                    player.homeX += distance;
                    return true;
                }
            }
        return false;
    }
    /**
     * Same as pushX on the y axis. It steps towards the hero only when the gap is at least
     * |distanceY|, and homeY shifts together with posY.
     */
    public boolean pushY(PlayerState player, int distanceY)
    {
        // heroY at or above posY gives 0, an upward step; below gives 1. Example: heroY 40, posY
        // 70 and distanceY 5 give direction 0, and posY becomes 65.
        int direction = heroY() - player.posY <= 0? 0:1;
        boolean pushed = GameCanvas.absValue(heroY() - player.posY) >= GameCanvas.absValue(distanceY);
        if(pushed && direction == 0)
        {
            if(tryMove(player, 0, -distanceY, false))
            {
                player.direction = 0;
                player.posY += -distanceY;
                player.homeY += -distanceY;
                return true;
            }
        }else
            if(pushed && direction == 1)
            {
                if(tryMove(player, 0, distanceY, false))
                {
                    player.direction = 1;
                    player.posY += distanceY;
                    player.homeY += distanceY;
                    return true;
                }
            }
        return false;
    }
	/**
	 * Delegates to the object layer's hit check against the hero.
	 */
	public void renderMap(){
                    objects.checkPlayerHit(hero);  
	}
        
    /**
     * Passes the player to the hero's hit check.
     */
    public void drawSprite(PlayerState player)
    {
        hero.checkHit(player);
    }
    /**
     * Probes the two corners on the leading edge, player.halfSize px out from the centre (posX,
     * posY), against both the tile map and the object layer. Returns true when the move is clear;
     * blocked holds that result. Only one axis is tested: dx wins when non-zero, and dy is looked
     * at only when dx is 0. Example: centre (100,50), halfSize 4 and dx 5 probe (109,46) and
     * (109,54).
     */
    public boolean tryMove(PlayerState player, int dx, int dy, boolean setPosition)
    {
        boolean blocked = false;
        if(dx > 0)
        {
            if(tileMap.isWalkable(player.posX + dx + player.halfSize, player.posY - player.halfSize) && tileMap.isWalkable(player.posX + dx + player.halfSize, player.posY + player.halfSize) && objects.isFree(player, player.posX + dx + player.halfSize, player.posY - player.halfSize) && objects.isFree(player, player.posX + dx + player.halfSize, player.posY + player.halfSize))
            {
                // pushX and pushY call with setPosition false and apply the step themselves, so
                // they can also shift homeX or homeY.
                if(setPosition)
                {
                    player.posX += dx;
                }
                blocked = true;
            }
        }else
            if(dx < 0)
            {
                if(tileMap.isWalkable(player.posX + dx - player.halfSize, player.posY - player.halfSize) && tileMap.isWalkable(player.posX + dx - player.halfSize, player.posY + player.halfSize) && objects.isFree(player, player.posX + dx - player.halfSize, player.posY - player.halfSize) && objects.isFree(player, player.posX + dx - player.halfSize, player.posY + player.halfSize))
                {
                    if(setPosition)
                    {
                        player.posX += dx;
                    }
                    blocked = true;
                }
            }else
                if(dy > 0)
                {
                    if(tileMap.isWalkable(player.posX - player.halfSize, player.posY + dy + player.halfSize) && tileMap.isWalkable(player.posX + player.halfSize, player.posY + dy + player.halfSize) && objects.isFree(player, player.posX - player.halfSize, player.posY + dy + player.halfSize) && objects.isFree(player, player.posX + player.halfSize, player.posY + dy + player.halfSize))
                    {
                        if(setPosition)
                        {
                            player.posY += dy;
                        }
                        blocked = true;
                    }
                }else
                    if(dy < 0 && tileMap.isWalkable(player.posX - player.halfSize, player.posY + dy - player.halfSize) && tileMap.isWalkable(player.posX + player.halfSize, player.posY + dy - player.halfSize) && objects.isFree(player, player.posX - player.halfSize, player.posY + dy - player.halfSize) && objects.isFree(player, player.posX + player.halfSize, player.posY + dy - player.halfSize))
                    {
                        if(setPosition)
                        {
                            player.posY += dy;
                        }
                        blocked = true;
                    }
        return blocked;
    }

    /**
     * World coordinates of the hero: the camera offset plus the hero's position on screen. heroY
     * works the same way on the y axis. The proximity checks and the portal lookup all use these
     * values.
     */
    public int heroX()
    {
        return tileMap.getCameraX() + hero.getScreenX();
    }
    public int heroY()
    {
        return tileMap.getCameraY() + hero.getScreenY();
    }
    /**
     * Moves the hero one step in world space and handles only the first non-zero offset, in the
     * order +x, -x, +y, -y. Each branch probes two points obGap ahead and obGap to either side
     * against the map, the NPCs and the object layer, then decides whether the sprite or the
     * camera moves. Example: hero at screen (118,100), camera (0,0) and xOffset 5 probe (127,96)
     * and (127,104).
     */
    public void moveBy(int xOffset, int yOffset)
    {
        int x = hero.getScreenX();
        int y = hero.getScreenY();
        int cameraX = tileMap.cameraX;
        int cameraY = tileMap.cameraY;
        int obGap = 4;
        //左右ab检测
        if(xOffset > 0){
            //右侧检测

            //1地图识别 true为可以走  false不可以走
            if(!tileMap.isWalkable((cameraX + x) + (xOffset + obGap), (cameraY + y) + (yOffset - obGap)) || !tileMap.isWalkable((cameraX + x) + (xOffset + obGap), (cameraY + y) + (yOffset + obGap))){
                // The map test blocks the step when either probe is unwalkable.
                return;
            }
            //2npc识别    true空白
            if(!(tileMap.isNpcClear((cameraX + x) + (xOffset + obGap), (cameraY + y) + (yOffset - obGap)) || tileMap.isNpcClear((cameraX + x) + (xOffset + obGap), (cameraY + y) + (yOffset + obGap)))){
                // The NPC test blocks only when neither probe is NPC-clear; one clear probe lets
                // the step through.
                return;
            }
            //3地面识别   true不能走  false可以走
            if(objects.isBlocked(cameraX + x + xOffset + obGap, cameraY + y + yOffset - obGap) && objects.isBlocked(cameraX + x + xOffset + obGap, cameraY + y + yOffset + obGap)){
                // The object layer blocks only when both probes are blocked.
                return;
            }
            // Past the screen centre in the direction of travel, the map may scroll. With
            // screenWidth 240, x 118 and xOffset 5, 123 > 120 takes this branch; otherwise the
            // sprite moves.
            if((x + xOffset) > (GameCanvas.screenWidth / 2)){
                //移动地图
                if(tileMap.canMoveTo(cameraX + xOffset,cameraY + yOffset)){
                     // When canMoveTo accepts the new camera position, the sprite moves and the
                     // camera stays. Otherwise the camera scrolls and the sprite stays put.
                     hero.move(xOffset, yOffset);
                }else{
                    tileMap.moveCamera(xOffset, yOffset);
                }
            }else{
                //移动人
                 hero.move(xOffset, yOffset);
            }
        }else if(xOffset < 0){
            //左侧检测
            //1地图识别
            if(!tileMap.isWalkable((cameraX + x) + (xOffset - obGap), (cameraY + y) + (yOffset - obGap)) || !tileMap.isWalkable((cameraX + x) + ((xOffset - obGap)), (cameraY + y) + (yOffset + obGap))){
                return;
            }
            //2npc识别    true空白
            if(!(tileMap.isNpcClear((cameraX + x) + ((xOffset - obGap)), (cameraY + y) + (yOffset - obGap)) || tileMap.isNpcClear((cameraX + x) + ((xOffset - obGap)), (cameraY + y) + (yOffset + obGap)))){
                return;
            }
            //地面识别    true不能走  false空白可以走
            if(objects.isBlocked(cameraX + x + xOffset - obGap, cameraY + y + yOffset - obGap) && objects.isBlocked(cameraX + x + xOffset - obGap, cameraY + y + yOffset + obGap)){
                return;
            }
            // Mirror of the right-hand case: left of the centre, the same canMoveTo test chooses
            // between camera and sprite.
            if((x + xOffset) < (GameCanvas.screenWidth / 2)){
                //移动地图
                if(tileMap.canMoveTo(cameraX + xOffset, cameraY + yOffset))
                {
                    hero.move(xOffset, yOffset);
                } else
                {
                    tileMap.moveCamera(xOffset, yOffset);
                }
            }else
            {
                //移动人
                hero.move(xOffset, yOffset);
            }
        }else if(yOffset > 0){//向下走检测
            //1地图识别 true为可以走  false不可以走
            if(!tileMap.isWalkable((cameraX + x) + (xOffset - obGap), (cameraY + y) + (yOffset + obGap)) || !tileMap.isWalkable((cameraX + x) + (xOffset + obGap), (cameraY + y) + (yOffset + obGap))){
                return;
            }
            //2 npc
            if(!(tileMap.isNpcClear((cameraX + x) + (xOffset - obGap), (cameraY + y) + (yOffset + obGap)) || tileMap.isNpcClear((cameraX + x) + (xOffset + obGap), (cameraY + y) + (yOffset + obGap)))){
                return;
            }
            //3地面识别  true不能走
            if(objects.isBlocked(cameraX + x + xOffset - obGap, cameraY + y + yOffset + obGap) && objects.isBlocked(cameraX + x + xOffset + obGap, cameraY + y + yOffset + obGap))
            {
                return;
            }
            //移动地图
            if((y + yOffset) > (GameCanvas.screenHeight / 2))
            {
                // Same sprite-or-camera choice as on the x axis, using half the screen height.
                if(tileMap.canMoveTo(cameraX + xOffset, cameraY + yOffset))
                {
                    hero.move(xOffset, yOffset);
                } else
                {
                    tileMap.moveCamera(xOffset, yOffset);
                }
            } else
            {
                //移动人
                hero.move(xOffset, yOffset);
            }
        }else
        if(yOffset < 0)
        {//向上走检测
            //地图识别
            if(!tileMap.isWalkable((cameraX + x) + (xOffset - obGap), (cameraY + y) + (yOffset - obGap)) || !tileMap.isWalkable((cameraX + x) + (xOffset + obGap), (cameraY + y) + (yOffset - obGap))){
                return;
            }
            //npc
            if(!(tileMap.isNpcClear((cameraX + x) + (xOffset - obGap), (cameraY + y) + (yOffset - obGap)) || tileMap.isNpcClear((cameraX + x) + (xOffset + obGap), (cameraY + y) + (yOffset - obGap)))){
                return;
            }
            //地面识别
            if(objects.isBlocked(cameraX + x + (xOffset - obGap), (cameraY + y) + (yOffset - obGap)) && objects.isBlocked(cameraX + x + (xOffset + obGap), (cameraY + y) + (yOffset - obGap))){
                return;
            }
            //移动地图
            if((y + yOffset) < (GameCanvas.screenHeight / 2))
            {
                if(tileMap.canMoveTo(cameraX + xOffset, cameraY + yOffset))
                {
                    hero.move(xOffset, yOffset);
                } else
                {
                    tileMap.moveCamera(xOffset, yOffset);
                }
            } else
            {
                //移动人
                hero.move(xOffset, yOffset);
            }
        }
    }
    /**
     * Each active hit shows two frames, with frame as the image index 0 and then 1; the hit
     * disables itself after frame 1. toggles must hold at least objects.maxEffects entries. The
     * images load on the first call only.
     */
    public void drawHits(Toggle[] toggles)
    {
        if(hitImages[0] == null)
        {
           hitImages[0] = GameCanvas.loadImage("h0");
           hitImages[1] = GameCanvas.loadImage("h1");
            
        }
        for(int i = 0; i < objects.maxEffects; i++)
        {
            if(toggles[i] != null && toggles[i].enabled && toggles[i].frame < 2)
            {
                int x = toggles[i].x;
                int y = toggles[i].y;
                GameCanvas.drawImage(hitImages[toggles[i].frame], x, y - 5, 3);
                if(toggles[i].damage != 0)
                {
                    //扣血画图
                    GameCanvas.setColor(0xff0000);
                    // The damage label sits 10 px left of and 40 px above the hit, and rises one
                    // pixel from frame 0 to frame 1.
                    GameCanvas.drawString("-" + toggles[i].damage, x - 10, (y - 40) - toggles[i].frame, 0); 
       		    
                }
                // Advanced after drawing, so frame stays 0 or 1 while it is used as the image
                // index.
                toggles[i].frame++;
                if(toggles[i].frame == 2)
                {
                    if(toggles[i].damage != 0)
                    {
                        //扣血画图
                        GameCanvas.setColor(0xff0000);
                        GameCanvas.drawString("-" + toggles[i].damage, x - 10, (y - 40) - toggles[i].frame, 0);

                    }
                    // Later passes skip a disabled slot until it is enabled again.
                    toggles[i].enabled = false;
                }
            }
        }
    }

    /**
     * Opens the in-game menu on the status tab with every selection reset, and loads the menu
     * images again on each call. The exit paths in handleMenuKey drop menuImages.
     */
    public void enterMainMenu()
    {
        inMenu = true;
        mainMenuSelect = 0;
        menuPage = 0;
        subSelect = 0;
        listCount = 0;
        pageOffset = 0;
        confirmMode = 0;
        selectedItem = 0;
        confirmSelect = 0;
        subMenuSize = 1;
        menuImages = new Image[10];
        menuImages[0] = GameCanvas.loadImage("info_cmd_select");//第一个css
        menuImages[1] = GameCanvas.loadImage("info_cmd_bg");//第二个css，上面那个
        menuImages[2] = GameCanvas.loadImage("info_statebar");//第二个css
        menuImages[3] = GameCanvas.loadImage("info_money_bg");//第二个css,底部钱bar
        menuImages[4] = GameCanvas.loadImage("info_1001001");//第二个css,三个小图在格子面板里移动的css 其实css没用
        infoImage = GameCanvas.loadImage("infor");
        numberImage = GameCanvas.loadImage("number_s_white");
        arrowImage = GameCanvas.loadImage("info_updown");
        numberDrawer = new DigitDrawer();
        numberDrawer.setLayout(0,0, 7, 7);
    }
    /**
     * Draws a 176x200 panel centred on screen, for example at (32,60) on a 240x320 screen, with
     * the tab strip and the page chosen by menuPage.
     */
    public void drawMenu()
    {
        int menuX = (GameCanvas.screenWidth - 176) / 2;
        int menuY = (GameCanvas.screenHeight - 200) / 2;
        int panelWidth = 176;
        int panelHeight = 200;
        GameCanvas.setColor(12165778);//外边框
        GameCanvas.fillRect(menuX, menuY, panelWidth, panelHeight);
        GameCanvas.setColor(8087377);
        GameCanvas.fillRect(menuX + 1, menuY + 1, panelWidth - 2, panelHeight - 2);
        GameCanvas.setColor(12165778);//内边框
        GameCanvas.fillRect(menuX + 2, menuY + 2, panelWidth - 4, panelHeight - 4);
        GameCanvas.drawImage(arrowImage, GameCanvas.screenWidth / 2, menuY + 182, 17);
        GameCanvas.drawImage(menuImages[0], menuX, menuY + 2, 0);//画上面tab
        // Clipping to the 16 px slot of the current tab lets only that part of menuImages[1] cover
        // menuImages[0], so tab n is marked at x offset 16n.
        GameCanvas.setClip(menuX + (menuPage * 16), menuY, 16, 17);
        GameCanvas.drawImage(menuImages[1], menuX, menuY + 2, 0);
        GameCanvas.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int spaceY = 0;
        switch(menuPage)
        {
        default:
            break;
        case 0:
            int statusHeight = 0;
            GameCanvas.setColor(6576726);
            GameCanvas.fillRect(menuX + 4, menuY + 21, 167, 52);//status 面板
            GameCanvas.setColor(6576726);
            GameCanvas.fillRect(menuX + 4, (menuY + 21) + 52 + 5, 167, 95);//solider面板
            // subSelect stays 0 while subMenuSize is 1, so this draws menuImages[4].
            GameCanvas.drawImage(menuImages[subSelect + 4], menuX + 5, (menuY + 21) + statusHeight, 0);//status 状态切换没用
            GameCanvas.drawImage(menuImages[2], menuX + 56, (menuY + 21) + statusHeight , 0);//info_statebar
            numberDrawer.drawNumber(numberImage, hero.hp, menuX + 87, (menuY + 35) + statusHeight, 0);//绘制当前血量
            numberDrawer.drawNumber(numberImage, hero.level, menuX + 165, (menuY + 30) + statusHeight, 0);//绘制等级
            numberDrawer.drawNumber(numberImage, hero.exp, menuX + 171, (menuY + 37) + statusHeight, 0);//绘制当前经验
            numberDrawer.drawNumber(numberImage, hero.maxHp, menuX + 117, (menuY + 35) + statusHeight, 0);//绘制最大血量
            numberDrawer.drawNumber(numberImage, hero.maxExp, menuX + 171, (menuY + 63) + statusHeight, 0);//绘制最大经验
            GameCanvas.drawProgressBar(menuX + 57, (menuY + 44), 64, 3, hero.hp, hero.maxHp, 0xff7676);//绘制血量
            GameCanvas.drawImage(infoImage, menuX + 58, ((menuY + 82) + statusHeight), 0);//绘制个人信息框
            numberDrawer.drawNumber(numberImage, hero.attackPower, menuX + 113, ((menuY + 82) + statusHeight) + (12 / 3), 0);//绘制物理攻击
            numberDrawer.drawNumber(numberImage, hero.defense, menuX + 113, ((menuY + 94) + statusHeight) + (12 / 3), 0);//绘制物理防御
            numberDrawer.drawNumber(numberImage, hero.speed, menuX + 113, ((menuY + 108) + statusHeight) + (12 / 3), 0);//绘制移动速度
            numberDrawer.drawNumber(numberImage, hero.skillAttack, menuX + 166, ((menuY + 82) + statusHeight) + (12 / 3), 0);//技击
            numberDrawer.drawNumber(numberImage, hero.skillDefense, menuX + 166, ((menuY + 94) + statusHeight) + (12 / 3), 0);//绘制技药
            GameCanvas.drawImage(menuImages[3], menuX + 114, (menuY + 182) + spaceY, 0);//绘制金钱bar
            numberDrawer.drawNumber(numberImage, money, menuX + 165, (menuY + 189), 0);//绘制当前金钱数
            break;

        case 1:
            GameCanvas.setColor(6576726);
            GameCanvas.fillRect(menuX + 4, menuY + 21, 167, 155);//多项目选择面板
            int itemY = 5;
            int visibleRow = 0;
            GameCanvas.setClip(menuX, menuY + 35, panelWidth, panelHeight - 30);
            // Rows are built only from slots with a non-zero count. visibleRow numbers them from
            // 0, and that is the index selectedItem refers to. Rows are 22 px apart, starting at
            // menuY + 40.
            for(int j = 0; j < itemCounts.length; j++)
            {
                if(itemCounts[j] == 0)
                {
                    continue;
                }
                if(visibleRow == selectedItem)
                {
                    GameCanvas.setColor(0x854937);//css外框色
                    GameCanvas.fillRect(menuX + 6, ((menuY + 35) + 5) + (selectedItem * (17 + itemY)) + 2, 164, 17 + itemY);//遮盖面板
                    GameCanvas.setColor(0xfff179);//css字体色
                } else
                {
                    GameCanvas.setColor(0xffffff);
                }
                GameCanvas.drawString((new StringBuffer()).append(itemNames[j]).append("  ").append(itemCounts[j]).toString(), GameCanvas.screenWidth / 2, ((menuY + 35) + 5) + (visibleRow * (17 + itemY)) + 4, 17);
                visibleRow++;
            }

            // Publishes the row count for handleMenuKey, which wraps selectedItem with it.
            listCount = visibleRow;
            GameCanvas.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            descTimer++;
            // The description box is clipped to 168x30, so scrolled text cannot spill outside it.
            GameCanvas.setClip(menuX + 4, (menuY + panelHeight) - 50, panelWidth - 8, 30);//说明css左右移动
            GameCanvas.setColor(0xffffff);
            int slot = getItemSlot(selectedItem);
            // An empty list gives slot -1, and the page stops here without a description or
            // confirmation popup.
            if(slot == -1)
            {
                break;
            }
            int textWidth = GameCanvas.font.stringWidth(itemDescriptions[slot]);
            // Wider text scrolls left by 2 px per frame from menuX + 20 and restarts once it has
            // moved past its own width. For a 200 px text, that happens at frame 101.
            if(textWidth > panelWidth - 8)
            {
                GameCanvas.drawString(itemDescriptions[getItemSlot(selectedItem)], menuX + 20 - descTimer * 2, (menuY + 200) - 50, 0);
                if(descTimer * 2 > textWidth)
                {
                    descTimer = 0;
                }
            } else
            {
                GameCanvas.drawString(itemDescriptions[getItemSlot(selectedItem)], menuX + 4, (menuY + 200) - 50, 0);//说明
            }
            GameCanvas.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Confirmation popup, 24 px per subMenuSize row, centred over the list. handleMenuKey
            // reads confirmSelect when fire is pressed.
            if(confirmMode == 1)//跳出二段菜单
            {
                panelWidth = 176;
                panelHeight = 0 + 24 * subMenuSize;
                menuX = (GameCanvas.screenWidth - panelWidth) / 2;
                menuY = (GameCanvas.screenHeight - panelHeight) / 2;
                GameCanvas.setColor(12165778);
                GameCanvas.fillRect(menuX, menuY, panelWidth, panelHeight);
                GameCanvas.setColor(8087377);
                GameCanvas.fillRect(menuX + 1, menuY + 1, panelWidth - 2, panelHeight - 2);
                GameCanvas.setColor(12165778);
                GameCanvas.fillRect(menuX + 2, menuY + 2, panelWidth - 4, panelHeight - 4);
                for(int k = 0; k < 1; k++)
                {
                    if(confirmSelect == k)
                    {
                        GameCanvas.setColor(0xfff179);
                    } else
                    {
                        GameCanvas.setColor(0xffffff);
                    }
                    GameCanvas.drawString("确定使用吗？" , GameCanvas.screenWidth / 2, (menuY + 0) + 1 + k * 23, 17);
                }

            }
            break;

        case 2:
            GameCanvas.setColor(6576726);
            GameCanvas.fillRect(menuX + 4, menuY + 21, 167, 155);//第三页css主界面
            // The order matches the mainMenuSelect cases in handleMenuKey: continue, save,
            // controls, back to the main menu.
            String options[] = {
                "继续游戏", "保存游戏", "操作说明", "回到主菜单"
            };
            for(int i = 0; i < options.length; i++)
            {
                if(i == mainMenuSelect)
                {
                    GameCanvas.setColor(0x854937);
                    GameCanvas.fillRect(menuX + 6, ((menuY + 35) + 5) + (mainMenuSelect * (17 + 5)) + 2, 164, 17 + 5);
                    GameCanvas.setColor(0xfff179);
                } else
                {
                    GameCanvas.setColor(0xffffff);
                }
                GameCanvas.drawString(options[i], menuX + panelWidth / 2, ((menuY + 35) + 5) + (i * (17 + 5)) + 4, 17);
            }

            break;
        }
    }
    /**
     * Full-screen controls text, scrolled by helpScroll in 5 px steps. Drawing also recomputes
     * helpMaxScroll, which handleHelpKey reads.
     */
    public void drawHelp()
    {
        
        String helpTexts[] = {
            "", "按键说明", "手机导向键", "上  上移", "下  下移", "左  左移", "右  右移", 
            "中  确定", "", "左功能键", "系统选单", "右功能键", "返回上一步", "数字键部分", "2 上移", 
            "8 下移", "4 左移", "6 右移", "5 确定"
        };
        int rowHeight = 21;
        int rowSpace = 23;
        int scrollStep = 5;
        GameCanvas.setColor(0);
        GameCanvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // With 19 rows at 23 px and a 320 px screen, this gives (437 - 320) / 5 = 23 steps. On a
        // screen 437 px or taller it is zero or less, and scrolling down does nothing.
        helpMaxScroll = (helpTexts.length * rowSpace - GameCanvas.screenHeight) / scrollStep;
        GameCanvas.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - rowSpace);
        for(int i = 0; i < helpTexts.length; i++)
        {
            GameCanvas.setColor(0xffffff);
            // Rows are drawn 21 px apart from y = 20. Anchor 33 places each string by its bottom
            // centre.
            GameCanvas.drawString(helpTexts[i], GameCanvas.screenWidth >> 1, (20+i*(rowHeight)) - helpScroll * scrollStep, 33);
        }

        GameCanvas.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.drawString("返回", GameCanvas.screenWidth - GameCanvas.font.stringWidth("返回") - 5, GameCanvas.screenHeight - 5, 68);
        GameCanvas.drawImage(arrowImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight, 33);
    }
    
    /**
     * The right soft key closes help and clears lastKey. Up and down move helpScroll within
     * 0..helpMaxScroll.
     */
    public void handleHelpKey(int key)
    {
        switch(key)
        {
        
        default:
            break;

        case GameCanvas.KEY_SOFT_RIGHT: 
            helpOpen = false;
            GameCanvas.instance.lastKey = 0;
            break;
        
        case GameCanvas.KEY_UP:
        case Canvas.KEY_NUM2:
            if(helpScroll > 0)
            {
                helpScroll--;
            }
            break;

        case GameCanvas.KEY_DOWN:
        case Canvas.KEY_NUM8:
            if(helpScroll < helpMaxScroll)//最后一项
            {
                helpScroll++;
            }
            break;
        }  
    }  
     
    /**
     * Runs during drawing and reads lastKey itself. Clearing it afterwards means the menu handler
     * never sees the same press. The left soft key leaves for the main menu; the right one
     * returns to the in-game menu.
     */
    public void drawQuitDialog()
    {
        if(quitConfirm)
        {
            GameCanvas.setColor(0);
            GameCanvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            GameCanvas.setColor(0xffffff);
            GameCanvas.drawString("是否返回主菜单？", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33);
            // Anchors 36 and 40 pin the yes and no labels to the bottom-left and bottom-right
            // corners.
            GameCanvas.drawString("是", 2, GameCanvas.screenHeight, 36);
            GameCanvas.drawString("否", GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
            switch(GameCanvas.instance.lastKey)
            {
            default:
                break;

            case GameCanvas.KEY_SOFT_RIGHT: 
                quitConfirm = false;
                break;

            case GameCanvas.KEY_SOFT_LEFT:
                inMenu = false;
                quitConfirm = false;
                menuImages = null;
                // Leaving for the main menu also drops the menu images and records the menu as the
                // last screen.
                GameCanvas.instance.requestScreen(GameCanvas.SCREEN_MENU);
                GameCanvas.instance.lastScreen = GameCanvas.SCREEN_MENU;
                break;
            }
            GameCanvas.instance.lastKey = 0;
        }
        
    }

    /**
     * Adds with no upper limit.
     */
    public void addMoney(int amount)
    {
        money += amount;
    }
    /**
     * No balance check is made here; the shop checks money itself before subtracting.
     */
    public void spendMoney(int amount)
    {
        money -= amount;
    }
     /**
      * Item 1 needs event flags 20 through 23 all at 1; then flag 3 is set and script 3 starts.
      * Otherwise only the script's line index is advanced, without executing a line here. Other
      * item ids do nothing.
      */
     public void onItemUse(int itemIdx)
    {
        if(itemIdx == 1)
        {
            if(script.eventFlags[20] == 1 && script.eventFlags[21] == 1 && script.eventFlags[22] == 1 && script.eventFlags[23] == 1)
            {
                script.setEventFlag(3, 1);
                script.startScript(3);
                script.executeLine();
            } else
            {
                script.lineIndex++;
            }
        }
     }
     
     /**
      * Clears flags 112 and 105, then sets flag 11 from questStage and, for some stages, from the
      * rank in skillLevels[0][1]. A stage without a case, such as 0, 6, 7, 13, 14 or 20, leaves
      * flag 11 as it was. Example: stage 23 with rank 2 sets 12; with rank 1 it sets 6.
      */
     public void updateQuestState()
    {
        script.setEventFlag(112, 0);
        script.setEventFlag(105, 0);
        switch(questStage)
        {
        default:
            break;

        case 1:
            script.setEventFlag(11, 3);
            break;

        case 2:
            script.setEventFlag(11, 6);
            break;

        case 3:
            script.setEventFlag(11, 7);
            break;
        case 4:
           script.setEventFlag(11, 6);
            break;
        case 5:
           script.setEventFlag(11, 6);
            break;

        case 8: 
            script.setEventFlag(11, 6);
            break;
        case 9:
           script.setEventFlag(11, 6);
            break;
        case 10: 
            if(skillLevels[0][1] == 1)
            {
                script.setEventFlag(11, 8);
            } else
            {
                script.setEventFlag(11, 6);
            }
            break;

        case 11:
          script.setEventFlag(11, 6);
            break;

        case 12:
             script.setEventFlag(11, 6);
            break;
         case 15:
              script.setEventFlag(11, 6);
            break;   
         case 16:
              script.setEventFlag(11, 6);
            break;    
            
        case 17:
            if(skillLevels[0][1] == 2)
            {
                script.setEventFlag(11, 9);
            } else
            {
                script.setEventFlag(11, 6);
            }
            break;

        case 18:
            if(skillLevels[0][1] == 2)
            {
                script.setEventFlag(11, 12);
            } else
            {
                script.setEventFlag(11, 6);
            }
            break;
        case 19:
            if(skillLevels[0][1] == 2)
            {
                script.setEventFlag(11, 12);
            } else
            {
                script.setEventFlag(11, 6);
            }
            break;

        case 23:
            if(skillLevels[0][1] == 3)
            {
                script.setEventFlag(11, 13);
            } else if(skillLevels[0][1] == 2)
            {
                script.setEventFlag(11, 12);
            } else
            {
                script.setEventFlag(11, 6);
            }
            break;
        }
    }
    /**
     * Opens full-screen text mode. textStyle -1 draws white on black, and styles 1 and 2 draw
     * magenta on white.
     */
    public void startText(String string, int textStyle){
        this.textChars = string.toCharArray();
	this.textStyle = textStyle;
	this.textMode = true;
	this.textScroll = 0;
	this.textCursor = 0;
    }

    public void drawText()
    {

        int lineHeight = GameCanvas.fontHeight;
        GameCanvas.setColor(0);
	GameCanvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	GameCanvas.setColor(0xffffff);
	// A style other than -1, 1 or 2 draws only the black fill and leaves textCursor unchanged, so
	// the next fire key ends the text.
	if (textStyle == -1) {
            this.textCursor =  textScroll + GameCanvas.drawWrappedText(GameCanvas.graphics,GameCanvas.font,textChars,textScroll,10, GameCanvas.screenHeight/2, GameCanvas.screenWidth - 20, 2, true);
        }else if (textStyle == 1) {
            GameCanvas.setColor(0xffffff);
	       GameCanvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	       GameCanvas.setColor(0xff00ff);
            this.textCursor =  textScroll + GameCanvas.drawWrappedText(GameCanvas.graphics,GameCanvas.font,textChars,textScroll,10, GameCanvas.screenHeight/2, GameCanvas.screenWidth - 20, 2, true);
        }
else if (textStyle == 2) {
            GameCanvas.setColor(0xffffff);
	       GameCanvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	       GameCanvas.setColor(0xff00ff);
            this.textCursor =  textScroll + GameCanvas.drawWrappedText(GameCanvas.graphics,GameCanvas.font,textChars,textScroll,10, GameCanvas.screenHeight/2, GameCanvas.screenWidth - 20, 2, true);
        }
		
    }

    /**
     * Fire or 5 shows the next page when the last draw stopped short of the end and moved past
     * textScroll. Otherwise it leaves text mode and runs the script's next line. The second test
     * ends the text if a draw showed nothing, instead of repeating the same page.
     */
    public void handleTextInput()
    {
        switch (GameCanvas.instance.lastKey) {
        case GameCanvas.KEY_FIRE:
        case Canvas.KEY_NUM5:
             if (textCursor < textChars.length && textCursor > textScroll) {
                  textScroll = textCursor;
               } else {
                  this.textMode = false;
                  script.lineIndex++;
                  script.executeLine();
               }
             break;
        default:
             break;
      }
    }

    /**
     * Opens the talk box. It shares textScroll and textCursor with text and dialog modes.
     */
    public void startTalk(String text, int textStyle)
    {
	this.talkChars = text.toCharArray();
	this.talkStyle = textStyle;
	this.talkMode = true;
	this.textScroll = 0;
	this.textCursor = 0;
    }

    public void drawTalk()
    {
        int lineHeight = GameCanvas.fontHeight;
        GameCanvas.setColor(0);
        int panelX = 0;
        // The 50 px talk panel spans the screen width and is centred vertically. Text starts 10 px
        // in and 2 px below its top.
        int panelY = (GameCanvas.screenHeight-50)/2;
        drawPanel(panelX, panelY, GameCanvas.screenWidth, 50);
        GameCanvas.setColor(0);
        if (talkStyle == -1) {
            this.textCursor =  textScroll + GameCanvas.drawWrappedText(GameCanvas.graphics,GameCanvas.font,talkChars,textScroll,10, panelY+2, GameCanvas.screenWidth - 20, 2, true);
        } else {
            GameCanvas.setColor(0);
            this.textCursor =  textScroll + GameCanvas.drawWrappedText(GameCanvas.graphics,GameCanvas.font,talkChars,textScroll,10, panelY+2, GameCanvas.screenWidth - 20, 2, true);
        }
    }

    /**
     * Same paging rule as handleTextInput, measured against talkChars.
     */
    public void handleTalkInput()
    {
        switch (GameCanvas.instance.lastKey) {
        default:
          break;
      case GameCanvas.KEY_FIRE:       case Canvas.KEY_NUM5:
               
             if (textCursor < talkChars.length && textCursor > textScroll) {
                  textScroll = textCursor;
               } else {
                  this.talkMode = false;
                  script.lineIndex++;
                  script.executeLine();
               }
             break;
      }
    }

    /**
     * Opens a choice box with row 0 selected. count sets the wrap length for up and down, while
     * drawChoice draws every entry in labels. values gives the flag value for each row when type
     * is not 18, 19 or 20.
     */
    public void startChoice(int type, int count, String[] labels, int[] values)
    {
            this.choiceActive = true;
            this.choiceCount = count;
            this.choiceLabels = labels;
            this.choiceValues = values;
            this.choiceType = type;
            this.choiceIndex = 0;
    }

    public void drawChoice()
    {
        int panelWidth = GameCanvas.screenWidth;
        // The panel is 48 px high and centred vertically. Rows are 22 px apart, starting 4 px
        // inside.
        int panelHeight = 12 + 3 * 12;
        int panelY = (GameCanvas.screenHeight - panelHeight) / 2;
        drawPanel(0, panelY, GameCanvas.screenWidth, panelHeight);
        for(int i = 0; i < choiceLabels.length; i++)
        {
            if(choiceIndex == i)
            {
                GameCanvas.setColor(0xff00ff);
            } else
            {
                GameCanvas.setColor(0);
            }
            GameCanvas.drawString(choiceLabels[i], 0 + (12 / 3), (panelY + (12 / 3)) + i * 22, 0);
        }

    }

    public void handleChoiceInput()
    {
       switch (GameCanvas.instance.lastKey) {
    case GameCanvas.KEY_DOWN:
    case Canvas.KEY_NUM8:
          // Wraps at both ends. With choiceCount 3, down from 2 gives 0, and up from 0 gives (0 +
          // 3 - 1) % 3 = 2.
          choiceIndex = (choiceIndex + 1) % choiceCount;
          break;
    case GameCanvas.KEY_UP:
    case Canvas.KEY_NUM2:
          choiceIndex = (choiceIndex + choiceCount - 1) % choiceCount;
          break;
    case GameCanvas.KEY_FIRE:
    case Canvas.KEY_NUM5:
    
       // Choices 18 to 20 test the chosen row against skillLevels. On row 0, a pass sets flag 1
       // and the rank and a fail sets flag 2; on row 1, flag 3 or 4 is set. Thresholds are 20 for
       // choices 18 and 19, and 40 and 30 for choice 20. Example: choice 20, row 0, with
       // skillLevels[0][0] at 35 sets flag 20 to 2 and leaves the rank unchanged. The script with
       // the same id then starts.
       if (choiceType == 18) {
             if (choiceIndex == 0) {
                  if (skillLevels[0][0] >= 20) {
                       script.setEventFlag(18, 1);
                       skillLevels[0][1] = 1;
                  } else {
                       script.setEventFlag(18, 2);
                  }
               } else if (choiceIndex == 1) {
                  if (skillLevels[1][0] >= 20) {
                       script.setEventFlag(18, 3);
                  } else {
                       script.setEventFlag(18, 4);
                  }
               }

             script.startScript(18);
             script.executeLine();

        } else if (choiceType == 19) {
             if (choiceIndex == 0) {
                  if (skillLevels[0][0] >= 20) {
                       script.setEventFlag(19, 1);
                  skillLevels[0][1] = 2;
                  } else {
                       script.setEventFlag(19, 2);
                  }
               } else if (choiceIndex == 1) {
                  if (skillLevels[1][0] >= 20) {
                       script.setEventFlag(19, 3);
                  } else {
                       script.setEventFlag(19, 4);
                  }
               }
             script.startScript(19);
             script.executeLine();

        } else if (choiceType == 20) {
             if (choiceIndex == 0) {
               if (skillLevels[0][0] >= 40) {
                       script.setEventFlag(20, 1);
                  skillLevels[0][1] = 3;
                  } else {
                       script.setEventFlag(20, 2);
                  }
               } else if (choiceIndex == 1) {
                  if (skillLevels[1][0] >= 30) {
                       script.setEventFlag(20, 3);
                  } else {
                       script.setEventFlag(20, 4);
                  }
               }
             script.startScript(20);
             script.executeLine();

        } 
        else {
             // Any other type stores the chosen row's value in flag choiceType and starts the
             // script with that id.
             script.setEventFlag(choiceType, choiceValues[choiceIndex]);
             script.startScript(choiceType);
             script.executeLine();
          }
 
          // The box closes after the script has started, and execution then falls into the empty
          // default case.
          this.choiceActive = false;

    default:
  break;
}

    }          

     /**
      * Writes the whole game state into record 1 of the DataMode store. Field order: hero screen x
      * and y, facing, camera x and y, scene id, money, task stage and count, the nine item counts,
      * level, hp, max hp, mp, max mp, exp, max exp, then every event flag. loadGame reads the same
      * sequence, so any change here needs the same change there.
      */
     public void saveGame()
    {
        
        //保存数据，各项数据
        System.out.println("savae");
        RecordStore recordStore = null;
        try {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(buffer);
        output.writeInt(hero.getScreenX());
        output.writeInt(hero.getScreenY());
        output.writeInt(hero.facing);
        output.writeInt(tileMap.cameraX);
        output.writeInt(tileMap.cameraY);
        output.writeInt(tileMap.sceneId);
        output.writeInt(money);
        output.writeInt(taskStage);
        output.writeInt(taskCount);
      int teamLimit = 0;//云罗队伍上限
        for(int i1 = 0; i1 < itemCounts.length; i1++)
        {
            output.writeInt(itemCounts[i1]);
        }
       
        //heroState
          output.writeInt(hero.level); // level      
          output.writeInt(hero.hp); // currHp       
          output.writeInt(hero.maxHp); // maxHp          
          output.writeInt(hero.mp); // currmp      
          output.writeInt(hero.maxMp); // maxmp      
          output.writeInt(hero.exp); // currexp          
          output.writeInt(hero.maxExp); // nextexp   
        
        for(int i4 = 0; i4 < script.eventFlags.length; i4++)
        {
            output.writeInt(script.eventFlags[i4]);
        }

        //写入rms
         byte save[] = buffer.toByteArray();
          recordStore = RecordStore.openRecordStore("DataMode", true);  
                  
          // RMS numbers the first record of a new store 1, so the first save adds it and later
          // saves overwrite it in place.
          if(recordStore.getNumRecords() > 0)//若存在记录 RECORD_ID=1
          {
              recordStore.setRecord(1, save, 0, save.length);//1:recordId 第几条记录，0:偏移量 从第几个字节开始写，save.length:数据长度 写多长的字节
          }else{
     
              recordStore.addRecord(save, 0, save.length);
           
          }
        
          recordStore.closeRecordStore();
          output.close();
          buffer.close();  

          
      } catch (Exception ex) {
          // A failure closes the store if it is open and tells the player; onHide clears
          // savingFlag either way.
          ex.printStackTrace();
          try { recordStore.closeRecordStore(); } catch (Exception e) { }
          showMessage("保存失败");
      }
      

    
   
}
    /**
     * Reads record 1 back in the exact order saveGame writes it; with no record it leaves the
     * defaults. The camera goes into savedTileX and savedTileY for onUpdate rather than straight
     * into the map, because onUpdate loads the scene after this method returns.
     */
    public void loadGame()
    {
      
      Object deamon = null ;
      Object deams = null ;
      Portal door = null;
     
        RecordStore recordStore = null;
        try
        {
            recordStore = RecordStore.openRecordStore("DataMode", true);
            if(recordStore.getNumRecords() > 0)
            {
                ByteArrayInputStream buffer = new ByteArrayInputStream(recordStore.getRecord(1));//获得节点的记录
                DataInputStream input = new DataInputStream(buffer);
                
                // Java evaluates the two reads left to right, so x is read before y, as saveGame
                // wrote them.
                hero.setPosition(input.readInt(),input.readInt());
                hero.setFacing(input.readInt());
                savedTileX = input.readInt();
                savedTileY = input.readInt();
                tileMap.sceneId = input.readInt();
              
                money = input.readInt();
                taskStage = input.readInt();
                taskCount = input.readInt();
                int teamLimit = 0;//云罗队伍上限
             for(int i1 = 0; i1 < itemCounts.length; i1++)
             {
                 itemCounts[i1] = input.readInt();
             }
              
            hero.level = input.readInt();
               {
               // recalcStats runs on the restored level before the saved hp, mp and experience
               // values are read, so the saved values replace whatever it derived.
               hero.recalcStats();
                hero.hp = input.readInt(); // currHp
                hero.maxHp = input.readInt(); // maxHp
                hero.mp = input.readInt(); // currmp
                hero.maxMp = input.readInt(); // maxmp
                hero.exp = input.readInt(); // currexp
                hero.maxExp = input.readInt(); // nextexp

             }
                // The flag count is the current length of script.eventFlags. It must match the
                // count written when the record was saved.
                for(int i4 = 0; i4 < script.eventFlags.length; i4++)
                {
                    script.eventFlags[i4] = input.readInt();
                }
               input.close();
               buffer.close();
            
            }
            recordStore.closeRecordStore();
        }catch(Exception ex)
        {
          ex.printStackTrace();
          try { recordStore.closeRecordStore(); } catch (Exception e) { }
        }
    }

    /**
     * Key handler for the open menu, organised by tab. Each handled key clears lastKey so it acts
     * once. While browsing, left and right move between tabs; (menuPage + 2) % 3 is one step back,
     * so from 0 it gives 2.
     */
    public void handleMenuKey(int key)
    {//0号状态 1号背包 2号系统
       // While the quit prompt is up, only drawQuitDialog reacts to keys.
       if(quitConfirm)
       {return;}
        switch(menuPage)
        {
            case 0:// css界面
                switch (key) {
        case GameCanvas.KEY_SOFT_RIGHT:
            inMenu = false;
            subSelect = 0;
            menuImages = null;
            GameCanvas.instance.lastKey = 0;
            break;
        case GameCanvas.KEY_RIGHT:
        case Canvas.KEY_NUM6:
            menuPage = (menuPage + 1) % 3;
            GameCanvas.instance.lastKey = 0;
            subSelect = 0;
            break;
        case GameCanvas.KEY_LEFT:
        case Canvas.KEY_NUM4:
             menuPage = (menuPage + 2) % 3;
             GameCanvas.instance.lastKey = 0;
             subSelect = 0;
             break;
      case GameCanvas.KEY_DOWN:
      case Canvas.KEY_NUM8:
            subSelect = (subSelect + 1) % subMenuSize;
            GameCanvas.instance.lastKey = 0;
            break;
      case GameCanvas.KEY_UP:
      case Canvas.KEY_NUM2:
            subSelect = (subSelect + subMenuSize - 1) % subMenuSize;
            GameCanvas.instance.lastKey = 0;
            break;
      default:
             break;
} 
                break;
            case 1:// 物品界面
                  // In browse mode, fire on the return scroll (slot 1) spends one, closes the menu
                  // and runs script 30. Fire on the healing item (slot 0) opens the confirmation.
                  // Other slots ignore fire.
                  if(confirmMode == 0)//0进入二级菜单1
            switch (key) {
        case GameCanvas.KEY_SOFT_RIGHT:
            inMenu = false;
            menuImages = null;
            GameCanvas.instance.lastKey = 0;
            selectedItem = 0;
            infoImage = null;
            numberImage = null;
            arrowImage = null;
            break;
        case GameCanvas.KEY_SOFT_LEFT:
        case GameCanvas.KEY_FIRE:
        case Canvas.KEY_NUM5:
             if(getItemSlot(selectedItem) == 1){//回城卷
               this.itemCounts[1]-=1;
               this.inMenu = false;
               menuImages = null;
               GameCanvas.instance.lastKey = 0;
               selectedItem = 0;
               infoImage = null;
               numberImage = null;
               arrowImage = null;
               script.startScript(30);
               script.executeLine();
             }else{
               if (getItemSlot(selectedItem) == 0) { //跌打良药
                    confirmMode = 1;
               }
             }
             GameCanvas.instance.lastKey = 0;
             break;
        case GameCanvas.KEY_RIGHT:
        case Canvas.KEY_NUM6:
            descTimer = 0;
            menuPage = (menuPage + 1) % 3;
            GameCanvas.instance.lastKey = 0;
            selectedItem = 0;
            break;
      case GameCanvas.KEY_LEFT:
      case Canvas.KEY_NUM4:
           descTimer = 0;
           menuPage = (menuPage + 2) % 3;
           GameCanvas.instance.lastKey = 0;
           selectedItem = 0;
           break;
      case GameCanvas.KEY_DOWN:
      case Canvas.KEY_NUM8:
           descTimer = 0;
           // listCount 0 means the list is empty or not yet drawn, and skipping the modulo then
           // avoids a division by zero.
           if (listCount != 0) {
                selectedItem = (selectedItem + 1) % listCount;
             }
           GameCanvas.instance.lastKey = 0;
           break;
      case GameCanvas.KEY_UP:
      case Canvas.KEY_NUM2:
           descTimer = 0;
           if (listCount != 0) {
                selectedItem = (selectedItem + listCount - 1) % listCount;
             }
           GameCanvas.instance.lastKey = 0;
           break;
      default:
    
      break;
}         
                    
                  else if(confirmMode == 1)//使用药品的二段确认菜单
       switch (key) {
        // With subMenuSize 1, up and down leave confirmSelect at 0.
        case GameCanvas.KEY_DOWN:
        case Canvas.KEY_NUM8:
           descTimer = 0;
           confirmSelect = (confirmSelect + 1) % subMenuSize;
           GameCanvas.instance.lastKey = 0;
           break;
                  
        case GameCanvas.KEY_UP:
        case Canvas.KEY_NUM2:
             descTimer = 0;
             confirmSelect = (confirmSelect + subMenuSize - 1) % subMenuSize;
             GameCanvas.instance.lastKey = 0;
             break;
        case GameCanvas.KEY_SOFT_RIGHT:
             confirmMode = 0;
             confirmSelect = 0;
             selectedItem = 0;
             GameCanvas.instance.lastKey = 0;
             break;

      case GameCanvas.KEY_SOFT_LEFT:
      case GameCanvas.KEY_FIRE:
      case Canvas.KEY_NUM5:
             // useItem receives confirmSelect as the hero id. The popup then closes and the
             // selection returns to the first row.
             int itemIdx = getItemSlot(selectedItem);
                useItem(confirmSelect, itemIdx);
             confirmMode = 0;
             confirmSelect = 0;
             selectedItem = 0;
             GameCanvas.instance.lastKey = 0;
             break;        
      default:
 break;
}       
                 break; 
                
            case 2:// 回到主menu界面
                 switch (key) {
      case GameCanvas.KEY_SOFT_RIGHT:
           inMenu = false;
           menuImages = null;
           GameCanvas.instance.lastKey = 0;
           mainMenuSelect = 0;
           break;

     case GameCanvas.KEY_FIRE:
     case Canvas.KEY_NUM5:
           // Save sets savingFlag, and onHide carries out the save over three frames. Help and
           // quit open overlays that take over the keys that follow.
           switch (mainMenuSelect) {
           case 0:
                inMenu = false;
                menuImages = null;
             break;
           case 1:
                savingFlag = true;
                saveTimer = 0;
             break;
           case 2:
                helpOpen = true;
                helpScroll = 0;
             break;
           case 3:
                quitConfirm = true;
             break;
           }

           GameCanvas.instance.lastKey = 0;
           break;     
           case GameCanvas.KEY_RIGHT:
           case Canvas.KEY_NUM6:
           menuPage = (menuPage + 1) % 3;
           GameCanvas.instance.lastKey = 0;
           mainMenuSelect = 0;
            break;
      case GameCanvas.KEY_LEFT: 
      case Canvas.KEY_NUM4:
          menuPage = (menuPage + 2) % 3;
          GameCanvas.instance.lastKey = 0;
          mainMenuSelect = 0;
          break;

      case GameCanvas.KEY_DOWN: 
      case Canvas.KEY_NUM8:
           // Four options. (mainMenuSelect + 3) % 4 steps up with wrap, so up from 0 selects 3.
           mainMenuSelect = (mainMenuSelect + 1) % 4;
           GameCanvas.instance.lastKey = 0;
           break;
      case GameCanvas.KEY_UP:
      case Canvas.KEY_NUM2:
          mainMenuSelect = (mainMenuSelect + 3) % 4;
          GameCanvas.instance.lastKey = 0;
          break;

      default:                
          
          break;

        }
                 break;
          
        }
    }
    /**
     * Heals the hero and clamps at maxHp: hp 80, num 100 and maxHp 150 give 150.
     */
    public void addHp(int heroID,int num){
         hero.hp += num;
         if (hero.hp > hero.maxHp) {
              hero.hp = hero.maxHp;
           }
         System.out.println("adHp");
         
    }
    /**
     * A level-up happens only when exp ends above maxExp. With exp 90, maxExp 100 and num 20, exp
     * reaches 110: the level rises, stats are recomputed, hp and mp refill, and exp restarts at 0
     * with the excess dropped. num 10 reaches exactly 100 and does not level up.
     */
    public void addExp(int num){
        hero.exp += num;
        if (hero.exp > hero.maxExp) {
          hero.exp = hero.maxExp;
          hero.level++;
          hero.recalcStats();      
          hero.hp = hero.maxHp;
          hero.mp = hero.maxMp;

          hero.exp = 0;
           showMessage("等级提升");
        }
    }
     public void onTileHit(int tileX, int tileY)
    {
       
    }
    /**
     * Only item 0 has an effect: 100 hp, and one fewer in stock. Other ids do nothing and keep
     * their count.
     */
    public void useItem(int heroid,int itemid)
{
    switch(itemid){
    case 0://跌打良药
      addHp(heroid,100);
      this.itemCounts[0]--;
      break;
    default:
      break;


    }

}
    /**
     * Maps a visible row to its slot by counting only non-zero slots. With counts {5, 0, 2, 0,
     * ...}, row 0 gives 0, row 1 gives 2 and row 2 gives -1.
     */
    public int getItemSlot(int index)
    {
        int slot = 0;
        int counter = 0;
        for(int i = 0; i < itemCounts.length; i++)
        {
            if(itemCounts[i] != 0)
            {
                if(counter == index)
                {
                    return i;
                }
                counter++;
            }
        }

        return -1;
    }
    /**
     * Like getItemSlot, except that slots 2 and 4 are never counted as rows.
     */
    public int getUsableSlot(int index)
    {
        int slot = 0;
        int counter = 0;
        for(int i = 0; i < itemCounts.length; i++)
        {
            if(itemCounts[i] != 0 && i != 2 && i != 4)
            {
                if(counter == index)
                {
                    return i;
                }
                counter++;
            }
        }

        return -1;
    }
    /**
     * No range check is made: addItemId must be a valid index into itemCounts. A negative number
     * lowers the count.
     */
    public void addItem(int addItemId, int number)
    {
        itemCounts[addItemId] += number;
        System.out.println((new StringBuffer()).append("nItemID==").append(addItemId).append(" ").append(itemCounts[addItemId]).toString());
    }

    /**
     * Opens the shop and loads the images drawShop uses, so drawShop needs this to have run first.
     */
    public void enterShop()
    {
        shopOpen = true;
        moneyImage = GameCanvas.loadImage("info_money_bg");//底部钱bar
        numberImage = GameCanvas.loadImage("number_s_white");
        arrowImage = GameCanvas.loadImage("info_updown");
        numberDrawer = new DigitDrawer();
        numberDrawer.setLayout(0, 0, 7, 7);
    }

    /**
     * Uses the same 176x200 frame as the menu, with shop rows 24 px apart from menuY + 40, the
     * money bar, and the scrolling description of the selected row. In buy mode a centred 80x46
     * quantity box is drawn on top.
     */
    public void drawShop()
    {
              int menuX = (GameCanvas.screenWidth - 176) / 2;
        int menuY = (GameCanvas.screenHeight - 200) / 2;
        int panelWidth = 176;
        int panelHeight = 200;
        GameCanvas.setColor(12165778);//外边框
        GameCanvas.fillRect(menuX, menuY, 176, 200);
        GameCanvas.setColor(8087377);
        GameCanvas.fillRect(menuX + 1, menuY + 1, 176 - 2, 200 - 2);
        GameCanvas.setColor(12165778);//内边框
        GameCanvas.fillRect(menuX + 2, menuY + 2, 176 - 4, 200 - 4);
        GameCanvas.drawImage(arrowImage, GameCanvas.screenWidth / 2, menuY + 182, 17);
        GameCanvas.setColor(0xffffff);
        GameCanvas.drawString("商店", GameCanvas.screenWidth / 2, menuY + 1, 17);
        GameCanvas.setColor(6576726);
        GameCanvas.fillRect(menuX + 4, menuY + 23, 167, 155);//商店主界面
        GameCanvas.drawImage(moneyImage, menuX + 114, (menuY + 182) + 0, 0);//绘制金钱bar
        numberDrawer.drawNumber(numberImage, money, menuX + 165, (menuY + 189), 0);//绘制当前金钱数
        int yOffset = 0;
        for(int i = 0; i < shopItemNames.length; i++)
        {
            if(i == shopSelect)
            {
                GameCanvas.setColor(0x854937);
                // yOffset is 0, so the highlight for row n starts at menuY + 42 + 24n.
                GameCanvas.fillRect(menuX + 6, ((menuY + 40) + yOffset) + (shopSelect * (24 + yOffset)) + 2, 164, 24 + yOffset);
                GameCanvas.setColor(0xfff179);
            } else
            {
                GameCanvas.setColor(0xffffff);
            }
            GameCanvas.drawString(shopItemNames[i], GameCanvas.screenWidth / 2, ((menuY + 40) + yOffset) + (i * (24 + yOffset)) + 4, 17);
        }

        descTimer++;
        GameCanvas.setClip(menuX + 4, (menuY + 200) - 50, 176 - 8, 30);
        GameCanvas.setColor(0xffffff);
        // The description uses shopSelect as an item slot, which matches because shop row i sells
        // slot i.
        int textWidth = GameCanvas.font.stringWidth(itemDescriptions[shopSelect]);
        if(textWidth > 176 - 8)
        {
            GameCanvas.drawString(itemDescriptions[shopSelect], menuX + 20 - descTimer * 2, (menuY + 200) - 50, 0);
            if(descTimer * 2 > textWidth)
            {
                descTimer = 0;
            }
        } else
        {
            GameCanvas.drawString(itemDescriptions[shopSelect], menuX + 4, (menuY + 200) - 50, 0);
        }
        GameCanvas.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if(shopBuyMode == 1)
        {
            menuX = (GameCanvas.screenWidth - 80) / 2;
            menuY = (GameCanvas.screenHeight - 46) / 2;
            GameCanvas.setColor(12165778);
            GameCanvas.fillRect(menuX, menuY, 80, 46);
            GameCanvas.setColor(8087377);
            GameCanvas.fillRect(menuX + 1, menuY + 1, 80 - 2, 46 - 2);
            GameCanvas.setColor(12165778);
            GameCanvas.fillRect(menuX + 2, menuY + 2, 80 - 4, 46 - 4);
            GameCanvas.setColor(0xffffff);
            GameCanvas.drawString("购买数量", GameCanvas.screenWidth / 2, menuY + 4, 17);
            GameCanvas.drawString((new StringBuffer()).append("< ").append(buyCount).append(" >").toString(), GameCanvas.screenWidth / 2, (menuY + 4) + 22, 17);
        }
        
    }

    /**
     * shopBuyMode 0 browses rows and 1 edits the quantity; the right soft key backs out one level.
     */
    public void handleShopKey(int key)
    {
        if(shopBuyMode == 0)
        {
           switch (key) {
      case GameCanvas.KEY_SOFT_RIGHT:
           shopSelect = 0;
           shopOpen = false;
           arrowImage = null;
           numberImage = null;
           GameCanvas.instance.lastKey = 0;
           break;

      case GameCanvas.KEY_SOFT_LEFT:
      case GameCanvas.KEY_FIRE:
      case Canvas.KEY_NUM5:
           descTimer = 0;
           shopBuyMode = 1;
           buyCount = 1;
           GameCanvas.instance.lastKey = 0;
           break;

      case GameCanvas.KEY_DOWN:
      case Canvas.KEY_NUM8:
           descTimer = 0;
           shopSelect = (shopSelect + 1) % shopItemNames.length;
           GameCanvas.instance.lastKey = 0;
           break;

      case GameCanvas.KEY_UP:
      case Canvas.KEY_NUM2:
           descTimer = 0;
           shopSelect = (shopSelect + shopItemNames.length - 1) % shopItemNames.length;
           GameCanvas.instance.lastKey = 0;
           break;

      default:
              break;
      
}
        } else{
           switch (key) {
      case GameCanvas.KEY_SOFT_RIGHT:
           shopBuyMode = 0;
           GameCanvas.instance.lastKey = 0;
           break;

      case GameCanvas.KEY_SOFT_LEFT:
      case GameCanvas.KEY_FIRE:
      case Canvas.KEY_NUM5:
        descTimer = 0;
        switch (shopSelect) {
           case 0:
                // Prices are per unit: three of item 0 cost 300, so with money 250 nothing changes
                // except the message. Either way the quantity box closes and browsing resumes.
                if (money >= buyCount * 100) {
                     itemCounts[0] += buyCount;
                     money -= buyCount * 100;
                  } else {
                     showMessage("金钱不足");
                  }
             break;

           case 1:
                if (money >= buyCount * 1000) {
                     itemCounts[1] += buyCount;
                     money -= buyCount * 1000;
                  } else {
                     showMessage("金钱不足");
                  }
             break;

           case 2:
                if (money >= buyCount * 500) {
                     itemCounts[2] += buyCount;
                     money -= buyCount * 500;
                  } else {
                     showMessage("金钱不足");
                  }
             break;

           case 3:
                if (money >= buyCount * 1000) {
                     itemCounts[3] += buyCount;
                     money -= buyCount * 1000;
                  } else {
                     showMessage("金钱不足");
                  }
             break;
           }

        shopBuyMode = 0;
        GameCanvas.instance.lastKey = 0;
        break;

     case GameCanvas.KEY_RIGHT:
     case Canvas.KEY_NUM6:
           descTimer = 0;
           buyCount++;
           GameCanvas.instance.lastKey = 0;
        break;

     case GameCanvas.KEY_LEFT:
     case Canvas.KEY_NUM4:
           descTimer = 0;
           buyCount--;
           // The quantity never drops below 1.
           if (buyCount < 1) {
                buyCount = 1;
             }

           GameCanvas.instance.lastKey = 0;
           break;

     default:
            break;
}


        }
    }
    /**
     * Starts a popup that drawMessage shows for five frames. A new call replaces the text and
     * restarts the count.
     */
    public void showMessage(String str)
    {
         messageShown = true;
         messageText = str;
         messageTimer = 0;
    }
    
    /**
     * The box is sized from the text width plus 16 px and drawn at a fifth of the screen height.
     * messageTimer counts drawn frames up to 5.
     */
    public void drawMessage(){
        if (messageText != null && messageShown== true && messageTimer < 5) {
             int strWidth = GameCanvas.font.stringWidth(messageText);
             int x = 10;
             GameCanvas.setColor(0x4c2c14);
             GameCanvas.fillRect(x - 8, GameCanvas.screenHeight/5, strWidth + 16, 30);
             GameCanvas.setColor(14462052);
             GameCanvas.fillRect(x - 6, 2 + (GameCanvas.screenHeight/5), strWidth + 12, 26);
             GameCanvas.setColor(16045228);
             GameCanvas.fillRect(x - 4, 4 + (GameCanvas.screenHeight/5), strWidth + 8, 22);
             GameCanvas.setColor(0);
             GameCanvas.drawString(messageText, x, 4 + (GameCanvas.screenHeight/5) + 2, 0);
             messageTimer++;
          }
    }

    /**
     * Opens the dialog box. titleChars and dialogTitle hold the same title: the first is for
     * drawing and measuring, the second for the comparison in drawDialog.
     */
    public void startDialog(int id, String title, String desc)
    {
        this.dialogId = id;
        this.titleChars = title.toCharArray();
        this.descChars = desc.toCharArray();
        this.textScroll = 0;
        this.textCursor = 0;
        this.dialogTitle = title;
        this.dialogOpen = true;
    }

    public void drawDialog()
    {
        int textWidth = 0;
        GameCanvas.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        textWidth = GameCanvas.font.charsWidth(titleChars, 0, titleChars.length);
        int fontHt = GameCanvas.fontHeight;
        
        {
            drawPanel(0, GameCanvas.screenHeight - ((2 * fontHt) + 16), GameCanvas.screenWidth, (2 * fontHt) + 16);
            // A title equal to the string "null" skips the name box. Otherwise the box is sized to
            // the title width plus 20 px and sits just above the body panel.
            if ( dialogTitle.equals("null")) {
                GameCanvas.setColor(0xF000FF);
            }else {
              drawPanel(0, GameCanvas.screenHeight - ((3 * fontHt) + 21), textWidth + 20, fontHt + 8);
              GameCanvas.setColor(0);
              GameCanvas.drawChars(titleChars, 0, titleChars.length, 0 + 10, (GameCanvas.screenHeight - ((3 * fontHt) + 21)) + 4, 0);
            }
        }

        // Body text starts 8 px into the bottom panel, which is two font lines plus 16 px tall.
        this.textCursor =  textScroll + GameCanvas.drawWrappedText(GameCanvas.graphics,GameCanvas.font,descChars,textScroll,10, (GameCanvas.screenHeight - ((2 * fontHt) + 16)) + 8, GameCanvas.screenWidth - 20, 2, true);
    }

    /**
     * Pages as handleTextInput does, against descChars. Keys other than fire and 5 are ignored.
     */
    public void handleDialogKey()
    {
        switch (GameCanvas.instance.lastKey) {
             case GameCanvas.KEY_FIRE: case Canvas.KEY_NUM5:
             textRevealed = 2;
             if (textCursor < descChars.length && textCursor > textScroll) {
                  textScroll = textCursor;
               } else {
                  this.dialogOpen = false;
                  script.lineIndex++;
                  script.executeLine();
               }
             break;
      }
    }

    /**
     * Three nested fills give a light box with a 1 px dark ring inset by 1 px; the content area
     * starts at x + 2.
     */
    public void drawPanel(int x, int y, int width, int height)
    {
        GameCanvas.setColor(0xffefec);
        GameCanvas.fillRect(x, y, width, height);
        GameCanvas.setColor(0x9c002e);
        GameCanvas.fillRect(x + 1, y + 1, width - 2, height - 2);
        GameCanvas.setColor(0xffefec);
        GameCanvas.fillRect(x + 2, y + 2, width - 4, height - 4);
    }
    /**
     * Finishes a portal transfer that a script started. sceneId -1 means use the portal kept in
     * pendingEvent: its linkedMap is the scene and its linkedX is the id of the arrival door. Any
     * other sceneId is loaded directly, with targetId as the door. The door found must exist,
     * because its fields are read without a check.
     */
    public void selectTarget(int sceneId, int targetId)
    {
        
        Portal door = null;
        if(sceneId == -1)
        {
            tileMap.loadScene(pendingEvent.linkedMap,0,-1,0,0);
            door = tileMap.findPortalById(pendingEvent.linkedX);
        } else
        {
            tileMap.loadScene(sceneId,0,-1,0,0);
            door = tileMap.findPortalById(targetId);
        }
        hero.setPosition(door.x,door.y);
        scrollCamera(door.x, door.y, tileMap.sceneWidth, tileMap.sceneHeight, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Each door type sets the facing to its partner code: 0 gives 1, 1 gives 0, 2 gives 3 and
        // 3 gives 2. Other types leave the facing as it was.
        if(door.type == 0)
        {
            hero.setFacing(1);
        } else
        if(door.type == 1)
        {
            hero.setFacing(0);
        } else
        if(door.type == 2)
        {
            hero.setFacing(3);
        } else
        if(door.type == 3)
        {
            hero.setFacing(2);
        }
        GameCanvas.clearKey();
        // Clearing pendingEvent marks the transfer as done.
        pendingEvent = null;
    }

    /**
     * Centres the camera on the target, clamps it to the map edges, and puts the hero at the
     * matching screen offset. With viewWidth 240 and mapWidth 1000: target 50 gives camera 0 and
     * offset 50; target 500 gives camera 380 and offset 120; target 950 is past 880, so the camera
     * is 760 and the offset 190.
     */
    public void scrollCamera(int targetX, int targetY, int mapWidth, int mapHeight, int viewWidth, int viewHeight)
    {
        int cameraX = 0;
        int cameraY = 0;
        int offsetX = 0;
        int offsetY = 0;
        if(targetX < viewWidth / 2)
        {
            cameraX = 0;
            offsetX = targetX;
        } else
        if(targetX > mapWidth - viewWidth / 2)
        {
            cameraX = mapWidth - viewWidth;
            offsetX = targetX - cameraX;
        } else
        {
            cameraX = targetX - viewWidth / 2;
            offsetX = viewWidth / 2;
        }
        if(targetY < viewHeight / 2)
        {
            cameraY = 0;
            offsetY = targetY;
        } else
        if(targetY > mapHeight - viewHeight / 2)
        {
            cameraY = mapHeight - viewHeight;
            offsetY = targetY - cameraY;
        } else
        {
            cameraY = targetY - viewHeight / 2;
            offsetY = viewHeight / 2;
        }
        tileMap.setCamera(cameraX, cameraY);
        hero.placeAt(offsetX, offsetY);
    }
    /**
     * Uses a fixed 24 px half-width box around the NPC, with strict bounds on both axes, as in
     * isNear.
     */
    public boolean isNearTarget(Npc target)
    {
        int dist = 24;
        if(heroX() > target.x - dist && heroX() < target.x + dist && heroY() > target.y - dist && heroY() < target.y + dist)
        {
            return true;
        }
        return false;
    }

    /**
     * Counts only progress 1 during taskStage 1. The fifteenth count shows the completion message,
     * sets flag 10 to 4 and moves to stage 2, after which further calls count nothing.
     */
    public void onTaskProgress(int progress)
    {
        if(progress == 1 && taskStage == 1)
        {
            taskCount++;
            if(taskCount == 15)
            {
                showMessage("任务完成");
                script.setEventFlag(10, 4);
                taskStage = 2;
            }
        }
    }
    /**
     * Key entry point. The shop takes keys even while a script runs; a running script then
     * swallows every other key, and help and the menu come next. Only after those checks does a
     * key reach portals, NPCs and the hero.
     */
    public void onSelect(int key) {
        if(shopOpen)
        {
            handleShopKey(key);
            return;
        }
        if(script.running)
        {
            return;
        }
         if(helpOpen)
    {
         handleHelpKey(key);
         return;
    }
         if(inMenu)
        {
            handleMenuKey(key);
            return;
        }
        // Key 0 skips the portal lookup. Any other key looks for a portal, including the menu key,
        // and a key that is not a direction searches with direction -1.
        if(key != 0)
        {
		int direction = -1;
		switch(key) {
                case GameCanvas.KEY_UP:
                case Canvas.KEY_NUM2:
                     direction = 0;
                      break;
                case GameCanvas.KEY_DOWN:
                case Canvas.KEY_NUM8:
                     direction = 1;
                      break;
                case GameCanvas.KEY_LEFT:
                case Canvas.KEY_NUM4:
                     direction = 2;
                      break;
                case GameCanvas.KEY_RIGHT:
                case Canvas.KEY_NUM6:
                     direction = 3;
                      break;
                case GameCanvas.KEY_SOFT_LEFT:
                     enterMainMenu();
                     helpScroll = 0;
                      break;
               default:
                  break;
           }
         pendingEvent = tileMap.findPortal(heroX(),heroY(),direction);

         if(pendingEvent !=null){
           // A linkedY other than -1 is a script id to run, and pendingEvent stays set for
           // selectTarget(-1, ...) to read. With -1, the hero moves to the linked door at once, by
           // the same steps selectTarget takes.
           if(pendingEvent.linkedY != -1)//-1没动画
           {
                  script.startScript(pendingEvent.linkedY);
                  script.executeLine();
           }else
           {
          tileMap.loadScene(pendingEvent.linkedMap,0,-1,0,0);
          Portal door = tileMap.findPortalById(pendingEvent.linkedX);
          hero.setPosition(door.x,door.y);
        
        scrollCamera(door.x, door.y, tileMap.sceneWidth, tileMap.sceneHeight, GameCanvas.screenWidth, GameCanvas.screenHeight);
       
                  if (door.type == 0) {
                       hero.setFacing(1);
                    } else if (door.type == 1) {
                       hero.setFacing(0);
                    } else if (door.type == 2) {
                       hero.setFacing(3);
                    } else if (door.type == 3) {
                       hero.setFacing(2);
                    }
           }
               // A portal, scripted or not, consumes the key: the held key is cleared and the hero
               // does not move.
               GameCanvas.clearKey();
                
          return;
         }
        }
          // Fire or 5 talks to the first NPC in array order that is within 24 px and has a script,
          // and starting that script consumes the key. A null entry ends the search and also skips
          // the hero update.
          if(key == GameCanvas.KEY_FIRE || key == Canvas.KEY_NUM5){  //npc
            for (int i = 0; i < tileMap.npcCount; i++) {
               if (tileMap.npcs[i] != null) {
                  if (this.isNearTarget(tileMap.npcs[i])&& tileMap.npcs[i].scriptId !=-1){
                      script.startScript(tileMap.npcs[i].scriptId);
                      script.executeLine();
                  return;}
               }else{return;}
            }
         }
			// Reached when no portal or NPC took the key, including key 0.
			hero.handleKey(key);
			
	}

    

}
