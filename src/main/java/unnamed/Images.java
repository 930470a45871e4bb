/*
 * Static holders for shared images.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Images
 *
 * Wrapper class for static image objects
 * and image processing functions
 */
public final class Images
{
  public static Image tileImage;
  public static Image selectionImage;
  public static Image logoImage;

  public static Image frameImage;

  public static Image scaleToCell (Image original, int bestFit)
  {
    // A null image or a non-positive icon size returns the original unchanged; otherwise the image
    // is scaled square with the fast method.
    if (original == null || ScreenManager.bestIconSize (bestFit) <= 0) return original;

    return ImageUtil.scaleImage (
        original,
        ScreenManager.bestIconSize (bestFit),
        ScreenManager.bestIconSize (bestFit),
        0);
  }
}
