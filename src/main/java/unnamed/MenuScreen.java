/*
 * Shows an implicit list of game types. On selection it stores the chosen type in the static
 * selectedType, opens the game screen and closes the list.
 */
package unnamed;

import hu.allario.mobile.games.memorygame.MemoryGame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MenuScreen extends List implements CommandListener {
  public MemoryGame game;
  /**
   * Because it is static, the last choice outlives the menu; this menu sets only 0, 1 or 3.
   */
  public static int selectedType = 0; // Currently selected game type

  public MenuScreen(MemoryGame game) {
    super("Select game type", List.IMPLICIT);
    this.game = game;
    append("1 player", null);
    append("2 players", null);
    append("Against computer", null);
    setCommandListener(this);
  }

  public final void commandAction(Command command, Displayable screen) {
// Handle user actions
    if (command == List.SELECT_COMMAND) {
    	if (getSelectedIndex() == 0) {
    		selectedType = 0; // 1 player
    	} else if (this.getSelectedIndex() == 1) {
    		selectedType = 1; // 2 players
    	} else if (this.getSelectedIndex() == 2) {
    		// The third entry maps to 3, not 2; with no matching index the previous value stays.
    		selectedType = 3; // against computer
    	}
    	game.showGameScreen();
      ScreenManager.back(this);
    }
  }
}
