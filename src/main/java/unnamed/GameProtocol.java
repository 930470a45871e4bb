/*
 * Decodes and builds the game's byte messages. Every packet starts with 0x10, byte 1 is the
 * message kind, and open and close packets carry a cell number and a value in bytes 2 and 3.
 * handleMessage passes incoming kinds to the MemoryGame. It returns false for a bad header, or
 * when the opponent exits over a connection of kind 2, and true otherwise.
 */
package unnamed;

import hu.allario.mobile.games.memorygame.MemoryGame;

public final class GameProtocol // NO_UCD
{
	
	public MemoryGame game;
	public ProtocolHandler2 codec;
	
	public GameProtocol( MemoryGame game )
	{
		this.game = game;
	}
	
	public final ProtocolHandler2 getCodec()
	{
		return codec;
	}
	
	public final void setCodec( ProtocolHandler2 codec )
	{
		this.codec = codec;
	}
	
	public final byte[] encode( String s )
	{
		return ( (PacketBuilder) codec ).buildPacket( s );
	}
	
	public final boolean handleMessage( byte[] data )
	{
		// A packet shorter than two bytes or without the 0x10 prefix is rejected before the kind
		// byte is read.
		if ( data == null || data.length < 2 || data[0] != 0x10 )
		{
			LogForm.log( "Bad protocol ID" );
			
			return false;
		}
		
		switch ( data[1] )
		{
			case 1:
				if ( !hasCell( data ) )
				{
					LogForm.log( "Malformed message received!" );
					break;
				}
				game.revealCell( data[2], data[3], true );
				
				break;
			case 2:
				if ( !hasCell( data ) )
				{
					LogForm.log( "Malformed message received!" );
					break;
				}
				game.hideCell( data[2], data[3], true );
				
				break;
			case 4:
				game.askPlayAgain();
				
				break;
			case 5:
				game.onOpponentDeclined();
				
				break;
			case 10:
			{
				// The connection kind is read before onOpponentExited runs, so kind 2 makes the
				// call return false and other kinds make it return true.
				final boolean reset = ( game.connection.getKind() == 2 );
				game.onOpponentExited();
				
				if ( reset )
					return false;
				else
					return true;
			}
			default:
				LogForm.log( "Unknown result received!" );
		}
		
		return true;
	}
	
	private static boolean hasCell( byte[] data )
	{
		// Open and close packets need four bytes, a non-negative cell and a value of at least -1;
		// for example 0x10, 1, 5, -1 passes.
		return data.length >= 4 && data[2] >= 0 && data[3] >= -1;
	}
	
	public final byte[] encodeQuit()
	{
		byte[] packet = new byte[2];
		packet[0] = 0x10;
		packet[1] = 10;
		
		return packet;
	}
	
	public static byte[] encodeOpen( int cellNo, int value )
	{
		byte[] packet = new byte[4];
		packet[0] = 0x10;
		packet[1] = 1;
		packet[2] = (byte) cellNo;
		packet[3] = (byte) value;
		
		return packet;
	}
	
	public static byte[] encodeClose( int cellNo, int value )
	{
		byte[] packet = new byte[4];
		packet[0] = 0x10;
		packet[1] = 2;
		packet[2] = (byte) cellNo;
		packet[3] = (byte) value;
		
		return packet;
	}
	
	public final byte[] encodeReady()
	{
		byte[] packet = new byte[2];
		packet[0] = 0x10;
		packet[1] = 4;
		
		return packet;
	}
	
	public final byte[] encodeNewGame()
	{
		byte[] packet = new byte[2];
		packet[0] = 0x10;
		packet[1] = 5;
		
		return packet;
	}
	
	/*
	 * Uzenetek:
	 * 
	 * 0x10 = Game
	 */
	
}
