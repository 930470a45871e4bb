/*
 * Reads messages from a stream in a loop, each made of one length byte followed by that many
 * bytes. Each message is passed to the protocol on the display thread through callSerially, and
 * the loop waits there for the boolean result, which decides whether to keep reading. Reads
 * returning -1 are retried, and after 50 in a row the stream counts as closed. The resulting
 * IOException goes to protocol.onError unless stopReceiving has turned error reporting off.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ReceiverThread extends Thread
{
  private ProtocolHandler2 protocol       = null;
  private InputStream     input          = null;
  public volatile boolean running          = true;
  public boolean          reportErrors       = true;
  public int 							closedCount = 0;
  
  public ReceiverThread (ProtocolHandler2 protocol, InputStream input)
  {
    this.protocol = protocol;
    this.input = input;
  }

  public final void run ()
  {
    if (input == null)
    {
      LogForm.log ("No connection to receive from!");
      return;
    }
    try
    {
      while (running)
      {
        int data = -1;
        byte message[] = null;
        int message_length = 0;
        closedCount = 0;
        try 
        {
          do
          {
            // The first byte is the message length, so lengths run from 0 to 255; a byte of 3 is
            // followed by three data bytes.
            data = input.read ();
            message_length = data;
            
            if (data == -1)
            {
              closedCount++;
            }
            
            if(closedCount >= 50 && data == -1)
            {
              throw new IOException("-1 IO closed!");
            }
          }
          while (data == -1);
  
          closedCount = 0;
          
          message = new byte[message_length];
          for (int p = 0; p < message_length; p++)
          {
          	do
            {
              data = input.read ();
              message[p] = (byte) data;
              
              if (data == -1)
              {
                closedCount++;
              }
              
              if( closedCount >= 50 && data == -1)
              {
                throw new IOException("-1 IO closed!");
              }
            }
            while (data == -1);
            
            // Resetting after each byte makes the limit of 50 apply per byte, not per message.
            closedCount = 0;
            message[p] = (byte) data;
          }
        }
        catch (IOException ex)
        {
          LogForm.log ("receive failed" + ex);
          if (reportErrors)
          {
            protocol.onError (ex);
          }          
          return;
        }
        // A false result from the handler ends the loop and the thread.
        running = handleOnDisplay (message, message_length);
        
        LogForm.log ("cont = " + running);
      }
    }
    catch (NullPointerException ex)
    {
      ex.printStackTrace ();
    }
  }
  
  /**
   * Handles the packet on the thread of the display, where the screens
   * and their commands are changed, and waits for the result
   */
  private boolean handleOnDisplay (final byte[] message, final int length)
  {
    // Slot 0 holds the handler's result and slot 1 marks completion. The finally block sets the
    // flag even if the handler throws, so the waiting thread is always woken.
    final boolean[] result = new boolean[2];
    ScreenManager.display.callSerially (new Runnable ()
    {
      public void run ()
      {
        try
        {
          result[0] = protocol.handlePacket (message, length);
        }
        finally
        {
          synchronized (result)
          {
            result[1] = true;
            result.notify ();
          }
        }
      }
    });
    synchronized (result)
    {
      // The flag is rechecked in a loop so a wakeup before completion does not end the wait; an
      // interrupt returns false and stops the receiver.
      while (!result[1])
      {
        try
        {
          result.wait ();
        }
        catch (InterruptedException e)
        {
          return false;
        }
      }
    }
    return result[0];
  }

  /**
   * Ends the loop after the current message and suppresses onError for a read failure that
   * follows.
   */
  public final synchronized void stopReceiving()
  {
   LogForm.log ("Thread stopped");
    running = false;
    reportErrors = false;
  }
}
