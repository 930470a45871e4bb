/*
 * Provides the shared shell for a MIDlet game: common commands, a help screen, an exit
 * confirmation and an optional donation screen shown between the main screen and the game.
 * Subclasses supply mainScreen and helpScreen, call buildScreens to wire the listeners, and
 * implement onOk. onOk runs once the main screen has been passed with Ok, and after the donation
 * screen too when that screen is enabled. The donation choice lives in showDonation and is
 * mirrored by the help screen's checkbox and by PropertiesStore, so it is kept across restarts.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

public abstract class BaseMidlet extends MIDlet implements CommandListener, ItemStateListener {
    /**
     * Exit has priority 15 and the other commands have 1, so devices that rank commands by
     * priority place Exit last.
     */
    public Command exitCommand = new Command("Exit", Command.SCREEN, 15);

    public Command okCommand = new Command("Ok", Command.OK, 1);
    public Command logCommand = new Command("Log", Command.HELP, 1);
    public Command backCommand = new Command("Back", Command.BACK, 1);
    public Command helpCommand = new Command("Help", Command.HELP, 1);

    public ConfirmForm exitDialog = new ConfirmForm("Exit?", "Do you really want to quit?", this);

    public InfoScreen mainScreen;
    public InfoScreen helpScreen;

    public ChoiceGroup donationOptOut = new ChoiceGroup("", Choice.MULTIPLE);

    public InfoScreen donationScreen = new InfoScreen("Please donate!", null,
            "If you like the game, please donate on http://donate.example\nTHANK YOU!\n\nYou can disable this screen on the help screen!");

    public boolean showDonation = true;

    /**
     * The display is set up in the constructor so that it is ready before startApp shows any
     * screen.
     */
    public BaseMidlet() {
        // init the display...
        ScreenManager.initDisplay(this);
    }

    public final boolean isShowDonation() {
        return showDonation;
    }

    /**
     * Dereferences mainScreen and helpScreen, so both must be assigned first; calling it twice
     * would append the checkbox entry and the help item again.
     */
    public void buildScreens() {

        // build the main screen / menu
        mainScreen.addCommand(okCommand);
        mainScreen.setCommandListener(this);

        // build donation answer
        donationOptOut.append("don't show donation screen", null);

        // build help screen
        helpScreen.setItemStateListener(this);
        helpScreen.append(donationOptOut);
        helpScreen.addCommand(backCommand);
        helpScreen.setCommandListener(this);
        
        // The checkbox means opt-out, so its one flag is the inverse of the stored showDonation: a
        // stored true leaves it unticked.
        boolean[] checkIt = new boolean[1];
        showDonation = PropertiesStore.loadFlag();
        checkIt[0] = !showDonation;
        
        donationOptOut.setSelectedFlags(checkIt);

        // donation screen
        donationScreen.addCommand(okCommand);
        donationScreen.setCommandListener(this);
    }

    public void startApp() {
        ScreenManager.show(mainScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Commands are matched by identity. Back is honoured only from the help screen, and Ok from
     * any screen other than main or donation is dropped before onOk.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            ScreenManager.show(exitDialog);
        } else if (c == logCommand) {
            ScreenManager.show(LogForm.logForm);
        } else if (c == helpCommand) {
            ScreenManager.show(helpScreen);
        } else if (c == backCommand && d == helpScreen) {
            ScreenManager.back(helpScreen);
        } else if (c == okCommand) {
            if (d == mainScreen) {
                ScreenManager.back(mainScreen);

                // Returning here defers onOk until the donation screen is dismissed, so onOk runs
                // once per pass from the main screen either way.
                if (showDonation) {
                    ScreenManager.show(donationScreen);
                    return;
                }
            } else if (d == donationScreen) {
                ScreenManager.back(donationScreen);
            } else {
                return;
            }

            // cascading the event
            onOk();
        }
    }

    public abstract void onOk();

    /**
     * Returns true when it handled the dialog, which happens only for the exit dialog; false lets
     * a subclass handle its own ConfirmForm after the shared back step.
     */
    public boolean onDialogResult(boolean ok, ConfirmForm dialog) {
        ScreenManager.back(dialog);

        if (ok) {
            if (dialog == exitDialog) {
                destroyApp(false);
                return true;
            }
        } else {
            if (dialog == exitDialog) {
                return true;
            }
        }

        return false;
    }

    public void itemStateChanged(Item item) {
        if (item == donationOptOut) {
            boolean[] checked = new boolean[1];
            donationOptOut.getSelectedFlags(checked);

            // Ticked means hide, so showDonation becomes the negation and is saved at once.
            setShowDonation(!checked[0]);
        }
    }

    public final void setShowDonation(boolean value) {
        showDonation = value;
        PropertiesStore.saveFlag(value);
    }
}
