/*
 * Plays the "2 players" Bluetooth game end to end on BlueCove's in-process emulator. devices
 * builds three emulated devices, and the phone's device is the default stack for this thread and
 * the MIDlet. opponent runs tasks on a second device that plays the other side. link reads the
 * length-prefixed packets the phone sends into the queue, and send writes packets back in the same
 * framing. The tests run in name order and rely on it: a ends by creating the devices, b connects
 * the phone as server, c plays on over that link, and d connects the phone as client.
 */
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import hu.allario.mobile.connection.bluetooth.BTServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.*;

import javax.bluetooth.*;
import javax.microedition.io.*;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import unnamed.BoardCanvas;
import unnamed.ConnectionScreen;
import unnamed.LogForm;

/**
 * "2 players" over Bluetooth on BlueCove's emulator: the phone on one emulated
 * device, its opponent played here on another one, speaking the packets.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothGameTest {
	/**
	 * Stack ids of the phone's and the opponent's emulated devices; out is the opponent's stream
	 * to the phone, set by link.
	 */
	static Object phone, opponent;
	static OutputStream out;
	static BlockingQueue<byte[]> packets = new LinkedBlockingQueue<>();

	/** A new emulated device; its stack serves the threads given it. */
	static Object newDevice() throws Exception {
		Object[] id = new Object[1];
		// join waits for the thread, so id[0] holds the new stack's id before it is returned.
		EmulatorTestsHelper.runNewEmulatorStack(() -> id[0] = BlueCoveImpl.getCurrentThreadBluetoothStackID()).join();
		return id[0];
	}

	/** The emulated air in this JVM: the phone's device (its default), the opponent's, one more. */
	static void devices() throws Exception {
		File conf = File.createTempFile("bluecove", ".properties");
		conf.deleteOnExit();
		// Sets the emulator's inquiry duration to 2 and turns off its random delay, so the client
		// test's inquiries stay short and even.
		Files.write(conf.toPath(), "deviceInquiryDuration=2\ndeviceInquiryRandomDelay=false\n".getBytes());
		System.setProperty("bluecove.emulator.properties", conf.getPath());
		EmulatorTestsHelper.startInProcessServer();
		phone = newDevice();
		opponent = newDevice();
		newDevice(); // a device without the game
		BlueCoveImpl.setDefaultThreadBluetoothStackID(phone); // the MIDlet's and this thread
	}

	/** Runs a task on the opponent's device. */
	static <T> FutureTask<T> opponent(Callable<T> task) {
		FutureTask<T> f = new FutureTask<>(() -> {
			// The id is bound before the task runs, so every Bluetooth call in the task goes
			// through the opponent's device, not the phone's default stack.
			BlueCoveImpl.setThreadBluetoothStackID(opponent);
			return task.call();
		});
		new Thread(f).start();
		return f;
	}

	/** The opponent's end of the link: packets read into the queue; it leaves on a quit. */
	static void link(StreamConnection c) throws Exception {
		out = c.openOutputStream();
		DataInputStream in = new DataInputStream(c.openInputStream());
		new Thread(() -> {
			try {
				// Each packet is a length byte followed by that many bytes, as BTServer.send
				// writes them. read returns -1 once the phone closes the link, which ends the
				// loop.
				for (int n; (n = in.read()) >= 0;) {
					byte[] p = new byte[n];
					in.readFully(p);
					packets.add(p);
					// A two-byte packet with 10 in its second byte is the quit that BTServer.send
					// also checks for. The opponent closes its end, and the next read fails and
					// ends the loop.
					if (n == 2 && p[1] == 10) {
						in.close();
						out.close();
						c.close();
					}
				}
			} catch (Exception e) {
				// closed
			}
		}).start();
	}

	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	static void send(int... packet) throws Exception {
		// write(int) keeps only the low 8 bits, so a packet must stay under 256 bytes.
		out.write(packet.length);
		out.write(bytes(packet));
	}

	/** The next packet the opponent gets. */
	static void expect(int... packet) throws Exception {
		// poll gives null after 5 seconds, so a missing packet fails the assertion instead of
		// hanging the test.
		assertArrayEquals(bytes(packet), packets.poll(5, SECONDS));
	}

	/** The opponent turns two cards: each comes back with its value. */
	static void opponentTurns(int first, int second, int[] deck) throws Exception {
		// A value of -1 asks the phone, which holds the cards as server, to answer with the card's
		// value, as the expect below checks.
		send(16, 1, first, -1);
		expect(16, 1, first, deck[first]);
		send(16, 2, second, -1);
		expect(16, 2, second, deck[second]);
	}

	/** The value shown by a card of the phone's board, -1 if face down. */
	static int face(int cell) {
		// The board has 10 columns, so cell 23 is column 3, row 2. With bit 64 cleared, an odd
		// state is face down and an even one holds value << 1, as BoardCanvas.setCard writes it:
		// state 14 shows 7.
		int state = Phone.game.board.cells[cell % 10][cell / 10] & ~64;
		return (state & 1) != 0 ? -1 : state >> 1;
	}

	/** The game's service on the phone, as the opponent finds it: its record or null. */
	static ServiceRecord search() throws Exception {
		String address = LocalDevice.getLocalDevice().getBluetoothAddress();
		BlockingQueue<Object> found = new LinkedBlockingQueue<>();
		return opponent(() -> {
			// Asks for attribute 0x100, the service name, straight at the phone's address, with no
			// inquiry.
			LocalDevice.getLocalDevice().getDiscoveryAgent().searchServices(new int[] {0x100},
					new UUID[] {BTServer.SERVICE_UUID}, new RemoteDevice(address) {}, new DiscoveryListener() {
						public void deviceDiscovered(RemoteDevice d, DeviceClass c) {}
						public void inquiryCompleted(int type) {}
						public void servicesDiscovered(int id, ServiceRecord[] r) { found.add(r[0]); }
						public void serviceSearchCompleted(int id, int code) { found.add(code); }
					});
			// servicesDiscovered comes before serviceSearchCompleted. The first element is
			// therefore the record when the service is offered; otherwise it is the completion
			// code, which yields null.
			Object o = found.poll(5, SECONDS);
			return o instanceof ServiceRecord ? (ServiceRecord) o : null;
		}).get(10, SECONDS);
	}

	/** Waits until the phone offers the game's service. */
	static ServiceRecord offered() throws Exception {
		ServiceRecord record = null;
		// The server opens its service on its own thread after the wait screen shows, so up to 50
		// searches are tried.
		for (int i = 0; i < 50 && record == null; i++) {
			record = search();
		}
		assertNotNull("the game's service offered", record);
		return record;
	}

	/** Job 4: no Bluetooth stack to be had: no emulator server (port 1 refuses). */
	@Test
	public void a_noStackShowsTheBluetoothError() throws Exception {
		Phone.toMenu();
		// Port 1 refuses the emulator's registry, so no Bluetooth stack can be had in either mode.
		BlueCoveImpl.setConfigProperty("bluecove.emu.rmiRegistryHost", "localhost");
		BlueCoveImpl.setConfigProperty("bluecove.emu.rmiRegistryPort", "1");
		try {
			for (String mode : new String[] {"Bluetooth server", "Bluetooth client"}) {
				Phone.select("2 players");
				Phone.select(mode);
				Form alert = (Form) Phone.waitFor("Connection error");
				assertTrue(Phone.text(alert).contains(
						"The bluetooth cannot be initialized, please turn on bluetooth before connecting!"));
				assertTrue(Phone.hasCommand(alert, "New") && Phone.hasCommand(alert, "Exit"));
				Phone.command("New");
				Phone.waitFor("New Game?");
				Phone.command("Yes");
				Phone.waitFor("Select game type");
			}
		} finally {
			// Clearing the properties and building the devices here, even after a failed
			// assertion, leaves the emulator ready for the later tests.
			BlueCoveImpl.setConfigProperty("bluecove.emu.rmiRegistryHost", null);
			BlueCoveImpl.setConfigProperty("bluecove.emu.rmiRegistryPort", null);
			devices();
		}
	}

	/** Job 1: the server offers the service, waits, then holds the cards and moves first. */
	@Test
	public void b_serverWaitsForTheOpponent() throws Exception {
		Phone.select("2 players");
		Phone.select("Bluetooth server");
		assertTrue(Phone.text((Form) Phone.waitFor("Bluetooth server")).contains("Waiting for the opponent..."));
		assertEquals("MemoryGame", offered().getAttributeValue(0x100).getValue());
		Phone.command("Cancel");
		Phone.waitFor("Select game type");
		// Cancel calls close, which closes the notifier, so the service can no longer be found.
		assertNull("Cancel withdraws the service", search());
		Phone.select("2 players");
		Phone.select("Bluetooth server");
		ServiceRecord record = offered();
		String url = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		link(opponent(() -> (StreamConnection) Connector.open(url)).get(10, SECONDS));
		Phone.waitFor(Phone.game.boardCanvas);
		assertEquals(2, Phone.game.connection.getKind());
		assertTrue(Phone.game.connection.isClosed());
		assertNotNull(Phone.game.model);
		assertTrue(Phone.game.boardCanvas.myTurn);
		// BTServer.run closes the notifier right after acceptAndOpen, so a second opponent finds
		// nothing.
		assertNull("offered to one opponent only", search());
	}

	/** Job 3: the match, restart, chat and leaving, the phone being the server. */
	@Test
	public void c_matchOverBluetooth() throws Exception {
		BoardCanvas canvas = Phone.game.boardCanvas;
		for (int round = 0; round < 2; round++) {
			int[] deck = Phone.game.model.cardValues;
			// Picks cell 1, or cell 2 when cell 1 pairs with cell 0, so the phone's first two
			// cards mismatch.
			int other = deck[0] == deck[1] ? 2 : 1;
			Phone.turn(0);
			expect(16, 1, 0, deck[0]);
			Phone.turn(other);
			expect(16, 2, other, deck[other]);
			Phone.until("a mismatch passes the turn", () -> !canvas.myTurn);
			// the opponent takes one pair (then 15), misses; the phone takes the rest
			boolean[] taken = new boolean[60];
			// In round 0 the opponent takes 1 pair and in round 1 it takes 15. The phone then
			// takes the rest: 29 to 1 gives "Won" and 15 to 15 gives "Draw", as waited for below.
			for (int cell = 0, n = 0; n < (round == 0 ? 1 : 15); cell++) {
				int pair = Phone.pairOf(deck, cell);
				if (pair > cell) {
					opponentTurns(cell, pair, deck);
					taken[cell] = taken[pair] = true;
					int pairs = ++n;
					Phone.until("both boards show the pair", () -> canvas.otherPairs == pairs && face(pair) == deck[pair]);
				}
			}
			// x is the first untaken card and y the first other untaken card with a different
			// value, so the opponent misses and the turn comes back.
			int x = 0, y = 1;
			for (; taken[x]; x++);
			for (; taken[y] || deck[y] == deck[x]; y++);
			opponentTurns(x, y, deck);
			// hideFirst < 0 means BoardCanvas's timer has already turned the mismatched pair back.
			Phone.until("the turn comes back", () -> canvas.myTurn && canvas.hideFirst < 0);
			for (int cell = 0; cell < 60; cell++) {
				int pair = Phone.pairOf(deck, cell);
				if (pair > cell && !taken[cell]) {
					Phone.turn(cell);
					expect(16, 1, cell, deck[cell]);
					Phone.turn(pair);
					expect(16, 2, pair, deck[cell]);
				}
			}
			Phone.waitFor(round == 0 ? "Won" : "Draw");
			Phone.command("Ok");
			// In round 0 the phone asks for the restart and the opponent answers with the same
			// packet; in round 1 the opponent asks and the phone confirms.
			if (round == 0) {
				Phone.command("Restart");
				Phone.waitFor("Restarting");
				expect(16, 4);
				send(16, 4);
			} else {
				send(16, 4);
				Phone.waitFor("Restart?");
				Phone.command("Yes");
				expect(16, 4);
			}
			Phone.waitFor(canvas);
			assertEquals(60, Phone.game.board.countHiddenCards());
			assertTrue(canvas.myTurn);
		}

		// Chat packet: code 111, then the text's length and its characters, as in the "hello" sent
		// back below.
		send(16, 111, 2, 'h', 'i');
		LogForm chat = (LogForm) Phone.waitFor("Chat");
		assertEquals("Enemy:", chat.get(1).getLabel());
		chat.setInput("hello");
		Phone.command("Send");
		expect(16, 111, 5, 'h', 'e', 'l', 'l', 'o');
		Phone.command("Back");

		Phone.command("New");
		Phone.command("Yes");
		expect(16, 10);
		Phone.waitFor("Select game type");
		// BTServer.send stops the receiver before it sends the quit, so the opponent closing the
		// link brings no "lost" text.
		assertFalse("leaving is no error", Phone.text(Phone.game.connectionErrorAlert).contains("lost"));
	}

	/** Job 2: the client lists the devices, then those offering the game, and connects. */
	@Test
	public void d_clientFindsTheGameAndConnects() throws Exception {
		// Here the opponent offers the game's service itself, so the phone as client has a device
		// to find.
		StreamConnectionNotifier service = opponent(() -> (StreamConnectionNotifier) Connector.open(
				"btspp://localhost:" + BTServer.SERVICE_UUID + ";name=MemoryGame")).get(10, SECONDS);
		String name = opponent(() -> LocalDevice.getLocalDevice().getFriendlyName()).get(10, SECONDS);

		Phone.select("2 players");
		Phone.select("Bluetooth client");
		Phone.waitFor("Connection");
		Phone.command("Back");
		Phone.waitFor("Select game type");
		Phone.select("2 players");
		Phone.select("Bluetooth client");
		ConnectionScreen screen = (ConnectionScreen) Phone.waitFor("Connection");
		Phone.command("Search");
		assertEquals("Searching for devices", screen.selectionInfo.getText());
		Phone.command("Stop");
		Phone.until("stopped", () -> "Enemy selection".equals(screen.selectionInfo.getText()));
		assertTrue(Phone.hasCommand(screen, "Search"));

		Phone.command("Search");
		// The inquiry lists both other devices. The service search then leaves only the opponent,
		// shown by its friendly name.
		Phone.until("both devices found", () -> screen.deviceChoice.size() == 2);
		Phone.until("the game found", () -> "Select opponent".equals(screen.selectionInfo.getText()));
		assertEquals(1, screen.deviceChoice.size());
		assertEquals(name, screen.deviceChoice.getString(0));
		Phone.command("Connect");
		Phone.command("Cancel");
		// The opponent accepts the canceled connection late; a read of -1 shows the phone has
		// closed it.
		StreamConnection late = opponent(service::acceptAndOpen).get(10, SECONDS);
		assertEquals("a canceled connection is closed", -1,
				(int) opponent(() -> late.openInputStream().read()).get(5, SECONDS));
		assertSame(screen, Phone.current());
		assertEquals(2, screen.size());
		// The accept is started before Connect, so it is already waiting when the phone opens the
		// link.
		FutureTask<StreamConnection> accepted = opponent(service::acceptAndOpen);
		Phone.command("Connect");
		link(accepted.get(10, SECONDS));
		service.close();
		BoardCanvas canvas = Phone.game.boardCanvas;
		Phone.waitFor(canvas);
		assertFalse(Phone.game.connection.isClosed());
		assertFalse(canvas.myTurn);

		// As server, the opponent sends each card with its value. 7 and 8 differ, so this mismatch
		// passes the turn to the phone.
		send(16, 1, 5, 7);
		Phone.until("the server's card shown", () -> face(5) == 7);
		send(16, 2, 6, 8);
		Phone.until("its mismatch passes the turn", () -> canvas.myTurn && canvas.firstCell < 0);
		Phone.turn(9);
		// As client, the phone does not know the card's value, so it sends -1 and waits for the
		// server's 3.
		expect(16, 1, 9, -1);
		send(16, 1, 9, 3);
		Phone.until("the card's value from the server", () -> face(9) == 3 && !canvas.waiting);

		// A quit from the opponent ends the game with a notice, not the connection error.
		send(16, 10);
		assertTrue(Phone.text((Form) Phone.waitFor("Notification")).contains("Opponent is exited!"));
		Phone.command("Ok");
	}
}
