/**
 * One map exit: its id, position, the facing type that findPortal matches against the player's
 * direction, and its link values.
 */
public class Portal {
    public int id;
    public int x, y, type, linkedMap, linkedX, linkedY;

    //type: 0=up, 1=down, 2=left, 3=right.
    public void setup(int id, int x, int y, int type, int linkedMap, int linkedX, int linkedY) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.type = type;
        this.linkedMap = linkedMap;
        this.linkedX = linkedX;
        this.linkedY = linkedY;
    }

    public void clear() {

    }
}
