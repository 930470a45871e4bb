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
    public int cursorRow = 0;
    
    /** y-position of the cursor */
    public int cursorCol = 0;
    
    /** bitmask for selected tile */
    public int mask;
    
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
        
        columns = width;
        rows = height;
        
        cells = new int[columns][rows];
    }
    
    public void reset()
    {
        cursorRow = 0;
        cursorCol = 0;
        cells[cursorRow][cursorCol] |= mask;
    }
    
    public final void setMask( final int mask )
    {
        cells[cursorRow][cursorCol] &= ~this.mask;
        this.mask = mask;
        cells[cursorRow][cursorCol] |= mask;
    }
    
    public final void moveCursor( int x, int y )
    {
        if ( x < 0 || x >= columns || y < 0 || y >= rows )
            return;
        cells[cursorRow][cursorCol] &= ~mask;
        cursorRow = x;
        cursorCol = y;
        cells[cursorRow][cursorCol] |= mask;
    }
}
