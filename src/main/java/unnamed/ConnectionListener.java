/*
 * Declares a GameController subtype that adds no members of its own.
 */
package unnamed;

public interface ConnectionListener extends GameController {
}
