/*
 * Manages a scrolling list of answer tiles drawn inside a padded frame, where one focused entry is
 * shown as an expanded text overlay and two indicator sprites sit above and below the tiles when
 * not every entry fits. All methods share static state. init2 builds a fixed pool of 40 tile lines
 * and overlays, and layout positions them from the frame origin. setFocus and setRevealed change
 * which tiles and overlays are visible and record changed regions through addBounds. layout does
 * nothing until answerEntries is set and the list is revealed. createCanvas fixes the screen size
 * that paintTiles uses to limit overlay height.
 */
import javax.microedition.lcdui.Display;

public final class GameScreen
{
    private int firstValue;
    private int secondValue;

    public static GameScreen instance;
    public static GameScreen arrowDown;

    private static Rect bufferA;
    private static GameScreen instance2;

    private static GameScreen arrowUp;

    private static Glyph[] answerSlots;

    private static int currentMode;
    private static Rect bounds;
    private static int scrollX;
    private static int scrollOffset;

    private static ProgressBar background;

    private static Glyph[] answerEntries;

    public static TextFont smallFont;

    private static TextLine[] buttons3;

    private static TextBlock[] labels2;
    private static int[]       indices;

    private static Sprite cursorSprite;
    private static Sprite highlightSprite;

    private static TextLine currentScreen;

    private static int capacity;

    private static int coins;

    private static int activeCount;

    private static int firstVisible2;

    private static boolean needsRedraw;

    private static Rect dirtyTiles = new Rect();
    private static Rect dirtyHeader = new Rect();
    private static Rect itemPanelA = new Rect();
    private static Rect headerBounds = new Rect();

    /**
     * smallFont must be set before this runs, since every TextLine is built with it. The
     * 40-element arrays bound every slot index, and indices maps a slot to its entry in
     * answerEntries.
     */
    private static void init2()
    {
        background = new ProgressBar();

        buttons3 = new TextLine[ 40 ];
        labels2 = new TextBlock[ 40 ];
        indices = new int[ 40 ];

        cursorSprite = new Sprite();
        highlightSprite = new Sprite();

        currentScreen = new TextLine( smallFont );

        for( int ii = 0; ii < buttons3.length; ii++ ) buttons3[ii] = new TextLine( smallFont );
        for( int ii = 0; ii < labels2.length; ii++ ) labels2[ii] = new TextBlock();
    }

    private static int gamePadding()
    {
        return background.padding.getSize();
    }

    /**
     * Row pitch is the font height plus a quarter of it. For example, a 16-pixel font gives 16 + 4
     * = 20 pixels per tile, and getGap is that 4-pixel spacing.
     */
    private static int getTileStride()
    {
        return buttons3[0].getFontHeight() + (buttons3[0].getFontHeight() / 4);
    }

    private static int getGap()
    {
        return (buttons3[0].getFontHeight() / 4);
    }

    /**
     * The score line takes vertical space only when it has text, so an empty score lets the tiles
     * start right under the padding.
     */
    private static int getScoreHeight()
    {
        if( currentScreen.getLength() > 0 )
        {
            return currentScreen.getFontHeight();
        }
        else
        {
            return 0;
        }
    }

    /**
     * layout runs again only when the origin actually moves, so repeated calls with the same
     * position do no work.
     */
    private static void setFramePosition( int leftX, int topY )
    {
        if( background.x != leftX || background.y != topY )
        {
            background.setPosition( leftX, topY );

            layout();
        }
    }

    /**
     * Returns both the scroll start and the focus to the first entry before laying out again.
     */
    private static void reset()
    {
        firstVisible2 = 0;
        coins   = 0;

        layout();
    }

    /**
     * active must be below 40. Every tile's visibility is recomputed and every overlay is hidden.
     * Then only the focused overlay is shown, if revealed, and its tile is hidden so the overlay
     * replaces it.
     */
    private static void setFocus( int active )
    {
// Clear the dirty regions.

        dirtyTiles.clear();
        dirtyHeader.clear();

        for( int ii = 0; ii < labels2.length; ii++ )
        {
            buttons3[ii].visible = isTileVisible( ii );

            labels2[ii].visible = false;
        }

// Show the overlay of the new focus and hide its tile.

        labels2[ active ].visible = needsRedraw;

        buttons3[ active ].visible = false;

        // Dirty regions are recorded only when the focus actually changes. The background
        // rectangle is inflated by -4 and the overlay rectangle by 1 so that the overlay's edge is
        // also covered.
        if( coins != active )
        {
// Dirty the new focus background region.

            labels2[ active ].copyBoundsTo( dirtyTiles );

            dirtyTiles.inflate( -4 );

// Also dirty the new focus overlay region.

            labels2[ active ].copyBoundsTo( dirtyHeader );

            dirtyHeader.inflate( 1 );

// Accumulate the changes.

            addBounds( dirtyTiles );
            addBounds( dirtyHeader );
        }

// And update the focus selection.

        coins = active;
    }

    /**
     * Counts active slots whose entry index is below the mode limit (8 in mode 1, otherwise 6) and
     * whose entry style is nonzero. Slots that point past the limit are ignored.
     */
    private static int countVisible( int mode )
    {
        int count = 0;
        int modus = (mode == 1) ? 8 : 6;

        for( int ii = 0; ii < activeCount; ii++ )
        {
            int index = 0;

            if( (index = indices[ ii ]) < modus )
            {
                if( answerEntries[ index ].style != 0 ) count++;
            }
        }

        return count;
    }

// Picks one of the 'countVisible()' entries at random.

    private static int getNthVisible( int mode )
    {
        // The count is scaled by 1000 before randomRange and divided back, so the random value
        // maps to a whole entry offset. With 3 eligible entries the scalar is 3000, and a draw of
        // 2450 gives offset 2, the third eligible entry. If nothing matches, the loop falls
        // through and 0 is returned.
        int  scalar = countVisible( mode ) * 1000;
        int  offset = randomRange( 0, scalar ) / 1000;
        int  modus  = (mode == 1) ? 8 : 6;

        for( int ii = 0; ii < activeCount; ii++ )
        {
            int index = 0;

            if( (index = indices[ ii ]) < modus )
            {
                if( answerEntries[ index ].style != 0 )
                {
                    if( offset == 0 ) return indices[ ii ];

                    offset--;
                }
            }
        }

        return 0;
    }

    /**
     * Acts only on a change of state. Both indicators appear only when the list is revealed and
     * activeCount differs from capacity, meaning the entries do not all fit.
     */
    private static void setRevealed( boolean visible )
    {
        if( needsRedraw != visible )
        {
            needsRedraw = visible;

            cursorSprite.visible = visible && activeCount != capacity;
            highlightSprite.visible = visible && activeCount != capacity;

            currentScreen.visible = visible;

            for( int ii = 0; ii < buttons3.length; ii++ )
            {
                buttons3[ii].visible = isTileVisible( ii );

                labels2[ii].visible = false;
            }

            if( visible )
            {
                layout();
            }
        }
    }

    /**
     * Rebuilds each slot's overlay from the entry it maps to. Text wraps to the frame width minus
     * padding on both sides and is limited to fifteen sixteenths of screen height; a 320-pixel
     * screen allows 300. Overlays stay hidden here until setFocus or layout shows the focused one.
     */
    private static void paintTiles()
    {
        ProgressBar graph = background;
        int  measure = graph.width - (gamePadding() << 1);

        for( int ii = 0; ii < activeCount; ii++ )
        {
            char[] chars = answerEntries[ indices[ ii ] ].chars;

            labels2[ ii ].visible = false;

            labels2[ ii ].init( smallFont, instance, arrowDown, false );

            labels2[ ii ].setText( chars, measure, screenHeight - (screenHeight / 16) );
        }
    }

    private static void layout()
    {
        if( answerEntries != null && needsRedraw )
        {
            int yValue = 0;
            int cursorHeight = 0;
            int padding = 0;

            if( buttons3.length > 0 )
            {
                padding = buttons3[0].font.spacing / 4;
            }

            // The score is right-aligned against the frame's inner edge, one pixel above the
            // padding line.
            currentScreen.setPosition(
                background.x + background.width - (currentScreen.measureWidth() + gamePadding()),
                background.y + gamePadding() - 1
            );

            if( isPartial() )
            {
                cursorHeight = (cursorSprite.height + padding);

                // The sine value is scaled by a quarter of the sprite height and divided by 1024
                // through the shift. The top indicator stays still while the first entry has
                // focus, and the bottom one stays still while the last entry has focus.
                int   amount = sine( 0 );
                int   offset = Math.abs( amount *  ( cursorSprite.height / 4 ) );
                int    mid_x = background.x + ( (background.width  - cursorSprite.getWidth()) / 2 );

                if( isPartial() )
                {
                    cursorSprite.visible = needsRedraw;

                    int    mid_y = background.y + gamePadding() + getScoreHeight();

                    if( coins == 0 )
                    {
                        cursorSprite.setPosition(mid_x, mid_y);
                    }
                    else
                    {
                        cursorSprite.setPosition(mid_x, mid_y - (offset >> 10));
                    }
                }

                if( isPartial() )
                {
                    highlightSprite.visible = needsRedraw;

                    int    mid_y = background.y + background.height - ( (cursorSprite.height * 3) / 2);

                    if( coins == activeCount - 1 )
                    {
                        highlightSprite.setPosition( mid_x, mid_y );
                    }
                    else
                    {
                        highlightSprite.setPosition( mid_x, mid_y + (offset >> 10) );
                    }
                }
            }
            else
            {
                cursorSprite.visible = false;
                highlightSprite.visible = false;
            }

            // Tiles start below the padding, the top indicator's reserved height and the score
            // line. Each visible tile then advances by getTileStride.
            int    left_x = background.x + gamePadding();
            int lineBased = background.y + gamePadding() + cursorHeight + getScoreHeight() - 1;

            for( int ii = 0; ii < buttons3.length; ii++ )
            {
                if( !isTileVisible( ii ) )
                {
                    buttons3[ii].visible = false;

                    labels2[ii].visible = false;
                }
                else
                {
                    if( showLabels ) buttons3[ii].setCount( answerEntries[ indices[ ii ] ].style );
                   
                    buttons3[ii].setChars( answerEntries[ indices[ ii ] ].chars );
                    buttons3[ii].truncate( background.width - (gamePadding() << 1), true );

                    buttons3[ii].visible = true;

                    buttons3[ii].setPosition( left_x, lineBased );

                    int   temp = lineBased;

                    labels2[ii].copyBoundsTo( itemPanelA );

                    int   tail = cursorSprite.visible  ? ((cursorSprite.height * 3) / 2) : 0;

                    // When an overlay would run past the frame bottom, less padding and the bottom
                    // indicator's reserve, it is raised by all but one of its page lines.
                    if( temp + itemPanelA.height > background.y + background.height - (gamePadding() + tail ) )
                    {
// Scroll up by all but one line to show the last line of the text.

                        temp -= smallFont.spacing * (labels2[ii].getLinesPerPage() - 1);
                    }

                    labels2[ii].setPosition( left_x, temp );

                    lineBased += getTileStride();
                }
            }

            // The focused overlay is always shown, and its bounds, grown by 1 pixel, are recorded
            // as dirty.
            labels2[ coins ].visible = true;

            labels2[ coins ].copyBoundsTo( headerBounds );

            headerBounds.inflate( 1 );

            addBounds( headerBounds );
        }
    }

    /**
     * Returns how many tiles fit in height. If all entries fit after padding and score,
     * activeCount is returned. Otherwise 1.5 sprite heights are reserved twice for the indicators.
     * Example: height 200, padding 4, no score, stride 20, sprite 10 gives tmp 192. Twelve entries
     * need 236, which exceeds 192, so tmp becomes 162 and 162 / 20 gives 8 tiles.
     */
    private static int fitCount( int height )
    {
        int tmp = height - (gamePadding() << 1) - getScoreHeight();

        if( activeCount * getTileStride() - getGap() > tmp )
        {
            tmp -= (cursorSprite.height * 3) / 2 << 1;

            return tmp / getTileStride();
        }
        else
        {
            return activeCount;
        }
    }

    /**
     * A tile is visible only when the list is revealed, its id is below activeCount, and it lies
     * inside the scroll window from firstVisible2 up to firstVisible2 + capacity.
     */
    private static boolean isTileVisible( int id )
    {
        return (needsRedraw && id < activeCount && id >= firstVisible2 && id < firstVisible2 + capacity);
    }

    private static boolean isPartial()
    {
        return activeCount != capacity;
    }

    /**
     * Uses one int per 32 bits, rounding up. Size 33 gives 2 ints, and bit 33 is then bit 1 of
     * word 1.
     */
    private static int[] createBitSet( int size )
    {
        return new int[ (size + 31) / 32 ];
    }

    private static boolean isBitSet( int[] bits, int predicate )
    {
        return (bits[ predicate / 32 ] & (1 << (predicate % 32))) != 0;
    }

    private static GameCanvas canvas;

    public static GameMIDletFAMFEUD midlet;

    public static Display createState;

    private static int screenHeight;
    private static int screenWidth;

    private static boolean showLabels;

    private static int canvasVariance;

    private static int seed = getRGBInt( 15, 46, 114 );

    private static int index;

    /**
     * Only the height receives the variance; the width is stored unchanged.
     */
    public static void setCanvasSize( int width, int height )
    {
// Allow the canvas to vary by this number of pixels.

        height += canvasVariance;

        screenWidth = width;
        screenHeight = height;
    }

    public static GameCanvas createCanvas()
    {
        canvas = new GameCanvas();

        // midlet must be set before this call. The variance property is parsed with
        // Integer.parseInt and defaults to "0", so a non-numeric value throws
        // NumberFormatException before the size is stored.
        createState = Display.getDisplay( midlet );

// Allow the canvas height to vary a +/- a certain number of pixels.

        canvasVariance = Integer.parseInt( midlet.getAppPropertyOr("Glu-Canvas-Variance", "0") );

// Prepare the canvas size.

        setCanvasSize( canvas.getWidth(), canvas.getHeight() );

        return canvas;
    }

}
