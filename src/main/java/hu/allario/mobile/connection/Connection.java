package hu.allario.mobile.connection;

import unnamed.GameController;

/**
 * A connection to the opponent: talk, bluetooth or socket
 */
public interface Connection {
	/**
	 * The kind of the connection: 1 talk, 2 bluetooth, 3 socket
	 */
	public int getKind();

	public void setController(GameController controller);

	public void connect();

	public void reconnect(boolean showScreen);

	/**
	 * True on the side that moves first (holds the cards over bluetooth)
	 */
	public boolean isClosed();

	public void send(byte[] data);

	public void close();

	public void disconnect();
}
