/*
 * Holds the shared screens and commands of a networked game: feedback box, new-game confirmation,
 * error screens, and a registry that holds the current message codec. createProtocol installs a
 * handler chosen by number into protocolRegistry and links it back to the registry for parsing.
 * handleException and handleConnectionInitFailed report through connectionErrorAlert, which exists
 * only after buildScreens has run. commandAction and onDialogResult let the base class act first,
 * then handle this class's commands. Subclasses supply startGame, onNewGame and onConnected.
 */
package unnamed;

import hu.allario.mobile.connection.Connection;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public abstract class GameMidlet extends BaseMidlet implements GameController
{
  public Command              feedbackBackCommand       = new Command ("Back",
        Command.BACK, 1);
  public Command              feedbackCommand           = new Command (
        "Feedback", Command.HELP, 2);
  public Command              newGameCommand            = new Command ("New",
        Command.SCREEN, 3);
  public Command              sendCommand               = new Command ("Send",
        Command.SCREEN, 1);
  public Command              effectsCommand            = new Command ("Effects",
        Command.SCREEN, 14);
  public ConfirmForm          newGameAlert              = new ConfirmForm (
        "New Game?", "Do you really want to start a new game?", this);

  public ConnectionTypeList   connector;
  public Connection           connection;

  public InfoScreen           connectionErrorAlert;
  public String               bluetoothFailedMessage    = 
    "The bluetooth cannot be initialized, please turn on bluetooth before connecting!\n Do you want to start a new game or do you want to exit?";

  public String               socketFailedMessage       = 
    "The socket connection cannot be initialized!\n Do you want to start a new game or do you want to exit?";

  public InfoScreen           wrongVersionAlert         = new InfoScreen (
        "Wrong version!", null, "");
  /**
   * Starts null; createProtocol, destroyApp and feedback sending all dereference it, so it must be
   * assigned before any of them runs.
   */
  public GameProtocol         protocolRegistry          = null;
  /**
   * Cast to a byte and given to each created handler as its message type.
   */
  public int                  protocolType;
  public String               version                   = "0.0";
  public TextBox              feedbackBox               = new TextBox (
        "Send feedback", "", 120, TextField.ANY);
  public EffectsSettingsForm  effectsProperties = new EffectsSettingsForm("Effects properties");
  
  public GameMidlet ()
  {
    feedbackBox.addCommand (feedbackBackCommand);
    feedbackBox.addCommand (sendCommand);
    feedbackBox.setCommandListener (this);
    // The only command this screen offers is exit, so showError leaves the user with no other way
    // out.
    wrongVersionAlert.addCommand (exitCommand);
    wrongVersionAlert.setCommandListener (this);
  }
  
  public final String getVersion()
  {
  	return version;
  }
  
  /**
   * Reuses the wrong-version screen for any error text passed in.
   */
  public final void showError(String errorStr)
  {
	  wrongVersionAlert.setInfoText (errorStr);
	  ScreenManager.show (wrongVersionAlert);
  }

  public void buildScreens()
  {
    // The base screens are built first; the connection error screen is created only here, so both
    // error handlers need this call to have run.
    super.buildScreens ();
    connectionErrorAlert = new InfoScreen ("Connection error", Images.logoImage,
        "The connection with your opponent has been lost!\n Do you want to start a new game or do you want to exit?");
    connectionErrorAlert.addCommand (newGameCommand);
    connectionErrorAlert.addCommand (exitCommand);
    connectionErrorAlert.setCommandListener (this);
  }

  /**
   * Creates the appropriate protocol handler, sets it as the codec of the
   * protocol registry and connects it with the registry for parsing the messages.
   * @param protocol int
   * @return ProtocolHandler2
   */
  public ProtocolHandler2 createProtocol (int protocol)
  {
    PacketHandler pc;
    ProtocolHandler ph;
    switch (protocol)
    {
      case 2:
      {
        // The cast requires the concrete midlet to also implement MatchController; otherwise this
        // throws ClassCastException. Setting messageParser routes parsed game messages back into
        // the registry.
        ph = new OpponentNameProtocol ((MatchController) this, (byte) protocolType);
        protocolRegistry.setCodec (ph);
        ph.messageParser = protocolRegistry;
        break;
      }
      case 3:
      {
        pc = new PlayRequest (this, (byte) protocolType);
        protocolRegistry.setCodec (pc);
        pc.listener = protocolRegistry;
        break;
      }
      default:
      {
        // For an unknown number, nothing is installed, and the method returns whatever codec the
        // registry already held.
        LogForm.log ("Unknown protocol requested");
        break;
      }
    }
    return protocolRegistry.getCodec ();
  }

  public void destroyApp (boolean unconditional)
  {
    if (connection != null)
    {
      // The quit message is sent before close, so the peer is told the game ended.
      connection.send (protocolRegistry.encodeQuit ());
      connection.close ();
    }
    notifyDestroyed ();
  }

  public abstract void startGame ();

  public void commandAction (Command c, Displayable s)
  {
    super.commandAction (c, s);
    if (c == feedbackBackCommand && s == feedbackBox)
    {
      ScreenManager.back (feedbackBox);
    }
    else if (c == feedbackCommand) ScreenManager.show (feedbackBox);
    else if (c == sendCommand && s == feedbackBox)
    {
      // Empty feedback is not sent, but the box is still closed. The send needs the current codec
      // to be a PacketHandler and the connection to be set.
      if (feedbackBox.getString ().length () > 0)
      {
        PacketHandler ph = (PacketHandler) protocolRegistry.getCodec ();
        connection.send (ph.sendQuery (feedbackBox.getString ()));
        feedbackBox.setString ("");
      }
      ScreenManager.back (feedbackBox);
    }
    else if (c == newGameCommand) ScreenManager.show (newGameAlert);
  }

  public boolean onDialogResult (boolean confirmed, ConfirmForm sender)
  {
    if (super.onDialogResult (confirmed, sender)) return true;
    if (confirmed)
    {
      if (sender == newGameAlert)
      {
        onNewGame ();
        return true;
      }
    }
    else if (sender == newGameAlert)
    {
      // Declining the new-game question is consumed here without any action.
      return true;
    }
    return false;
  }

  public abstract void onNewGame ();

	
	public final void handleException(Exception e)
	{
	  e.printStackTrace ();
	  // The message set at build time is replaced, so later shows of this screen carry the shorter
	  // text.
	  connectionErrorAlert.setInfoText ("Connection has been lost!");
	  ScreenManager.show (connectionErrorAlert);
	  LogForm.log("Connection lost");
	}
	
	public final void handleConnectionInitFailed()
	{
		LogForm.log ("Connection init failed");
		
		// Falls back to the connection the connector created when none was stored yet.
		if(connection == null)
			connection = connector.connection;
		
		// type 2: bluetooth, type 3: socket
		if(connection.getKind() == 2)
		{
			connectionErrorAlert.setInfoText (bluetoothFailedMessage);
		}
		else if(connection.getKind() == 3)
		{
			connectionErrorAlert.setInfoText (socketFailedMessage);
		}
		ScreenManager.show (connectionErrorAlert);
	}

  public abstract void onConnected ();
}
