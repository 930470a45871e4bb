/*
 * Loads images from resources and rescales them through ARGB int arrays.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageUtil
{

  public ImageUtil ()
  {

  }

  public static Image loadImage (String filename)
  {
    Image img = null;
    try
    {
      img = Image.createImage (filename);
    }
    catch (IOException ex)
    {
      // On failure the error is logged and null is returned, so callers must check for null.
      LogForm.log(ex.toString());
    }
	return img;
  }

  private static int[] toRgbArray (Image image)
  {
    int w = image.getWidth ();
    int h = image.getHeight ();
    int rgb[] = new int[w * h];
    // Scan length w gives row-major order: the pixel at (x, y) is rgb[y * w + x].
    image.getRGB (rgb, 0, w, 0, 0, w, h);
    return rgb;
  }

  private static Image createImageFromRgb (int[] rgb, int width, int height)
  {
    // The last argument keeps the alpha channel of each pixel.
    return Image.createRGBImage (rgb, width, height, true);
  }

  /**
   * Type 0 takes the nearest source pixel for each target pixel. Any other type averages a block
   * of source pixels, first along rows into tmp_rgb (new_width by orig_height), then down columns.
   */
  public static Image scaleImage (Image orig, int new_width, int new_height, int resizingType)
  {
    int orig_width = orig.getWidth ();
    int orig_height = orig.getHeight ();
    int new_rgb[] = new int[new_width * new_height];
    int orig_rgb[] = toRgbArray (orig);

    if (resizingType == 0)
    { // fast rescaling
      for (int i = 0; i < new_height; i++)
      {
        for (int j = 0; j < new_width; j++)
        {
          // Source coordinates scale proportionally: shrinking width 100 to 50 maps target column
          // 10 to source column 20.
          new_rgb[j + i * new_width] = orig_rgb[
              (i * orig_height / new_height) * orig_width
              + (j * orig_width / new_width)];
        }
      }
    }
    else
    { // slow rescaling, but more accurate
      int qw;
      int qh;

      // The ratio is kept in fixed point with 13 fraction bits: for 100 to 50, qw = 100 * 8192 /
      // 50 = 16384, so column 3 covers x0 = 6 to x1 = 8. x1 is included, so neighbouring blocks
      // share an edge pixel.
      int qn = 13;

      qw = (orig_width << qn) / new_width;
      qh = (orig_height << qn) / new_height;

      //first goes through rows
      int tmp_rgb[] = new int[new_width * orig_height];
      for (int row = 0; row < orig_height; row++)
      {
        for (int col = 0; col < new_width; col++)
        {
          int a, r, g, b;
          int avg = 0;
          a = r = g = b = 0;
          int x, x0, x1;
          x0 = (col * qw) >> qn;
          x1 = ((col + 1) * qw) >> qn;
          x = x0;
          do
          {
            int rgb = orig_rgb[row * orig_width + x];
            r += (rgb & 0x00ff0000) >> 16;
            g += (rgb & 0x0000ff00) >> 8;
            b += (rgb & 0x000000ff);
            a += (rgb & 0xff000000) >> 24;
            avg++;
          }
          while (++x <= x1 && x + row * orig_width < orig_rgb.length);
          tmp_rgb[col + row * new_width] = ( (a / avg) << 24) | ( (r / avg) << 16) |
              ( (g / avg) << 8) |
              (b / avg);
        }
      }
      
      //then goes through the columns
      for (int col = 0; col < new_width; col++)
      {
        for (int row = 0; row < new_height; row++)
        {
          int a, r, g, b;
          int avg = 0;
          a = r = g = b = 0;
          int x, x0, x1;
          x0 = (row * qh) >> qn;
          x1 = ( (row + 1) * qh) >> qn;
          x = x0;
          do
          {
            int rgb = tmp_rgb[col + x * new_width];
            r += (rgb & 0x00ff0000) >> 16;
            g += (rgb & 0x0000ff00) >> 8;
            b += (rgb & 0x000000ff);
            a += (rgb & 0xff000000) >> 24;
            avg++;
          }
          while (++x <= x1 && col + x * new_width < tmp_rgb.length);
          // Each channel is averaged over the pixels summed and capped at 255 before repacking.
          a = a / avg;
          if (a > 255)a = 255;

          r = r / avg;
          if (r > 255)r = 255;

          g = g / avg;
          if (g > 255)g = 255;

          b = b / avg;
          if (b > 255)b = 255;

          new_rgb[col + row * new_width] = (a << 24) | (r << 16) | (g << 8) | (b);
        }
      }
    }
    return (createImageFromRgb (new_rgb, new_width, new_height));
  }
}
