/*
 * Draws a grid of tiles into an off-screen buffer and shows that buffer on the canvas, scrolling
 * it to follow the grid cursor when it does not fit. paint clears the screen and calls the
 * paintExtras hook. It then rebuilds the whole buffer with drawBoard and picks one of four
 * layouts, depending on whether the buffer fits across, down, both or neither. Tiles come from
 * getTile, which keeps one Tile per cell value in a static cache filled by the static tileFactory,
 * so every instance shares both. Key presses become game actions that call empty hook methods
 * meant to be overridden.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BoardCanvas2 extends Canvas
{

  public BoardGrid          board;
  public int                width          = 0;
  public int                height         = 0;
  public Image              buffer         = null;
  public int                margin         = 4;
  public static Font        font           = Font.getFont (Font.FACE_SYSTEM,
                                                  Font.STYLE_PLAIN,
                                                  Font.SIZE_SMALL);
  /**
   * Maps an Integer cell value to its Tile, so every cell with the same value is drawn by the same
   * Tile object.
   */
  public static Hashtable   cache          = new Hashtable ();
  public int                backgroundColor = 0xffffff;
  public int                barColor        = 0x000000;
  public static Image       backgroundImage;
  /**
   * Height of the strip kept free at the top of the screen: the board is always drawn below it,
   * and paintExtras can use it.
   */
  public static int         textHeight     = font.getHeight () + 4;
  /**
   * Static, so each new canvas replaces the factory used by getTile for all instances; tiles
   * already cached keep their old factory's output.
   */
  public static Tile        tileFactory;

  /**
   * Pixel position of cell (0,0) inside the buffer; each further cell is offset by Tile.cellSize
   * plus gap.
   */
  public static int         originX        = 2;
  public static int         originY        = 2;
  public static int         gap            = 1;

  /**
   * @param grid BoardGrid
   * @param factory Tile
   * @param background Image
   * @param bufferWidth int
   * @param bufferHeight int
   */
  public BoardCanvas2 (BoardGrid grid, Tile factory, Image background, int bufferWidth, int bufferHeight)
  {
    this.board = grid;
    tileFactory = factory;
    backgroundImage = background;

    // paint uses these stored sizes rather than asking the canvas again.
    width = getWidth ();
    height = getHeight ();

    // The buffer size is independent of the screen; comparing the two in paint decides whether and
    // how to scroll.
    buffer = Image.createImage (bufferWidth, bufferHeight);
  }

  public void refresh()
  {
    repaint ();
  }

 
  /**
   * Repaints the whole buffer on each call: background colour, optional background image, a
   * one-pixel border, then every tile.
   */
  public final void drawBoard ()
  {
    Graphics g = buffer.getGraphics ();

    g.setColor (backgroundColor);
    g.fillRect (0, 0, buffer.getWidth(), buffer.getHeight());
    if (null != backgroundImage)
    {
      g.drawImage (backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    g.setColor (barColor);
    g.drawRect (0, 0, buffer.getWidth()-1, buffer.getHeight()-1);
    int x;
    int y;
    Tile t;
    x = originX;
    y = originY;
    int rx = -1;
    int ry = -1;
    // Cells are indexed [column][row] and x steps by cellSize + gap; with cellSize 16, gap 1 and
    // originX 2, column 3 starts at x = 2 + 3 * 17 = 53.
    for (int j = 0; j < BoardGrid.rows; ++j)
    {
      for (int i = 0; i < BoardGrid.columns; ++i)
      {
        if ((board.cells[i][j] & board.mask)>0)
        {
          // the masked cell is drawn last, on top of the others
          rx = i;
          ry = j;
          
        }else
        {
          t = getTile (board.cells[i][j]);
          t.draw (g, x, y);
        }
        x += Tile.cellSize + gap;
      }
      y += Tile.cellSize + gap;
      x = originX;
    }
    // Uses the same position formula as the loop, so the masked tile lands in its own slot but is
    // painted over its already drawn neighbours.
    if (rx>-1 && ry > -1)
    {
      t = getTile (board.cells[rx][ry]);
      t.draw (g, originX + rx * (Tile.cellSize + gap), originY + ry * (Tile.cellSize + gap));
    }
  }

  public void paint (Graphics g)
  {
    //clear bar
    g.setColor (backgroundColor);
    g.fillRect (0, 0, width, height);
    // Runs before any clip is set here, so a subclass can draw into the top text strip.
    paintExtras (g);

    drawBoard ();

    
    //no scrollbars
    if (buffer.getWidth() <= width && buffer.getHeight() <= height - textHeight)
    {
      g.setClip (0, textHeight, width, height - textHeight);
      g.drawImage (buffer, width/2, textHeight + (height - textHeight)/2,
                   Graphics.HCENTER | Graphics.VCENTER);
    }
    //both way scroll
    else if (buffer.getWidth() > width - margin && buffer.getHeight() > height - margin - textHeight)
    {
      int atleftx = 0;
      int atlefty = 0;
  
      // Offsets the buffer so the cursor cell sits mid-view: with viewport width 172, cursorX 10
      // and cellSize 16, atleftx = 86 - 160 = -74. The offset ignores gap.
      atleftx = ((width - margin)/2) - board.cursorX*Tile.cellSize;
      atlefty = ((height - margin - textHeight)/2) - board.cursorY*Tile.cellSize;
  
      // The two clamps keep the buffer edge from pulling inside the viewport: no gap on the left,
      // and the right edge is aligned to width - margin when scrolled too far.
      if(atleftx > 0)
        atleftx = 0;
      if(atlefty > textHeight)
        atlefty = textHeight;
      if(atleftx + buffer.getWidth() < width  - margin)
        atleftx = width - buffer.getWidth () - margin;
      if(atlefty + buffer.getHeight () < height - margin)
        atlefty = height - buffer.getHeight () - margin;
      // The clip leaves out the right and bottom margin strips where the scrollbars are drawn.
      g.setClip (0, textHeight, width - margin, height  - textHeight - margin);
      g.drawImage (buffer, atleftx, atlefty, Graphics.LEFT | Graphics.TOP);
      drawVerticalScrollbar (g, atlefty);
      drawHorizontalScrollbar (g, atleftx);
    }
    else if(buffer.getWidth() > width - margin)
    {
      int atleftx = 0;
      atleftx = ((width - margin)/2) - board.cursorX*Tile.cellSize;
      if(atleftx > 0)
        atleftx = 0;
      if(atleftx + buffer.getWidth() < width - margin)
        atleftx = width - buffer.getWidth() - margin;
      // Only the bottom margin is reserved here, since only the horizontal bar is drawn; the
      // buffer's top is pinned just below the text strip.
      g.setClip (0, textHeight, width, height  - textHeight - margin);
      g.drawImage (buffer, atleftx, textHeight, Graphics.LEFT | Graphics.TOP);
      drawHorizontalScrollbar (g, atleftx);
    }
    else if(buffer.getHeight () > height - margin - textHeight)
    {
      int atlefty = 0;
      atlefty = ((height - margin - textHeight)/2) - board.cursorY*Tile.cellSize;
      if(atlefty > textHeight)
        atlefty = textHeight;
      if(atlefty + buffer.getHeight () < height - margin)
        atlefty = height - buffer.getHeight () - margin;
      g.setClip (0, textHeight, width - margin, height  - textHeight);
      // The buffer is centred across because it fits horizontally; only the right margin is
      // reserved for the vertical bar.
      g.drawImage (buffer, width/2, atlefty, Graphics.HCENTER | Graphics.TOP);
      drawVerticalScrollbar (g, atlefty);
    }
  }

  /**
   * The thumb length is viewport² / content: a 150-pixel view over a 300-pixel buffer gives 75.
   * Its position scales the scrolled distance onto the free track. Both callers check that the
   * buffer is taller than the view, so the divisor is never zero.
   */
  private void drawVerticalScrollbar(Graphics g, int fromy)
  {
    int scwidth = height - textHeight - margin;
    int barheight = (scwidth * scwidth) / buffer.getHeight ();  
    int barpos = textHeight + (Math.abs(textHeight - fromy) * (height - 1 - textHeight - barheight)) / (buffer.getHeight ()-scwidth);
    // The clip is widened again so the track in the right margin strip is visible.
    g.setClip (0, textHeight, width, height - textHeight);
    g.drawLine (width - 2, textHeight, width - 2, height - 1);
    g.fillRect (width - 3, barpos, 3, barheight);
  }

  /**
   * Same method as the vertical bar, with the track on the second-to-last row; the callers ensure
   * the buffer is wider than width - margin.
   */
  private void drawHorizontalScrollbar(Graphics g, int frompos)
  {
    int scwidth = width - margin;
    int barwidth = (scwidth * scwidth) / buffer.getWidth ();
    int barpos = (Math.abs(frompos) * (width - 1 - barwidth)) / (buffer.getWidth() - scwidth);
    g.setClip (0, textHeight, width, height - textHeight);
    g.drawLine (0, height-2, width - 1, height - 2);
    g.fillRect (barpos, height-3, barwidth, 3);
  }

  public void paintExtras(Graphics g)
  {
  }

  /**
   * Auto-repeat is handled as fresh presses, so holding a direction keeps moving.
   */
  public void keyRepeated (int keycode)
  {
    
      keyPressed (keycode);
    
  }
  
  /**
   * These movement, select and hash hooks do nothing here; subclasses override the ones they need.
   */
  public void moveRight()
  {
    
  }
  
  public void moveUp()
  {
    
  }
  
  public void moveDown()
  {
    
  }
  
  public void moveLeft()
  {
    
  }
  
  public void select()
  {
    
  }
  
  public void onHashPressed()
  {
    
  }

  public void keyPressed (int keycode)
  {
  
      // getGameAction maps device-specific key codes; any code that maps to none of these five
      // actions is ignored by the switch.
      switch (getGameAction (keycode))
      {
        case (LEFT):
        {
          moveLeft();
          break;
        }
        case (RIGHT):
        {
          moveRight();
          break;
        }
        case (UP):
        {
          moveUp();
          break;
        }
        case (DOWN):
        {
          moveDown ();
          break;
        }
        case (FIRE):
        {
          select();
          break;
        }
      }
      
      // Checked on the raw key code, outside the switch, so # is handled even when it also maps to
      // a game action.
      if (keycode == KEY_POUND)
      {
        onHashPressed();
      }
  }
  
  public void pointerReleased(int x, int y)
  {
   
	  
  }
  
  public void pointerDragged(int x, int y)
  {
	
  }
  
  public void pointerPressed(int x, int y)
  {
	 
  }
  
  public void showNotify()
  {
	  
  }
  
  public void hideNotify()
  {
	  
  }
  
  
  /**
   * Creates a tile for a value only on first use; tileFactory must already be set by a
   * constructor, or this fails on the first miss.
   */
  public static Tile getTile (int i)
  {
    Tile p = (Tile) cache.get (new Integer (i));
    if (p == null)
    {
      p = tileFactory.create (i);
      cache.put (new Integer (i), p);
    }
    return p;
  }

}
