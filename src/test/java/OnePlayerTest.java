/*
 * Plays the one-player mode on the emulated phone in name order: a whole board to a win, the
 * high-score entry and reset, then restart, new game and a fresh shuffle. values keeps the deal of
 * the first test.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BoardCanvas;
import unnamed.Shuffler;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnePlayerTest {
	/**
	 * The card values of the deal, read from the model; Phone.pairOf searches them.
	 */
	static int[] values;

	@Test
	public void a_playsTheBoardToTheEnd() throws Exception {
		Phone.toMenu();
		Phone.select("1 player");
		Phone.waitFor(Phone.game.boardCanvas);
		BoardCanvas canvas = Phone.game.boardCanvas;
		values = Phone.game.model.cardValues;
		assertEquals(60, Phone.game.board.countHiddenCards());

		// the cursor wraps at the edges
		Phone.key(Canvas.LEFT);
		Phone.key(Canvas.UP);
		// One LEFT and one UP land on column 9 and row 5, the far edges of the 10 by 6 grid.
		assertEquals(9, Phone.game.board.cursorX);
		assertEquals(5, Phone.game.board.cursorY);

		// a mismatch is shown, then both cards turn back
		int other = values[0] == values[1] ? 2 : 1;
		Phone.turn(0);
		Phone.turn(0);
		assertEquals("a face-up card can't be picked again", 0, canvas.firstCell);
		Phone.turn(other);
		assertEquals(58, Phone.game.board.countHiddenCards());
		// Waits out the mismatch display before checking both cards turned back.
		Thread.sleep(1500);
		assertEquals(60, Phone.game.board.countHiddenCards());

		for (int cell = 0; cell < 60; cell++) {
			// Bit 1 marks a hidden card; cells are [column][row] over 10 columns.
			if ((Phone.game.board.cells[cell % 10][cell / 10] & 1) != 0) {
				Phone.turn(cell);
				Phone.turn(Phone.pairOf(values, cell));
			}
		}
		assertEquals(30, canvas.myPairs);
		assertEquals("pairs counted", 30, Phone.game.model.matches);
		// The mismatch of cells 0 and other is the only one.
		assertEquals("mismatches counted", 1, Phone.game.model.mismatches);
		Phone.waitFor("Won");
		assertTrue(Phone.text((Form) Phone.current()).contains("You have won the match!"));
	}

	@Test
	public void b_savesTheHighScore() throws Exception {
		Phone.command("Ok");
		Phone.waitFor("Enter your name");
		Phone.onDisplay(() -> { }); // a player types once the screen has settled
		Phone.type("Ann");
		Phone.command("Ok");
		Form scores = (Form) Phone.waitFor("High Score");
		// The new entry is the first line, scored by the model's remaining moves.
		assertTrue(Phone.text(scores).startsWith("* Ann = " + Phone.game.model.getRemainingMoves() + "\n"));
		Phone.command("Back");

		Phone.command("High Score");
		Phone.waitFor("High Score");
		Phone.command("Reset");
		Phone.command("Yes");
		assertEquals("", Phone.text((Form) Phone.waitFor("High Score")));
		Phone.command("Back");
	}

	@Test
	public void c_restartsAndStartsNewGames() throws Exception {
		Phone.waitFor(Phone.game.boardCanvas);
		Phone.command("Restart");
		assertEquals(60, Phone.game.board.countHiddenCards());
		assertFalse(Phone.hasCommand(Phone.game.boardCanvas, "Restart"));
		// One card turned leaves 59 hidden, which No below must keep.
		Phone.turn(3);
		assertEquals(59, Phone.game.board.countHiddenCards());

		Phone.command("New");
		Phone.waitFor("New Game?");
		Phone.command("No");
		Phone.waitFor(Phone.game.boardCanvas);
		assertEquals(59, Phone.game.board.countHiddenCards());
		Phone.command("New");
		Phone.command("Yes");
		Phone.waitFor("Select game type");
		assertEquals(60, Phone.game.board.countHiddenCards());

		// the same shuffler deals the cards again
		Shuffler shuffler = Phone.game.model.shuffler;
		shuffler.shuffle();
		int[] dealt = shuffler.shuffled.clone();
		Arrays.sort(dealt);
		// 60 cards hold values 0 to 29 twice each, so after sorting cell i holds i / 2.
		for (int i = 0; i < 60; i++) {
			assertEquals(i / 2, dealt[i]);
		}
	}
}
