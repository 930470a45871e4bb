/*
 * Shows saved scores from the "scores" record store, sorted by the first int of each record:
 * ascending for a toplist and descending for a high score list. A caller starts with
 * startNameInput, and the name box's Ok saves the score with the entered name as a new record. It
 * then reloads the list and marks the first matching row with an asterisk. After each load, Reset
 * is kept only if entries exist, and it asks for Yes/No confirmation before the whole store is
 * deleted.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reusable form class to display and manage toplists and high score lists.
 */
public final class HighScoreForm extends Form implements RecordComparator, CommandListener
{
    /**
     * Opened and closed within each save or load; showRecords reads records through it while
     * loadScores holds it open.
     */
    private RecordStore store = null;
    private Command resetCommand = new Command( "Reset", Command.SCREEN, 1);
    private Command backCommand = new Command( "Back", Command.BACK, 1 );
    private Form confirmForm;
    private TextBox nameBox;
    private Command okCommand;
    private Command confirmYesCommand;
    private Command confirmNoCommand;
    
    /** the score to be saved */
    private int newScore;
    
    /**
     * Name of the last saved entry; together with newScore it picks out which displayed row to
     * mark.
     */
    private String playerName;
    
    /** indicates that there is no saved result or not */
    private boolean empty = true;

    /** type of list to display: toplist or highscore */
    private boolean toplist;

    public HighScoreForm( final boolean toplist )
    {
        super( "" );
        if (toplist)
        	setTitle( "Toplist" );
        else
        	setTitle( "High Score" );
        
        this.toplist = toplist;
        
        addCommand( backCommand );
        addCommand( resetCommand );
        setCommandListener( this );
    }
    
    /*
     * RecordComparator part
     */
    public final int compare( final byte[] rec1, final byte[] rec2 )
    {
        // the first int is the score
        final ByteArrayInputStream bais1 = new ByteArrayInputStream( rec1 );
        final DataInputStream dis1 = new DataInputStream( bais1 );
        
        final ByteArrayInputStream bais2 = new ByteArrayInputStream( rec2 );
        final DataInputStream dis2 = new DataInputStream( bais2 );
        
        // A failed read is only logged, so any number that was not read stays 0 for the
        // comparison.
        int num1 = 0;
        int num2 = 0;
        
        // extract integers
        try
        {
            num1 = dis1.readInt();
            
            num2 = dis2.readInt();
            
        }
        catch (IOException e)
        {
        	LogForm.log( e.toString() );
        }

        // Returns RecordComparator's PRECEDES (-1), FOLLOWS (1) or EQUIVALENT (0). For example,
        // scores 30 and 50 give -1 in a toplist, so 30 comes first, and 1 in a high score list, so
        // 50 comes first.
        if ( num1 < num2 )
            if (toplist)
            	return -1;
            else
            	return 1;
        else if ( num1 > num2 )
            if (toplist)
            	return 1;
            else
        		return -1;
        else
        	return 0;
    }
    
    /**
     * Stores the score and shows the name box. The box and its Ok command are built once and
     * reused, and the score is saved only when Ok arrives in commandAction.
     */
    public final void startNameInput( final int score )
    {
    	newScore = score;
    	
        if ( nameBox == null )
        {
            // Create name input box
            nameBox = new TextBox( "Enter your name", null, 10, TextField.ANY );
            okCommand = new Command( "Ok", Command.OK, 1 );
            nameBox.addCommand( okCommand );
            nameBox.setCommandListener( this );
        }
        
        ScreenManager.show( nameBox );
    }
    
    /**
     * Each record is the score as a 4-byte int followed by the name in writeUTF format, which is
     * the layout compare and showRecords read back.
     */
    private void saveScore( final int score, final String name )
    {
        playerName = name;
        
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream( baos );
        
        try
        {
            // write score and name
            dos.writeInt( score );
            dos.writeUTF( name );
        }
        catch (IOException e)
        {
        	LogForm.log( e.toString() );
        }
        
        final byte[] rec = baos.toByteArray();
        
        try
        {
            // The store is created if absent and closed in finally even when addRecord fails.
            // Repeated name and score pairs are kept as separate records.
            store = RecordStore.openRecordStore( "scores", true );
            try
            {
                store.addRecord( rec, 0, rec.length );
            }
            finally
            {
                store.closeRecordStore();
            }
            
        }
        catch (RecordStoreException e)
        {
        	LogForm.log( e.toString() );
        }
    }

    /** Displays the records of the given enumeration as the high score or toplist. */
    private void showRecords( final RecordEnumeration re )
    {
        int recId = 0;
        boolean found = false;
        
        // The count is taken first because each delete(0) shrinks the form and shifts the rest
        // down, so deleting index 0 that many times clears it.
        int size = size();
        for ( int i = 0; i < size; i++ )
            delete( 0 );
        
        try
        {
            // Stays true until the enumeration yields at least one record, and decides below
            // whether Reset is offered.
            empty = true;
            while ( re.hasNextElement() )
            {
                empty = false;
                
                recId = re.nextRecordId();
                
                final byte[] rec = store.getRecord( recId );
                final ByteArrayInputStream bais = new ByteArrayInputStream( rec );
                final DataInputStream dis = new DataInputStream( bais );
                
                try
                {
                    final int score = dis.readInt();
                    String name = dis.readUTF();
                    
                    // Only the first row whose name and score both match the last saved entry gets
                    // the "* " prefix, even if equal records follow; before any save playerName is
                    // null and nothing is marked.
                    if ( playerName != null )
                    {
                        // did the player's score get inserted?
                        if ( playerName.equals( name ) && newScore == score && !found )
                        {
                            name = "* " + name;
                            found = true;
                        }
                    }
                    
                    append( name + " = " + score + "\n" );
                    
                }
                catch (EOFException e)
                {
                	// A record too short to hold a score and a name is logged and skipped, and the
                	// loop goes on with the next record.
                	LogForm.log( e.toString() );
                }
            }
            
        }
        catch (RecordStoreException e)
        {
        	LogForm.log( e.toString() );
        }
        catch (IOException e1)
        {
        	LogForm.log( e1.toString() );
        }
        // no results, then remove reset command
        if ( empty )
        {
            removeCommand( resetCommand );
        } else {
            addCommand( resetCommand );
        }
    }
    
    /**
     * Loads the saved scores and displays them sorted.
     */
    public final void loadScores()
    {
        try
        {
            store = RecordStore.openRecordStore( "scores", true );
            try
            {
                // Uses no filter, this form as the comparator, and keepUpdated true. The
                // enumeration is read fully by showRecords and destroyed before the store closes
                // in finally.
                final RecordEnumeration re = store.enumerateRecords( null, this, true );
                
                showRecords( re );
                
                re.destroy();
            }
            finally
            {
                store.closeRecordStore();
            }
            
        }
        catch (RecordStoreException e)
        {
        	LogForm.log( e.toString() );
        }
    }
    
    private void resetScores()
    {
        // delete RMS data
        try
        {
            // Deleting the store removes every record, and the next save or load recreates it
            // because openRecordStore is called with create set to true.
            RecordStore.deleteRecordStore( "scores" );
        }
        catch (RecordStoreException e)
        {
        	LogForm.log( e.toString() );
        }
        
        // remove reset command
        removeCommand( resetCommand );
        
        empty = true;
        
        // delete current content
        int size = size();
        // Same clearing as in showRecords: the size is fixed before index 0 is deleted repeatedly.
        for ( int i = 0; i < size; i++ )
            delete( 0 );
    }
    
    /**
     * One listener serves this form, the name box and the confirmation form, so each command is
     * matched by identity.
     */
    public final void commandAction( final Command command, final Displayable d )
    {
        if ( command == backCommand )
        {
            ScreenManager.back( this );
            
        }
        else if ( command == okCommand )
        {
            // back to the record store, with the current score
            saveScore( newScore, nameBox.getString() );
            
            // The score is saved before loading so the new record appears in the list; then the
            // name box is popped before this form is shown.
            loadScores();
            
            ScreenManager.back( nameBox );
            ScreenManager.show( this );
            
        }
        else if ( command == resetCommand )
        {
            // The confirmation form and its two commands are built on first use and reused
            // afterwards.
            if ( confirmForm == null )
            {
                confirmForm = new Form( "" );
                confirmForm.append( "Do you really want to reset toplist?" );
                
                confirmYesCommand = new Command( "Yes", Command.OK, 2 );
                confirmNoCommand = new Command( "No", Command.CANCEL, 1 );
                
                confirmForm.addCommand( confirmYesCommand );
                confirmForm.addCommand( confirmNoCommand );
                
                confirmForm.setCommandListener( this );
            }
            
            ScreenManager.show( confirmForm );
        }
        else if ( command == confirmYesCommand )
        {
            resetScores();
            
            ScreenManager.back( confirmForm );
            ScreenManager.show( this );
        }
        else if ( command == confirmNoCommand )
        {
            ScreenManager.back( confirmForm );
            ScreenManager.show( this );
        }
    }
    
}
