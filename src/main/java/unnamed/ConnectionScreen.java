/*
 * Runs the Bluetooth opponent selection form. Search starts device discovery through btClient, and
 * both discovered devices and incoming requests fill the choice list. Connect opens a connection
 * on a worker thread, which starts the game on success. The form keeps selectionInfo at index 0
 * and deviceChoice at index 1; connecting removes the list, and the restore paths append it again.
 * Commands change with the state: only Stop while discovering, Cancel while connecting, and Search
 * plus Back otherwise, which restoreMenu sets up.
 */
package unnamed;

import hu.allario.mobile.connection.bluetooth.BTClient;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class ConnectionScreen extends Form implements CommandListener {

    public BTClient btClient;
    public StringItem selectionInfo = new StringItem("", "Enemy selection");
    public ChoiceGroup deviceChoice = new ChoiceGroup("Devices", Choice.EXCLUSIVE);
    public Command searchCommand = new Command("Search", Command.SCREEN, 2);
    public Command historyCommand = new Command("History", Command.SCREEN, 3);
    public Command stopCommand = new Command("Stop", Command.STOP, 1);
    public Command connectCommand = new Command("Connect", Command.SCREEN, 1);
    public Command logCommand = new Command("Log", Command.HELP, 1);
    public Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    public Command backCommand = new Command("Back", Command.BACK, 1);
    /**
     * Also serves as the cancel token: restoreMenu clears it, and a connect thread that no longer
     * finds itself here knows it was canceled. Volatile makes the change visible across threads.
     */
    public volatile Thread connectThread;
    public boolean hasRemoteRequest = false;

    public ConnectionScreen() {
        super("Connection");

        this.addCommand(searchCommand);
        this.addCommand(backCommand);
        this.append(selectionInfo);
        this.append(deviceChoice);
        this.setCommandListener(this);
    }

    public final void showConnectionMenu() {
        selectionInfo.setText("Enemy selection!");

        // A size of 1 means startConnect removed the device list, so the list is put back only in
        // that case and never added twice.
        if (this.size() == 1) {
            this.append(deviceChoice);
        }

        restoreMenu();
    }

    public final void addDevice(String address, String version) {
        if (version != null) {
            deviceChoice.append(version, Images.scaleToCell(Images.selectionImage, 2));
        } else {
            deviceChoice.append(address, Images.scaleToCell(Images.selectionImage, 2));
        }
    }

    /**
     * A successful discovery moves on to searching the found devices for opponents; a failed one
     * returns to the idle menu.
     */
    public final void onSearchFinished(boolean succeeded) {
        if (succeeded) {
            startSearch();
        } else {
            LogForm.log("Device search was not succeeded");
            selectionInfo.setText("Enemy selection");
            restoreMenu();
        }
    }

    public final void updateSelectionText() {
        selectionInfo.setText(hasRemoteRequest ? "Select opponent" : "Enemy selection");
        restoreMenu();
    }

    /**
     * Incoming requests get a different icon from discovered devices, set hasRemoteRequest and
     * make Connect available.
     */
    public final void addIncomingDevice(String address, String version) {
        if (version != null) {
            deviceChoice.append(version, Images.scaleToCell(Images.tileImage, 2));
        } else {
            deviceChoice.append(address, Images.scaleToCell(Images.tileImage, 2));
        }

        hasRemoteRequest = true;
        this.addCommand(connectCommand);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == searchCommand) {
            // Old entries are cleared before discovery starts, even when discovery turns out to be
            // unsupported.
            clearDevices();

            // search for devices
            if (btClient.startDiscovery()) {
                hasRemoteRequest = false;
                this.removeCommand(searchCommand);
                this.removeCommand(connectCommand);
                this.removeCommand(backCommand);
                this.addCommand(stopCommand);
                selectionInfo.setText("Searching for devices");
            } else {
                LogForm.log("Discovery is not supported...");
            }
        } else if (c == historyCommand) {
            // no action
        } else if (c == stopCommand) {
            btClient.stopDiscovery();
        } else if (c == logCommand) {
            ScreenManager.show(LogForm.logForm);
        } else if (c == connectCommand) {
            startConnect();
        } else if (c == cancelCommand) {
            // Cancel restores the form while the connect thread may still be blocked. restoreMenu
            // nulls connectThread, so that thread closes a late connection instead of starting the
            // game.
            this.addCommand(connectCommand);
            selectionInfo.setText("Enemy selection!");
            this.append(deviceChoice);
            restoreMenu();
        } else if (c == backCommand) {
            // Back notifies the controller through onConnected before leaving the form.
            btClient.controller.onConnected();
            ScreenManager.back(this);
        }
    }

    private void clearDevices() {
        while (deviceChoice.size() > 0) {
            deviceChoice.delete(0);
        }
    }

    private void startSearch() {
        clearDevices();
        selectionInfo.setText("Searching for opponents");

        // The opponent search runs off the UI thread so the form keeps responding while btClient
        // blocks.
        Thread searchThread = new Thread() {

            public final void run() {
                btClient.searchOpponents();
            }
        };

        searchThread.start();
    }

    private void restoreMenu() {
        connectThread = null;

        this.addCommand(searchCommand);
        this.addCommand(backCommand);
        this.removeCommand(stopCommand);
        this.removeCommand(cancelCommand);
    }

    private void startConnect() {
        this.addCommand(cancelCommand);
        this.removeCommand(connectCommand);
        // Shows the selected index rather than a device name.
        selectionInfo.setText("Connecting to " + deviceChoice.getSelectedIndex());
        // Item 1 is deviceChoice, so the device list is hidden for as long as the connection
        // attempt lasts.
        this.delete(1); // remove the devices

        connectThread = new Thread() {

            public final void run() {
                boolean connected = btClient.connect(deviceChoice.getSelectedIndex());
                // The thread compares the token with itself rather than with null, so after a
                // cancel followed by a new attempt the old thread does not act on the new state.
                if (connectThread != this) {
                    // canceled: Cancel has restored the form already
                    if (connected) {
                        btClient.close();
                    }
                    return;
                }
                if (connected) {
                    btClient.controller.startGame();
                } else {
                    LogForm.log("Cannot connect to " + deviceChoice.getSelectedIndex() + " device");
                }

                // Both outcomes return to the idle form and append the list that startConnect
                // removed.
                selectionInfo.setText("Enemy selection!");
                append(deviceChoice);
                restoreMenu();
            }
        };

        connectThread.start();
    }
}
