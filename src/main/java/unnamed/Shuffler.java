/*
 * Deals the given values in random order without repeats, drawing each from a pool that empties as
 * it goes.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class Shuffler {

    public Random r = new Random();
    public Vector data = new Vector();
    public int[] shuffled;

    public Shuffler(int[] data) {
        for (int i = 0; i < data.length; i++) {
            this.data.addElement(new Integer(data[i]));
        }

        shuffled = new int[data.length];
    }

    public final void shuffle() {
        // a second shuffle takes the cards of the last one
        for (int i = 0; data.size() < shuffled.length; i++) {
            data.addElement(new Integer(shuffled[i]));
        }

        for (int i = 0; i < shuffled.length; i++) {
            // With 3 values the draws pick from 3, then 2, then 1 remaining, so each value appears
            // exactly once.
            int rand = Math.abs(r.nextInt()) % data.size();

            shuffled[i] = ((Integer) data.elementAt(rand)).intValue();
            data.removeElementAt(rand);
        }
    }
}
