/*
 * Base for board cells that hold an int state. Subclasses draw a cell and make new tiles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Tile {
	public int state;

	public Tile(int state) {
		this.state = state;
	}

	public abstract void draw(Graphics g, int sx, int sy);

	public abstract Tile create(int state);

	public static int cellSize = 16;

}
