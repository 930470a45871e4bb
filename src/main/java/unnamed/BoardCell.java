/*
 * Draws one board cell from a bit-packed state. Bit 0 picks the sea image; otherwise a number
 * image chosen by bits 1..5 is drawn over an optional highlight fill. Further bits add an overlay
 * image and a frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BoardCell extends Tile {

    public BoardCell(int state) {
        super(state);
    }

    public final Tile create(int state) {
        return new BoardCell(state);
    }

    public final void draw(Graphics graphics, int x, int y) {
        if ((state & 1) > 0) {
            graphics.drawImage(GameImages.seaScaled, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            if ((state & 0x100) > 0) {
                graphics.setColor(0xffd986);
                graphics.fillRect(x, y, Tile.cellSize, Tile.cellSize);
            }

            // bits 1..5 select the image
            int idx = (state & 0x3e) >> 1;
            // For state 0x0A, (0x0A & 0x3e) >> 1 = 5 selects numberScaled[5]; the mask limits the
            // index to 31.
            graphics.drawImage(GameImages.numberScaled[idx], x, y, Graphics.TOP | Graphics.LEFT);
        }

        if ((state & 0x80) != 0) {
            graphics.drawImage(GameImages.shotWaitScaled, x, y, Graphics.TOP | Graphics.LEFT);
        }

        if ((state & 0x40) > 0) {
            graphics.setColor(0);
            // drawRect covers width plus one pixels, so the frame runs two pixels outside the cell
            // on every side.
            graphics.drawRect(x - 2, y - 2, Tile.cellSize + 3, Tile.cellSize + 3);
        }
    }
}
