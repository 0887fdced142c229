public class Npc {

    public int index;
    public int selected;
    public int width;
    public final int ALIGN_LEFT = 0;
    public final int ALIGN_CENTER = 1;
    public final int ALIGN_RIGHT = 2;
    public String label;
    public int height;
    public int padX;
    public int padY;
    public int spacing;
    public String tag;

    public Npc() {
    }

    /**
     * Stores the layout values as given. index, selected, width and tag are left unchanged.
     */
    public void setLayout(String label, int height, int padX, int padY, int spacing) {
        this.label = label;
        this.height = height;
        this.padX = padX;
        this.padY = padY;
        this.spacing = spacing;
    }

}
