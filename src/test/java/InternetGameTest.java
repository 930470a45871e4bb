/*
 * Plays the phone's two-player Internet mode against a GameServer on loopback port 8765. Other
 * players are User objects that send the server's length-prefixed packets over plain sockets. The
 * tests run in name order and share static state: the server started in the first test, the
 * PlayRequestScreen captured at login, and bob's connection, so each test continues from the
 * screen the last one left. Helpers poll the phone through Phone until a status text, friend-list
 * icon or board condition appears, while User.expect reads packets until the awaited command.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BoardCanvas;
import unnamed.LogForm;
import unnamed.PlayRequestScreen;
import unnamed.Tile2;

/**
 * "2 players" over "Internet": the phone plays ann against users played over
 * plain sockets, through the stand-in server (stubs/GameServer.java).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InternetGameTest {
	/**
	 * Started only after the first test has seen the connection fail; stop closes it after the
	 * last test.
	 */
	static GameServer server;
	/**
	 * Reassigned by each login; the helpers below read its status item, fields and friend list.
	 */
	static PlayRequestScreen form;
	/**
	 * Logged in during b and kept online through the later tests, where it plays ann's opponent.
	 */
	static User bob;

	/** A user on a plain socket speaking the protocol. */
	static class User {
		final Socket socket;
		final DataInputStream in;

		/**
		 * Connects and logs in with matchMaker "false", returning only once the 115 logged-in
		 * packet arrives; a refused login leaves expect reading until the socket timeout throws.
		 */
		User(String name, String password) throws IOException {
			// The port must match the one passed to GameServer.start in the first test.
			socket = new Socket(InetAddress.getLoopbackAddress(), 8765);
			// Each blocking read fails after 5 s instead of hanging the run when an awaited packet
			// never comes.
			socket.setSoTimeout(5000);
			in = new DataInputStream(socket.getInputStream());
			// Per the server: login [name][password][matchMaker]; an empty password logs in a
			// guest.
			send(100, name, password, "false");
			expect(115);
		}

		/**
		 * Framed by GameServer.packet: a String goes as a length byte then UTF-8, an Integer as
		 * one byte.
		 */
		void send(int command, Object... args) throws IOException {
			socket.getOutputStream().write(GameServer.packet(command, args));
		}

		/** Skips other packets until one of this command; its string after 'skip' bytes, if any. */
		String expect(int command, int skip) throws IOException {
			while (true) {
				// The first byte is the length of the rest of the packet.
				byte[] p = new byte[in.read()];
				in.readFully(p);
				assertTrue("never an empty packet", p.length >= 2);
				// p[0] is the 16 marker, p[1] the command.
				if (p[1] == command) {
					// Only commands 40 to 50 have a string read here: p[2 + skip] is its length
					// byte and the text follows. For chat 50 [from][text] sent by "ann", skip 4
					// passes her length byte and three name bytes to reach the text.
					return command < 40 || command > 50 ? "" : new String(p, 3 + skip, p[2 + skip], StandardCharsets.UTF_8);
				}
			}
		}

		String expect(int command) throws IOException {
			return expect(command, 0);
		}
	}

	/**
	 * The assertion after the poll reports the expected and shown texts when the wait timed out.
	 */
	static void status(String text) throws InterruptedException {
		Phone.until(() -> text.equals(form.statusItem.getText()));
		assertEquals(text, form.statusItem.getText());
	}

	/** Internet from the menu, then the login of the phone. */
	static void login(String name, String password, String answer) throws Exception {
		Phone.waitFor("Select game type");
		Phone.select("2 players");
		Phone.waitFor("Select connection type");
		Phone.select("Internet");
		form = (PlayRequestScreen) Phone.waitFor("Login");
		status("Connected, please log in!");
		form.nameField.setString(name);
		form.passwordField.setString(password);
		Phone.command("Ok");
		// answer is the status the server's reply leads to, such as "Logged in as ann".
		status(answer);
	}

	/**
	 * -1 when the name is not listed, which hasIcon and the checks that a user left rely on.
	 */
	static int indexOf(String name) {
		for (int i = 0; i < form.friendChoice.size(); i++) {
			if (form.friendChoice.getString(i).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Waits until the row shows the Tile2 image for these flags, then checks the friend entry's
	 * flags, -1 meaning no entry. Flags follow the server: 1 online, 2 registered, 4 friend, so 7
	 * is an online registered friend and 6 that friend offline.
	 */
	static void hasIcon(String name, int flags) throws InterruptedException {
		Phone.until(() -> indexOf(name) >= 0 && form.friendChoice.getImage(indexOf(name)) == Tile2.getImage(flags));
		assertEquals(name + "'s flags", flags, form.findFriend(name) == null ? -1 : form.findFriend(name).flags);
	}

	/**
	 * The name must be listed; callers first wait for it with hasIcon.
	 */
	static void choose(String name) {
		form.friendChoice.setSelectedIndex(indexOf(name), true);
	}

	/** Waits for the answer of the card turned on the phone. */
	static void turn(int cell) throws InterruptedException {
		Phone.turn(cell);
		Phone.until("answer of " + cell, () -> !Phone.game.boardCanvas.waiting);
	}

	/**
	 * The other cell of the same value in the server's byte deck; -1 if none.
	 */
	static int pairOf(byte[] deck, int cell) {
		for (int i = 0; i < deck.length; i++) {
			if (i != cell && deck[i] == deck[cell]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Closes the listening socket and every client, even when a test failed midway.
	 */
	@AfterClass
	public static void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Runs while no server exists, so connecting fails; only then is the server started and eve
	 * registered for c to look up.
	 */
	@Test
	public void a_noServerShowsTheSocketError() throws Exception {
		Phone.toMenu();
		for (int flags = 0; flags < 8; flags++) {
			Tile2.getImage(flags); // loaded here, not at once by the phone
		}
		Phone.select("2 players");
		Phone.waitFor("Select connection type");
		Phone.select("Internet");
		Form alert = (Form) Phone.waitFor("Connection error");
		assertTrue(Phone.text(alert).contains("The socket connection cannot be initialized!"));
		assertTrue(Phone.hasCommand(alert, "New") && Phone.hasCommand(alert, "Exit"));
		Phone.command("New");
		Phone.waitFor("New Game?");
		Phone.command("Yes");
		server = GameServer.start(8765);
		// eve registers with a password and leaves at once, so she stays registered but offline
		// (flags 2).
		new User("eve", "pw2").socket.close();
	}

	@Test
	public void b_loginAnswersShowOnTheForm() throws Exception {
		// Takes the name bob first, so the phone's logins below meet each refusal of the server.
		bob = new User("bob", "pw");
		// bob is registered, so an empty password is refused with 106.
		login("bob", "", "This name belongs to a registered user!");
		// Reconnecting on the display thread brings back the login prompt on the same form.
		Phone.onDisplay(() -> {
			form.client.close();
			form.client.reconnect(true);
		});
		status("Connected, please log in!");
		form.passwordField.setString("x");
		Phone.command("Ok");
		status("Wrong password!");
		form.passwordField.setString("pw");
		Phone.command("Ok");
		// bob's own socket still holds the name online.
		status("This user is already logged in!");
		form.nameField.setString("ann");
		form.passwordField.setString("secret");
		Phone.command("Ok");
		status("ann has been registered!");
		assertSame(form.friendChoice, form.get(0));
		// A new registration gets flags online and registered from the 115 packet.
		assertTrue(form.user.hasFlag(1) && form.user.hasFlag(2));
	}

	@Test
	public void c_usersAndFriends() throws Exception {
		hasIcon("bob", 3);
		assertTrue(Phone.hasCommand(form, "Add friend") && Phone.hasCommand(form, "Remove friend"));
		User carl = new User("carl", "");
		// carl has no password, a guest: online only.
		hasIcon("carl", 1);
		carl.send(119, "hello all");
		assertTrue(Phone.text((Form) Phone.waitFor("carl to All!")).contains("hello all"));
		Phone.command("Ok");
		choose("bob");
		Phone.command("Add friend");
		hasIcon("bob", 7);
		// Closing both sockets turns bob into an offline friend and drops the guest carl, who is
		// no friend.
		bob.socket.close();
		carl.socket.close();
		hasIcon("bob", 6);
		Phone.until("carl left", () -> indexOf("carl") < 0);
		bob = new User("bob", "pw");
		hasIcon("bob", 7);

		Phone.command("Get user...");
		TextBox box = (TextBox) Phone.waitFor("Get User");
		box.setString("eve");
		Phone.command("Ok");
		Phone.waitFor(form);
		// eve, looked up by name, is registered and offline.
		hasIcon("eve", 2);
		choose("eve");
		Phone.command("Add friend");
		hasIcon("eve", 6);
		Phone.command("Remove friend");
		hasIcon("eve", 2);
		carl = new User("carl", "");
		hasIcon("carl", 1);
		// The assertion at the end expects eve, offline and no longer a friend, to be gone after
		// this refresh.
		Phone.command("Get users");
		Phone.command("Get user...");
		box.setString("dave");
		Phone.command("Ok");
		Phone.waitFor(form);
		// The server's 113 system message for an unknown name shows as the status.
		status("dave is not a user!");
		hasIcon("carl", 1);
		assertEquals("eve is no friend any more", -1, indexOf("eve"));

		// the invited user logs out
		choose("carl");
		Phone.command("Connect");
		// carl receives the 40 invitation carrying ann's name.
		assertEquals("ann", carl.expect(40));
		carl.socket.close();
		// Closing carl's socket makes the server send 61, user left, to ann.
		status("Opponent has logged out!");
	}

	@Test
	public void d_invitations() throws Exception {
		choose("bob");
		Phone.command("Connect");
		assertEquals("ann", bob.expect(40));
		// 43 refuse [from][to]: bob refuses ann's invitation.
		bob.send(43, "bob", "ann");
		status("bob has refused to play with you!");
		Phone.command("Connect");
		bob.expect(40);
		Phone.command("Cancel");
		// Cancel makes the server relay 41 to the invited bob.
		assertEquals("ann", bob.expect(41));

		// Now bob invites, cancels and invites again; Yes makes the server pair them, deal a deck
		// and relay 42 to bob.
		bob.send(40, "bob", "ann");
		status("Would you like to play with bob?");
		bob.send(41, "bob", "ann");
		status("bob has canceled to play with you!");
		bob.send(40, "bob", "ann");
		status("Would you like to play with bob?");
		Phone.command("Yes");
		Phone.waitFor(Phone.game.boardCanvas);
		assertEquals("ann", bob.expect(42));
	}

	@Test
	public void e_matchAndRestart() throws Exception {
		BoardCanvas canvas = Phone.game.boardCanvas;
		// ann accepted bob's invitation, and the phone moves first.
		assertTrue("who accepted moves first", canvas.myTurn);
		byte[] deck = server.deckOf("ann");
		// A cell that doesn't match cell 0: each value appears twice, so if cells 0 and 1 pair,
		// cell 2 can't.
		int other = deck[0] == deck[1] ? 2 : 1;
		turn(0);
		// The server echoes each open to both players, so bob sees ann's first card as command 1.
		bob.expect(1);
		turn(other);
		assertEquals(58, Phone.game.board.countHiddenCards());
		Phone.until("mismatch passes the turn", () -> !canvas.myTurn);
		int p0 = pairOf(deck, 0);
		// x and y are a mismatch avoiding cells 0 and p0: x is 1 unless p0 is 1; y starts after x,
		// skipping p0 and x's value. With p0 = 1 and deck[3] == deck[2], x = 2 and y = 4.
		int x = p0 == 1 ? 2 : 1;
		int y = x + 1;
		while (y == p0 || deck[y] == deck[x]) {
			y++;
		}
		bob.send(1, 0, -1);
		bob.send(2, p0, -1);
		Phone.until("bob's pair", () -> canvas.otherPairs == 1);
		bob.send(1, x, -1);
		bob.send(2, y, -1);
		Phone.until("bob's mismatch", () -> canvas.myTurn);
		// Only bob's mismatch turns back; his pair of 0 and p0 stays open, so 58 stay hidden.
		Phone.until("turned back", () -> Phone.game.board.countHiddenCards() == 58);
		for (int cell = 0; cell < 60; cell++) {
			// Bit 1 of a cell marks a hidden card; cells are [column][row] over 10 columns, so
			// cell 23 is column 3, row 2.
			if ((Phone.game.board.cells[cell % 10][cell / 10] & 1) != 0) {
				turn(cell);
				turn(pairOf(deck, cell));
				assertTrue("a pair keeps the turn", canvas.myTurn);
			}
		}
		Phone.waitFor("Won");
		Phone.command("Ok");
		Phone.waitFor(canvas);
		// Restart sends 4 ready and Cancel sends 5 declined; bob's 4 asks the phone, where No
		// answers 5 and Yes answers 4, after which the server deals again.
		Phone.command("Restart");
		Phone.waitFor("Restarting");
		bob.expect(4);
		Phone.command("Cancel");
		Phone.waitFor(canvas);
		bob.expect(5);
		bob.send(4);
		Phone.waitFor("Restart?");
		Phone.command("No");
		Phone.waitFor(canvas);
		bob.expect(5);
		bob.send(4);
		Phone.waitFor("Restart?");
		Phone.command("Yes");
		bob.expect(4);
		Phone.waitFor(canvas);
		assertEquals(60, Phone.game.board.countHiddenCards());
		assertTrue(canvas.myTurn);

		// the new deck: bob takes all pairs after a mismatch of the phone
		byte[] next = server.deckOf("ann");
		// The phone mismatches, so the turn passes to bob for every pair.
		turn(0);
		turn(next[0] == next[1] ? 2 : 1);
		for (int cell = 0; cell < 60; cell++) {
			// Sends each pair once, from its lower cell.
			if (pairOf(next, cell) > cell) {
				bob.send(1, cell, -1);
				bob.send(2, pairOf(next, cell), -1);
			}
		}
		Phone.waitFor("Lost");
		Phone.command("Ok");
		Phone.waitFor(canvas);
		Phone.command("Restart");
		bob.expect(4);
		// bob declines the restart with 5.
		bob.send(5);
		assertTrue(Phone.text((Form) Phone.waitFor("Declined")).contains("does not want to play again"));
		Phone.command("Ok");
	}

	@Test
	public void f_chatAndFeedback() throws Exception {
		Phone.waitFor(Phone.game.boardCanvas);
		Phone.command("Chat");
		LogForm chat = (LogForm) Phone.waitFor("Chat");
		chat.setInput("hi bob");
		Phone.command("Send");
		// skip 4 passes the sender name "ann" and its length byte.
		assertEquals("hi bob", bob.expect(50, 4));
		Phone.command("Back");
		Phone.waitFor(Phone.game.boardCanvas);
		bob.send(50, "hi ann");
		Phone.waitFor(chat);
		assertEquals("bob:", chat.get(1).getLabel());
		// The newest message comes first in the chat form.
		assertEquals("hi ann\n\nhi bob\n\n", Phone.text(chat));
		Phone.command("Back");
		// 64 copies of é, two UTF-8 bytes each: 128 bytes, within one length byte.
		String accents = new String(new char[64]).replace('\0', '\u00e9');
		bob.send(50, accents);
		Phone.waitFor(chat);
		Phone.until("a line of 128 bytes arrives", () -> Phone.text(chat).startsWith(accents));
		Phone.command("Back");
		Phone.waitFor(Phone.game.boardCanvas);
		// The pound key opens the chat from the board.
		Phone.game.boardCanvas.keyPressed(Canvas.KEY_POUND);
		Phone.waitFor(chat);
		Phone.command("Back");
		Phone.waitFor(Phone.game.boardCanvas);

		Phone.command("Feedback");
		((TextBox) Phone.waitFor("Send feedback")).setString("Nice game");
		// The server answers feedback 120 with a 113 message.
		Phone.command("Send");
		Form message = (Form) Phone.waitFor("Message");
		assertTrue(Phone.text(message).contains("Thank you for your feedback!"));
		Phone.command("Ok");
		Phone.waitFor(Phone.game.boardCanvas);
	}

	@Test
	public void g_leaving() throws Exception {
		Phone.command("New");
		Phone.waitFor("New Game?");
		Phone.command("Yes");
		// Leaving with New sends 10, quit, to the partner.
		bob.expect(10);
		Phone.waitFor("Select game type");

		// two invitations cross: the later one moves first
		login("ann", "secret", "Logged in as ann");
		hasIcon("bob", 7);
		bob.send(40, "bob", "ann");
		status("Would you like to play with bob?");
		choose("bob");
		// The server sees ann invite bob who already invited her, so it pairs them and answers 44.
		form.commandAction(form.connectCommand, form); // pressed before the invitation came
		status("bob has invited you earlier!");
		Phone.waitFor(Phone.game.boardCanvas);
		assertEquals("ann", bob.expect(42));
		assertTrue(Phone.game.boardCanvas.myTurn);
		// bob quits the match; the phone notifies ann.
		bob.send(10);
		Form alert = (Form) Phone.waitFor("Notification");
		assertTrue(Phone.text(alert).contains("Opponent is exited!"));
		Phone.command("Ok");
		Phone.waitFor(Phone.game.boardCanvas);
		Phone.command("New");
		Phone.waitFor("New Game?");
		Phone.command("Yes");

		// the server goes away mid-match
		login("ann", "secret", "Logged in as ann");
		hasIcon("bob", 7);
		choose("bob");
		Phone.command("Connect");
		bob.expect(40);
		bob.send(42, "bob", "ann");
		Phone.waitFor(Phone.game.boardCanvas);
		// Stopping the server closes every socket, so the phone loses its connection mid-match.
		server.stop();
		alert = (Form) Phone.waitFor("Connection error");
		assertTrue(Phone.text(alert).contains("Connection has been lost!"));
	}
}
