import javax.microedition.lcdui.Image;

/**
 * Holds the monsters of the current GameView: spawning with per-type stats, a state machine per
 * monster, sprite drawing, health bars and a ring of hit effects.
 */
public class ObjectLayer
{
	/**
	 * Read only by the constructor; changing it later does not resize monsters.
	 */
	int maxMonsters=10;
	public int monsterCount;
	PlayerState[] monsters;
	
	public Image[] images;

	
	private int[][] frameRects;
	private  int[][][] frameSequences;
	
	//动画方向
	public int direction = 0;
	
	/**
	 * State values stored in PlayerState.money; frameMap rows follow this order.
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
	 * One row per state constant in order, one column per direction 0..3; each value indexes the
	 * sequence table. Rows 4 and 8 are empty.
	 */
	private int[][] frameMap ={{0,1,2,3},{4,5,6,7},{8,9,10,11},{12,13,14,15},{},{0,1,2,3},{16,17,18,19},{20,21,22,23},{}};
	
 
	
	/**
	 * Sizes effects and sets the wrap point in updateAi; both uses must agree.
	 */
	public int maxEffects = 5;
	Toggle[] effects;
	public int effectIndex=0;
	
	public ObjectLayer()
	{
		monsters = new PlayerState[maxMonsters];
		monsterCount=0;
		images = new Image[4];
		
		effects = new Toggle[maxEffects];
		effectIndex=0;
		
	}

				
	/**
	 * At most maxMonsters calls between clear() calls; the array is not grown, so the next index
	 * throws. monstertype must be 0..3: it indexes images and picks the sprite tables, and only
	 * those types get stats.
	 */
	public void add(int monstertype,int quality,int x,int y,int dir)
	{
		monsters[monsterCount]=new PlayerState();
		// quality holds the slot index, not the quality argument, which goes to coins; deactivate
		// and isFree depend on this.
		monsters[monsterCount].quality=monsterCount;
		
		monsters[monsterCount].inventoryCount=monstertype;
		monsters[monsterCount].coins=quality;
		
		// timer and score are the current position; attack and x keep the spawn point.
		monsters[monsterCount].timer = x;
		monsters[monsterCount].score = y;
		monsters[monsterCount].attack = x;
		monsters[monsterCount].x = y;
		monsters[monsterCount].dodge = dir;
		
		monsters[monsterCount].locked=true;
		
		switch(monstertype)
		{
			case 0:
				monsters[monsterCount].bonus = 20;
				monsters[monsterCount].velocity = 144 ;
		        monsters[monsterCount].defense = 32 ;
		        monsters[monsterCount].experience = 20 ;
		        monsters[monsterCount].gotoTarget = monsters[monsterCount].bonus-0 ;
		        monsters[monsterCount].unitCount = monsters[monsterCount].experience ;
		        monsters[monsterCount].lives = 3;
		        monsters[monsterCount].charges = 3;
		        monsters[monsterCount].health = 10;
		        // Worked for type 0, quality 2: jumpPower and killCount 160, offset 36, gold 3,
		        // hidden 4 plus randomRange(10,50). For type 1, quality 3, gold is 3/4 = 0.
		        monsters[monsterCount].jumpPower = 100 + monsters[monsterCount].coins*30;
		        monsters[monsterCount].killCount = monsters[monsterCount].jumpPower;
				monsters[monsterCount].offset = 16 + monsters[monsterCount].coins*10;
		        monsters[monsterCount].gold = 2+monsters[monsterCount].coins/2;
		        monsters[monsterCount].hidden = monsters[monsterCount].coins*2+GameCanvas.randomRange(10,50);
		        // One image per type, loaded on the first spawn and shared by later monsters of
		        // that type.
		        if(images[monsters[monsterCount].inventoryCount]==null)
		        	images[monsters[monsterCount].inventoryCount]=GameCanvas.loadImage("monster0"+monsters[monsterCount].inventoryCount);
			break;
			case 1:
				monsters[monsterCount].bonus = 20;
				monsters[monsterCount].velocity = 192 ;
		        monsters[monsterCount].defense = 192 ;
		        monsters[monsterCount].experience = 20 ;
		        monsters[monsterCount].gotoTarget = monsters[monsterCount].bonus-0 ;
		        monsters[monsterCount].unitCount = monsters[monsterCount].experience ;
		        monsters[monsterCount].lives = 3;
		        monsters[monsterCount].charges = 3;
		        monsters[monsterCount].health = 5;
		        monsters[monsterCount].jumpPower = 100 + monsters[monsterCount].coins*15;
		        monsters[monsterCount].killCount = monsters[monsterCount].jumpPower;
				monsters[monsterCount].offset = 22 + monsters[monsterCount].coins*10;
				monsters[monsterCount].gold = 0+monsters[monsterCount].coins/4;
				monsters[monsterCount].hidden = monsters[monsterCount].coins*2+GameCanvas.randomRange(30,50);
				 if(images[monsters[monsterCount].inventoryCount]==null)
			        	images[monsters[monsterCount].inventoryCount]=GameCanvas.loadImage("monster0"+monsters[monsterCount].inventoryCount);
			break;
			case 2:
				monsters[monsterCount].bonus = 20;
				monsters[monsterCount].velocity = 192 ;
		        monsters[monsterCount].defense = 192 ;
		        monsters[monsterCount].experience = 20 ;
		        monsters[monsterCount].gotoTarget = monsters[monsterCount].bonus-0 ;
		        monsters[monsterCount].unitCount = monsters[monsterCount].experience ;
		        monsters[monsterCount].lives = 3;
		        monsters[monsterCount].charges = 3;
		        monsters[monsterCount].health = 5;
		        monsters[monsterCount].jumpPower = 200 + monsters[monsterCount].coins*20;
		        monsters[monsterCount].killCount = monsters[monsterCount].jumpPower;
				monsters[monsterCount].offset = 30 + monsters[monsterCount].coins*10;
				monsters[monsterCount].gold = 0+monsters[monsterCount].coins/2;
				monsters[monsterCount].hidden = monsters[monsterCount].coins*2+GameCanvas.randomRange(30,60);
				 if(images[monsters[monsterCount].inventoryCount]==null)
			        	images[monsters[monsterCount].inventoryCount]=GameCanvas.loadImage("monster0"+monsters[monsterCount].inventoryCount);
			break;
			case 3:
				monsters[monsterCount].bonus = 20;
				monsters[monsterCount].velocity = 192 ;
		        monsters[monsterCount].defense = 192 ;
		        monsters[monsterCount].experience = 25 ;
		        monsters[monsterCount].gotoTarget = monsters[monsterCount].bonus-0 ;
		        monsters[monsterCount].unitCount = monsters[monsterCount].experience ;
		        monsters[monsterCount].lives = 5;
		        monsters[monsterCount].charges = 5;
		        monsters[monsterCount].health = 3;
		        monsters[monsterCount].jumpPower = 2000 + monsters[monsterCount].coins*20;
		        monsters[monsterCount].killCount = monsters[monsterCount].jumpPower;
				monsters[monsterCount].offset = 50 + monsters[monsterCount].coins*10;
				monsters[monsterCount].gold = 0+monsters[monsterCount].coins;
				monsters[monsterCount].hidden = monsters[monsterCount].coins*5+GameCanvas.randomRange(30,60);
				 if(images[monsters[monsterCount].inventoryCount]==null)
			        	images[monsters[monsterCount].inventoryCount]=GameCanvas.loadImage("monster0"+monsters[monsterCount].inventoryCount);
			break;
		}
		
		
		// Incremented last because every field above is written through monsters[monsterCount].
		monsterCount++;
	}
	 
	/**
	 * Rect rows are {srcX, srcY, width, height, offsetX, offsetY}. Each call allocates a new table
	 * and stores it in frameRects; an unknown type returns what the last call left, null before
	 * the first.
	 */
	private int[][] selectRects(int monstertype)
	{
		switch (monstertype)
        {
            case 0:
            	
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
	 * Outer index is the value from frameMap, next the animation frame (spare), innermost the
	 * layers to draw, ended by -1. Unknown types behave as in selectRects.
	 */
	private int[][][] selectSequences(int monstertype )
    {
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
	
	 
	public boolean isBlocked(int startX,int startY)
	{
		for(int index=0;index<monsterCount;index++)
		{
			if(!monsters[index].locked)
				continue;
			// Half-width is bonus and half-height bonus/2, bounds exclusive; with bonus 20 a
			// monster at (50,60) covers x 31..69 and y 51..69.
			if(startX>monsters[index].timer-monsters[index].bonus && 
				startX<monsters[index].timer+monsters[index].bonus && 
				startY> monsters[index].score - monsters[index].bonus/2 &&
				startY< monsters[index].score + monsters[index].bonus/2)
			{
				return true;
			}
		}
		return false;
	}

	
	
	public void checkPlayerHit(Hero hero)
	{
		// Facing and position are read from the hero held by the current GameView.
		int facing=  ((GameView) GameCanvas.instance.screen).hero.facing;
		int distX = ((GameView) GameCanvas.instance.screen).heroX();
		int distY = ((GameView) GameCanvas.instance.screen).heroY();
		int state = hero.state;
		int distW = 15;
		int distH = 20;

        
		// Every facing 0..3 uses 15 by 25; the 15 by 20 defaults remain only for other values.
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
			if(!monsters[i].locked)
				continue;
			// Monsters in stateReward (7) are not hit again.
			if(monsters[i].money==7)
				continue;	
			direction = 0;
			int monsterminX = monsters[i].timer;
			int monsterminZ = monsters[i].score;
			int dist = monsters[i].bonus;
			int dist2=monsters[i].bonus/2;
			if (facing ==0)
            {
				
				 // Facing 0: the box spans distY-25 to distY and distX±15, tested against the
				 // monster's bonus by bonus/2 half-extents. Example: hero at (100,200) gives y
				 // 175..200, x 85..115.
				 if(monsterminZ+dist2> distY -distH && 
						 monsterminZ- dist2 < distY &&
						 monsterminX - dist < distX +distW &&
						monsterminX + dist > distX -distW )
				 {
					 // Overlap puts the monster into stateShoot, where damage is applied, and
					 // turns it toward the hero; setState restarts the state even if it is already
					 // in it.
					 setState(monsters[i],6);
					 setDirection(monsters[i],1);
				 }
            }
			else if (facing == 1)
            {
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
            	// Sideways facings swap the extents: 25 along x on the facing side, and y from
            	// distY-30 to distY+15.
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
	
	public boolean isDead(PlayerState player)
    {
        if (player.killCount <= 0)
        {
            return true;
        }
        return false;
    }
	
	public boolean isFree(PlayerState player, int distX, int distZ)
	{
		for(int i=0;i<monsterCount;i++)
		{
			if(!monsters[i].locked)
				continue;
			if(monsters[i].quality==player.quality)
				continue;
			// Unlike isBlocked, both half-extents are bonus; the monster whose quality matches player
			// is skipped so it does not block itself.
			if(distX > monsters[i].timer - monsters[i].bonus && 
					distX < monsters[i].timer + monsters[i].bonus && 
					distZ > monsters[i].score - monsters[i].bonus &&
					distZ < monsters[i].score + monsters[i].bonus)
			 {
				return false;
			 }
		}
		return true;
	}
	
	public void deactivate(PlayerState player)
    {
        if (player.locked)
        {
        	// Indexes by quality, which add set to the slot, so player must come from
        	// this layer.
        	monsters[player.quality].locked=false;
        }
    }

	public void clear()
	{
		for (int i = 0; i < monsterCount; i++)
        {
			// Slots are nulled but cached images remain.
			monsters[i]=null;
        }
        monsterCount = 0;
	}
	
	public void updateAll()
	{
		for (int i = 0; i < monsterCount; i++)
        {
			// Only monsters inside isInMap are updated and drawn, so off-screen ones keep their
			// state and timers. updateAi runs for unlocked monsters too so they can respawn;
			// drawMonster skips them.
			if(this.isInMap(monsters[i].timer-((GameView) GameCanvas.instance.screen).tileMap.getCameraX(),monsters[i].score-((GameView) GameCanvas.instance.screen).tileMap.getCameraY()))
			{
			   updateAi(monsters[i]);
	           drawMonster(monsters[i]);
			}
			
        }
	}
	 
	public void drawInView()
	{
		for (int i = 0; i < monsterCount; i++)
        {
			if(!monsters[i].locked)
				continue;
			if(this.isInMap(monsters[i].timer-((GameView) GameCanvas.instance.screen).tileMap.getCameraX(),monsters[i].score-((GameView) GameCanvas.instance.screen).tileMap.getCameraY()))
			{
				 // Redraws only monsters within bonus of the hero horizontally and at or below the
				 // hero's y.
				 if (Math.abs(monsters[i].timer - ((GameView) GameCanvas.instance.screen).heroX()) < monsters[i].bonus && monsters[i].score >= ((GameView) GameCanvas.instance.screen).heroY())
			   	 {
	           		 drawMonster(monsters[i]);
				 }
			}
        }
	}
	
	public boolean isInMap(int x,int y)
	{
		// Strict bounds: a point on the screen edge counts as outside.
		if(0<x && x<GameCanvas.screenWidth && 0<y && y<GameCanvas.screenHeight)
			return true;
		return false;
	}
	
	
	public void drawMonster(PlayerState monster)
	{
		if (!monster.locked)
            return;
		
		 int locationX = monster.timer-((GameView) GameCanvas.instance.screen).tileMap.getCameraX();
		 int locationZ = monster.score-((GameView) GameCanvas.instance.screen).tileMap.getCameraY();
		
		 int[][] rects;
		 int[][][] sequences;

		 // Both tables are rebuilt on every call; types 0..2 share the same data.
		 rects = selectRects(monster.inventoryCount );
         sequences = selectSequences(monster.inventoryCount);

         // Row is the state and column the direction; both come from PlayerState and must stay in
         // range. States 4 and 8 have empty rows, so any lookup with them throws.
         int realFrame = frameMap[monster.money][monster.dodge];
         int markMax = sequences[realFrame][monster.spare].length;
         
       //  垂直偏移（血量）
         drawHealthBar(monster,locationX-10, locationZ - rects[1][3] - 3);
         
        for (int p = 0; p < markMax; p++)
        {
            // Each entry is {rectIndex,-1,-1}, so one rect is drawn and the -1 then ends the loop.
            int frame = sequences[realFrame][monster.spare][p];
           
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
            // The whole image is drawn shifted so its source corner lands at the clip origin.
            // Example: screen point (100,80) and rect {29,0,26,16,-11,-12} give a 26x16 clip at
            // (89,68) and the image drawn at (60,68).
            int cropX=drawX-displayX;
            int cropY=drawY-displayY;
            GameCanvas.setClip(drawX,drawY,frameWidth,frameHeight);
            GameCanvas.drawImage(images[monster.inventoryCount],cropX,cropY,0);
            // Restores the full-screen clip; later drawing would otherwise be cut to this frame.
            GameCanvas.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
        }
        
         
	}
	
	
	/**
	 * drawX, drawY is the bar's top-left; drawMonster puts it 10 left of the monster and
	 * rects[1][3]+3 above, 19 pixels for types 0..2.
	 */
	public void drawHealthBar(PlayerState monster,int drawX,int drawY)
	{
	    int maxWidth = 20;
	    int barHeight = 4;
	    // Example: killCount 80 of jumpPower 160 gives 80*20/160 = 10 pixels; full health fills
	    // all 20.
	    int barWidth = monster.killCount * maxWidth / monster.jumpPower;
        GameCanvas.setClip(drawX,drawY,maxWidth,barHeight);
        GameCanvas.graphics.setColor(0x880000);
        GameCanvas.graphics.drawRect(drawX, drawY, maxWidth-1,barHeight-1);
        GameCanvas.graphics.setColor(0xff0000);
        GameCanvas.graphics.fillRect(drawX, drawY+1, barWidth, 1);
        GameCanvas.graphics.setColor(0xdd0000);
        GameCanvas.graphics.fillRect(drawX, drawY+2, barWidth, 1);
        GameCanvas.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
        
	}
	

	
	public void walk(PlayerState player,int speed)
	{
		if (player.dodge == 0)
        {
            // Directions: 0 moves -y, 1 +y, 2 -x, 3 +x. A blocked move picks a new random
            // direction, which may repeat the old one; nothing is retried on this call.
            if (!((GameView) GameCanvas.instance.screen).tryMove(player, 0, -speed, true))
            {
                player.dodge =GameCanvas.randomBelow(4);
            }
        }else if (player.dodge == 1)
        {
        	if (!((GameView) GameCanvas.instance.screen).tryMove(player, 0, speed, true))
            {
                player.dodge = GameCanvas.randomBelow(4);
            }
        }else if (player.dodge == 2)
        {
        	if (!((GameView) GameCanvas.instance.screen).tryMove(player, -speed, 0, true))
            {
                player.dodge = GameCanvas.randomBelow(4);
            }
        }else if (player.dodge == 3)
        {
        	 if (!((GameView) GameCanvas.instance.screen).tryMove(player, speed, 0, true))
             {
                 player.dodge =GameCanvas.randomBelow(4);
             }
        }

	}
	
	
	
	
	public void updateAi(PlayerState me)
	{
		// No AI while a script, menu, shop or help screen is open, while the hero is dead, or
		// while paused; timers do not run then either.
		if(((GameView) GameCanvas.instance.screen).script.running || ((GameView) GameCanvas.instance.screen).inMenu || ((GameView) GameCanvas.instance.screen).shopOpen || ((GameView) GameCanvas.instance.screen).helpOpen)
			return;
		if (((GameView) GameCanvas.instance.screen).hero.dead)
			return;
		if(GameCanvas.instance.paused)
			return;
		// locked marks a live monster; unlocked ones only count down to respawn.
		if (me.locked)
		{
			switch (me.money) {
			case stateIdle:
				if (me.fatigue == stateIdle)
				{
					if (me.index-- < 0)
					{
						setState(me, stateWalk);
					}
					me.spare++;
					// Idle and walk loop their animation by wrapping spare.
					me.spare = me.spare % frameCount(me, me.money,me.dodge);
				}
				else
				{
					me.fatigue = me.money;
					me.index = GameCanvas.randomBelow(15);
				}
				break;
			case stateWalk:
				if (me.fatigue == stateWalk)
				{
					// aiMode 0: wander, 1: approach the hero, 2: back off
					if (me.aiMode == 0)
					{
						if (me.timer > me.attack + me.velocity && me.timer < me.attack - me.velocity && me.score > me.x + me.velocity && me.score < me.x - me.velocity)
						{
							me.dodge = GameCanvas.randomBelow(4);
							setState(me, stateIdle);
						}
						else if (me.index-- < 0)
						{
							me.dodge = GameCanvas.randomBelow(4);
							setState(me, stateIdle);
						}
						else
						{
							walk(me, me.lives);
							// Within defense of the hero, a randomBelow(100) > 30 roll switches to
							// approach mode.
							if (((GameView) GameCanvas.instance.screen).isNear(me, me.defense) && GameCanvas.randomBelow(100) > 30)
							{
								me.aiMode = 1;
							}
						}
					}
					else if (me.aiMode == 1)
					{
						// stepCounter sets the axis order below: remainders 6..9 try X first, 0..5
						// try Y first; if the first approach returns false the other axis is
						// tried.
						me.stepCounter++;
						// alternate between the two approach moves
						if (me.stepCounter % 10 > 5)
						{
							if (!((GameView) GameCanvas.instance.screen).pushX(me, me.charges))
							{
								((GameView) GameCanvas.instance.screen).pushY(me, me.charges);
							}
						}
						else if (!((GameView) GameCanvas.instance.screen).pushY(me, me.charges))
						{
							((GameView) GameCanvas.instance.screen).pushX(me, me.charges);
						}
						// A timeout here picks stateIdle, but the checks below run on the same
						// call and a later setState overrides it.
						if (me.index-- < 0)
						{
							setState(me, stateIdle);
						}
						if (!((GameView) GameCanvas.instance.screen).isNear(me, me.defense))
						{
							me.aiMode = 0;
						}
						if (((GameView) GameCanvas.instance.screen).isNear(me, me.experience))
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
						if (me.timer > me.attack + me.velocity && me.timer < me.attack - me.velocity && me.score > me.x + me.velocity && me.score < me.x - me.velocity)
						{
							me.dodge = GameCanvas.randomBelow(4);
							setState(me, stateIdle);
						}
						else if (me.index-- < 0)
						{
							me.aiMode = 0;
							setState(me, stateIdle);
						}
						else
						{
							// A negative speed moves against dodge while keeping the facing;
							// integer division gives -1 for 3 lives and -2 for 5.
							walk(me, -me.lives / 2);
						}
					}
					me.spare++;
					me.spare = me.spare % frameCount(me, me.money,me.dodge);
				}
				else
				{
					me.fatigue = me.money;
					me.index = GameCanvas.randomBelow(30);
				}
				break;
			case stateChase:
				if (me.fatigue == stateChase)
				{
					if (me.index-- < 0)
					{
						setState(me, stateWait);
					}
					// Chase holds its last frame instead of looping; after the timer it moves to
					// stateWait.
					if (me.spare < frameCount(me, me.money,me.dodge) - 1)
					{
						me.spare++;
					}
				}
				else
				{
					me.fatigue = me.money;
					me.index = GameCanvas.randomBelow(20);
				}
				break;
			case stateWait:
				if (me.fatigue == stateWait)
				{
					// Wait lasts one call after entry: it calls drawSprite when spare is 0 and
					// moves to stateHurt.
					if (me.spare == 0)
						((GameView) GameCanvas.instance.screen).drawSprite(me);
					setState(me, stateHurt);
				}
				else
				{
					me.fatigue = me.money;
				}
				break;
			case stateHurt:
				if (me.fatigue == stateHurt)
				{
					me.spare = me.spare % frameCount(me, me.money,me.dodge);
					me.spare++;
					// The hurt row maps to one-frame sequences, so spare reaches the count on the
					// first call after entry and the state ends at once.
					if (me.spare == frameCount(me, me.money,me.dodge))
					{
						// Half the time, with the hero within experience, chase again; otherwise
						// walk in aiMode 2 and back off.
						if (GameCanvas.randomBelow(100) < 50 && ((GameView) GameCanvas.instance.screen).isNear(me, me.experience))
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
					me.fatigue = me.money;
					me.index = 10;
				}
				break;
			case stateShoot:
				if (me.fatigue == stateShoot)
				{
					me.spare++;
					me.spare = me.spare % frameCount(me, me.money,me.dodge);
					// Fires once the last frame is reached; the shoot row maps to one-frame
					// sequences, so this happens on the first call after the entry call.
					if (me.spare == frameCount(me, me.money,me.dodge) - 1)
					{
						if (me.killCount > 0)
						{
							// Damage is the hero's attackPower plus randomRange(5,10) minus gold.
							// Example: attackPower 5, roll 5, gold 12 gives -2, which becomes a
							// flat 2; category keeps -2 and is passed to the effect.
							me.category = ((GameView) GameCanvas.instance.screen).hero.attackPower + GameCanvas.randomRange(5, 10) - me.gold;
							if (me.category < 0)
							{
								me.killCount -= 2;
							}
							else
							{
								me.killCount -= me.category;
							}
						}
						// Effects form a ring of maxEffects slots; the sixth hit overwrites slot
						// 0.
						this.effects[effectIndex] = new Toggle();
						this.effects[effectIndex].setState(true, me.timer-((GameView) GameCanvas.instance.screen).tileMap.getCameraX(), me.score-((GameView) GameCanvas.instance.screen).tileMap.getCameraY(), 0, this.direction, me.category);
						effectIndex++;
						if(effectIndex>=this.maxEffects)
						{
							effectIndex=0;
						}
						
						// killCount at or below zero leads to stateReward; otherwise the monster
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
					me.fatigue = me.money;
				}
				break;
				
			case stateReward:
				if (me.fatigue == stateReward)
				{
					me.spare++;
					me.spare = me.spare % frameCount(me, me.money,me.dodge);
					if (me.spare == frameCount(me, me.money,me.dodge) - 1)
					{
						// Type 3 runs script section 0 instead of paying coins and experience, and
						// is not deactivated here.
						if(me.inventoryCount==3)
						{
							((GameView) GameCanvas.instance.screen).script.startScript(0);
							((GameView) GameCanvas.instance.screen).script.executeLine();
							break;
						}
						deactivate(me);
						// With quality 2 the drop is randomRange(20,40).
						int drop=GameCanvas.randomRange(me.coins*10,me.coins*20);
						((GameView) GameCanvas.instance.screen).addMoney(drop);
						((GameView) GameCanvas.instance.screen).showMessage("获得"+drop+"金币");
						((GameView) GameCanvas.instance.screen).onTaskProgress(me.inventoryCount);
						((GameView) GameCanvas.instance.screen).addExp(me.hidden);
						setState(me, stateDead);
					}
				}
				else
				{
					me.fatigue = me.money;
				}
				break;
			case stateDead:
				if (me.fatigue == stateDead)
				{
					if (me.index-- < 0)
					{
						// setState leaves fatigue at stateDead and index at 0, so the unlocked
						// branch relocks this monster two calls later.
						me.locked=false;
						me.killCount = me.jumpPower;
						setState(me, stateWalk);
					}
				}
				else
				{
					me.fatigue = me.money;
					me.index = 30;
				}
				break;
			default:
				break;
			}
		}
		else
		{
			// respawn after a delay
			if (me.fatigue == stateDead)
			{
				// index-- < 0 tests before decrementing, so a count of N expires on the N+2nd
				// call; with the 0 that setState leaves, that is the second call.
				if (me.index-- < 0)
				{
					me.locked=true;
					me.killCount = me.jumpPower;
					setState(me, stateWalk);
				}
			}
			else
			{
				// After deactivate in stateReward, fatigue is still stateReward, so this call
				// moves fatigue to money (stateDead by then) and arms 120. The monster relocks on
				// the 122nd call after that, in stateWalk at full killCount. updateAll only
				// updates on-screen monsters, so the count pauses off screen.
				me.fatigue = me.money;
				me.index = 120;
			}
		}
        
	}


	/**
	 * Changes state without touching fatigue, so the next updateAi call sees fatigue != money and
	 * runs the new state's entry branch, which arms index. spare and index restart at 0 even when
	 * the state does not change.
	 */
	public void setState( PlayerState me, int nextState)
    {
		me.money = nextState;
		me.spare = 0;
		me.index = 0;
    }

	

	/**
	 * dir must be 0..3 to index frameMap columns.
	 */
	public void setDirection(PlayerState me, int dir)
    {
		me.dodge = dir;
    }

	


	public void onIdle(PlayerState me)
	{
	
	}
	
	

	/**
	 * dir is not read; the column comes from player.dodge. The result is the frame count used to
	 * wrap or end spare.
	 */
	public int frameCount(PlayerState player, int status, int dir)
    {
        int realFrame = frameMap[status][player.dodge];
       
        return selectSequences(player.inventoryCount)[realFrame].length;
      
    }
	
	
	
	/**
	 * x,y is the centre; the outline spans 2*bonus by bonus, the same extent isBlocked tests.
	 */
	public void drawBounds(PlayerState player,int x,int y)
    {
        int maxX = player.bonus;
        int maxY = player.bonus / 2;

        int startX = x - maxX;
        int startZ = y - maxY;
        int endX = 2 * maxX;
        int endZ = 2 * maxY;
        GameCanvas.setColor(0xff00ff);
        GameCanvas.graphics.drawRect(startX,startZ,endX,endZ);
    }

}
