/*
 * Declares a marker type that adds no members to ConnectionListener.
 */
package unnamed;

public interface GameLink extends ConnectionListener
{
	
}
