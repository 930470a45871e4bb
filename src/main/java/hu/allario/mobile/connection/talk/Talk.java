package hu.allario.mobile.connection.talk;

import hu.allario.mobile.connection.Connection;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import unnamed.ScreenManager;
import unnamed.GameController;

/**
 * Talk mode displays each sent message in digital form
 * and waits until it is confirmed with the OK command.
 *
 */
public final class Talk
implements Connection, CommandListener {
	/**The screen where we display the form for the talk. */
	private Form screen;
	/**The output of the talk. */
	private StringItem output;
	/**OK command. */
	private Command okCommand;
	/**True if the talk mode was closed. */
	private boolean closed;
	/**Object for locking and synchronization. */
	private Object lock;

	/**
	 * Constructor, creates the screen of the talk
	 */
	public Talk() {
		this.screen = new Form("Talk");
		this.output = new StringItem("", "");
		this.okCommand = new Command("Ok", Command.OK, 1);
		this.lock = new Object();
		this.screen.append(this.output);
		this.screen.addCommand(this.okCommand);
		this.screen.setCommandListener(this);
	}

	/**
	 * Kind 1. Only kind 3 gets the Feedback command in MemoryGame.
	 */
	public final int getKind() {
		return 1;
	}

	public final void setController(final GameController args) {

	}

	public final void connect() {

	}

	public final void reconnect(final boolean args) {
	}

	public final boolean isClosed() {
		return this.closed;
	}

	/**
	 * Blocks the calling thread until the user presses OK. An interrupt also ends the wait.
	 */
	public final void send(final byte[] data) {
		String szTmp = "";
		// Bytes are joined as signed decimals with no separator, so {1, -2} shows as "1-2".
		for (int i=0; i< data.length; i++) {
			szTmp += (new Byte(data[i])).toString();
		}

		this.output.setText(szTmp);

		ScreenManager.show(this.screen);

		synchronized (this.lock) {
			try {
				this.lock.wait();
			} catch (InterruptedException e) {
				//do nothing
			}
		}
	}

	public final void close() {
	}

	public final void disconnect() {
	}

	public final void commandAction(final Command cmd,
			final Displayable displayable) {
		if (cmd == this.okCommand) {
			synchronized (this.lock) {
				// Wakes one waiting send. If no send is waiting, the notify is lost and the next
				// send still waits for its own OK.
				this.lock.notify();
			}
		}
	}

}
