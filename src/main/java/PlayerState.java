/**
 * A plain data holder. Numeric fields start at 0, playerName at null.
 */
public class PlayerState { //角色、物品、状态
    public int category; //职业分类
    public int level; //当前等级
    public int experience; //当前经验值
    public int lives; //生命
    public int charges; //法力
    public int intensity; //力量
    public int bonus;
    public int velocity; //速度
    public int attack; //攻击
    public int defense; //防御力
    public int dodge; //闪避
    public int quality; //品质
    public int score;
    public int inventoryCount; //包裹内物品总数
    public int index; //背包的索引值
    public int x;
    public int offset;
    public int hidden;
    public int jumpPower; //跳跃次数
    public int money;
    public int saveSlot;
    public String playerName; //玩家名称
    public int coins;
    public int killCount; //杀怪数量
    public int gold; //金币
    public int fatigue; //疲劳点
    public int timer;
    public int tryCount;
    public int numItems;
    public int lifetime;
    public boolean locked;
    public int spare;
    public int forcePower;
    public int power;
    /**
     * Starts at -1, unlike every other numeric field.
     */
    public int rank = -1;
    public int unitCount;
    public int gotoTarget;
    public int status;
    public int health;
    public int aiMode;
    public int stepCounter;
}
