/*
 * Lists the connection choices and shows the Bluetooth server and client entries only when the
 * Bluetooth API loads. On selection it creates the matching Connection by class name and gives it
 * the owner as controller. For the socket case it also sets a form, chosen by connectionType, as
 * the socket's listener. The screen is then popped and the connection is started, while Back pops
 * it and calls the owner's onConnected.
 */
package unnamed;

import hu.allario.mobile.connection.Connection;
import hu.allario.mobile.connection.socket.SocketClient;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ConnectionTypeList extends List implements CommandListener
{
	public Connection connection;
	public Command backCommand = new Command( "Back", Command.BACK, 1 );
	public GameController owner;
	public int connectionType;
	
	public ConnectionTypeList( GameController owner, int connectionType )
	{
		super( "Select connection type", List.IMPLICIT );
		this.owner = owner;
		this.connectionType = connectionType;
		
		// check availability
		if ( BluetoothSupport.isBluetoothAvailable() )
		{
			append( "Bluetooth server", null );
			append( "Bluetooth client", null );
		}
		
		append( "Internet", null );
		
		addCommand( backCommand );
		setCommandListener( this );
	}
	
	public final void commandAction( Command c, Displayable d )
	{
		if ( c == List.SELECT_COMMAND )
		{
			// flag indicates connection type
			boolean sock = true;
			String cl = "";
			
			// The Bluetooth check is repeated so the selected index maps the same way the
			// constructor appended entries: with Bluetooth, index 2 is Internet, and without it,
			// index 0 is.
			if ( BluetoothSupport.isBluetoothAvailable() )
			{
				if ( getSelectedIndex() == 0 )
				{
					sock = false;
					cl = "hu.allario.mobile.connection.bluetooth.BTServer";
				}
				else if ( getSelectedIndex() == 1 )
				{
					sock = false;
					cl = "hu.allario.mobile.connection.bluetooth.BTClient";
				}
				else if ( getSelectedIndex() == 2 )
					cl = "hu.allario.mobile.connection.socket.SocketClient";
			}
			else
			{
				if ( getSelectedIndex() == 0 )
					cl = "hu.allario.mobile.connection.socket.SocketClient";
			}
			
			
			try
			{
				connection = (Connection) Class.forName( cl ).newInstance();
				connection.setController( owner );
				if ( sock )
				{
					LoginForm form = null;
					SocketClient sockConn = (SocketClient) connection;
					
					// connectionType picks the form: 3 gives PlayRequestScreen, 1 LoginForm and 2
					// FriendListScreen, and any other value leaves the listener null.
					if ( connectionType == 3 )
						form = new PlayRequestScreen();
					else if ( connectionType == 1 )
						form = new LoginForm();
					else if ( connectionType == 2 )
						form = new FriendListScreen();
					
					if ( form != null )
						form.session = owner;
					
					sockConn.listener = form;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			ScreenManager.back( this );
			connection.connect();
		}
		else if ( c == backCommand )
		{
			ScreenManager.back( this );
			owner.onConnected();
		}
	}
}
