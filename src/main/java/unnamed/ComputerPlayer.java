/*
 * Plays the computer side of the card game by remembering seen card values and choosing which
 * cards to flip. cardValues holds each cell's known value (-1 means unknown), and revealed marks
 * cells currently face up. The game reports every flip through recordFirstFlip and
 * recordSecondFlip. While remembering is true, these calls start background threads that wait one
 * second and then make the next move. scheduleKnownMatch looks for a known pair for the first
 * flip, and flipMatchingCard looks for the partner of matchValue for the second. decideAndFlip
 * uses the difficulty level to choose between that knowledge and a random hidden card.
 */
package unnamed;

import hu.allario.mobile.games.memorygame.MemoryGame;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class ComputerPlayer
{
  public MemoryGame        game       = null;
  /**
   * Acts as the computer's turn flag: recordSecondFlip toggles it on a mismatch and leaves it on a
   * match, and moves are only scheduled while it is true.
   */
  public boolean           remembering = false;
  public Vector            history    = new Vector();
  public Hashtable         seenIndexes = new Hashtable();
  public int[]             cardValues = new int[BoardGrid.columns * BoardGrid.rows];
  public int[]             revealed = new int[BoardGrid.columns * BoardGrid.rows];
  public int               matchValue = -1;
  public int               matchIndex = -1;
  public int               secondFlipIndex = -1;
  
  public Random            random     = new Random();

  public ComputerPlayer(MemoryGame g)
  {
    game          = g;
    reset();
  }
  
  private void scheduleKnownMatch()
  {
    Thread t = new Thread()
    {
      public final void run()
      {
        try
        {
          // The pause lets the player see the cards before the move; an interrupt is only logged,
          // and the move still happens.
          sleep(1000);
        }
        catch (InterruptedException ex)
        {
          LogForm.log ("sleeping is interrupted...");
        }
        // Rebuilt on each call, mapping a value to the first hidden index seen. If values 5 sit at
        // hidden cells 2 and 7, the scan flips cell 7 first; flipMatchingCard later finds cell 2
        // as the partner.
        seenIndexes.clear();
        for (int i=0;i<revealed.length;i++)
        {
          if (revealed[i] == 0)
          {
            if (cardValues[i] != -1)
            {
              Integer value = new Integer(cardValues[i]);
              Integer idx = new Integer (i);
              if (seenIndexes.containsKey(value))
              {
                decideAndFlip(true, idx.intValue());
                return;                
              }else
              {
                seenIndexes.put(value, idx);
              }
            }
          }
        }
        pickRandomCard(true);
      }
    };
    t.start();
  }
  
  public final void pickRandomCard(boolean firstFlip)
  {
    int k = 0;
    // Chooses the index-th hidden cell in scan order: with hidden cells 0, 3 and 4 and index 2,
    // cell 4 is flipped. At least one cell must be hidden, or the modulo divides by zero.
    int index = Math.abs(random.nextInt()) % countHidden();
    for (int i=0;i<revealed.length;i++)
    {
      if (revealed[i] == 0)
      {
        if (k == index)
        {
          if (firstFlip)
          {
            game.selectCell(i);
          }else
          {
            game.deselectCell(i);
          }
          return;
        }
        k++;
      }      
    }
  }
  
  public final void decideAndFlip(boolean firstFlip, int idx)
  {
    boolean decision = false;
    // Levels 0 to 3 use the known card with 25, 50, 75 and 100 percent chance; otherwise, and for
    // any other level, a random hidden card is flipped instead.
    switch (DifficultyList.selectedLevel)
    {
      case 0:
        int dx = Math.abs(random.nextInt()) % 100;
        if (dx < 25)
        {
          decision = true;
        }
        break;
      case 1:
        dx = Math.abs(random.nextInt()) % 100;
        if (dx < 50)
        {
          decision = true;
        }
        break;
      case 2:
        dx = Math.abs(random.nextInt()) % 100;
        if (dx < 75)
        {
          decision = true;
        }
        break;
      case 3:
        decision = true;
        break;
        
    }
    if (decision)
    {
      if (firstFlip)
      {
        game.selectCell(idx);
      }else
      {
        game.deselectCell(idx);
      }
    }else
    {
      pickRandomCard(firstFlip);
    }
  }
  
  private void flipMatchingCard()
  {
    Thread t = new Thread()
    {
      public final void run()
      {
        try
        {
          sleep(1000);
        }
        catch (InterruptedException ex)
        {
          LogForm.log ("sleeping is interrupted...");
        }
        // Only hidden cells are searched, so the first card, already marked revealed, is never
        // chosen as its own partner.
        for (int i=0;i<revealed.length;i++)
        {
          if (revealed[i] == 0)
          {
            if (cardValues[i] == matchValue)
            {
              decideAndFlip(false, i);
              return;
            }
          }
        }
        //no match saved
        pickRandomCard(false);
      }
    };
    t.start();
  }

  public final void recordFirstFlip(byte index, byte value)
  {
    matchValue = value;
    matchIndex = index;
    // Marks the card face up so that random picks and searches skip it during the second flip.
    revealed[matchIndex] = 1;
    cardValues[index] = value;
    if (remembering)
    {
    	flipMatchingCard();
    }

  }

  public final void recordSecondFlip(byte index, byte value)
  {
    cardValues[index] = value;
    secondFlipIndex = index;
    revealed[secondFlipIndex] = 1;
    // On a match both cards stay marked revealed for good; once none are hidden, the computer
    // stops moving.
    if (matchValue == value)
    {
      matchIndex = -1;
      secondFlipIndex = -1;
      if (game.effectsProperties.vibra)
      {
        Display.getDisplay(game).vibrate(500);
      }
      if (countHidden() == 0)
      {
        remembering = false;
      }
      if (remembering)
      {
        scheduleKnownMatch();
      }
	   return;
	 }
    remembering = !remembering;
    
    // On a mismatch both cards are marked hidden again, but their values stay in cardValues, so
    // later turns can use them.
    if (matchIndex != -1)
    {
      revealed[matchIndex] = 0;
      revealed[secondFlipIndex] = 0;
    }
    if (remembering)
    {
      scheduleKnownMatch();
    }
  }

  /**
   * Forgets every value, marks all cells hidden and hands the turn away from the computer.
   */
  public final void reset()
  {
    for (int i = 0; i < cardValues.length; i++)
    {
      cardValues[i] = -1;
    }
    for (int i = 0; i < revealed.length; i++)
    {
      revealed[i] = 0;
    }
    remembering = false;
    matchIndex = -1;
    secondFlipIndex = -1;
    history.removeAllElements();
  }
  
  private int countHidden()
  {
    int count = 0;
    for (int i=0;i<revealed.length;i++)
    {
      if (revealed[i] == 0)
      {
        count++;
      }
    }
    return count;
  }
}
