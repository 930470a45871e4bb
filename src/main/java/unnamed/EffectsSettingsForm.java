/*
 * Keeps four boolean effect flags saved as one record in the "EffectsProperties" record store, and
 * shows two of them, backlight and vibra, as a multiple-choice group. The constructor loads the
 * record and then sets the checkboxes from the fields. Apply copies the checkboxes back into the
 * fields, writes all four flags and returns to the prior screen. Back returns without saving.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class EffectsSettingsForm extends Form implements CommandListener {

	public boolean backlight = false;
	public boolean flagTwo = false;
	public boolean vibra = true;
	public boolean flagFour = false;

	public Command applyCommand;
	public Command backCommand;

	/**
	 * The order of these labels fixes the ChoiceGroup indexes 0 and 1 that readSelection and
	 * updateChoices use for backlight and vibra.
	 */
	public String options[] = { "Backlight", "Vibra" };
	public ChoiceGroup option;

	private RecordStore store = null;
	private String storeName = "EffectsProperties";

	public EffectsSettingsForm(String label) {
		super(label);
		applyCommand = new Command("Apply", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 1);
		option = new ChoiceGroup("Global properties", ChoiceGroup.MULTIPLE,
				options, null);
		// Loading has to come before updateChoices so the checkboxes show the stored values
		// instead of the field defaults.
		loadSettings();
		updateChoices();
		this.append(option);
		this.addCommand(applyCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == applyCommand) {
			readSelection();
			saveSettings();
			ScreenManager.back(this);
		} else if (c == backCommand) {
			ScreenManager.back(this);
		}
	}

	private void readSelection() {
		// The size 2 matches the options array. flagTwo and flagFour have no checkbox, so they
		// keep whatever was loaded.
		boolean res[] = new boolean[2];
		option.getSelectedFlags(res);
		this.backlight = res[0];
		this.vibra = res[1];
	}

	private void saveSettings() {
		try {
			store = RecordStore.openRecordStore(storeName, true);
			byte[] props = toBytes();
			System.out.println("save" + props.length);
			// The first save adds the record. Later saves overwrite record 1, the ID the first
			// added record gets in a record store.
			if (store.getNumRecords() == 0) {
				store.addRecord(props, 0, props.length);
			} else {
				store.setRecord(1, props, 0, props.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			LogForm.log(e.toString());
			e.printStackTrace();
		}
	}

	private void loadSettings() {
		try {
			store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return;
			} else {
				// Only record 1 is read, matching the single record that saveSettings writes.
				byte data[] = store.getRecord(1);
				applyRecord(data);
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			LogForm.log(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * The flags are read in the same order toBytes writes them, one byte each. A short record
	 * throws partway through, which leaves the later fields at their previous values.
	 */
	private void applyRecord(byte[] data) {
		System.out.println("load" + data.length);
		ByteArrayInputStream bin = new ByteArrayInputStream(data);
		DataInputStream din = new DataInputStream(bin);
		try {
			backlight = din.readBoolean();
			flagTwo = din.readBoolean();
			vibra = din.readBoolean();
			flagFour = din.readBoolean();
		} catch (IOException e) {
			LogForm.log(e.toString());
			e.printStackTrace();
		}
	}

	private byte[] toBytes() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		try {
			dout.writeBoolean(backlight);
			dout.writeBoolean(flagTwo);
			dout.writeBoolean(vibra);
			dout.writeBoolean(flagFour);
		} catch (IOException e) {
			LogForm.log(e.toString());
			e.printStackTrace();
		}
		byte[] data = bout.toByteArray();
		return data;
	}

	private void updateChoices() {
		option.setSelectedIndex(0, this.backlight);
		option.setSelectedIndex(1, this.vibra);
	}

}
