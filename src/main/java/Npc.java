public class Npc {

    public int index;
    public int selected;
    public int width;
    public final int ALIGN_LEFT = 0;
    public final int ALIGN_CENTER = 1;
    public final int ALIGN_RIGHT = 2;
    public String label;
    public int spriteIndex;
    public int x;
    public int y;
    public int scriptId;
    public String tag;

    public Npc() {
    }

    /**
     * Stores the values as given. index, selected, width and tag are left unchanged.
     */
    public void setup(String label, int spriteIndex, int x, int y, int scriptId) {
        this.label = label;
        this.spriteIndex = spriteIndex;
        this.x = x;
        this.y = y;
        this.scriptId = scriptId;
    }

}
