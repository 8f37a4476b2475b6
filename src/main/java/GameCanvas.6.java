import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final public class GameCanvas extends Canvas implements Runnable {

    public static int[]        slotOrder            = { 0,     2,       1,       3,       5,           4, 7, 6 };
    public static InputStream is                    = null;
    public static short[][]    charIndex;
    public static short[][]    charWidths;
    public static byte[][]     byteTables           = (byte[][]) null;
    public static int[][]      stageData            = (int[][]) null;
    public static int          stageIndex;

    public static Graphics     renderGraphic        = null;

    public static int          randomSeed           = 0;
    public static int          playMode             = 0;
    public static byte[]       skipBuffer           = null;
    public static int          archivePos           = 0;
    public static TextPainter  font                 = new TextPainter( null );
    public static byte[][]     barCells             = new byte[14][2];
    public static short[][]    boltStates           = new short[15][3];
    public static int          selectedPlayMode     = 0;
    public static int          soundMode            = 0;
    public static boolean      narrowScreen         = true;
    public static int          screenWidth          = 0;
    public static int          screenHeight         = 0;
    public static int          musicTrackCount      = 0;
    public static int          scrollX              = 0;
    public static int          scrollY              = 0;
    public static int          cursorX              = 0;
    public static int          cursorY              = 0;
    public static int          selectedItem         = -1;

    public static String       archivePath;
    public static int          entryCount;
    public static int[]        entryOffsets;
    public static int          headerSize;
    public static int[]        entryLengths;

    public static boolean      musicEnabled         = false;
    public static int          masterVolume         = 70;
    public static boolean      sfxEnabled           = false;

    public static Player[]     players;
    public static Player[]     siPlayer;
    public static int          sfxPriority;

    public static final byte[] nums = new byte[10];


    // Archive layout: 2-byte little-endian entry count, then one 4-byte offset per entry,
    // relative to the end of that header.
    public static final boolean openPackFile( String path )
    {
        // Compares by reference, so only the same String object skips the reopen; an equal path
        // built elsewhere reopens the archive.
        if ( path == archivePath && archivePos != -1 )
        {
            return true;
        }

        // A position of -1 marks a closed archive, whose skip buffer closeArchive dropped, so it
        // is allocated again before any skipping.
        if ( archivePos == -1 )
        {
            skipBuffer = new byte[1024];
        }

        try
        {
            is.close();
            is = null;
        }
        catch ( Exception ex )
        { }

        // Marked closed before the reopen so that a failure below leaves the archive in the closed
        // state.
        archivePos = -1;
        System.gc();
        archivePath = path;

        try
        {
            is = archivePath.getClass().getResourceAsStream( path );
            entryCount = is.read() & 0xff | ( is.read() & 0xff ) << 8;
            // Header is the 2-byte count plus 4 bytes per offset; e.g. 3 entries give 2 + 12 = 14,
            // and offsets are added to this to get stream positions.
            headerSize = 2 + ( entryCount << 2 );
            entryOffsets = new int[entryCount];
            entryLengths = new int[entryCount];

            for ( int i = 0; i < entryCount; i++ )
            {
                // Each offset is a 4-byte little-endian int; e.g. bytes 10 00 00 00 give 16.
                entryOffsets[i] = is.read() & 0xff | ( is.read() & 0xff ) << 8
                        | ( ( is.read() & 0xff ) << 16 | ( is.read() & 0xff ) << 24 );

                if ( i != 0 )
                {
                    // Length of an entry is the gap to the next offset, so the last entry never
                    // gets a length here and stays 0.
                    entryLengths[i - 1] = entryOffsets[i] - entryOffsets[i - 1];
                }
            }

            // The stream now sits just after the header, which is where the position counter
            // starts.
            archivePos = headerSize;
            return true;
        }
        catch ( Exception ex )
        {
            return false;
        }
    }

    public static final void skipToEntry( int entry )
    {
        if ( entry < 0 || entry >= entryCount )
        {
            return;
        }

        // Offsets count from the end of the header, so the header size is added to get the
        // absolute stream position.
        int target = entryOffsets[entry] + headerSize;

        try
        {
            // Streams only go forward, so a target at or past the current position is reached by
            // reading and throwing bytes away.
            if ( target >= archivePos )
            {
                int skip = target - archivePos;
                // The position is advanced by the full gap before the reads, and the result of
                // read is not checked, so a short read leaves the counter ahead of the real
                // stream.
                archivePos += skip;

                // Skips in 1024-byte steps because the scratch buffer holds only 1024 bytes; e.g.
                // a gap of 2500 reads 1024, 1024, then 452.
                for ( ; skip > 1024; skip -= 1024 )
                {
                    is.read( skipBuffer, 0, 1024 );
                }

                if ( skip > 0 )
                {
                    is.read( skipBuffer, 0, skip );
                }

                return;
            }

            // Seeking backwards: reopen the stream and skip from its start
            try
            {
                is.close();
                is = null;
            }
            catch ( Exception ex )
            { }

            archivePos = -1;
            System.gc();
            is = archivePath.getClass().getResourceAsStream( archivePath );
            // After the reopen the stream is at byte 0, so the whole absolute target is skipped
            // from the start.
            archivePos = target;

            for ( ; target > 1024; target -= 1024 )
            {
                is.read( skipBuffer, 0, 1024 );
            }

            if ( target > 0 )
            {
                is.read( skipBuffer, 0, target );
            }
        }
        catch ( Exception ex )
        { }
    }

    public static final void closeArchive()
    {
        try
        {
            is.close();
            is = null;
        }
        catch ( Exception ex )
        { }

        // Dropping the buffer too means the next openPackFile sees -1 and allocates a fresh one.
        archivePos = -1;
        skipBuffer = null;
        System.gc();
    }

    public static final int roundSixths( int param4 )
    {
        int nValor = 0;

        // Divides by 6 rounding to nearest; e.g. 8 gives (8 + 2) / 6 = 1 and 10 gives 2. The +2
        // rounds down for negative input, e.g. -5 gives -3 / 6 = 0.
        nValor = (int)param4 + 2;
        nValor = (int)nValor / 6;

        return nValor;
    }

    public static final void initBolts()
    {
        // Start delays pile up from bolt to bolt, so bolts fire one after another instead of all
        // together.
        short delay = 0;
        short xSeed = 88;

        for ( short i = 0; i < barCells.length; i++ )
        {
            // Index 1 is the segment length weight, kept in 50..100 so no segment weighs zero;
            // index 0 is the sideways offset seed.
            barCells[i][1] = (byte)randomRange( 50, 100 );
            barCells[i][0] = (byte)randomRange( 0, 100 );
        }

        for ( short i = 0; i < boltStates.length; i++ )
        {
            boltStates[i][0] = delay;
            delay += (short)randomRange( 0, 7 );
            boltStates[i][1] = (short)randomRange( 10, 25 );
            // Keeps x inside 35..174; e.g. seed 88 gives 88 % 140 + 35 = 123. Narrow screens shift
            // it 44 left.
            boltStates[i][2] = (short)( xSeed % 140 + 35 );

            if ( narrowScreen )
            {
                boltStates[i][2] -= 44;
            }

            xSeed += randomRange( 50, 75 );
        }
    }

    public static final void updateBolts()
    {
        for ( int i = 0; i < boltStates.length; i++ )
        {
            // First the start delay counts down to 0, then the lifetime counts down; a bolt is
            // drawn only while the delay is 0 and the lifetime is not negative.
            if ( boltStates[i][0] <= 0 )
            {
                boltStates[i][1]--;
            }
            else
            {
                boltStates[i][0]--;
            }
        }
    }

    // Each active bolt is a jagged line made of barCells segments, ending in a short flare
    public static final void drawBolts()
    {
        // Sum of the segment weights, used to split each bolt's height among its segments in
        // proportion.
        int totalWeight = 0;

        for ( int i = 0; i < barCells.length; i++ )
        {
            totalWeight += barCells[i][1];
        }

        for ( int bolt = 0; bolt < boltStates.length; bolt++ )
        {
            if ( boltStates[bolt][0] <= 0 && boltStates[bolt][1] >= 0 )
            {
                int x = boltStates[bolt][2];
                int y = 14;
                int height;
                int amplitude;
                int thickness;

                // Bolt index mod 5 picks the kind: 0 is tallest and thickest, 1 and 2 medium, 3
                // and 4 short and thin, started lower.
                if ( bolt % 5 == 0 )
                {
                    height = 176;
                    amplitude = 3;
                    thickness = 3;
                }
                else if ( bolt % 5 != 1 && bolt % 5 != 2 )
                {
                    height = 96;
                    y += 32;
                    amplitude = 1;
                    thickness = 1;
                }
                else
                {
                    height = 144;
                    y += 16;
                    amplitude = 2;
                    thickness = 2;
                }

                // A bolt reaching lifetime 0 is pushed to -1 here, so its last frame is drawn thin
                // and grey and it stops showing after that.
                if ( boltStates[bolt][1] == 0 )
                {
                    boltStates[bolt][1]--;
                    renderGraphic.setColor( 10066329 );
                    thickness = 1;
                }
                else
                {
                    // Lifetime picks the colour: mostly white, with dimmer frames at set ages that
                    // also thin the stroke to look like flicker.
                    switch ( boltStates[bolt][1] )
                    {
                        case 0:
                            renderGraphic.setColor( 10061977 );
                            break;
                        case 1:
                            renderGraphic.setColor( 10066329 );
                            if ( thickness > 1 )
                            {
                                thickness--;
                            }
                            break;
                        case 2:
                            renderGraphic.setColor( 16777215 );
                            break;
                        case 3:
                        case 4:
                        case 5:
                            renderGraphic.setColor( 16777215 );
                            break;
                        case 6:
                        case 7:
                        case 8:
                            renderGraphic.setColor( 12298941 );
                            if ( thickness > 1 )
                            {
                                thickness--;
                            }
                            break;
                        case 9:
                            renderGraphic.setColor( 16777215 );
                            break;
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            renderGraphic.setColor( 16777215 );
                            break;
                        case 14:
                        case 15:
                        case 16:
                            renderGraphic.setColor( 11184810 );
                            if ( thickness > 1 )
                            {
                                thickness--;
                            }
                            break;
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                            renderGraphic.setColor( 16777215 );
                            break;
                        case 21:
                        case 22:
                        case 23:
                            renderGraphic.setColor( 16777215 );
                            break;
                        case 24:
                            renderGraphic.setColor( 13421789 );
                            if ( thickness > 1 )
                            {
                                thickness--;
                            }
                            break;
                        default:
                            renderGraphic.setColor( 16777215 );
                            break;
                    }
                }

                // Stroke width in pixels is about thickness * 16 / 14; e.g. thickness 3 gives 3,
                // thickness 1 gives 1.
                int width = thickness * 16 / 14;
                int seg;

                for ( seg = 0; seg < barCells.length; seg++ )
                {
                    for ( int dx = 0; dx < width; dx++ )
                    {
                        if ( seg == 0 )
                        {
                            // Each segment goes from the current point down by its share of the
                            // height; e.g. height 176, weight 75, total 1050 gives 12 pixels.
                            renderGraphic.drawLine( x + dx, y, x + dx + scaledBarValue( seg, bolt, amplitude ) * 16 * 2 / 100,
                                    y + height * barCells[seg][1] / totalWeight );
                        }
                        else
                        {
                            // Later segments start from three quarters of the previous segment's
                            // sideways offset so the joints stay connected.
                            renderGraphic.drawLine( x + dx + scaledBarValue( seg - 1, bolt, amplitude ) * 16 * 2 / 100 * 3 / 4, y,
                                    x + dx + scaledBarValue( seg, bolt, amplitude ) * 16 * 2 / 100, y + height * barCells[seg][1] / totalWeight );
                        }
                    }

                    y += height * barCells[seg][1] / totalWeight;
                    x += scaledBarValue( seg, bolt, amplitude ) * 16 * 2 / 100 / 4;
                }

                // The loop leaves seg one past the end; step back so the flare uses the last
                // segment's offset.
                seg--;
                int tipX = x + scaledBarValue( seg, bolt, amplitude ) * 16 * 2 / 100 * 3 / 4;
                renderGraphic.setColor( 14540287 );

                // The flare is three short horizontal lines, widest in the middle row, drawn only
                // for strokes wider than 2 pixels.
                for ( int row = -1; width > 2 && row < 2; row++ )
                {
                    renderGraphic.drawLine( tipX - width * 5 + row * row * 3, y + row * 2, tipX + width * 5 - row * row * 3, y + row * 2 );
                }

                // On some stages on wide screens each bolt drifts left by its stroke width every
                // frame it is drawn.
                if ( stageData[stageIndex][7] != 0 && !narrowScreen )
                {
                    boltStates[bolt][2] -= width;
                }
            }
        }
    }

     public static final int scaledBarValue( int i, int j, int k )
     {
         // Mixes the segment seed with the bolt index, so each bolt gets its own jag pattern from
         // the shared cells.
         int i1 = barCells[i][0] / (j + 10) + (barCells[i][0] % (j + 10)) * (j + 10);
         // Folds the value into -49..50 so offsets go both left and right.
         for ( ; i1 > 50; i1 -= 100 );
         // Scales by segment weight and amplitude; e.g. 40 * 75 * 2 / 300 = 20.
         return i1 * barCells[i][1] * k / 300;
     }
 




    public static final void loadMusic(int nMusic)
    {
        // Accepts 0..11, but the player array has 11 slots, so 11 passes this check and goes past
        // the end of that array.
        if ( nMusic < 0 || nMusic > 11 )
        {
            return;
        }

        openArchive("/BGM.pak");

        if ( players == null )
        {
            players = new Player[11];
        }

        byte[] abByte0 = readEntry(nMusic, null);
        
        try
        {
            ByteArrayInputStream is = new ByteArrayInputStream(abByte0);
            // The whole entry is buffered in memory so the player does not depend on the shared
            // archive stream.
            players[nMusic] = Manager.createPlayer(is,"audio/midi");
            
            players[nMusic].realize();
        }
        catch(Exception exception)
        {
        }

        System.gc();
    }
	
	
	
    public static final void loadSfx()
    {
        if ( siPlayer == null )
        {
            siPlayer = new Player[4];
        }

        openArchive("/SFX.pak");
        seekEntry(0);
        
        try
        {
            for ( int i = 0; i < 4; i++)
            {
                byte[] abByte0 = new byte[entryLengths[i]];
                // Entries are read one after another from entry 0, so this relies on the four
                // sound entries lying back to back in order.
                is.read(abByte0);

                ByteArrayInputStream is = new ByteArrayInputStream( abByte0 );
                
                siPlayer[i] = Manager.createPlayer(is,"audio/midi");
                siPlayer[i].realize();
            }
        }
        catch(Exception _ex)
        {
        }

        byte[] abByte1 = null;
        System.gc();
    }
    
	public static final void startAudio(int musicId, int loopCount, int param1)
    {
        
		if ( !musicEnabled || musicId < 0 || musicId >= 11 )
        {
            return;
        }

        if ( players == null || players[musicId] == null )
        {
            loadMusic(musicId);
        }

        try
        {
            // Only one sound plays at a time: every music and sound player is stopped and its
            // resources freed before the new track starts.
            for ( int i = 0; i < 11; i++ )
            {
                if ( players[i] != null )
                {
                    if ( players[i].getState() == Player.STARTED )
                    {
                        players[i].stop();
                    }

                    if ( players[i].getState() == Player.REALIZED )
                    {
                        players[i].deallocate();
                    }
                }
            }

            if ( siPlayer != null )
            {
                for ( int j = 0; j < 4; j++ )
                {
                    if ( siPlayer[j] != null )
                    {
                        if ( siPlayer[j].getState() == Player.STARTED )
                        {
                            siPlayer[j].stop();
                        }

                        if ( siPlayer[j].getState() == Player.REALIZED )
                        {
                            siPlayer[j].deallocate();
                        }
                    }
                }
            }

            VolumeControl volEffect = (VolumeControl)players[musicId].getControl("VolumeControl");
            // The level is a percentage of the master volume; e.g. master 70 and param1 50 give
            // 35.
            int baseLevel = (masterVolume * param1) / 100;
            volEffect.setLevel(baseLevel);
            players[musicId].setLoopCount(loopCount);
            players[musicId].start();
        }
        catch (Exception _ex )
        { }
    }
	
	
    public static final void startSFX(int id, int loopCount, int param1, int param2)
    {

        if ( siPlayer == null )
        {
            return;
        }

        if ( !sfxEnabled || id < 0 || id >= 4 || siPlayer[id] == null )
        {
            return;
        }

        try
        {
            for ( int i = 0; i < 4; i++ )
            {
                if ( siPlayer[i] != null )
                {
                    if ( siPlayer[i].getState() == Player.STARTED )
                    {
                        // A sound with lower priority than the one playing is dropped and does not
                        // cut it off.
                        if ( param2 < sfxPriority )
                        {
                            return;
                        }

                        siPlayer[i].stop();
                    }

                    if ( siPlayer[i].getState() == Player.REALIZED )
                    {
                        siPlayer[i].deallocate();
                    }
                }
            }

            // The new sound's priority is stored, so later sounds are measured against it.
            sfxPriority = param2;
            VolumeControl SFXVolDisplay = (VolumeControl)siPlayer[id].getControl("VolumeControl");
            int baseLevel = (masterVolume * param1) / 100;
            SFXVolDisplay.setLevel(baseLevel);
            siPlayer[id].setLoopCount(loopCount);
            siPlayer[id].start();
        }
        catch (Exception _ex)
        { }
    }
	
	

    public static final void stopAudio()
    {
        try
        {
            if (players != null)
            {
                for ( int i = 0; i < 11; i++ )
                {
                    if ( null != players[i] )
                    {
                        if ( players[i].getState() == Player.STARTED )
                        {
                            players[i].stop();
                        }
                        
                        if (players[i].getState() == Player.REALIZED)
                        {
                            players[i].deallocate();
                        }
                    }
                }
            }

            if (siPlayer != null)
            {
                for (int i = 0; i < 4; i++)
                {
                    if ( null != siPlayer[i] )
                    {
                        if ( siPlayer[i].getState() == Player.STARTED )
                        {
                            siPlayer[i].stop();
                        }

                        if ( siPlayer[i].getState() == Player.REALIZED )
                        {
                            siPlayer[i].deallocate();
                        }
                    }
                }
            }
        }
        catch (Exception _ex)
        {
        }
    }


    public static final void releaseMusic()
    {
        try
        {
            if ( players == null )
            {
                return;
            }

            for ( int i = 0; i < 11; i++ )
            {
                // Players still playing are kept; all others are closed and their slots cleared,
                // so they load again when next needed.
                if ( players[i] != null && players[i].getState() != Player.STARTED )
                {
                    players[i].close();
                    players[i] = null;
                }
            }
        }
        catch(Exception _ex)
        { }
    }
  
    public static final void drawNumber(int number, int fontId, int xPos, int yPos, int flags)
    {
        for ( int i = 0; i < nums.length; i++ )
        {
            // Fills the buffer from the right, padding with spaces, so numbers are right-aligned
            // in 10 characters; a zero or negative number draws as all blanks.
            if ( 0 < number )
            {
                nums[nums.length - ( i + 1 )] = (byte)( '0' + ( number % 10 ) );
            }
            else
            {
                nums[nums.length - ( i + 1 )] = (byte)( ' ' );
            }

            number /= 10;
        }
    
        drawTextBytes( nums, fontId, xPos, yPos, flags );
    }


    public static final byte[] wrapText( byte[] text, int fontId, int maxWidth, int maxHeight )
    {
        short[] index = charIndex[fontId];
        short[] widths = charWidths[fontId];

        int i = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int tp = 0;

        font.setStyle( 0 );
        
        final int rows = (int)( maxHeight / widths[1] );
        byte[] tempBuffer = new byte[256];

        // The output gets room for the text plus one added line break per line that could fit.
        byte[] result = new byte[text.length + text.length / (int)( maxWidth / ( widths[1] - 1 ) )];
        int count = 0;
        int wordSize = 0;
        
        int wordWidth = 0;
        int k = 0;
        int l = 0;
        int j;

        i = j = 0;

        for ( ; j < text.length; j++ )
        {
            i = j;
            // Leading spaces are measured with the font's space width, widths[2], and counted in
            // front of the next word.
            if ( j < text.length && text[i] == (byte)' ' )
            {
                wordWidth = 0;
                
                while( i < text.length && text[i] == (byte)' ' )
                {
                    wordWidth = wordWidth + widths[2];
                    i++;
                }
            }

            // Measures the next word glyph by glyph; bytes outside the font index add no width.
            if ( i < text.length && text[i] != (byte)' ' && text[i] != (byte)'\n' )
            {
                wordSize = 0;
                k = i;
                for ( ; i < text.length && text[i] != (byte)' ' && text[i] != (byte)'\n'; i++ )
                {
                    if ( ( text[i] & 0xff ) < index.length )
                    {
                        font.addGlyph( (short)index[text[i] & 0xff] );
                        wordSize = wordSize + font.glyphWidth + widths[0];
                    }
                }
            }

            // If the spaces and word fit on the current line, they are copied into the line buffer
            // and the scan jumps past them.
            if ( (int)( wordSize + wordWidth + lineHeight ) <= maxWidth )
            {
                lineHeight = lineHeight + (int)( wordSize + wordWidth );

                wordSize = 0;
                wordWidth = 0;

                int l3;
                
                for ( l3 = j; l3 < i; l3++)
                {
                    tempBuffer[l] = text[l3];
                    l++;
                }

                if ( i < text.length )
                {
                    j = i - 1;
                }
            }

            // A line ends when the next word would overflow, at the end of the text, or at a
            // newline.
            if ( (int)( wordSize + wordWidth + lineHeight ) > maxWidth || i == text.length || text[i] == (byte)'\n' )
            {
                if ( l != 0 )
                {
                    int ck3;
                    
                    // Copies the line up to the first zero byte, so a zero byte inside the text
                    // cuts the line short.
                    for ( ck3 = 0; tempBuffer[ck3] != 0; ck3++ )
                    {
                        result[count] = tempBuffer[ck3];
                        count++;
                    }

                    for ( ck3 = 0; ck3 < 256; ck3++ )
                    {
                        tempBuffer[ck3] = 0;
                    }

                    // On overflow the scan goes back to where the word starts, so the word begins
                    // the next line.
                    if ( (int)( wordSize + wordWidth + lineHeight ) > maxWidth )
                    {
                        j = k - 1;
                    }
                    else
                    {
                        j = i;
                    }

                    wordSize = 0;
                    wordWidth = 0;
                    l = 0;
                }
                else
                {
                    j = i;
                }

                if ( j != text.length )
                {
                    result[count++] = (byte)'\n';
                }

                lineHeight = 0;
                tp++;

                // Stops once the box is full; any text left over is dropped from the result.
                if ( tp == rows )
                {
                    break;
                }
            }
        }

        byte[] wrapped2 = new byte[count];
        System.arraycopy( result, 0, wrapped2, 0, count );

        return wrapped2;
    }

    public static final void drawText( String text, int fontId, int xPos, int yPos, int flags )
    {
        byte[] nStr = new byte[text.length()];
        
        for ( int i = 0; i < text.length(); i++ )
        {
            nStr[i] = (byte)text.charAt( i );
        }

        drawTextBytes( nStr, fontId, xPos, yPos, flags );
    }

    public static final void drawTextBytes(byte[] text, int fontId, int xPos, int yPos, int flags)
    {
        short[] index = charIndex[fontId];
        short[] widths = charWidths[fontId];

        int height = widths[1];
        int width = 0;
        int wordWidth = xPos;
        int wordHeight = yPos;
        
        font.setStyle(  0 );

        for ( int i = 0; i < text.length; i++ )
        {
            int ch;
            
            if ( ( ch = text[i] & 0xff ) < index.length )
            {
                // Measures only the first line to work out the starting x; later lines are
                // measured again when their newline is reached.
                if ( ch == (byte)'\n' )
                {
                    height += widths[1];
                }
                else if ( height == widths[1] )
                {
                    if ( ch != (byte)' ' && index[ch] >= 0 )
                    {
                        font.addGlyph( (short) index[ch] );
                        width += font.glyphWidth + widths[0];
                    }
                    else
                    {
                        width += widths[2];
                    }
                }
            }
        }

        // Flag 8 right-aligns and flag 1 centres on xPos; flag 32 aligns the bottom and flag 2
        // centres on yPos, using the full text height.
        if ( ( flags & 8 ) != 0 )
        {
            wordWidth -= width - 1;
        }
        else if ( ( flags & 1 ) != 0 )
        {
            wordWidth -= width >> 1;
        }

        if ( ( flags & 32 ) != 0 )
        {
            wordHeight -= height;
        }
        else if ( ( flags & 2 ) != 0 )
        {
            wordHeight -= height >> 1;
        }

        width = 0;

        for (int i = 0; i < text.length; i++)
        {
            int ch;
            
            // Bytes outside the font index are drawn as a space.
            if( ( ch = text[i] & 0xff ) >= index.length )
            {
                ch = (byte)' ';
            }

            if( ch == (byte)'\n' )
            {
                wordWidth = xPos;
                width = 0;

                // On each newline the next line is measured, so every line is aligned on its own.
                for ( int j = i + 1; j < text.length && ( ch = text[j] & 0xff ) != (byte)'\n'; j++ )
                {
                    if ( ch != (byte)' ' && index[ch] >= 0 )
                    {
                        font.addGlyph( (short)index[ch] );
                        width += font.glyphWidth + widths[0];
                       
                    }
                    else
                    {
                        width += widths[2];
                    }
                }

                if ( ( flags & 8 ) != 0 )
                {
                    wordWidth -= width - 1;
                }
                else if ( ( flags & 1 ) != 0 )
                {
                    wordWidth -= width >> 1;
                }

                wordHeight += widths[1];
            }
            else if ( index[ch] < 0 )
            {
                wordWidth += widths[2];
            }
            else
            {
                font.addGlyph( (short) index[ch] );
                
                try
                {
                    font.drawAt( wordWidth, wordHeight );
                }
                catch ( Exception ex )
                {
                    System.out.println("ERROR in drawString");
                }
                
                wordWidth += font.glyphWidth + widths[0];
            }
        }
    }
  
}
