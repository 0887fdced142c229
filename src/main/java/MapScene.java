/*
 * Holds the current map and answers movement queries on it. loadScene resets counts, camera and
 * images; for ids 0 to 7 it then loads the background, stores the spawn point, builds NPCs and
 * portals, and registers placed objects with the active GameView. isWalkable, isNpcClear and
 * findPortal test a point against the scene's blocked boxes, its NPCs and its portals. render and
 * drawNpc subtract the shared camera offset when drawing. portalCount and npcCount, not array
 * lengths, bound every search, so a reload that leaves them at 0 hides arrays left from the
 * previous scene.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//All the map info like map-number, portal list here.
public class MapScene {
    /**
     * Drawn shifted by the camera in render; null after releaseImages and for ids without a case
     * in loadScene.
     */
    public Image background;
    public Image overlay;
    /**
     * Indexed by each NPC's spriteIndex; drawNpc skips null entries.
     */
    public Image sprites[];
    public int spawnX, spawnY; //player spawn here.
    public Npc[] npcs; //npc data.
    /**
     * Only the first portalCount entries are live; removePortal lowers that count without
     * shrinking the array.
     */
    public Portal[] portals;
    public boolean finished;
    /**
     * Scene size in pixels; it bounds isWalkable and the camera range in canMoveTo.
     */
    public int sceneWidth, sceneHeight, sceneId;
    int portalCount, npcCount;
    /**
     * Blocked boxes per scene id, each given as left, top, right, bottom in scene pixels.
     * isWalkable rejects points strictly inside any of them, and there are entries for ids 0 to 7
     * only.
     */
    public int[][][] hitBoxes =
            {
                    {	//map-0.  小村外
                            {0, 0, 200, 71}, {38, 48, 57, 85}, {144, 72, 200, 110}, {0, 188, 92, 220}, {93, 201, 200, 220},
                            {188, 175, 200, 220}, {0, 164, 22, 220}, {34, 119, 59, 151}, {60, 153, 70, 168}
                    },
                    {	//map-1.  小村 内部
                            {0, 0, 31, 95}, {33, 67, 58, 92}, {149, 0, 200, 220}, {92, 67, 149, 82}, {101, 56, 150, 78},
                            {0, 168, 74, 220}, {84, 153, 101, 176}, {139, 153, 200, 176},
                    },
                    //map-2.  树林
                    {
                            {0, 40, 18, 82}, {16, 50, 25, 83}, {63, 53, 113, 81}, {100, 0, 114, 53}, {89, 33, 114, 53},
                            {77, 46, 114, 53}, {88, 85, 115, 111}, {116, 55, 126, 98}, {125, 71, 134, 97}, {173, 79, 200, 100},
                            {184, 102, 200, 123}, {0, 131, 15, 210}, {15, 169, 47, 220}, {43, 182, 63, 220}, {62, 203, 200, 220},
                            {132, 186, 200, 220}, {184, 172, 200, 220}
                    },
                    //map-3. 废弃寺庙
                    {
                            {0, 0, 73, 103}, {0, 0, 200, 34}, {180, 0, 200, 220}, {166, 34, 182, 52}, {0, 190, 200, 220},
                            {93, 181, 200, 220}, {108, 163, 200, 220}, {165, 150, 200, 220}
                    },
                    //map-4. 精灵王宫
                    {
                            {0, 0, 17, 66}, {0, 0, 200, 36}, {174, 0, 200, 220}, {153, 86, 200, 220}, {129, 99, 157, 131},
                            {57, 108, 89, 134}, {0, 121, 82, 220}
                    },
                    //map-5.  逃生通道
                    {
                            {0, 0, 200, 15}, {0, 0, 90, 220}, {90, 91, 100, 220}, {100, 101, 118, 132}, {101, 132, 109, 153},
                            {157, 101, 165, 145}, {164, 100, 200, 220}, {173, 86, 200, 220}, {182, 73, 200, 220}
                    },
                    //map-6.  大树洞
                    {
                            {0, 0, 90, 12}, {51, 15, 88, 25}, {68, 26, 91, 36}, {80, 31, 100, 101}, {56, 77, 79, 102},
                            {101, 44, 113, 102}, {112, 55, 121, 101}, {0, 77, 22, 109}, {0, 109, 12, 121}, {0, 152, 12, 220},
                            {12, 185, 30, 220}, {31, 196, 200, 220}, {151, 145, 200, 220}, {171, 60, 200, 110}, {182, 45, 200, 62}
                    },
                    //map-7.   树洞内岔道一
                    {
                            {0, 0, 176, 26}, {0, 148, 42, 220}, {44, 155, 69, 191}, {109, 153, 200, 189}, {131, 152, 200, 220},
                            {0, 138, 19, 152}, {153, 140, 240, 320}
                    },
            };

    /**
     * The resets before the switch matter: a scene with no NPCs or portals relies on npcCount and
     * portalCount being 0, so entries left over from the last scene are never searched or drawn.
     */
    public void loadScene(int sceneId, int duplicationId, int date, int spawnX, int spawnY) {
        int[][] typeArray = null;
        this.sceneId = sceneId;
        portalCount = 0;
        npcCount = 0;
        // The camera returns to 0,0; any other view has to be set after loading.
        cameraX = cameraY = 0;
        sceneWidth = sceneHeight = 0;
        background = overlay = null;
        // The cast needs GameCanvas.instance.screen to be a GameView, so loadScene only works
        // while that view is active.
        GameView view = (GameView) GameCanvas.instance.screen;
        // The object list also gets a fresh four-slot image array before this scene adds its
        // objects.
        view.objects.monsterCount = 0; //need clear.
        view.objects.images = new Image[4];
        // Ids without a case, such as 100, leave the size at 0 and background null; render treats
        // 100 on its own.
        switch (sceneId) {
            case 0:	//小村外
                sceneWidth = 200;
                sceneHeight = 220;
                background = GameCanvas.loadImage("map_000");
                this.spawnX = spawnX;
                this.spawnY = spawnY;
                npcCount = 3;
                // These three sprite slots stay null, and drawNpc skips null slots.
                sprites = new Image[npcCount];
                npcs = new Npc[npcCount];
                npcs[0] = new Npc();
                npcs[0].setup("村长", 0, 63, 170, 10);
                npcs[1] = new Npc();
                npcs[1].setup("商人", 1, 47, 88, 11);
                npcs[2] = new Npc();
                npcs[2].setup("闲人", 2, 129, 71, -1);
                portalCount = 1;
                portals = new Portal[portalCount];
                portals[0] = new Portal();
                // The setup arguments are id, x, y, type, linked map, linked x and linked y.
                portals[0].setup(0, 196, 147, 3, -1, -1, 101);
                break;

            case 1:	//小村内部
                sceneWidth = 200;
                sceneHeight = 220;
                background = GameCanvas.loadImage("map_001");
                this.spawnX = spawnX;
                this.spawnY = spawnY;
                portalCount = 3;
                portals = new Portal[portalCount];
                portals[0] = new Portal();
                portals[0].setup(0, 5, 132, 2, 0, 0, -1);
                portals[1] = new Portal();
                portals[1].setup(1, 100, 2, 0, -1, -1, 102);
                portals[2] = new Portal();
                portals[2].setup(2, 123, 212, 1, 2, 0, -1);
                // Each row supplies number, type, x, y and flag, in that order, to objects.add.
                typeArray = new int[][]
                        {
                                {0, 1, 43, 125, 2, 1},
                                {0, 1, 127, 118, 2, 1},
                                {0, 1, 77, 35, 2, 1}
                        };
                for (int i = 0; i < typeArray.length; i++) {
                    int number = typeArray[i][0];
                    int type = typeArray[i][1];
                    int x = typeArray[i][2];
                    int y = typeArray[i][3];
                    int flag = typeArray[i][4]; //always 2?
                    view.objects.add(number, type, x, y, flag);
                }

                break;

            case 2: //森林
                sceneWidth = 200;
                sceneHeight = 220;
                background = GameCanvas.loadImage("map_002");
                this.spawnX = spawnX;
                this.spawnY = spawnY;
                portalCount = 2;
                portals = new Portal[portalCount];
                portals[0] = new Portal();
                // The linked x values pair up with portal ids of the linked scene: this portal
                // names map 1 and 2, and map 1's portal 2 names map 2 and 0.
                portals[0].setup(0, 56, 3, 0, 1, 2, -1);
                portals[1] = new Portal();
                portals[1].setup(1, 196, 40, 3, 3, 0, -1);
                typeArray = new int[][]
                        {
                                {0, 5, 37, 100, 2, 1},
                                {0, 5, 96, 161, 2, 1},
                                {0, 5, 165, 126, 2, 1},
                                {0, 5, 153, 40, 2, 1}
                        };

                for (int i = 0; i < typeArray.length; i++) {
                    int number = typeArray[i][0];
                    int type = typeArray[i][1];
                    int x = typeArray[i][2];
                    int y = typeArray[i][3];
                    int flag = typeArray[i][4]; //always 2?
                    view.objects.add(number, type, x, y, flag);
                }
                break;

            case 3: //废弃寺庙
                sceneWidth = 200;
                sceneHeight = 220;
                background = GameCanvas.loadImage("map_003");
                this.spawnX = spawnX;
                this.spawnY = spawnY;
                portalCount = 1;
                portals = new Portal[portalCount];
                portals[0] = new Portal();
                portals[0].setup(0, 5, 150, 2, 2, 1, -1);
                // The wounded-soldier NPC exists only while event flag 12 is 0. Once the flag is
                // set, the temple gets three objects instead and npcCount stays 0.
                if (view.script.eventFlags[12] == 0) {
                    npcCount = 1;
                    sprites = new Image[npcCount];
                    sprites[0] = GameCanvas.loadImage("npc_000");
                    npcs = new Npc[npcCount];
                    npcs[0] = new Npc();
                    npcs[0].setup("受伤的士兵", 0, 131, 44, 12);
                } else {
                    typeArray = new int[][]
                            {
                                    {1, 10, 57, 149, 2, 1},
                                    {0, 10, 142, 131, 2, 1},
                                    {1, 8, 125, 57, 2, 1}
                            };

                    for (int i = 0; i < typeArray.length; i++) {
                        int number = typeArray[i][0];
                        int type = typeArray[i][1];
                        int x = typeArray[i][2];
                        int y = typeArray[i][3];
                        int flag = typeArray[i][4]; //always 2?
                        view.objects.add(number, type, x, y, flag);
                    }
                }
                break;

            case 4: //精灵王宫
                sceneWidth = 200;
                sceneHeight = 220;
                background = GameCanvas.loadImage("map_004");
                this.spawnX = spawnX;
                this.spawnY = spawnY;
                portalCount = 2;
                portals = new Portal[portalCount];
                portals[0] = new Portal();
                portals[0].setup(0, 4, 97, 2, 5, 1, -1);
                portals[1] = new Portal();
                portals[1].setup(1, 125, 216, 1, 6, 0, -1);
                typeArray = new int[][]
                        {
                                {1, 10, 37, 72, 2, 1},
                                {1, 10, 142, 75, 2, 1},
                                {0, 5, 119, 173, 2, 1}
                        };
                for (int i = 0; i < typeArray.length; i++) {
                    int number = typeArray[i][0];
                    int type = typeArray[i][1];
                    int x = typeArray[i][2];
                    int y = typeArray[i][3];
                    int flag = typeArray[i][4]; //always 2?
                    view.objects.add(number, type, x, y, flag);
                }
                break;

            case 5: //逃生通道
                sceneWidth = 200;
                sceneHeight = 220;
                background = GameCanvas.loadImage("map_005");
                this.spawnX = spawnX;
                this.spawnY = spawnY;
                portalCount = 2;
                portals = new Portal[portalCount];
                portals[0] = new Portal();
                portals[0].setup(0, 134, 216, 1, 1, 1, -1);
                portals[1] = new Portal();
                portals[1].setup(1, 196, 50, 3, 4, 0, -1);
                typeArray = new int[][]
                        {
                                {1, 15, 135, 190, 2, 1},
                                {1, 15, 153, 49, 2, 1}
                        };
                for (int i = 0; i < typeArray.length; i++) {
                    int number = typeArray[i][0];
                    int type = typeArray[i][1];
                    int x = typeArray[i][2];
                    int y = typeArray[i][3];
                    int flag = typeArray[i][4]; //always 2?
                    view.objects.add(number, type, x, y, flag);
                }
                break;

            case 6: //大树洞
                sceneWidth = 200;
                sceneHeight = 220;
                background = GameCanvas.loadImage("map_006");
                this.spawnX = spawnX;
                this.spawnY = spawnY;
                portalCount = 2;
                portals = new Portal[portalCount];
                portals[0] = new Portal();
                portals[0].setup(0, 2, 41, 2, 4, 1, -1);
                portals[1] = new Portal(); //跳转到树洞内岔道一。
                portals[1].setup(1, 148, 4, 0, 7, 0, 103);
                typeArray = new int[][]
                        {
                                {1, 15, 46, 46, 2, 1},
                                {1, 15, 36, 131, 2, 1},
                                {2, 28, 70, 170, 2, 1},
                                {2, 28, 125, 138, 2, 1},
                                {2, 30, 146, 39, 2, 1}
                        };
                for (int i = 0; i < typeArray.length; i++) {
                    int number = typeArray[i][0];
                    int type = typeArray[i][1];
                    int x = typeArray[i][2];
                    int y = typeArray[i][3];
                    int flag = typeArray[i][4]; //always 2?
                    view.objects.add(number, type, x, y, flag);
                }
                break;

            case 7: //树洞内岔道一

                // No portals are set up here, so findPortal and findPortalById find nothing in
                // this scene.
                sceneWidth = 176;
                sceneHeight = 220;
                background = GameCanvas.loadImage("map_007");
                this.spawnX = spawnX;
                this.spawnY = spawnY;
                typeArray = new int[][]
                        {
                                {2, 28, 53, 66, 2, 1},
                                {2, 28, 128, 56, 2, 1},
                                {3, 60, 88, 82, 2, 1}
                        };
                for (int i = 0; i < typeArray.length; i++) {
                    int number = typeArray[i][0];
                    int type = typeArray[i][1];
                    int x = typeArray[i][2];
                    int y = typeArray[i][3];
                    int flag = typeArray[i][4]; //always 2?
                    view.objects.add(number, type, x, y, flag);
                }
                break;
        }
    }

    /**
     * A camera of 0,0 shows the map's top-left corner; larger camera values scroll the map left
     * and up.
     */
    public void render() {
        GameCanvas.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (sceneId == 100) { //test light
            GameCanvas.setColor(0);
            GameCanvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            GameCanvas.setColor(0xFFFFFF);
            GameCanvas.drawString("(～ o ～)~zZ", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
        } else GameCanvas.drawImage(background, -cameraX, -cameraY, 0);
    }

    public void tick() {
    }

    public boolean isWalkable(int x, int y) {
        // Edge values still count as inside the scene: x equal to sceneWidth passes this check.
        if (x < 0 || x > sceneWidth || y < 0 || y > sceneHeight) return false;

        for (int i = 0; i < hitBoxes[sceneId].length; i++) {
            int inhibitLeft = hitBoxes[sceneId][i][0];
            int inhibitTop = hitBoxes[sceneId][i][1];
            int inhibitRight = hitBoxes[sceneId][i][2];
            int inhibitBottom = hitBoxes[sceneId][i][3];
            // Strict comparisons keep a box's own edges walkable: scene 0's box 0,0,200,71 blocks
            // 100,70 but not 100,71.
            if ((x > inhibitLeft) & (x < inhibitRight) & (y > inhibitTop) & (y < inhibitBottom)) return false;
        }
        return true;
    }

    //处理地图，角色，npc 位移。
    int cameraX, cameraY;

    /**
     * The shift is not clamped; canMoveTo can check the result.
     */
    public void moveCamera(int dx, int dy) {
        cameraX += dx;
        cameraY += dy;
    }

    public void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    public int getCameraX() {
        return cameraX;
    }

    public int getCameraY() {
        return cameraY;
    }

    //true when the view position lies outside the scene.
    public boolean canMoveTo(int x, int y) { //view moving..
        // A valid camera x runs from 0 to sceneWidth minus screenWidth, and y likewise. A screen
        // wider than the scene leaves that range empty, so every position returns true.
        if (x >= 0 && x <= sceneWidth - GameCanvas.screenWidth && y >= 0 && y <= sceneHeight - GameCanvas.screenHeight)
            return false;
        else return true;
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    //test rect collide.
    public Portal findPortal(int x0, int y0, int direction) {
        Portal portalMet = null;
        int left, up, right, down;

        //char's left, up, right, down position(rect to rect collide
        for (int i = 0; i < portalCount; i++) {
            Portal portal = portals[i];
            //set default boundary.
            left = portal.x - 16;
            up = portal.y - 16;
            right = portal.x + 16;
            down = portal.y + 16;

            // Types 0 and 1 get a box 64 wide and 24 high; types 2 and 3 get one 24 wide and 64
            // high. A type-3 portal at 196,147 spans x 184 to 208 and y 115 to 179, exclusive.
            if (portal.type == 0) {
                left = portal.x - 32;
                right = portal.x + 32;
                up = portal.y - 12;
                down = portal.y + 12;
            } else if (portal.type == 1) {
                left = portal.x - 32;
                right = portal.x + 32;
                up = portal.y - 12;
                down = portal.y + 12;
            } else if (portal.type == 2) {
                left = portal.x - 12;
                right = portal.x + 12;
                up = portal.y - 32;
                down = portal.y + 32;
            } else if (portal.type == 3) {
                left = portal.x - 12;
                right = portal.x + 12;
                up = portal.y - 32;
                down = portal.y + 32;
            }

            // A portal can match only when its type equals the given direction. The first match in
            // array order wins, and null means none matched.
            if (direction == portal.type) {
                if ((x0 > left) & (x0 < right) & (y0 > up) & (y0 < down)) {
                    portalMet = portal;
                    break;
                }
            }
        }
        return portalMet;
    }

    /**
     * Searches the live portals in order for the first matching id; returns null if none match.
     */
    public Portal findPortalById(int idNeed) {
        Portal portal1 = null;
        Portal[] portals1 = portals;
        for (int i = 0; i < portalCount; i++) {
            Portal portal = portals1[i];
            if (portal.id == idNeed) {
                portal1 = portal;
                break;
            } else continue;
        }
        return portal1;
    }

    /**
     * Always drops the last live portal, whatever its id; portalCount must be above 0.
     */
    public void removePortal() {
        --portalCount;
        portals[portalCount].clear();
    }

    /**
     * idx is an array index, not a portal id.
     */
    public void setPortalPosition(int idx, int x0, int y0) {
        portals[idx].x = x0;
        portals[idx].y = y0;
    }

    public void setNpcPosition(int idx, int x, int y) {
        npcs[idx].x = x;
        npcs[idx].y = y;
    }

    public void drawNpc(Npc npc) {
        // A spriteIndex of -1 means no sprite. The image's bottom centre goes at the NPC point, so
        // npc.y marks the base of the figure.
        if ((npc.spriteIndex != -1)) {
            //draw bottom center.
            if (sprites[npc.spriteIndex] != null) {
                GameCanvas.drawImage(sprites[npc.spriteIndex], npc.x - cameraX, npc.y - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    public void drawNpcs() {
        for (int i = 0; i < npcCount; i++) {
            // Returns at the first null slot, so NPCs after a gap are not drawn either.
            if (npcs[i] == null) return;
            drawNpc(npcs[i]);
        }
    }

    //return true,可以向要求方向走。false，不能向此方向行走。
    public boolean isNpcClear(int x0, int y0) {
        for (int i = 0; i < npcCount; i++) {
            // Blocks points strictly within 10 pixels on both axes: an NPC at 63,170 blocks x 54
            // to 72 and y 161 to 179.
            if ((x0 > npcs[i].x - 10) & (x0 < npcs[i].x + 10)
                    & (y0 > npcs[i].y - 10) & (y0 < npcs[i].y + 10)) return false;
        }
        return true;
    }

    /**
     * Drops the image references; loadScene must run again before render or drawNpc use them.
     */
    public void releaseImages() {
        background = null;
        sprites = null;
    }
}
