package unnamed;

/**
 * This class represents the tiles on the board.
 */
public class BoardGrid // NO_UCD
{
    public static int columns = 7;
    public static int rows = 7;
    
    public int[][] cells;
    
    /** x-position of the cursor */
    public int cursorX = 0;
    
    /** y-position of the cursor */
    public int cursorY = 0;
    
    /** bitmask for selected tile */
    public int mask;
    
    /**
     * Resize the grid to specified columns x rows
     *
     * @param width
     *            columns setting
     * @param height
     *            rows setting
     */
    public final void resize( final int width, final int height )
    {
        
        columns = width;
        rows = height;
        
        cells = new int[columns][rows];
    }
    
    public void reset()
    {
        cursorX = 0;
        cursorY = 0;
        cells[cursorX][cursorY] |= mask;
    }
    
    public final void setMask( final int mask )
    {
        cells[cursorX][cursorY] &= ~this.mask;
        this.mask = mask;
        cells[cursorX][cursorY] |= mask;
    }
    
    public final void moveCursor( int x, int y )
    {
        if ( x < 0 || x >= columns || y < 0 || y >= rows )
            return;
        cells[cursorX][cursorY] &= ~mask;
        cursorX = x;
        cursorY = y;
        cells[cursorX][cursorY] |= mask;
    }
}
