/*
 * Tracks a stack of shown screens over the MIDlet's Display. initDisplay must run before show,
 * back or bestIconSize.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class ScreenManager {

	public static Stack screenStack = new Stack();
	public static Display display;

	public static void initDisplay(MIDlet midlet) {
		display = Display.getDisplay(midlet);
	}

	public static void show(Displayable screen) {
		// Removing first keeps each screen in the stack at most once, so showing a stacked screen
		// moves it to the top.
		screenStack.removeElement(screen);
		screenStack.push(screen);
		display.setCurrent(screen);
	}

	public static void back(Displayable from) {
		screenStack.removeElement(from);
		// With an empty stack, the display keeps its current screen.
		if (!screenStack.empty()) {
			Displayable screen = (Displayable) screenStack.peek();
			display.setCurrent(screen);
		}
	}

	public static int bestIconSize(int optimum) {
		return Math.min(display.getBestImageHeight(optimum), display
				.getBestImageWidth(optimum));
	}

}
