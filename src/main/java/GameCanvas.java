import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas
        extends Canvas
        implements Runnable {
    public static int[] slotOrder = {0, 2, 1, 3, 5, 4, 7, 6
    };
    public static boolean running = false;
    public static InputStream resourceStream;
    public static short[][] charIndex;
    public static short[][] charWidths;
    public static byte[][] imageData;
    public static Animation[] sprites = null;
    /**
     * loader, font and bonusEffect are separate TextPainter instances, so state set on one does
     * not carry over to the others.
     */
    public static TextPainter loader = new TextPainter(null);
    public static Image[][] frameImages = (Image[][]) null;
    public static Graphics graphics = null;
    public static int[] colorBuffer = null;
    public static int[] buffer = null;
    public static Image[] tileImages = null;
    public static Image[] altTileImages = null;
    public static byte[][] tileData = (byte[][]) null;
    public static int[][] levelData = (int[][]) null;
    public static int frameCounter;
    public static int currentIndex;
    public static boolean paused = false;
    public static Graphics graphics2 = null;
    public static int frameCounter2 = 0;
    public static long frameTimeMillis = 0L;
    public static int counter = 0;
    public static long lastFpsTime = 0L;
    public static boolean animate = true;
    public static int cameraY = 0;
    public static int musicVolume2 = 0;
    public static boolean soundEnabled = true;
    public static byte[] saveBuffer = null;
    public static int counter2 = 0;
    public static int[] scratchBuffer = null;
    public static int[] cosTable = null;
    public static int[] atanTable = null;
    public static TextPainter font = new TextPainter(null);
    public static int fade = 0;
    public static byte playerState = 0;
    public static short[] statBuffer = new short[4];
    public static byte[][] barCells = new byte[14][2];
    public static short[][] dropColumns = new short[15][3];
    public static boolean gameOver = false;
    public static int lives = 0;
    public static byte comboCount = 0;
    public static boolean comboActive = false;
    public static boolean dirty = false;
    public static byte delayTimer = 0;
    /**
     * -1 means no level has been set yet. activeIndex, lastSound and animationIndex use -1 in the
     * same way.
     */
    public static byte currentLevel = -1;
    public static int frameCount = 0;
    public static int cameraX = 0;
    public static boolean compactLayout = true;
    public static byte alertLevel = 0;
    public static boolean bossActive = false;
    public static boolean dialogOpen = false;
    public static boolean bonusGiven = false;
    public static byte healthPoints = 0;
    public static byte ammo2 = 0;
    public static int cameraY2 = 0;
    public static short bannerTimer = 0;
    public static byte[] charBuffer = new byte[4];
    public static int mapWidth = 0;
    public static byte difficulty = 2;
    public static byte cooldown = 0;
    public static int bestScore = 0;
    public static int[][] itemPositions = (int[][]) null;
    public static byte[][] frameData = (byte[][]) null;
    public static byte[] collisionMask = null;
    public static byte[] itemDelays = null;
    public static byte hitFlag = 0;
    public static int activeIndex = -1;
    public static int[] bonusValues = new int[7];
    public static byte difficulty2 = 0;
    public static byte levelIndex = 0;
    public static byte baseLevel = 3;
    /**
     * Static initialisers run in textual order. This copies baseLevel after it is set, so
     * lastLevel starts at 3; moving this line above baseLevel would make it 0.
     */
    public static byte lastLevel = baseLevel;
    public static byte maxLevel = 0;
    public static int[] highScores = new int[10];
    public static char[][] highScoreNames = new char[10][3];
    public static byte[] levelCommands = null;
    public static short[][][] animFrames = (short[][][]) null;
    public static short[][] eventScript = (short[][]) null;
    public static short[][] blockData = (short[][]) null;
    public static short[][] effectFrames = (short[][]) null;
    public static int commandIndex;
    public static int levelPixelWidth;
    public static int levelPixelHeight;
    public static short ammo = 0;
    public static int barFrame = 0;
    public static int comboCount2 = 0;
    public static int hitStreak = 0;
    public static byte exitFlag = 0;
    /**
     * These single actors are released by clearAssets, with player, boss and enemyShipB kept from
     * levelIndex 26 upward.
     */
    public static Actor player = null;
    public static Actor boss = null;
    public static Actor enemyShipB = null;
    public static Actor companion = null;
    public static int drawOffset = 0;
    public static int killCount = 0;
    public static short targetX = 0;
    public static short targetY = 0;
    public static Actor focusEntity = null;
    /**
     * Entity pools are sized by the counts passed to releaseEntities in clearAssets: 18, 12, 40,
     * 16, 6, 10 and 10.
     */
    public static Actor[] enemies = null;
    public static Actor[] bullets = null;
    public static Actor[] particles = null;
    public static Actor[] coins = null;
    public static Actor[] bombs = null;
    public static Actor[] pickups = null;
    public static Actor[] decor = null;
    /**
     * clearAssets walks 14 slots here, so the array must hold at least that many.
     */
    public static Actor[] activeEntities = null;
    public static byte[][] scriptBytes = (byte[][]) null;
    public static short[][][] levelFrames = (short[][][]) null;
    public static short[] cachedRects = null;
    public static byte[] fileBytes = null;
    public static Actor[] groupOwners = null;
    public static byte gameState = 0;
    public static byte repeatCount = 0;
    public static int currentPage = 0;
    public static byte bossPhase = 0;
    public static byte menuCursor = 0;
    public static int lastSound = -1;
    public static int animationIndex = -1;
    public static TextPainter bonusEffect = new TextPainter(null);
    public static byte[][] cursorPositions = {{27, -1
            }, {34, -1
            }, {34, 49
            }, {34, 50
            }, {41, 50
            }, {41, 51
            }
    };
    public static byte[][] menuPositions = {{10, 0
            }, {11, 0
            }, {11, 1
            }, {11, 2
            }, {12, 2
            }, {12, 3
            }
    };
    public static Image[][] cachedImages = (Image[][]) null;
    public static Animation[] cachedAnimations = null;
    public static Image[] cachedTilesets = null;
    public static Image[] cachedTilemaps = null;
    public static byte[][] animTable = (byte[][]) null;
    public static int[][] activeLevel = (int[][]) null;
    public static int[] itemCounts = null;
    public static int[] itemOffsets = null;
    public static short[][][] cachedScripts = (short[][][]) null;
    public static byte[][] cachedScriptBytes = (byte[][]) null;
    public static String resourcePath;
    public static int spawnTimer;
    public static int[] entryOffsets;
    public static int resetTimer;
    public static int[] entryLengths;
    public static byte[][] keyTable = {{77, -1, 78
            }, {79, -1, 80
            }, {81, -1, 82
            }, {83, -1, 84
            }, {85, -1, 86
            }, {87, -1, 88
            }, {89, -1, 90
            }, {91, -1, 92
            }, {93, -1, 94
            }, {95, -1, 96
            }, {97, -1, 98
            }, {99, -1, 100
            }, {101, -1, 102
            }, {103, -1, 104
            }
    };
    public static byte[] menuIndices = {0, 1, 2, 3, 4
    };
    public static boolean musicEnabled = false;
    public static int musicLevel = 70;
    public static boolean effectsEnabled = false;
    public static int effectsLevel = 70;
    public static Player[] musicPlayers;
    public static Player[] effectPlayers;
    public static int currentTrack;
    public static final byte[] headerBytes;
    public static int screenWidth;
    public static int screenHeight;
    private static int layoutX;
    private static int layoutY;
    private static int layoutWidth;
    private static int layoutHeight;
    private static int lineHeight;
    private static int scrollOffset;
    private static int scrollLimit;
    private static int pageCount;
    private static int pageIndex;
    private static int listTop;
    private static int listBottom;
    public static Image splashImage;
    public static Image logoImage;
    public static Image titleImage;
    public static Image menuBackground;
    public static Image arrowImage;
    public static Image borderImage;
    public static Image iconImage;
    public static Image buttonImage;
    public static Image panelImage;
    public static Image cursorImage;
    public static Image barImage;
    private static Image loadingImage;
    public static Image overlayImage;
    public static Image backgroundImage;
    private static String titleText;
    private static String messageText;
    private static String promptText;
    private static String leftSoftkeyLabel;
    private static String rightSoftkeyLabel;
    private static int messageX;
    private static int messageY;
    private static int messageTimer;
    private static boolean messageVisible;
    private static boolean messageDirty;
    public static boolean saveLoaded;
    public static RecordStore recordStore;
    public static int highlightColor;
    public static boolean interrupted;
    private static boolean firstRun;
    public static byte[] savedFlags;
    public static byte[] savedValues;
    public static byte saveVersion;
    public static boolean randomReady;
    public static Random random;
    public static int randomSeed;
    public static long frameStart;
    public static long frameDelay;

    static {
        boolean[] channelFlags = {true, true, true, true};
        short[] adpcmIndexTable = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
        short[] adpcmStepTable = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73,
                80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544,
                598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024,
                3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
                15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
        // WAV header pieces: "RIFF", "WAVE", "fmt ", "data" and the PCM format fields
        byte[] riffTag = {82, 73, 70, 70};
        byte[] waveTag = {87, 65, 86, 69};
        byte[] fmtTag = {102, 109, 116, 32};
        byte[] dataTag = {100, 97, 116, 97};
        byte[] fmtChunkSize = {16, 0, 0, 0};
        byte[] audioFormat = {1, 0};
        byte[] channelCount = {1, 0};
        byte[] sampleRate = {64, 31, 0, 0};
        byte[] byteRate = {64, 31, 0, 0};
        byte[] blockAlign = {1, 0};
        byte[] bitsPerSample = {8, 0};
        // Ten bytes are reserved here. The WAV pieces above are locals and are not stored in this
        // array by this block.
        headerBytes = new byte[10];
        overlayImage = null;
        backgroundImage = null;
        saveLoaded = false;
        highlightColor = 16766976;
        interrupted = false;
        firstRun = true;
        savedFlags = new byte[10];
        savedValues = new byte[10];
        saveVersion = 0;
        randomReady = false;
        random = null;
        randomSeed = 0;
        // Frame period in milliseconds used by the game loop.
        frameDelay = 71L;
    }

    /*
     * Frees the per-level data; when clear is set, also releases the
     * entities, tiles, scripts and sprites of the level.
     */
    public static final void clearAssets(boolean clear) {
        // Frees the per-level caches on every call. The deeper release of tiles, scripts, item
        // tables and entity pools happens only when clear is true.
        cachedRects = null;
        fileBytes = null;
        repeatCount = 0;
        focusEntity = null;
        if (groupOwners != null) {
            for (int i = 0; i < groupOwners.length; i++) {
                groupOwners[i] = null;
            }
        }
        // gameState goes back to 0 on every call, including the light clear.
        GameCanvas.gameState = 0;
        if (animFrames != null) {
            for (int i = 0; i < animFrames.length; i++) {
                for (int j = 0; (animFrames[i] != null) && (j < animFrames[i].length); j++) {
                    animFrames[i][j] = null;
                }
                animFrames[i] = (short[][]) null;
            }
        }
        animFrames = (short[][][]) null;
        if (blockData != null) {
            for (int i = 0; i < blockData.length; i++) {
                blockData[i] = null;
            }
        }
        blockData = (short[][]) null;
        if (effectFrames != null) {
            for (int i = 0; i < effectFrames.length; i++) {
                effectFrames[i] = null;
            }
        }
        effectFrames = (short[][]) null;
        if (eventScript != null) {
            for (int i = 0; i < eventScript.length; i++) {
                eventScript[i] = null;
            }
        }
        eventScript = (short[][]) null;
        levelCommands = null;
        // The math tables are released on both paths, so they must be rebuilt before the next use
        // of cosTable or atanTable.
        GameCanvas.releaseMathTables();
        resourceStream = null;
        graphics = null;
        if (activeEntities != null) {
            // Exactly 14 slots are walked, so activeEntities must hold at least 14 entries. The
            // while loop ends only because removeSprite(i, a) takes a out of slot i. If that call
            // ever left the slot unchanged, this loop would never finish.
            for (int i = 0; i < 14; i++) {
                while (activeEntities[i] != null) {
                    Actor a = activeEntities[i];
                    // State and shared references are cleared before removeSprite is called, so
                    // the actor holds nothing once it leaves the slot.
                    a.clearState();
                    a.owner = null;
                    a.frames = null;
                    a.sprite.image = null;
                    a.sprite.textLines = null;
                    if (a.shadow != null) {
                        a.shadow.image = null;
                        a.shadow.textLines = null;
                    }
                    GameCanvas.removeSprite(i, a);
                }
            }
        }
        // This collection runs between freeing entity data and freeing the larger tile and image
        // tables. The second collection at the end runs on both paths.
        System.gc();
        if (clear) {
            if (itemPositions != null) {
                for (int i = 0; i < itemPositions.length; i++) {
                    itemPositions[i] = null;
                }
            }
            if (frameData != null) {
                for (int i = 0; i < frameData.length; i++) {
                    frameData[i] = null;
                }
            }
            itemPositions = (int[][]) null;
            frameData = (byte[][]) null;
            collisionMask = null;
            itemDelays = null;
            // Once levelIndex is 26 or more, player, boss and enemyShipB survive the clear. The
            // companion is dropped in every case.
            if (levelIndex < 26) {
                GameCanvas.releaseEntity(GameCanvas.player);
                GameCanvas.player = null;
                GameCanvas.releaseEntity(GameCanvas.boss);
                GameCanvas.boss = null;
                GameCanvas.releaseEntity(enemyShipB);
                enemyShipB = null;
            }
            GameCanvas.releaseEntity(GameCanvas.companion);
            GameCanvas.companion = null;
            GameCanvas.itemCounts = null;
            itemOffsets = null;
            if (tileImages != null) {
                for (int i = 0; i < tileImages.length; i++) {
                    tileImages[i] = null;
                }
            }
            tileImages = null;
            if (altTileImages != null) {
                for (int i = 0; i < altTileImages.length; i++) {
                    altTileImages[i] = null;
                }
            }
            altTileImages = null;
            if (tileData != null) {
                for (int i = 0; i < tileData.length; i++) {
                    tileData[i] = null;
                }
            }
            tileData = (byte[][]) null;
            if (levelData != null) {
                for (int i = 0; i < levelData.length; i++) {
                    levelData[i] = null;
                }
            }
            levelData = (int[][]) null;
            if (scriptBytes != null) {
                for (int i = 0; i < scriptBytes.length; i++) {
                    scriptBytes[i] = null;
                }
            }
            scriptBytes = (byte[][]) null;
            if (levelFrames != null) {
                for (int i = 0; i < levelFrames.length; i++) {
                    for (int j = 0; (levelFrames[i] != null) && (j < levelFrames[i].length); j++) {
                        levelFrames[i][j] = null;
                    }
                    levelFrames[i] = (short[][]) null;
                }
            }
            levelFrames = (short[][][]) null;
            if (frameImages != null) {
                // The loop bound is fixed at 59, so frameImages must have at least 59 rows
                // whenever it is non-null. Rows 0 and 29 are always kept. From levelIndex 26
                // upward, rows 2, 3 and 25 are kept too. Only element 0 of each row is cleared.
                for (int i = 0; i < 59; i++) {
                    if ((i != 29) && (i != 0) && (frameImages[i] != null) &&
                            ((levelIndex < 26) || ((i != 2) && (i != 3) && (i != 25)))) {
                        for (int j = 0; j < 1; j++) {
                            frameImages[i][j] = null;
                        }
                    }
                }
            }
            if (sprites != null) {
                for (int i = 0; i < sprites.length; i++) {
                    // This uses the same keep rule as frameImages, except that sprite 4 is kept
                    // instead of 25 from levelIndex 26 upward. Kept sprites stay usable across the
                    // clear. The rest get release() before their slot is nulled.
                    if ((i != 29) && (i != 0) &&
                            ((levelIndex < 26) || ((i != 2) && (i != 3) && (i != 4)))) {
                        if (sprites[i] != null) {
                            sprites[i].release();
                        }
                        sprites[i] = null;
                    }
                }
            }
            // The counts passed below cap each walk at the size of its pool. A pool shorter than
            // its count relies on a null entry ending the walk early.
            if (enemies != null) {
                GameCanvas.releaseEntities(enemies, 18);
            }
            if (bullets != null) {
                GameCanvas.releaseEntities(bullets, 12);
            }
            if (particles != null) {
                GameCanvas.releaseEntities(particles, 40);
            }
            if (coins != null) {
                GameCanvas.releaseEntities(coins, 16);
            }
            if (bombs != null) {
                GameCanvas.releaseEntities(bombs, 6);
            }
            if (pickups != null) {
                GameCanvas.releaseEntities(pickups, 10);
            }
            if (decor != null) {
                GameCanvas.releaseEntities(decor, 10);
            }
            if (activeEntities != null) {
                for (int i = 0; i < 14; i++) {
                    activeEntities[i] = null;
                }
            }
            activeEntities = null;
            // Sounds are stopped only on the full clear, after every image and entity reference is
            // gone.
            GameCanvas.stopAll();
        }
        System.gc();
    }

    /**
     * A null actor is ignored. After this returns, e.sprite is null, so the same actor must not be
     * passed a second time; the first line would then dereference a null sprite.
     */
    public static final void releaseEntity(Actor e) {
        if (e == null) {
            return;
        }
        if (e.sprite.image != null) {
            // The image is released before the reference is cleared, because once the field is
            // nulled that image can no longer be reached for release.
            e.sprite.image.release();
        }
        if (e.shadow != null) {
            if (e.shadow.image != null) {
                e.shadow.image.release();
            }
            e.shadow.image = null;
            e.shadow.textLines = null;
        }
        e.sprite.image = null;
        e.sprite.dataStream = null;
        e.sprite.textLines = null;
        e.sprite = null;
        e.owner = null;
        e.frames = null;
    }

    public static final void releaseEntities(Actor[] arr, int count) {
        if (arr == null) {
            return;
        }
        // The loop stops at the first null slot, so live entries must sit packed at the front of
        // the pool. count must not exceed arr.length unless a null comes first, or indexing runs
        // past the end.
        for (int i = 0; (i < count) && (arr[i] != null); i++) {
            arr[i].sprite.dataStream = null;
            arr[i].sprite.textLines = null;
            // The sprite reference is dropped here without calling release on its image, unlike
            // releaseEntity. Pooled actors therefore give up their references only.
            arr[i].sprite = null;
            if (arr[i].shadow != null) {
                arr[i].shadow.dataStream = null;
                arr[i].shadow.textLines = null;
                arr[i].shadow = null;
            }
            arr[i].shadow = null;
            arr[i].cellData = null;
            arr[i].cellRows = null;
            arr[i].cellIndex = null;
            arr[i].tileRefs = null;
            arr[i].tileCols = null;
            arr[i].tileMap = (short[][]) null;
            arr[i].tileSet = null;
            arr[i].dataStream = null;
            arr[i].owner = null;
            arr[i].frames = null;
            arr[i] = null;
        }
    }

    /*
     * Returns the horizontal overlap of the first overlapping pair of a's
     * solid boxes (flag 0) with b's boxes, or 0 when none overlap.
     */
    public static final int penetrationDepth(Actor a, Actor b) {
        // Each boxes row is read as {centre x, centre y, half width, half height, flag}. Only a's
        // boxes with flag 0 are tested here, against every box of b. The result is the overlap of
        // the first pair found, not the deepest one. Example: a at x 10 with half width 5 and b at
        // x 16 with half width 4 give dx -6 and minDx 9, so the result is 3 if the y test passes
        // too.
        for (int i = 0; i < a.boxCount; i++) {
            if (a.boxes[i][4] == 0) {
                for (int j = 0; j < b.boxCount; j++) {
                    int dx = a.boxes[i][0] - b.boxes[j][0];
                    int minDx = a.boxes[i][2] + b.boxes[j][2];
                    // The comparison is strict, so boxes whose edges only touch do not count.
                    // Because a real overlap is always at least 1, a return of 0 always means no
                    // contact.
                    if (Math.abs(dx) < minDx) {
                        int dy = a.boxes[i][1] - b.boxes[j][1];
                        int minDy = a.boxes[i][3] + b.boxes[j][3];
                        if (Math.abs(dy) < minDy) {
                            return minDx - Math.abs(dx);
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * This mirrors penetrationDepth but filters on the other side. Every box of a is tested, and
     * only boxes of b with a nonzero flag count. It reports a hit without a depth.
     */
    public static final boolean overlapsTrigger(Actor a, Actor b) {
        for (int i = 0; i < a.boxCount; i++) {
            for (int j = 0; j < b.boxCount; j++) {
                if (b.boxes[j][4] != 0) {
                    int dx = a.boxes[i][0] - b.boxes[j][0];
                    int minDx = a.boxes[i][2] + b.boxes[j][2];
                    if (Math.abs(dx) < minDx) {
                        int dy = a.boxes[i][1] - b.boxes[j][1];
                        int minDy = a.boxes[i][3] + b.boxes[j][3];
                        if (Math.abs(dy) < minDy) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same centre and half-size test as above, applied to the rects arrays of both actors. The box
     * flag plays no part here.
     */
    public static final boolean overlapsCollisionBoxes(Actor a, Actor b) {
        for (int i = 0; i < a.rectCount; i++) {
            for (int j = 0; j < b.rectCount; j++) {
                int dx = a.rects[i][0] - b.rects[j][0];
                int minDx = a.rects[i][2] + b.rects[j][2];
                if (Math.abs(dx) < minDx) {
                    int dy = a.rects[i][1] - b.rects[j][1];
                    int minDy = a.rects[i][3] + b.rects[j][3];
                    if (Math.abs(dy) < minDy) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Mixed test of a's boxes against b's rects. Both tables must use the same centre and
     * half-size layout for the sums to make sense.
     */
    public static final boolean overlapsHitboxes(Actor a, Actor b) {
        for (int i = 0; i < a.boxCount; i++) {
            for (int j = 0; j < b.rectCount; j++) {
                int dx = a.boxes[i][0] - b.rects[j][0];
                int minDx = a.boxes[i][2] + b.rects[j][2];
                if (Math.abs(dx) < minDx) {
                    int dy = a.boxes[i][1] - b.rects[j][1];
                    int minDy = a.boxes[i][3] + b.rects[j][3];
                    if (Math.abs(dy) < minDy) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
