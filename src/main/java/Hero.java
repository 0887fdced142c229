/*
 * Holds the hero's position, facing, animation state and level-based stats, and draws it from one
 * sprite sheet. animIndex picks an entry by state and facing, frameTable lists the frameRects rows
 * for each frame of that entry, and each row gives a sheet region and where it goes relative to
 * posX/posY. handleKey turns keys into walking through GameView.moveBy or into attacking, and
 * checkHit tests a PlayerState's attack, which leads to takeDamage and then the run state (3) or
 * death (4). loadSprites must run before update, since drawing reads sprites[0].
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class Hero {

    public Image[] sprites;

    public int[][] animFrames = new int[][] {
        {4},
        {1},
        {7},
        {10},
        {3, 4, 5},
        {0, 1, 2},
        {6, 7, 8},
        {9, 10, 11},
        {12},
        {13},
        {14},
        {15},
        {16},
        {17},
        {18},
        {19},
        {16},
        {17},
        {18},
        {19},
        {28},
        {17},
        {18},
        {19}
    };

    /**
     * Values used here: 0 idle, 1 walk, 2 attack, 3 set by startRun after a hit, 4 set by die. It
     * selects an animIndex row, so it must stay within 0 to 4.
     */
    public int state;
    public static final int STATE_IDLE = 0;
    public static final int STATE_WALK = 1;

    public static final int STATE_ATTACK = 2;
    public final int frameSize = 3;
    public final int reach = 4;
    /**
     * Must stay below frameCount(state, facing), which is 4 for walking and 1 for every other
     * state.
     */
    public int frame;
    /**
     * Used as the animIndex column, so only 0 to 3 are valid; the setFacing calls here pass only
     * those.
     */
    public int facing;
    public int posX = 400;
    public int posY = 400;
    public int DIR_UP = 0;
    public int DIR_DOWN = 1;
    public int DIR_LEFT = 2;
    public int DIR_RIGHT = 3;
    public int DIR_EXTRA = 4;
    public int stepSize = 8;

    public int frameWidth = 8;

    public int frameHeight = 8;
    public int attackPower = 2;
    public int skillAttack = 3;
    public int skillDefense = 6;
    public int maxHp;
    public int level = 1;
    public int maxExp;
    public int maxMp;
    public int hp = 100;
    public int mp = 66;
    public int exp;
    public int damage;
    public int speed;
    public int defense;
    public int maxTimer;
    public int stage = 1;
    public int mode;
    public int extra;
    /**
     * Each row is {sheetX, sheetY, width, height, offsetX, offsetY}: the sheet region to show and
     * where its top-left corner goes relative to posX/posY.
     */
    private int[][] frameRects = new int[][]{
  {0,0,16,30,-8,-27},
  {17,0,15,31,-8,-28},
  {51,0,16,31,-10,-28},
  {34,0,16,31,-6,-28},
  {0,34,17,28,-9,-25},
  {21,34,16,28,-9,-24},
  {0,34,17,28,-9,-25},
  {40,34,19,28,-10,-25},
  {1,64,17,28,-7,-25},
  {21,65,18,27,-8,-23},
  {1,64,17,28,-7,-25},
  {42,63,19,30,-8,-25},
  {0,94,19,29,-11,-25},
  {21,96,19,26,-10,-25},
  {0,94,19,29,-11,-25},
  {44,95,20,26,-9,-25},
  {1,124,19,29,-7,-26},
  {22,126,20,26,-9,-24},
  {1,124,19,29,-7,-26},
  {45,126,19,26,-8,-24},
  {74,2,55,44,-14,-42},
  {134,5,55,35,-26,-32},
  {143,51,44,44,-29,-38},
  {76,50,43,45,-20,-40},
  {0,0,16,30,-8,-24},
  {17,0,15,31,-8,-32},
  {51,0,16,31,-4,-28},
  {34,0,16,31,-12,-28},
  {76,107,38,18,-20,-12}
};
/**
 * Indexed by an animIndex value, then by frame; each frame lists frameRects rows to draw in order,
 * ended by -1. Entries 16 to 19 all draw row 28.
 */
private int[][][] frameTable = new int[][][]{
  {{0,-1}},
  {{1,-1}},
  {{2,-1}},
  {{3,-1}},
  {{4,-1},{5,-1},{6,-1},{7,-1}},
  {{8,-1},{9,-1},{10,-1},{11,-1}},
  {{12,-1},{13,-1},{14,-1},{15,-1}},
  {{16,-1},{17,-1},{18,-1},{19,-1}},
  {{20,-1}},
  {{21,-1}},
  {{22,-1}},
  {{23,-1}},
  {{24,-1}},
  {{25,-1}},
  {{26,-1}},
  {{27,-1}},
  {{28,-1}}, {{28,-1}}, {{28,-1}}, {{28,-1}}
};
/**
 * Row is the state (0 to 4), column the facing (0 to 3); the value is an index into frameTable.
 */
private int[][] animIndex = new int[][]{
  {0,1,2,3},
  {4,5,6,7},
  {8,9,10,11},
  {12,13,14,15},
  {16,17,18,19}
};

    public boolean dead;

    public Hero() {
    }

    /**
     * Replaces any previous sheet and then derives the level stats, so calling it after
     * releaseSprites makes drawing possible again.
     */
    public void loadSprites() {
        sprites = new Image[1];
        sprites[0] = GameCanvas.loadImage("hero");

        recalcStats();
    }

    /**
     * hp is not touched here. With level 1: maxHp 250, frameWidth/Height 12, attackPower
     * 4, maxExp 100, maxMp 66, speed 11, defense 6.
     */
    public void recalcStats() {
        maxTimer = 99;
        // Level 2 gives maxHp 400, frameWidth and frameHeight 16, attackPower 6, skillAttack and
        // skillDefense 10, maxExp 132, maxMp 74, speed 13, defense 8.
        maxHp = 100 + 150 * level;
        frameWidth = 8 + level * 4;
        frameHeight = 8 + level * 4;
        attackPower = 2 + level * 2;
        skillAttack = 6 + level * 2;
        skillDefense = 6 + level * 2;
        // maxExp, maxMp, speed and defense are read from fields set just above, so these lines
        // must stay after them.
        maxExp = 4 + frameHeight * 8;
        maxMp = 50 + attackPower * 4;
        speed = 5 + frameWidth / 2;
        defense = frameHeight / 2;
    }

    /**
     * A frame may combine several sheet regions; parts are drawn until the first -1.
     */
    private void drawFrame(int state, int frame, int baseX, int baseY, int facing) {
        int frameIndex = animIndex[state][facing];
        int length = frameTable[frameIndex][frame].length;
        for (int part = 0; part < length; part++) {
          int rect = frameTable[frameIndex][frame][part];
          if (rect == -1) {
            return;
          }
          int rectX = frameRects[rect][0];
          int rectY = frameRects[rect][1];
          int rectW = frameRects[rect][2];
          int rectH = frameRects[rect][3];
          int offsetX = frameRects[rect][4];
          int offsetY = frameRects[rect][5];
          int drawX = baseX + offsetX;
          int drawY = baseY + offsetY;
          // The whole sheet is drawn shifted so sheet point (rectX, rectY) lands on (drawX,
          // drawY), and the clip lets only the rectW by rectH region through. Row 4 at base
          // (400,400) gives drawX 391, drawY 375 and image origin (391,341).
          int imgX = drawX - rectX;
          int imgY = drawY - rectY;
          GameCanvas.setClip(drawX, drawY, rectW, rectH);
          GameCanvas.drawImage(sprites[0], imgX, imgY, 0);
          // Restoring the full-screen clip keeps later drawing from being cut to this frame's
          // rectangle.
          GameCanvas.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
      }

    public void update() {
        drawFrame(state, frame, posX, posY, facing);
        // A dead hero keeps state 4; otherwise, with no key held (lastKey 0), the hero drops back
        // to idle after drawing.
        if (!dead && GameCanvas.lastKey == 0) {
            idle();
        }
    }

    public int frameCount(int state, int dir) {
        int index = animIndex[state][dir];
        return frameTable[index].length;
    }

    public void idle() {
        // Both branches zero frame and then copy it into state, so the result is always frame 0 in
        // STATE_IDLE.
        if (state == STATE_IDLE) {
            frame = 0;
            state = frame;
        } else {
            frame = 0;
            state = frame;
        }
    }

    public void startWalk() {
        // Repeated calls while walking cycle frames 0, 1, 2, 3, 0; the first call from another
        // state starts at frame 0.
        if (state == STATE_WALK) {
            frame++;
            frame %= frameCount(STATE_WALK, facing);
        } else {
            frame = 0;
            state = STATE_WALK;
        }
    }

    public void startAttack() {
        // Attack has one frame per facing, so frame++ then modulo 1 gives 0, which equals
        // frameCount - 1, and the second call returns to idle.
        if (state == STATE_ATTACK) {
            frame++;
            frame %= frameCount(state, facing);
            if (frame == frameCount(state, facing) - 1) {
                idle();
            }
        } else {
            ((GameView) GameCanvas.instance.screen).renderMap();
            frame = 0;
            state = STATE_ATTACK;
        }
    }

    public void checkHit(PlayerState player) {
        if (state == 4) {
            return;
        }

        int direction = player.direction;
        int margin = 0;
        // Hit tests use the hero position that GameView reports, not posX/posY.
        int heroX = ((GameView) GameCanvas.instance.screen).heroX();
        int heroY = ((GameView) GameCanvas.instance.screen).heroY();
        int range = player.attackWidth;
        int attackReach = player.attackReach;
        // The hero is hit when standing within reach in front of the attacker
        if (direction == 0) {
            if (heroY > player.posY + margin - attackReach) {
                if (player.posY > heroY) {
                    if (heroX < player.posX + range) {
                        if (heroX > player.posX - range) {
                            Hero hero = this;
                            // The hero turns toward the attacker: directions 0, 1, 2, 3 set facing
                            // 1, 0, 3, 2.
                            hero.setFacing(1);
                            hero.takeDamage(player.attackDamage);
                        }
                    }
                }
            }
        }
        else if (direction == 1) {
            // Direction 1 mirrors direction 0 below the attacker; directions 2 and 3 do the same
            // along x, with attackWidth bounding y.
            if (heroY < player.posY - margin + attackReach) {
                if (player.posY < heroY) {
                    if (heroX < player.posX + range) {
                        if (heroX > player.posX - range) {
                            Hero hero = this;
                            hero.setFacing(0);
                            hero.takeDamage(player.attackDamage);
                        }
                    }
                }
            }
        } else if (direction == 2) {
            if (heroX > player.posX + margin - attackReach) {
                if (player.posX > heroX) {
                    if (heroY < player.posY + range) {
                        if (heroY > player.posY - range) {
                            Hero hero = this;
                            hero.setFacing(3);
                            hero.takeDamage(player.attackDamage);
                        }
                    }
                }
            }
        } else if (direction == 3) {
            if (player.posX < heroX) {
                if (heroX < player.posX - margin + attackReach) {
                    if (heroY < player.posY + range) {
                        if (heroY > player.posY - range) {
                            Hero hero = this;
                            hero.setFacing(2);
                            hero.takeDamage(player.attackDamage);
                        }
                    }
                }
            }
        }
    }

    /**
     * The hit is attackDamage - defense. A negative result becomes 1, but exactly 0 stays 0. With
     * defense 6: attackDamage 20 hits for 14, attackDamage 3 for 1.
     */
    public void takeDamage(int attackDamage) {
        damage = 0;
        damage = attackDamage - defense;

        if (damage < 0) {
            damage = 1;
        }
        // When hp reaches 0 or less it is clamped at 0 and die runs; a hit the hero survives
        // starts or continues the run state. damage is reset afterwards, so it only holds a value
        // during this call.
        hp -= damage;
        if (hp <= 0) {
            hp = 0;
            die();
        } else {
            startRun();
        }
        damage = 0;
    }

    public void startRun() {
        // State 3 has one frame per facing, so repeated hits keep frame at 0.
        if(state == 3) {
            frame++;
            frame %= frameCount(3, facing);
        } else {
            frame = 0;
            state = 3;
        }
    }

    public void die() {
        // The guard keeps repeated kills from restarting the animation or resetting GameView's
        // waitCounter again.
        if(state != 4) {
            frame = 0;
            state = 4;
            // dead stops update and handleKey from putting the hero back into idle.
            dead = true;
            ((GameView) GameCanvas.instance.screen).waitCounter = 0;
        }
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public void move(int dx, int dy) {
        posX += dx;
        posY += dy;
    }

    public void placeAt(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Moves through GameView.moveBy; posX and posY are not changed here.
     */
    public void moveStep(int dx, int dy) {
        ((GameView) GameCanvas.instance.screen).moveBy(dx, dy);
    }

    public int getScreenX() {
        return posX;
    }

    public int getScreenY() {
        return posY;
    }

    /**
     * Fire or 5 always calls startAttack; direction keys move only while idle or walking and are
     * ignored in states 2, 3 and 4. Each accepted move sets facing, advances the walk animation
     * and moves stepSize (8).
     */
    public void handleKey(int key) {
        switch (key) {
            case GameCanvas.KEY_FIRE:
            case Canvas.KEY_NUM5:
                startAttack();
                break;
            case GameCanvas.KEY_RIGHT:
            case Canvas.KEY_NUM6:
                switch (state) {
                    case STATE_IDLE:
                        setFacing(DIR_RIGHT);
                        startWalk();
                        moveStep(stepSize, 0);
                        break;
                    case STATE_WALK:
                        setFacing(DIR_RIGHT);
                        startWalk();
                        moveStep(stepSize, 0);
                        break;
                }
                break;
            case GameCanvas.KEY_LEFT:
            case Canvas.KEY_NUM4:
                switch (state) {
                    case STATE_IDLE:
                        setFacing(DIR_LEFT);
                        startWalk();
                        moveStep(-stepSize, 0);
                        break;
                    case STATE_WALK:
                        setFacing(DIR_LEFT);
                        startWalk();
                        moveStep(-stepSize, 0);
                        break;
                }
                break;
            case GameCanvas.KEY_DOWN:
            case Canvas.KEY_NUM8:
                switch (state) {
                    case STATE_IDLE:
                        setFacing(DIR_DOWN);
                        startWalk();
                        moveStep(0, stepSize);
                        break;
                    case STATE_WALK:
                        setFacing(DIR_DOWN);
                        startWalk();
                        moveStep(0, stepSize);
                        break;
                }
                break;
            case GameCanvas.KEY_UP:
            case Canvas.KEY_NUM2:
                switch (state) {
                    case STATE_IDLE:
                        setFacing(DIR_UP);
                        startWalk();
                        moveStep(0, -stepSize);
                        break;
                    case STATE_WALK:
                        setFacing(DIR_UP);
                        startWalk();
                        moveStep(0, -stepSize);
                        break;
                }
                break;
            default:
                break;
        }
        // Return to idle when no key is held
        if (!dead && GameCanvas.lastKey == 0) {
            idle();
        }
    }

    public void drawHitbox(int x, int y) {
        int baseX = posX;
        int baseY = posY;
        int boxW = 15;
        int boxH = 25;
        int rectX = 0;
        int rectY = 0;
        int rectW = 0;
        int rectH = 0;
        switch (facing) {
            case 0: {
                boxW = 15;
                boxH = 25;
                break;
            }
            case 1: {
                boxW = 15;
                boxH = 25;
                break;
            }
            case 2: {
                boxW = 15;
                boxH = 25;
                break;
            }
            case 3: {
                boxW = 15;
                boxH = 25;
                break;
            }
        }
        // At (400,400), facing 0 draws (385,375,30,25) above, 1 draws (385,400,30,25) below, 2
        // draws (375,370,25,45) to the left and 3 draws (400,370,25,45) to the right.
        switch (facing) {
            case 0: {
                rectX = baseX - boxW;
                rectY = baseY - boxH;
                rectW = 2 * boxW;
                rectH = boxH;
                break;
            }
            case 1: {
                rectX = baseX - boxW;
                rectY = baseY;
                rectW = 2 * boxW;
                rectH = boxH;
                break;
            }
            case 2: {
                rectX = baseX - boxH;
                rectY = baseY - 2 * boxW;
                rectW = boxH;
                rectH = 3 * boxW;
                break;
            }
            case 3: {
                rectX = baseX;
                rectY = baseY - 2 * boxW;
                rectW = boxH;
                rectH = 3 * boxW;
                break;
            }
        }
        GameCanvas.setColor(0xFF00FF);
        GameCanvas.graphics.drawRect(rectX, rectY, rectW, rectH);
    }

    public void releaseSprites() {
        // drawFrame cannot run again until loadSprites reloads the sheet.
        sprites = null;
    }
}
