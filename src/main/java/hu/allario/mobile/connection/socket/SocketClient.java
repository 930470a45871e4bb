package hu.allario.mobile.connection.socket;

import hu.allario.mobile.connection.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

import unnamed.KeepAliveTask;
import unnamed.LoginForm;
import unnamed.ProtocolHandler2;
import unnamed.LogForm;
import unnamed.PacketHandler;
import unnamed.ScreenManager;
import unnamed.ReceiverThread;
import unnamed.GameController;
import unnamed.Settings;

/**
 * Socket client, which connects to a server
 * via Internet 
 *
 */
public final class SocketClient implements Connection {
	/** The connection listener, which handles connection messages */
	public LoginForm listener;
	/** The main controller of the game */
	public GameController controller;
	/** The stream connection */
	private StreamConnection streamConnection = null;
	/** The output stream with which we send data */
	private OutputStream outputStream = null;
	/** The input stream from which we receive data */
	private InputStream inputStream = null;
	/** The host to which we connect if we are a client */
	private String host = null;
	/** The port number to which we connect if we are a client*/
	private int port = 0;
	/** The abstract connection */
	public PacketHandler connection = null;
	/** The time when keepalive should be sent, if no other messages are sent */
	private long sendDeadline;
	/** The task which sends the keep alive periodically */
	private KeepAliveTask keepAliveTask;
	/** The keep alive timer */
	private Timer keepAliveTimer;
	/** The receiver thread, which handles incoming messages */
	private ReceiverThread receiver = null;

	/** True if the connection was established successfully */
	private boolean connected = false;
	/** True if the connection process was canceled */
	public boolean aborted = false;
	/** True if the connection screen should be shown */
	public boolean showScreen = true;

	/**
	 * The sub kind of the connection
	 */
	public final int getKind() {
		// Kind 3 marks the socket connection. MemoryGame adds the Feedback command only for this
		// kind.
		return 3;
	}

	/**
	 * Constructor
	 * 
	 */
	public SocketClient() {
		showScreen = true;
	}

	public final void setController(final GameController controller) {
		this.controller = controller;
	}

	/**
	 * Connect to the server
	 * 
	 */
	public final void connect() {
		this.listener.setClient(this);
		// openSocket blocks on the network, so attach runs on its own thread. The screen below may
		// be shown before the connection result is known.
		new Thread () {
			public void run() {
				attach(controller.createProtocol(3));
			}
		}.start();
    	if (showScreen) {
    		ScreenManager.show(this.listener);	
    	}
	}

	/**
	 * Reconnect to the server
	 * 
	 * @param showScreen True if the screen should be shown
	 */
	public final void reconnect(final boolean showScreen) {
		this.showScreen = showScreen;
		this.listener.showOtherOpponent();
		this.connect();
	}

	/**
	 * True if the connection process was aborted
	 * 
	 * @return the aborted flag
	 */
	public final boolean isClosed() {
		// Returns the aborted flag, not whether the socket is open.
		return this.aborted;
	}

	/**
	 * Attach the connection (make the socket connection)
	 * 
	 * @param obj The (server) connection.
	 */
	public final void attach(final ProtocolHandler2 obj) {
		// The handler is replaced on every call, even when already connected. A reconnect then
		// rebinds it to the existing socket without opening a new one.
		this.connection = (PacketHandler) obj;
		this.connection.setLoginForm(this.listener);
		if (!this.connected) {
			// Host and port are read again on each attempt, so changed settings apply on the next
			// connect.
			this.host = Settings.getString("host");
			this.port = Settings.getInt("port");
			if (this.openSocket()) {
				this.listener.showConnected();
				LogForm.log("Successful connection");
				this.connected = true;
			} else {
				this.listener.showUnavailable();
				this.controller.handleConnectionInitFailed();
				LogForm.log("Cannot connect");
			}	
		}
	}

	/**
	 * Close the opened socket connection
	 * 
	 */
	public final void close() {
		// The receiver is stopped before its input stream is closed. Each field is nulled only if
		// its close succeeds. Connected is always cleared, so the next attach opens a new socket.
		if (this.receiver != null) {
			this.receiver.stopReceiving();
			this.receiver = null;
		}
		if (this.outputStream != null) {
			try {
				this.outputStream.close();
				this.outputStream = null;
			} catch (IOException e) {
			}
		}
		if (this.inputStream != null) {
			try {
				this.inputStream.close();
				this.inputStream = null;
			} catch (IOException e) {
			}
		}
		
		if (this.streamConnection != null) {
			try {
				this.streamConnection.close();
				this.streamConnection = null;
			} catch (IOException e) {
			} 
		}
		if (this.keepAliveTimer != null) {
			this.keepAliveTimer.cancel();
			this.keepAliveTimer = null;
		}
		this.connected = false;
	}

	/**
	 * Disconnect the connection
	 * 
	 */
	public final void disconnect() {
		close();
	}

	/**
	 * Send the data over the socket
	 * 
	 * @param data The data to send
	 */
	public final void send(final byte[] data) {
		
		if (this.outputStream != null) {
			// The length prefix is one byte, so only the low 8 bits of data.length are sent: 300
			// bytes would be announced as 44. An empty array sends just a zero length byte.
			byte[] bLength = new byte[1];
			bLength[0] = (byte) data.length;
			try {
				this.outputStream.write(bLength);
				this.outputStream.write(data);
				this.outputStream.flush();
				// Any successful send moves the keepalive deadline 120000 ms (two minutes) ahead.
				this.sendDeadline = System.currentTimeMillis()+120000;
				String sz = "";
				for (int i = 0; i < data.length; i++) {
					sz+= ""+data[i];
				}
				LogForm.log("Sent client "+ sz);
			} catch (IOException e) {
				LogForm.log("Can't send data: " + e);
			}
		} else {
			LogForm.log("No connection to send!");
		}
	}

	/**
	 * Open the socket
	 * 
	 * @return True if the connection was established successfully
	 */
	public final boolean openSocket() {
		try {
			SocketConnection socketConnection = (SocketConnection) Connector
					.open("socket://" + this.host + ":" + this.port);
			this.streamConnection = socketConnection;
			socketConnection.setSocketOption(SocketConnection.LINGER, 5);
			this.inputStream = socketConnection.openInputStream();
			this.outputStream = socketConnection.openOutputStream();
			
			this.receiver = new ReceiverThread(this.connection, this.inputStream);
			this.receiver.start();			
		} catch (IOException e) {
			LogForm.log("Socket connection not succeeded!");
			// Releases the streams and connection opened before the failure.
			this.close();
			return false;
		} catch (SecurityException e) {
			LogForm.log("Socket connection not allowed!");
			return false;
		}
		// The timer exists only after a successful open. It checks every 160 s, first after 160 s.
		// A keepalive goes out only if nothing was sent in the last 120 s.
		this.keepAliveTimer = new Timer();
		this.keepAliveTask  = new KeepAliveTask(this);
		this.keepAliveTimer.scheduleAtFixedRate(this.keepAliveTask, 160000, 160000);

		return true;
	}

	/**
	* Send a keepalive message if the idle timer has expired
	*/
	public final void sendKeepAliveIfIdle() {
		// sendDeadline starts at 0, so the first check after connecting sends a keepalive unless
		// something was already sent.
		if (this.sendDeadline < System.currentTimeMillis()) {
			this.send(new byte[0]);
		}
	}
}
