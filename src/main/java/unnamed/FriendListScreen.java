/*
 * Extends the login form into a friend list backed by two parallel collections: the friends vector
 * of Tile2 entries and the on-screen friendChoice. They must stay index-aligned because selections
 * and deletions use one index for both. After login the screen swaps in the list and adds
 * commands. Server status updates merge into existing entries or add new ones, and friend actions
 * send requests built by the connection cast to FriendRequest. resetForm drops the commands and
 * empties both collections.
 */
package unnamed;

import hu.allario.mobile.connection.socket.SocketClient;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class FriendListScreen extends LoginForm {

    public ChoiceGroup friendChoice = new ChoiceGroup("Others:", Choice.EXCLUSIVE);
    public Vector friends = new Vector();
    /**
     * Guards only findFriend and indexOfFriend; the other methods read and change friends without
     * it.
     */
    public Object friendsLock = new Object();
    public Command talkCommand = new Command("Talk", Command.OK, 1);
    /**
     * When true, login ends with a call to session.startGame; PlayRequestScreen clears it.
     */
    public boolean refreshOnShow = true;
    public Command addFriendCommand = new Command("Add friend", Command.ITEM, 1);
    public Command removeFriendCommand = new Command("Remove friend", Command.ITEM, 2);
    public Command getUsersCommand = new Command("Get users", Command.OK, 2);
    public Command getUserCommand = new Command("Get user...", Command.OK, 3);
    /**
     * A single reusable probe whose name is overwritten for each lookup, so every lookup shares
     * this one object.
     */
    public Tile2 searchFriend = new Tile2("dummy");
    public TextBox getUserBox = new TextBox("Get User", "", 15, 0);

    public FriendListScreen() {
        getUserBox.addCommand(okCommand);
        getUserBox.addCommand(backCommand);
        getUserBox.setCommandListener(this);
    }

    public final void setClient(SocketClient client) {
        this.client = client;
    }

    public void onLoggedIn(byte loginResult) {
        super.onLoggedIn(loginResult);

        // build form
        this.set(0, friendChoice);
        this.addCommand(getUsersCommand);
        this.addCommand(getUserCommand);

        if (user.hasFlag(2)) {
            this.addCommand(addFriendCommand);
            this.addCommand(removeFriendCommand);
        }

        if (refreshOnShow) {
            session.startGame();
        }
    }

    /**
     * Returns the stored entry equal to the probe, or null; both indexOf calls run inside the
     * lock.
     */
    public final Tile2 findFriend(String friendName) {
        searchFriend.name = friendName;

        synchronized (friendsLock) {
            if (friends.indexOf(searchFriend) == -1) {
                return null;
            } else {
                return ((Tile2) friends.elementAt(friends.indexOf(searchFriend)));
            }
        }
    }

    public final int indexOfFriend(String friendName) {
        synchronized (friendsLock) {
            searchFriend.name = friendName;
            int idx = friends.indexOf(searchFriend);
            return idx;
        }
    }

    /**
     * Appends when the name is unknown or when its vector index lies past the end of the list on
     * screen. That happens for an entry just added to friends: with 3 friends and 2 list items,
     * index 2 is appended.
     */
    public final void updateFriendItem(Tile2 tile) {
        int index = indexOfFriend(tile.name);

        if (index == -1 || index >= friendChoice.size()) {
            friendChoice.append(tile.name, Tile2.getImage(tile.flags));
        } else {
            friendChoice.set(index, tile.name, Tile2.getImage(tile.flags));
        }
    }

    public final void updateFriendStatus(String friendName, byte status) {
        if (!loggedIn) {
            return;
        }

        // bit 8 is taken out of the status before it is stored
        boolean statusSet = (status & 8) > 0;
        status = ((byte) (status & (~8)));

        Tile2 newTile = new Tile2(friendName, status);

        int idx;
        // Unless the update carries both flag 1 and the 8 bit, an unknown name is added. With
        // both, only a known entry is updated and an unknown one is ignored. Known entries merge
        // the new flags through addFlags.
        if (!newTile.hasFlag(1) || !statusSet) {
            if ((idx = friends.indexOf(newTile)) != -1) {
                newTile = ((Tile2) friends.elementAt(idx));
                newTile.addFlags(status);
            } else {
                friends.addElement(newTile);
            }
        } else {
            if ((idx = friends.indexOf(newTile)) == -1) {
                return;
            }

            newTile = ((Tile2) friends.elementAt(idx));
            newTile.addFlags(status);
        }

        updateFriendItem(newTile);
        refreshTalkCommand();
    }

    public void removeFriendByName(String friendName) {
        Tile2 newTile = new Tile2(friendName);
        int idx;

        // idx is used for both collections, which relies on their alignment.
        if ((idx = friends.indexOf(newTile)) != -1) {
            newTile = (Tile2) friends.elementAt(idx);

            // An entry with flag 4 stays listed with flag 1 removed; any other entry is dropped
            // from both collections.
            if (newTile.hasFlag(4)) {
                newTile.removeFlags(1);
                updateFriendItem(newTile);
            } else {
                friendChoice.delete(idx);
                friends.removeElementAt(idx);
            }
        }

        refreshTalkCommand();
    }

    public void refreshTalkCommand() {
        // An empty list skips the scan; otherwise Talk appears when at least one entry has flag 1.
        if (friends.size() == 0) {
            this.removeCommand(talkCommand);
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
            this.removeCommand(talkCommand);
        } else {
            this.addCommand(talkCommand);
        }
    }

    /**
     * Entries with flag 5 keep their place with flag 4 removed, entries with flag 4 are deleted,
     * and others are left alone. The server is told only when one of these changes was made.
     */
    public final void removeSelectedFriend() {
        int selIndex;
        if ((selIndex = friendChoice.getSelectedIndex()) == -1) {
            return;
        }

        Tile2 newTile = ((Tile2) friends.elementAt(selIndex));

        boolean removedFriend = false;
        if (newTile.hasFlag(5)) {
            newTile.removeFlags(4);
            removedFriend = true;

            updateFriendItem(newTile);
        } else if (newTile.hasFlag(4)) {
            removedFriend = true;

            friendChoice.delete(selIndex);
            friends.removeElementAt(selIndex);
        }

        if (removedFriend) {
            client.send(((FriendRequest) client.connection).removeFriend(newTile.name));
        }
    }

    public final void acceptSelectedFriend() {
        int selIndex;
        if ((selIndex = friendChoice.getSelectedIndex()) == -1) {
            return;
        }

        Tile2 newTile = ((Tile2) friends.elementAt(selIndex));

        // Only entries with flag 2 can be accepted; flag 4 is added locally before the accept
        // request is sent.
        if (newTile.hasFlag(2)) {
            newTile.addFlags(4);
            updateFriendItem(newTile);
            client.send(((FriendRequest) client.connection).acceptFriend(newTile.name));
        }
    }

    public final String[] collectRemovableFriends() {
        Vector friendNames = new Vector();

        // Walks backwards so that deleting index i never shifts the entries still to visit. The
        // returned names therefore come in reverse list order, and entries with flag 4 remain in
        // both collections.
        for (int i = friendChoice.size() - 1; i >= 0; i--) {
            if (!((Tile2) friends.elementAt(i)).hasFlag(4)) {
                friendNames.addElement(((Tile2) friends.elementAt(i)).name);

                friendChoice.delete(i);
                friends.removeElementAt(i);
            }
        }

        String[] ret = new String[friendNames.size()];
        for (int i = 0; i < friendNames.size(); i++) {
            ret[i] = ((String) friendNames.elementAt(i));
        }

        return ret;
    }

    public final void showMessageToAll(String friendName, String message) {
        messageAlert.setTitle(friendName + " to All!");
        messageAlert.setInfoText(message);
        ScreenManager.show(messageAlert);
    }

    public void resetForm() {
        super.resetForm();
        this.removeCommand(addFriendCommand);
        this.removeCommand(removeFriendCommand);
        this.removeCommand(getUsersCommand);
        this.removeCommand(getUserCommand);
        this.removeCommand(talkCommand);

        friends.removeAllElements();
        friendChoice.deleteAll();
    }

    public void commandAction(Command c, Displayable d) {
        // The login form handles its own commands first; the branches below act only on this
        // screen's commands.
        super.commandAction(c, d);

        if (c == addFriendCommand) {
            acceptSelectedFriend();
        } else if (c == removeFriendCommand) {
            removeSelectedFriend();
        } else if (c == getUsersCommand) {
            // Entries without flag 4 are removed locally, and their names go with the users
            // request.
            client.send(((FriendRequest) client.connection).getUsers(collectRemovableFriends()));
        } else if (c == getUserCommand) {
            ScreenManager.show(getUserBox);
        } else if (c == okCommand && d == getUserBox) {
            ScreenManager.back(getUserBox);

            // An empty name sends nothing; the box is cleared after sending so the next lookup
            // starts blank.
            if (getUserBox.getString().length() > 0) {
                client.send(((FriendRequest) client.connection).getUser(getUserBox.getString()));
                getUserBox.setString("");
            }
        } else if (c == backCommand && d == getUserBox) {
            ScreenManager.back(getUserBox);
        } else if (c == talkCommand) {
            if (friendChoice.getSelectedIndex() == -1) {
                return;
            }

            findFriend(((Tile2) friends.elementAt(friendChoice.getSelectedIndex())).name);
        }
    }
}
