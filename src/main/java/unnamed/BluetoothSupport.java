/*
 * Reports whether the JSR-82 Bluetooth API is present by trying to load its LocalDevice class at
 * runtime.
 */
package unnamed;

public final class BluetoothSupport
{
	
	public static boolean isBluetoothAvailable()
	{
		boolean available;
		
		try
		{
			Class.forName( "javax.bluetooth.LocalDevice" );
			available = true;
		}
		catch (ClassNotFoundException e)
		{
			available = false;
		}
		
		return available;
	}
	
}
