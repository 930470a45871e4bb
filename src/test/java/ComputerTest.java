/*
 * Drives the one-player game against the computer. a_ checks that effects chosen on the form are
 * applied and read back by a new form, then leaves for the menu. b_ relies on that order: it plays
 * a full match on the hardest level, takes every pair the computer leaves, and then restarts.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BoardCanvas;
import unnamed.EffectsSettingsForm;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ComputerTest {
	@Test
	public void a_effectsAreKept() throws Exception {
		Phone.toMenu();
		Phone.select("1 player");
		Phone.command("Effects");
		Form effects = (Form) Phone.waitFor("Effects properties");
		ChoiceGroup options = (ChoiceGroup) effects.get(0);
		// Selects the first two options, which the next form reads back as backlight and vibra.
		options.setSelectedIndex(0, true);
		options.setSelectedIndex(1, true);
		Phone.command("Apply");
		Phone.waitFor(Phone.game.boardCanvas);
		assertTrue(Phone.game.effectsProperties.backlight);
		// the form of the next start shows the choice
		EffectsSettingsForm next = new EffectsSettingsForm("next");
		assertTrue(next.backlight && next.vibra && next.option.isSelected(0));
		Phone.command("New");
		Phone.command("Yes");
	}

	@Test
	public void b_playsAgainstTheComputer() throws Exception {
		Phone.select("Against computer");
		Phone.select("Very hard");
		Phone.waitFor(Phone.game.boardCanvas);
		BoardCanvas canvas = Phone.game.boardCanvas;
		int[] values = Phone.game.model.cardValues;
		assertTrue(canvas.myTurn);

		// a mismatch passes the turn; the player's keys then turn no card
		Phone.turn(0);
		Phone.turn(values[1] != values[0] ? 1 : 2);
		assertFalse(canvas.myTurn);
		// It is not the player's turn, so card 55 stays down. The two mismatched cards are still
		// up during the second before turnBack, which leaves 58 of 60 hidden.
		Phone.turn(55);
		assertEquals(58, Phone.game.board.countHiddenCards());

		// the computer plays until it misses, then the player takes the rest
		for (int i = 0; i < 3000 && !(canvas.myTurn && canvas.hideFirst < 0); i++) {
			Thread.sleep(10);
		}
		for (int cell = 0; cell < 60; cell++) {
			if ((Phone.game.board.cells[cell % 10][cell / 10] & 1) != 0) {
				for (int other = cell + 1; other < 60; other++) {
					if (values[other] == values[cell]) {
						Phone.turn(cell);
						Phone.turn(other);
					}
				}
			}
		}
		// 60 cards make 30 pairs, and both sides' counts must add up to all of them.
		assertEquals(30, canvas.myPairs + canvas.otherPairs);
		Phone.waitFor(canvas.myPairs > canvas.otherPairs ? "Won"
				: canvas.myPairs < canvas.otherPairs ? "Lost" : "Draw");
		Phone.command("Ok");
		Phone.command("Restart");
		assertEquals(60, Phone.game.board.countHiddenCards());
		assertTrue(canvas.myTurn);
	}
}
