/*
 * Shows an implicit list of four difficulty names. Picking one stores its index in the static
 * selectedLevel, starts a computer game through the game object and returns to the previous screen
 * through ScreenManager.
 */
package unnamed;

import hu.allario.mobile.games.memorygame.MemoryGame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class DifficultyList extends List implements CommandListener {
  public MemoryGame game;
  /**
   * Static, so the choice is shared by every instance and outlives this list. It holds a list
   * index from 0 to 3 and stays 0 until a pick is made.
   */
  public static int selectedLevel = 0; // Currently selected difficulty level

  public DifficultyList(MemoryGame game) {
    super("Select difficulty level", List.IMPLICIT);
    this.game = game;
    append("Easy", null);
    append("Medium", null);
    append("Hard", null);
    append("Very hard", null);
    setCommandListener(this);
  }

  public final void commandAction(Command command, Displayable screen) {
// Handle user actions
    if (command == List.SELECT_COMMAND) {
      	if (getSelectedIndex() == 0) {
      		selectedLevel = 0; // Easy
    	} else if (this.getSelectedIndex() == 1) {
    		selectedLevel = 1; // Medium
    	} else if (this.getSelectedIndex() == 2) {
    		selectedLevel = 2; // Hard
    	} else if (this.getSelectedIndex() == 3) {
    		selectedLevel = 3; // Very hard
    	}
    	// The level is set before startComputerGame runs, so the new game sees the picked value.
    	// An index outside 0 to 3 keeps the earlier level.
    	game.startComputerGame();
      ScreenManager.back(this);
    }
  }
}
