/*
 * Holds a named entry with a set of flag bits that starts hidden, plus a shared, lazily loaded
 * table of 64 images. Equality and hashing use only the name.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
* A user of the Internet game: the name, the status flags and the images of the statuses.
*/
public final class Tile2 // NO_UCD
{
	final static int FLAG_HIDDEN = 64;

	final static int INDEX_BLANK = 64;

	public static Image[] images = new Image[64];
	
	public static Image defaultImage;

	public static String[] imageNames = new String[64];

	public String name;
	public int flags = FLAG_HIDDEN;

	public Tile2( String name )
	{
		this.name = name;
	}

	public Tile2( String name, int flags )
	{
		this( name );
		this.flags = flags;
	}

	/** adds the argument flags */
	public final void addFlags( int f )
	{
		flags |= f;
	}

	/** remove the specified flags */
	public final void removeFlags( int f )
	{
		flags &= ~f;
	}

	public final boolean hasFlag( int f )
	{
		// True when any bit of f is set; with flags 64 and f 65 it returns true.
		return ( (flags & f) > 0 );
	}

	public final boolean equals( Object obj )
	{
		if ( obj == null )
		{
			return false;
		}
		else if ( obj instanceof Tile2 )
		{
			final Tile2 t = (Tile2) obj;
			return name.equals( t.name );
		}
		else
			return false;
	}

	public final int hashCode()
	{
		return name.hashCode();
	}

	public static Image getImage( int index )
	{
		// Index 64 returns the default image. Other indices load and scale their named image on
		// first use and cache it, and fall back to the default when no image is loaded.
		if ( (index == INDEX_BLANK) )
		{
			return defaultImage;
		}
		if ( images[index] == null && imageNames[index] != null )
			images[index] = Images.scaleToCell( ImageUtil.loadImage( imageNames[index] ), 2 );
		if ( images[index] == null )
			return defaultImage;
		return images[index];
	}
}
