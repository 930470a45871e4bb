package unnamed;

/**
 * GameController
 *
 * Provides global interface functions for the MIDlets
 */
public interface GameController
{
  public void startGame ();

  /**
   * handleException (e:Exception)
   *
   * Handler for the connector, in case of
   * unhandled exceptions occur.
   *
   * The exception is to be passed by argument
   * for analyzing purposes.
   */
  public void handleException (Exception e);

  /**
   * createProtocol (p:int)
   *
   * Creates the appropriate protocol handler for a given type
   */
  public ProtocolHandler2 createProtocol (int p);

  /**
   * handleConnectionInitFailed ()
   *
   * Handler for the Connector.
   *
   */
  public void handleConnectionInitFailed ();
  
  /**
   * Version string of the running application.
   */
  public String getVersion();

  /**
   * onConnected ()
   *
   * The method that is called when
   * the connection is established.
   */
  public void onConnected ();

  /**
   * isShowDonation ()
   *
   * It tells whether or not the application
   * should show a donation screen or not.
   * @return boolean
   */
  public boolean isShowDonation ();
  
  /**
   * Shows the given error text to the user.
   */
  public void showError(String errorStr);
}
