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
    cells[cursorRow][cursorCol] |= 64;
  }

  public final byte countShips() {
// Count how many ship tiles are on the board
    byte counter = 0;
    for (int column = 0; column < columns; column++)
      for (int row = 0; row < rows; row++)
        if ((cells[column][row] & 1) != 0)
          counter++;
    return counter;
  }

  public final void moveUp() {
    if (cursorRow > 0) {
      cursorRow--;
      cells[cursorRow + 1][cursorCol] &= ~64;
      cells[cursorRow][cursorCol] |= 64;
    } else {
      cursorRow = columns - 1;
      cells[0][cursorCol] &= ~64;
      cells[cursorRow][cursorCol] |= 64;
    }
  }

  public final void moveDown() {
    if (cursorRow < columns - 1) {
      cursorRow++;
      cells[cursorRow - 1][cursorCol] &= ~64;
      cells[cursorRow][cursorCol] |= 64;
    } else {
      cursorRow = 0;
      cells[columns - 1][cursorCol] &= ~64;
      cells[cursorRow][cursorCol] |= 64;
    }
  }

  public final void moveLeft() {
    if (cursorCol > 0) {
      cursorCol--;
      cells[cursorRow][cursorCol + 1] &= ~64;
      cells[cursorRow][cursorCol] |= 64;
    } else {
      cursorCol = rows - 1;
      cells[cursorRow][0] &= ~64;
      cells[cursorRow][rows - 1] |= 64;
    }
  }

  public final void moveRight() {
    if (cursorCol < rows - 1) {
      cursorCol++;
      cells[cursorRow][cursorCol - 1] &= ~64;
      cells[cursorRow][cursorCol] |= 64;
    } else {
      cursorCol = 0;
      cells[cursorRow][rows - 1] &= ~64;
      cells[cursorRow][0] |= 64;
    }
  }
}
