/*
 * Deals a shuffled set of card pairs and keeps the score. The constructor and reset fill the cells
 * with 0,0,1,1,2,2,… and replace cardValues with the Shuffler's shuffled array. reveal stores the
 * first card's value in lastValue, and checkMatch compares the second card with it. The cell count
 * must be even, since each step writes two cells.
 */
package unnamed;

import hu.allario.mobile.games.memorygame.MemoryGame;

public final class GameModel
{
  public int[]             cardValues = new int[BoardGrid.columns *
                                               BoardGrid.rows];
  public int[]             flipCounts = new int[BoardGrid.columns *
                                               BoardGrid.rows];
  public int               matches;
  public int               mismatches;
  public int               lastValue;
  public Shuffler          shuffler;

  public GameModel(MemoryGame game)
  {
    matches = 0;
    mismatches = 0;
    lastValue = -1;
    for (int i = 0; i < cardValues.length;i+=2)
    {
      cardValues[i] = (i / 2);
      cardValues[i + 1] = (i / 2);
    }
    shuffler = new Shuffler(cardValues);
    shuffler.shuffle();
    cardValues = shuffler.shuffled;
  }

  /**
   * reset
   */
  public final void reset()
  {
    // Refills whichever array cardValues now refers to before handing it to a new Shuffler, and
    // clears every flip count.
    for (int i = 0; i < cardValues.length;i+=2)
    {
      cardValues[i] = (i / 2);
      cardValues[i + 1] = (i / 2);
      flipCounts[i] = 0;
      flipCounts[i + 1] = 0;
    }
    shuffler = new Shuffler(cardValues);
    shuffler.shuffle();
    cardValues = shuffler.shuffled;
    matches = 0;
    mismatches = 0;
    lastValue = -1;
  }

  /**
   * reveal
   *
   * @param index int
   * @return int
   */
  public final int reveal(int index)
  {
    lastValue = cardValues[index];
    flipCounts[index]++;
    return cardValues[index];
  }

  /**
   * checkMatch
   *
   * @param index int
   * @return int
   */
  public final int checkMatch(int index)
  {
    if (lastValue == cardValues[index])
    {
      matches++;
    }
    else
    {
      mismatches++;
    }
    flipCounts[index]++;
    return cardValues[index];
  }

  /**
   * getRemainingMoves
   *
   * @return int
   */
  public final int getRemainingMoves()
  {
    // Starts at 60 and loses one for each cell flipped more than twice, with a floor of 0; four
    // cells flipped three times each leave 56.
    int moves = 60;
    for (int i = 0; i < flipCounts.length;i++)
    {
      if (flipCounts[i] > 2)
      {
        moves--;
      }
    }
    if (moves < 0)
    {
      moves = 0;
    }
    return moves;
  }
}
