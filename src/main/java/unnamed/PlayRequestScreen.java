/*
 * Adds play invitations to the friend list. pendingOpponent names the other side of the current
 * invitation, and the inherited opponentPending tells whether this side sent it. Server callbacks
 * and the Connect, Cancel, Yes and No commands move the screen between idle, waiting for an answer
 * and answering an invitation. Each step sends the matching PlayRequest message and swaps the
 * commands. Connect takes Talk's place and is offered only while some friend has flag 1.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final public class PlayRequestScreen extends FriendListScreen {

    public Command connectCommand = new Command("Connect", Command.OK, 1);
    public Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    public Command yesCommand = new Command("Yes", Command.OK, 1);
    public Command noCommand = new Command("No", Command.CANCEL, 1);
    public String pendingOpponent = null;

    public PlayRequestScreen() {
        // Skips the session.startGame call that the parent makes after login.
        refreshOnShow = false;
    }

    public final void onLoggedIn(byte loginResult) {
        super.onLoggedIn(loginResult);
    }

    public final void removeFriendByName(String friendName) {
        super.removeFriendByName(friendName);

        // A logout by the other side ends the invitation. If this side sent it, the invitation is
        // canceled on the server; if this side received it, the Yes and No choice is withdrawn.
        if (pendingOpponent != null && pendingOpponent.equals(friendName)) {
            if (opponentPending) {
                this.addCommand(connectCommand);
                this.removeCommand(cancelCommand);

                statusItem.setText("Opponent has logged out!");
                opponentPending = false;

                client.send(((PlayRequest) client.connection).cancelRequest(user.name, pendingOpponent));
            } else {
                statusItem.setText(friendName + " has logged out!");

                this.addCommand(connectCommand);
                this.removeCommand(yesCommand);
                this.removeCommand(noCommand);
            }

            pendingOpponent = null;
        }

        refreshCommands();
    }

    /**
     * Takes over the parent's update hook, so every friend change refreshes Connect instead of
     * Talk.
     */
    public final void refreshTalkCommand() {
        refreshCommands();
    }

    private void refreshCommands() {
        if (friends.size() == 0) {
            this.removeCommand(connectCommand);
            return;
        }

        boolean hasOnline = false;

        for (int i = 0; i < friends.size(); i++) {
            if (((Tile2) friends.elementAt(i)).hasFlag(1)) {
                hasOnline = true;
                break;
            }
        }

        if (!hasOnline) {
            this.removeCommand(connectCommand);
            return;
        }

        this.addCommand(connectCommand);
    }

    /**
     * An incoming invite leaves opponentPending false, which marks this side as the one answering.
     */
    public final void onPlayRequest(String opponent) {
        pendingOpponent = opponent;
        statusItem.setText("Would you like to play with " + opponent + "?");
        this.removeCommand(connectCommand);
        this.addCommand(yesCommand);
        this.addCommand(noCommand);
    }

    public final void onPendingInvite(String name) {
        // Applies only while this side's own invite to the same name is still waiting.
        if (opponentPending && pendingOpponent.equals(name)) {
            client.aborted = true;
            this.removeCommand(cancelCommand);
            statusItem.setText(pendingOpponent + " has invited you earlier!");
        }
    }

    public final void onRefused(String name) {
        pendingOpponent = null;
        opponentPending = false;

        statusItem.setText(name + " has refused to play with you!");

        this.removeCommand(cancelCommand);
        refreshCommands();
    }

    /**
     * Here the inviter withdrew, so the Yes and No choice is removed.
     */
    public final void onCanceled(String name) {
        pendingOpponent = null;

        statusItem.setText(name + " has canceled to play with you!");

        refreshCommands();
        this.removeCommand(yesCommand);
        this.removeCommand(noCommand);
    }

    public final void onAccepted() {
        client.aborted = false;
        this.removeCommand(cancelCommand);

        statusItem.setText(pendingOpponent + " has accepted to play with you!");
    }

    public final void showChatMessage(String from, String message) {
        LogForm chatForm = ((MatchController) session).getChatForm();
        chatForm.addEntry(from, message);
        ScreenManager.show(chatForm);
    }

    public final void resetForm() {
        super.resetForm();

        this.removeCommand(connectCommand);
    }

    public final void commandAction(Command c, Displayable d) {
        super.commandAction(c, d);

        if (c == connectCommand) {
            // The pending opponent is the text of the selected row, which is the friend's name.
            pendingOpponent = friendChoice.getString(friendChoice.getSelectedIndex());

            statusItem.setText("Connecting to " + pendingOpponent);
            opponentPending = true;

            this.removeCommand(connectCommand);
            this.addCommand(cancelCommand);

            client.send(((PlayRequest) client.connection).playRequest(user.name, pendingOpponent));
        } else if (c == cancelCommand) {
            refreshCommands();
            this.removeCommand(cancelCommand);

            statusItem.setText("Connecting canceled!");
            opponentPending = false;

            // pendingOpponent is cleared only after the cancel message has been built from it.
            client.send(((PlayRequest) client.connection).cancelRequest(user.name, pendingOpponent));
            pendingOpponent = null;
        } else if (c == yesCommand) {
            this.removeCommand(yesCommand);
            this.removeCommand(noCommand);
            // Accepting sends the answer and starts the game at once, without waiting for a reply.
            refreshCommands();

            client.send(((PlayRequest) client.connection).acceptRequest(user.name, pendingOpponent));

            client.aborted = true;
            client.controller.startGame();
        } else if (c == noCommand) {
            this.removeCommand(yesCommand);
            this.removeCommand(noCommand);
            refreshCommands();

            statusItem.setText("Refused to play!");
            opponentPending = false;

            client.send(((PlayRequest) client.connection).refuseRequest(user.name, pendingOpponent));
            pendingOpponent = null;
        }
    }
}
