/**
 * setData fills the id and rectangle and sets ready.
 */
public class Rect {
	public int x, y, width, height, id;
	public boolean ready;

	public void setData(int id, int x, int y, int w, int h) {
		this.id = id;
		this.x = x;
		this.y = y;
		width = w;
		height = h;
		ready = true;
	}
}
