package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Tile {
	public int state;

	public Tile(int size) {
		this.state = size;
	}

	public abstract void draw(Graphics g, int sx, int sy);

	public abstract Tile scale(int factor);

	public static int cellSize = 16;

}
