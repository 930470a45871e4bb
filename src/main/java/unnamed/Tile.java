package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Tile {
	public int size;

	public Tile(int size) {
		this.size = size;
	}

	public abstract void draw(Graphics g, int sx, int sy);

	public abstract Tile scale(int factor);

	public static int cellSize = 16;

}
