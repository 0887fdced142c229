/*
 * Keeps up to ten monsters in a fixed slot array, spawns them with stats derived from type and
 * quality, runs a per-monster state machine each update and draws them from per-type sprite
 * sheets. add fills the next slot and loads the type's sheet once; updateAll then calls updateAi
 * and drawMonster for every monster whose screen position lies inside the screen. updateAi
 * advances one state and frame per call: setState resets frame and countdown, and the next call
 * runs an entry branch that arms the new countdown. checkPlayerHit puts monsters inside a box on
 * the hero's facing side into stateShoot, where updateAi applies damage, spawns a Toggle effect
 * and sends a killed monster through stateReward toward respawn. Drawing maps state and direction
 * through frameMap into the per-type sequence and rectangle tables.
 */
import javax.microedition.lcdui.Image;

public class ObjectLayer
{
	/**
	 * Capacity of monsters, read only by the constructor, so changing it afterwards does not
	 * resize the array.
	 */
	int maxMonsters=10;
	/**
	 * Number of slots filled by add since the last clear; every loop runs over 0..monsterCount-1
	 * and includes inactive monsters, which keep their slot.
	 */
	public int monsterCount;
	/**
	 * A monster's index here equals its slot field.
	 */
	PlayerState[] monsters;
	
	/**
	 * One sprite sheet per monster type, indexed by type, loaded lazily by add and shared by every
	 * monster of that type; the four entries match types 0 to 3.
	 */
	public Image[] images;

	
	/**
	 * Scratch field that selectRects overwrites and returns; each row is {source x, source y,
	 * width, height, draw offset x, draw offset y}, as drawMonster reads it.
	 */
	private int[][] frameRects;
	/**
	 * Scratch field that selectSequences overwrites and returns, laid out as its doc describes.
	 */
	private  int[][][] frameSequences;
	
	//动画方向
	public int direction = 0;
	
	/**
	 * State values stored in PlayerState.state; frameMap rows follow this order.
	 */
	public final int stateIdle = 0;
	public final int stateWalk = 1;
	public final int stateChase = 2;
	public final int stateWait = 3;
	public final int stateFlee = 4;
	public final int stateHurt = 5;
	public final int stateShoot = 6;
	public final int stateReward = 7;
	public final int stateDead = 8;
	
	/**
	 * Row is the state, column the direction 0 to 3, value an index into the outer level of
	 * selectSequences; for example stateShoot facing 2 gives 18. stateHurt reuses the idle indexes
	 * 0 to 3, and the rows for stateFlee and stateDead are empty. With the sequence tables, walk
	 * and chase point at two-frame sequences while idle, wait, hurt, shoot and reward point at
	 * one-frame ones.
	 */
	private int[][] frameMap ={{0,1,2,3},{4,5,6,7},{8,9,10,11},{12,13,14,15},{},{0,1,2,3},{16,17,18,19},{20,21,22,23},{}};
	
 
	
	public int maxEffects = 5;
	/**
	 * Ring of maxEffects hit effects; effectIndex is the next slot to write and wraps to 0, so the
	 * sixth hit replaces the first Toggle.
	 */
	Toggle[] effects;
	public int effectIndex=0;
	
	/**
	 * Starts with an empty monster table and effect ring; images stay null until add loads one per
	 * type.
	 */
	public ObjectLayer()
	{
		monsters = new PlayerState[maxMonsters];
		monsterCount=0;
		images = new Image[4];
		
		effects = new Toggle[maxEffects];
		effectIndex=0;
		
	}

				
	/**
	 * Spawns a monster into slot monsterCount and increments the count only at the end, so every
	 * field write in the switch uses the same index. Type picks base stats and the sprite sheet;
	 * quality scales hp, damage, armor and rewards. A type outside 0 to 3 matches no case, so it
	 * is still counted and activated but gets none of the per-type stats and no image. Slots are
	 * not reused: a deactivated monster keeps its slot until clear.
	 */
	public void add(int monstertype,int quality,int x,int y,int dir)
	{
		monsters[monsterCount]=new PlayerState();
		// slot holds the slot index; deactivate and isFree depend on this.
		monsters[monsterCount].slot=monsterCount;
		
		monsters[monsterCount].type=monstertype;
		monsters[monsterCount].quality=quality;
		
		// posX and posY are the current position; homeX and homeY keep the spawn point.
		monsters[monsterCount].posX = x;
		monsters[monsterCount].posY = y;
		monsters[monsterCount].homeX = x;
		monsters[monsterCount].homeY = y;
		monsters[monsterCount].direction = dir;
		
		monsters[monsterCount].active=true;
		
		switch(monstertype)
		{
			// Type 0 has sightRange 32 against 192 for the other types, so the sight check in
			// updateAi only switches it to approach mode when the hero is much closer. In every
			// case attackWidth equals halfSize and attackReach equals attackRange.
			case 0:
				monsters[monsterCount].halfSize = 20;
				monsters[monsterCount].wanderRange = 144 ;
		        monsters[monsterCount].sightRange = 32 ;
		        monsters[monsterCount].attackRange = 20 ;
		        monsters[monsterCount].attackWidth = monsters[monsterCount].halfSize-0 ;
		        monsters[monsterCount].attackReach = monsters[monsterCount].attackRange ;
		        monsters[monsterCount].walkSpeed = 3;
		        monsters[monsterCount].chaseSpeed = 3;
		        monsters[monsterCount].health = 10;
		        // Worked for type 0, quality 2: maxHp and hp 160, attackDamage 36, armor 3,
		        // expReward 4 plus randomRange(10,50). For type 1, quality 3, armor is 3/4 = 0.
		        monsters[monsterCount].maxHp = 100 + monsters[monsterCount].quality*30;
		        monsters[monsterCount].hp = monsters[monsterCount].maxHp;
				monsters[monsterCount].attackDamage = 16 + monsters[monsterCount].quality*10;
		        monsters[monsterCount].armor = 2+monsters[monsterCount].quality/2;
		        monsters[monsterCount].expReward = monsters[monsterCount].quality*2+GameCanvas.randomRange(10,50);
		        // The sheet is loaded only for the first monster of a type; the resource name is
		        // "monster0" followed by the type number.
		        if(images[monsters[monsterCount].type]==null)
		        	images[monsters[monsterCount].type]=GameCanvas.loadImage("monster0"+monsters[monsterCount].type);
			break;
			case 1:
				monsters[monsterCount].halfSize = 20;
				monsters[monsterCount].wanderRange = 192 ;
		        monsters[monsterCount].sightRange = 192 ;
		        monsters[monsterCount].attackRange = 20 ;
		        monsters[monsterCount].attackWidth = monsters[monsterCount].halfSize-0 ;
		        monsters[monsterCount].attackReach = monsters[monsterCount].attackRange ;
		        monsters[monsterCount].walkSpeed = 3;
		        monsters[monsterCount].chaseSpeed = 3;
		        monsters[monsterCount].health = 5;
		        monsters[monsterCount].maxHp = 100 + monsters[monsterCount].quality*15;
		        monsters[monsterCount].hp = monsters[monsterCount].maxHp;
				monsters[monsterCount].attackDamage = 22 + monsters[monsterCount].quality*10;
				monsters[monsterCount].armor = 0+monsters[monsterCount].quality/4;
				monsters[monsterCount].expReward = monsters[monsterCount].quality*2+GameCanvas.randomRange(30,50);
				 if(images[monsters[monsterCount].type]==null)
			        	images[monsters[monsterCount].type]=GameCanvas.loadImage("monster0"+monsters[monsterCount].type);
			break;
			case 2:
				monsters[monsterCount].halfSize = 20;
				monsters[monsterCount].wanderRange = 192 ;
		        monsters[monsterCount].sightRange = 192 ;
		        monsters[monsterCount].attackRange = 20 ;
		        monsters[monsterCount].attackWidth = monsters[monsterCount].halfSize-0 ;
		        monsters[monsterCount].attackReach = monsters[monsterCount].attackRange ;
		        monsters[monsterCount].walkSpeed = 3;
		        monsters[monsterCount].chaseSpeed = 3;
		        monsters[monsterCount].health = 5;
		        monsters[monsterCount].maxHp = 200 + monsters[monsterCount].quality*20;
		        monsters[monsterCount].hp = monsters[monsterCount].maxHp;
				monsters[monsterCount].attackDamage = 30 + monsters[monsterCount].quality*10;
				monsters[monsterCount].armor = 0+monsters[monsterCount].quality/2;
				monsters[monsterCount].expReward = monsters[monsterCount].quality*2+GameCanvas.randomRange(30,60);
				 if(images[monsters[monsterCount].type]==null)
			        	images[monsters[monsterCount].type]=GameCanvas.loadImage("monster0"+monsters[monsterCount].type);
			break;
			// Type 3 has ten times the base hp of type 0, speed 5 and armor equal to quality; for
			// quality 1 that is hp 2020, damage 60, armor 1. On death updateAi starts a script for
			// this type instead of paying out rewards.
			case 3:
				monsters[monsterCount].halfSize = 20;
				monsters[monsterCount].wanderRange = 192 ;
		        monsters[monsterCount].sightRange = 192 ;
		        monsters[monsterCount].attackRange = 25 ;
		        monsters[monsterCount].attackWidth = monsters[monsterCount].halfSize-0 ;
		        monsters[monsterCount].attackReach = monsters[monsterCount].attackRange ;
		        monsters[monsterCount].walkSpeed = 5;
		        monsters[monsterCount].chaseSpeed = 5;
		        monsters[monsterCount].health = 3;
		        monsters[monsterCount].maxHp = 2000 + monsters[monsterCount].quality*20;
		        monsters[monsterCount].hp = monsters[monsterCount].maxHp;
				monsters[monsterCount].attackDamage = 50 + monsters[monsterCount].quality*10;
				monsters[monsterCount].armor = 0+monsters[monsterCount].quality;
				monsters[monsterCount].expReward = monsters[monsterCount].quality*5+GameCanvas.randomRange(30,60);
				 if(images[monsters[monsterCount].type]==null)
			        	images[monsters[monsterCount].type]=GameCanvas.loadImage("monster0"+monsters[monsterCount].type);
			break;
		}
		
		
		// Incremented after the switch so that monsterCount indexed the new monster throughout its
		// setup.
		monsterCount++;
	}
	 
	/**
	 * Returns the rectangle table for a type, building fresh arrays on every call; drawMonster
	 * calls it once per draw. Types 0 to 2 use identical tables with rows 0 to 28, type 3 has its
	 * own with rows 0 to 30. An unknown type matches no case and returns whatever frameRects last
	 * held, which is null before any known type has been selected.
	 */
	private int[][] selectRects(int monstertype)
	{
		switch (monstertype)
        {
            case 0:
            	
            	// Example: row 4, {29,0,26,16,-11,-12}, cuts a 26 by 16 region starting at x 29, y
            	// 0 of the sheet and draws it with its top-left corner 11 left of and 12 above the
            	// monster's position.
            	frameRects =new int[][]
            	{
            		  new int[]{0,0,26,17,-11,-13}, new int[]{0,18,25,16,-11,-12}, new int[]{0,0,26,17,-11,-13}, new int[]{0,18,25,16,-11,-12}, new int[]{29,0,26,16,-11,-12},
            		  new int[]{59,0,22,18,-10,-13}, new int[]{30,18,23,17,-10,-13}, new int[]{59,18,21,17,-8,-14}, new int[]{29,0,26,16,-11,-12},
            		  new int[]{59,0,22,18,-10,-13}, new int[]{30,18,23,17,-10,-13}, new int[]{59,18,21,17,-8,-14}, new int[]{88,18,24,17,-8,-13},
            		  new int[]{88,18,24,17,-8,-13}, new int[]{88,0,26,17,-14,-12}, new int[]{88,0,26,17,-14,-12}, new int[]{88,18,24,17,-8,-13},
            		  new int[]{88,18,24,17,-8,-13}, new int[]{88,0,26,17,-14,-12}, new int[]{88,0,26,17,-14,-12}, new int[]{120,0,31,18,-18,-16},
            		  new int[]{121,19,29,18,-7,-13}, new int[]{120,0,31,18,-18,-16}, new int[]{121,19,29,18,-7,-13}, new int[]{88,18,24,17,-7,-13},
            		  new int[]{88,0,26,17,-15,-12}, new int[]{88,18,24,17,-7,-13}, new int[]{88,0,26,17,-15,-12}, new int[]{156,20,24,17,-11,-13}
            	};
            	
            break;
            case 1:
            	
            	frameRects =new int[][]
            	{
            		  new int[]{0,0,26,17,-11,-13}, new int[]{0,18,25,16,-11,-12}, new int[]{0,0,26,17,-11,-13}, new int[]{0,18,25,16,-11,-12}, new int[]{29,0,26,16,-11,-12},
            		  new int[]{59,0,22,18,-10,-13}, new int[]{30,18,23,17,-10,-13}, new int[]{59,18,21,17,-8,-14}, new int[]{29,0,26,16,-11,-12},
            		  new int[]{59,0,22,18,-10,-13}, new int[]{30,18,23,17,-10,-13}, new int[]{59,18,21,17,-8,-14}, new int[]{88,18,24,17,-8,-13},
            		  new int[]{88,18,24,17,-8,-13}, new int[]{88,0,26,17,-14,-12}, new int[]{88,0,26,17,-14,-12}, new int[]{88,18,24,17,-8,-13},
            		  new int[]{88,18,24,17,-8,-13}, new int[]{88,0,26,17,-14,-12}, new int[]{88,0,26,17,-14,-12}, new int[]{120,0,31,18,-18,-16},
            		  new int[]{121,19,29,18,-7,-13}, new int[]{120,0,31,18,-18,-16}, new int[]{121,19,29,18,-7,-13}, new int[]{88,18,24,17,-7,-13},
            		  new int[]{88,0,26,17,-15,-12}, new int[]{88,18,24,17,-7,-13}, new int[]{88,0,26,17,-15,-12}, new int[]{156,20,24,17,-11,-13}
            	};
            	
            break;
            case 2:
            	frameRects =new int[][]
            	{
            		  new int[]{0,0,26,17,-11,-13}, new int[]{0,18,25,16,-11,-12}, new int[]{0,0,26,17,-11,-13}, new int[]{0,18,25,16,-11,-12}, new int[]{29,0,26,16,-11,-12},
            		  new int[]{59,0,22,18,-10,-13}, new int[]{30,18,23,17,-10,-13}, new int[]{59,18,21,17,-8,-14}, new int[]{29,0,26,16,-11,-12},
            		  new int[]{59,0,22,18,-10,-13}, new int[]{30,18,23,17,-10,-13}, new int[]{59,18,21,17,-8,-14}, new int[]{88,18,24,17,-8,-13},
            		  new int[]{88,18,24,17,-8,-13}, new int[]{88,0,26,17,-14,-12}, new int[]{88,0,26,17,-14,-12}, new int[]{88,18,24,17,-8,-13},
            		  new int[]{88,18,24,17,-8,-13}, new int[]{88,0,26,17,-14,-12}, new int[]{88,0,26,17,-14,-12}, new int[]{120,0,31,18,-18,-16},
            		  new int[]{121,19,29,18,-7,-13}, new int[]{120,0,31,18,-18,-16}, new int[]{121,19,29,18,-7,-13}, new int[]{88,18,24,17,-7,-13},
            		  new int[]{88,0,26,17,-15,-12}, new int[]{88,18,24,17,-7,-13}, new int[]{88,0,26,17,-15,-12}, new int[]{156,20,24,17,-11,-13}
            	};
            	
            	
            break;
            case 3:
            	
            	// Type 3 frames are taller, 28 to 31 pixels, with y offsets near -27, so its
            	// sprite is drawn almost entirely above the position point.
            	frameRects =new int[][]
            	{
            		  new int[]{0,0,22,28,-10,-27}, new int[]{0,36,22,29,-12,-26}, new int[]{0,0,22,28,-10,-27}, new int[]{0,36,22,29,-12,-26}, new int[]{0,0,22,28,-10,-27},
            		  new int[]{29,0,22,30,-10,-27}, new int[]{0,36,22,29,-12,-26}, new int[]{29,35,23,29,-12,-26}, new int[]{0,0,22,28,-10,-27},
            		  new int[]{29,0,22,30,-10,-27}, new int[]{0,36,22,29,-12,-26}, new int[]{29,35,23,29,-12,-26}, new int[]{29,0,22,30,-13,-27},
            		  new int[]{29,0,22,30,-13,-27}, new int[]{29,35,23,29,-9,-27}, new int[]{29,35,23,29,-9,-27}, new int[]{29,0,22,30,-13,-27},
            		  new int[]{29,0,22,30,-13,-27}, new int[]{29,35,23,29,-9,-27}, new int[]{29,35,23,29,-9,-27}, new int[]{60,0,21,31,-3,-27},
            		  new int[]{60,34,21,31,-17,-27}, new int[]{60,0,21,31,-3,-27}, new int[]{60,34,21,31,-17,-27}, new int[]{29,0,22,30,-13,-27},
            		  new int[]{29,35,23,29,-9,-27}, new int[]{29,0,22,30,-13,-27}, new int[]{29,35,23,29,-9,-27}, new int[]{60,0,21,31,-3,-27},
            		  new int[]{60,34,21,31,-17,-27}
            	};
            	
            break;
            
        }
      
		return frameRects;
	}

	
	/**
	 * Outer index is the value from frameMap, next the animation frame, innermost the
	 * layers to draw, ended by -1. Unknown types behave as in selectRects.
	 */
	private int[][][] selectSequences(int monstertype )
    {
       // Every innermost sequence holds one rectangle index padded with -1, so drawMonster draws
       // one layer per frame. Outer indexes 16 to 19 (shoot) use rectangles 24 to 27; 20 to 23
       // (reward) all use rectangle 28 for types 0 to 2, while type 3 alternates 28 and 29. Like
       // selectRects this allocates new arrays on every call, and frameCount calls it too, so one
       // updateAi step can build the table more than once.
       switch (monstertype)
        {
            case 0:
            	frameSequences=new int[][][]
            			{
            					new int[][]{ new int[] { 0, -1,-1 } }, new int[][]{ new int[] { 1, -1,-1 } }, new int[][]{ new int[] { 2, -1,-1 } }, new int[][]{ new int[] { 3, -1,-1 } }, new int[][]{ new int[] { 4, -1,-1 }, new int[] { 5, -1,-1 } }, new int[][]{ new int[] { 6, -1,-1 }, new int[] { 7, -1,-1 } }, new int[][]{ new int[] { 8, -1,-1 }, new int[] { 9, -1,-1 } }, new int[][]{ new int[] {10, -1,-1 }, new int[] { 11, -1,-1 } }, new int[][]{ new int[] { 12, -1,-1 }, new int[] { 13, -1,-1 } }, new int[][]{ new int[] { 14, -1,-1 }, new int[] { 15, -1,-1 } }, new int[][]{ new int[] { 16, -1,-1 }, new int[] { 17, -1,-1 } }, new int[][]{ new int[] { 18, -1,-1 }, new int[] { 19, -1,-1 } }, new int[][]{ new int[] { 20, -1,-1 } }, new int[][]{ new int[] { 21, -1,-1 } }, new int[][]{ new int[] { 22, -1,-1 } }, new int[][]{ new int[] { 23, -1,-1 } }, new int[][]{ new int[] { 24, -1,-1 } }, new int[][]{ new int[] { 25, -1,-1 } }, new int[][]{ new int[] { 26, -1,-1 } }, new int[][]{ new int[] { 27, -1,-1 } }, new int[][]{ new int[] { 28, -1,-1 } }, new int[][]{ new int[] { 28, -1,-1 } }, new int[][]{ new int[] { 28, -1,-1 } }, new int[][]{ new int[] { 28, -1,-1 } }
            			};
            break;
            case 1:
            	frameSequences=new int[][][]
            			{
            					new int[][]{ new int[] { 0, -1,-1 } }, new int[][]{ new int[] { 1, -1,-1 } }, new int[][]{ new int[] { 2, -1,-1 } }, new int[][]{ new int[] { 3, -1,-1 } }, new int[][]{ new int[] { 4, -1,-1 }, new int[] { 5, -1,-1 } }, new int[][]{ new int[] { 6, -1,-1 }, new int[] { 7, -1,-1 } }, new int[][]{ new int[] { 8, -1,-1 }, new int[] { 9, -1,-1 } }, new int[][]{ new int[] {10, -1,-1 }, new int[] { 11, -1,-1 } }, new int[][]{ new int[] { 12, -1,-1 }, new int[] { 13, -1,-1 } }, new int[][]{ new int[] { 14, -1,-1 }, new int[] { 15, -1,-1 } }, new int[][]{ new int[] { 16, -1,-1 }, new int[] { 17, -1,-1 } }, new int[][]{ new int[] { 18, -1,-1 }, new int[] { 19, -1,-1 } }, new int[][]{ new int[] { 20, -1,-1 } }, new int[][]{ new int[] { 21, -1,-1 } }, new int[][]{ new int[] { 22, -1,-1 } }, new int[][]{ new int[] { 23, -1,-1 } }, new int[][]{ new int[] { 24, -1,-1 } }, new int[][]{ new int[] { 25, -1,-1 } }, new int[][]{ new int[] { 26, -1,-1 } }, new int[][]{ new int[] { 27, -1,-1 } }, new int[][]{ new int[] { 28, -1,-1 } }, new int[][]{ new int[] { 28, -1,-1 } }, new int[][]{ new int[] { 28, -1,-1 } }, new int[][]{ new int[] { 28, -1,-1 } }
            			};
            break;
            case 2:
            	frameSequences=new int[][][]
            			{
            					new int[][]{ new int[] { 0, -1,-1 } }, new int[][]{ new int[] { 1, -1,-1 } }, new int[][]{ new int[] { 2, -1,-1 } }, new int[][]{ new int[] { 3, -1,-1 } }, new int[][]{ new int[] { 4, -1,-1 }, new int[] { 5, -1,-1 } }, new int[][]{ new int[] { 6, -1,-1 }, new int[] { 7, -1,-1 } }, new int[][]{ new int[] { 8, -1,-1 }, new int[] { 9, -1,-1 } }, new int[][]{ new int[] {10, -1,-1 }, new int[] { 11, -1,-1 } }, new int[][]{ new int[] { 12, -1,-1 }, new int[] { 13, -1,-1 } }, new int[][]{ new int[] { 14, -1,-1 }, new int[] { 15, -1,-1 } }, new int[][]{ new int[] { 16, -1,-1 }, new int[] { 17, -1,-1 } }, new int[][]{ new int[] { 18, -1,-1 }, new int[] { 19, -1,-1 } }, new int[][]{ new int[] { 20, -1,-1 } }, new int[][]{ new int[] { 21, -1,-1 } }, new int[][]{ new int[] { 22, -1,-1 } }, new int[][]{ new int[] { 23, -1,-1 } }, new int[][]{ new int[] { 24, -1,-1 } }, new int[][]{ new int[] { 25, -1,-1 } }, new int[][]{ new int[] { 26, -1,-1 } }, new int[][]{ new int[] { 27, -1,-1 } }, new int[][]{ new int[] { 28, -1,-1 } }, new int[][]{ new int[] { 28, -1,-1 } }, new int[][]{ new int[] { 28, -1,-1 } }, new int[][]{ new int[] { 28, -1,-1 } }
            			};
            break;
            case 3:
            	frameSequences=new int[][][]
            			{
            					new int[][]{ new int[] { 0, -1,-1 } }, new int[][]{ new int[] { 1, -1,-1 } }, new int[][]{ new int[] { 2, -1,-1 } }, new int[][]{ new int[] { 3, -1,-1 } }, new int[][]{ new int[] { 4, -1,-1 }, new int[] { 5, -1,-1 } }, new int[][]{ new int[] { 6, -1,-1 }, new int[] { 7, -1,-1 } }, new int[][]{ new int[] { 8, -1,-1 }, new int[] { 9, -1,-1 } }, new int[][]{ new int[] {10, -1,-1 }, new int[] { 11, -1,-1 } }, new int[][]{ new int[] { 12, -1,-1 }, new int[] { 13, -1,-1 } }, new int[][]{ new int[] { 14, -1,-1 }, new int[] { 15, -1,-1 } }, new int[][]{ new int[] { 16, -1,-1 }, new int[] { 17, -1,-1 } }, new int[][]{ new int[] { 18, -1,-1 }, new int[] { 19, -1,-1 } }, new int[][]{ new int[] { 20, -1,-1 } }, new int[][]{ new int[] { 21, -1,-1 } }, new int[][]{ new int[] { 22, -1,-1 } }, new int[][]{ new int[] { 23, -1,-1 } }, new int[][]{ new int[] { 24, -1,-1 } }, new int[][]{ new int[] { 25, -1,-1 } }, new int[][]{ new int[] { 26, -1,-1 } }, new int[][]{ new int[] { 27, -1,-1 } }, new int[][]{ new int[] { 28, -1,-1 } }, new int[][]{ new int[] { 29, -1,-1 } }, new int[][]{ new int[] { 28, -1,-1 } }, new int[][]{ new int[] { 29, -1,-1 } }
            			};
            break;
        }

       return frameSequences;
    }
	
	 
	/**
	 * True when the point lies inside any active monster's footprint; no monster is excluded, so a
	 * monster's own position counts as blocked.
	 */
	public boolean isBlocked(int startX,int startY)
	{
		for(int index=0;index<monsterCount;index++)
		{
			if(!monsters[index].active)
				continue;
			// Half-width is halfSize and half-height halfSize/2, bounds exclusive; with halfSize 20 a
			// monster at (50,60) covers x 31..69 and y 51..69.
			if(startX>monsters[index].posX-monsters[index].halfSize && 
				startX<monsters[index].posX+monsters[index].halfSize && 
				startY> monsters[index].posY - monsters[index].halfSize/2 &&
				startY< monsters[index].posY + monsters[index].halfSize/2)
			{
				return true;
			}
		}
		return false;
	}

	
	
	/**
	 * Facing and position come from the GameView's hero rather than the argument. Each monster
	 * whose box overlaps a rectangle on the hero's facing side is put into stateShoot and turned
	 * toward the hero; updateAi applies the damage on a later call. Inactive monsters and monsters
	 * in stateReward are skipped, so a dying monster cannot be hit again.
	 */
	public void checkPlayerHit(Hero hero)
	{
		int facing=  ((GameView) GameCanvas.instance.screen).hero.facing;
		int distX = ((GameView) GameCanvas.instance.screen).heroX();
		int distY = ((GameView) GameCanvas.instance.screen).heroY();
		int state = hero.state;
		int distW = 15;
		int distH = 20;

        
		// Every listed facing sets the same 15 by 25 box; a facing outside 0 to 3 keeps 15 by 20
		// but then matches none of the branches below, so no monster is hit.
		switch (facing)
		{
            case 0:
            	distW = 15;
        		distH = 25;
                break;
            case 1:
            	distW = 15;
        		distH = 25;
                break;
            case 2:
            	distW = 15;
        		distH = 25;
                break;
            case 3:
            	distW = 15;
        		distH = 25;
                break;
           
        }
		for(int i=0;i<monsterCount;i++)
		{
			if(!monsters[i].active)
				continue;
			if(monsters[i].state==7)
				continue;	
			// Zeroed before each monster is tested, and this is the direction every hit effect in
			// updateAi receives.
			direction = 0;
			int monsterminX = monsters[i].posX;
			int monsterminZ = monsters[i].posY;
			int dist = monsters[i].halfSize;
			int dist2=monsters[i].halfSize/2;
			if (facing ==0)
            {
				
				 // Facing 0: the box spans distY-25 to distY and distX±15, tested against the
				 // monster's halfSize by halfSize/2 half-extents. Example: hero at (100,200) gives y
				 // 175..200, x 85..115.
				 if(monsterminZ+dist2> distY -distH && 
						 monsterminZ- dist2 < distY &&
						 monsterminX - dist < distX +distW &&
						monsterminX + dist > distX -distW )
				 {
					 setState(monsters[i],6);
					 setDirection(monsters[i],1);
				 }
            }
			else if (facing == 1)
            {
				// Facing 1 mirrors facing 0 below the hero: y from distY to distY+25, x within
				// distX±15; a hero at (100,200) gives y 200..225, x 85..115.
				if(monsterminZ- dist2 < distY +distH &&
						monsterminZ + dist2 > distY &&
						monsterminX - dist < distX +distW &&
						monsterminX + dist > distX -distW )
					  {
						setState(monsters[i],6);
						setDirection(monsters[i],0);
					  }
            }
			else if (facing == 2)
            {
            	// Sideways facings swap the roles: the box reaches distH (25) to the left in x and
            	// runs from distY-30 to distY+15 in y. A hero at (100,200) gives x 75..100, y
            	// 170..215.
            	if(monsterminX + dist > distX -  distH &&
            			monsterminX - dist < distX &&
            			monsterminZ - dist2 < distY + distW &&
            			monsterminZ + dist2 > distY - 2 * distW )
            	{
            		setState(monsters[i],6);
					setDirection(monsters[i],3);
            	}
            }
			else if (facing == 3)
            {
            	// Mirror of facing 2 on the right: for a hero at (100,200) the box is x 100..125,
            	// y 170..215.
            	if(monsterminX + dist > distX &&
            			monsterminX - dist < distX + distH &&
            			monsterminZ - dist2 < distY + distW &&
            			monsterminZ + dist2 > distY - 2 * distW )
            	{
            		setState(monsters[i],6);
					setDirection(monsters[i],2);
            	}
            }
			
			
		}
		
	}
	
	/**
	 * Zero counts as dead; stateShoot calls this right after applying damage.
	 */
	public boolean isDead(PlayerState player)
    {
        if (player.hp <= 0)
        {
            return true;
        }
        return false;
    }
	
	/**
	 * True when the point is outside every other active monster's square of half-size halfSize;
	 * returns false at the first overlap. Example: a monster with halfSize 20 at (50,60) blocks x
	 * 31..69 and y 41..79.
	 */
	public boolean isFree(PlayerState player, int distX, int distZ)
	{
		for(int i=0;i<monsterCount;i++)
		{
			if(!monsters[i].active)
				continue;
			if(monsters[i].slot==player.slot)
				continue;
			// Unlike isBlocked, both half-extents are halfSize; the monster whose slot matches player
			// is skipped so it does not block itself.
			if(distX > monsters[i].posX - monsters[i].halfSize && 
					distX < monsters[i].posX + monsters[i].halfSize && 
					distZ > monsters[i].posY - monsters[i].halfSize &&
					distZ < monsters[i].posY + monsters[i].halfSize)
			 {
				return false;
			 }
		}
		return true;
	}
	
	/**
	 * Only clears active; state, hp and position stay, and updateAi keeps processing the monster
	 * through its inactive respawn branch.
	 */
	public void deactivate(PlayerState player)
    {
        if (player.active)
        {
        	// Indexes by slot, which add set, so player must come from
        	// this layer.
        	monsters[player.slot].active=false;
        }
    }

	/**
	 * Nulls the filled slots and resets the count, so the next add starts at slot 0 again; loaded
	 * images stay cached.
	 */
	public void clear()
	{
		for (int i = 0; i < monsterCount; i++)
        {
			monsters[i]=null;
        }
        monsterCount = 0;
	}
	
	public void updateAll()
	{
		// Each monster is updated and then drawn in the same pass, so drawing follows slot order
		// and a later slot paints over an earlier one.
		for (int i = 0; i < monsterCount; i++)
        {
			// Only monsters inside isInMap are updated and drawn, so off-screen ones keep their
			// state and timers. updateAi runs for inactive monsters too so they can respawn;
			// drawMonster skips them.
			if(this.isInMap(monsters[i].posX-((GameView) GameCanvas.instance.screen).tileMap.getCameraX(),monsters[i].posY-((GameView) GameCanvas.instance.screen).tileMap.getCameraY()))
			{
			   updateAi(monsters[i]);
	           drawMonster(monsters[i]);
			}
			
        }
	}
	 
	/**
	 * Second drawing pass: inactive and off-screen monsters are skipped before the test against
	 * the hero's position.
	 */
	public void drawInView()
	{
		for (int i = 0; i < monsterCount; i++)
        {
			if(!monsters[i].active)
				continue;
			if(this.isInMap(monsters[i].posX-((GameView) GameCanvas.instance.screen).tileMap.getCameraX(),monsters[i].posY-((GameView) GameCanvas.instance.screen).tileMap.getCameraY()))
			{
				 // Redraws only monsters within halfSize of the hero horizontally and at or below the
				 // hero's y.
				 if (Math.abs(monsters[i].posX - ((GameView) GameCanvas.instance.screen).heroX()) < monsters[i].halfSize && monsters[i].posY >= ((GameView) GameCanvas.instance.screen).heroY())
			   	 {
	           		 drawMonster(monsters[i]);
				 }
			}
        }
	}
	
	/**
	 * Takes screen coordinates, world position minus camera; both bounds are strict, so a point
	 * exactly at 0 or at screenWidth or screenHeight counts as outside.
	 */
	public boolean isInMap(int x,int y)
	{
		if(0<x && x<GameCanvas.screenWidth && 0<y && y<GameCanvas.screenHeight)
			return true;
		return false;
	}
	
	
	/**
	 * Draws an active monster at its screen position: its health bar first, then each rectangle
	 * named by the current sequence frame, cut from the type's sheet by clipping.
	 */
	public void drawMonster(PlayerState monster)
	{
		if (!monster.active)
            return;
		
		 int locationX = monster.posX-((GameView) GameCanvas.instance.screen).tileMap.getCameraX();
		 int locationZ = monster.posY-((GameView) GameCanvas.instance.screen).tileMap.getCameraY();
		
		 int[][] rects;
		 int[][][] sequences;

		 rects = selectRects(monster.type );
         sequences = selectSequences(monster.type);

         // State picks the frameMap row and direction the column; frame must stay below the chosen
         // sequence's length, which updateAi keeps by wrapping or capping it with frameCount.
         int realFrame = frameMap[monster.state][monster.direction];
         int markMax = sequences[realFrame][monster.frame].length;
         
       //  垂直偏移（血量）
         drawHealthBar(monster,locationX-10, locationZ - rects[1][3] - 3);
         
        for (int p = 0; p < markMax; p++)
        {
            int frame = sequences[realFrame][monster.frame][p];
           
            // -1 ends the layer list, so for sequences like {n,-1,-1} only the first entry is
            // drawn.
            if (frame == -1)
            {
                return;
            }

            int displayX = rects[frame][0];
            int displayY = rects[frame][1];
            int frameWidth = rects[frame][2];
            int frameHeight = rects[frame][3];
            int offsetX = rects[frame][4];
            int offsetY = rects[frame][5];
            int drawX = locationX+offsetX;
            int drawY = locationZ+offsetY;
            int cropX=drawX-displayX;
            int cropY=drawY-displayY;
            // The clip is the destination rectangle and the whole sheet is drawn shifted so the
            // source rectangle lands inside it. Example: type 0, rectangle 4 {29,0,26,16,-11,-12},
            // monster on screen at (100,80): the clip is at (89,68), 26 by 16, and the sheet is
            // drawn at (60,68), so sheet x 29 falls on screen x 89. The full-screen clip is
            // restored after each layer so later drawing is not cut off.
            GameCanvas.setClip(drawX,drawY,frameWidth,frameHeight);
            GameCanvas.drawImage(images[monster.type],cropX,cropY,0);
            GameCanvas.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
        }
        
         
	}
	
	
	/**
	 * Draws a 20 by 4 bar: a dark outline and two one-pixel rows filled in proportion to hp.
	 * drawMonster places it 10 pixels left of the monster and 3 pixels above the height of
	 * rectangle 1. add gives maxHp of at least 100 for non-negative quality, so the division has a
	 * nonzero divisor for those monsters.
	 */
	public void drawHealthBar(PlayerState monster,int drawX,int drawY)
	{
	    int maxWidth = 20;
	    int barHeight = 4;
	    // Example: hp 80 of maxHp 160 gives 80*20/160 = 10 pixels; full health fills
	    // all 20.
	    int barWidth = monster.hp * maxWidth / monster.maxHp;
        GameCanvas.setClip(drawX,drawY,maxWidth,barHeight);
        GameCanvas.graphics.setColor(0x880000);
        GameCanvas.graphics.drawRect(drawX, drawY, maxWidth-1,barHeight-1);
        GameCanvas.graphics.setColor(0xff0000);
        GameCanvas.graphics.fillRect(drawX, drawY+1, barWidth, 1);
        GameCanvas.graphics.setColor(0xdd0000);
        GameCanvas.graphics.fillRect(drawX, drawY+2, barWidth, 1);
        GameCanvas.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
        
	}
	

	
	/**
	 * Steps speed pixels along direction: 0 decreases y, 1 increases y, 2 decreases x, 3 increases
	 * x. When tryMove returns false the monster does not move and takes a new direction from
	 * randomBelow(4), so blocked monsters turn. Any other direction value leaves the monster in
	 * place.
	 */
	public void walk(PlayerState player,int speed)
	{
		if (player.direction == 0)
        {
            if (!((GameView) GameCanvas.instance.screen).tryMove(player, 0, -speed, true))
            {
                player.direction =GameCanvas.randomBelow(4);
            }
        }else if (player.direction == 1)
        {
        	if (!((GameView) GameCanvas.instance.screen).tryMove(player, 0, speed, true))
            {
                player.direction = GameCanvas.randomBelow(4);
            }
        }else if (player.direction == 2)
        {
        	if (!((GameView) GameCanvas.instance.screen).tryMove(player, -speed, 0, true))
            {
                player.direction = GameCanvas.randomBelow(4);
            }
        }else if (player.direction == 3)
        {
        	 if (!((GameView) GameCanvas.instance.screen).tryMove(player, speed, 0, true))
             {
                 player.direction =GameCanvas.randomBelow(4);
             }
        }

	}
	
	
	
	
	/**
	 * Advances one monster by one step. Nothing changes while a script runs, a menu, shop or help
	 * screen is open, the hero is dead or the game is paused, so countdowns freeze then too. The
	 * first call after setState finds enteredState different from state and only records the state
	 * and arms countdown; later calls run the state's logic.
	 */
	public void updateAi(PlayerState me)
	{
		if(((GameView) GameCanvas.instance.screen).script.running || ((GameView) GameCanvas.instance.screen).inMenu || ((GameView) GameCanvas.instance.screen).shopOpen || ((GameView) GameCanvas.instance.screen).helpOpen)
			return;
		if (((GameView) GameCanvas.instance.screen).hero.dead)
			return;
		if(GameCanvas.instance.paused)
			return;
		// active marks a live monster; inactive ones only count down to respawn.
		if (me.active)
		{
			switch (me.state) {
			case stateIdle:
				if (me.enteredState == stateIdle)
				{
					// Example: countdown 3 switches to stateWalk on the fifth call after the entry
					// call. Because setState runs first, the frame++ and modulo below use walk's
					// two-frame count and leave frame at 1.
					if (me.countdown-- < 0)
					{
						setState(me, stateWalk);
					}
					me.frame++;
					// Idle and walk loop their animation by wrapping frame.
					me.frame = me.frame % frameCount(me, me.state,me.direction);
				}
				else
				{
					me.enteredState = me.state;
					me.countdown = GameCanvas.randomBelow(15);
				}
				break;
			case stateWalk:
				if (me.enteredState == stateWalk)
				{
					// aiMode 0: wander, 1: approach the hero, 2: back off
					if (me.aiMode == 0)
					{
						// The wander-range test uses homeX and homeY from add; when countdown runs
						// out first, the monster picks a random direction and idles.
						if (me.posX > me.homeX + me.wanderRange && me.posX < me.homeX - me.wanderRange && me.posY > me.homeY + me.wanderRange && me.posY < me.homeY - me.wanderRange)
						{
							me.direction = GameCanvas.randomBelow(4);
							setState(me, stateIdle);
						}
						else if (me.countdown-- < 0)
						{
							me.direction = GameCanvas.randomBelow(4);
							setState(me, stateIdle);
						}
						else
						{
							walk(me, me.walkSpeed);
							// Within sightRange of the hero, a randomBelow(100) > 30 roll switches to
							// approach mode.
							if (((GameView) GameCanvas.instance.screen).isNear(me, me.sightRange) && GameCanvas.randomBelow(100) > 30)
							{
								me.aiMode = 1;
							}
						}
					}
					else if (me.aiMode == 1)
					{
						// When stepCounter % 10 is 6 to 9 the monster tries pushX first, for 0 to
						// 5 pushY first; either falls back to the other axis when the first push
						// returns false.
						me.stepCounter++;
						// alternate between the two approach moves
						if (me.stepCounter % 10 > 5)
						{
							if (!((GameView) GameCanvas.instance.screen).pushX(me, me.chaseSpeed))
							{
								((GameView) GameCanvas.instance.screen).pushY(me, me.chaseSpeed);
							}
						}
						else if (!((GameView) GameCanvas.instance.screen).pushY(me, me.chaseSpeed))
						{
							((GameView) GameCanvas.instance.screen).pushX(me, me.chaseSpeed);
						}
						// These checks all run in the same call, so a later setState wins:
						// reaching attackRange overrides the idle switch from an expired
						// countdown.
						if (me.countdown-- < 0)
						{
							setState(me, stateIdle);
						}
						if (!((GameView) GameCanvas.instance.screen).isNear(me, me.sightRange))
						{
							me.aiMode = 0;
						}
						if (((GameView) GameCanvas.instance.screen).isNear(me, me.attackRange))
						{
							if (GameCanvas.randomBelow(100) < 50)
							{
								setState(me, stateWait);
							}
							else
							{
								setState(me, stateChase);
							}
						}
					}
					else if (me.aiMode == 2)
					{
						if (me.posX > me.homeX + me.wanderRange && me.posX < me.homeX - me.wanderRange && me.posY > me.homeY + me.wanderRange && me.posY < me.homeY - me.wanderRange)
						{
							me.direction = GameCanvas.randomBelow(4);
							setState(me, stateIdle);
						}
						else if (me.countdown-- < 0)
						{
							me.aiMode = 0;
							setState(me, stateIdle);
						}
						else
						{
							// A negative speed moves against direction while keeping the facing;
							// integer division gives -1 for walkSpeed 3 and -2 for 5.
							walk(me, -me.walkSpeed / 2);
						}
					}
					me.frame++;
					me.frame = me.frame % frameCount(me, me.state,me.direction);
				}
				else
				{
					me.enteredState = me.state;
					me.countdown = GameCanvas.randomBelow(30);
				}
				break;
			case stateChase:
				if (me.enteredState == stateChase)
				{
					// Chase countdown comes from randomBelow(20) at entry; frame climbs to the
					// last of the two chase frames and holds there until the countdown moves to
					// stateWait.
					if (me.countdown-- < 0)
					{
						setState(me, stateWait);
					}
					if (me.frame < frameCount(me, me.state,me.direction) - 1)
					{
						me.frame++;
					}
				}
				else
				{
					me.enteredState = me.state;
					me.countdown = GameCanvas.randomBelow(20);
				}
				break;
			case stateWait:
				if (me.enteredState == stateWait)
				{
					// Wait lasts one call after entry: it calls drawSprite when frame is 0 and
					// moves to stateHurt.
					if (me.frame == 0)
						((GameView) GameCanvas.instance.screen).drawSprite(me);
					setState(me, stateHurt);
				}
				else
				{
					me.enteredState = me.state;
				}
				break;
			case stateHurt:
				if (me.enteredState == stateHurt)
				{
					me.frame = me.frame % frameCount(me, me.state,me.direction);
					me.frame++;
					// The hurt row maps to one-frame sequences, so frame reaches the count on the
					// first call after entry and the state ends at once.
					if (me.frame == frameCount(me, me.state,me.direction))
					{
						// Half the time, with the hero within attackRange, chase again; otherwise
						// walk in aiMode 2 and back off.
						if (GameCanvas.randomBelow(100) < 50 && ((GameView) GameCanvas.instance.screen).isNear(me, me.attackRange))
						{
							setState(me, stateChase);
							break;
						}
						setState(me, stateWalk);
						me.aiMode = 2;
					}
				}
				else
				{
					me.enteredState = me.state;
					me.countdown = 10;
				}
				break;
			case stateShoot:
				if (me.enteredState == stateShoot)
				{
					// Shoot sequences have one frame, so frame wraps to 0 and equals count-1 on
					// the first call after the entry branch; damage is applied once on that call.
					me.frame++;
					me.frame = me.frame % frameCount(me, me.state,me.direction);
					if (me.frame == frameCount(me, me.state,me.direction) - 1)
					{
						// A monster already at or below zero hp takes no more damage, but still
						// spawns an effect carrying its previous damageTaken.
						if (me.hp > 0)
						{
							// Damage is the hero's attackPower plus randomRange(5,10) minus armor.
							// Example: attackPower 5, roll 5, armor 12 gives -2, which becomes a
							// flat 2; damageTaken keeps -2 and is passed to the effect.
							me.damageTaken = ((GameView) GameCanvas.instance.screen).hero.attackPower + GameCanvas.randomRange(5, 10) - me.armor;
							if (me.damageTaken < 0)
							{
								me.hp -= 2;
							}
							else
							{
								me.hp -= me.damageTaken;
							}
						}
						// The effect gets the monster's screen position, this.direction and
						// damageTaken; when the ring is full the oldest slot is overwritten.
						this.effects[effectIndex] = new Toggle();
						this.effects[effectIndex].setState(true, me.posX-((GameView) GameCanvas.instance.screen).tileMap.getCameraX(), me.posY-((GameView) GameCanvas.instance.screen).tileMap.getCameraY(), 0, this.direction, me.damageTaken);
						effectIndex++;
						if(effectIndex>=this.maxEffects)
						{
							effectIndex=0;
						}
						
						// hp at or below zero leads to stateReward; otherwise the monster
						// returns to stateWalk.
						if (isDead(me))
						{
							setState(me, stateReward);
							break;
						}
						setState(me, stateWalk);
					}
				}
				else
				{
					me.enteredState = me.state;
				}
				break;
				
			case stateReward:
				// Reward sequences also have one frame, so the payout below runs on the first call
				// after entry.
				if (me.enteredState == stateReward)
				{
					me.frame++;
					me.frame = me.frame % frameCount(me, me.state,me.direction);
					if (me.frame == frameCount(me, me.state,me.direction) - 1)
					{
						// For type 3 the monster stays active in stateReward after starting script
						// 0; no money, experience or respawn is handled on this path.
						if(me.type==3)
						{
							((GameView) GameCanvas.instance.screen).script.startScript(0);
							((GameView) GameCanvas.instance.screen).script.executeLine();
							break;
						}
						deactivate(me);
						// Example: quality 2 gives randomRange(20,40) coins; quality 0 gives
						// randomRange(0,0). deactivate runs first, so the following setState
						// leaves an inactive monster in stateDead for the respawn branch.
						int drop=GameCanvas.randomRange(me.quality*10,me.quality*20);
						((GameView) GameCanvas.instance.screen).addMoney(drop);
						((GameView) GameCanvas.instance.screen).showMessage("获得"+drop+"金币");
						((GameView) GameCanvas.instance.screen).onTaskProgress(me.type);
						((GameView) GameCanvas.instance.screen).addExp(me.expReward);
						setState(me, stateDead);
					}
				}
				else
				{
					me.enteredState = me.state;
				}
				break;
			case stateDead:
				if (me.enteredState == stateDead)
				{
					if (me.countdown-- < 0)
					{
						// setState leaves enteredState at stateDead and countdown at 0, so the inactive
						// branch reactivates this monster two calls later.
						me.active=false;
						me.hp = me.maxHp;
						setState(me, stateWalk);
					}
				}
				else
				{
					me.enteredState = me.state;
					me.countdown = 30;
				}
				break;
			default:
				break;
			}
		}
		else
		{
			// respawn after a delay
			if (me.enteredState == stateDead)
			{
				// countdown-- < 0 tests before decrementing, so a count of N expires on the N+2nd
				// call; with the 0 that setState leaves, that is the second call.
				if (me.countdown-- < 0)
				{
					me.active=true;
					me.hp = me.maxHp;
					setState(me, stateWalk);
				}
			}
			else
			{
				// After deactivate in stateReward, enteredState is still stateReward, so this call
				// moves enteredState to state (stateDead by then) and arms 120. The monster is active
				// again on the 122nd call after that, in stateWalk at full hp. updateAll only
				// updates on-screen monsters, so the count pauses off screen.
				me.enteredState = me.state;
				me.countdown = 120;
			}
		}
        
	}


	/**
	 * Changes state without touching enteredState, so the next updateAi call sees enteredState !=
	 * state and runs its entry branch, which arms countdown. frame and countdown restart at 0 even when
	 * the state does not change.
	 */
	public void setState( PlayerState me, int nextState)
    {
		me.state = nextState;
		me.frame = 0;
		me.countdown = 0;
    }

	

	public void setDirection(PlayerState me, int dir)
    {
		me.direction = dir;
    }

	


	public void onIdle(PlayerState me)
	{
	
	}
	
	

	/**
	 * dir is not read; the column comes from player.direction. The result is the frame count used to
	 * wrap or end frame.
	 */
	public int frameCount(PlayerState player, int status, int dir)
    {
        int realFrame = frameMap[status][player.direction];
       
        return selectSequences(player.type)[realFrame].length;
      
    }
	
	
	
	/**
	 * x,y is the centre; the outline spans 2*halfSize by halfSize, the same extent isBlocked tests.
	 */
	public void drawBounds(PlayerState player,int x,int y)
    {
        // Example: halfSize 20 centred at (50,60) outlines a box from (30,50), 40 wide and 20
        // high.
        int maxX = player.halfSize;
        int maxY = player.halfSize / 2;

        int startX = x - maxX;
        int startZ = y - maxY;
        int endX = 2 * maxX;
        int endZ = 2 * maxY;
        GameCanvas.setColor(0xff00ff);
        GameCanvas.graphics.drawRect(startX,startZ,endX,endZ);
    }

}
