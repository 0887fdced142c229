/**
 * A plain record of public fields with no methods; other classes read and write it directly. Each
 * int field starts at 0, playerName at null and active at false, except rank, which starts at -1.
 */
public class PlayerState { //角色、物品、状态
    public int damageTaken;
    public int level; //当前等级
    public int attackRange;
    public int walkSpeed;
    public int chaseSpeed;
    public int intensity; //力量
    public int halfSize;
    public int wanderRange;
    public int homeX;
    public int sightRange;
    public int direction;
    public int slot;
    public int posY;
    public int type;
    public int countdown;
    public int homeY;
    public int attackDamage;
    public int expReward;
    public int maxHp;
    public int state;
    public int saveSlot;
    public String playerName; //玩家名称
    public int quality;
    public int hp;
    public int armor;
    public int enteredState;
    public int posX;
    public int tryCount;
    public int numItems;
    public int lifetime;
    public boolean active;
    public int frame;
    public int forcePower;
    public int power;
    public int rank = -1;
    public int attackReach;
    public int attackWidth;
    public int status;
    public int health;
    public int aiMode;
    public int stepCounter;
}
