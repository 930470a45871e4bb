/*
 * Wires up a memory card game on top of MatchController. The constructor seeds shared static
 * settings (grid size, canvas geometry, tile images, default server values) and builds the
 * screens; the menu then picks a mode through MenuScreen.selectedType (0, 1 or 3) and routes to
 * the board, a connection-type list or a difficulty list. selectCell and deselectCell handle card
 * turns: depending on the mode, they read the value from GameModel, pass it to the ComputerPlayer,
 * or encode it with GameProtocol and send it. revealCell and hideCell do the display, called
 * either locally or with isReceived set for moves from the peer. Each lifecycle method calls
 * setCommandsForState with its phase number, so the board's commands match the game phase.
 */
package hu.allario.mobile.games.memorygame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.InfoScreen;
import unnamed.BoardCanvas;
import unnamed.LogForm;
import unnamed.MatchController;
import unnamed.GameImages;
import unnamed.SeaBoard;
import unnamed.ScreenManager;
import unnamed.MenuScreen;
import unnamed.DifficultyList;
import unnamed.BoardCanvas2;
import unnamed.ComputerPlayer;
import unnamed.ImageUtil;
import unnamed.Settings;
import unnamed.GameModel;
import unnamed.GameProtocol;
import unnamed.Tile2;
import unnamed.BoardGrid;
import unnamed.ConnectionTypeList;
import unnamed.HighScoreForm;

/**
 * Game class for Memory, creates the GUI components and the logic
 */
public class MemoryGame extends MatchController 
{
	/** Command to display the high scores */
	public Command highScoreCommand = new Command("High Score", Command.SCREEN, 1);
	/** The board - table, positions */
	public SeaBoard board;
	/** Screen displaying the cards */
	public BoardCanvas boardCanvas;
	/** The menu screen */
	public MenuScreen menuScreen = new MenuScreen(this);
	/** The screen shown for a game against the computer */
	public DifficultyList computerScreen = new DifficultyList(this);
	/** High score form for the game */
	public HighScoreForm highScoreForm;
	/** Alert shown when a draw happens */
	public InfoScreen drawAlert;
	/** The computer opponent */
	public ComputerPlayer computer;
	/** Alert shown when the opponen exits */
	public InfoScreen opponentExitedAlert = new InfoScreen("Notification", null, "Opponent is exited!");
	/** The cards of the game, and how often each has been turned */
	public GameModel model = null;
	/** Assets (cells) for the game */
	public GameImages assets;
	
	/**
	 * Constructor 
	 */
	public MemoryGame() 
	{
		// These statics are set before anything below runs; SocketClient.attach later reads the
		// "host" and "port" entries through Settings.getString and Settings.getInt.
		LogForm.logForm.logEnabled = false;
		version = "1.0";
		Settings.midlet = this;
		Settings.setDefault("host", "games.example");
		Settings.setDefault("port", "8765");
		protocolType = 16;
		// The OK command itself is added by setCommandsForState(9) below; this listener routes
		// that press to commandAction.
		opponentExitedAlert.setCommandListener(this);
		
		this.mainScreen = new InfoScreen("About", GameImages.splashImage, 
				"Memory Game\n" +
				"Written by Alex Sample\n" +
				"e-mail: author@mail.example\n" +
				"For more info and games visit http://mobile.games.example\n" +
				"This program is dedicated to my mother!");
		this.helpScreen = new InfoScreen("Help", GameImages.shipGreenImage, 
				"Memory Game\n\n" +
				"The goal of the game is to find all pairs of the cards " +
				"and collect more than your opponent(in multiplayer mode)\n" +
				"\n" +
				"Game controls:\n"+
				"Arrows - up (2), down (8), right (6), left (4)\n"+
				"Fire (5)- reveal a card\n" +
				"# - chat in multiplayer game\n"+
				"\n"+
				"Against the computer: select first the difficulty level and " +
				"play like in a 2 players game\n" +
				"\n"+
				"In multiplayer game start the game, select the connection " +
				"type:\n" +
				"* Bluetooth server: wait for client to connect\n" +
				"* Bluetooth client: search for games and select opponent\n" +
				"* Internet: login to the server, get users, and select " +
				"opponent or wait for others to invite you to a game. " +
				"Registered users can add/remove other registered users as friends. Friends " +
				"are shown everytime with their status, when you log in.\n"+
				"\n" +
				"Have fun and send me feedback via Feedback command (only "+
				"available in Internet mode) or via e-mail: author@mail.example," +
				" visit http://mobile.games.example with web browser or " +
				"http://www.games.example/games.wml with wap browser " +
				"for more games." +
				"\n\n" +
				"If you have problems with the game please report them or " +
				"check the web site for solution.\n" +
				"\n" +
				"The games are for free, but if you like them please " +
				"donate through the web page to help developing other " +
				"games and you can get a dedicated version for yourself!;-)\n" +
				"THANK YOU!");
		
		this.winAlert = new InfoScreen("Won", GameImages.shipGreenImage, "You have won the match!");
		this.loseAlert = new InfoScreen("Lost", GameImages.shipRedImage, "You have lost the match!");
		this.drawAlert = new InfoScreen("Draw", GameImages.shipGreenImage, "It is a draw!"); 
		// Of the three result alerts, only drawAlert gets the OK command and this listener here.
		this.drawAlert.addCommand(this.okCommand);
		this.drawAlert.setCommandListener(this);

		
		// Image paths are indexed by tile state: index 0 is left null and index 8 empty, while
		// indexes 4 and 6, and 5 and 7, share the same image.
		Tile2.defaultImage = ImageUtil.loadImage("/hu/allario/mobile/games/memorygame/icons/miss.png");
		Tile2.imageNames[0] = null;
		Tile2.imageNames[1] = "/hu/allario/mobile/games/memorygame/icons/ship.png";
		Tile2.imageNames[2] = "/hu/allario/mobile/games/memorygame/icons/hitr.png";
		Tile2.imageNames[3] = "/hu/allario/mobile/games/memorygame/icons/hit.png";
		Tile2.imageNames[4] = "/hu/allario/mobile/games/memorygame/icons/shipr.png";
		Tile2.imageNames[5] = "/hu/allario/mobile/games/memorygame/icons/shipg.png";
		Tile2.imageNames[6] = "/hu/allario/mobile/games/memorygame/icons/shipr.png";
		Tile2.imageNames[7] = "/hu/allario/mobile/games/memorygame/icons/shipg.png";
		Tile2.imageNames[8] = "";

		// 10 columns by 6 rows gives 60 cells. The text height is the font height plus 2 pixels.
		BoardGrid.columns = 10;
		BoardGrid.rows = 6;
		BoardCanvas2.originX = 3;
		BoardCanvas2.originY = 3;
		BoardCanvas2.gap = 3;
		BoardCanvas2.textHeight = BoardCanvas2.font.getHeight()+2;
		GameImages.loadScaledImages();		
		this.board = new SeaBoard();
		this.boardCanvas = new BoardCanvas(this, this.board);
		this.boardCanvas.setCommandListener(this);
		this.boardCanvas.addCommand(this.effectsCommand);
		
		this.assets = new GameImages();

		this.protocolRegistry = new GameProtocol(this);
		
		// State 9 adds the base commands to boardCanvas, so this must run after the canvas is
		// created above or it would throw a NullPointerException.
		this.setCommandsForState(9);
		
		this.buildScreens();	
	}
	
	/**
	 * Mode 0 reveals straight from the model, mode 3 also reports the flip to the computer player,
	 * and mode 1 goes over the connection.
	 */
	public final void selectCell(final int cellNo) {
		if (MenuScreen.selectedType == 0) {
			this.revealCell((byte)cellNo, (byte)this.model.reveal(cellNo), false);
		}
		else if (MenuScreen.selectedType == 1) {
			// When the connection is kind 2 and isClosed() returns true, this side resolves the
			// card from its own model, sends the value and shows it at once.
			if (this.connection.getKind() == 2 && this.connection.isClosed())
			{
				this.connection.send(GameProtocol.encodeOpen(cellNo, this.model.reveal(cellNo)));
				this.revealCell((byte)cellNo, (byte)this.model.reveal(cellNo), false);
			}
			else
			{
				// Here -1 marks the value as not known on this side; the card is not shown locally
				// until a reply arrives.
				this.connection.send(GameProtocol.encodeOpen(cellNo, -1));
			}
		}
		else if (MenuScreen.selectedType == 3) {
			this.computer.recordFirstFlip((byte)cellNo, (byte)this.model.reveal(cellNo));
			this.revealCell((byte)cellNo, (byte)this.model.reveal(cellNo), false);
		}
	}
	
	/**
	 * Mirrors selectCell for the second card of a turn, using model.checkMatch instead of reveal
	 * and encodeClose instead of encodeOpen.
	 */
	public final void deselectCell(final int cellNo) {
		if (MenuScreen.selectedType == 0) {
			this.hideCell((byte) cellNo, (byte)this.model.checkMatch(cellNo), false);
			// In mode 0, peeking is re-enabled after the second card is handled, ready for the
			// next turn.
			this.boardCanvas.enablePeek();
		}
		else if (MenuScreen.selectedType == 1) {
			if (this.connection.getKind() == 2 && this.connection.isClosed()) {
				this.connection.send(GameProtocol.encodeClose(cellNo, this.model.checkMatch(cellNo)));
				this.hideCell((byte) cellNo, (byte)this.model.checkMatch(cellNo), false);
			} else {
				this.connection.send(GameProtocol.encodeClose(cellNo, -1));
			}
		}
		else if (MenuScreen.selectedType == 3) {
			this.computer.recordSecondFlip((byte)cellNo, (byte)this.model.checkMatch(cellNo));
			this.hideCell((byte) cellNo, (byte)this.model.checkMatch(cellNo), false);
		}
	}
	
	/**
	 * With isReceived and the same kind-2 condition as selectCell, the move came from the peer.
	 * This side looks up the value, replies, then shows the card itself.
	 */
	public final void revealCell(final byte cellNo, final byte value, final boolean isReceived) {
		// if it is a 2 player p2p game and the position is guessed
		// by the opponent then value should not be -1
		if (isReceived && MenuScreen.selectedType == 1 
				&& this.connection.getKind() == 2 
				&& this.connection.isClosed())
		{
			this.connection.send(GameProtocol.encodeOpen(cellNo, this.model.reveal(cellNo)));
			// The recursive call passes false, so it takes the display branch and cannot send
			// again.
			this.revealCell(cellNo, (byte)this.model.reveal(cellNo), false);
		}		
		else {
			ScreenManager.show(this.boardCanvas);
			this.boardCanvas.repaint();
			this.boardCanvas.revealFirst(cellNo, value);
			// Flashes the backlight for 2000 ms only when the backlight effect is enabled.
			if (this.effectsProperties.backlight)
			{
				Display.getDisplay(this).flashBacklight(2000);
			}
		}
	}

	/**
	 * Same flow as revealCell, but uses checkMatch and encodeClose and draws the card as the
	 * second of the pair.
	 */
	public final void hideCell(final byte cellNo, final byte value, final boolean isReceived) {
		// if it is a 2 player p2p game and the position is guessed
		// by the opponent then value should not be -1
		if (isReceived && MenuScreen.selectedType == 1 
				&& this.connection.getKind() == 2 
				&& this.connection.isClosed())
		{
			this.connection.send(GameProtocol.encodeClose(cellNo, this.model.checkMatch(cellNo)));
			this.hideCell(cellNo, (byte)this.model.checkMatch(cellNo), false);
		} 
		else 
		{
			ScreenManager.show(this.boardCanvas);
			this.boardCanvas.repaint();
			this.boardCanvas.revealSecond(cellNo, value);
			if (this.effectsProperties.backlight)
			{
				Display.getDisplay(this).flashBacklight(2000);
			}
		}
	}

	public final void showDraw() {
		// endRound switches to state 5, which puts the restart command on the board before the
		// draw alert appears.
		this.endRound();
		ScreenManager.show(this.drawAlert);
	}

	public final void startGame() {
		super.startGame();
		this.setCommandsForState(8);
		// The connection must be non-null here, since both this line and state 8 call it. The
		// model is created, only once, only when isClosed() is true.
		if (this.connection.isClosed()) {
			if (this.model == null) {
				this.model = new GameModel(this);
			}
			this.boardCanvas.enablePeek();
		}
		ScreenManager.show(this.boardCanvas);
		this.boardCanvas.repaint();
	}

	/**
	 * Handles the commands of the game's screens
	 */
	public void commandAction(final Command command, final Displayable displayable) {
		// The superclass handles the shared commands first; the branches below only add
		// game-specific behaviour.
		super.commandAction(command, displayable);
		if (command == this.okCommand)
		{
			if (displayable == this.winAlert)
			{
				this.boardCanvas.repaint();
				// Only mode 0 wins lead to high-score entry, scored by the model's remaining
				// moves; other modes just return from the alert.
				if (MenuScreen.selectedType == 0) {
					if (this.highScoreForm == null) {
						this.highScoreForm = new HighScoreForm(false);
					}
					ScreenManager.back(this.winAlert);
					this.highScoreForm.startNameInput(this.model.getRemainingMoves());
				} else {
					this.boardCanvas.repaint();
					ScreenManager.back(this.winAlert);
				}
			}
			else
			if (displayable == this.loseAlert)
			{
				this.boardCanvas.repaint();
				ScreenManager.back(this.loseAlert);
			}
			else
			if (displayable == this.drawAlert)
			{
				this.boardCanvas.repaint();
				ScreenManager.back(this.drawAlert);
			}
			else
			if (displayable == this.opponentExitedAlert){
				ScreenManager.back(this.opponentExitedAlert);				
			}
		}
		else
		if (command == this.highScoreCommand)
		{
			// The form is created on first use and reused, so scores are loaded again on each
			// show.
			if (this.highScoreForm == null)
			{
				this.highScoreForm= new HighScoreForm(false);
			}
			this.highScoreForm.loadScores();
			ScreenManager.show(this.highScoreForm);
		}		
		else if (command == this.effectsCommand)
		{
			ScreenManager.show(this.effectsProperties);
		}		
	}
	
	public final void onOk() {
		ScreenManager.show(this.menuScreen);
	}

	public final void onNewGame() {
		// State 7 removes the restart and high score commands before returning to the menu.
		this.setCommandsForState(7);
		if (this.connection != null) {
			this.connection.send(this.protocolRegistry.encodeQuit());
			try {
				// The 1000 ms pause gives the quit message time to go out before close; for
				// SocketClient, close stops the receiver and closes the streams.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				//do nothing
			}
			this.connection.close();
			this.connection = null;
		}
		this.resetGame();
		ScreenManager.show(this.menuScreen);
	}

	public final void showGameScreen() {
		this.setCommandsForState(6);
		Displayable toShow = null;
		// Mode 0 opens the board directly, mode 1 asks for a connection type and mode 3 asks for a
		// difficulty level. Any other value leaves the current screen unchanged.
		if (MenuScreen.selectedType == 0) {
			this.boardCanvas.repaint();
			this.boardCanvas.enablePeek();
			if (this.model == null)
			{
				this.model = new GameModel(this);
			}
			toShow = this.boardCanvas;
		}
		else 
		if (MenuScreen.selectedType == 1) {
			if (this.connector == null) {
				// Created once with 3 and reused on later visits to this menu.
				this.connector = new ConnectionTypeList(this, 3);
			}
			toShow = this.connector; 
		} else if (MenuScreen.selectedType == 3) {
			toShow = this.computerScreen;
		}
		if (toShow != null) {
			ScreenManager.show(toShow);
		}
	}

	public final void startComputerGame() {
		// Both objects are created on first use, so a second computer game reuses them after
		// resetGame.
		if (this.computer == null) {
			this.computer = new ComputerPlayer(this);
		}
		if (this.model == null) {
			this.model = new GameModel(this);
		}
		this.boardCanvas.repaint();
		this.boardCanvas.enablePeek();
		ScreenManager.show(this.boardCanvas);
	}
	
	public final void endRound() {
		this.setCommandsForState(5);
	}

	public final void resetGame() {
		// Clears the computer, model and board state but keeps the objects, so later starts reuse
		// them.
		super.resetGame();
		if (this.computer!=null) {
			this.computer.reset();
		}
		if (this.model != null) {
			this.model.reset();
		}
		this.boardCanvas.board.reset();		
		this.boardCanvas.refresh();
		this.boardCanvas.repaint();
	}

	public final void onOpponentDeclined() {
		super.onOpponentDeclined();
		this.setCommandsForState(4);
	}

	public final void onRestartCancelled() {
		super.onRestartCancelled();
		this.setCommandsForState(4);
	}

	public final void restartGame() {
		// Turns restartAlert back into its waiting form, with Cancel instead of OK, before it is
		// dismissed, so that it is ready for a later request.
		this.restartAlert.setTitle("Restarting");
		this.restartAlert.setInfoText("Waiting for the opponent to answer for your restart request!");
		this.restartAlert.removeCommand(this.okCommand);
		this.restartAlert.addCommand(this.cancelCommand);
		ScreenManager.back(this.restartAlert);
		ScreenManager.show(this.boardCanvas);
		this.resetGame();
		// Only network games call startGame again; local and computer games just continue on the
		// reset board.
		if (MenuScreen.selectedType == 1) {
			this.startGame();
		}
	}

	public final void requestRestart(final boolean showRestartAlert) {
		// playAgainPending stops state 8 in startGame from adding or removing the feedback command
		// during a replay.
		this.playAgainPending = true;
		this.setCommandsForState(3);
		this.resetGame();
		if (MenuScreen.selectedType == 0) {
			this.boardCanvas.repaint();
			this.boardCanvas.enablePeek();
			if (this.model == null) {
				this.model = new GameModel(this);
			}
			ScreenManager.show(this.boardCanvas);
		}
		else if (MenuScreen.selectedType == 1) {
			if (showRestartAlert) {
				ScreenManager.show(this.restartAlert);
			}
			// The ready message tells the peer that this side wants to play again; the alert is
			// optional for the caller.
			this.connection.send(this.protocolRegistry.encodeReady());
		}
		else if (MenuScreen.selectedType == 3) {
			ScreenManager.show(this.boardCanvas);
			this.boardCanvas.enablePeek();
		}
	}

	public final void onConnected() {
		this.setCommandsForState(2);
		ScreenManager.show(this.menuScreen);		
	}
	
	public final void onOpponentExited() {
		// Clearing these flags stops stale replay or question state from carrying into the next
		// connection.
		this.playAgainPending = false;
		this.opponentClosed = false;
		this.questionShown = false;
		this.setCommandsForState(1);
		ScreenManager.show(this.opponentExitedAlert);
		// The connection is disconnected before it is dropped, so its socket and timers are
		// released first.
		this.connection.disconnect();
		this.connection = null;
	}

	private void setCommandsForState(final int state) {
		switch (state) {
			case 9: // starting
				this.opponentExitedAlert.addCommand(this.okCommand);
				this.boardCanvas.addCommand(this.newGameCommand);
				this.boardCanvas.addCommand(this.chatCommand);
				this.boardCanvas.addCommand(this.helpCommand);
				this.boardCanvas.addCommand(this.exitCommand);
				break;
			case 2: // connected
				break;
			case 8: // started
				// The feedback command is only shown when the connection is kind 3, the kind
				// SocketClient returns; for other kinds it is removed.
				if (!this.playAgainPending) {
					if (this.connection.getKind() == 3) {
						this.boardCanvas.addCommand(this.feedbackCommand);
					} else {
						this.boardCanvas.removeCommand(this.feedbackCommand);
					}
				}
				break;
			case 5: // round over
				this.boardCanvas.addCommand(this.restartCommand);
				break;
			// States 1, 3 and 4 all just remove the restart command. State 2 and any unknown value
			// change nothing.
			case 3: // restart requested
				this.boardCanvas.removeCommand(this.restartCommand);
				break;
			case 1: // opponent exited
				this.boardCanvas.removeCommand(this.restartCommand);
				break;
			case 4: // ended
				this.boardCanvas.removeCommand(this.restartCommand);
				break;
			case 6: // menu
				if (MenuScreen.selectedType == 0) {
					this.boardCanvas.addCommand(this.highScoreCommand);
				}
				break;
			case 7: // new game
				this.boardCanvas.removeCommand(this.restartCommand);
				this.boardCanvas.removeCommand(this.highScoreCommand);
				break;
			default:
				break;
		}
	}
}
