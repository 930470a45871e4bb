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
    cells[cursorX][cursorY] |= 64;
  }

  public final byte countHiddenCards() {
// Count how many cards are face down
    byte counter = 0;
    for (int column = 0; column < columns; column++)
      for (int row = 0; row < rows; row++)
        if ((cells[column][row] & 1) != 0)
          counter++;
    return counter;
  }

  public final void moveLeft() {
    if (cursorX > 0) {
      cursorX--;
      cells[cursorX + 1][cursorY] &= ~64;
      cells[cursorX][cursorY] |= 64;
    } else {
      cursorX = columns - 1;
      cells[0][cursorY] &= ~64;
      cells[cursorX][cursorY] |= 64;
    }
  }

  public final void moveRight() {
    if (cursorX < columns - 1) {
      cursorX++;
      cells[cursorX - 1][cursorY] &= ~64;
      cells[cursorX][cursorY] |= 64;
    } else {
      cursorX = 0;
      cells[columns - 1][cursorY] &= ~64;
      cells[cursorX][cursorY] |= 64;
    }
  }

  public final void moveUp() {
    if (cursorY > 0) {
      cursorY--;
      cells[cursorX][cursorY + 1] &= ~64;
      cells[cursorX][cursorY] |= 64;
    } else {
      cursorY = rows - 1;
      cells[cursorX][0] &= ~64;
      cells[cursorX][rows - 1] |= 64;
    }
  }

  public final void moveDown() {
    if (cursorY < rows - 1) {
      cursorY++;
      cells[cursorX][cursorY - 1] &= ~64;
      cells[cursorX][cursorY] |= 64;
    } else {
      cursorY = 0;
      cells[cursorX][rows - 1] &= ~64;
      cells[cursorX][0] |= 64;
    }
  }
}
