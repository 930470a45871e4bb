import hu.allario.mobile.games.memorygame.MemoryGame;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import unnamed.BoardCanvas;
import org.microemu.app.Headless;

/**
 * Drives MemoryGame in MicroEmulator's headless phone, in this JVM, the way
 * a player does: commands of the shown screen, list items, keys.
 */
public final class Phone {
	public static MemoryGame game;

	/** Starts the game with the JAD of the project (one MIDlet per JVM). */
	public static MemoryGame start() throws Exception {
		// The MIDlet is loaded by the test's class loader, so the cast to MemoryGame below works
		// and Phone.game is the game's own object.
		Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "memorygame.jad",
				MemoryGame.class.getName()});
		// Polls up to 500 x 10 ms = 5 s. If no MemoryGame comes, the cast below gets null or
		// fails.
		for (int i = 0; i < 500 && !(MIDletBridge.getCurrentMIDlet() instanceof MemoryGame); i++) {
			Thread.sleep(10);
		}
		game = (MemoryGame) MIDletBridge.getCurrentMIDlet();
		waitFor("About");
		return game;
	}

	/** Starts the game and goes to the game type menu. */
	public static MemoryGame toMenu() throws Exception {
		start();
		command("Ok");
		// The donation screen comes only while showDonation is set.
		if (game.showDonation) {
			waitFor("Please donate!");
			command("Ok");
		}
		waitFor("Select game type");
		return game;
	}

	public static Displayable current() {
		return Display.getDisplay(game).getCurrent();
	}

	/** Waits until a screen of this title is shown. */
	public static Displayable waitFor(String title) throws InterruptedException {
		// Tries 1000 times 10 ms apart, which is 10 s, before failing with the shown title.
		for (int i = 0; i < 1000; i++) {
			Displayable d = current();
			if (d != null && title.equals(d.getTitle())) {
				return d;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("expected screen '" + title + "', shown: "
				+ (current() == null ? null : current().getTitle()));
	}

	/** Waits up to 10 s for the condition; false if it never came. */
	public static boolean until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		// Read once more, so a condition met during the last sleep still counts.
		return condition.getAsBoolean();
	}

	public static void until(String what, BooleanSupplier condition) throws InterruptedException {
		if (!until(condition)) {
			throw new AssertionError(what);
		}
	}

	/** The other card of the same value. */
	public static int pairOf(int[] deck, int cell) {
		for (int i = 0; i < deck.length; i++) {
			if (i != cell && deck[i] == deck[cell]) {
				return i;
			}
		}
		// Gives -1 when no other cell holds the value.
		return -1;
	}

	/** Waits until this screen is shown. */
	public static void waitFor(Displayable screen) throws InterruptedException {
		for (int i = 0; i < 1000 && current() != screen; i++) {
			Thread.sleep(10);
		}
		if (current() != screen) {
			throw new AssertionError("expected " + screen + ", shown: " + current().getTitle());
		}
	}

	private static Object call(Displayable d, String name) throws Exception {
		// Displayable has no public getter for its commands or listener, so the implementation's
		// declared method is called by reflection.
		Method m = Displayable.class.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(d);
	}

	public static boolean hasCommand(Displayable d, String label) throws Exception {
		return find(d, label) != null;
	}

	private static Command find(Displayable d, String label) throws Exception {
		Vector commands = (Vector) call(d, "getCommands");
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			// Labels must match exactly. The first command with the label wins.
			if (c.getLabel().equals(label)) {
				return c;
			}
		}
		return null;
	}

	/** Presses the command of this label on the shown screen, once it is shown. */
	public static void command(String label) throws Exception {
		for (int i = 0; i < 1000; i++) {
			final Displayable d = current();
			// The shown screen can change between polls, so d is read once and used for both the
			// command and its listener.
			final Command c = d == null ? null : find(d, label);
			if (c != null) {
				final CommandListener listener = (CommandListener) call(d, "getCommandListener");
				// The listener runs on the display thread, and this call returns only once it has
				// finished.
				onDisplay(() -> listener.commandAction(c, d));
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no command '" + label + "' on " + current().getTitle());
	}

	/** Selects the item of this text on the shown list, once it is shown. */
	public static void select(String item) throws Exception {
		for (int i = 0; i < 1000; i++) {
			if (current() instanceof List) {
				final List list = (List) current();
				for (int j = 0; j < list.size(); j++) {
					if (list.getString(j).equals(item)) {
						// The item is selected before SELECT_COMMAND fires, so a listener that
						// reads the selection sees this item.
						list.setSelectedIndex(j, true);
						final CommandListener listener = (CommandListener) call(list, "getCommandListener");
						onDisplay(() -> listener.commandAction(List.SELECT_COMMAND, list));
						return;
					}
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no item '" + item + "' on " + current().getTitle());
	}

	/** Presses the key of a game action (Canvas.UP, FIRE...) on the board. */
	public static void key(int gameAction) {
		BoardCanvas board = game.boardCanvas;
		// The key code comes from the canvas's own game-action mapping, so the canvas decodes it
		// back to gameAction.
		onDisplay(() -> board.keyPressed(board.getKeyCode(gameAction)));
	}

	/** Runs the input on the thread of the display, as the phone does, and waits for it. */
	static void onDisplay(Runnable input) {
		FutureTask<Object> task = new FutureTask<Object>(input, null);
		// The task runs after the input already queued on the display thread. A timeout after 10
		// s, or an exception in the input, becomes an AssertionError.
		Display.getDisplay(game).callSerially(task);
		try {
			task.get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Types a text into the shown text box as MicroEmulator's window passes typed keys. */
	public static void type(String text) {
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (char c : text.toCharArray()) {
			for (Object button : DeviceFactory.getDevice().getButtons()) {
				// A char with no button in the current input mode is skipped without notice.
				if (((J2SEButton) button).isChar(c, input.getInputMode())) {
					input.buttonPressed((J2SEButton) button, c);
					input.buttonReleased((J2SEButton) button, c);
					break;
				}
			}
		}
	}

	/** Moves the cursor to a card and turns it. */
	public static void turn(int cellNo) {
		// Uses only RIGHT and DOWN and relies on the cursor wrapping, so there are at most 9 and 5
		// presses. A cell outside 0..59 never matches and loops forever.
		while (game.board.cursorX != cellNo % 10) {
			key(Canvas.RIGHT);
		}
		while (game.board.cursorY != cellNo / 10) {
			key(Canvas.DOWN);
		}
		key(Canvas.FIRE);
	}

	/** The texts of the string items of a form. */
	public static String text(Form form) {
		String s = "";
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			if (item instanceof StringItem) {
				// Each string item ends with a newline and other items are skipped, so an empty
				// form gives "".
				s += ((StringItem) item).getText() + "\n";
			}
		}
		return s;
	}
}
