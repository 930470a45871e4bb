/*
 * Drives the login step of the Internet game. The constructor lays out the name, password and
 * status items and makes this form the static current one. Ok sends the typed name and password
 * through the socket client, and the show methods and onLoggedIn rewrite the status line as the
 * server answers. Back closes the client, rebuilds the form and calls the session's onConnected.
 * showSystemMessage reaches the form only through current, so a form must exist before server
 * messages arrive.
 */
package unnamed;

import hu.allario.mobile.connection.socket.SocketClient;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Login screen of the Internet game: name, password and the answers of the server
 */
public class LoginForm extends Form implements CommandListener {

    /** The last login form made: it shows the system messages of the server */
    public static LoginForm current;

    public GameController session;
    public SocketClient client;
    public Tile2 user;
    /**
     * Set by onLoggedIn and cleared by resetForm; nothing in this form reads it.
     */
    public boolean loggedIn = false;
    public boolean opponentPending = false;
    public TextField nameField = new TextField("Name:", "", 15, TextField.ANY);
    public TextField passwordField = new TextField("Password (to register):", "", 15, TextField.PASSWORD);
    public StringItem statusItem = new StringItem(null, "Connecting...");
    public InfoScreen messageAlert = new InfoScreen("Message", null, "");
    public Command okCommand = new Command("Ok", Command.OK, 1);
    public Command backCommand = new Command("Back", Command.BACK, 1);

    public LoginForm() {
        super("Login");
        build();
        this.addCommand(backCommand);
        this.setCommandListener(this);
        messageAlert.addCommand(okCommand);
        messageAlert.setCommandListener(this);
        // Each new form replaces the previous one as the target of showSystemMessage.
        current = this;
    }

    public void setClient(SocketClient client) {
        this.client = client;
    }

    public final void showConnected() {
        statusItem.setText("Connected, please log in!");
    }

    public final void showUnavailable() {
        statusItem.setText("The server is unavailable!");
    }

    public final void showOtherOpponent() {
        statusItem.setText("Connecting again...");
    }

    /** The server has let us in: the password field and Ok go */
    public void onLoggedIn(byte flags) {
        loggedIn = true;
        user = new Tile2(client.connection.name, flags);
        // After build the items are name (0), password (1) and status (2), so this drops the
        // password field; resetForm puts it back.
        this.delete(1);
        // Without Ok no further login can be sent from this form until build adds the command
        // again.
        this.removeCommand(okCommand);
        statusItem.setText("Logged in as " + user.name);
    }

    public final void showRegistered() {
        statusItem.setText(client.connection.name + " has been registered!");
    }

    public final void showWrongPassword() {
        statusItem.setText("Wrong password!");
    }

    public final void showAlreadyLoggedIn() {
        statusItem.setText("This user is already logged in!");
    }

    public final void showNameTaken() {
        statusItem.setText("This name belongs to a registered user!");
    }

    /** Shows a message of the server on the form, or over the screen shown if the form is not */
    public static void showSystemMessage(String text) {
        LoginForm form = current;
        form.statusItem.setText(text);
        // The alert appears only when this form is not the top screen. A message that arrives
        // while the form is visible only updates the status line.
        if (ScreenManager.screenStack.empty() || ScreenManager.screenStack.peek() != form) {
            form.messageAlert.setTitle("Message");
            form.messageAlert.setInfoText(text);
            ScreenManager.show(form.messageAlert);
        }
    }

    public void resetForm() {
        loggedIn = false;
        opponentPending = false;
        build();
    }

    private void build() {
        // deleteAll comes first so resetForm can call this again without doubling the items.
        this.deleteAll();
        this.append(nameField);
        this.append(passwordField);
        this.append(statusItem);
        this.addCommand(okCommand);
    }

    public void commandAction(Command c, Displayable d) {
        if (d == messageAlert) {
            ScreenManager.back(messageAlert);
        } else if (d == this && c == okCommand && nameField.getString().length() > 0) {
            // Ok does nothing while the name is empty, but the password may be empty.
            statusItem.setText("Logging in...");
            client.send(client.connection.sendLogin(nameField.getString(), passwordField.getString(), false));
        } else if (d == this && c == backCommand) {
            // Closes the socket, restores the login layout for a later try, leaves the screen and
            // then calls the session's onConnected.
            client.close();
            resetForm();
            ScreenManager.back(this);
            session.onConnected();
        }
    }
}
