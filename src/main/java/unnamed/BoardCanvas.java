package unnamed;

import hu.allario.mobile.games.memorygame.MemoryGame;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

/**
 * The memory board: the cursor, the turned cards, the turns and the
 * score bar above the board
 */
public final class BoardCanvas extends BoardCanvas2
{
  public MemoryGame game;
  public SeaBoard   sea;
  /** true while the local player is on turn */
  public boolean    myTurn     = false;
  /** true while a turned card is not answered yet */
  public boolean    waiting    = false;
  /** the first card of the pair being turned, -1 if none */
  public int        firstCell  = -1;
  public int        firstValue = -1;
  /** the cards of a mismatch to be turned back, -1 if none */
  public int        hideFirst  = -1;
  public int        hideSecond = -1;
  public int        myPairs    = 0;
  public int        otherPairs = 0;
  public Timer      timer      = new Timer ();

  public BoardCanvas (MemoryGame game, SeaBoard board)
  {
    // Two margins plus the cells, with gaps only between cells. For example, 10 columns of
    // 20-pixel cells, gap 2 and originX 4 give 8 + 220 - 2 = 226.
    super (board, new BoardCell (1), null,
        originX * 2 + BoardGrid.columns * (Tile.cellSize + gap) - gap,
        originY * 2 + BoardGrid.rows * (Tile.cellSize + gap) - gap);
    this.game = game;
    this.sea = board;
  }

  /**
   * The local player is on turn
   */
  public void enablePeek ()
  {
    myTurn = true;
    waiting = false;
  }

  public synchronized void refresh ()
  {
    // firstValue and hideSecond are left as they are, since they are read only while firstCell or
    // hideFirst is set. A pending turn-back then finds hideFirst at -1.
    myTurn = false;
    waiting = false;
    firstCell = -1;
    hideFirst = -1;
    myPairs = 0;
    otherPairs = 0;
    super.refresh ();
  }

  /**
   * Shows the first card of a pair
   */
  public synchronized void revealFirst (int cellNo, int value)
  {
    // A pending mismatch is turned back at once, so the timer's later call does nothing.
    turnBack ();
    // Bit 0 clear shows the card face up, so value 7 is stored as 14.
    setCard (cellNo, value << 1);
    firstCell = cellNo;
    firstValue = value;
    waiting = false;
    repaint ();
  }

  /**
   * Shows the second card of a pair: a pair keeps the turn, a mismatch
   * passes it and is turned back a second later
   */
  public synchronized void revealSecond (int cellNo, int value)
  {
    setCard (cellNo, value << 1);
    waiting = false;
    if (value == firstValue)
    {
      // A pair leaves myTurn as it is, so the side that scored turns again.
      if (myTurn)
        myPairs++;
      else
        otherPairs++;
      if (sea.countHiddenCards () == 0)
      {
        endOfRound ();
      }
    }
    else
    {
      hideFirst = firstCell;
      hideSecond = cellNo;
      // The turn passes at once, while the two cards stay shown for 1000 ms.
      myTurn = !myTurn;
      timer.schedule (new TimerTask ()
      {
        public void run ()
        {
          turnBack ();
        }
      }, 1000);
    }
    firstCell = -1;
    repaint ();
  }

  public synchronized void turnBack ()
  {
    if (hideFirst >= 0)
    {
      setCard (hideFirst, 1);
      setCard (hideSecond, 1);
      hideFirst = -1;
      repaint ();
    }
  }

  private void setCard (int cellNo, int state)
  {
    // Cells are numbered by rows, as in select(): with 10 columns, cell 23 is x 3, y 2.
    int x = cellNo % BoardGrid.columns;
    int y = cellNo / BoardGrid.columns;
    // The bits in sea.mask are kept and the rest is replaced.
    sea.cells[x][y] = (sea.cells[x][y] & sea.mask) | state;
  }

  /**
   * Shows the result on the thread of the display: the computer plays on
   * its own thread, and the commands change with the end of the round
   */
  private void endOfRound ()
  {
    ScreenManager.display.callSerially (new Runnable ()
    {
      public void run ()
      {
        if (myPairs == otherPairs)
        {
          game.showDraw ();
          return;
        }
        game.endRound ();
        ScreenManager.show (myPairs > otherPairs ? game.winAlert : game.loseAlert);
      }
    });
  }

  public void moveUp ()
  {
    sea.moveUp ();
    repaint ();
  }

  public void moveDown ()
  {
    sea.moveDown ();
    repaint ();
  }

  public void moveLeft ()
  {
    sea.moveLeft ();
    repaint ();
  }

  public void moveRight ()
  {
    sea.moveRight ();
    repaint ();
  }

  /**
   * Turns the card under the cursor if the player is on turn
   */
  public synchronized void select ()
  {
    if (!myTurn || waiting || (sea.cells[sea.cursorX][sea.cursorY] & 1) == 0)
    {
      return;
    }
    // Set before sending, so a second key press sends nothing until the answer clears it.
    waiting = true;
    int cellNo = sea.cursorY * BoardGrid.columns + sea.cursorX;
    if (firstCell < 0)
      game.selectCell (cellNo);
    else
      game.deselectCell (cellNo);
  }

  public void onHashPressed ()
  {
    ScreenManager.show (game.getChatForm ());
  }

  /**
   * The score bar: the pairs of each side, the target marks who is on turn
   */
  public void paintExtras (Graphics g)
  {
    int size = textHeight - 2;
    int anchor = Graphics.TOP | Graphics.LEFT;
    // The target follows the score of the side on turn, a score being taken as two digits wide.
    int turnX = (myTurn ? 2 : width / 2) + size + 4 + font.stringWidth ("00");
    g.setColor (barColor);
    g.setFont (font);
    g.drawImage (GameImages.shipGreenSmall, 2, 1, anchor);
    g.drawString ("" + myPairs, size + 4, 1, anchor);
    g.drawImage (GameImages.shipRedSmall, width / 2, 1, anchor);
    g.drawString ("" + otherPairs, width / 2 + size + 2, 1, anchor);
    g.drawImage (GameImages.targetScaled, turnX, 1, anchor);
  }
}
