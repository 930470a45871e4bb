/*
 * A 10 by 6 board that sets every cell to 1 and flags the cursor cell with bit 64. It counts the
 * cells with bit 1 set and moves the cursor with wraparound at every edge.
 */
package unnamed;

public final class SeaBoard extends BoardGrid {
  public SeaBoard() {
    super.resize(10, 6);
    super.setMask(64);
    resetBoard();
  }

  public final void reset() {
    super.reset();
    resetBoard();
  }

  private void resetBoard() {
// Fill every cell and mark the cursor position
    for (int column = 0; column < columns; column++)
      for (int row = 0; row < rows; row++)
        cells[column][row] = 1;
    // OR keeps bit 1, so the cursor cell is still counted by countHiddenCards.
    cells[cursorX][cursorY] |= 64;
  }

  public final byte countHiddenCards() {
// Count how many cards are face down
    byte counter = 0;
    // With the 10 by 6 size from the constructor, the count is at most 60, within byte range.
    for (int column = 0; column < columns; column++)
      for (int row = 0; row < rows; row++)
        if ((cells[column][row] & 1) != 0)
          counter++;
    return counter;
  }

  public final void moveLeft() {
    // Moving left from column 0 wraps to columns - 1, which is 9 on this board.
    moveCursor(cursorX > 0 ? cursorX - 1 : columns - 1, cursorY);
  }

  public final void moveRight() {
    moveCursor(cursorX < columns - 1 ? cursorX + 1 : 0, cursorY);
  }

  public final void moveUp() {
    moveCursor(cursorX, cursorY > 0 ? cursorY - 1 : rows - 1);
  }

  public final void moveDown() {
    moveCursor(cursorX, cursorY < rows - 1 ? cursorY + 1 : 0);
  }
}
