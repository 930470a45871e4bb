/*
 * A canvas whose paint method draws nothing, so it shows blank.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BlankCanvas extends Canvas
{
  public BlankCanvas ()
  {
  }

  public final void paint(Graphics g)
  {
  }
}
