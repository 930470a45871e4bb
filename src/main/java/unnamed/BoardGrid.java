package unnamed;

/**
 * This class represents the tiles on the board.
 */
public class BoardGrid // NO_UCD
{
    public static int COLS = 7;
    public static int ROWS = 7;
    
    public int[][] cells;
    
    /** x-position of the cursor */
    public int sel_x = 0;
    
    /** y-position of the cursor */
    public int sel_y = 0;
    
    /** bitmask for selected tile */
    public int sel_m;
    
    /**
     * Resize the grid to specified COLS x ROWS
     *
     * @param width
     *            COLS setting
     * @param height
     *            ROWS setting
     */
    public final void resize( final int width, final int height )
    {
        
        COLS = width;
        ROWS = height;
        
        cells = new int[COLS][ROWS];
    }
    
    public void reset()
    {
        sel_x = 0;
        sel_y = 0;
        cells[sel_x][sel_y] |= sel_m;
    }
    
    public final void setMask( final int mask )
    {
        cells[sel_x][sel_y] &= ~sel_m;
        sel_m = mask;
        cells[sel_x][sel_y] |= sel_m;
    }
    
    public final void moveCursor( int x, int y )
    {
        if ( x < 0 || x >= COLS || y < 0 || y >= ROWS )
            return;
        cells[sel_x][sel_y] &= ~sel_m;
        sel_x = x;
        sel_y = y;
        cells[sel_x][sel_y] |= sel_m;
    }
}
