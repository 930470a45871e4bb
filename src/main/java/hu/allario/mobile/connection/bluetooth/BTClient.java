package hu.allario.mobile.connection.bluetooth;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import unnamed.ConnectionScreen;
import unnamed.LogForm;
import unnamed.ScreenManager;

/**
 * Bluetooth client: finds the devices offering the game's service
 * and connects to the selected one
 */
public final class BTClient extends BTServer implements DiscoveryListener {
	/** The screen listing the devices */
	private ConnectionScreen screen;
	/** Discovery agent of the local device */
	private DiscoveryAgent agent;
	/** The devices found and their names */
	private Vector devices = new Vector();
	private Vector names = new Vector();
	/** Connection URLs of the devices offering the game */
	private Vector urls = new Vector();
	/** The URL found by the running service search */
	private String url;
	/** True while a service search runs */
	private boolean searching;

	/**
	 * Shows the connection screen
	 */
	public final void connect() {
		try {
			agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
		} catch (BluetoothStateException e) {
			LogForm.log("Bluetooth client failed: " + e);
			controller.handleConnectionInitFailed();
			return;
		}
		screen = new ConnectionScreen();
		screen.btClient = this;
		ScreenManager.show(screen);
	}

	/**
	 * False: the server holds the cards and moves first
	 */
	public final boolean isClosed() {
		return false;
	}

	/**
	 * Starts an inquiry
	 * 
	 * @return True if the inquiry is started
	 */
	public final boolean startDiscovery() {
		devices.removeAllElements();
		names.removeAllElements();
		try {
			return agent.startInquiry(DiscoveryAgent.GIAC, this);
		} catch (BluetoothStateException e) {
			LogForm.log("Inquiry failed: " + e);
			return false;
		}
	}

	/**
	 * Cancels the inquiry
	 */
	public final void stopDiscovery() {
		agent.cancelInquiry(this);
	}

	/**
	 * Searches the devices found for the game's service
	 */
	public final void searchOpponents() {
		urls.removeAllElements();
		for (int i = 0; i < devices.size(); i++) {
			RemoteDevice device = (RemoteDevice) devices.elementAt(i);
			url = null;
			searching = true;
			try {
				agent.searchServices(null, new UUID[] { SERVICE_UUID }, device, this);
				synchronized (this) {
					while (searching) {
						wait();
					}
				}
			} catch (Exception e) {
				LogForm.log("Service search failed: " + e);
			}
			if (url != null) {
				urls.addElement(url);
				screen.addIncomingDevice(device.getBluetoothAddress(), (String) names.elementAt(i));
			}
		}
		screen.updateSelectionText();
	}

	/**
	 * Connects to a device offering the game
	 * 
	 * @param index The index of the device among those offering the game
	 * @return True if the connection is opened
	 */
	public final boolean connect(final int index) {
		if (index < 0 || index >= urls.size()) {
			return false;
		}
		try {
			open((StreamConnection) Connector.open((String) urls.elementAt(index)));
			return true;
		} catch (Exception e) {
			LogForm.log("Bluetooth connection failed: " + e);
			close();
			return false;
		}
	}

	public final void deviceDiscovered(final RemoteDevice device, final DeviceClass type) {
		String name = null;
		try {
			name = device.getFriendlyName(false);
		} catch (IOException e) {
			// the address is shown
		}
		devices.addElement(device);
		names.addElement(name != null ? name : device.getBluetoothAddress());
		screen.addDevice(device.getBluetoothAddress(), name);
	}

	public final void inquiryCompleted(final int type) {
		screen.onSearchFinished(type == INQUIRY_COMPLETED);
	}

	public final synchronized void servicesDiscovered(final int id, final ServiceRecord[] records) {
		url = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
	}

	public final synchronized void serviceSearchCompleted(final int id, final int code) {
		searching = false;
		notifyAll();
	}
}
