/*
 * Checks startup and leaving on the emulated phone in name order: the About, donation and menu
 * screens with JAD settings, the help's donation opt-out, the Talk screen blocking its sender
 * until Ok, and exit with confirmation.
 */
import static org.junit.Assert.*;

import hu.allario.mobile.connection.talk.Talk;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.GameImages;
import unnamed.PropertiesStore;
import unnamed.ScreenManager;
import unnamed.Settings;
import unnamed.Tile;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@Test
	public void a_showsAboutDonationAndMenu() throws Exception {
		Phone.start();
		assertTrue(Phone.text((Form) Phone.current()).contains("Memory Game"));
		// Phone.start passes memorygame.jad, whose host setting wins.
		assertEquals("the JAD overrides the default", "127.0.0.1", Settings.getString("host"));
		assertEquals("the tiles fit the cell", Tile.cellSize, GameImages.shipImage.getWidth());
		assertEquals(Tile.cellSize, GameImages.missImage.getHeight());
		Phone.command("Ok");
		Phone.waitFor("Please donate!");
		Phone.command("Ok");
		List menu = (List) Phone.waitFor("Select game type");
		assertEquals(3, menu.size());
		assertEquals("1 player", menu.getString(0));
		assertEquals("2 players", menu.getString(1));
		assertEquals("Against computer", menu.getString(2));
	}

	@Test
	public void b_helpTurnsTheDonationScreenOff() throws Exception {
		Phone.select("1 player");
		Phone.waitFor(Phone.game.boardCanvas);
		Phone.command("Help");
		Form help = (Form) Phone.waitFor("Help");
		ChoiceGroup optOut = (ChoiceGroup) help.get(2);
		assertEquals("don't show donation screen", optOut.getString(0));
		optOut.setSelectedIndex(0, true);
		// A selection set from code doesn't notify the item listener, so the test calls
		// itemStateChanged itself.
		Phone.game.itemStateChanged(optOut);
		// A false stored flag turns the donation screen off.
		assertFalse(PropertiesStore.loadFlag());
		Phone.command("Back");
		Phone.waitFor(Phone.game.boardCanvas);

		// what the next start does: Ok on About goes straight to the menu
		ScreenManager.show(Phone.game.mainScreen);
		Phone.command("Ok");
		Phone.waitFor("Select game type");
	}

	@Test
	public void c_talkShowsEachPacketUntilOk() throws Exception {
		final Talk talk = new Talk();
		// send blocks until Ok, so it runs on another thread while the test reads the screen.
		Thread sender = new Thread() {
			public void run() {
				talk.send(new byte[] {16, 1, 7, -1});
			}
		};
		sender.start();
		// Each byte prints in decimal with no separator: 16, 1, 7, -1 give "1617-1".
		assertEquals("161 7-1\n".replace(" ", ""), Phone.text((Form) Phone.waitFor("Talk")));
		assertTrue(sender.isAlive());
		Phone.command("Ok");
		sender.join(2000);
		assertFalse(sender.isAlive());
	}

	@Test
	public void d_exitAsksFirst() throws Exception {
		ScreenManager.show(Phone.game.boardCanvas);
		Phone.command("Exit");
		Phone.waitFor("Exit?");
		Phone.command("No");
		Phone.waitFor(Phone.game.boardCanvas);
		Phone.command("Exit");
		Phone.command("Yes");
		// Polls up to 1 s until MIDletBridge no longer reports the exited game.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Phone.game; i++) {
			Thread.sleep(10);
		}
		assertNotSame(Phone.game, MIDletBridge.getCurrentMIDlet());
	}
}
