import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    public static final boolean openArchive(String s)
    {

	// This is a reference comparison, not equals(). It only skips reloading when the same String
	// object, such as the same literal, is passed again. An equal but distinct string re-reads the
	// header.
	if(s == resourcePath)
	    return true;
	resourcePath = s;
	if(counter2 != -1)
	    GameCanvas.closeResource();
	try
	{
	    dataStream = resourcePath.getClass().getResourceAsStream(s);
	    // Header: entry count, then one little-endian offset per entry
	    entryCount = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8;
	    // Offsets in the table are relative to the end of the header: 2 bytes for the count plus 4
	    // per entry. Example: 10 entries gives a header of 2 + 40 = 42 bytes.
	    headerSize = 2 + (entryCount << 2);
	    entryOffsets = new int[entryCount];
	    entryLengths = new int[entryCount];
	    for(int i = 0; i < entryCount; i++)
	    {
		// Each offset is a 4-byte little-endian int.
		entryOffsets[i] = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8 | (dataStream.read() & 0xff) << 16 | (dataStream.read() & 0xff) << 24;
		// A length is known only once the next offset is read, so the last entry's length stays 0.
		if(i != 0)
		    entryLengths[i - 1] = entryOffsets[i] - entryOffsets[i - 1];
	    }

	    // Only the header is kept. Every entry read reopens the resource through seekEntry.
	    dataStream.close();
	    dataStream = null;
	    System.gc();

	    return true;
	} catch(Exception exception)
	{
	    return false;
	}
    }

    public static final byte[] readEntry(int i, byte[] abyte0)
    {

	// Out-of-range indices return null rather than throwing, so callers must check the result.
	if(i < 0 || i >= entryCount)
	    return null;
	seekEntry(i);
	try
	{
	    // With no buffer supplied, one is sized from the table. For the last entry this is an
	    // empty array, because its length is 0. A single read() may fill fewer bytes than the
	    // buffer holds.
	    if(abyte0 == null)
		abyte0 = new byte[entryLengths[i]];
	    dataStream.read(abyte0);
	} catch(Exception exception)
	{
	}
	try
	{
	    dataStream.close();
	    dataStream = null;
	} catch(Exception exception1)
	{
	}
	System.gc();
	return abyte0;
    }

    /**
     * Reopens the resource and leaves dataStream positioned at the entry. The caller reads from it
     * and must close it.
     */
    public static final void seekEntry(int i)
    {

	if(i < 0 || i >= entryCount)
	    return;

	// This is an absolute byte position within the resource. Example: offset 3000 with a 42-byte
	// header is 3042.
	int k = entryOffsets[i] + headerSize;



	byte[] abyte0 = new byte[1024];
	try
	{
	    dataStream = resourcePath.getClass().getResourceAsStream(resourcePath);
	    // The stream is advanced by reading into a 1 KB scratch buffer. Example: 3042 becomes two
	    // 1024-byte reads, then a final read of 994. Because the test is `> 1024`, an exact 1024
	    // is consumed by the final read.
	    for(; k > 1024; k -= 1024)
		dataStream.read(abyte0, 0, 1024);

	    if(k > 0)
		dataStream.read(abyte0, 0, k);

	    System.gc();

	    return;
	} catch(Exception exception)
	{
	    return;
	}
    }

    public static int[] slotOrder = {0, 2, 1, 3, 5, 4, 7, 6};

    public static final void buildTextImage(String s, int i)
    {
	// The scratch image is 30x10 pixels, or 60x10 for slot 58.
	int j = 30;
	int k = 10;
	int l = 0;

	if(i == 58)
	    j = 60;
	Image image = Image.createImage(j, k);
	Graphics g = graphics2;
	// drawText renders into graphics2, so it is pointed at the scratch image here and restored at
	// the end.
	graphics2 = image.getGraphics();
	graphics2.setColor(0);
	graphics2.fillRect(0, 0, j, k);

	int ai[] = new int[j * k];
	drawText(s, 0, 0, -2, 20);
	image.getRGB(ai, 0, j, 0, 0, j, k);
	// This finds the rightmost column holding any non-black pixel. The output keeps columns 0 to
	// l-1, so that column itself is not copied.
	for(int i1 = 0; i1 < j; i1++)
	{
	    for(int j1 = 0; j1 < k; j1++)
		if((ai[j1 * j + i1] & 0xffffff) != 0 && i1 > l)
		    l = i1;

	}

	int ai1[] = new int[l * k];
	for(int k1 = 0; k1 < l; k1++)
	{
	    for(int i2 = 0; i2 < k; i2++)
		if((ai[i2 * j + k1] & 0xffffff) == 0)
		    ai1[i2 * l + k1] = ai[i2 * j + k1] & 0xffffff;
		else
		    ai1[i2 * l + k1] = ai[i2 * j + k1] | 0xff000000;

	}

	frameImages[i][0] = null;
	frameImages[i][0] = Image.createRGBImage(ai1, l, k, true);
	graphics2 = g;
    }

    public static final Image loadSprite(String s, int i, int j, int k)
    {
	return readSpriteFrame(s, i, j, k, 0);
    }

    public static final Image readSpriteFrame(String s, int i, int j, int k, int l)
    {
	Image image;
	try
	{
	    openArchive(s);
	    if(counter2 == -1)
		seekEntry(i);
	    else
		seekEntry2(i);

	    // The entry starts with three 16-bit little-endian lengths: head, tail and per-variant
	    // chunk. The image bytes are assembled as head, chunk, tail.
	    int i1 = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8;
	    int j1 = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8;
	    int k1 = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8;
	    byte abyte0[] = new byte[(i1 + k1 + j1)];
	    if(dataStream.read(abyte0, 0, i1) != i1)
		return null;
	    // The tail is read ahead of the chunk into its final position, leaving a gap of k1 bytes
	    // for the chunk.
	    if(dataStream.read(abyte0, i1 + k1, j1) != j1)
		return null;
	    // This is the number of chunk variants stored. Variant j exists only if j <= l1, otherwise
	    // null is returned.
	    int l1 = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8;
	    // When counter2 is not -1 it tracks the stream position across entries, adding this
	    // entry's full size. Example: head 100, tail 20, chunk 30, j = 1 gives 100 + 20 + 60 + 8 =
	    // 188.
	    if(counter2 != -1)
		counter2 += i1 + j1 + k1 * (j + 1) + 8;
	    if(l1 < j)
		return null;
	    if(j != 0)
		dataStream.skip(j * k1);
	    if(dataStream.read(abyte0, i1, k1) != k1)
		return null;
	    image = Image.createImage(abyte0, 0, i1 + k1 + j1);
	    // Flag bit 1 alone stores the frame in slot 0. Bits 1 and 2 together store it in slot j.
	    // Without bit 1 the frame is only returned.
	    if((k & 1) != 0 && (k & 2) == 0)
	    {
		for(int i2 = 0; i2 < 1; i2++)
		    frameImages[i][i2] = image;

	    } else
	    if((k & 1) != 0 && (k & 2) != 0)
		frameImages[i][j] = image;
	} catch(Exception _ex)
	{
	    return null;
	}
	// In streaming mode (counter2 != -1) the stream stays open for the next entry.
	if(counter2 == -1)
	{
	    try
	    {
		dataStream.close();
		dataStream = null;
	    } catch(Exception exception)
	    {
	    }
	    System.gc();
	}
	return image;
    }

    public static final void loadCommand(int i)
    {
	// Each command is two bytes. The low 5 bits of the first byte are the opcode and the top 3
	// bits are a parameter. Example: 0x43 gives opcode 3 with parameter 2.
	int j = levelCommands[i * 2] & 0x1f;
	byte byte0 = levelCommands[i * 2 + 1];
	int l = (levelCommands[i * 2] & 0xe0) >> 5 & 0x1f;
	switch(j)
	{
	case 0: // '\0'
	    itemCounts[commandIndex] = byte0;
	    if(tileImages[commandIndex] != null)
	    {
		return;
	    } else
	    {
		tileImages[commandIndex] = loadSprite("/TILESET.pak", byte0, 0, 0);
		return;
	    }

	// Only this opcode advances commandIndex, so each opcode-1 command closes one layer. Opcode 0
	// for the same layer must come before it.
	case 1: // '\001'
	    itemOffsets[commandIndex] = byte0;
	    if(byte0 != -1)
	    {
		if(tileData[commandIndex] != null)
		{
		    commandIndex++;
		    return;
		} else
		{
		    loadTilemapFile("/TILEMAP.pak", commandIndex, byte0);
		    // This buffer is 192 pixels wide and one 16-pixel row per tilemap row tall.
		    altTileImages[commandIndex] = Image.createImage(192, levelData[commandIndex][3] * 16);
		}
	    } else
	    {
		// A value of -1 means there is no tilemap. The layer size comes from the tileset image in
		// 16-pixel tiles.
		levelData[commandIndex][2] = tileImages[commandIndex].getWidth() / 16;
		levelData[commandIndex][3] = tileImages[commandIndex].getHeight() / 16;
		tileData[commandIndex] = null;
		altTileImages[commandIndex] = null;
	    }
	    commandIndex++;
	    return;

	case 2: // '\002'
	    if(sprites[byte0] != null)
	    {
		return;
	    } else
	    {
		sprites[byte0] = new Animation();
		openResource("/ANIM.pak");
		sprites[byte0].load(byte0);
		return;
	    }

	case 3: // '\003'
	    if(frameImages[byte0][0] != null)
	    {
		return;
	    } else
	    {
		openResource("/SPRITE.pak");
		// Sprites 2, 3 and 25 choose their variant from menuIndices. They fall back to variant 0
		// when the index is past the table.
		if(byte0 == 2 || byte0 == 3 || byte0 == 25)
		{
		    if(roundSixths(saveFlags) < menuIndices.length)
			frameImages[byte0][0] = readSpriteFrame("/SPRITE.pak", byte0, menuIndices[roundSixths(saveFlags)], 2, l);
		    else
			frameImages[byte0][0] = readSpriteFrame("/SPRITE.pak", byte0, 0, 2, l);
		    return;
		} else
		{
		    readSpriteFrame("/SPRITE.pak", byte0, 0, 1, l);
		    return;
		}
	    }

	case 4: // '\004'
	    if(levelFrames[byte0] != null)
	    {
		return;
	    } else
	    {
		openResource("/SCRIPT.pak");
		loadScript(byte0);
		return;
	    }
	}
    }

    public static final void loadTilemapFile(String s, int i, int j)
    {

	try
	{
	    openArchive(s);
	} catch(Exception _ex)
	{
	}
	loadTilemap(i, j);
    }

    public static final void loadTilemap(int i, int j)
    {
	int k = 0;
	int l = 0;
	int i1 = 0;
	seekEntry(j);
	try
	{
	    // The header must read 10, 16, 16, any, any, 16 or nothing is loaded. The size fields and
	    // tile data follow.
	    if(dataStream.read() != 10)
		return;
	    if(dataStream.read() != 16)
		return;
	    if(dataStream.read() != 16)
		return;
	    dataStream.read();
	    dataStream.read();
	    if(dataStream.read() != 16)
		return;
	    k = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    l = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    levelData[i][2] = k;
	    levelData[i][3] = l;
	    // This holds one byte per tile, width * height in total.
	    tileData[i] = new byte[k * l];
	    dataStream.read(tileData[i]);
	} catch(Exception _ex)
	{
	    return;
	}
    }

    public static final void loadScript(int i)
    {
	openArchive("/SCRIPT.pak");
	if(counter2 == -1)
	    seekEntry(i);
	else
	    seekEntry2(i);
	try
	{
	    // There are word0 records of four 16-bit values. Fields 1 to 3 of each give the byte
	    // counts that follow all the records.
	    short word0 = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    int j = 0;
	    short script[][] = new short[word0][];
	    for(int k = 0; k < word0; k++)
	    {
		script[k] = new short[4];
		script[k][0] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		script[k][1] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		script[k][2] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		script[k][3] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		j = j + script[k][1] + script[k][2] + script[k][3];
	    }

	    byte abyte0[] = new byte[j];
	    dataStream.read(abyte0);
	    if(counter2 != -1)
		counter2 += 2 + word0 * 8 + j;
	    scriptBytes[i] = abyte0;
	    levelFrames[i] = script;
	} catch(Exception exception)
	{
	}
	if(counter2 == -1)
	{
	    try
	    {
		dataStream.close();
		dataStream = null;
	    } catch(Exception exception1)
	    {
	    }
	    System.gc();
	}
    }

    /**
     * Returns null if the entry cannot be read. A failure partway through leaves the later lines
     * null.
     */
    public static final byte[][] loadText(int i)
    {
	byte lines[][] = (byte[][]) null;
	openArchive("/TEXT.pak");
	seekEntry(i);
	try
	{
	    short word0 = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    lines = new byte[word0][];
	    for(int j = 0; j < word0; j++)
	    {
		short word1 = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		byte line[] = new byte[word1];
		dataStream.read(line);
		lines[j] = line;
	    }
	} catch(Exception exception)
	{
	}
	return lines;
    }

    public static final void loadMathTables()
    {
	try
	{
	    // Each table is 257 little-endian ints. sinOf and cosOf mask their index to 0..255, so
	    // index 256 is reachable only directly.
	    openArchive("/MATH.pak");
	    seekEntry(0);
	    scratchBuffer = new int[257];
	    for(int i = 0; i < 257; i++)
		scratchBuffer[i] = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8 | (dataStream.read() & 0xff) << 16 | (dataStream.read() & 0xff) << 24;
	    try
	    {
		dataStream.close();
		dataStream = null;
	    } catch(Exception exception)
	    {
	    }
	    // This entry is overwritten after loading, so this value wins over the file.
	    scratchBuffer[128] = -256;
	    seekEntry(1);
	    cosTable = new int[257];
	    for(int i = 0; i < 257; i++)
		cosTable[i] = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8 | (dataStream.read() & 0xff) << 16 | (dataStream.read() & 0xff) << 24;
	    try
	    {
		dataStream.close();
		dataStream = null;
	    } catch(Exception exception)
	    {
	    }
	    seekEntry(2);
	    atanTable = new int[257];
	    for(int i = 0; i < 257; i++)
		atanTable[i] = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8 | (dataStream.read() & 0xff) << 16 | (dataStream.read() & 0xff) << 24;
	    try
	    {
		dataStream.close();
		dataStream = null;
	    } catch(Exception exception)
	    {
	    }
	} catch(Exception exception)
	{
	}
	System.gc();
    }

    public static final void freeMathTables()
    {
	scratchBuffer = null;
	cosTable = null;
	atanTable = null;
    }

    public static InputStream dataStream;

    public static final void loadLevel()
    {

	openArchive("/LEVEL.pak");
	seekEntry(saveFlags);
	try
	{
	    // The command count is a single unsigned byte, and each command is two bytes.
	    int count = dataStream.read();
	    levelCommands = new byte[count * 2];
	    dataStream.read(levelCommands);
	    short word0 = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    frameCounter = word0;
	    levelData = new int[word0][];
	    for(int i1 = 0; i1 < word0; i1++)
		levelData[i1] = new int[11];

	    short word1 = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    currentIndex = word1;
	    animFrames = new short[word0][][];
	    for(int j1 = 0; j1 < word0; j1++)
	    {
		short word2 = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		short word3 = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		// The layer numbered word1 stores its value in slot 7. Every other layer stores it in slot
		// 8.
		if(j1 == word1)
		{
		    levelData[j1][7] = word2;
		    levelData[j1][8] = 0;
		} else
		{
		    levelData[j1][8] = word2;
		    levelData[j1][7] = 0;
		}
		// This value is scaled by 16 (<<4), matching the 16-pixel tiles.
		levelData[j1][9] = word3 << 4;
		short word4 = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		animFrames[j1] = new short[word4][3];
		for(int k1 = 0; k1 < word4; k1++)
		{
		    for(int l1 = 0; l1 < 3; l1++)
			animFrames[j1][k1][l1] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

		}

	    }

	    setLayerSpeed(levelData[word1][7]);
	    short word5 = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    blockData = new short[word5][8];
	    for(int i2 = 0; i2 < word5; i2++)
	    {
		for(int j2 = 0; j2 < 8; j2++)
		    blockData[i2][j2] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

	    }

	    short word6 = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    effectFrames = new short[word6][4];
	    for(int k2 = 0; k2 < word6; k2++)
	    {
		for(int l2 = 0; l2 < 4; l2++)
		    effectFrames[k2][l2] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

	    }

	    short word7 = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    eventScript = new short[word7][];
	    for(int i3 = 0; i3 < word7; i3++)
	    {
			short word8 = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
			// Each event type fixes its argument count, so record sizes range from 1 to 13 shorts.
			// Types not listed leave the entry null and read no arguments.
			switch(word8)
			{
			case 0: // '\0'
			case 7: // '\007'
			{
			    eventScript[i3] = new short[9];
			    eventScript[i3][0] = word8;
			    for(int k3 = 1; k3 <= 8; k3++)
				eventScript[i3][k3] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

			    break;
			}

			case 2: // '\002'
			{
			    eventScript[i3] = new short[13];
			    eventScript[i3][0] = word8;
			    for(int l3 = 1; l3 <= 12; l3++)
				eventScript[i3][l3] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

			    break;
			}

			case 3: // '\003'
			{
			    eventScript[i3] = new short[14];
			    eventScript[i3][0] = word8;
			    for(int i4 = 1; i4 <= 13; i4++)
				eventScript[i3][i4] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

			    break;
			}

			case 4: // '\004'
			{
			    eventScript[i3] = new short[5];
			    eventScript[i3][0] = word8;
			    for(int j4 = 1; j4 <= 4; j4++)
				eventScript[i3][j4] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

			    break;
			}

			case 5: // '\005'
			{
			    eventScript[i3] = new short[3];
			    eventScript[i3][0] = word8;
			    for(int k4 = 1; k4 <= 2; k4++)
				eventScript[i3][k4] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

			    break;
			}

			case 6: // '\006'
			{
			    eventScript[i3] = new short[6];
			    eventScript[i3][0] = word8;
			    for(int l4 = 1; l4 <= 5; l4++)
				eventScript[i3][l4] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

			    break;
			}

			case 8: // '\b'
			case 9: // '\t'
			{
			    eventScript[i3] = new short[2];
			    eventScript[i3][0] = word8;
			    eventScript[i3][1] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
			    break;
			}
			}
	    }

	} catch(Exception _ex)
	{
	    return;
	}
	return;
    }

	public static Image[][] cachedSprites = (Image[][])null;
	public static int[][] activeLevel = (int[][]) null;
	public static int[] itemOffsets = null;
	public static byte[][] animTable = (byte[][]) null;
	public static int[] itemCounts = null;
	public static Image[] cachedTilesets = null;
	public static Image[] cachedTilemaps = null;
	public static Animation[] cachedAnimations = null;
	public static short[][][] cachedScripts = (short[][][]) null;
	public static byte[][] cachedScriptBytes = (byte[][]) null;

    public static Image frameImages[][] = (Image[][]) null;

    public static int activeIndex = -1;
    public static byte saveFlags = 0;

    public static final void restoreCachedAssets()
    {
	// Replays the level commands against the caches instead of reading archives. commandIndex
	// advances exactly as loadCommand does.
	for(int i = 0; i < levelCommands.length / 2; i++)
	{
	    int j = 0;
	    byte byte0 = levelCommands[i * 2];
	    int k = levelCommands[i * 2 + 1];
	    switch(byte0 & 0x1f)
	    {
	    case 0: // '\0'
		if(cachedTilesets == null)
		    break;
		for(int l = 0; l < itemCounts.length; l++)
		    if(k == itemCounts[l])
			tileImages[commandIndex] = cachedTilesets[l];

		break;

	    case 1: // '\001'
		if(animTable == null)
		{
		    commandIndex++;
		    break;
		}
		if(k != -1)
		{
		    for(int i1 = 0; i1 < itemOffsets.length; i1++)
			if(k == itemOffsets[i1])
			{
			    tileData[commandIndex] = animTable[i1];
			    altTileImages[commandIndex] = cachedTilemaps[i1];
			    levelData[commandIndex][2] = activeLevel[i1][2];
			    levelData[commandIndex][3] = activeLevel[i1][3];
			}

		}
		commandIndex++;
		break;

	    case 3: // '\003'
		if(cachedSprites == null)
		    break;
		if(k == 2 || k == 3 || k == 25)
		{
		    byte byte1 = 0;
		    if(roundSixths(saveFlags) < menuIndices.length)
			byte1 = menuIndices[roundSixths(saveFlags)];
		    byte byte2 = 0;
		    if((saveFlags - 1 >= 0) && (roundSixths(saveFlags - 1) < menuIndices.length))
			byte2 = menuIndices[roundSixths(saveFlags - 1)];
		    // If the menu variant changed since the previous level, the cached frames for this
		    // sprite are dropped. The actor's image is cleared so it cannot keep drawing the old
		    // variant.
		    if(byte1 != byte2)
		    {
			if(k == 2)
			{
			    if(player != null && player.sprite != null)
				player.sprite.image = null;
			} else
			if(k == 3)
			{
			    if(enemyShipB != null && enemyShipB.sprite != null)
				enemyShipB.sprite.image = null;
			} else
			if(boss != null && boss.sprite != null)
			    boss.sprite.image = null;
			frameImages[k] = null;
			break;
		    }
		}
		frameImages[k] = cachedSprites[k];
		break;

	    case 2: // '\002'
		if(cachedAnimations == null)
		    break;
		sprites[k] = cachedAnimations[k];
		break;

	    case 4: // '\004'
		if(cachedScripts == null)
		    break;
		levelFrames[k] = cachedScripts[k];
		scriptBytes[k] = cachedScriptBytes[k];
		break;
	    }
	}

    }

    public static short shortTable[][];
    public static int levelPixelWidth;
    public static int levelPixelHeight;
    public static int stateValue = 0;
    public static Actor player = null;
    public static Actor boss = null;
    public static Actor enemyShipB = null;
    public static byte scriptBytes[][] = (byte[][]) null;
    public static short levelFrames[][][] = (short[][][]) null;
    public static Animation sprites[] = null;
    public static TextPainter textPainter = new TextPainter(null);
    public static Image tileImages[] = null;
    public static Image altTileImages[] = null;
    public static byte tileData[][] = (byte[][]) null;
    public static int levelData[][] = (int[][]) null;
    public static short animFrames[][][] = (short[][][]) null;
    public static short eventScript[][] = (short[][]) null;
    public static short effectFrames[][] = (short[][]) null;
    public static short blockData[][] = (short[][]) null;
    public static byte levelCommands[] = null;
    public static int frameCounter;
    public static int currentIndex;
    public static int commandIndex;

    public static Graphics graphics2 = null;
    public static Graphics graphics = null;
    public static int counter = 0;
    public static int phase = 0;
    public static int counter2 = 0;
    public static int cursor = 0;
    public static int cursorEnd = 0;
    public static int step = 0;
    public static int stepEnd = 0;
    public static int buffer[] = null;
    public static int scratchBuffer[] = null;
    public static int cosTable[] = null;
    public static int atanTable[] = null;

    /**
     * Angles use 256 units per full turn. Inputs wrap, so -1 reads entry 255.
     */
    public static final int sinOf(int i)
    {
	return scratchBuffer[i & 0xff];
    }

    public static final int cosOf(int i)
    {
	return cosTable[i & 0xff];
    }

    public static final int interpolate(int i, int j, int k)
    {
	// This is a rational approximation split at k = 256. Example: k = 256 gives 65536 / (1536 +
	// 432) = 33, so the result is i + 33.
	if(k <= 256)
	    return i + (256 * k) / (1536 + ((432 * k * k) / 65536));
	else
	    return j - ((256 * k) / (432 + ((6 * k * k) / 256)));
    }

    /**
     * Returns an angle in 256ths of a turn: 64 on the +j axis, 128 on the -i axis, 192 on the -j
     * axis. Both arguments 0 give 0.
     */
    public static final int atan2Angle(int i, int j)
    {
	if(i > 0)
	{
	    if(j > 0)
		return interpolate(0, 64, (j * 256) / i);
	    return j != 0 ? 256 - interpolate(0, 64, -(j * 256) / i) : 0;
	}
	if(i == 0)
	{
	    if(j > 0)
		return 64;
	    return j != 0 ? 192 : 0;
	}
	if(j > 0)
	    return 128 - interpolate(0, 64, -(j * 256) / i);
	return j != 0 ? interpolate(128, 192, (j * 256) / i) : 128;
    }

    public static byte menuIndices[] = {
	0, 1, 2, 3, 4
    };
    public static String resourcePath;
    public static int entryCount;
    public static int entryOffsets[];
    public static int headerSize;
    public static int entryLengths[];

}
