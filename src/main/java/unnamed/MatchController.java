/*
 * Handles the restart handshake and the chat of a two-player match on top of GameMidlet. A restart
 * is tracked by two flags: playAgainPending marks our own request, and questionShown marks the
 * opponent's question on screen. askPlayAgain, onOpponentDeclined and onDialogResult read and
 * clear these flags, and declining or withdrawing sends encodeNewGame over the connection.
 * commandAction and onDialogResult pass each event to the superclass before handling their own
 * commands, and startGame fills connection from connector when it is still null.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * MatchController
 *
 * The match between two players: the end of round alerts, the restart
 * question and the chat
 */
public abstract class MatchController extends GameMidlet
{
  public Command     chatCommand      = new Command ("Chat", Command.SCREEN, 4);
  public Command     restartCommand   = new Command ("Restart", Command.SCREEN, 2);
  public Command     cancelCommand    = new Command ("Cancel", Command.CANCEL, 1);
  public InfoScreen  winAlert;
  public InfoScreen  loseAlert;
  public InfoScreen  restartAlert     = new InfoScreen ("Restarting", null,
        "Waiting for the opponent to answer for your restart request!");
  public ConfirmForm playAgainQuestion = new ConfirmForm ("Restart?",
        "Would you like to play again?", this);
  public LogForm     chatForm;
  /** true while our restart request waits for the opponent */
  public boolean     playAgainPending = false;
  /** true if the opponent declined to play again in this round */
  public boolean     opponentClosed   = false;
  /** true while the play again question is shown */
  public boolean     questionShown    = false;

  public void buildScreens ()
  {
    super.buildScreens ();
    // winAlert and loseAlert are not created in this class, so they must be set before this runs;
    // the restart alert starts with Cancel.
    winAlert.addCommand (okCommand);
    winAlert.setCommandListener (this);
    loseAlert.addCommand (okCommand);
    loseAlert.setCommandListener (this);
    restartAlert.addCommand (cancelCommand);
    restartAlert.setCommandListener (this);
  }

  public abstract void requestRestart (boolean showRestartAlert);

  public abstract void restartGame ();

  /**
   * Takes the connection of the new match
   */
  public void startGame ()
  {
    if (connection == null)
    {
      // Only a missing connection is replaced, together with clearing the pending flag. Once
      // connection is set, later calls change nothing.
      connection = connector.connection;
      playAgainPending = false;
    }
  }

  public void resetGame ()
  {
    opponentClosed = false;
  }

  /**
   * The opponent is ready: restarts if we asked too, else asks the player
   */
  public void askPlayAgain ()
  {
    if (playAgainPending)
    {
      // Both sides asked, so the game restarts at once without showing the question.
      restartGame ();
      playAgainPending = false;
    }
    else
    {
      questionShown = true;
      ScreenManager.show (playAgainQuestion);
    }
  }

  /**
   * The opponent declined our restart request or withdrew its own
   */
  public void onOpponentDeclined ()
  {
    opponentClosed = true;
    if (questionShown)
    {
      questionShown = false;
      ScreenManager.back (playAgainQuestion);
    }
    else if (playAgainPending)
    {
      playAgainPending = false;
      restartAlert.setTitle ("Declined");
      restartAlert.setInfoText ("The opponent does not want to play again!");
      // The alert switches from Cancel to Ok. Nothing in this class switches it back, so later
      // uses of restartAlert keep Ok.
      restartAlert.removeCommand (cancelCommand);
      restartAlert.addCommand (okCommand);
      ScreenManager.show (restartAlert);
    }
  }

  /**
   * Withdraws our restart request
   */
  public void onRestartCancelled ()
  {
    playAgainPending = false;
    ScreenManager.back (restartAlert);
    // The same encodeNewGame packet is both the withdrawal here and the refusal in onDialogResult.
    connection.send (protocolRegistry.encodeNewGame ());
  }

  public LogForm getChatForm ()
  {
    if (chatForm == null)
    {
      chatForm = new LogForm ("Chat");
      chatForm.addCommand (sendCommand);
      chatForm.addCommand (backCommand);
      chatForm.setCommandListener (this);
    }
    return chatForm;
  }

  public void commandAction (Command c, Displayable d)
  {
    super.commandAction (c, d);
    // super.commandAction has already run for every command, so these branches act in addition to
    // it.
    if (c == restartCommand) requestRestart (true);
    else if (c == cancelCommand && d == restartAlert) onRestartCancelled ();
    else if (c == okCommand && d == restartAlert) ScreenManager.back (restartAlert);
    else if (c == chatCommand) ScreenManager.show (getChatForm ());
    else if (c == backCommand && d == chatForm) ScreenManager.back (chatForm);
    else if (c == sendCommand && d == chatForm && connection != null)
    {
      String text = chatForm.getInput ();
      // Empty input is neither sent nor logged. After sending, the text is shown locally under
      // "Me" and the field is cleared.
      if (text.length () > 0)
      {
        connection.send (protocolRegistry.encode (text));
        chatForm.addEntry ("Me", text);
        chatForm.setInput ("");
      }
    }
  }

  public boolean onDialogResult (boolean confirmed, ConfirmForm sender)
  {
    if (super.onDialogResult (confirmed, sender)) return true;
    if (sender == playAgainQuestion)
    {
      questionShown = false;
      if (confirmed)
      {
        // Accepting sends our own request without the waiting alert and restarts at once.
        // playAgainPending is cleared afterwards so no restart stays pending.
        requestRestart (false);
        restartGame ();
        playAgainPending = false;
      }
      else
      {
        connection.send (protocolRegistry.encodeNewGame ());
      }
      return true;
    }
    return false;
  }
}
