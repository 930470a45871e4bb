package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Reusable form object to display a yes/no dialog to the user. Parent's
 * onDialogResult() method is invoked with true or false parameters depending
 * on which option was chosen.
 *
 */
public final class ConfirmForm extends Form implements CommandListener
{
    public BaseMidlet listener;
    public StringItem message = new StringItem( "", "" );
    public Command yesCommand = new Command( "Yes", Command.SCREEN, 1 );
    public Command noCommand = new Command( "No", Command.CANCEL, 1 );
    
    public ConfirmForm( final String name, final String message, final BaseMidlet parent )
    {
        super( name );
        listener = parent;
        append( this.message );
        setMessage( message );
        addCommand( yesCommand );
        addCommand( noCommand );
        setCommandListener( this );
    }
    
    public final void setMessage( final String mess )
    {
        message.setText( mess );
    }
    
    public final void commandAction( final Command c, final Displayable d )
    {
        // Delegate events back to the controller
        if ( c == yesCommand )
        {
            listener.onDialogResult( true, this );
        } else {
            listener.onDialogResult( false, this );
        }
    }
    
}
