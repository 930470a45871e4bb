package hu.allario.mobile.connection.bluetooth;

import hu.allario.mobile.connection.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import unnamed.GameController;
import unnamed.InfoScreen;
import unnamed.LogForm;
import unnamed.ReceiverThread;
import unnamed.ScreenManager;

/**
 * Bluetooth server: offers the game's service and waits for the opponent.
 * It holds the cards and moves first. BTClient shares its connection part.
 */
public class BTServer implements Connection, Runnable, CommandListener {
	/** The game's service */
	public static final UUID SERVICE_UUID = new UUID("4D656D6F727947616D65000000000001", false);
	/** The name of the game's service */
	public static final String SERVICE_NAME = "MemoryGame";
	/** The main controller of the game */
	public GameController controller;
	/** The offered service, while waiting for the opponent */
	private StreamConnectionNotifier notifier;
	/** The screen shown while waiting for the opponent */
	private InfoScreen waitScreen;
	/** The connection to the opponent and its streams */
	private StreamConnection stream;
	private InputStream inputStream;
	private OutputStream outputStream;
	/** The receiver thread, which handles incoming messages */
	private ReceiverThread receiver;

	/**
	 * The kind of the connection: bluetooth
	 */
	public final int getKind() {
		return 2;
	}

	public final void setController(final GameController controller) {
		this.controller = controller;
	}

	/**
	 * Offers the service and waits for the opponent
	 */
	public void connect() {
		waitScreen = new InfoScreen("Bluetooth server", null, "Waiting for the opponent...");
		waitScreen.addCommand(new Command("Cancel", Command.BACK, 1));
		waitScreen.setCommandListener(this);
		ScreenManager.show(waitScreen);
		// The thread starts after waitScreen is set, because run() takes a null waitScreen to mean
		// Cancel was chosen.
		new Thread(this).start();
	}

	/**
	 * showScreen is not used, so the wait screen always shows again.
	 */
	public final void reconnect(final boolean showScreen) {
		connect();
	}

	/**
	 * True: the server holds the cards and moves first
	 */
	public boolean isClosed() {
		return true;
	}

	/**
	 * Waits for the opponent, then starts the game
	 */
	public final void run() {
		try {
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
			notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:"
					+ SERVICE_UUID + ";name=" + SERVICE_NAME);
			// A Cancel during the opening leaves waitScreen null, and the service is then
			// withdrawn at once.
			if (waitScreen == null) {
				close();
				return;
			}
			// Blocks until a client connects. Cancel closes the notifier and this throws; the
			// catch then stays quiet because waitScreen is already null.
			StreamConnection c = notifier.acceptAndOpen();
			close(); // the service is offered to one opponent only
			// Must follow close(), which clears the very fields open() sets.
			open(c);
			ScreenManager.back(waitScreen);
			waitScreen = null;
			controller.startGame();
		} catch (Exception e) {
			LogForm.log("Bluetooth server failed: " + e);
			close();
			if (waitScreen != null) {
				ScreenManager.back(waitScreen);
				waitScreen = null;
				controller.handleConnectionInitFailed();
			}
		}
	}

	/**
	 * Cancel: stops waiting and returns to the menu
	 */
	public final void commandAction(final Command c, final Displayable d) {
		ScreenManager.back(waitScreen);
		// Cleared before close(), so the waiting thread's catch takes it for a cancel, not a
		// failure.
		waitScreen = null;
		close();
		controller.onConnected();
	}

	/**
	 * Starts the communication on an opened connection
	 */
	final void open(final StreamConnection c) throws IOException {
		stream = c;
		outputStream = c.openOutputStream();
		inputStream = c.openInputStream();
		receiver = new ReceiverThread(controller.createProtocol(2), inputStream);
		receiver.start();
	}

	/**
	 * Sends a packet: its length, then its bytes
	 */
	public final void send(final byte[] data) {
		// A local copy is kept because close() may null the field. Locking the stream, not this,
		// keeps sends from waiting on close().
		OutputStream out = outputStream;
		if (out == null) {
			LogForm.log("No connection to send!");
			return;
		}
		if (data.length == 2 && data[1] == 10 && receiver != null) {
			// quit: the opponent closes the connection, that is no error
			receiver.stopReceiving();
		}
		try {
			synchronized (out) {
				// write(int) keeps only the low 8 bits, so a packet must be at most 255 bytes. The
				// chat "hello" goes as 8, then 16, 111, 5, h, e, l, l, o.
				out.write(data.length);
				out.write(data);
				out.flush();
			}
		} catch (IOException e) {
			LogForm.log("Can't send data: " + e);
		}
	}

	/**
	 * Closes the connection and the offered service
	 */
	public final synchronized void close() {
		if (receiver != null) {
			receiver.stopReceiving();
			receiver = null;
		}
		// Each close has its own try, so one failure leaves none of the others open. A second call
		// finds everything null and does nothing.
		try {
			if (notifier != null) {
				notifier.close();
			}
		} catch (IOException e) {
			LogForm.log("Close failed: " + e);
		}
		try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (IOException e) {
			LogForm.log("Close failed: " + e);
		}
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			LogForm.log("Close failed: " + e);
		}
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			LogForm.log("Close failed: " + e);
		}
		notifier = null;
		outputStream = null;
		inputStream = null;
		stream = null;
	}

	public final void disconnect() {
		close();
	}
}
