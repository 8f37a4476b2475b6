/*
 * Runs a whole 176x220 phone game on one canvas. run() repaints at a fixed frame delay, and
 * paint() calls runFrame(), a state machine keyed on gameState that draws menus, loads resources
 * step by step and, in play state 33, scrolls the layers, runs the level script, steps actors,
 * resolves combat through updateGame and draws the world and heads-up display. Almost all state
 * lives in static fields shared by these methods. Resources come from .pak archives, read either
 * by reopening per entry (openArchive, seekEntry) or by streaming forward (openPackFile,
 * skipToEntry). Actors sit on 14 linked lists: 0..6 in use and 7..13 their free pools. Settings,
 * scores and progress go to one 84-byte record.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Only the key callbacks, keyToButton, the notify callbacks, resumeIfPaused, run and paint belong
 * to the instance. All game state and every other method is static, so the state is shared by
 * every instance and can be used without one.
 */
public final class GameCanvas
        extends Canvas
        implements Runnable {
    public static int[] slotOrder = {0, 2, 1, 3, 5, 4, 7, 6
    };
    /**
     * Set by hideNotify while gameState is 14. On its next frame state 14 reads it, moves to the
     * leave-links dialog (state 15) and clears it.
     */
    public static boolean linksInterrupted = false;
    /**
     * The one open archive stream shared by every loader. openArchive and seekEntry open a fresh
     * stream for each entry, and the readers close it and set it to null afterwards. openPackFile
     * instead keeps a single stream open and reads forward, with archivePos recording how far it
     * has got.
     */
    public static InputStream dataStream;
    /**
     * One table per font, two fonts in all, indexed by an unsigned byte code. Each entry holds the
     * glyph number passed to font.addGlyph, or -1 when the font has no glyph for that code.
     * loadFont sizes each table as the largest code in the file plus one, so drawTextBytes and
     * wrapText treat codes past the end as missing.
     */
    public static short[][] charIndex;
    /**
     * Three values per font, read by loadFont: [0] is the gap added after each glyph, [1] the line
     * height used for spacing and layout, and [2] the advance used for a space or a missing glyph.
     */
    public static short[][] charWidths;
    /**
     * The text table most recently loaded by loadText. Table 0 is loaded for the front end, table
     * 1 for the scrolling credits and table 2 for the game and the links screens. The same index
     * means different text in each table, so a state must only use indices of the table it loaded.
     */
    public static byte[][] texts;
    /**
     * Animations by id, 39 slots. Slots 0 and 29 are the two animations the fonts draw with
     * (font.sprite), and slot 1 holds the explosion sequences used by killEntity and removeEntity.
     * loadStage(2) builds a new array for each level and keeps the old one in cachedAnimations.
     */
    public static Animation[] sprites = null;
    /**
     * loader, font and portraitPainter are separate TextPainter instances, so state set on one does
     * not carry over to the others.
     */
    public static TextPainter loader = new TextPainter(null);
    /**
     * Decoded images by archive entry number, 59 slots. allocImages gives each slot a one-element
     * array, except slot 0, which gets two places so that two variants of entry 0 can be kept.
     * readSpriteFrame writes into these arrays when its flags ask for it.
     */
    public static Image[][] frameImages = null;
    public static Graphics bufferGraphics = null;          /* off-screen graphics for the scroll buffer */
    public static int[] scrollPixels = null;          /* scrolling pixel buffer */
    public static int[] linePixels = null;               /* temporary pixel buffer */
    /**
     * Tileset image per layer, set by loadCommand opcode 0 or reused from cachedTilesets. A layer
     * without tilemap data is drawn straight from this image as a repeating strip.
     */
    public static Image[] tileImages = null;
    /**
     * Per layer, a 192-pixel-wide off-screen ring buffer holding the tiles around the visible
     * window, redrawn column by column by drawTileRange. The high-score and credits states reuse
     * this field for their own image arrays (ten row images, or one line image), so no level may
     * be using it at those times.
     */
    public static Image[] layerBuffers = null;
    /**
     * Tile numbers per layer, width*height bytes row by row, read by loadTilemap. A null entry
     * marks a strip layer, which drawLayer sends to drawRepeatingLayer.
     */
    public static byte[][] tileData = null;
    /**
     * Eleven ints per layer: [0] x in pixels, [1] y, [2] width and [3] height in tiles, [4] the
     * last scroll step in pixels, [6] x in 8-bit fixed point, [7] speed, [8] parallax factor, [9]
     * parallax offset, [10] index of the segment under the left edge. [5] is only ever reset to 0.
     */
    public static int[][] levelData = null;
    /**
     * Number of layers read by loadLevel. Every loop over levelData and layerSegments uses it as
     * its bound.
     */
    public static int layerCount;
    // Index into levelData for the current level.
    public static int mainLayer;
    /**
     * Set by hideNotify, and by several states when they hand over to the next. The receiving
     * state treats it as a request to repaint its whole screen or to reset its selection.
     */
    public static boolean paused = false;
    public static Graphics screenGraphics = null;         /* current screen graphics */
    public static int frameNumber = 0;
    public static long frameTimeMillis = 0L;
    /**
     * General frame countdown. runFrame subtracts one at the start of each frame while it is 0 or
     * more, so it settles at -1. States load it with a wait in frames and test it for 0, for -1 or
     * for negative values. State 38 parks it at -2 on purpose, because negative values are never
     * decremented.
     */
    public static int counter = 0;
    public static long lastFpsTime = 0L;
    /**
     * drawAimLine advances aimPhase only when this is true, so the highlight moves every second
     * frame.
     */
    public static boolean blink = true;
    /**
     * Highlighted row of the current menu. cycleSelection wraps it within 0..rows-1. The
     * level-select state instead stores an even levelIndex in it.
     */
    public static int menuSelection = 0;
    /**
     * Step counter for states that work over several frames: the start-up loading steps, the
     * level-load steps, the lines of the results tally and the credits line number.
     */
    public static int stateStep = 0;
    public static boolean vibrationEnabled = true;
    /**
     * 1024-byte scratch buffer for the forward skips in skipToEntry. openPackFile allocates it
     * when streaming starts, and closeArchive drops it.
     */
    public static byte[] skipBuffer = null;
    /**
     * -1 when no pack is streaming. Otherwise it is the byte offset reached in the streamed file.
     * skipToEntry advances it, and so do the readers that run in streaming mode (readSpriteFrame,
     * loadScript), so the next skip knows how far to go.
     */
    public static int archivePos = 0;
    /**
     * 257 entries each, read from the math archive by loadMathTables and freed between levels.
     * sinOf and cosOf index them with angle & 0xff, so angles are in 256ths of a turn. drawAimLine
     * scales a table value by 4096 >> 8, so a value of 256 becomes a 16-pixel step in 8-bit fixed
     * point.
     */
    public static int[] sinTable = null;
    public static int[] cosTable = null;
    public static int[] atanTable = null;
    public static TextPainter font = new TextPainter(null);
    /**
     * Bit flags for drawHud: 0x1 score, 0x2 heat bar, 0x4 timer, 0x8 message, 0x10 strike icons.
     * 0xFF in the low byte asks for a full redraw. 0x100 paints both HUD bars red; drawMessage
     * sets it for messages 25 and 33.
     */
    public static int hudRedraw = 0;
    /**
     * Index of the first highlighted dot among drawAimLine's eleven dots; it wraps from 11 back to
     * 0.
     */
    public static byte aimPhase = 0;
    /**
     * Four shorts that every state reuses for its own counters. In the title screens [0] is a
     * frame count for blinking and background scrolling, [1] the number of background tiles, [2]
     * the tile width and [3] a slide position or help page. In other states the meanings change,
     * so set them on entry.
     */
    public static short[] statBuffer = new short[4];
    /**
     * Shape of the lightning in the screen-clear sequence. For each of 14 segments, [0] is a seed
     * 0..99 that scaledBarValue turns into a sideways offset, and [1] is a weight 50..99 that sets
     * the segment's share of the bolt height. initBolts refills it whenever a sequence starts.
     */
    public static byte[][] boltSegments = new byte[14][2];
    /**
     * Fifteen bolts, each {frames until it appears, frames it stays lit, x position}. updateBolts
     * counts the first value down and then the second. drawBolts draws a bolt while the first
     * value is 0 or less and the second is 0 or more.
     */
    public static short[][] boltStates = new short[15][3];
    /**
     * Set together so that startLevel applies pendingLayerSpeed through setLayerSpeed when a level
     * restarts; resetState clears both.
     */
    public static boolean layerSpeedPending = false;
    public static int pendingLayerSpeed = 0;
    /**
     * Hits taken since the last recovery. hitPlayer uses it to choose the shake strength and the
     * sound, and state 33 forgives one hit each time recoveryTimer passes 1.
     */
    public static byte playerHits = 0;
    public static boolean playerHitPending = false;
    public static boolean invulnerable = false;
    /**
     * Frame countdown used in state 33. When it reaches 1 a pending hit is forgiven and negative
     * heat rises by one. It is reloaded with 33 while either is still pending.
     */
    public static byte recoveryTimer = 0;
    /**
     * -1 means no level has been set yet. messageId, portraitSprite and portraitSequence use -1 in
     * the same way.
     */
    public static byte beamTimer = -1;
    public static int frameCount = 0;
    public static int cameraX = 0;
    /**
     * True from level start. While set, updateGame skips every damaging branch of the screen-clear
     * sequence, the aim line and cursor are not drawn, the timer does not run, a bomb cannot be
     * started, and state 33 keeps the layer scroll frozen.
     */
    public static boolean levelIntro = true;
    /**
     * Screen shake strength. State 33 turns it into a sideways offset and lowers it by one each
     * frame. Callers only raise it from lower values, so a strong shake is never cut short by a
     * weak one. -1 means the shake has ended and the edge strips have been cleared.
     */
    public static byte shakeLevel = 0;
    public static boolean bossActive = false;
    public static boolean dialogOpen = false;
    /**
     * bombRunning and bombFrame drive the 61-frame screen-clear sequence in updateGame. Level
     * start also runs the sequence, with levelIntro set.
     */
    public static boolean bombRunning = false;
    public static byte bombFrame = 0;
    /**
     * Screen-clear charges left. Key slot 3 spends one in state 33, a type 1 pickup adds one up to
     * 3, and the HUD draws one icon per charge.
     */
    public static byte strikeCount = 0;
    /**
     * Level timer in frames, 16 to a displayed second. addTime and subtractTime work in seconds.
     * State 33 counts it down each frame after the intro, and reaching 0 ends the level as time
     * up. The title screens reuse it as a flicker timer in drawBackground.
     */
    public static int timeLeft = 0;
    /**
     * Frames left for the HUD message. showMessage sets it to 8, drawHud counts it down, and at -1
     * a full redraw follows. Several front-end and result states reuse it as their own countdown,
     * and kind 9 level events store their time bonus in it for the stage-clear panel.
     */
    public static short messageTimer = 0;
    public static byte[] charBuffer = new byte[4];
    public static int score = 0;
    /**
     * Heat level, from -6 up to 25. increaseHeat adds 2 starting from at least 0. decreaseHeat
     * takes 1, and going below -6 ends the run through the time-up sequence (state 39). heatBand
     * mirrors it in six bands.
     */
    public static byte heat = 2;
    public static byte groupBonusTier = 0;
    public static int levelStartScore = 0;
    public static int[][] itemPositions = null;
    public static byte[][] itemVelocities = null;
    public static byte[] itemTypes = null;
    public static byte[] itemDelays = null;
    public static byte flyingItemCount = 0;
    public static int messageId = -1;
    public static int[] levelStats = new int[7];
    public static byte difficulty = 0;
    public static byte levelIndex = 0;
    public static byte lives = 3;
    /**
     * Static initialisers run in textual order. This copies lives after it is set, so
     * livesLeft starts at 3; moving this line above lives would make it 0.
     */
    public static byte livesLeft = lives;
    public static byte maxLevel = 0;
    public static int[] highScores = new int[10];
    public static char[][] highScoreNames = new char[10][3];
    public static byte[] levelCommands = null;
    public static short[][][] layerSegments = null;
    public static short[][] eventScript = null;
    public static short[][] blockData = null;
    public static short[][] scriptTriggers = null;
    public static int commandIndex;
    public static int commandCursor;
    public static int scriptIndex;
    public static short scriptTimer = 0;
    public static int barFrame = 0;
    public static int comboCount2 = 0;
    public static int hitStreak = 0;
    public static byte heatBand = 0;
    /**
     * These single actors are released by clearAssets, with player, beamPart and legs kept from
     * levelIndex 26 upward.
     */
    public static Actor player = null;
    public static Actor beamPart = null;
    public static Actor legs = null;
    public static Actor aimCursor = null;
    public static int aimPosX = 0;
    public static int aimPosY = 0;
    public static short targetX = 0;
    public static short targetY = 0;
    public static Actor focusEntity = null;
    public static Actor[] enemies = null;
    public static Actor[] bullets = null;
    public static Actor[] particles = null;
    public static Actor[] coins = null;
    public static Actor[] bombs = null;
    public static Actor[] pickups = null;
    public static Actor[] decor = null;
    /** Heads of the per-group entity linked lists. */
    public static Actor[] activeEntities = null;     /* entity lists; index + 7 holds the released entities */
    public static byte[][] scriptBytes = null;
    public static short[][][] actorScripts = null;
    public static short[] groupKeys = null;
    public static byte[] groupMembersLeft = null;
    public static Actor[] groupOwners = null;
    /** Number of active formation groups. */
    public static byte groupCount = 0;
    public static byte repeatCount = 0;
    public static int messageText = 0;
    public static byte messagePage = 0;
    public static byte messagePageCount = 0;
    public static int portraitSprite = -1;
    public static int portraitSequence = -1;
    public static TextPainter portraitPainter = new TextPainter(null);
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
    public static Image[][] cachedSprites = null;
    public static Animation[] cachedAnimations = null;
    public static Image[] cachedTilesets = null;
    public static Image[] cachedTilemaps = null;
    public static byte[][] cachedTileData = null;
    public static int[][] cachedLevelData = null;
    public static int[] layerTilesets = null;
    public static int[] layerTilemaps = null;
    public static short[][][] cachedScripts = null;
    public static byte[][] cachedScriptBytes = null;
    public static String resourcePath;
    public static int entryCount;
    public static int[] entryOffsets;
    public static int headerSize;
    public static int[] entryLengths;
    public static byte[][] stageTexts = {{77, -1, 78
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
    public static byte[] spriteVariants = {0, 1, 2, 3, 4
    };
    public static boolean musicEnabled = false;
    public static int musicVolume = 70;
    public static boolean sfxEnabled = false;
    public static int sfxVolume = 70;
    public static Player[] musicPlayers;
    public static Player[] sfxPlayers;
    public static int sfxPriority;
    public static final byte[] nums;
    public static int screenWidth;
    public static int screenHeight;
    private static int linksPage;
    private static int previousLinksPage;
    private static int shownIcon;
    private static int animTick;
    private static int leftArrowX;
    private static int rightArrowX;
    private static int leftSlide;
    private static int rightSlide;
    private static int scrollOffset;
    private static int scrollLength;
    private static int cursorShift;
    public static Image aspIcon;
    public static Image ppttIcon;
    public static Image mdplIcon;
    public static Image pageIcon;
    public static Image leftArrowImage;
    public static Image leftArrowPressed;
    public static Image rightArrowImage;
    public static Image rightArrowPressed;
    public static Image leftArrow;
    public static Image rightArrow;
    public static Image newBadge;
    private static Image levelPreviewIcon;
    public static Image linkOverlay;
    public static Image operatorOverlay;
    private static String aspUrl;
    private static String ppttUrl;
    private static String mdplUrl;
    private static String operatorUrl;
    private static String linkUrl;
    private static int captionLine1;
    private static int captionLine2;
    private static int fourthPageText;
    private static boolean linkBlink;
    private static boolean pageHasLink;
    public static boolean linksVisited;
    public static RecordStore linksStore;
    public static int backgroundColor;
    public static boolean selectionSound;
    private static boolean paintLocked;
    public static byte[] inputBuffer;
    public static byte[] keyCodes;
    public static byte gameState;
    public static boolean resumePending;
    public static Random rng;
    public static int lastRandom;
    public static long frameStart;
    public static long frameDelay;

    static {
        nums = new byte[10];
        linkOverlay = null;
        operatorOverlay = null;
        linksVisited = false;
        backgroundColor = 16766976;
        selectionSound = false;
        paintLocked = true;
        inputBuffer = new byte[10];
        keyCodes = new byte[10];
        gameState = 0;
        resumePending = false;
        rng = null;
        lastRandom = 0;
        frameDelay = 71L;
    }

    /*
     * Frees the per-level data; when clear is set, also releases the
     * entities, tiles, scripts and sprites of the level.
     */
    public static final void clearAssets(boolean clear) {
        groupKeys = null;
        groupMembersLeft = null;
        repeatCount = 0;
        focusEntity = null;
        if (groupOwners != null) {
            for (int i = 0; i < groupOwners.length; i++) {
                groupOwners[i] = null;
            }
        }
        // groupCount goes back to 0 on every call, including the light clear.
        groupCount = 0;
        if (layerSegments != null) {
            for (int i = 0; i < layerSegments.length; i++) {
                for (int j = 0; (layerSegments[i] != null) && (j < layerSegments[i].length); j++) {
                    layerSegments[i][j] = null;
                }
                layerSegments[i] = null;
            }
        }
        layerSegments = null;
        if (blockData != null) {
            for (int i = 0; i < blockData.length; i++) {
                blockData[i] = null;
            }
        }
        blockData = null;
        if (scriptTriggers != null) {
            for (int i = 0; i < scriptTriggers.length; i++) {
                scriptTriggers[i] = null;
            }
        }
        scriptTriggers = null;
        if (eventScript != null) {
            for (int i = 0; i < eventScript.length; i++) {
                eventScript[i] = null;
            }
        }
        eventScript = null;
        levelCommands = null;
        freeMathTables();
        dataStream = null;
        bufferGraphics = null;
        if (activeEntities != null) {
            for (int i = 0; i < 14; i++) {
                while (activeEntities[i] != null) {
                    Actor a = activeEntities[i];
                    a.reset();
                    a.owner = null;
                    a.spriteStates = null;
                    a.animation.sprite = null;
                    a.animation.textLines = null;
                    if (a.shadow != null) {
                        a.shadow.sprite = null;
                        a.shadow.textLines = null;
                    }
                    removeSprite(i, a);
                }
            }
        }
        System.gc();
        if (clear) {
            if (itemPositions != null) {
                for (int i = 0; i < itemPositions.length; i++) {
                    itemPositions[i] = null;
                }
            }
            if (itemVelocities != null) {
                for (int i = 0; i < itemVelocities.length; i++) {
                    itemVelocities[i] = null;
                }
            }
            itemPositions = null;
            itemVelocities = null;
            itemTypes = null;
            itemDelays = null;
            // Once levelIndex is 26 or more, player, beamPart and legs survive the clear. The
            // aimCursor is dropped in every case.
            if (levelIndex < 26) {
                releaseEntity(player);
                player = null;
                releaseEntity(beamPart);
                beamPart = null;
                releaseEntity(legs);
                legs = null;
            }
            releaseEntity(aimCursor);
            aimCursor = null;
            layerTilesets = null;
            layerTilemaps = null;
            if (tileImages != null) {
                for (int i = 0; i < tileImages.length; i++) {
                    tileImages[i] = null;
                }
            }
            tileImages = null;
            if (layerBuffers != null) {
                for (int i = 0; i < layerBuffers.length; i++) {
                    layerBuffers[i] = null;
                }
            }
            layerBuffers = null;
            if (tileData != null) {
                for (int i = 0; i < tileData.length; i++) {
                    tileData[i] = null;
                }
            }
            tileData = null;
            if (levelData != null) {
                for (int i = 0; i < levelData.length; i++) {
                    levelData[i] = null;
                }
            }
            levelData = null;
            if (scriptBytes != null) {
                for (int i = 0; i < scriptBytes.length; i++) {
                    scriptBytes[i] = null;
                }
            }
            scriptBytes = null;
            if (actorScripts != null) {
                for (int i = 0; i < actorScripts.length; i++) {
                    for (int j = 0; (actorScripts[i] != null) && (j < actorScripts[i].length); j++) {
                        actorScripts[i][j] = null;
                    }
                    actorScripts[i] = null;
                }
            }
            actorScripts = null;
            if (frameImages != null) {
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
                    if ((i != 29) && (i != 0) &&
                            ((levelIndex < 26) || ((i != 2) && (i != 3) && (i != 4)))) {
                        if (sprites[i] != null) {
                            sprites[i].release();
                        }
                        sprites[i] = null;
                    }
                }
            }
            if (enemies != null) {
                releaseEntities(enemies, 18);
            }
            if (bullets != null) {
                releaseEntities(bullets, 12);
            }
            if (particles != null) {
                releaseEntities(particles, 40);
            }
            if (coins != null) {
                releaseEntities(coins, 16);
            }
            if (bombs != null) {
                releaseEntities(bombs, 6);
            }
            if (pickups != null) {
                releaseEntities(pickups, 10);
            }
            if (decor != null) {
                releaseEntities(decor, 10);
            }
            if (activeEntities != null) {
                for (int i = 0; i < 14; i++) {
                    activeEntities[i] = null;
                }
            }
            activeEntities = null;
            stopAudio();
        }
        System.gc();
    }

    /**
     * A null actor is ignored. After this returns, e.animation is null, so the same actor must not be
     * passed a second time; the first line would then dereference a null sprite.
     */
    public static final void releaseEntity(Actor e) {
        if (e == null) {
            return;
        }
        if (e.animation.sprite != null) {
            e.animation.sprite.release();
        }
        if (e.shadow != null) {
            if (e.shadow.sprite != null) {
                e.shadow.sprite.release();
            }
            e.shadow.sprite = null;
            e.shadow.textLines = null;
        }
        e.animation.sprite = null;
        e.animation.dataStream = null;
        e.animation.textLines = null;
        e.animation = null;
        e.owner = null;
        e.spriteStates = null;
    }

    public static final void releaseEntities(Actor[] arr, int count) {
        if (arr == null) {
            return;
        }
        for (int i = 0; (i < count) && (arr[i] != null); i++) {
            arr[i].animation.dataStream = null;
            arr[i].animation.textLines = null;
            arr[i].animation = null;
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
            arr[i].tileMap = null;
            arr[i].tileSet = null;
            arr[i].dataStream = null;
            arr[i].owner = null;
            arr[i].spriteStates = null;
            arr[i] = null;
        }
    }

    /*
     * Returns the horizontal overlap of the first overlapping pair of a's
     * solid boxes (flag 0) with b's boxes, or 0 when none overlap.
     */
    public static final int penetrationDepth(Actor a, Actor b) {
        for (int i = 0; i < a.boxCount; i++) {
            if (a.boxes[i][4] == 0) {
                for (int j = 0; j < b.boxCount; j++) {
                    int dx = a.boxes[i][0] - b.boxes[j][0];
                    int minDx = a.boxes[i][2] + b.boxes[j][2];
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


    /**
     * Per-frame collision and combat update between the entity groups and the player.
     */
    public static final void updateGame() {
        // Screen-clear sequence: runs for 60 frames, hitting everything on screen and flashing the display.
        if (bombRunning) {
            int firedRings;
            // The ring count is bombFrame capped at 20, so later thresholds fire in descending
            // order as the sequence advances; at bombFrame 20 through 60 every stage with its
            // threshold met runs each frame.
            if ((firedRings = bombFrame > 20 ? 20 : bombFrame) >= 20 && !levelIntro) {
                for (Actor actor = activeEntities[3]; actor != null; actor = actor.nextEntity) {
                    if ((actor.flags & 0x200000) != 0 && (actor.flags & 0x2000) == 0 && !actor.removePending && (actor.prevEntity == null || actor.posX != actor.prevEntity.posX)) {
                        advanceEntity(actor, true, false, false);
                    }
                }
                if (bombFrame < 40) {
                    for (Actor actor = activeEntities[6]; actor != null; actor = actor.nextEntity) {
                        resolveCollision(actor, null, true);
                    }
                }
            }
            if (firedRings == 18) {
                shakeLevel = 14;
            }
            if (firedRings >= 15 && !levelIntro) {
                for (Actor actor = activeEntities[0]; actor != null; actor = actor.nextEntity) {
                    if ((actor.flags & 0x200000) != 0 && (actor.flags & 0x2000) == 0) {
                        finishEntity(actor, false);
                    }
                }
            }
            if (firedRings >= 14 && !levelIntro) {
                for (Actor actor = activeEntities[4]; actor != null; actor = actor.nextEntity) {
                    if ((actor.flags & 0x2000) == 0) {
                        explodeEntity(actor);
                    }
                }
            }
            if (firedRings >= 13 && !levelIntro) {
                for (Actor actor = activeEntities[0]; actor != null; actor = actor.nextEntity) {
                    if ((actor.flags & 0x200000) != 0 && (actor.flags & 0x2000) == 0 && (actor.flags & 2) != 0) {
                        finishEntity(actor, false);
                    }
                }
            }
            if (firedRings >= 11 && !levelIntro) {
                for (Actor actor = activeEntities[0]; actor != null; actor = actor.nextEntity) {
                    if ((actor.flags & 0x200000) != 0 && (actor.flags & 0x2000) == 0 && (actor.flags & 0x100) != 0) {
                        finishEntity(actor, false);
                    }
                }
            }
            if (firedRings >= 9 && !levelIntro && bombFrame <= 18) {
                byte currentRing;
                if ((currentRing = bombFrame) > 13) {
                    currentRing = 13;
                }
                screenGraphics.setColor(16777215);
                screenGraphics.setStrokeStyle(0);
                if (bombFrame == 10 || bombFrame == 11 || bombFrame == 13 || bombFrame == 16) {
                    screenGraphics.setColor(16777215);
                    screenGraphics.fillRect(88 - 88 * (currentRing - 8) / 5, 14, 176 * (currentRing - 8) / 5, 161 + 15 * (currentRing - 8) / 5);
                } else {
                    for (firedRings = 0; firedRings < 176; firedRings += 2) {
                        // Every second row is drawn and the odd/even offset flips with bombFrame,
                        // so the scanlines alternate from frame to frame.
                        screenGraphics.drawLine(88 - 88 * (currentRing - 8) / 5, 14 + firedRings + bombFrame % 2, 88 + 88 * (currentRing - 8) / 5, 14 + firedRings + bombFrame % 2);
                    }
                }
            }
            if (firedRings >= 1) {
                updateBolts();
                drawBolts();
                if (!levelIntro) {
                    for (Actor actor = activeEntities[1]; actor != null; actor = actor.nextEntity) {
                        if ((actor.flags & 0x2000) == 0) {
                            killEntity(actor, 9);
                        }
                    }
                }
            } else {
                // Only at bombFrame 0 is a partner flagged 0x40 released from the player, before
                // the bars are initialised.
                if (player.partner != null && (player.partner.flags & 0x40) != 0) {
                    player.partner.detach();
                    player.partner = null;
                }
                initBolts();
            }
            bombFrame++;
            // The sequence lasts 61 frames (bombFrame 0 through 60) before bombRunning is cleared
            // and bombFrame resets to 0.
            if (bombFrame > 60) {
                bombFrame = 0;
                bombRunning = false;
            }
        }

        // Group 0 entities against the player, bullets and each other.
        for (Actor actor = activeEntities[0]; actor != null; actor = actor.nextEntity) {
            int hit = 0;
            if ((actor.flags & 0x200000) != 0) {
                if ((actor.flags & 0x2000) != 0 && (actor.flags & 2) != 0 && overlapsHitboxes(actor, player)) {
                    hitPlayer(1);
                }
                if ((actor.flags & 0x2000) == 0 && (actor.flags & 0x400) == 0 && (actor.flags & 0x100) == 0 && (actor.flags & 0x800000) == 0 && actor != player.partner && overlapsCollisionBoxes(player, actor)) {
                    if ((actor.flags & 2) != 0) {
                        actor.setState(actor.spriteStates[2]);
                        startSFX(2, 1, 100, 2);
                    } else {
                        finishEntity(actor, true);
                    }
                    hitPlayer(1);
                } else {
                    if ((actor.flags & 0x2000) == 0 && actor != player.partner && overlapsHitboxes(player, actor)) {
                        finishEntity(actor, true);
                    }
                    if ((actor.flags & 0x2000) == 0 && (actor.flags & 0x800000) == 0 && ((actor.flags & 2) == 0 || actor.state == actor.spriteStates[0] && (actor.flags & 0x800) == 0)) {
                        for (Actor shot = activeEntities[2]; shot != null; shot = shot.nextEntity) {
                            if ((shot.flags & 0x2000) == 0 && overlapsHitboxes(shot, actor)) {
                                if (shot.speedX == 1228800) {
                                    consumeHit();
                                }
                                actor.health -= shot.health;
                                if (actor.health <= 0) {
                                    finishEntity(actor, false);
                                    killEntity(shot, -1);
                                    hit = 1;
                                    break;
                                }
                                killEntity(shot, 20);
                            }
                        }
                    }
                    if (hit != 1) {
                        Actor target = activeEntities[0];
                        // The while loop runs at most one pass: every path either continues to the
                        // next target or falls through to the break at the end.
                        while (true) {
                            if (target != null) {
                                if ((actor.flags & 0x2000) != 0 && (target.flags & 0x2000) == 0) {
                                    if ((actor.flags & 0x800002) != 0 || (target.flags & 0x4000) != 0 || target.groupId == actor.groupId) {
                                        if ((target.flags & 0x100) != 0 && target.partner != null && (target.partner.flags & 2) != 0 && overlapsHitboxes(actor, target.partner)) {
                                            // The partner is the one hit. A carrier hands target
                                            // back to the free list, so the walk goes on from the
                                            // entry that followed target.
                                            Actor next = target.nextEntity;
                                            finishEntity(target.partner, false);
                                            if (shakeLevel <= 3) {
                                                shakeLevel = 6;
                                            }
                                            target = next;
                                            continue;
                                        } else if (overlapsHitboxes(actor, target)) {
                                            if ((target.flags & 2) != 0) {
                                                if ((target.flags & 0x400000) == 0) {
                                                    if (target.partner != null) {
                                                        target.partner.partner = null;
                                                        target.partner = null;
                                                    }
                                                    target.setState(target.spriteStates[3]);
                                                } else {
                                                    finishEntity(target, false);
                                                    if (shakeLevel <= 3) {
                                                        shakeLevel = 6;
                                                    }
                                                }
                                            } else {
                                                target.flags |= 0x4000;
                                                finishEntity(target, false);
                                                if (shakeLevel <= 3) {
                                                    shakeLevel = 6;
                                                }
                                            }
                                        }
                                    }
                                    target = target.nextEntity;
                                    continue;
                                } else if ((actor.flags & 0x2000) != 0 || actor == target || (target.flags & 0x2000) != 0 || actor == player.partner) {
                                    target = target.nextEntity;
                                    continue;
                                } else if ((actor.flags & 2) != 0 && (actor.flags & 0x800) != 0 && (actor.flags & 0x800000) == 0) {
                                    if (!overlapsCollisionBoxes(target, actor)) {
                                        target = target.nextEntity;
                                        continue;
                                    }
                                    actor.speedX = 0;
                                    actor.speedY = 0;
                                    actor.stateChanged = true;
                                    if (actor.partner != null) {
                                        actor.partner.partner = null;
                                        actor.partner = null;
                                    }
                                    actor.flags |= 0x4000;
                                    actor.setState(actor.spriteStates[2]);
                                    startSFX(2, 1, 100, 2);
                                    showMessage(32);
                                    hit = 1;
                                } else {
                                    if ((actor.flags & 0x800000) == 0 || !overlapsCollisionBoxes(target, actor)) {
                                        target = target.nextEntity;
                                        continue;
                                    }
                                    actor.speedX = 0;
                                    actor.speedY = 0;
                                    actor.stateChanged = true;
                                    removeEntity(actor, actor.flags & 0x4000, false);
                                    if (shakeLevel <= 3) {
                                        shakeLevel = 6;
                                    }
                                    showMessage(31);
                                    hit = 1;
                                }
                            }
                            if (hit == 1) {
                                break;
                            }
                            for (Actor enemyShot = activeEntities[1]; enemyShot != null; enemyShot = enemyShot.nextEntity) {
                                if ((enemyShot.flags & 0x2000) == 0) {
                                    if ((actor.flags & 0x800000) != 0 && player.partner != actor && overlapsHitboxes(enemyShot, actor)) {
                                        if (enemyShot.blockRow != null) {
                                            finishEntity(actor, false);
                                            killEntity(enemyShot, 9);
                                        } else {
                                            if ((actor.flags & 2) != 0) {
                                                actor.speedX = 0;
                                                actor.stateChanged = true;
                                                removeEntity(actor, 16384, false);
                                            }
                                            killEntity(enemyShot, -1);
                                        }
                                    } else if ((actor.flags & 0x2000) != 0 && overlapsTrigger(actor, enemyShot)) {
                                        killEntity(enemyShot, -1);
                                    }
                                }
                            }
                            for (Actor spark = activeEntities[4]; spark != null; spark = spark.nextEntity) {
                                if ((actor.flags & 0x2000) != 0 && overlapsHitboxes(actor, spark)) {
                                    explodeEntity(spark);
                                }
                            }
                            for (Actor cell = activeEntities[3]; cell != null; cell = cell.nextEntity) {
                                if ((actor.flags & 0x2000) != 0 && overlapsHitboxes(actor, cell)) {
                                    advanceEntity(cell, false, true, false);
                                }
                                if ((actor.flags & 0x800000) != 0 && (actor.flags & 0x2000) == 0 && (cell.flags & 0x2000) == 0 && overlapsCollisionBoxes(cell, actor)) {
                                    actor.speedX = 0;
                                    actor.speedY = 0;
                                    actor.stateChanged = true;
                                    removeEntity(actor, actor.flags & 0x4000, false);
                                    advanceEntity(cell, true, true, false);
                                }
                            }
                            for (Actor block = activeEntities[6]; block != null; block = block.nextEntity) {
                                if ((actor.flags & 0x2000) == 0 && (actor.flags & 0x800000) != 0) {
                                    resolveCollision(block, actor, true);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Group 1 entities against bullets (group 2).
        for (Actor actor = activeEntities[1]; actor != null; actor = actor.nextEntity) {
            if ((actor.flags & 0x2000) == 0) {
                for (Actor shot = activeEntities[2]; shot != null; shot = shot.nextEntity) {
                    if ((shot.flags & 0x2000) == 0 && overlapsTrigger(actor, shot)) {
                        if (shot.speedX == 1228800) {
                            consumeHit();
                        }
                        if (actor.blockRow != null) {
                            actor.health -= shot.health;
                            if (actor.health <= 0) {
                                killEntity(actor, 9);
                            }
                        } else {
                            killEntity(actor, -1);
                        }
                        killEntity(shot, -1);
                    }
                }
            }
        }

        // Group 4 entities explode when the player touches them.
        for (Actor actor = activeEntities[4]; actor != null; actor = actor.nextEntity) {
            if (overlapsHitboxes(player, actor)) {
                explodeEntity(actor);
            }
        }

        // Group 1 entities touching the player.
        for (Actor actor = activeEntities[1]; actor != null; actor = actor.nextEntity) {
            if ((actor.flags & 0x2000) == 0 && overlapsHitboxes(actor, player)) {
                killEntity(actor, 21);
                hitPlayer(1);
            }
        }

        // Group 4 entities against bullets.
        for (Actor actor = activeEntities[4]; actor != null; actor = actor.nextEntity) {
            for (Actor shot = activeEntities[2]; shot != null; shot = shot.nextEntity) {
                if (actor != player.partner && overlapsHitboxes(shot, actor)) {
                    if (shot.speedX == 1228800) {
                        consumeHit();
                    }
                    actor.health -= shot.health;
                    if (actor.health > 0) {
                        killEntity(shot, 20);
                    } else {
                        explodeEntity(actor);
                        killEntity(shot, -1);
                    }
                }
            }
        }

        // Group 6 entities against bullets and the player, pushing the player back.
        for (Actor actor = activeEntities[6]; actor != null; actor = actor.nextEntity) {
            for (Actor shot = activeEntities[2]; shot != null; shot = shot.nextEntity) {
                if ((shot.flags & 0x2000) == 0) {
                    resolveCollision(actor, shot, false);
                }
            }
            int depth;
            if ((depth = penetrationDepth(actor, player)) != 0) {
                if (actor.partner == null && actor.lift < 0 || actor.partner != null && actor.partner.lift < 0) {
                    hitPlayer(1);
                    if (shakeLevel <= 6) {
                        shakeLevel = 9;
                    }
                }
                player.posX -= depth << 8;
            }
        }

        // First live group 3 entity touching the player.
        Actor touchedCell = activeEntities[3];
        while (touchedCell != null) {
            if ((touchedCell.flags & 0x200000) == 0 || (touchedCell.flags & 0x2000) != 0 || touchedCell.prevEntity != null && touchedCell.prevEntity.posX == touchedCell.posX || !overlapsHitboxes(player, touchedCell)) {
                touchedCell = touchedCell.nextEntity;
                continue;
            }
            if (touchedCell.animation.sprite == sprites[8]) {
                touchedCell.animation.setSequence(2);
            } else {
                int intact = 0;
                // Counts chain members at the same x whose animation is not yet on its final
                // damage frame; three or more still intact hit the player.
                for (Actor member = touchedCell; member != null && member.posX == touchedCell.posX; member = member.nextEntity) {
                    // Each chain cell uses three sequences per stage; (sequence - 1) % 3 == 2 marks
                    // the destroyed sequence.
                    if (((member.animation.sequence - 1) % 3) != 2) {
                        intact++;
                    }
                }
                if (intact >= 3) {
                    hitPlayer(1);
                }
                advanceEntity(touchedCell, true, false, true);
            }
            break;
        }

        // Group 3 entities against bullets.
        for (Actor cell = activeEntities[3]; cell != null; cell = cell.nextEntity) {
            if ((cell.flags & 0x200000) != 0 && (cell.flags & 0x2000) == 0 && cell.animation.sprite != sprites[8]) {
                for (Actor shot = activeEntities[2]; shot != null; shot = shot.nextEntity) {
                    if ((shot.flags & 0x2000) == 0 && overlapsHitboxes(shot, cell)) {
                        if (shot.speedX == 1228800) {
                            consumeHit();
                        }
                        killEntity(shot, 20);
                        cell.health -= shot.health;
                        advanceEntity(cell, false, true, false);
                    }
                }
            }
        }

        // Group 5 entities that touch the player trigger their event.
        for (Actor drop = activeEntities[5]; drop != null; drop = drop.nextEntity) {
            if (!drop.inactive && overlapsHitboxes(drop, player) && drop.blockRow != null) {
                collectPickup(drop);
            }
        }
    }

    /**
     * Marks the actor dead; code -1 ends its animation at once, otherwise that
     * animation of the explosion sequence is played.
     */
    public static final void killEntity(Actor actor, int code) {
        actor.speedX = 0;
        actor.speedY = 0;
        actor.stateChanged = true;
        actor.flags |= 0x2000;
        actor.flags &= ~0x200;
        actor.blockRow = null;
        actor.tileMap = null;
        if (code != -1) {
            actor.animation.sprite = sprites[1];
            actor.animation.setSequence(code);
            return;
        }
        actor.animation.finished = true;
    }

    /**
     * Handles enemy death: score award, death animation, group bookkeeping,
     * partner cleanup and release of the attached effect actor.
     */
    public static final void removeEntity(Actor actor, int flags, boolean skipEffect) {
        int explosion = 0;

        if ((actor.flags & 0x800) != 0) {
            actor.flags &= ~0x800;
            actor.speedX = 0;
            actor.speedY = 0;
            actor.stateChanged = true;
        }

        if ((flags & 0x4000) != 0) {
            explosion = randomRange(14, 17);
            startSFX(2, 1, 100, 2);
            if (shakeLevel <= 3) {
                shakeLevel = 6;
            }
            if (actor.groupId >= 0) {
                int slot;
                // Linear search for the group slot by id; slot equal to groupCount means the group
                // is not tracked.
                for (slot = 0; slot < groupCount && groupKeys[slot] != actor.groupId; slot++) {
                }
                if (slot < groupCount) {
                    groupMembersLeft[slot]--;
                    if (actor != groupOwners[slot]) {
                        if (groupMembersLeft[slot] <= 0) {
                            // Bonus item and message tiers cap groupBonusTier at 3 and 4; score is
                            // 1000 times groupBonusTier, capped at 5000.
                            addItem(3 < groupBonusTier ? 3 : groupBonusTier, actor.x, actor.y);
                            showMessage(34 + (4 < groupBonusTier ? 4 : groupBonusTier));
                            score += 1000 * (groupBonusTier < 5 ? groupBonusTier : 5);
                            levelStats[2]++;
                            groupBonusTier++;
                            groupOwners[slot] = null;
                            for (int next = slot; next < groupCount - 1; next++) {
                                groupKeys[next] = groupKeys[next + 1];
                                groupMembersLeft[next] = groupMembersLeft[next + 1];
                                groupOwners[next] = groupOwners[next + 1];
                            }
                            groupCount--;
                        }
                    } else {
                        groupOwners[slot] = null;
                    }
                }
            }
        } else {
            explosion = randomRange(9, 14);
            // A kill without 0x4000 resets the group bonus tier and drops the whole group slot
            // without a bonus.
            groupBonusTier = 0;
            startSFX(2, 1, 100, 1);
            if (actor.groupId >= 0) {
                int slot;
                for (slot = 0; slot < groupCount && groupKeys[slot] != actor.groupId; slot++) {
                }
                if (slot < groupCount) {
                    groupOwners[slot] = null;
                    for (int next = slot; next < groupCount - 1; next++) {
                        groupKeys[next] = groupKeys[next + 1];
                        groupMembersLeft[next] = groupMembersLeft[next + 1];
                        groupOwners[next] = groupOwners[next + 1];
                    }
                    groupCount--;
                }
            }
        }

        actor.animation.sprite = sprites[1];
        actor.animation.setSequence(explosion);
        actor.flags |= flags | 0x2000;

        if (player.partner == actor) {
            player.partner = null;
            actor.partner = null;
        }
        if ((actor.flags & 0x29) != 0) {
            levelStats[5]++;
        }
        if (skipEffect) {
            return;
        }
        if ((actor.flags & 2) == 0) {
            addScore(blockData[actor.typeIndex][7]);
        }
        if (actor.effect != null) {
            if (actor.groupId >= 0 && hasGroupPeer(actor)) {
                actor.effect = null;
                return;
            }
            actor.effect.posX = actor.posX;
            actor.effect.posY = actor.posY;
            if ((actor.flags & 0x400) != 0) {
                actor.effect.posX += levelData[mainLayer][6] - actor.boxBounds[6];
            }
            actor.effect.inactive = false;
            if (actor.effect.blockRow == null) {
                actor.effect.fadeTimer = 25;
                if ((actor.flags & 0x400) != 0) {
                    actor.effect.effectSpeed = -512;
                } else {
                    actor.effect.effectSpeed = -256;
                }
                actor.effect.lift = -256;
            }
            actor.effect = null;
        }
    }

    /**
     * Entry point for entity death: releases a carried partner, switches a
     * stateful entity to its hit state, detaches a carrier, or removes the entity.
     */
    public static final void finishEntity(Actor actor, boolean skipEffect) {
        if ((actor.flags & 0x400000) != 0) {
            Actor child;
            (child = actor.partner).detach();
            removeSprite(0, child);
            addSprite(7, child);
            actor.partner = null;
            child.partner = null;
            removeEntity(actor, actor.flags & 0x4000, skipEffect);
            return;
        }
        if ((actor.flags & 2) != 0) {
            if (actor.partner != null) {
                actor.partner.partner = null;
                actor.partner = null;
            }
            if (actor.state == actor.spriteStates[0]) {
                actor.setState(actor.spriteStates[1]);
                return;
            }
        } else {
            if ((actor.flags & 0x100) != 0) {
                Actor carrier = actor.partner;
                actor.detach();
                carrier.flags &= ~0x400000;
                carrier.flags |= 2048;
                actor.partner = null;
                carrier.partner = null;
                return;
            }
            removeEntity(actor, actor.flags & 0x4000, skipEffect);
        }
    }

    /**
     * Handles a hit on a chained entity: damage frame, destruction of the
     * chain link, spark bonus and release of partner and effect.
     */
    public static final void advanceEntity(Actor actor, boolean forceMove, boolean showCount, boolean playSound) {
        int sparks = 0;
        if (actor.animation.sprite == sprites[8]) {
            return;
        }
        if (actor.health > 0 && !forceMove) {
            if (((actor.animation.sequence - 1) % 3) == 0) {
                actor.animation.setSequence(actor.animation.sequence + 1);
                return;
            }
        } else {
            if (playSound && vibrationEnabled) {
                vibrate(500);
            }
            Actor head = actor;
            int chainLength;
            // Walk back to the first entity of the chain.
            while (head.prevEntity != null && head.prevEntity.posX == head.posX) {
                head = head.prevEntity;
            }
            if ((head.hits & 0x80) > 0 && head.speedX > 0) {
                head.hits &= ~0x80;
                if (head.hits < 1) {
                    sparks = 1;
                } else if (head.hits < 3) {
                    sparks = 2;
                } else if (head.hits < 5) {
                    sparks = 3;
                } else {
                    sparks = 4;
                }
                spawnSparks(head, head.speedX, sparks);
            }
            if (((actor.animation.sequence - 1) % 3) != 2) {
                actor.animation.setSequence(actor.animation.sequence + 2 - ((actor.animation.sequence - 1) % 3));
                startSFX(2, 1, 100, 2);
            }
            if (actor.prevEntity != null && actor.prevEntity.posX == actor.posX && !forceMove) {
                actor.flags |= 0x2000;
            } else {
                if (actor.nextEntity != null && actor.posX == actor.nextEntity.posX) {
                    if (((actor.nextEntity.animation.sequence - 1) % 3) != 2) {
                        actor.nextEntity.flags |= 0x2000;
                        actor.nextEntity.health = 0;
                        actor.nextEntity.animation.setSequence(actor.nextEntity.animation.sequence + 2 - ((actor.nextEntity.animation.sequence - 1) % 3));
                    }
                    actor.nextEntity.removePending = true;
                    chainLength = 0;
                    Actor below = actor;
                    while (below.nextEntity != null && below.nextEntity.posX == below.posX) {
                        below = below.nextEntity;
                        chainLength++;
                    }
                    // More than two cells below raises the shake to 9, otherwise one or more raises
                    // it to 6, without lowering a higher level.
                    if (chainLength > 2 && shakeLevel <= 6) {
                        shakeLevel = 9;
                    } else if (chainLength >= 1 && shakeLevel <= 3) {
                        shakeLevel = 6;
                    }
                    if (showCount && chainLength == (actor.hits & ~0x80)) {
                        showMessage(34);
                    }
                }
                if (actor.prevEntity != null && actor.prevEntity.posX == actor.posX) {
                    actor.flags |= 0x2000;
                }
            }
            if (actor.partner != null) {
                if ((actor.partner.flags & 2) != 0) {
                    actor.partner.setState(actor.partner.spriteStates[1]);
                } else {
                    removeEntity(actor.partner, actor.flags & 0x4000, false);
                }
                actor.partner.partner = null;
                actor.partner = null;
            }
            addScore(blockData[actor.typeIndex][7]);
            if (actor.effect != null && !playSound) {
                actor.effect.posX = actor.posX;
                if ((actor.flags & 0x400) != 0) {
                    actor.effect.posX += levelData[mainLayer][6] - actor.boxBounds[6];
                }
                actor.effect.posY = actor.posY;
                actor.effect.inactive = false;
                if (actor.effect.blockRow == null) {
                    actor.effect.lift = -256;
                    actor.effect.effectSpeed = -512;
                    actor.effect.fadeTimer = 25;
                }
                actor.effect = null;
            }
        }
    }

    public static final void spawnSparks(Actor actor, int blockType, int count) {
        int spawnY = 0;
        Actor sparkEntity = createSprite(blockData[blockType][4]);
        for (int index = 0; index < count; index++) {
            Actor sparkChild;
            if ((sparkChild = recycleSprite(4)) != null) {
                sparkChild.init(blockType, actor.posX - (levelData[levelData.length - 1][6] - levelData[mainLayer][6]), actor.posY - 1280, -1, false);
                sparkChild.lift = randomRange(128, 192);
                sparkChild.flags |= 0x40;
                sparkChild.animation.offsetY += randomRange(0, sparkChild.animation.maxHeight - sparkChild.animation.height - 1);
                sparkChild.posX += (16 * index) << 8;
                sparkChild.posY -= randomRange(0, 8) << 8;
                sparkChild.effect = sparkEntity;
            }
        }
    }

    /**
     * Destroys a group 4 entity: plays its explosion frame, marks it dead and
     * releases its attached effect actor.
     */
    public static final void explodeEntity(Actor actor) {
        actor.animation.setSequence(3);
        actor.flags |= 0x2000;
        actor.speedX = 0;
        actor.stateChanged = true;
        addScore(blockData[actor.typeIndex][7]);
        if (actor.effect != null) {
            if (!hasGroupPeer(actor)) {
                actor.effect.inactive = false;
                actor.effect.animation.finished = true;
            }
            actor.effect = null;
        }
    }

    /**
     * Counts a hit on the player by an enemy: consecutive hits shake the screen harder, and
     * each costs time and heat.
     */
    public static final void hitPlayer(int level) {
        // No damage is taken while invulnerable is set.
        if (!invulnerable) {
            playerHits++;
            playerHitPending = true;
            // The first hit raises the shake to 6, the second to 9, later ones to 14; a higher
            // level is never lowered.
            if (playerHits == 1) {
                if (shakeLevel <= 3) {
                    shakeLevel = 6;
                }
            } else if (playerHits == 2) {
                if (shakeLevel <= 6) {
                    shakeLevel = 9;
                }
            } else if (shakeLevel <= 11) {
                shakeLevel = 14;
            }
            if (playerHits < 2) {
                startSFX(1, 1, 100, 1);
            } else {
                startSFX(0, 1, 100, 2);
            }
            subtractTime(level > 1 ? 2 : 1);
            showMessage(25);
            decreaseHeat();
        }
    }


   public static final void consumeHit() {
      if(comboCount2 > 0) {
         --comboCount2;
         ++barFrame;
         if(barFrame > 4) {
            barFrame = 4;
         }

         hitStreak = 0;
      }
   }

   public static final void resolveCollision(Actor target, Actor source, boolean contact) {
      if(source != null && (contact || !overlapsHitboxes(source, target)) && (!contact || !overlapsCollisionBoxes(source, target))) {
         if(contact || !overlapsTrigger(source, target)) {
            if(contact && overlapsHitboxes(target, source)) {
               removeEntity(source, source.flags & 16384, false);
            }
         } else {
            if(!contact) {
               if(source.speedX == 1228800) {
                  consumeHit();
               }

               killEntity(source, 20);
               ++target.triggerHits;
               if(target.triggerHits == 3) {
                  target.triggerHits = 0;
                  target.flags |= 33554432;
               }
            } else {
               removeEntity(source, source.flags & 16384, false);
            }

            return;
         }
      } else {
         if(source != null) {
            if(!contact && source.speedX == 1228800) {
               consumeHit();
            }

            if(!contact) {
               killEntity(source, 20);
            } else {
               removeEntity(source, source.flags & 16384, false);
            }
         } else if(target.state == target.spriteStates[3] || target.state == target.spriteStates[4]) {
            return;
         }

         if((target.flags & 16777216) == 0) {
            if((target.flags & 4096) != 0 && (target.flags & 16384) == 0) {
               if(source != null) {
                  target.health -= source.health;
               } else {
                  target.health -= 10;
               }
            }

            if(target.health <= 0) {
               target.health = blockData[target.typeIndex][6];

               // Bits 26..29 mark the current damage stage; move on to the next one.
               int stage;
               for(stage = 26; stage < 30; ++stage) {
                  if((target.flags & 1 << stage) != 0) {
                     target.flags &= ~(1 << stage);
                     if(stage + 1 < 30) {
                        target.flags |= 1 << stage + 1;
                     }
                     break;
                  }
               }

               if((target.flags & 1006632960) == 0) {
                  target.setState(target.spriteStates[3]);
                  addScore(100 * blockData[target.typeIndex][7]);
                  // shakeLevel is raised to 9 only if it is at 6 or below, so a larger value is
                  // never lowered.
                  if(shakeLevel <= 6) {
                     shakeLevel = 9;
                  }

                  if(blockData[target.typeIndex][4] == 1) {
                     target.animation.setSequence(target.animSlots[1]);
                  }
               } else {
                  for(stage = 26; stage < 30 && (target.flags & 1 << stage) == 0; ++stage) {
                     ;
                  }

                  stage -= 26;
                  if(blockData[target.typeIndex][4] == 1) {
                     target.animSlots[0] = (short)stage;
                  }

                  if(stage < 4) {
                     target.animation.setFrame(target.groupId + stage);
                  }
               }
            } else if((target.flags & 4096) != 0 && (target.flags & 16384) == 0) {
               if(target.spriteStates[1] != -1) {
                  target.previousState = target.state;
                  target.setState(target.spriteStates[1]);
               } else {
                  if(source == null || source != null && source.health > 3) {
                     target.flags |= 16384;
                  }

                  if(blockData[target.typeIndex][4] == 1) {
                     target.animation.setSequence(blockData[target.typeIndex][3]);
                  } else {
                     target.shadow.setAnim(blockData[target.typeIndex][3]);
                  }

                  target.stateTimer = 4;
               }
            }

         }
      }
   }

   public static final void collectPickup(Actor pickup) {
      pickup.inactive = false;
      pickup.animation.finished = true;
      switch(blockData[pickup.typeIndex][6]) {
      case 1:
         showMessage(27);
         addStrike();
         break;
      case 2:
         showMessage(28);
         stopAudio();
         startAudio(10, 1, 100);
         increaseHeat();
         break;
      case 3:
         showMessage(26);
         addScore(blockData[pickup.typeIndex][7]);
      default:
      }
   }

   /**
    * Walks the list both ways from the sprite and skips the sprite itself. A null effect counts as
    * a match with any other sprite that has a null effect.
    */
   public static final boolean hasGroupPeer(Actor sprite) {
      for(Actor peer = sprite.prevEntity; peer != null; peer = peer.prevEntity) {
         if(peer.effect == sprite.effect) {
            return true;
         }
      }

      for(Actor peer = sprite.nextEntity; peer != null; peer = peer.nextEntity) {
         if(peer.effect == sprite.effect) {
            return true;
         }
      }

      return false;
   }

   /**
    * Detaches every other sprite in the same list that shares this effect; the sprite itself keeps
    * its effect.
    */
   public static final void clearGroup(Actor sprite) {
      for(Actor peer = sprite.prevEntity; peer != null; peer = peer.prevEntity) {
         if(peer.effect == sprite.effect) {
            peer.effect = null;
         }
      }

      for(Actor peer = sprite.nextEntity; peer != null; peer = peer.nextEntity) {
         if(peer.effect == sprite.effect) {
            peer.effect = null;
         }
      }

   }

   public static final void drawLayer(int layer, int screenX, int screenY) {
      if(tileData[layer] == null) {
         drawRepeatingLayer(layer, screenX, screenY);
      } else {
         drawScrollingLayer(layer, screenX, screenY);
      }

   }

   /**
    * Each layerSegments row is {source x in tiles, span in tiles, end tile}. The strip is drawn in
    * pieces until it covers 176 pixels.
    */
   public static final void drawRepeatingLayer(int layer, int screenX, int screenY) {
      int[] levelInfo = levelData[layer];
      int segment = levelInfo[10];
      int srcBaseX = layerSegments[layer][segment][0] * 16;
      int span = layerSegments[layer][segment][1] * 16;
      int segmentEnd = layerSegments[layer][segment][2] * 16;
      int drawWidth = 0;
      int segmentStart = 0;
      int drawnX = 0;
      int srcOffset = 0;
      int position = levelInfo[0];
      if(segment != 0) {
         segmentStart = layerSegments[layer][segment - 1][2] * 16;
      }

      while(drawnX <= 176) {
         if(segment < layerSegments[layer].length - 1 && position / 16 >= layerSegments[layer][segment][2]) {
            if(drawnX == 0) {
               levelInfo[10]++;
            }

            ++segment;
            segmentStart = layerSegments[layer][segment - 1][2] * 16;
         } else if(segment > 0 && position / 16 < layerSegments[layer][segment - 1][2]) {
            if(drawnX == 0) {
               levelInfo[10]--;
            }

            --segment;
            if(segment != 0) {
               segmentStart = layerSegments[layer][segment - 1][2] * 16;
            } else {
               segmentStart = 0;
            }
         }

         srcBaseX = layerSegments[layer][segment][0] * 16;
         span = layerSegments[layer][segment][1] * 16;
         segmentEnd = layerSegments[layer][segment][2] * 16;

         if(position >= segmentEnd) {
            position = (position - segmentEnd) % span;
            position += segmentStart;
         }

         srcOffset = (position - segmentStart) % span;
         drawWidth = (segmentEnd - position) % span;
         if(drawWidth == 0) {
            drawWidth = span;
         }

         screenGraphics.drawRegion(tileImages[layer], srcBaseX + srcOffset, 0, drawWidth, tileImages[layer].getHeight(), 0, screenX + drawnX, screenY, Graphics.TOP | Graphics.LEFT);
         drawnX += drawWidth;
         position += drawWidth;
      }

   }

   public static final void drawScrollingLayer(int layer, int screenX, int screenY) {
      int[] levelInfo = levelData[layer];
      int tileX = levelInfo[0] / 16;
      if(levelInfo[0] < 0) {
         --tileX;
      }

      int tileY = levelInfo[1] / 16;
      boolean crossedTile = levelInfo[4] != 0 && (levelInfo[0] - levelInfo[4]) / 16 != tileX;
      // The layer is cached in a 192-pixel-wide ring buffer; redraw the columns the scroll exposed.
      if(crossedTile) {
         if(levelInfo[4] > 0) {
            if(levelInfo[4] > 192) {
               levelInfo[4] = 192;
            }

            drawTileRange(layer, tileX, tileY, tileX + 1 - levelInfo[4] / 16, tileX + 1, 11);
         } else {
            if(levelInfo[4] <= -192) {
               levelInfo[4] = -191;
            }

            drawTileRange(layer, tileX, tileY, tileX, tileX - levelInfo[4] / 16, 1);
         }
      }

      int wrapX = levelInfo[0] % 192;
      if(levelInfo[0] < 0) {
         wrapX += 192;
      }

      int wrapY = levelInfo[1] % ((levelInfo[3] + 1) * 16);
      int rightWidth = 192 - wrapX - 16;
      int height = levelInfo[3] * 16 - wrapY;
      if(rightWidth > 0) {
         screenGraphics.drawRegion(layerBuffers[layer], wrapX + 16, wrapY, rightWidth, height, 0, screenX, screenY, Graphics.TOP | Graphics.LEFT);
      }

      screenGraphics.drawRegion(layerBuffers[layer], 0, wrapY, wrapX, height, 0, rightWidth + screenX, screenY, Graphics.TOP | Graphics.LEFT);
      if(levelInfo[4] == 192) {
         levelInfo[4] = 0;
      }

   }

   public static final void drawTileRange(int layer, int tileX, int tileY, int startCol, int endCol, int shift) {
      int[] levelInfo = levelData[layer];
      bufferGraphics = layerBuffers[layer].getGraphics();

      for(int col = startCol; col <= endCol; ++col) {
         int cellRow = shift + col;
         int targetX = cellRow * 16 % 192;
         if(targetX < 0) {
            targetX += 192;
         }

         --cellRow;
         int frame = levelInfo[10];
         if(frame < layerSegments[layer].length - 1 && cellRow >= layerSegments[layer][frame][2]) {
            ++levelInfo[10];
            ++frame;
         } else if(frame > 0 && cellRow < layerSegments[layer][frame - 1][2]) {
            --levelInfo[10];
            --frame;
         }

         short tileOffset = frame == 0?0:layerSegments[layer][frame - 1][2];
         short span = layerSegments[layer][frame][1];
         short srcBaseX = layerSegments[layer][frame][0];
         int srcX = (cellRow - tileOffset) % span + srcBaseX;
         if(srcX < 0) {
            srcX = (srcX - tileOffset) % span + (span + srcBaseX);
         }

         for(int row = 0; row <= levelInfo[3]; ++row) {
            int targetY = (tileY + row - 1) * 16 % (levelInfo[3] * 16);
            int index = srcX + (tileY + row - 1) * levelInfo[2];
            drawTile(layer, index, targetX, targetY);
         }
      }

   }

   public static final void drawTile(int layer, int index, int dx, int dy) {
      if(index >= 0 && index < tileData[layer].length) {
         int tile = tileData[layer][index] & 255;
         int srcX = tile * 16 % tileImages[layer].getWidth();
         int srcY = tile / (tileImages[layer].getWidth() / 16) * 16;
         bufferGraphics.drawRegion(tileImages[layer], srcX, srcY, 16, 16, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
      }
   }

   public static final void updateLayerScroll() {
      for(int i = 0; i < layerCount; ++i) {
         levelData[i][6] += levelData[i][7];
         int position = levelData[i][6] >> 8;
         int deltaX = position - levelData[i][0];
         if(deltaX != 0) {
            levelData[i][4] = deltaX;
         } else {
            levelData[i][4] = 0;
         }

         levelData[i][0] += levelData[i][4];
      }

   }

   public static final void setLayerSpeed(int speed) {
      // Layers other than mainLayer move with parallax: base*alpha/256 + beta. For example,
      // base 256 with alpha 128 and beta 0 gives 128.
      levelData[mainLayer][7] = speed * 16;

      for(int layer = 0; layer < layerCount; ++layer) {
         if(layer != mainLayer) {
            int baseSpeed = levelData[mainLayer][7];
            int layerAlpha = levelData[layer][8];
            int layerBeta = levelData[layer][9];
            levelData[layer][7] = baseSpeed * layerAlpha / 256 + layerBeta;
         }
      }

   }

   public static final void addSprite(int list, Actor sprite) {
      sprite.prevEntity = null;
      sprite.nextEntity = activeEntities[list];
      if(activeEntities[list] != null) {
         activeEntities[list].prevEntity = sprite;
      }

      activeEntities[list] = sprite;
   }

   public static final void removeSprite(int list, Actor sprite) {
      if(sprite.nextEntity != null) {
         sprite.nextEntity.prevEntity = sprite.prevEntity;
      }

      if(activeEntities[list] == sprite) {
         activeEntities[list] = sprite.nextEntity;
      } else if(sprite.prevEntity != null) {
         sprite.prevEntity.nextEntity = sprite.nextEntity;
      }

      sprite.prevEntity = null;
      sprite.nextEntity = null;
   }

   // Lists 7..13 hold the free sprites for lists 0..6.
   public static final Actor recycleSprite(int list) {
      if(list < 7 && list >= 0 && activeEntities[list + 7] != null) {
         Actor sprite = activeEntities[list + 7];
         removeSprite(list + 7, sprite);
         addSprite(list, sprite);
         return sprite;
      } else {
         return null;
      }
   }

   public static final void runScriptStep() {
      Actor spawned = null;
      Actor partner = null;
      Actor sharedEffect = null;
      short linkedType;
      short linkedParam;
      int value;
      if(scriptIndex >= scriptTriggers.length) {
         return;
      }

      // Kind 1 entries wait on a countdown in scriptTimer; a negative count reloads from column 1,
      // so the step fires when it reaches 0.
      if(scriptTriggers[scriptIndex][0] == 1) {
         --scriptTimer;
         if(scriptTimer != 0) {
            if(scriptTimer < 0) {
               scriptTimer = scriptTriggers[scriptIndex][1];
            }

            return;
         }
      }

      if(scriptTriggers[scriptIndex][0] == 0) {
         value = levelData[mainLayer][0] / 16;
         value += 11;
         if(value < scriptTriggers[scriptIndex][1]) {
            return;
         }
      }

      linkedType = -1;
      linkedParam = -1;
      short firstStep = scriptTriggers[scriptIndex][2];
      int endStep = firstStep + scriptTriggers[scriptIndex][3];

      for(int step = firstStep; step < endStep; ++step) {
         switch(eventScript[step][0]) {
         case 0:
         case 7:
            if(eventScript[step][0] == 0 && (spawned = recycleSprite(0)) == null || eventScript[step][0] == 7 && (spawned = recycleSprite(6)) == null) {
               linkedType = -1;
               linkedParam = -1;
               break;
            }

            short type = eventScript[step][1];
            // Linked types are remembered and spawned together with the next entry.
            if((blockData[type][5] & 256) != 0) {
               linkedType = eventScript[step][1];
               linkedParam = eventScript[step][2];
               // the linked entry spawns nothing itself: its actor goes back to the free list
               removeSprite(eventScript[step][0] == 0 ? 0 : 6, spawned);
               addSprite(eventScript[step][0] == 0 ? 7 : 13, spawned);
               break;
            }

            spawned.init(eventScript[step][1], eventScript[step][7], eventScript[step][8], eventScript[step][2], true);
            if(linkedType != -1 && linkedParam != -1) {
               if((partner = recycleSprite(0)) == null) {
                  linkedType = -1;
                  linkedParam = -1;
                  break;
               }

               partner.init(linkedType, eventScript[step][7], eventScript[step][8], linkedParam, true);
               spawned.partner = partner;
               partner.partner = spawned;
               if((spawned.flags & 2) == 0) {
                  spawned.linked = true;
               }

               spawned.flags &= -1025;
               spawned.flags |= 4194304;
               linkedType = -1;
               linkedParam = -1;
            }

            if((spawned.flags & 2) != 0) {
               spawned.flags |= 16384;
            }

            // Column 4 packs fireFlags (bits 0..3), firePeriod (bits 4..10) and previousState (bits
            // 11..15); column 5 packs shotsLeft (low byte) and scriptRepeats (high byte).
            spawned.fireFlags = (byte)(eventScript[step][4] & 15);
            spawned.firePeriod = (byte)((eventScript[step][4] & 2032) >> 4);
            spawned.previousState = (byte)((eventScript[step][4] & 0xf800) >> 11);
            spawned.shotsLeft = (byte)(eventScript[step][5] & 255);
            spawned.scriptRepeats = (byte)((eventScript[step][5] & 0xff00) >> 8);
            spawned.hasBonus = eventScript[step][6];
            --spawned.scriptRepeats;
            if(eventScript[step][0] == 7 && (step + 1 == endStep || eventScript[step + 1][0] != 7)) {
               for(Actor other = activeEntities[6]; other != null; other = other.nextEntity) {
                  if(other != spawned) {
                     other.partner = spawned;
                  }
               }

               spawned.partner = null;
            }

            if(eventScript[step][0] == 0) {
               spawned.effect = createSprite(eventScript[step][3]);
            }

            if(eventScript[step][8] == 10) {
               Actor linkedShip = null;

               for(Actor ship = activeEntities[3]; ship != null; ship = ship.nextEntity) {
                  if(ship.group == spawned.group) {
                     linkedShip = ship;
                  }
               }

               if(linkedShip != null) {
                  spawned.partner = linkedShip;
                  linkedShip.partner = spawned;
                  spawned.posX = linkedShip.posX - (linkedShip.cellWidth << 8);
               }
            }

            if(eventScript[step][0] == 0) {
               ++levelStats[6];
            }
            break;
         case 1:
         case 5:
         default:
            break;
         case 2:
            sharedEffect = createSprite(eventScript[step][6]);
            value = 0;
            short waveSize = eventScript[step][1];
            short leaderIndex = eventScript[step][2];
            short fireMask = eventScript[step][3];

            for(int member = 0; member < waveSize; ++member) {
               if((spawned = recycleSprite(0)) == null) {
                  break;
               }

               spawned.init(eventScript[step][4], eventScript[step][10], eventScript[step][11], eventScript[step][5], true);
               if(linkedType != -1 && linkedParam != -1) {
                  if((partner = recycleSprite(0)) == null) {
                     continue;
                  }

                  partner.init(linkedType, eventScript[step][10], eventScript[step][11], linkedParam, true);
                  spawned.partner = partner;
                  partner.partner = spawned;
                  if((spawned.flags & 2) == 0) {
                     spawned.linked = true;
                  }

                  spawned.flags &= -1025;
                  spawned.flags |= 4194304;
               }

               spawned.groupId = (short)step;
               spawned.spawnOffset = (short)value;
               spawned.fireFlags = (byte)(eventScript[step][7] & 15);
               spawned.firePeriod = (byte)((eventScript[step][7] & 2032) >> 4);
               spawned.previousState = (byte)((eventScript[step][7] & 0xf800) >> 11);
               spawned.shotsLeft = (byte)(eventScript[step][8] & 255);
               spawned.scriptRepeats = (byte)((eventScript[step][8] & 0xff00) >> 8);
               spawned.hasBonus = eventScript[step][9];
               --spawned.scriptRepeats;
               if((fireMask & 1 << member) == 0) {
                  // Members whose bit in the mask is clear lose fireFlags bits 2 and 3.
                  spawned.fireFlags = (byte)(spawned.fireFlags & -13);
               }

               if(member == leaderIndex || (spawned.flags & 2) != 0) {
                  spawned.flags |= 16384;
               }

               value += eventScript[step][12];
               if(member == leaderIndex && groupCount < 6) {
                  groupKeys[groupCount] = (short)step;
                  groupMembersLeft[groupCount] = (byte)waveSize;
                  groupOwners[groupCount] = spawned;
                  ++groupCount;
                  ++levelStats[3];
               }

               spawned.effect = sharedEffect;
               ++levelStats[6];
            }

            linkedType = -1;
            linkedParam = -1;
            break;
         case 3:
            sharedEffect = createSprite(eventScript[step][6]);
            short lineSize = eventScript[step][1];
            short lineLeader = eventScript[step][2];
            short lineFireMask = eventScript[step][3];
            int spawnX = eventScript[step][10];
            int spawnY = eventScript[step][11];

            for(int member = 0; member < lineSize; ++member) {
               if((spawned = recycleSprite(0)) == null) {
                  break;
               }

               spawned.init(eventScript[step][4], spawnX, spawnY, eventScript[step][5], true);
               if(linkedType != -1 && linkedParam != -1) {
                  if((partner = recycleSprite(0)) == null) {
                     continue;
                  }

                  partner.init(linkedType, spawnX, spawnY, linkedParam, true);
                  spawned.partner = partner;
                  partner.partner = spawned;
                  if((spawned.flags & 2) == 0) {
                     spawned.linked = true;
                  }

                  spawned.flags &= -1025;
                  spawned.flags |= 4194304;
               }

               spawned.groupId = (short)step;
               spawned.fireFlags = (byte)(eventScript[step][7] & 15);
               spawned.firePeriod = (byte)((eventScript[step][7] & 2032) >> 4);
               spawned.previousState = (byte)((eventScript[step][7] & 0xf800) >> 11);
               spawned.shotsLeft = (byte)(eventScript[step][8] & 255);
               spawned.scriptRepeats = (byte)((eventScript[step][8] & 0xff00) >> 8);
               spawned.hasBonus = eventScript[step][9];
               --spawned.scriptRepeats;
               if((lineFireMask & 1 << member) == 0) {
                  spawned.fireFlags = (byte)(spawned.fireFlags & -13);
               }

               if(member == lineLeader || (spawned.flags & 2) != 0) {
                  spawned.flags |= 16384;
               }

               spawnX += eventScript[step][12];
               spawnY += eventScript[step][13];
               if(member == lineLeader && groupCount < 6) {
                  groupKeys[groupCount] = (short)step;
                  groupMembersLeft[groupCount] = (byte)lineSize;
                  groupOwners[groupCount] = spawned;
                  ++groupCount;
                  ++levelStats[3];
               }

               spawned.effect = sharedEffect;
               ++levelStats[6];
            }

            linkedType = -1;
            linkedParam = -1;
            break;
         case 4:
            messageText = eventScript[step][2];
            messagePageCount = (byte)eventScript[step][1];
            portraitSprite = eventScript[step][3];
            portraitSequence = eventScript[step][4];
            gameState = 37;
            paused = true;
            break;
         case 6:
            spawned = recycleSprite(3);
            sharedEffect = createSprite(eventScript[step][3]);
            if(spawned == null) {
               break;
            }

            spawned.init(eventScript[step][1], eventScript[step][4], eventScript[step][5], -1, true);
            spawned.speedX = eventScript[step][2];
            spawned.frameIndex = 0;
            spawned.visible = false;
            value = spawned.animation.sequence * 4;
            // Reads a 13-bit little-endian frame number from the sequence table; byte 4 of its
            // 6-byte record gives the width used as cellWidth.
            int frameEntry = (spawned.animation.sprite.sequenceTable[value] & 255 | (spawned.animation.sprite.sequenceTable[value + 1] & 255) << 8) & 8191;
            if(blockData[eventScript[step][1]][0] == 23) {
               spawned.cellWidth = 0;
            } else {
               spawned.cellWidth = spawned.animation.sprite.frameTable[frameEntry * 6 + 4] & 255;
            }

            int chainLength = 0;

            // Shift the following sprites of the same group by this sprite's width.
            Actor cursor;
            for(cursor = spawned; cursor.nextEntity != null && cursor.nextEntity.group == cursor.group; ++chainLength) {
               cursor.nextEntity.posX -= spawned.cellWidth << 8;
               cursor = cursor.nextEntity;
            }

            if(step == endStep - 1 || eventScript[step + 1][0] != 6 || eventScript[step][4] != eventScript[step + 1][4]) {
               spawned.hits = chainLength | 128;
            }

            spawned.effect = sharedEffect;
            break;
         case 8:
         case 9:
            value = eventScript[step][1];
            if(eventScript[step][0] == 8) {
               if(difficulty == 1) {
                  value -= 1 * value >> 3;
               } else if(difficulty == 2) {
                  value -= 1 * value >> 2;
               }
            }

            timeLeft += value;
            if(eventScript[step][0] == 9) {
               nextRound();
               messageTimer = (short)value;
            }
         }
      }

      ++scriptIndex;
   }

			
//	Creates a hidden drop from the given blockData row.
	public static final Actor createSprite(final int type){
		if(type==-1)return null;
		Actor actor=recycleSprite(5);
		if(actor==null)return null;
		actor.init(type,0,0,blockData[type][4],true);
		actor.flags|=0x80000000;
		actor.inactive=true;
		return actor;
	}

//	Ends the current level and moves on to the next one. On odd levels the
//	actors without flag 0x2000 are counted into levelStats[5].
	public static final void nextRound(){
		if((levelIndex&1)==0)
			gameState=43;
		else{
			gameState=45;
			for(Actor actor=activeEntities[0];actor!=null;actor=actor.nextEntity)
				if((actor.flags&0x2000)==0)levelStats[5]++;
		}
		hudRedraw=0;
		levelIndex++;
		commandCursor=0;
		stateStep=1;
		commandIndex=0;
		menuSelection=0;
		if(levelIndex>maxLevel)maxLevel=levelIndex;
	}
	
//	Moves and draws the flying time bonuses, then redraws the parts
//	of the heads-up display flagged in hudRedraw.
	public static final void drawHud(){
		int i=0;
		int j=0;
		screenGraphics.setClip(0,14,176,176);
		for(i=0;i<flyingItemCount;i++){
			if(itemDelays[i]>=0){
				itemDelays[i]--;
				screenGraphics.drawImage(frameImages[58][0],itemPositions[i][0],itemPositions[i][1],Graphics.TOP|Graphics.LEFT);
			}else{
				if(itemPositions[i][0]<144)
					itemPositions[i][0]+=itemVelocities[i][0];
				if(itemPositions[i][1]>14)
					itemPositions[i][1]+=itemVelocities[i][1];
				screenGraphics.drawImage(frameImages[54+itemTypes[i]][0],itemPositions[i][0],itemPositions[i][1],Graphics.TOP|Graphics.LEFT);
				if(itemPositions[i][0]>=144&&itemPositions[i][1]<=14){
					levelStats[4]+=itemTypes[i]+2;
					addTime(itemTypes[i]+2);
					// the item reached the timer: shift the remaining ones down
					if(i<--flyingItemCount){
						for(j=i;j<flyingItemCount;j++){
							itemPositions[j][0]=itemPositions[j+1][0];
							itemPositions[j][1]=itemPositions[j+1][1];
							itemVelocities[j][0]=itemVelocities[j+1][0];
							itemVelocities[j][1]=itemVelocities[j+1][1];
							itemTypes[j]=itemTypes[j+1];
							itemDelays[j]=itemDelays[j+1];
						}
						i--;
					}
				}
			}
		}
		if(timeLeft%16==0)hudRedraw|=0x0004;
		// When the message countdown passes from 0 to -1, hudRedraw is set to 0xFF so the whole
		// display is redrawn and the message is cleared.
		if(messageTimer>=0){messageTimer--;hudRedraw|=0x0008;if(messageTimer==-1)hudRedraw=0xFF;}
		if(heat<0)hudRedraw|=0x0002;
		if((hudRedraw&0xFF)!=0){
			screenGraphics.setClip(0,0,176,220);
				if((hudRedraw&0x0100)==0x0100){
					screenGraphics.setColor(0xFF0000);
					screenGraphics.fillRect(0,0,176,14);
					screenGraphics.fillRect(0,178+12,176,50);
				}
				if((hudRedraw&0xFF)==0xFF){
					if((hudRedraw&0x0100)==0x0100){
						screenGraphics.setColor(0xFF0000);
					}else{
						screenGraphics.setColor(0x000000);
					}
					screenGraphics.fillRect(0,0,176,14);
					screenGraphics.fillRect(0,178+12,176,50);
				}
				if((hudRedraw&0x8)!=0)
					drawMessage();	
				if((hudRedraw&0xFF)==0xFF){
	loader.sprite=sprites[31];
	loader.setSequence(2);
	loader.paintAt(169,219);
	loader.sprite=sprites[1];
	loader.setSequence(8);
				}
				if((hudRedraw&0x2)!=0)
					drawHeatBar();
				if((hudRedraw&0x1)!=0){
					if((hudRedraw&0x0100)==0x0100){
						screenGraphics.setColor(0xFF0000);
					}else{
						screenGraphics.setColor(0x000000);
					}
					screenGraphics.fillRect(44,-1,36+20+34,14+1);
					font.sprite=sprites[0];
					drawNumber(score,0,44,-1,Graphics.TOP|Graphics.LEFT);
				}
				if((hudRedraw&0x4)!=0){
					if((hudRedraw&0x0100)==0x0100){
						screenGraphics.setColor(0xFF0000);
					}else{
						screenGraphics.setColor(0x000000);
					}
					screenGraphics.fillRect(180-52,-1,36+4,12);
						i=timeLeft/16;
						charBuffer[0]=(byte)((i/100)%10+48);
						charBuffer[1]=(byte)((i/10)%10+48);
						charBuffer[2]=(byte)(i%10+48);
						charBuffer[3]=115;
						// The low-time warning is raised only once per run of low time, because
						// messageId stays 33 while that warning is showing.
						if(i<=10&&messageId!=33){
							showMessage(33);
						}
						font.sprite=sprites[0];
						drawTextBytes(charBuffer,0,180-13,-1,Graphics.TOP|Graphics.RIGHT);
				}
				if((hudRedraw&0x10)!=0){
					if((hudRedraw&0x0100)==0x0100){
						screenGraphics.setColor(0xFF0000);
					}else{
						screenGraphics.setColor(0x000000);
					}
					screenGraphics.fillRect(-2,0,36,14);
					loader.sprite=sprites[31];
					loader.setSequence(0);
					for(i=0;i<strikeCount;i++)
						loader.paintAt(4+i*12,5);
					loader.sprite=sprites[1];
					loader.setSequence(8);
				}
			// Resetting hudRedraw here means the redraw flags only last one frame; callers set them
			// again whenever something changes.
			hudRedraw=0;
		}
	}
	
//	adds the given value to the score and marks the score for redraw.
	public static final void addScore(int value){
		score+=value;
		hudRedraw|=0x0001;
	}
	
//	increases the strike count up to three and marks it for redraw.
	public static final void addStrike(){
		strikeCount++;
		if(strikeCount>3){
			strikeCount=3;
			return;
		}
		hudRedraw|=0x0010;
	}
	
//	increases the heat level, saturating at 25.
	public static final void increaseHeat(){
		if(heat<0)heat=0;
		heat+=2;
		if(heat>25)
			heat=25;
		hudRedraw|=0x0002;
		if(updateHeatBand())
			showMessage(29);
	}
	
//	recomputes the band of the heat level; returns true when it changed.
	public static final boolean updateHeatBand(){
		// heatBand holds the heat band 0..5; the thresholds must match those in decreaseHeat and
		// the band widths in drawHeatBar.
		byte previousBand=heatBand;
		if(heat<4)
			heatBand=0;
		else if(heat<7)
			heatBand=1;
		else if(heat<11)
			heatBand=2;
		else if(heat<15)
			heatBand=3;
		else if(heat<20)
			heatBand=4;
		else
			heatBand=5;
		if(previousBand!=heatBand)
			return true;
		else
			return false;
	}
	
//	decreases the heat level; going below -6 ends the game.
	public static final void decreaseHeat(){
		heat--;
		if(heat<-6){
			gameState=39;
			return;
		}
		hudRedraw|=0x0002;
		if(heat==3||heat==6||heat==10||heat==14||heat==19){
			heatBand--;
			showMessage(30);
		}
	}
	
//	Draws the heat gauge: six coloured bands filled up to the heat level.
//	Below zero the empty cells blink yellow.
	public static final void drawHeatBar(){
		int width=0;
		int color=0x000000;
		screenGraphics.setColor(0x000000);
		screenGraphics.fillRect(3,193,58,6);
		screenGraphics.setColor(0xA0A0A0);
		screenGraphics.drawRect(3,193,58,6);
		int offset=0;
		for(int i=0;i<6;i++){
			switch(i){
				case 0:
					color=0xFFFFFF;
					width=3;
					break;
				case 1:
					color=0xFFF5A7;
					width=3;
					break;
				case 2:
					color=0xFFED64;
					width=4;
					break;
				case 3:
					color=0xFFB60D;
					width=4;
					break;
				case 4:
					color=0xF8893F;
					width=5;
					break;
				case 5:
					color=0xFF0000;
					width=6;
					break;
				default:
					break;
			}
			// heat+6 maps the range -6..0 onto the six bands, so cells drawn in grey, or
			// blinking below zero, show how much room is left before the game ends.
			if(i<heat+6){
				if(heat<0){
					if((timeLeft&0x0004)!=0)
						screenGraphics.setColor(0xFFFF00);
					else
						screenGraphics.setColor(0x000000);					
				}else{
					screenGraphics.setColor(0x505050);
				}
				screenGraphics.fillRect(offset*2+2+i+3,195,width*2,3);
			}
			screenGraphics.setColor(color);				
			for(int k=offset;(k<heat)&&(k<offset+width);k++)
				screenGraphics.fillRect(k*2+2+i+3,195,2,3);
			offset+=width;
		}
	}
	
//	increases the remaining time by the specified amount, updating
//	the internal timer and refreshing the timer display.
	public static final void addTime(final int time){
		timeLeft+=time*16;
		hudRedraw|=0x0004;
	}
	
//	decreases the remaining time by the given amount, clamping
//	the timer to zero to avoid negative values.
	public static final void subtractTime(final int time){
		timeLeft=timeLeft-time*16;
		if(timeLeft<0)timeLeft=0;
		hudRedraw|=0x0004;
	}
	
//	spawns a time bonus flying from the given coordinates towards the timer.
//	At most six are active; the start position is clamped to the screen.
	public static final void addItem(final byte type,int x,int y){
		if(flyingItemCount<6){
			itemPositions[flyingItemCount][0]=x<114?x:114;
			itemPositions[flyingItemCount][1]=y<178?y:178;
			itemVelocities[flyingItemCount][0]=(byte)((144-itemPositions[flyingItemCount][0])/29+2);
			itemVelocities[flyingItemCount][1]=(byte)((14-itemPositions[flyingItemCount][1])/36-2);
			itemTypes[flyingItemCount]=type;
			itemDelays[flyingItemCount]=8;
			flyingItemCount++;
		}
	}
	
//	show a message at the bottom of the screen.
	public static final void showMessage(final int id){
		messageId=id;
		messageTimer=8;
		hudRedraw|=0x0008;
		if((hudRedraw&0x0100)==0x0100){
			hudRedraw&=0x00FF;
			hudRedraw|=0xFF;
		}
	}
	
//	draw message.
	public static final void drawMessage(){
		hudRedraw&=0x00FF;
		if(messageTimer<0)messageId=-1;
		if(messageId>=0){
			if((messageTimer&0x0002)==0x0002){
				switch(messageId){
					case 25:case 33:
						screenGraphics.setColor(0xFF0000);
						hudRedraw|=0x0100;
						break;
					case 26:
						screenGraphics.setColor(0xA5A4A3);
						break;
					case 27:
						screenGraphics.setColor(0x0021FF);
						break;
					case 28:
						screenGraphics.setColor(0xFF007D);
						break;
					case 29:
						screenGraphics.setColor(0xBD03BD);
						break;
					case 30:
						screenGraphics.setColor(0xFF0000);
						break;
					case 31:case 32:case 34:
						screenGraphics.setColor(0xFAFA00);
						break;
					case 35:
						screenGraphics.setColor(0xFAD500);
						break;
					case 36:
						screenGraphics.setColor(0xFAAF00);
						break;
					case 37:
						screenGraphics.setColor(0xFA8600);
						break;
					case 38:
						screenGraphics.setColor(0xFA6400);
						break;
					default:
						break;
				}
			}else{
				screenGraphics.setColor(0x000000);
			}
			if(messageId==25||messageId==33){
				hudRedraw|=0xFF;	
				screenGraphics.fillRect(0,0,176,14);
				screenGraphics.fillRect(0,190,176,30);
			}
			screenGraphics.fillRect(8,202,176-2*8,12);
			font.sprite=sprites[0];
			drawTextBytes(texts[messageId],0,88,206,Graphics.HCENTER|Graphics.VCENTER);	
		}else{
			screenGraphics.setColor(0x000000);
			screenGraphics.fillRect(8,202,176-2*8,12);
		}
	}
	
//	draws an animated dotted line from the player towards the target point.
	public static final void drawAimLine(){
		int i=0;
		// Positions are 8-bit fixed point; because + binds tighter than <<, the sum of x and
		// subPos is shifted, not only subPos.
		int dotX=player.x+player.subPos[0]<<8;
		int dotY=player.y+player.subPos[1]<<8;
		int angle=atan2Angle((targetX<<8)-dotX,(targetY<<8)-dotY);
		int deltaX=sinOf(angle)*4096>>8;
		int deltaY=cosOf(angle)*4096>>8;
		for(i=0;i<11;i++){
			dotX+=deltaX;
			dotY+=deltaY;
			int w;
			int h;
			// aimPhase moves a three-dot highlight along the line; the offsets of -3 and -2
			// centre the bigger dots on the path.
			if(i==aimPhase||i==aimPhase+2){
				screenGraphics.setColor(0xFF67FF);
				w=3;
				h=3;
				dotX-=3;
				dotY-=3;
			}else if(i==aimPhase+1){
				screenGraphics.setColor(0xFFFFFF);
				w=4;
				h=4;
				dotX-=2;
				dotY-=2;
			}else{
				screenGraphics.setColor(0x921AA6);
				w=2;
				h=2;
			}
			screenGraphics.fillRect(dotX>>8,dotY>>8,w,h);
		}
		screenGraphics.setColor(0x000000);
		if(blink){
			aimPhase++;
			if(aimPhase==11)aimPhase=0;
		}		
	}
	
//	records a key press; keys still held are marked as released (negative).
	public final void keyPressed(final int keyCode){
		final byte button=keyToButton(keyCode);
		if(keyCodes[button]>0)return;
		byte previous=keyCodes[button];
		for(byte b=0;b<10;b++){
			if(keyCodes[b]>0)keyCodes[b]*=-1;
		}
		keyCodes[button]=previous;
		if(keyCodes[button]<0)keyCodes[button]=0;
		if(keyCodes[button]<126)keyCodes[button]++;
	}
	
//	get repeated key.
	public final void keyRepeated(final int keyCode){keyPressed(keyCode);}
	
//	get released key.
	public final void keyReleased(final int keyCode){
		final byte button=keyToButton(keyCode);
		if(keyCodes[button]>0)keyCodes[button]*=-1;
	}
	
//	maps a key code to its slot in keyCodes.
	private byte keyToButton(final int keyCode){
		if((keyCode==KEY_NUM7||keyCode==KEY_NUM9)&&gameState==33)
			return 0;
		switch(keyCode){
			case -7:return 8;
			case -6:return 9;
			case KEY_POUND:return 0;
			case KEY_STAR:return 0;
			case KEY_NUM0:return 0;
			case KEY_NUM1:return 2;
			case KEY_NUM2:return 6;
			case KEY_NUM3:return 3;
			case KEY_NUM4:return 5;
			case KEY_NUM5:return 1;
			case KEY_NUM6:return 4;
			case KEY_NUM7:return 3;
			case KEY_NUM8:return 7;
			case KEY_NUM9:return 2;
			default:
				switch(getGameAction(keyCode)){
					case UP:return 6;
					case LEFT:return 5;
					case RIGHT:return 4;
					case DOWN:return 7;
					case FIRE:return 1;
					default:return 0;
				}
		}
	}
	
//	clear pressed keys.
	public static final void clearKeys(){
		int i;
		for(i=0;i<10;i++)keyCodes[i]=0;
	}
	
//	Reads the character index tables of the two fonts from FONT.pak.
	public static final void loadFont(){
		int i,j;
		short charCount;
		charIndex=new short[2][];
		charWidths=new short[2][3];
		openArchive("/FONT.pak");
		seekEntry(0);
		try{
			for(i=0;i<2;i++){
				charCount=(short)(dataStream.read()&0xFF|(dataStream.read()&0xFF)<<8);
				charIndex[i]=new short[(dataStream.read()&0xFF|(dataStream.read()&0xFF)<<8)+1];
				for(j=0;j<3;j++)
					charWidths[i][j]=(short)(dataStream.read()&0xFF|(dataStream.read()&0xFF)<<8);
				for(j=0;j<charIndex[i].length;j++)charIndex[i][j]=-1;
				for(j=0;j<charCount;j++)charIndex[i][dataStream.read()&0xFF|(dataStream.read()&0xFF)<<8]=(short)j;
			}
		}catch(Exception e){}
	}
	
//	load stage.
	public static final void loadStage(final int num){
		int i,j;
		switch(num){
			case 0:
				font.highlight=1;
				buildTextImage("+2 s",54);
				buildTextImage("+3 s",55);
				buildTextImage("+4 s",56);
				buildTextImage("+5 s",57);
				buildTextImage(new String(texts[24]),58);
				font.highlight=0;
				itemPositions=new int[6][2];
				itemVelocities=new byte[6][2];
				itemTypes=new byte[6];
				itemDelays=new byte[6];
				frameImages[0][1]=null;
				frameImages[40][0]=null;
				frameImages[41][0]=null;
				frameImages[42][0]=null;
				frameImages[43][0]=null;
				for(i=0;i<1;i++)frameImages[26][i]=null;
				if(sprites[26]!=null)sprites[26].release();				
				loader.sprite=null;
				loader.textLines=null;
				System.gc();
				break;
			case 1:
				cachedLevelData=levelData;
				loadLevel();
				break;
			case 2:
				if(activeEntities==null){
					activeEntities=new Actor[14];
				}
				
				if(decor==null){
					decor=new Actor[10];
				}
				for(i=0;i<10;i++){
					if(decor[i]==null)
						decor[i]=new Actor(5);
					decor[i].inUse=false;
					addSprite(12,decor[i]);
				}
				if(enemies==null){
					enemies=new Actor[2*9];
				}
				for(i=0;i<18;i++){
					if(enemies[i]==null){
						enemies[i]=new Actor(7);
					}
					enemies[i].inUse=false;
					addSprite(7,enemies[i]);
				}				
				
				if(bullets==null){
					bullets=new Actor[12];
				}
				for(i=0;i<12;i++){
					if(bullets[i]==null){
						bullets[i]=new Actor(5);
					}
					bullets[i].inUse=false;
					addSprite(8,bullets[i]);
				}
				
				if(particles==null){
					particles=new Actor[50-10];
				}
				for(i=0;i<40;i++){
					if(particles[i]==null){
						particles[i]=new Actor(5);
					}
					particles[i].inUse=false;
					addSprite(9,particles[i]);
				}
								
				if(coins==null){
					coins=new Actor[16];
				}
				for(i=0;i<16;i++){
					if(coins[i]==null){
						coins[i]=new Actor(2);
					}
					coins[i].inUse=false;
					addSprite(10,coins[i]);
				}
				
				if(bombs==null){
					bombs=new Actor[6];
				}
				for(i=0;i<6;i++){
					if(bombs[i]==null){
						bombs[i]=new Actor(2);
					}
					bombs[i].inUse=false;
					addSprite(11,bombs[i]);
				}
				
				if(pickups==null){
					pickups=new Actor[10];
				}
				for(i=0;i<10;i++){
					if(pickups[i]==null){
						pickups[i]=new Actor(15);
					}
					pickups[i].inUse=false;
					addSprite(13,pickups[i]);
				}
				// keep the previous resources cached and allocate fresh tables
				j=levelData.length;
				cachedTilesets=tileImages;
				tileImages=new Image[j];
				cachedTilemaps=layerBuffers;
				layerBuffers=new Image[j];
				cachedTileData=tileData;
				tileData=new byte[j][];
				cachedSprites=frameImages;
				frameImages=new Image[59][];
				frameImages[0]=cachedSprites[0];
				frameImages[29]=cachedSprites[29];
				frameImages[41]=cachedSprites[41];
				for(i=54;i<59;i++)frameImages[i]=cachedSprites[i];
				cachedAnimations=sprites;
				sprites=new Animation[39];
				sprites[0]=cachedAnimations[0];
				sprites[29]=cachedAnimations[29];
				cachedScripts=actorScripts;
				actorScripts=new short[76][][];
				cachedScriptBytes=scriptBytes;
				scriptBytes=new byte[76][];
				groupKeys=new short[6];
				groupMembersLeft=new byte[6];
				groupOwners=new Actor[6];
				break;
			case 3:
				loadMathTables();
				break;
			default:
				break;
		}			
	}

    public static final boolean openArchive(String path)
    {

	if(path == resourcePath)
	    return true;
	resourcePath = path;
	if(archivePos != -1)
	    closeArchive();
	try
	{
	    dataStream = resourcePath.getClass().getResourceAsStream(path);
	    // Header: entry count, then one little-endian offset per entry
	    entryCount = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8;
	    headerSize = 2 + (entryCount << 2);
	    entryOffsets = new int[entryCount];
	    entryLengths = new int[entryCount];
	    for(int i = 0; i < entryCount; i++)
	    {
		entryOffsets[i] = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8 | (dataStream.read() & 0xff) << 16 | (dataStream.read() & 0xff) << 24;
		if(i != 0)
		    entryLengths[i - 1] = entryOffsets[i] - entryOffsets[i - 1];
	    }

	    dataStream.close();
	    dataStream = null;
	    System.gc();

	    return true;
	} catch(Exception exception)
	{
	    return false;
	}
    }

    public static final byte[] readEntry(int entry, byte[] data)
    {

	if(entry < 0 || entry >= entryCount)
	    return null;
	seekEntry(entry);
	try
	{
	    // With no data supplied, one is sized from the table. For the last entry this is an
	    // empty array, because its length is 0.
	    if(data == null)
		data = new byte[entryLengths[entry]];
	    new DataInputStream(dataStream).readFully(data);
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
	return data;
    }

    public static final void seekEntry(int entry)
    {

	if(entry < 0 || entry >= entryCount)
	    return;

	int position = entryOffsets[entry] + headerSize;



	byte[] chunk = new byte[1024];
	try
	{
	    dataStream = resourcePath.getClass().getResourceAsStream(resourcePath);
	    for(; position > 1024; position -= 1024)
		new DataInputStream(dataStream).readFully(chunk, 0, 1024);

	    if(position > 0)
		new DataInputStream(dataStream).readFully(chunk, 0, position);

	    System.gc();

	    return;
	} catch(Exception exception)
	{
	    return;
	}
    }

    public static final void buildTextImage(String text, int slot)
    {
	int width = 30;
	int height = 10;
	int textWidth = 0;

	if(slot == 58)
	    width = 60;
	Image image = Image.createImage(width, height);
	Graphics g = screenGraphics;
	// drawText renders into screenGraphics, so it is pointed at the scratch image here and
	// restored at the end.
	screenGraphics = image.getGraphics();
	screenGraphics.setColor(0);
	screenGraphics.fillRect(0, 0, width, height);

	int pixels[] = new int[width * height];
	drawText(text, 0, 0, -2, Graphics.TOP | Graphics.LEFT);
	image.getRGB(pixels, 0, width, 0, 0, width, height);
	// This finds the rightmost column holding any non-black pixel. The output keeps columns 0 to
	// textWidth-1, so that column itself is not copied.
	for(int x = 0; x < width; x++)
	{
	    for(int y = 0; y < height; y++)
		if((pixels[y * width + x] & 0xffffff) != 0 && x > textWidth)
		    textWidth = x;

	}

	int trimmed[] = new int[textWidth * height];
	for(int column = 0; column < textWidth; column++)
	{
	    for(int row = 0; row < height; row++)
		if((pixels[row * width + column] & 0xffffff) == 0)
		    trimmed[row * textWidth + column] = pixels[row * width + column] & 0xffffff;
		else
		    trimmed[row * textWidth + column] = pixels[row * width + column] | 0xff000000;

	}

	frameImages[slot][0] = null;
	frameImages[slot][0] = Image.createRGBImage(trimmed, textWidth, height, true);
	screenGraphics = g;
    }

    public static final Image loadSprite(String path, int entry, int variant, int flags)
    {
	return readSpriteFrame(path, entry, variant, flags, 0);
    }

    public static final Image readSpriteFrame(String path, int entry, int variant, int flags, int param)
    {
	Image image;
	try
	{
	    openArchive(path);
	    if(archivePos == -1)
		seekEntry(entry);
	    else
		skipToEntry(entry);

	    int headLength = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8;
	    int tailLength = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8;
	    int chunkLength = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8;
	    byte data[] = new byte[(headLength + chunkLength + tailLength)];
	    if(dataStream.read(data, 0, headLength) != headLength)
		return null;
	    // The tail is read ahead of the chunk into its final position, leaving a gap of chunkLength
	    // bytes for the chunk.
	    if(dataStream.read(data, headLength + chunkLength, tailLength) != tailLength)
		return null;
	    // This is the number of chunk variants stored. The variant exists only if variant <=
	    // variantCount, otherwise null is returned.
	    int variantCount = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8;
	    // When archivePos is not -1 it tracks the stream position across entries, adding this
	    // entry's full size. Example: head 100, tail 20, chunk 30, variant = 1 gives 100 + 20 + 60 +
	    // 8 = 188.
	    if(archivePos != -1)
		archivePos += headLength + tailLength + chunkLength * (variant + 1) + 8;
	    if(variantCount < variant)
		return null;
	    if(variant != 0)
		dataStream.skip(variant * chunkLength);
	    if(dataStream.read(data, headLength, chunkLength) != chunkLength)
		return null;
	    image = Image.createImage(data, 0, headLength + chunkLength + tailLength);
	    // Flag bit 1 alone stores the frame in slot 0. Bits 1 and 2 together store it in the
	    // variant's slot. Without bit 1 the frame is only returned.
	    if((flags & 1) != 0 && (flags & 2) == 0)
	    {
		for(int slot = 0; slot < 1; slot++)
		    frameImages[entry][slot] = image;

	    } else
	    if((flags & 1) != 0 && (flags & 2) != 0)
		frameImages[entry][variant] = image;
	} catch(Exception _ex)
	{
	    return null;
	}
	// In streaming mode (archivePos != -1) the stream stays open for the next entry.
	if(archivePos == -1)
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

    public static final void loadCommand(int command)
    {
	int opcode = levelCommands[command * 2] & 0x1f;
	byte value = levelCommands[command * 2 + 1];
	int param = (levelCommands[command * 2] & 0xe0) >> 5 & 0x1f;
	switch(opcode)
	{
	case 0:
	    layerTilesets[commandIndex] = value;
	    if(tileImages[commandIndex] != null)
	    {
		return;
	    } else
	    {
		tileImages[commandIndex] = loadSprite("/TILESET.pak", value, 0, 0);
		return;
	    }

	case 1:
	    layerTilemaps[commandIndex] = value;
	    if(value != -1)
	    {
		if(tileData[commandIndex] != null)
		{
		    commandIndex++;
		    return;
		} else
		{
		    loadTilemapFile("/TILEMAP.pak", commandIndex, value);
		    layerBuffers[commandIndex] = Image.createImage(192, levelData[commandIndex][3] * 16);
		}
	    } else
	    {
		levelData[commandIndex][2] = tileImages[commandIndex].getWidth() / 16;
		levelData[commandIndex][3] = tileImages[commandIndex].getHeight() / 16;
		tileData[commandIndex] = null;
		layerBuffers[commandIndex] = null;
	    }
	    commandIndex++;
	    return;

	case 2:
	    if(sprites[value] != null)
	    {
		return;
	    } else
	    {
		sprites[value] = new Animation();
		openPackFile("/ANIM.pak");
		sprites[value].init(value);
		return;
	    }

	case 3:
	    if(frameImages[value][0] != null)
	    {
		return;
	    } else
	    {
		openPackFile("/SPRITE.pak");
		// Sprites 2, 3 and 25 choose their variant from spriteVariants. They fall back to variant 0
		// when the index is past the table.
		if(value == 2 || value == 3 || value == 25)
		{
		    if(roundSixths(levelIndex) < spriteVariants.length)
			frameImages[value][0] = readSpriteFrame("/SPRITE.pak", value, spriteVariants[roundSixths(levelIndex)], 2, param);
		    else
			frameImages[value][0] = readSpriteFrame("/SPRITE.pak", value, 0, 2, param);
		    return;
		} else
		{
		    readSpriteFrame("/SPRITE.pak", value, 0, 1, param);
		    return;
		}
	    }

	case 4:
	    if(actorScripts[value] != null)
	    {
		return;
	    } else
	    {
		openPackFile("/SCRIPT.pak");
		loadScript(value);
		return;
	    }
	}
    }

    public static final void loadTilemapFile(String path, int layer, int entry)
    {

	try
	{
	    openArchive(path);
	} catch(Exception _ex)
	{
	}
	loadTilemap(layer, entry);
    }

    public static final void loadTilemap(int layer, int entry)
    {
	int width = 0;
	int height = 0;
	seekEntry(entry);
	try
	{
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
	    width = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    height = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    levelData[layer][2] = width;
	    levelData[layer][3] = height;
	    tileData[layer] = new byte[width * height];
	    dataStream.read(tileData[layer]);
	} catch(Exception _ex)
	{
	    return;
	} finally
	{
	    try
	    {
		dataStream.close();
		dataStream = null;
	    } catch(Exception exception)
	    {
	    }
	}
    }

    public static final void loadScript(int entry)
    {
	openArchive("/SCRIPT.pak");
	if(archivePos == -1)
	    seekEntry(entry);
	else
	    skipToEntry(entry);
	try
	{
	    // There are recordCount records of four 16-bit values. Fields 1 to 3 of each give the byte
	    // counts that follow all the records.
	    short recordCount = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    int byteCount = 0;
	    short script[][] = new short[recordCount][];
	    for(int record = 0; record < recordCount; record++)
	    {
		script[record] = new short[4];
		script[record][0] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		script[record][1] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		script[record][2] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		script[record][3] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		byteCount = byteCount + script[record][1] + script[record][2] + script[record][3];
	    }

	    byte bytes[] = new byte[byteCount];
	    dataStream.read(bytes);
	    if(archivePos != -1)
		archivePos += 2 + recordCount * 8 + byteCount;
	    scriptBytes[entry] = bytes;
	    actorScripts[entry] = script;
	} catch(Exception exception)
	{
	}
	if(archivePos == -1)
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

    public static final byte[][] loadText(int entry)
    {
	byte lines[][] = null;
	openArchive("/TEXT.pak");
	seekEntry(entry);
	try
	{
	    short lineCount = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    lines = new byte[lineCount][];
	    for(int index = 0; index < lineCount; index++)
	    {
		short length = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		byte line[] = new byte[length];
		dataStream.read(line);
		lines[index] = line;
	    }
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
	return lines;
    }

    public static final void loadMathTables()
    {
	try
	{
	    openArchive("/MATH.pak");
	    seekEntry(0);
	    sinTable = new int[257];
	    for(int i = 0; i < 257; i++)
		sinTable[i] = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8 | (dataStream.read() & 0xff) << 16 | (dataStream.read() & 0xff) << 24;
	    try
	    {
		dataStream.close();
		dataStream = null;
	    } catch(Exception exception)
	    {
	    }
	    sinTable[128] = -256;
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
	sinTable = null;
	cosTable = null;
	atanTable = null;
    }

    public static final void loadLevel()
    {

	openArchive("/LEVEL.pak");
	seekEntry(levelIndex);
	try
	{
	    int count = dataStream.read();
	    levelCommands = new byte[count * 2];
	    dataStream.read(levelCommands);
	    short layers = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    layerCount = layers;
	    levelData = new int[layers][];
	    for(int layer = 0; layer < layers; layer++)
		levelData[layer] = new int[11];

	    short main = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    mainLayer = main;
	    layerSegments = new short[layers][][];
	    for(int layer = 0; layer < layers; layer++)
	    {
		short speed = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		short parallaxAdd = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		// The main layer stores its value in slot 7. Every other layer stores it in
		// slot 8.
		if(layer == main)
		{
		    levelData[layer][7] = speed;
		    levelData[layer][8] = 0;
		} else
		{
		    levelData[layer][8] = speed;
		    levelData[layer][7] = 0;
		}
		levelData[layer][9] = parallaxAdd << 4;
		short segmentCount = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
		layerSegments[layer] = new short[segmentCount][3];
		for(int segment = 0; segment < segmentCount; segment++)
		{
		    for(int field = 0; field < 3; field++)
			layerSegments[layer][segment][field] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

		}

	    }

	    setLayerSpeed(levelData[main][7]);
	    short blockCount = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    blockData = new short[blockCount][8];
	    for(int block = 0; block < blockCount; block++)
	    {
		for(int column = 0; column < 8; column++)
		    blockData[block][column] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

	    }

	    short effectCount = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    scriptTriggers = new short[effectCount][4];
	    for(int effect = 0; effect < effectCount; effect++)
	    {
		for(int field = 0; field < 4; field++)
		    scriptTriggers[effect][field] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

	    }

	    short eventCount = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
	    eventScript = new short[eventCount][];
	    for(int event = 0; event < eventCount; event++)
	    {
			short kind = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
			switch(kind)
			{
			case 0:
			case 7:
			{
			    eventScript[event] = new short[9];
			    eventScript[event][0] = kind;
			    for(int arg = 1; arg <= 8; arg++)
				eventScript[event][arg] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

			    break;
			}

			case 2:
			{
			    eventScript[event] = new short[13];
			    eventScript[event][0] = kind;
			    for(int arg = 1; arg <= 12; arg++)
				eventScript[event][arg] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

			    break;
			}

			case 3:
			{
			    eventScript[event] = new short[14];
			    eventScript[event][0] = kind;
			    for(int arg = 1; arg <= 13; arg++)
				eventScript[event][arg] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

			    break;
			}

			case 4:
			{
			    eventScript[event] = new short[5];
			    eventScript[event][0] = kind;
			    for(int arg = 1; arg <= 4; arg++)
				eventScript[event][arg] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

			    break;
			}

			case 5:
			{
			    eventScript[event] = new short[3];
			    eventScript[event][0] = kind;
			    for(int arg = 1; arg <= 2; arg++)
				eventScript[event][arg] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

			    break;
			}

			case 6:
			{
			    eventScript[event] = new short[6];
			    eventScript[event][0] = kind;
			    for(int arg = 1; arg <= 5; arg++)
				eventScript[event][arg] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);

			    break;
			}

			case 8:
			case 9:
			{
			    eventScript[event] = new short[2];
			    eventScript[event][0] = kind;
			    eventScript[event][1] = (short)(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
			    break;
			}
			}
	    }

	} catch(Exception _ex)
	{
	    return;
	} finally
	{
	    try
	    {
		dataStream.close();
		dataStream = null;
	    } catch(Exception exception)
	    {
	    }
	}
	return;
    }

    public static final void restoreCachedAssets()
    {
	for(int command = 0; command < levelCommands.length / 2; command++)
	{
	    byte opByte = levelCommands[command * 2];
	    int value = levelCommands[command * 2 + 1];
	    switch(opByte & 0x1f)
	    {
	    case 0:
		if(cachedTilesets == null)
		    break;
		for(int cached = 0; cached < layerTilesets.length; cached++)
		    if(value == layerTilesets[cached])
			tileImages[commandIndex] = cachedTilesets[cached];

		break;

	    case 1:
		if(cachedTileData == null)
		{
		    commandIndex++;
		    break;
		}
		if(value != -1)
		{
		    for(int cached = 0; cached < layerTilemaps.length; cached++)
			if(value == layerTilemaps[cached])
			{
			    tileData[commandIndex] = cachedTileData[cached];
			    layerBuffers[commandIndex] = cachedTilemaps[cached];
			    levelData[commandIndex][2] = cachedLevelData[cached][2];
			    levelData[commandIndex][3] = cachedLevelData[cached][3];
			}

		}
		commandIndex++;
		break;

	    case 3:
		if(cachedSprites == null)
		    break;
		if(value == 2 || value == 3 || value == 25)
		{
		    byte variant = 0;
		    if(roundSixths(levelIndex) < spriteVariants.length)
			variant = spriteVariants[roundSixths(levelIndex)];
		    byte previousVariant = 0;
		    if((levelIndex - 1 >= 0) && (roundSixths(levelIndex - 1) < spriteVariants.length))
			previousVariant = spriteVariants[roundSixths(levelIndex - 1)];
		    if(variant != previousVariant)
		    {
			if(value == 2)
			{
			    if(player != null && player.animation != null)
				player.animation.sprite = null;
			} else
			if(value == 3)
			{
			    if(legs != null && legs.animation != null)
				legs.animation.sprite = null;
			} else
			if(beamPart != null && beamPart.animation != null)
			    beamPart.animation.sprite = null;
			frameImages[value] = null;
			break;
		    }
		}
		frameImages[value] = cachedSprites[value];
		break;

	    case 2:
		if(cachedAnimations == null)
		    break;
		sprites[value] = cachedAnimations[value];
		break;

	    case 4:
		if(cachedScripts == null)
		    break;
		actorScripts[value] = cachedScripts[value];
		scriptBytes[value] = cachedScriptBytes[value];
		break;
	    }
	}

    }

    public static final int sinOf(int angle)
    {
	return sinTable[angle & 0xff];
    }

    public static final int cosOf(int angle)
    {
	return cosTable[angle & 0xff];
    }

    public static final int interpolate(int low, int high, int ratio)
    {
	// This is a rational approximation split at ratio = 256. Example: ratio = 256 gives 65536 /
	// (1536 + 432) = 33, so the result is low + 33.
	if(ratio <= 256)
	    return low + (256 * ratio) / (1536 + ((432 * ratio * ratio) / 65536));
	else
	    return high - (int) ((256L * ratio) / (432 + ((6L * ratio * ratio) / 256)));
    }

    /**
     * Returns an angle in 256ths of a turn: 64 on the +dy axis, 128 on the -dx axis, 192 on the -dy
     * axis. Both arguments 0 give 0.
     */
    public static final int atan2Angle(int dx, int dy)
    {
	if(dx > 0)
	{
	    if(dy > 0)
		return interpolate(0, 64, (dy * 256) / dx);
	    return dy != 0 ? 256 - interpolate(0, 64, -(dy * 256) / dx) : 0;
	}
	if(dx == 0)
	{
	    if(dy > 0)
		return 64;
	    return dy != 0 ? 192 : 0;
	}
	if(dy > 0)
	    return 128 - interpolate(0, 64, -(dy * 256) / dx);
	return dy != 0 ? interpolate(128, 192, (dy * 256) / dx) : 128;
    }



    // Archive layout: 2-byte little-endian entry count, then one 4-byte offset per entry,
    // relative to the end of that header.
    public static final boolean openPackFile( String path )
    {
        if ( path == resourcePath && archivePos != -1 )
        {
            return true;
        }

        if ( archivePos == -1 )
        {
            skipBuffer = new byte[1024];
        }

        try
        {
            dataStream.close();
            dataStream = null;
        }
        catch ( Exception ex )
        { }

        archivePos = -1;
        System.gc();
        resourcePath = path;

        try
        {
            dataStream = resourcePath.getClass().getResourceAsStream( path );
            entryCount = dataStream.read() & 0xff | ( dataStream.read() & 0xff ) << 8;
            headerSize = 2 + ( entryCount << 2 );
            entryOffsets = new int[entryCount];
            entryLengths = new int[entryCount];

            for ( int i = 0; i < entryCount; i++ )
            {
                entryOffsets[i] = dataStream.read() & 0xff | ( dataStream.read() & 0xff ) << 8
                        | ( ( dataStream.read() & 0xff ) << 16 | ( dataStream.read() & 0xff ) << 24 );

                if ( i != 0 )
                {
                    entryLengths[i - 1] = entryOffsets[i] - entryOffsets[i - 1];
                }
            }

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

        int target = entryOffsets[entry] + headerSize;

        try
        {
            if ( target >= archivePos )
            {
                int skip = target - archivePos;
                // The position is advanced by the full gap before the reads, which take it whole.
                archivePos += skip;

                for ( ; skip > 1024; skip -= 1024 )
                {
                    new DataInputStream( dataStream ).readFully( skipBuffer, 0, 1024 );
                }

                if ( skip > 0 )
                {
                    new DataInputStream( dataStream ).readFully( skipBuffer, 0, skip );
                }

                return;
            }

            // Seeking backwards: reopen the stream and skip from its start
            try
            {
                dataStream.close();
                dataStream = null;
            }
            catch ( Exception ex )
            { }

            archivePos = -1;
            System.gc();
            dataStream = resourcePath.getClass().getResourceAsStream( resourcePath );
            archivePos = target;

            for ( ; target > 1024; target -= 1024 )
            {
                new DataInputStream( dataStream ).readFully( skipBuffer, 0, 1024 );
            }

            if ( target > 0 )
            {
                new DataInputStream( dataStream ).readFully( skipBuffer, 0, target );
            }
        }
        catch ( Exception ex )
        { }
    }

    public static final void closeArchive()
    {
        try
        {
            dataStream.close();
            dataStream = null;
        }
        catch ( Exception ex )
        { }

        archivePos = -1;
        skipBuffer = null;
        System.gc();
    }

    public static final int roundSixths( int value )
    {
        return ( value + 2 ) / 6;
    }

    public static final void initBolts()
    {
        short delay = 0;
        short xSeed = 88;

        for ( short i = 0; i < boltSegments.length; i++ )
        {
            boltSegments[i][1] = (byte)randomRange( 50, 100 );
            boltSegments[i][0] = (byte)randomRange( 0, 100 );
        }

        for ( short i = 0; i < boltStates.length; i++ )
        {
            boltStates[i][0] = delay;
            delay += (short)randomRange( 0, 7 );
            boltStates[i][1] = (short)randomRange( 10, 25 );
            // Keeps x inside 35..174; e.g. seed 88 gives 88 % 140 + 35 = 123. During the level
            // intro it shifts 44 left.
            boltStates[i][2] = (short)( xSeed % 140 + 35 );

            if ( levelIntro )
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

    // Each active bolt is a jagged line made of boltSegments segments, ending in a short flare
    public static final void drawBolts()
    {
        int totalWeight = 0;

        for ( int i = 0; i < boltSegments.length; i++ )
        {
            totalWeight += boltSegments[i][1];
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

                if ( boltStates[bolt][1] == 0 )
                {
                    boltStates[bolt][1]--;
                    screenGraphics.setColor( 10066329 );
                    thickness = 1;
                }
                else
                {
                    switch ( boltStates[bolt][1] )
                    {
                        case 0:
                            screenGraphics.setColor( 10061977 );
                            break;
                        case 1:
                            screenGraphics.setColor( 10066329 );
                            if ( thickness > 1 )
                            {
                                thickness--;
                            }
                            break;
                        case 2:
                            screenGraphics.setColor( 16777215 );
                            break;
                        case 3:
                        case 4:
                        case 5:
                            screenGraphics.setColor( 16777215 );
                            break;
                        case 6:
                        case 7:
                        case 8:
                            screenGraphics.setColor( 12298941 );
                            if ( thickness > 1 )
                            {
                                thickness--;
                            }
                            break;
                        case 9:
                            screenGraphics.setColor( 16777215 );
                            break;
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            screenGraphics.setColor( 16777215 );
                            break;
                        case 14:
                        case 15:
                        case 16:
                            screenGraphics.setColor( 11184810 );
                            if ( thickness > 1 )
                            {
                                thickness--;
                            }
                            break;
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                            screenGraphics.setColor( 16777215 );
                            break;
                        case 21:
                        case 22:
                        case 23:
                            screenGraphics.setColor( 16777215 );
                            break;
                        case 24:
                            screenGraphics.setColor( 13421789 );
                            if ( thickness > 1 )
                            {
                                thickness--;
                            }
                            break;
                        default:
                            screenGraphics.setColor( 16777215 );
                            break;
                    }
                }

                int width = thickness * 16 / 14;
                int seg;

                for ( seg = 0; seg < boltSegments.length; seg++ )
                {
                    for ( int dx = 0; dx < width; dx++ )
                    {
                        if ( seg == 0 )
                        {
                            screenGraphics.drawLine( x + dx, y, x + dx + scaledBarValue( seg, bolt, amplitude ) * 16 * 2 / 100,
                                    y + height * boltSegments[seg][1] / totalWeight );
                        }
                        else
                        {
                            screenGraphics.drawLine( x + dx + scaledBarValue( seg - 1, bolt, amplitude ) * 16 * 2 / 100 * 3 / 4, y,
                                    x + dx + scaledBarValue( seg, bolt, amplitude ) * 16 * 2 / 100, y + height * boltSegments[seg][1] / totalWeight );
                        }
                    }

                    y += height * boltSegments[seg][1] / totalWeight;
                    x += scaledBarValue( seg, bolt, amplitude ) * 16 * 2 / 100 / 4;
                }

                seg--;
                int tipX = x + scaledBarValue( seg, bolt, amplitude ) * 16 * 2 / 100 * 3 / 4;
                screenGraphics.setColor( 14540287 );

                for ( int row = -1; width > 2 && row < 2; row++ )
                {
                    screenGraphics.drawLine( tipX - width * 5 + row * row * 3, y + row * 2, tipX + width * 5 - row * row * 3, y + row * 2 );
                }

                if ( levelData[mainLayer][7] != 0 && !levelIntro )
                {
                    boltStates[bolt][2] -= width;
                }
            }
        }
    }

     public static final int scaledBarValue( int seg, int bolt, int amplitude )
     {
         int offset = boltSegments[seg][0] / (bolt + 10) + (boltSegments[seg][0] % (bolt + 10)) * (bolt + 10);
         for ( ; offset > 50; offset -= 100 );
         return offset * boltSegments[seg][1] * amplitude / 300;
     }
 




    public static final void loadMusic(int musicId)
    {
        // Accepts 0..10, one id for each of the 11 player slots.
        if ( musicId < 0 || musicId >= 11 )
        {
            return;
        }

        openArchive("/BGM.pak");

        if ( musicPlayers == null )
        {
            musicPlayers = new Player[11];
        }

        byte[] data = readEntry(musicId, null);
        
        try
        {
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            musicPlayers[musicId] = Manager.createPlayer(is,"audio/midi");
            
            musicPlayers[musicId].realize();
        }
        catch(Exception exception)
        {
        }

        System.gc();
    }
	
	
	
    public static final void loadSfx()
    {
        if ( sfxPlayers == null )
        {
            sfxPlayers = new Player[4];
        }

        openArchive("/SFX.pak");
        seekEntry(0);
        
        try
        {
            for ( int i = 0; i < 4; i++)
            {
                byte[] data = new byte[entryLengths[i]];
                new DataInputStream(dataStream).readFully(data);

                ByteArrayInputStream is = new ByteArrayInputStream( data );
                
                sfxPlayers[i] = Manager.createPlayer(is,"audio/midi");
                sfxPlayers[i].realize();
            }
        }
        catch(Exception _ex)
        {
        }

        System.gc();
    }
    
	public static final void startAudio(int musicId, int loopCount, int volume)
    {
        
		if ( !musicEnabled || musicId < 0 || musicId >= 11 )
        {
            return;
        }

        if ( musicPlayers == null || musicPlayers[musicId] == null )
        {
            loadMusic(musicId);
        }

        try
        {
            for ( int i = 0; i < 11; i++ )
            {
                if ( musicPlayers[i] != null )
                {
                    if ( musicPlayers[i].getState() == Player.STARTED )
                    {
                        musicPlayers[i].stop();
                    }

                    if ( musicPlayers[i].getState() == Player.PREFETCHED )
                    {
                        musicPlayers[i].deallocate();
                    }
                }
            }

            if ( sfxPlayers != null )
            {
                for ( int j = 0; j < 4; j++ )
                {
                    if ( sfxPlayers[j] != null )
                    {
                        if ( sfxPlayers[j].getState() == Player.STARTED )
                        {
                            sfxPlayers[j].stop();
                        }

                        if ( sfxPlayers[j].getState() == Player.PREFETCHED )
                        {
                            sfxPlayers[j].deallocate();
                        }
                    }
                }
            }

            VolumeControl volumeControl = (VolumeControl)musicPlayers[musicId].getControl("VolumeControl");
            // The level is a percentage of the master volume; e.g. master 70 and volume 50 give
            // 35.
            int level = (musicVolume * volume) / 100;
            volumeControl.setLevel(level);
            musicPlayers[musicId].setLoopCount(loopCount);
            musicPlayers[musicId].start();
        }
        catch (Exception _ex )
        { }
    }
	
	
    public static final void startSFX(int id, int loopCount, int volume, int priority)
    {

        if ( sfxPlayers == null )
        {
            return;
        }

        if ( !sfxEnabled || id < 0 || id >= 4 || sfxPlayers[id] == null )
        {
            return;
        }

        try
        {
            for ( int i = 0; i < 4; i++ )
            {
                if ( sfxPlayers[i] != null )
                {
                    if ( sfxPlayers[i].getState() == Player.STARTED )
                    {
                        if ( priority < sfxPriority )
                        {
                            return;
                        }

                        sfxPlayers[i].stop();
                    }

                    if ( sfxPlayers[i].getState() == Player.PREFETCHED )
                    {
                        sfxPlayers[i].deallocate();
                    }
                }
            }

            sfxPriority = priority;
            VolumeControl volumeControl = (VolumeControl)sfxPlayers[id].getControl("VolumeControl");
            int level = (musicVolume * volume) / 100;
            volumeControl.setLevel(level);
            sfxPlayers[id].setLoopCount(loopCount);
            sfxPlayers[id].start();
        }
        catch (Exception _ex)
        { }
    }
	
	

    public static final void stopAudio()
    {
        try
        {
            if (musicPlayers != null)
            {
                for ( int i = 0; i < 11; i++ )
                {
                    if ( null != musicPlayers[i] )
                    {
                        if ( musicPlayers[i].getState() == Player.STARTED )
                        {
                            musicPlayers[i].stop();
                        }
                        
                        if (musicPlayers[i].getState() == Player.PREFETCHED)
                        {
                            musicPlayers[i].deallocate();
                        }
                    }
                }
            }

            if (sfxPlayers != null)
            {
                for (int i = 0; i < 4; i++)
                {
                    if ( null != sfxPlayers[i] )
                    {
                        if ( sfxPlayers[i].getState() == Player.STARTED )
                        {
                            sfxPlayers[i].stop();
                        }

                        if ( sfxPlayers[i].getState() == Player.PREFETCHED )
                        {
                            sfxPlayers[i].deallocate();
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
            if ( musicPlayers == null )
            {
                return;
            }

            for ( int i = 0; i < 11; i++ )
            {
                if ( musicPlayers[i] != null && musicPlayers[i].getState() != Player.STARTED )
                {
                    musicPlayers[i].close();
                    musicPlayers[i] = null;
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
            if ( 0 < number )
            {
                nums[nums.length - ( i + 1 )] = (byte)( '0' + ( number % 10 ) );
            }
            else
            {
                nums[nums.length - ( i + 1 )] = ' ';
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
        int lineWidth = 0;
        int lines = 0;

        font.setSequence( 0 );
        
        final int rows = maxHeight / widths[1];
        byte[] lineBuffer = new byte[256];

        byte[] result = new byte[text.length + text.length / ( maxWidth / ( widths[1] - 1 ) )];
        int count = 0;
        int wordWidth = 0;
        
        int spaceWidth = 0;
        int wordStart = 0;
        int lineLength = 0;
        int j;

        i = j = 0;

        for ( ; j < text.length; j++ )
        {
            i = j;
            if ( j < text.length && text[i] == ' ' )
            {
                spaceWidth = 0;
                
                while( i < text.length && text[i] == ' ' )
                {
                    spaceWidth = spaceWidth + widths[2];
                    i++;
                }
            }

            if ( i < text.length && text[i] != ' ' && text[i] != '\n' )
            {
                wordWidth = 0;
                wordStart = i;
                for ( ; i < text.length && text[i] != ' ' && text[i] != '\n'; i++ )
                {
                    if ( ( text[i] & 0xff ) < index.length )
                    {
                        font.addGlyph( index[text[i] & 0xff] );
                        wordWidth = wordWidth + font.glyphWidth + widths[0];
                    }
                }
            }

            if ( wordWidth + spaceWidth + lineWidth <= maxWidth )
            {
                lineWidth = lineWidth + wordWidth + spaceWidth;

                wordWidth = 0;
                spaceWidth = 0;

                int source;
                
                for ( source = j; source < i; source++)
                {
                    lineBuffer[lineLength] = text[source];
                    lineLength++;
                }

                if ( i < text.length )
                {
                    j = i - 1;
                }
            }

            if ( wordWidth + spaceWidth + lineWidth > maxWidth || i == text.length || text[i] == '\n' )
            {
                if ( lineLength != 0 )
                {
                    int pos;
                    
                    for ( pos = 0; lineBuffer[pos] != 0; pos++ )
                    {
                        result[count] = lineBuffer[pos];
                        count++;
                    }

                    for ( pos = 0; pos < 256; pos++ )
                    {
                        lineBuffer[pos] = 0;
                    }

                    if ( wordWidth + spaceWidth + lineWidth > maxWidth )
                    {
                        j = wordStart - 1;
                    }
                    else
                    {
                        j = i;
                    }

                    wordWidth = 0;
                    spaceWidth = 0;
                    lineLength = 0;
                }
                else
                {
                    j = i;
                }

                if ( j != text.length )
                {
                    result[count++] = '\n';
                }

                lineWidth = 0;
                lines++;

                if ( lines == rows )
                {
                    break;
                }
            }
        }

        byte[] wrapped = new byte[count];
        System.arraycopy( result, 0, wrapped, 0, count );

        return wrapped;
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
        int drawX = xPos;
        int drawY = yPos;
        
        font.setSequence(  0 );

        for ( int i = 0; i < text.length; i++ )
        {
            int ch;
            
            if ( ( ch = text[i] & 0xff ) < index.length )
            {
                if ( ch == '\n' )
                {
                    height += widths[1];
                }
                else if ( height == widths[1] )
                {
                    if ( ch != ' ' && index[ch] >= 0 )
                    {
                        font.addGlyph( index[ch] );
                        width += font.glyphWidth + widths[0];
                    }
                    else
                    {
                        width += widths[2];
                    }
                }
            }
        }

        // RIGHT right-aligns and HCENTER centres on xPos; BOTTOM aligns the bottom and VCENTER
        // centres on yPos, using the full text height.
        if ( ( flags & Graphics.RIGHT ) != 0 )
        {
            drawX -= width - 1;
        }
        else if ( ( flags & Graphics.HCENTER ) != 0 )
        {
            drawX -= width >> 1;
        }

        if ( ( flags & Graphics.BOTTOM ) != 0 )
        {
            drawY -= height;
        }
        else if ( ( flags & Graphics.VCENTER ) != 0 )
        {
            drawY -= height >> 1;
        }

        width = 0;

        for (int i = 0; i < text.length; i++)
        {
            int ch;
            
            if( ( ch = text[i] & 0xff ) >= index.length )
            {
                ch = ' ';
            }

            if( ch == '\n' )
            {
                drawX = xPos;
                width = 0;

                for ( int j = i + 1; j < text.length && ( ch = text[j] & 0xff ) != '\n'; j++ )
                {
                    if ( ch != ' ' && ch < index.length && index[ch] >= 0 )
                    {
                        font.addGlyph( index[ch] );
                        width += font.glyphWidth + widths[0];
                       
                    }
                    else
                    {
                        width += widths[2];
                    }
                }

                if ( ( flags & Graphics.RIGHT ) != 0 )
                {
                    drawX -= width - 1;
                }
                else if ( ( flags & Graphics.HCENTER ) != 0 )
                {
                    drawX -= width >> 1;
                }

                drawY += widths[1];
            }
            else if ( index[ch] < 0 )
            {
                drawX += widths[2];
            }
            else
            {
                font.addGlyph( index[ch] );
                
                try
                {
                    font.paintAt( drawX, drawY );
                }
                catch ( Exception ex )
                {
                    System.out.println("ERROR in drawString");
                }
                
                drawX += font.glyphWidth + widths[0];
            }
        }
    }


	/**
	 * Called once per frame. Draws into screenGraphics and reads inputBuffer, where a negative entry
	 * means that key is down this frame. The paused flag is cleared at the end of every frame that
	 * does not return early, so a state only sees it on the first frame after it was set.
	 */
	public static final void runFrame() {
		int count1 = 0;
		int count2 = 0;
		int count3 = 0;
		int percent = 0;
		short rankScore = 0;
		int bonusPts = 0;
		frameTimeMillis = System.currentTimeMillis();
		frameNumber++;
		if (frameTimeMillis - lastFpsTime > 1000L) {
			lastFpsTime = frameTimeMillis;
		}

		// blink flips every frame, giving a two-frame blink phase.
		blink = !blink;
		if (counter >= 0)
			counter--;
		switch (gameState) {
		case 0:
			screenGraphics.setClip(0, 0, 176, 220);
			screenGraphics.setColor(0);
			screenGraphics.fillRect(0, 0, 176, 220);
			if (frameImages[39][0] == null) {
				loadSprite("/SPRITE.pak", 39, 0, 1);
			}
			screenGraphics.drawImage(frameImages[39][0], 88, 110, Graphics.HCENTER | Graphics.VCENTER);
			gameState = 1;
			stateStep = 0;
			drawProgress(stateStep, 7, false);
			break;
		case 1:
			// LOADING
			screenGraphics.setClip(0, 0, 176, 220);
			screenGraphics.setColor(0);
			screenGraphics.fillRect(0, 0, 176, 220);
			screenGraphics.drawImage(frameImages[39][0], 88, 110, Graphics.HCENTER | Graphics.VCENTER);
			if (paused) {
				paused = false;
				drawProgress(stateStep, 7, false);
				return;
			}
			drawProgress(stateStep, 7, false);
			// stateStep is the loading step, one step per frame, 0..7. drawProgress gets the
			// same value out of 7, so the order of the cases sets the order of the resources.
			switch (stateStep) {
			case 0:
				sprites = new Animation[39];
				sprites[0] = new Animation();
				sprites[0].init(0);

				sprites[29] = new Animation();
				sprites[29].init(29);
				break;
			case 1:
				loadSprite("/SPRITE.pak", 0, 0, 3);
				loadSprite("/SPRITE.pak", 0, 1, 3);
				loadSprite("/SPRITE.pak", 29, 0, 1);

				loadFont();
				font.sprite = sprites[0];
				break;
			case 2:

				// Text table 0 holds the menu strings. Later index lookups such as texts[36]
				// assume this table and not tables 1 or 2.
				texts = loadText(0);
				break;
			case 3:
				loadSprite("/SPRITE.pak", 40, 0, 1);
				// linksVisited decides whether the new badge is loaded. The badge is drawn on the
				// main menu only while linksVisited is false.
				linksVisited = readLinksVisited();
				if (!linksVisited) {
					newBadge = loadSprite("/SPRITE.pak", 51, 0, 1);
				} else {
					newBadge = null;
				}
				break;
			case 4:
				// logo
				loadSprite("/SPRITE.pak", 26, 0, 1);
				sprites[26] = new Animation();
				sprites[26].init(26);
				loader.sprite = sprites[26];
				loader.setSequence(0);
				break;
			case 5:
				loadSprite("/SPRITE.pak", 42, 0, 1);
				loadSprite("/SPRITE.pak", 43, 0, 1);
				loadSprite("/SPRITE.pak", 41, 0, 1);
				break;
			case 6:
				loadSfx();
				break;
			case 7:
				statBuffer[0] = 0;
				statBuffer[2] = (short) frameImages[42][0].getWidth();
				statBuffer[1] = (short) (176 / statBuffer[2] + 1);
				loadGame();
				messageTimer = -1;
				timeLeft = -1;
				scriptTimer = -1;
				counter = 32;

				gameState = 2;
				break;
			}

			stateStep++;
			break;
		case 2:
			screenGraphics.setClip(0, 0, 176, 220);
			screenGraphics.setColor(0);
			screenGraphics.fillRect(0, 0, 176, 220);
			screenGraphics.drawImage(frameImages[39][0], 88
					- frameImages[39][0].getWidth() / 2, 110
					- frameImages[39][0].getHeight() / 2,
					Graphics.TOP | Graphics.LEFT);
			if (counter >= 0 && inputBuffer[8] >= 0 && inputBuffer[1] >= 0) {
				break;
			}
			// A settings record means the sound question was answered on an earlier start.
			gameState = (byte) (loadGame() ? 4 : 3);
			frameImages[39][0] = null;
			for (int idx = 0; idx < 10; idx++) {
				loadMusic(idx);
			}
			System.gc();
			menuSelection = 0;
			break;
		case 3:
			// sound on/off question
			drawBackground(false);

			drawTextBytes(texts[36], 0, 88, 42, Graphics.TOP
					| Graphics.HCENTER);
			statBuffer[0]++;
			if (menuSelection == 0 && (statBuffer[0] & 4) != 0) {
				font.highlight = 1;
			} else {
				font.highlight = 0;
			}
			drawTextBytes(texts[32], 0, 88, 100, Graphics.TOP
					| Graphics.HCENTER);
			if (menuSelection == 1 && (statBuffer[0] & 4) != 0) {
				font.highlight = 1;
			} else {
				font.highlight = 0;
			}
			drawTextBytes(texts[33], 0, 88, 100 + charWidths[0][1] + 1,
					Graphics.TOP | Graphics.HCENTER);
			font.highlight = 0;
			drawLabelLine(34, false);
			// cycleSelection(n) returns >0 on confirm and <0 on back, and it moves menuSelection within
			// 0..n-1. Only confirm is handled here, so this screen cannot be backed out of.
			if ((count1 = cycleSelection(2)) > 0) {
				// Yes
				if (menuSelection == 0) {
					musicEnabled = true;
					sfxEnabled = true;
					musicVolume = 75;
					sfxVolume = 75;
				} else {
					// No
					musicEnabled = false;
					sfxEnabled = false;
					musicVolume = 0;
					sfxVolume = 0;
				}
				saveGame(false, false);
				gameState = 4;
			}
			break;
		case 4:
			gameState = 5;
			startAudio(0, 1, 100);
		case 5:
			// press any key
			drawBackground(true);
			font.sprite = sprites[0];
			if ((statBuffer[0] & 4) != 0) {
				font.highlight = 1;
			} else {
				font.highlight = 0;
			}
			drawTextBytes(texts[37], 0, 88, 146, Graphics.VCENTER
					| Graphics.HCENTER);
			font.highlight = 1;
			drawTextBytes(texts[38], 0, 88, 104, Graphics.VCENTER
					| Graphics.HCENTER);
			// The title loop restarts whenever player 0 has stopped, because startAudio is called
			// with a loop count of 1.
			if (musicPlayers[0].getState() != Player.STARTED) {
				stopAudio();
				startAudio(0, 1, 100);
			}
			if (inputBuffer[8] < 0 || inputBuffer[1] < 0 || inputBuffer[9] < 0
					|| inputBuffer[2] < 0 || inputBuffer[6] < 0
					|| inputBuffer[3] < 0 || inputBuffer[5] < 0
					|| inputBuffer[4] < 0 || inputBuffer[3] < 0
					|| inputBuffer[7] < 0 || inputBuffer[2] < 0) {
				gameState = 6;
			}
			break;

		case 6:
			menuSelection = 0;
			statBuffer[2] = (short) frameImages[42][0].getWidth();
			statBuffer[1] = (short) (176 / statBuffer[2] + 1);
			statBuffer[3] = 62;
			scrollLength = texts[6].length;
			scrollOffset = 0;
			gameState = 7;
		case 7:
			// main menu
			if (statBuffer[3] > 19) {
				// title slides in
				statBuffer[3] -= 2;
				drawBackground(false);
				screenGraphics.drawImage(frameImages[40][0], 88, statBuffer[3],
						Graphics.TOP | Graphics.HCENTER);
				font.sprite = sprites[0];
				font.highlight = 1;
				drawTextBytes(texts[38], 0, 88, statBuffer[3]
						+ frameImages[40][0].getHeight(), Graphics.VCENTER
						| Graphics.HCENTER);
				if (inputBuffer[8] >= 0 && inputBuffer[1] >= 0
						&& inputBuffer[9] >= 0 && inputBuffer[2] >= 0
						&& inputBuffer[6] >= 0 && inputBuffer[3] >= 0
						&& inputBuffer[5] >= 0 && inputBuffer[4] >= 0
						&& inputBuffer[3] >= 0 && inputBuffer[7] >= 0
						&& inputBuffer[2] >= 0) {
					break;
				}
				statBuffer[3] = 18;
				break;
			}
			drawBackground(true);
			font.sprite = sprites[0];
			font.highlight = 1;
			drawTextBytes(texts[38], 0, 88, 18 + frameImages[40][0].getHeight(),
					Graphics.VCENTER | Graphics.HCENTER);
			font.sprite = sprites[0];
			for (count1 = 0; count1 < 7; count1++) {
				if (count1 == menuSelection && (statBuffer[0] & 4) != 0) {
					font.highlight = 1;
				} else {
					font.highlight = 0;
				}
				screenGraphics.drawImage(frameImages[41][0], 88, 92 + count1
						* (charWidths[0][1] + 5), Graphics.TOP | Graphics.HCENTER);
				if (1 + count1 == 6) {
					// scrolling entry
					if (count1 != menuSelection) {
						font.highlight = 1;
					}
					screenGraphics.setClip(44, 92 + (count1 * (charWidths[0][1] + 5) + 2 - 1), 88, 12);
					drawTextBytes(texts[1 + count1], 0, 132 - scrollOffset, 92
							+ (count1 * (charWidths[0][1] + 5) + 2 - 1),
							Graphics.TOP | Graphics.LEFT);
					screenGraphics.setClip(0, 0, 176, 220);
				} else {
					drawTextBytes(texts[1 + count1], 0, 88, 92
							+ (count1 * (charWidths[0][1] + 5) + 2 - 1),
							Graphics.TOP | Graphics.HCENTER);
				}
			}
			font.highlight = 0;
			scrollOffset += 3;
			if (scrollOffset / 14 > scrollLength) {
				scrollOffset = 0;
			}
			if ((statBuffer[0] & 4) != 0 && !linksVisited) {
				screenGraphics.drawImage(newBadge, 150, 170, 0);
			}
			drawLabelLine(34, false);
			if (musicPlayers[2].getState() != Player.STARTED
					&& musicPlayers[1].getState() != Player.STARTED
					&& musicPlayers[0].getState() != Player.STARTED) {
				stopAudio();
				startAudio(0, 1, 100);
			}
			if ((count1 = cycleSelection(7)) > 0) {
				startAudio(2, 1, 100);
				// menuSelection is the confirmed row. Each row sets the next state, and its setup state,
				// if any, runs on the next frame.
				switch (menuSelection) {
				case 0:
					gameState = 19;
					break;
				case 1:
					gameState = 17;
					break;
				case 2:
					statBuffer[3] = 0;
					gameState = 10;
					break;
				case 3:
					gameState = 8;
					break;
				case 4:
					gameState = 11;
					break;
				case 5:
					gameState = 13;
					break;
				case 6:
					gameState = 56;
					break;
				}
			}
			break;
		case 8:
			gameState = 9;
			menuSelection = 0;
		case 9:
			// settings
			drawBackground(true);
			font.highlight = 1;
			drawTextBytes(texts[4], 0, 88, 65, Graphics.TOP
					| Graphics.HCENTER);
			font.highlight = 0;
			for (count1 = 0; count1 < 4; count1++) {
				screenGraphics.drawImage(frameImages[41][0], 88, 90 + count1
						* (charWidths[0][1] + 8), Graphics.TOP | Graphics.HCENTER);
				drawTextBytes(texts[8 + count1], 0, 8, 90 + (count1
						* (charWidths[0][1] + 8) + 4 - 1), Graphics.TOP
						| Graphics.LEFT);
			}
			drawTextBytes(texts[12 + difficulty], 0, 168, 90 + (0
					* (charWidths[0][1] + 8) + 4 - 1), Graphics.TOP
					| Graphics.RIGHT);
			drawText(new StringBuffer().append("< ").append(lives)
					.append(" >").toString(), 0, 168, 90 + (1
					* (charWidths[0][1] + 8) + 4 - 1), Graphics.TOP
					| Graphics.RIGHT);
			drawTextBytes(texts[17 + sfxVolume / 33], 0, 168, 90 + (2
					* (charWidths[0][1] + 8) + 4 - 1), Graphics.TOP
					| Graphics.RIGHT);
			drawTextBytes(texts[vibrationEnabled ? 15 : 16], 0, 168, 90 + 3
					* (charWidths[0][1] + 8) + 4 - 1, Graphics.TOP
					| Graphics.RIGHT);
			if ((statBuffer[0] & 4) != 0) {
				// redraw the selected value highlighted
				font.highlight = 1;
				switch (menuSelection) {
				case 0:
					drawTextBytes(texts[12 + difficulty], 0, 168, 90 + (0
							* (charWidths[0][1] + 8) + 4 - 1), Graphics.TOP
							| Graphics.RIGHT);
					break;
				case 1:
					drawText(new StringBuffer().append("< ").append(lives)
							.append(" >").toString(), 0, 168, 90 + (1
							* (charWidths[0][1] + 8) + 4 - 1), Graphics.TOP
							| Graphics.RIGHT);
					break;
				case 2:
					drawTextBytes(texts[17 + sfxVolume / 33], 0, 168, 90 + (2
							* (charWidths[0][1] + 8) + 4 - 1), Graphics.TOP
							| Graphics.RIGHT);
					break;
				case 3:
					drawTextBytes(texts[vibrationEnabled ? 15 : 16], 0, 168, 90 + 3
							* (charWidths[0][1] + 8) + 4 - 1, Graphics.TOP
							| Graphics.RIGHT);
					break;
				}
				font.highlight = 0;
			}
			drawLabelLine(30, true);
			drawLabelLine(34, false);
			if ((count1 = cycleSelection(4)) < 0) {
				startAudio(1, 1, 100);
				gameState = 6;
				menuSelection = 0;
				saveGame(false, false);
				break;
			}
			if (count1 <= 0 && inputBuffer[5] >= 0 && inputBuffer[4] >= 0
					&& inputBuffer[5] >= 0 && inputBuffer[4] >= 0) {
				break;
			}
			switch (menuSelection) {
			case 0:
				if (inputBuffer[5] >= 0 && inputBuffer[5] >= 0) {
					difficulty = (byte) (difficulty == 2 ? 0 : difficulty + 1);
				} else {
					difficulty = (byte) (difficulty == 0 ? 2 : difficulty - 1);
				}
				break;
			case 1:
				if (inputBuffer[5] >= 0 && inputBuffer[5] >= 0) {
					// The start lives cycle 3 -> 5 -> 8 -> 3 forward and in the reverse order
					// backward.
					lives = (byte) (lives == 3 ? 5 : lives == 5 ? 8 : 3);
				} else {
					lives = (byte) (lives == 3 ? 8 : lives == 5 ? 3 : 5);
				}
				break;
			case 2:
				if (inputBuffer[5] >= 0 && inputBuffer[5] >= 0) {
					sfxEnabled = true;
					sfxVolume += 33;
					if (sfxVolume == 33) {
						sfxVolume = 40;
					}
					if (sfxVolume == 73) {
						sfxVolume = 70;
					}
					if (sfxVolume >= 99) {
						sfxVolume = 100;
					}
				} else {
					// Volume steps down 100 -> 70 -> 40 -> 0. 67 becomes 70, 37 becomes 40 and
					// anything at or below 30 turns sound off.
					sfxVolume -= 33;
					if (sfxVolume <= 30) {
						sfxVolume = 0;
						sfxEnabled = false;
						stopAudio();
					} else if (sfxVolume == 37) {
						sfxVolume = 40;
					} else if (sfxVolume == 67) {
						sfxVolume = 70;
					}
				}
				musicVolume = sfxVolume;
				musicEnabled = sfxEnabled;
				startAudio(2, 1, 100);
				break;
			case 3:
				vibrationEnabled = !vibrationEnabled;
				if (vibrationEnabled) {
					vibrate(500);
				}
				break;
			}
			break;
		case 10: {
			// HELP
			drawBackground(true);
			font.highlight = 1;
			drawTextBytes(texts[3], 0, 88, 65, Graphics.TOP
					| Graphics.HCENTER);
			font.highlight = 0;

			for (int idx = statBuffer[3]; idx < statBuffer[3] + 2 && idx < 6; idx++) {
				screenGraphics.drawImage(frameImages[41][0], 88, 105
						+ (idx - statBuffer[3]) * (charWidths[0][1] * 2 + 10),
						Graphics.TOP | Graphics.HCENTER);
				drawTextBytes(texts[40 + idx], 0, 88, 105
						+ (idx - statBuffer[3]) * (charWidths[0][1] * 2 + 10)
						+ 3, Graphics.TOP | Graphics.HCENTER);
			}
			int mid = 2 * (charWidths[0][1] * 2 + 10) / 2;
			drawText("<", 0, 2, 105 + mid, Graphics.TOP | Graphics.LEFT);
			drawText(">", 0, 174, 105 + mid, Graphics.TOP | Graphics.RIGHT);
			drawLabelLine(31, false);
			drawLabelLine(35, true);
			if (inputBuffer[1] >= 0 && inputBuffer[8] >= 0
					&& inputBuffer[4] >= 0) {
				if (inputBuffer[5] < 0 || inputBuffer[5] < 0) {
					// Prev
					startAudio(2, 1, 100);
					statBuffer[3] = (short) (statBuffer[3] - 2);
					if (statBuffer[3] < 0) {
						statBuffer[3] = 4;
					}
				}
			} else {
				// Next
				statBuffer[3] = (short) (statBuffer[3] + 2);
				statBuffer[3] = (short) (statBuffer[3] % 6);
				startAudio(2, 1, 100);
			}
			if (inputBuffer[9] < 0) {
				gameState = 6;
				startAudio(1, 1, 100);
			}
			break;
		}
		case 11:
			if (texts != null) {
				for (count1 = 0; count1 < texts.length; count1++) {
					texts[count1] = null;
				}
			}
			texts = null;

			texts = loadText(1);
			// createScrollBuffer fills bufferGraphics, layerBuffers[0], scrollPixels and
			// linePixels. These are freed again on both exits below.
			createScrollBuffer();
			stateStep = 0;
			gameState = 12;
		case 12:
			// scrolling credits
			drawBackground(false);
			if (updateScroll(false)) {
				stopAudio();
				gameState = 6;
				bufferGraphics = null;
				// layerBuffers[0] is cleared before the array itself, in case the array is also
				// referenced from elsewhere.
				layerBuffers[0] = null;
				layerBuffers = null;
				scrollPixels = null;
				linePixels = null;
				if (texts != null) {
					for (count1 = 0; count1 < texts.length; count1++) {
						texts[count1] = null;
					}
				}
				texts = null;
				texts = loadText(0);
				font.sprite = sprites[0];
				System.gc();
				break;
			}
			drawLabelLine(81, true);
			screenGraphics.setClip(0, 0, 176, 220);
			screenGraphics.drawImage(frameImages[40][0], 88, 18, Graphics.TOP
					| Graphics.HCENTER);
			if (inputBuffer[9] < 0) {
				stopAudio();
				startAudio(1, 1, 100);
				gameState = 6;
				if (texts != null) {
					for (count1 = 0; count1 < texts.length; count1++) {
						texts[count1] = null;
					}
				}
				texts = null;
				texts = loadText(0);
				bufferGraphics = null;
				layerBuffers[0] = null;
				layerBuffers = null;
				scrollPixels = null;
				linePixels = null;
				System.gc();
			}
			break;
		case 13: {
			// Table 2 holds the strings for this links screen and the game. texts is dropped
			// first so the old table can be reclaimed.
			texts = null;

			texts = loadText(2);
			linksPage = 0;
			previousLinksPage = -1;
			shownIcon = -1;
			animTick = 0;
			leftArrowX = 4;
			rightArrowX = 156;
			linkBlink = false;
			pageHasLink = false;
			rightSlide = 0;
			leftSlide = 0;
			aspUrl = readAppProperty("URL-ASP2");
			if (aspUrl != null) {
				aspUrl = aspUrl.trim();
			}
			ppttUrl = readAppProperty("URL-PPTT");
			if (ppttUrl != null) {
				ppttUrl = ppttUrl.trim();
			}

			mdplUrl = readAppProperty("URL-MDPL");
			if (mdplUrl != null) {
				mdplUrl = mdplUrl.trim();
			}
			operatorUrl = readAppProperty("URL-OPERATOR");
			if (operatorUrl != null) {
				operatorUrl = operatorUrl.trim();
			}
			linkUrl = "";
			if (aspUrl != null && aspUrl.toLowerCase().compareTo("no") != 0
					|| ppttUrl != null
					&& ppttUrl.toLowerCase().compareTo("no") != 0
					|| mdplUrl != null && mdplUrl.toLowerCase().compareTo("no") != 0
					) {
					linkOverlay = loadSprite("/SPRITE.pak", 53, 0, 1);
			}
			
			if (operatorUrl != null
					&& operatorUrl.toLowerCase().compareTo("no") != 0) {
				operatorOverlay = loadSprite("/SPRITE.pak", 52, 0, 1);
			}
			// The first visit to the links page is stored, and the badge goes.
			if ( !linksVisited ){
				linksVisited = true;
				saveLinksVisited();	
				newBadge = null;
			}
			leftArrowImage = loadSprite("/SPRITE.pak", 47, 0, 1);
			rightArrowImage = loadSprite("/SPRITE.pak", 48, 0, 1);
			leftArrowPressed = loadSprite("/SPRITE.pak", 49, 0, 1);
			rightArrowPressed = loadSprite("/SPRITE.pak", 50, 0, 1);
			// leftArrow and rightArrow are the arrows drawn. They are swapped to the
			// pressed images for a few frames on a key press.
			leftArrow = leftArrowImage;
			rightArrow = rightArrowImage;
			levelPreviewIcon = null;
			// fourthPageText picks the text shown on the fourth page.
			fourthPageText = 45;
			gameState = 14;
			break;
		}
		case 14: {
			// the links pages
			if (linksInterrupted) {
				gameState = 15;
				linksInterrupted = false;
			}

			if (inputBuffer[5] < 0 || inputBuffer[5] < 0) {
				previousLinksPage = linksPage;
				linksPage--;
				if (linksPage < 0) {
					linksPage = 3;
				}
				if (rightSlide == 0) {
					leftSlide = 5;
				}

				leftArrow = leftArrowPressed;
			}

			if (inputBuffer[4] < 0 || inputBuffer[4] < 0) {
				previousLinksPage = linksPage;
				linksPage++;
				if (linksPage > 3) {
					linksPage = 0;
				}

				if (leftSlide == 0) {
					rightSlide = 5;
				}

				rightArrow = rightArrowPressed;
			}

			// OK opens the current page's link with the platform. linkUrl holds the link target;
			// "no" or an empty value means no link.
			if (inputBuffer[1] < 0 && linkUrl != null
					&& linkUrl.compareTo("") != 0
					&& linkUrl.toLowerCase().compareTo("no") != 0) {//OK Pressed
				try {
					cMIDlet.instance.platformRequest(linkUrl);
				} catch (Exception exception) {
				}
			}

			if (inputBuffer[8] < 0) {
				gameState = 15;
			}
			// restore the arrow images after the press animation
			if (leftSlide + rightSlide != 0) {
				if (rightSlide != 0) {
					if (rightSlide == 1) {
						rightArrow = rightArrowImage;
					}
					rightSlide--;
				} else {
					if (leftSlide == 1) {
						leftArrow = leftArrowImage;
					}
					leftSlide--;
				}
			}
			animTick++;
			if (pageHasLink && animTick % 6 == 0) {
				linkBlink = !linkBlink;
			}
			screenGraphics.setClip(0, 0, 176, 220);
			paintGradient(screenGraphics);
			screenGraphics.setColor(16776960);
			drawArrow(false, 4);
			switch (linksPage) {
			case 0: // URL-ASP2
				{
					if (leftSlide + rightSlide == 0) {

						if (aspUrl != null) {
							if (aspUrl.toLowerCase().compareTo("no") != 0
									&& aspUrl.compareTo("") != 0) {
								pageHasLink = true;
								linkUrl = aspUrl;
							} else {
								pageHasLink = false;
								linkBlink = false;
								linkUrl = "no";
							}
						} else {
							pageHasLink = false;
							linkBlink = false;
							linkUrl = "no";
						}

						if (aspIcon == null) {
							aspIcon = loadSprite("/SPRITE.pak", 44, 0, 1);
						}
						// shownIcon keeps pageIcon from being reassigned on every frame.
						if (1 != shownIcon) {
							pageIcon = aspIcon;
							shownIcon = 1;
						}
					}
					captionLine1 = 39;
					captionLine2 = 40;
					if (previousLinksPage == 3 && leftSlide + rightSlide != 0) {
						break;
					}
					try {
						screenGraphics.drawImage(pageIcon, (176 - pageIcon
								.getWidth()) / 2, 0, 0);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					break;
				}
			case 1: // URL-PPTT
				{
					if (leftSlide + rightSlide == 0) {
						if (ppttUrl != null) {
							if (ppttUrl.toLowerCase().compareTo("no") != 0
									&& ppttUrl.compareTo("") != 0) {
								pageHasLink = true;
								linkUrl = ppttUrl;
							} else {
								pageHasLink = false;
								linkBlink = false;
								linkUrl = "no";
							}
						} else {
							pageHasLink = false;
							linkBlink = false;
							linkUrl = "no";
						}

						if (ppttIcon == null) {
							ppttIcon = loadSprite("/SPRITE.pak", 45, 0, 1);
						}

						if (2 != shownIcon) {
							pageIcon = ppttIcon;
							shownIcon = 2;
							linkUrl = ppttUrl;
							// A missing URL-PPTT turns page 1 off like "no".
							if (ppttUrl == null || ppttUrl.toLowerCase().compareTo("no") == 0) {
								pageHasLink = false;
								linkBlink = false;
							} else {
								pageHasLink = true;
							}
						}
					}

					captionLine1 = 41;
					captionLine2 = 42;
					screenGraphics.drawImage(pageIcon, (176 - pageIcon
							.getWidth()) / 2, 0, 0);
					break;
				}
			case 2: // URL-MDPL
				{
					if (leftSlide + rightSlide == 0) {
						if (mdplUrl != null) {
							if (mdplUrl.toLowerCase().compareTo("no") != 0
									&& mdplUrl.compareTo("") != 0) {
								pageHasLink = true;
								linkUrl = mdplUrl;
							} else {
								pageHasLink = false;
								linkBlink = false;
								linkUrl = "no";
							}
						} else {
							pageHasLink = false;
							linkBlink = false;
							linkUrl = "no";
						}
						if (mdplIcon == null) {
							mdplIcon = loadSprite("/SPRITE.pak", 46, 0, 1);
						}
						if (3 != shownIcon) {
							pageIcon = mdplIcon;
							shownIcon = 3;
						}
					}
					captionLine1 = 43;
					captionLine2 = 44;

					if (previousLinksPage != 3 || leftSlide + rightSlide == 0) {

						screenGraphics.drawImage(pageIcon, (176 - pageIcon
								.getWidth()) / 2, 0, 0);
					}
					break;

				}
			case 3: // URL-OPERATOR
				{
					if (levelPreviewIcon == null) {
						levelPreviewIcon = loadSprite("/SPRITE.pak", 39, 0, 1);
					}

					if (leftSlide + rightSlide == 0) {
						screenGraphics.drawImage(levelPreviewIcon, 88, 13,
								Graphics.TOP | Graphics.HCENTER);
						drawTextBytes(texts[fourthPageText], 0, 88, 82,
								Graphics.HCENTER);

						if (operatorUrl != null) {
							if (operatorUrl.toLowerCase().compareTo("no") != 0
									&& operatorUrl.compareTo("") != 0) {
								pageHasLink = true;
								linkUrl = operatorUrl;
							} else {
								pageHasLink = false;
								linkBlink = false;
								linkUrl = "no";
							}
						} else {
							pageHasLink = false;
							linkBlink = false;
							linkUrl = "no";
						}

					}
					captionLine1 = -1;
					captionLine2 = -1;
					break;
				}
			}

			// arrows wobble
			if (animTick == 3) {
				leftArrowX--;
				rightArrowX++;
			}

			if (animTick == 6) {
				leftArrowX--;
				rightArrowX++;
			}

			if (animTick == 9) {
				leftArrowX++;
				rightArrowX--;
			}

			if (animTick == 12) {
				leftArrowX++;
				rightArrowX--;
			}

			if (animTick == 15) {
				leftArrowX++;
				rightArrowX--;
			}

			if (animTick == 18) {
				leftArrowX--;
				rightArrowX++;

				animTick = 0;
			}
			//draw a text
			if (leftSlide + rightSlide == 0
					&& (captionLine1 != -1 && captionLine2 != -1)) {
				drawTextBytes(texts[captionLine1], 0, 88, 188,
						Graphics.BOTTOM | Graphics.HCENTER);
				drawTextBytes(texts[captionLine2], 0, 88, 200,
						Graphics.BOTTOM | Graphics.HCENTER);
			}

			screenGraphics.drawImage(leftArrow, leftArrowX, 90, 0);
			screenGraphics.drawImage(rightArrow, rightArrowX, 90, 0);

			if ( (linkBlink && linksPage != 3) && ( previousLinksPage != 3 || leftSlide + rightSlide == 0 ))
				screenGraphics.drawImage(linkOverlay, (176 - linkOverlay.getWidth()) / 2,
						90, 0);

			// The operator icon shows only while URL-OPERATOR is set and not "no".
			if ( (linkBlink && operatorUrl != null && operatorOverlay != null && operatorUrl.toLowerCase().compareTo("no") != 0 && linksPage == 3) && ( previousLinksPage != 3 || leftSlide + rightSlide == 0 ))
				screenGraphics.drawImage(operatorOverlay,
						(176 - operatorOverlay.getWidth()) / 2, 145, 0);

		}
			break;
		case 15:
			menuSelection = 0;
			gameState = 16;
			cursorShift = 0;
			break;
		case 16: {
			paintGradient(screenGraphics);
			screenGraphics.setClip(13, 68, 151, 86);
			screenGraphics.setColor(0);
			screenGraphics.fillRect(13, 68, 150, 85);
			screenGraphics.setColor(16777215);
			screenGraphics.drawRect(13, 68, 150, 85);
			if ((statBuffer[0]++ & 4) != 0) {
				font.sprite = sprites[29];
				drawText(">", 1, 159, 149, Graphics.BOTTOM | Graphics.RIGHT);
			}
			font.sprite = sprites[0];
			drawTextBytes(texts[1], 0, 88, 80 + 2 * (charWidths[0][1] + 1),
					Graphics.TOP | Graphics.HCENTER);

			drawTextBytes(texts[4], 0, 88, 80 + 3 * (charWidths[0][1] + 1),
					Graphics.TOP | Graphics.HCENTER);
			drawText("> ", 0, 49 - cursorShift, 80 + (menuSelection + 2)
					* (charWidths[0][1] + 1), Graphics.TOP
					| Graphics.RIGHT);
			if ((count1 = cycleSelection(2)) > 0) {
				switch (menuSelection) {
				case 0:
					// OK
					gameState = 14;
					break;
				case 1:
					// Exit
					releaseImages();

					texts = null;
					texts = loadText(0);
					gameState = 6;
					break;
				}
			}
		}
			break;
		case 17: {
			// render the high score rows into images
			layerBuffers = new Image[10];
			// drawText draws into screenGraphics, so it is pointed at each offscreen image in turn
			// and restored afterwards.
			Graphics savedGraphics = screenGraphics;
			int[] pixels = new int[176 * charWidths[0][1]];
			for (count1 = 0; count1 < 10; count1++) {
				Image tmpImage;
				screenGraphics = (tmpImage = Image.createImage(176,
						charWidths[0][1])).getGraphics();
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 176, charWidths[0][1]);
				font.highlight = 1;
				drawText(new String(new StringBuffer().append(count1 + 1)
						.append(":").toString()), 0, 20, -1, Graphics.TOP
						| Graphics.RIGHT);
				font.highlight = 0;
				if (highScores[count1] > 0) {
					charBuffer[0] = (byte) highScoreNames[count1][0];
					charBuffer[1] = (byte) highScoreNames[count1][1];
					charBuffer[2] = (byte) highScoreNames[count1][2];
					charBuffer[3] = 0;
					drawTextBytes(charBuffer, 0, 35, -1,
							Graphics.TOP | Graphics.LEFT);
					drawText(new String(new StringBuffer().append(
							highScores[count1]).append("").toString()), 0, 150,
							-1, Graphics.TOP | Graphics.RIGHT);
					font.sprite = sprites[29];
					drawText("PTS", 1, 166, 0,
							Graphics.TOP | Graphics.RIGHT);
					font.sprite = sprites[0];
				}
				tmpImage.getRGB(pixels, 0, 176, 0, 0, 176, charWidths[0][1]);
				// black becomes transparent
				for (int px = 0; px < 176; px++) {
					for (int py = 0; py < charWidths[0][1]; py++) {
						if ((pixels[py * 176 + px] & 0xffffff) == 0) {
							pixels[py * 176 + px] &= 0xffffff;
						} else {
							pixels[py * 176 + px] |= 0xff000000;
						}
					}
				}
				layerBuffers[count1] = Image.createRGBImage(pixels, 176,
						charWidths[0][1], true);
			}
			screenGraphics = savedGraphics;
			gameState = 18;
		}
		case 18:
			// high scores
			drawBackground(false);
			font.sprite = sprites[0];
			font.highlight = 1;
			drawTextBytes(texts[2], 0, 88, 10, Graphics.TOP
					| Graphics.HCENTER);
			font.highlight = 0;
			for (count1 = 0; count1 < 10; count1++) {
				screenGraphics.drawImage(layerBuffers[count1], 0, 31 + count1
						* (charWidths[0][1] + 5), Graphics.TOP | Graphics.LEFT);
			}
			drawLabelLine(30, true);
			if (inputBuffer[9] < 0) {
				gameState = 6;
				startAudio(1, 1, 100);
				for (count1 = 0; count1 < 10; count1++) {
					layerBuffers[count1] = null;
				}
				layerBuffers = null;
				System.gc();
			}
			break;
		case 19:
			// Select level
			levelIndex = 0;
			loadGame();
			if (maxLevel == 0) {
				levelStartScore = 0;
				livesLeft = lives;

				heat = 2;
				score = 0;
				heatBand = 0;

				strikeCount = 3;
				gameState = 31;

				levelIndex = 0;
				break;
			}
			if (levelIndex != 0 && levelIndex < 26 && livesLeft > 0) {
				gameState = 20;
				menuSelection = 1;
			} else {
				gameState = 22;
				menuSelection = (maxLevel & 0xfe);
				break;
			}
		case 20:
			// new game / continue
			if (paused) {
				menuSelection = 0;
			}
			if ((count1 = cycleSelection(2)) > 0) {
				startAudio(2, 1, 100);
				if (menuSelection == 0) {
					gameState = 21;
					menuSelection = 1;
					break;
				}
				stateStep = 0;
				commandCursor = 0;
				gameState = 31;
				break;
			}
			if (count1 < 0) {
				startAudio(1, 1, 100);
				gameState = 6;
				break;
			}
			drawBackground(true);
			if (menuSelection == 0) {
				font.highlight = 1;
			} else {
				font.highlight = 0;
			}
			drawTextBytes(texts[21], 0, 88, 100 + (charWidths[0][1] + 6),
					Graphics.TOP | Graphics.HCENTER);
			if (menuSelection == 1) {
				font.highlight = 1;
			} else {
				font.highlight = 0;
			}
			drawTextBytes(texts[22], 0, 88, 100 + (charWidths[0][1] + 6)
					* 2, Graphics.TOP | Graphics.HCENTER);
			font.highlight = 0;
			drawLabelLine(34, false);
			drawLabelLine(30, true);
			break;
		case 21: {
			if (paused) {
				menuSelection = 1;
				paused = false;
			}

			if ((count1 = cycleSelection(2)) > 0) {
				if (menuSelection == 0) {
					// New Game
					startAudio(2, 1, 100);
					levelIndex = 0;
					saveGame(true, false);
					gameState = 22;
					menuSelection = (maxLevel & 0xfe);
				} else {
					startAudio(1, 1, 100);
					gameState = 20;
					menuSelection = 1;
				}
			} else if (count1 < 0) {
				startAudio(1, 1, 100);
				gameState = 20;
				menuSelection = 1;
			} else {
				drawBackground(true);

				drawTextBytes(texts[23], 0, 88, 100, Graphics.TOP
						| Graphics.HCENTER);

				if (menuSelection == 0) {
					font.highlight = 1;
				} else {
					font.highlight = 0;
				}
				drawTextBytes(texts[32], 0, 88, 100 + (charWidths[0][1] + 6)
						* 2, Graphics.TOP | Graphics.HCENTER);

				if (menuSelection == 1) {
					font.highlight = 1;
				} else {
					font.highlight = 0;
				}
				drawTextBytes(texts[33], 0, 88, 100 + (charWidths[0][1] + 6)
						* 3, Graphics.TOP | Graphics.HCENTER);

				font.highlight = 0;
				drawLabelLine(34, false);
				drawLabelLine(30, true);
			}
		}
			break;
		case 22: {
			int first;
			drawBackground(true);
			drawLabelLine(34, false);
			drawLabelLine(30, true);
			System.out.println("Cheat choose level");
			if (inputBuffer[7] >= 0 && inputBuffer[7] >= 0) {
				if (inputBuffer[6] >= 0 && inputBuffer[6] >= 0) {

					if (inputBuffer[1] < 0 || inputBuffer[8] < 0) {
						levelIndex = (byte) menuSelection;
						levelStartScore = 0;
						livesLeft = lives;

						heat = 2;
						score = 0;
						heatBand = 0;
						strikeCount = 3;

						gameState = 31;
						break;
					}
					if (inputBuffer[5] >= 0 && inputBuffer[5] >= 0) {
						if (inputBuffer[4] >= 0 && inputBuffer[4] >= 0) {
							if (inputBuffer[9] < 0) {
								gameState = 6;
								break;
							}
						} else {
							menuSelection += (roundSixths(menuSelection) > 0 ? 6 : 4);
							if (menuSelection > (maxLevel & 0xfe)) {
								menuSelection = (maxLevel & 0xfe);
							}
						}
					} else {
						menuSelection -= (roundSixths(menuSelection) < 5 ? 6 : 4);
						if (menuSelection < 0) {
							menuSelection = 0;
						}
					}
				} else if (menuSelection > 1) {
					menuSelection -= 2;
				}
			} else if (menuSelection < (maxLevel & 0xfe)) {
				menuSelection += 2;
			}

			// LEVEL
			font.sprite = sprites[0];
			font.highlight = 1;
			if (roundSixths(menuSelection) > 0) {
				if (roundSixths(menuSelection) < roundSixths(maxLevel)) {
					drawText(
							new StringBuffer()
									.append("< ")
									.append(roundSixths(menuSelection) + 1 == 1 ? "I"
											: roundSixths(menuSelection) + 1 == 2 ? "II"
													: roundSixths(menuSelection) + 1 == 3 ? "III"
															: roundSixths(menuSelection) + 1 == 4 ? "IV"
																	: "V")
									.append(" - ")
									.append(new String(
											texts[25 + roundSixths(menuSelection)]))
									.append(" >").toString(), 0, 88, 85,
							Graphics.TOP | Graphics.HCENTER);
				} else {
					drawText(
							new StringBuffer()
									.append("< ")
									.append(roundSixths(menuSelection) + 1 == 1 ? "I"
											: roundSixths(menuSelection) + 1 == 2 ? "II"
													: roundSixths(menuSelection) + 1 == 3 ? "III"
															: roundSixths(menuSelection) + 1 == 4 ? "IV"
																	: "V")
									.append(" - ")
									.append(new String(
											texts[25 + roundSixths(menuSelection)]))
									.toString(), 0, 88, 85, Graphics.TOP
									| Graphics.HCENTER);
				}

			} else {
				if (roundSixths(menuSelection) < roundSixths(maxLevel)) {
					drawText(
							new StringBuffer()
									.append(roundSixths(menuSelection) + 1 == 1 ? "I"
											: roundSixths(menuSelection) + 1 == 2 ? "II"
													: roundSixths(menuSelection) + 1 == 3 ? "III"
															: roundSixths(menuSelection) + 1 == 4 ? "IV"
																	: "V")
									.append(" - ")
									.append(new String(
											texts[25 + roundSixths(menuSelection)]))
									.append(" >").toString(), 0, 88, 85,
							Graphics.TOP | Graphics.HCENTER);
				} else {
					drawText(
							new StringBuffer()
									.append(roundSixths(menuSelection) + 1 == 1 ? "I"
											: roundSixths(menuSelection) + 1 == 2 ? "II"
													: roundSixths(menuSelection) + 1 == 3 ? "III"
															: roundSixths(menuSelection) + 1 == 4 ? "IV"
																	: "V")
									.append(" - ")
									.append(new String(
											texts[25 + roundSixths(menuSelection)]))
									.toString(), 0, 88, 85, Graphics.TOP
									| Graphics.HCENTER);
				}
			}
			font.highlight = 0;
			int pos = first = roundSixths(menuSelection) * 6 + (roundSixths(menuSelection) > 0 ? -2 : 0);

			while (pos < (first + ((roundSixths(menuSelection) > 0) ? 6 : 4))
					&& pos <= maxLevel) {
				if (pos == menuSelection) {
					font.highlight = 1;
				} else {
					font.highlight = 0;
				}
				drawText(
						new StringBuffer().append(new String(texts[24]))
								.append(" ").append((pos - first) / 2 + 1)
								.toString(), 0, 88, 120 + (pos - first)
								* (charWidths[0][1] + 1), Graphics.TOP
								| Graphics.HCENTER);
				pos += 2;
			}
			font.highlight = 0;
			drawLabelLine(34, false);
			drawLabelLine(30, true);
		}
			break;
		case 23:
			gameState = 24;
			menuSelection = 1;
			break;
		case 24:
		case 26:
		case 34:
		case 35:
		case 36:
		case 38:
		case 40:
		case 44:
		case 46:
		case 59:
			if (paused) {
				screenGraphics.setClip(0, 0, 176, 220);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 176, 220);
				// Together these set hudRedraw to 0xff: all flags on, so everything is redrawn.
				hudRedraw &= 0xff;
				hudRedraw |= 0xff;

				if (gameState == 24 || gameState == 26 || gameState == 59) {
					menuSelection = 1;
				}
				if (gameState == 34) {
					menuSelection = 0;
				}

				clearKeys();
				screenGraphics.setClip(0, 14, 176, 176);
				count3 = 0;
				for (count1 = 0; count1 < layerCount; count1++) {
					drawLayer(count1, 0, 14 + count3);
					count3 += levelData[count1][3] * 16;
				}
				paintWorld(0);
				paused = false;
			}

			screenGraphics.setClip(0, 0, 176, 220);
			screenGraphics.setColor(0);
			screenGraphics.fillRect(161, 212, 15, 8);
			// hudRedraw 255 asks for a full redraw each frame under the overlays.
			hudRedraw = 255;
			switch (gameState) {
			case 24:
				if ((count1 = cycleSelection(2)) > 0) {

					if (menuSelection == 0) {
						// Yes
						clearAssets(true);
						gameState = -1;
						break;
					} else {
						// No
						gameState = 34;
						menuSelection = 0;
						break;

					}
				} else if (count1 < 0) {
					gameState = 34;
					menuSelection = 0;
				} else {
					screenGraphics.setClip(13, 68, 151, 86);
					screenGraphics.setColor(0);
					screenGraphics.fillRect(13, 68, 150, 85);
					screenGraphics.setColor(16777215);
					screenGraphics.drawRect(13, 68, 150, 85);
					drawCursor(34, false);
					drawTextBytes(texts[13], 0, 88, 80,
							Graphics.TOP | Graphics.HCENTER);
					for (count1 = 0; count1 < 2; count1++) {
						drawTextBytes(texts[14 + count1], 0, 88,
								80 + (count1 + 2) * (charWidths[0][1] + 1),
								Graphics.TOP | Graphics.HCENTER);
					}
					drawText("> ", 0, 72, 80 + (menuSelection + 2)
							* (charWidths[0][1] + 1), Graphics.TOP
							| Graphics.RIGHT);
				}
				break;
			case 26:
				if ((count1 = cycleSelection(2)) > 0) {
					// Ok

					if (menuSelection == 0) {
						stateStep = 0;
						gameState = 27;
						clearAssets(true);
						break;
					} else {
						// No
						gameState = 34;
						menuSelection = 0;
						break;

					}
				} else if (count1 < 0) {
					gameState = 34;
					menuSelection = 0;
				} else {
					screenGraphics.setClip(13, 68, 151, 86);
					screenGraphics.setColor(0);
					screenGraphics.fillRect(13, 68, 150, 85);
					screenGraphics.setColor(16777215);
					screenGraphics.drawRect(13, 68, 150, 85);
					drawCursor(34, false);
					drawTextBytes(texts[13], 0, 88, 80,
							Graphics.TOP | Graphics.HCENTER);
					for (count1 = 0; count1 < 2; count1++)
					{
						drawTextBytes(texts[14 + count1], 0, 88,
								80 + (count1 + 2) * (charWidths[0][1] + 1),
								Graphics.TOP | Graphics.HCENTER);
					}
					drawText("> ", 0, 72, 80 + (menuSelection + 2)
							* (charWidths[0][1] + 1), Graphics.TOP
							| Graphics.RIGHT);
				}
				break;
			case 34:
				// PAUSE
				screenGraphics.setClip(13, 68, 151, 86);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(13, 68, 150, 85);
				screenGraphics.setColor(16777215);
				screenGraphics.drawRect(13, 68, 150, 85);
				drawCursor(34, false);
				for (count1 = 0; count1 < 5; count1++)
				{
					if (count1 == menuSelection) {
						drawText(">", 0, 43, 80 + count1
								* (charWidths[0][1] + 2), Graphics.TOP
								| Graphics.RIGHT);
					}
					drawTextBytes(texts[count1 + 1], 0, 47,
							80 + count1 * (charWidths[0][1] + 2),
							Graphics.TOP | Graphics.LEFT);
				}
				if ((count1 = cycleSelection(5)) > 0) {
					switch (menuSelection) {
					case 1:
						gameState = 58;
						System.out.println("new state >> ingame restart init");
						break;
					case 2:
						menuSelection = 0;
						gameState = 35;
						break;
					case 3:
						gameState = 25;
						break;
					case 4:
						gameState = 23;
						break;
					case 0:
						gameState = 33;
						hudRedraw |= 0xff;
						break;
					}
				}
				if (count1 < 0) {
					gameState = 33;
				}
				break;
			case 35:
				// OPTIONS
				screenGraphics.setClip(13, 68, 151, 86);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(13, 68, 150, 85);
				screenGraphics.setColor(16777215);
				screenGraphics.drawRect(13, 68, 150, 85);
				drawCursor(34, false);

				font.sprite = sprites[0];
				for (count1 = 0; count1 < 4; count1++)
				{
					drawTextBytes(texts[6 + count1], 0, 28, 78
							+ (count1 * (charWidths[0][1] + 2) + 3),
							Graphics.TOP | Graphics.LEFT);
				}
				drawTextBytes(texts[sfxEnabled ? 10 : 11], 0, 157, 78
						+ (0 * (charWidths[0][1] + 2) + 3), Graphics.TOP
						| Graphics.RIGHT);
				drawTextBytes(texts[vibrationEnabled ? 10 : 11], 0, 157, 78
						+ (1 * (charWidths[0][1] + 2) + 3), Graphics.TOP
						| Graphics.RIGHT);
				drawText("> ", 0, 26, 78 + (menuSelection * (charWidths[0][1] + 2) + 3), Graphics.TOP | Graphics.RIGHT);
				if ((count1 = cycleSelection(4)) > 0) {
					switch (menuSelection) {
					case 0:
						sfxEnabled = !sfxEnabled;
						musicEnabled = sfxEnabled;
						if (!sfxEnabled) {
							stopAudio();
							sfxVolume = 0;
							musicVolume = 0;
						}
						if (sfxEnabled && sfxVolume == 0) {
							sfxVolume = 75;
							musicVolume = 75;
						}
						break;

						//Vibration
					case 1:
						vibrationEnabled = !vibrationEnabled;
						if (vibrationEnabled) {
							vibrate(500);
						}
						break;
					case 2:
						gameState = 36;
						statBuffer[3] = 0;
						break;
						// Back
					case 3:
						menuSelection = 0;
						gameState = 34;
						saveGame(false, true);
						break;
					}
				} else if (count1 < 0) {
					menuSelection = 0;
					gameState = 34;
					saveGame(false, true);
				} else {
					if (inputBuffer[5] < 0 || inputBuffer[4] < 0
							|| inputBuffer[5] < 0 || inputBuffer[4] < 0) {
						if (menuSelection == 0) {
							sfxEnabled = !sfxEnabled;
							musicEnabled = sfxEnabled;
							if (!sfxEnabled) {
								stopAudio();
								sfxVolume = 0;
								musicVolume = 0;
							}
							if (sfxEnabled && sfxVolume == 0) {
								sfxVolume = 75;
								musicVolume = 75;
							}

						} else if (menuSelection == 1) {
							vibrationEnabled = !vibrationEnabled;

							if (vibrationEnabled) {
								vibrate(500);
							}

						}

					}
				}
				break;
			case 36:
				screenGraphics.setClip(13, 68, 151, 86);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(13, 68, 150, 85);
				screenGraphics.setColor(16777215);
				screenGraphics.drawRect(13, 68, 150, 85);
				font.sprite = sprites[0];
				for (count1 = statBuffer[3]; count1 < statBuffer[3] + 2
						&& count1 < 6; count1++) {
					drawTextBytes(texts[17 + count1], 0, 88,
							74 + (count1 - statBuffer[3])
									* (charWidths[0][1] + 25), Graphics.TOP
									| Graphics.HCENTER);
				}
				if ((statBuffer[0]++ & 4) != 0) {
					font.sprite = sprites[29];
					drawText(">", 1, 159, 149, Graphics.BOTTOM | Graphics.RIGHT);
				}
				font.sprite = sprites[29];
				drawTextBytes(texts[9], 1, 17, 149, Graphics.BOTTOM | Graphics.LEFT);
				if (inputBuffer[1] >= 0 && inputBuffer[8] >= 0
						&& inputBuffer[4] >= 0) {
					if (inputBuffer[9] < 0) {
						gameState = 35;
					}
				} else {
					// Next
					statBuffer[3] = (short) (statBuffer[3] + 2);
					if (statBuffer[3] >= 6) {
						gameState = 35;
					}
				}
				break;
			case 38:
				screenGraphics.setClip(0, 14, 177, 37);
				for (count1 = 0; count1 < 6; count1++) {
					screenGraphics.setColor(0, 0, 100 + count1 * 20);
					screenGraphics.fillRect(0, statBuffer[0] + 14 + count1 * 6, 176,
							8);
				}
				portraitPainter.paintAt(24, statBuffer[0] + 14 + 2 + 16);
				screenGraphics.setClip(52, 14, 177, 37);
				screenGraphics.setColor(16777215);
				font.sprite = sprites[29];
				drawTextBytes(wrapText(texts[messageText + messagePage], 1,
						121, 36), 1, 52, statBuffer[0] + 14 + 18 - 2,
						Graphics.VCENTER | Graphics.LEFT);
				font.sprite = sprites[0];
				if (statBuffer[0] < 0) {
					statBuffer[0] = (short) (statBuffer[0] + 3);
					if (statBuffer[0] > 0)
						statBuffer[0] = 0;
				}
				if (statBuffer[0] >= 0) {
					if (counter == 0)
						counter = -2;
					if (counter == -1)
						counter = 16;
					if (counter == -2) {
						if ((statBuffer[2]++ & 4) != 0) {
							font.sprite = sprites[29];
							drawText(">", 1, 174, 50,
									Graphics.BOTTOM | Graphics.RIGHT);
							font.sprite = sprites[0];
						}
						if (inputBuffer[1] < 0 || inputBuffer[8] < 0) {
							messagePage++;
							counter = -1;
							// messagePageCount is the number of message pages. After the last one, play
							// resumes and the portrait is released.
							if (messagePage >= messagePageCount) {
								gameState = 33;
								portraitPainter.sprite = null;
								portraitPainter.textLines = null;
							}
						}
					}
				}
				break;
			case 40:
				screenGraphics.setClip(0, 0, 176, 220);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 176, statBuffer[3]);
				screenGraphics.fillRect(0, 220 - statBuffer[3], 176, statBuffer[3]);
				for (count1 = 1; count1 < 220; count1 += 2) {
					screenGraphics.drawLine(0, count1, 176, count1);
				}
				if (statBuffer[3] < 110) {
					statBuffer[3] += 2;
					counter = 24;
				} else {
					font.sprite = sprites[0];
					// timeLeft > 0 means time was left, so the text differs from the time-out
					// case.
					if (timeLeft > 0) {
						drawTextBytes(texts[70], 0, 88, 110, Graphics.VCENTER
								| Graphics.HCENTER);
					} else {
						drawTextBytes(texts[69], 0, 88, 110, Graphics.VCENTER
								| Graphics.HCENTER);
					}
					if (counter <= 0) {
						if ((statBuffer[1]++ & 4) != 0) {
							font.sprite = sprites[29];
							drawText(">", 1, 172, 216, Graphics.BOTTOM
									| Graphics.RIGHT);
						}
						if (inputBuffer[1] < 0 || inputBuffer[8] < 0) {
							gameState = 41;
						}
					}
				}
				break;
			case 44:
				if (statBuffer[0] >= 16 && (statBuffer[3]++ & 2) == 0) {
					 screenGraphics.setColor(15696149);
				 } else {
					 screenGraphics.setColor(0);
				 }
				 count3 = statBuffer[0] * 68 / 16;
				 count2 = statBuffer[0] * 30 / 16;
				 screenGraphics.setClip(88 - count3, 110 - count2, count3 * 2,
						 count2 * 2);
				 screenGraphics.fillRect(88 - count3, 110 - count2, count3 * 2,
						 count2 * 2);
				 font.sprite = sprites[0];
				 drawTextBytes(texts[73], 0, 88, 100,
						 Graphics.VCENTER | Graphics.HCENTER);
				 // messageTimer is in frames. Example: 48 shows "+ 3 sec", at 16 frames a second.
				 if (messageTimer > 0) {
					 drawText(
							 new StringBuffer().append("+ ")
							 .append(messageTimer / 16).append(" sec")
							 .toString(), 0, 88, 120, Graphics.VCENTER
							 | Graphics.HCENTER);
				 }
				 if (statBuffer[0] < 16) {
					 statBuffer[0]++;
				 } else if (statBuffer[0] == 16) {
					 counter = 16;
					 statBuffer[0]++;
				 } else if (counter <= 0) {
					 if ((statBuffer[1]++ & 2) != 0) {
						 font.sprite = sprites[29];
						 drawText(">", 1, 154, 138,
								 Graphics.BOTTOM | Graphics.RIGHT);
					 }
					 if (inputBuffer[1] < 0 || inputBuffer[8] < 0) {
						 drawLoadingScreen(true);
						 clearAssets(false);
						 stateStep = 1;
						 commandCursor = 0;
						 gameState = 28;
					 }
				 }
				 break;
			case 46:
				count3 = statBuffer[0] * 176 / 2 / 16;
				count2 = statBuffer[0] * 24 / 16;
				screenGraphics.setClip(88 - count3, 110 - count2, count3 * 2,
						count2 * 2);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(88 - count3, 110 - count2, count3 * 2,
						count2 * 2);
				font.sprite = sprites[0];
				drawTextBytes(texts[74], 0, 88,
						110, Graphics.VCENTER | Graphics.HCENTER);
				if (statBuffer[0] < 16) {
					statBuffer[0]++;
				} else if (statBuffer[0] == 16) {
					counter = 16;
					statBuffer[0]++;
				} else if (counter <= 0) {
					if ((statBuffer[1]++ & 4) != 0) {
						font.sprite = sprites[29];
						drawText(">", 1, 174, 132,
								Graphics.BOTTOM | Graphics.RIGHT);
					}
					if (inputBuffer[1] < 0 || inputBuffer[8] < 0) {
						gameState = 51;
					}
				}
				break;
			case 59:
				if ((count1 = cycleSelection(2)) > 0) {
					// Ok
					if (menuSelection == 0) {
						startLevel();
						break;
					} else {
						// No
						gameState = 34;
						menuSelection = 0;
						break;
					}
				} else if (count1 < 0) {
					gameState = 34;
					menuSelection = 0;
				} else {
					screenGraphics.setClip(13, 68, 151, 86);
					screenGraphics.setColor(0);
					screenGraphics.fillRect(13, 68, 150, 85);
					screenGraphics.setColor(16777215);
					screenGraphics.drawRect(13, 68, 150, 85);
					drawCursor(34, false);
					drawTextBytes(texts[13], 0, 88, 80,
							Graphics.TOP | Graphics.HCENTER);
					for (count1 = 0; count1 < 2; count1++)
					{
						drawTextBytes(texts[14 + count1], 0, 88,
								80 + (count1 + 2) * (charWidths[0][1] + 1),
								Graphics.TOP | Graphics.HCENTER);
					}
					drawText("> ", 0, 72, 80 + (menuSelection + 2)
							* (charWidths[0][1] + 1), Graphics.TOP
							| Graphics.RIGHT);
					drawCursor(34, false);
				}
				break;

			}
			break;

		case 25:
			gameState = 26;
			menuSelection = 1;
			stateStep = -1;
			break;
		case 27:
			// reload the title resources
			screenGraphics.setClip(0, 0, 176, 220);
			screenGraphics.setColor(0);
			screenGraphics.fillRect(0, 0, 176, 220);
			if (paused) {
				stateStep = 0;
				drawProgress(stateStep, 7, true);
				paused = false;
				return;
			}
			drawProgress(stateStep, 7, true);
			switch (stateStep) {

			case 2:
				loadSprite("/SPRITE.pak", 0, 1, 3);
				break;
			case 3:
				loadSprite("/SPRITE.pak", 40, 0, 1);
				loadSprite("/SPRITE.pak", 42, 0, 1);
				loadSprite("/SPRITE.pak", 43, 0, 1);
				loadSprite("/SPRITE.pak", 41, 0, 1);
				break;
			case 4:
				// logo
				sprites[26] = new Animation();
				sprites[26].init(26);
				loadSprite("/SPRITE.pak", 26, 0, 1);

				loader.sprite = sprites[26];
				loader.setSequence(0);
				break;
			case 5:
				if (texts != null) {
					for (count1 = 0; count1 < texts.length; count1++) {
						texts[count1] = null;
					}
				}
				texts = null;
				texts = loadText(0);

				messageTimer = -1;
				timeLeft = -1;
				scriptTimer = -1;
				break;
			case 7:
				gameState = 6;
				return;
			}
			stateStep++;
			break;
		case 28:
			// Levels
			font.highlight = 0;
			if ((levelIndex & 1) == 1) {
				commandCursor = 0;
				gameState = 32;
			} else {

				saveGame(true, false);
				sprites[37] = new Animation();
				sprites[37].init(37);
				loadSprite("/SPRITE.pak", 37, 0, 1);
				portraitPainter.sprite = sprites[37];
				portraitPainter.setSequence(0);
				statBuffer[0] = 1;
				counter = randomRange(3, 8) * 16;
				messageTimer = 32;
				if (!paused)
					gameState = 29;
			}
			break;

		case 29:
			// LEVEL INTRO
			screenGraphics.setClip(0, 0, 176, 15);
			screenGraphics.setColor(0);
			screenGraphics.fillRect(0, 0, 176, 15);
			screenGraphics.setClip(0, 0, 176, 220);
			font.sprite = sprites[0];
			// stageTexts is indexed by stage, which is levelIndex/2. Column 2 is the title string
			// and column 0 the briefing text.
			drawTextBytes(texts[stageTexts[levelIndex / 2][2]], 0, 5, 3,
					Graphics.TOP | Graphics.LEFT);

			if (paused || statBuffer[0] > 0) {
				screenGraphics.setClip(0, 0, 176, 220);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 176, 220);

				font.sprite = sprites[0];
				drawTextBytes(texts[stageTexts[levelIndex / 2][2]], 0, 5, 3,
						Graphics.TOP | Graphics.LEFT);
				screenGraphics.setClip(0, 0, 176, 220);
				// blue gradient behind the briefing text
				for (count1 = 127; count1 < 207; count1 += 2) {
					count3 = (count1 - 127) * 205 / 80;
					screenGraphics.setColor(0, 0, 50 + count3);
					screenGraphics.drawLine(0, count1, 176, count1);
				}

				font.sprite = sprites[29];
				drawTextBytes(
						wrapText(texts[stageTexts[levelIndex / 2][0]], 1,
								166, 85),
						1, 5, 170,
						Graphics.VCENTER | Graphics.LEFT);
				font.sprite = sprites[0];
				drawLabelLine(4, true);
				paused = false;
				statBuffer[0] = 0;
			}
			if (counter == -1) {
				 if (portraitPainter.sequence == 0) {
					 portraitPainter.setSequence(1);
					 counter = randomRange(1, 3) * 16;
				 } else {
					 portraitPainter.setSequence(0);
					 counter = randomRange(3, 8) * 16;
				 }
			 }
			 portraitPainter.paintAt(0, 20);
			 if (messageTimer >= 0)
				 messageTimer--;

			 if (messageTimer < 0) {
				 if ((statBuffer[3]++ & 4) != 0) {
					 font.sprite = sprites[29];
					 drawText(">", 1, 172, 216, Graphics.BOTTOM
							 | Graphics.RIGHT);
					 font.sprite = sprites[0];
				 } else {
					 screenGraphics.setClip(0, 0, 176, 220);
					 screenGraphics.setColor(0);
					 screenGraphics.fillRect(160, 207, 16, 13);
				 }
				 if (inputBuffer[1] < 0 || inputBuffer[1] < 0
						 || inputBuffer[8] < 0) {
					 frameImages[37][0] = null;
					 sprites[37].release();
					 sprites[37] = null;
					 portraitPainter.sprite = null;
					 portraitPainter.textLines = null;
					 if (levelIndex >= 26) {
						 System.gc();
						 gameState = 49;
						 stateStep = 0;
						 break;
					 }
					 commandCursor = 0;
					 gameState = 32;
					 System.gc();
					 break;
				 }
			 }

			 if (inputBuffer[9] < 0) {
				 menuSelection = 1;
				 gameState = 30;
			 }
			 break;
		case 30: {
			if (paused) {
				menuSelection = 1;
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 176, 220);
				paused = false;
			}
			if ((count1 = cycleSelection(2)) > 0) {
				// Yes
				if (menuSelection == 0) {
					stateStep = 0;
					gameState = 27;
					clearAssets(true);
					break;
				} else {
					gameState = 29;
					statBuffer[0] = 1;
					break;
				}
			} else if (count1 < 0) {
				gameState = 29;
				statBuffer[0] = 1;
			} else {
				screenGraphics.setClip(13, 68, 151, 86);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(13, 68, 150, 85);
				screenGraphics.setColor(16777215);
				screenGraphics.drawRect(13, 68, 150, 85);
				drawCursor(34, false);
				font.sprite = sprites[0];
				drawTextBytes(texts[13], 0, 88, 80,
						Graphics.TOP | Graphics.HCENTER);
				for (count1 = 0; count1 < 2; count1++) {
					drawTextBytes(texts[14 + count1], 0, 88,
							80 + (count1 + 2) * (charWidths[0][1] + 1),
							Graphics.TOP | Graphics.HCENTER);
				}
				drawText("> ", 0, 72, 80 + (menuSelection + 2)
						* (charWidths[0][1] + 1), Graphics.TOP
						| Graphics.RIGHT);
			}
			break;
		}
		case 31:
			stopAudio();
			// Shows the loading screen before the switch to the game text table.
			drawLoadingScreen(true);
			if (texts != null) {
				for (count1 = 0; count1 < texts.length; count1++) {
					texts[count1] = null;
				}
			}
			texts = null;
			texts = loadText(2);

			stateStep = 0;
			commandCursor = 0;
			// Even levels start a new stage, so the time counter timeLeft is reset. Odd levels
			// keep it from the stage.
			if ((levelIndex & 1) == 0) {
				timeLeft = 0;
			}
			gameState = 28;
			break;

		case 32: {
			// LOAD LEVEL
			screenGraphics.setClip(0, 0, 176, 220);
			screenGraphics.setColor(0);
			screenGraphics.fillRect(0, 0, 176, 220);
			if (paused) {
				paused = false;
				if (levelCommands != null && commandCursor < levelCommands.length / 2) {
					commandCursor = 0;
					drawProgress(2 * stateStep, 103, true);
				}

				return;
			}

			font.sprite = sprites[0];
			// STAGE
			drawText(new StringBuffer()
					.append(new String(texts[46])).append(" ")
					.append(levelIndex / 2 + 1).toString(), 0,
					88, 86, Graphics.TOP | Graphics.HCENTER);
			// Planet
			drawTextBytes(texts[49+roundSixths(levelIndex)],0, 88, 100, Graphics.TOP
						| Graphics.HCENTER);
						

			font.sprite = sprites[29];
			// Mission
			if ((levelIndex & 1) == 0) {
				drawText(new StringBuffer()
						.append(new String(texts[47]))
						.append(" ")
						.append(levelIndex < 4 ? levelIndex / 2 + 1
								: (levelIndex - 4) % 6 / 2 + 1).toString(), 1, 88,
						120, Graphics.TOP | Graphics.HCENTER);
			} else {
				drawTextBytes(texts[48],
						1, 88, 120, Graphics.TOP | Graphics.HCENTER);
			}
			font.sprite = sprites[0];

			if (stateStep < 6) {
				loadStage(stateStep++);
				drawProgress(stateStep * 2, 103, true);
				break;
			}
			if (stateStep == 6 && commandCursor == 0) {
				// drop cached resources that the new level no longer uses
				restoreCachedAssets();
				for (count1 = 0; cachedTilesets != null && count1 < cachedTilesets.length; count1++) {
					for (count2 = 0; count2 < tileImages.length
							&& tileImages[count2] != cachedTilesets[count1]; count2++) {
						cachedTilesets[count1] = null;
					}
				}
				cachedTilesets = null;
				for (count1 = 0; cachedTileData != null && count1 < cachedTileData.length; count1++) {
					for (count2 = 0; count2 < tileData.length
							&& tileData[count2] != cachedTileData[count1]; count2++) {
						cachedTileData[count1] = null;
					}
				}
				cachedTileData = null;
				for (count1 = 0; cachedLevelData != null
						&& count1 < cachedLevelData.length; count1++) {
					cachedLevelData[count1] = null;
				}
				cachedLevelData = null;
				for (count1 = 0; cachedTilemaps != null
						&& count1 < cachedTilemaps.length; count1++) {
					for (count2 = 0; count2 < layerBuffers.length
							&& layerBuffers[count2] != cachedTilemaps[count1]; count2++) {
						cachedTilemaps[count1] = null;
					}
				}
				cachedTilemaps = null;
				layerTilesets = null;
				layerTilemaps = null;
				layerTilesets = new int[tileImages.length];
				layerTilemaps = new int[tileData.length];
				// frame
				for (count1 = 0; cachedSprites != null && count1 < 59; count1++) {
					if (cachedSprites[count1] != null
							&& frameImages[count1] == null) {
						for (count2 = 0; count2 < 1; count2++) {
							cachedSprites[count1][count2] = null;
						}
						cachedSprites[count1] = null;
					}
				}
				cachedSprites = null;

				// animation
				for (count1 = 0; cachedAnimations != null
						&& count1 < cachedAnimations.length; count1++) {
					if (sprites[count1] == null) {
						if (cachedAnimations[count1] != null) {
							cachedAnimations[count1].release();
						}
						cachedAnimations[count1] = null;
					}
				}
				cachedAnimations = null;

				for (count1 = 0; cachedScripts != null
						&& count1 < cachedScripts.length; count1++) {
					if (actorScripts[count1] == null) {
						for (count2 = 0; cachedScripts[count1] != null
								&& count2 < cachedScripts[count1].length; count2++) {
							cachedScripts[count1][count2] = null;
						}
						cachedScripts[count1] = null;
					}
				}
				cachedScripts = null;
				for (count1 = 0; cachedScriptBytes != null
						&& count1 < cachedScriptBytes.length; count1++) {
					if (scriptBytes[count1] == null) {
						cachedScriptBytes[count1] = null;
					}
				}
				cachedScriptBytes = null;
				commandIndex = 0;
				for (count1 = 0; count1 < 59; count1++) {
					if (frameImages[count1] == null) {
						frameImages[count1] = new Image[1];
					}
				}

				System.gc();
			}

			if (commandCursor < levelCommands.length / 2) {
				loadCommand(commandCursor++);
				drawProgress(
						2 * stateStep + commandCursor * 90
								/ (levelCommands.length / 2), 103, true);
				break;
			}

			if (commandCursor == levelCommands.length / 2) {
				// => Push ENTER to play
				if (stateStep == 6) {
					closeArchive();
					resetState();
					stateStep++;
				}
				if ((statBuffer[0]++ & 4) != 0) {
					font.sprite = sprites[29];
					drawTextBytes(texts[12], 1, 88, 196, Graphics.TOP
							| Graphics.HCENTER);
					font.sprite = sprites[0];
				}

				if (inputBuffer[8] < 0
						|| inputBuffer[1] < 0
						|| inputBuffer[9] < 0
						|| inputBuffer[2] < 0
						|| inputBuffer[6] < 0
						|| inputBuffer[3] < 0
						|| inputBuffer[5] < 0
						|| inputBuffer[4] < 0
						|| inputBuffer[3] < 0
						|| inputBuffer[7] < 0
						|| inputBuffer[2] < 0) {

					hudRedraw = 255;
					screenGraphics.setClip(0, 0, 176, 220);
					screenGraphics.setColor(0);
					screenGraphics.fillRect(0, 0, 176, 220);
					gameState = 33;

					for (count1 = 0; count1 < layerCount; count1++) {
						levelData[count1][0] = 0;
						levelData[count1][1] = 0;
						levelData[count1][4] = 192;
						levelData[count1][5] = 0;
						levelData[count1][6] = 0;
						levelData[count1][10] = 0;

						if (levelData[count1][8] < 0) {
							count3 = layerSegments[count1][(layerSegments[count1].length - 1)][2] - 11;
							levelData[count1][0] = count3 * 16;
							levelData[count1][1] = 0;
							levelData[count1][4] = 192;
							levelData[count1][5] = 0;
							levelData[count1][6] = count3 * 16 << 8;

							count2 = 0;
							while (count3 > layerSegments[count1][count2][2]
									&& count2 != layerSegments[count1].length - 1) {
								count2++;
							}
							levelData[count1][10] = count2;

						}

					}
					if (player == null) {
						player = new Actor(7);
					}

					if (beamPart == null) {
						beamPart = new Actor(0);
					}

					if (legs == null) {
						legs = new Actor(0);
					}
					if (aimCursor == null) {
						aimCursor = new Actor(0);
					}

					player.init(0, -2, 6, 2, true);
					beamPart.init(1, -2, 6, -1, true);

					legs.init(2, 2, 10, -1, true);

					aimCursor.init(3, 3, 6, -1, true);

					System.out.println("tripod 2");
					levelIntro = true;
					bombRunning = true;
					bombFrame = 0;
					stopAudio();
					if ((levelIndex & 1) == 0) {
						startAudio(9, 1, 100);
					} else {
						startAudio(6, 1, 100);
					}
					loader.sprite = sprites[1];
					loader.setSequence(8);

					System.gc();
				}
			}
		}
			break;
		case 33: {
			// in game
			hudRedraw = 255;
			if (paused) {
				screenGraphics.translate(-screenGraphics.getTranslateX(), -screenGraphics
						.getTranslateY());
				menuSelection = 0;
				gameState = 34;
				screenGraphics.setClip(0, 0, 176, 220);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 176, 220);
				hudRedraw = 255;
				return;
			}

			// screen shake offset
			int shift;
			if (shakeLevel > 0) {
				// Shake offset for shakeLevel n: n/3 * (n%3 - 1). Example: 14 -> 4*1 = 4, 13 ->
				// 4*0 = 0, 12 -> 4*(-1) = -4. It moves back and forth and shrinks.
				shift = shakeLevel / 3
						* (shakeLevel % 3 - 1);
				shakeLevel--;
			} else {
				shift = 0;
				// shakeLevel goes 0 -> -1 once when the shake ends, so the edge strips are cleared
				// just once.
				if (shakeLevel == 0) {
					shakeLevel--;
					screenGraphics.setClip(0, 14, 176, 176);
					screenGraphics.setColor(0);
					screenGraphics.fillRect(0, 14, 0, 176);
					screenGraphics.fillRect(176, 14, 0, 176);
				}
			}

			if (recoveryTimer > 0) {
				recoveryTimer--;
			}

			if (beamTimer > 0) {
				beamTimer--;

			}

			// While combos are pending they are used up one every 33 frames. A negative heat
			// moves back toward 0, one step each time.
			if (recoveryTimer == 1 && playerHits > 0) {
				playerHits--;
				if (heat < 0) {
					heat++;
					hudRedraw |= 2;
				}
				if (heat < 0 || playerHits > 0) {
					recoveryTimer = 33;
				}
			}

			screenGraphics.setClip(0, 14, 176, 176);
			screenGraphics.translate(shift, 0);
			count3 = 0;
			for (count1 = 0; count1 < layerCount; count1++) {
				drawLayer(count1, 0, 14 + count3);
				count3 += levelData[count1][3] * 16;
			}
			screenGraphics.translate(-shift, 0);
			runScriptStep();
			Actor actor;
			if (activeEntities[6] != null) {
				count3 = 0;
				for (actor = activeEntities[6]; actor != null; actor = actor.nextEntity) {
					if (actor.state != actor.spriteStates[4]) {
						count3 = 1;
						break;
					}
				}

				if (count3 == 0) {
					nextRound();
				}
			}
			if (gameState == 32) {
				break;
			}

			updateGame();
			if (activeEntities[2] == null) {
				comboCount2 = 0;
			}
			// camera follows the aimCursor
			aimCursor.step();
			// The camera closes a quarter of the gap to the aimCursor each frame. It snaps once
			// the step is within 512 fixed-point units, which is 2 px at 8 fractional bits.
			count1 = (aimCursor.posX - aimPosX) / 4;
			count3 = (aimCursor.posY - aimPosY) / 4;
			aimPosX += count1;
			aimPosY += count3;

			if (count1 * count1 + count3 * count3 <= 256 * 4 * 256) {
				aimPosX = aimCursor.posX;
				aimPosY = aimCursor.posY;
			}
			targetX = (short) (aimPosX - aimCursor.boxBounds[6] >> 8);
			targetY = (short) (14 + (aimPosY >> 8));
			player.step();
			beamPart.step();
			legs.step();
			for (count1 = 0; count1 < 6; count1++) {
				actor = activeEntities[count1];
				while (actor != null) {
					if (actor.step()) {
						Actor current = actor;
						actor = actor.nextEntity;
						removeSprite(count1, current);
						addSprite(count1 + 7, current);
					} else {
						actor = actor.nextEntity;
					}

				}
			}

			if (focusEntity != null) {
				focusEntity.step();
			}

			actor = activeEntities[6];

			while (actor != null) {
				if (actor == focusEntity) {
					actor = actor.nextEntity;
				} else if (actor.step()) {
					Actor current = actor;
					actor = actor.nextEntity;
					removeSprite(6, current);
					addSprite(13, current);
				} else {
					actor = actor.nextEntity;
				}
			}

			screenGraphics.setClip(0, 14, 176, 176);
			paintWorld(shift);
			if (!levelIntro) {
				updateLayerScroll();
			} else {

				// During the level intro the current layer's scroll is frozen for this update and
				// then set to its speed in tiles (field 7 / 16).
				count3 = levelData[mainLayer][7] / 16;

				setLayerSpeed(0);
				updateLayerScroll();
				setLayerSpeed(count3);

			}

			if (hitStreak > 0) {
				hitStreak--;
			}

			if ( timeLeft > 0 ) {
				
				if ( !levelIntro ) {
					timeLeft--;
				}
				//Pause
				if ( inputBuffer[8] < 0 && gameState == 33 ) {
					menuSelection = 0;
					gameState = 34;
				}
				
				// Key 3 (positive means released) uses a bomb. None is allowed during the level
				// intro, only one runs at a time, guarded by bombRunning, and only while strikeCount
				// lasts. The key is cleared afterwards so it fires once.
				if ( inputBuffer[3] > 0 || inputBuffer[3] > 0 ) {
					
					if ( strikeCount > 0 && !levelIntro && !bombRunning ) {
						stopAudio();
						startAudio( 9, 1, 100 );
						strikeCount--;
						bombRunning = true;
					
						hudRedraw |= 16;
						shakeLevel = 14;
	
	
					}
					inputBuffer[3] = 0;
					inputBuffer[3] = 0;
				}
				
			} else {
				gameState = 39;
			}
			break;
		}
		case 37:
			statBuffer[0] = -36;
			messagePage = 0;
			counter = -1;
			// portraitSprite and portraitSequence pick the portrait for the message about to be shown.
			portraitPainter.sprite = sprites[portraitSprite];
			portraitPainter.setSequence(portraitSequence);
			gameState = 38;
			break;
		case 39:
			statBuffer[3] = 0;
			gameState = 40;
			startAudio(5, 1, 100);
			break;
		case 41:
			statBuffer[0] = 9;
			counter = 16;
			menuSelection = 0;
			gameState = 42;
			break;
		case 42:
			// continue countdown
			screenGraphics.setClip(0, 0, 176, 220);
			screenGraphics.setColor(0);
			screenGraphics.fillRect(0, 0, 176, 220);

			drawLabelLine(16, false);

			font.sprite = sprites[0];
			drawTextBytes(texts[71], 0, 88, 94, Graphics.VCENTER
					| Graphics.HCENTER);

			if (counter == 15) {
				screenGraphics.setColor(16777215);
				screenGraphics.fillRect(82, 105, 14, 14);
			}
			drawText(new StringBuffer().append("").append(statBuffer[0])
					.toString(), 0, 88, 110, Graphics.VCENTER | Graphics.HCENTER);

			if (menuSelection == 0) {
				drawText(new StringBuffer().append("> ")
						.append(new String(texts[14])).append(" <")
						.toString(), 0, 88, 106 + charWidths[0][1],
						Graphics.TOP | Graphics.HCENTER);
				drawTextBytes(texts[15], 0, 88, 100 + (6 + charWidths[0][1])
						* 2, Graphics.TOP | Graphics.HCENTER);
			} else {
				drawTextBytes(texts[14], 0, 88, 106 + charWidths[0][1],
						Graphics.TOP | Graphics.HCENTER);
				drawText(new StringBuffer().append("> ")
						.append(new String(texts[15])).append(" <")
						.toString(), 0, 88, 100 + (6 + charWidths[0][1]) * 2,
						Graphics.TOP | Graphics.HCENTER);
			}
			font.sprite = sprites[29];
			drawText(
					new StringBuffer()
							.append(new String(texts[72])).append(livesLeft)
							.toString(), 1, 88, 216, Graphics.BOTTOM
							| Graphics.HCENTER);

			// Counting Down...
			if (counter <= 0) {
				statBuffer[0]--;
				counter = 16;
				if (statBuffer[0] < 0) {
					stopAudio();
					gameState = 47;
					break;
				}
			}

			if ((count1 = cycleSelection(2)) > 0) {
				// Yes
				stopAudio();
				screenGraphics.setClip(0, 0, 176, 220);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 176, 220);
				if (menuSelection == 0) {
					if (livesLeft > 0) {
						livesLeft--;
						startLevel();
					} else {
						statBuffer[0]--;
						if (statBuffer[0] < 0) {
							gameState = 47;
						}
					}

				} else {
					// No
					gameState = 47;
				}
			}
			break;
		case 43:
			statBuffer[0] = 0;
			statBuffer[2] = 0;
			hudRedraw |= 4;
			drawHud();
			gameState = 44;
			break;
		case 45:
			statBuffer[0] = 0;
			startAudio(8, 1, 100);
			gameState = 46;
			break;
		case 47:
			// to title
			// Game over saves level 0, so the run cannot be continued.
			levelIndex = 0;
			saveGame(true, false);
			if (score >= (highScores[9])) {
				gameState = 54;
				break;
			}
			gameState = 48;
		case 48:
			stateStep = 0;
			gameState = 27;
			stopAudio();
			clearAssets(true);
			break;
		case 49:
			gameState = 50;
			stateStep = 0;
			counter = 80;
			startAudio(4, -1, 100);
			createScrollBuffer();
			levelIndex = 0;
			maxLevel = 25;
			saveGame(true, false);
		case 50:
			// ending
			if (stateStep == 0) {
				screenGraphics.setClip(0, 0, 176, 220);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 176, 220);
				font.sprite = sprites[0];
				drawTextBytes(texts[76], 0, 88, 110, Graphics.VCENTER
						| Graphics.HCENTER);
				if (counter >= 0 && inputBuffer[1] >= 0 && inputBuffer[8] >= 0) {
					break;
				}
				stateStep++;
				if (texts != null) {
					for (count1 = 0; count1 < texts.length; count1++) {
						texts[count1] = null;
					}
				}
				texts = null;
				texts = loadText(1);

				font.sprite = sprites[0];
				drawTextBytes(texts[83], 0, 88, 2,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				if (paused) {
					screenGraphics.setColor(0);
					screenGraphics.fillRect(0, 0, 176, 40);
					font.sprite = sprites[0];
					drawTextBytes(texts[83], 0, 88, 2,
							Graphics.TOP | Graphics.HCENTER);
					paused = false;
				}
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 40, 176, 180);
				if (inputBuffer[8] < 0 || updateScroll(true)) {
					gameState = 47;

					if (texts != null) {
						for (count1 = 0; count1 < texts.length; count1++) {
							texts[count1] = null;
						}
					}
					texts = null;
					texts = loadText(2);
					bufferGraphics = null;
					layerBuffers[0] = null;
					layerBuffers = null;
					scrollPixels = null;
					linePixels = null;

					font.sprite = sprites[0];
					System.gc();

				} else {
					drawLabelLine(82, false);
				}
			}
			break;
		case 51:
			stateStep = 0;
			statBuffer[0] = -1;
			statBuffer[1] = -1;
			statBuffer[2] = 0;

			// levelStartScore keeps the running total. score holds this level's points until it is
			// added back on leave.
			levelStartScore = score;
			score = 0;
			messageTimer = 32;
			gameState = 52;
			paused = true;
			startAudio(7 ,1,100);
		case 52:
			// level results
			if (inputBuffer[9] < 0) {
				menuSelection = 1;
				gameState = 53;
				break;
			}
			if (stateStep > 5 && messageTimer < 0) {
				drawLabelLine(16, false);
			}

			if (paused || statBuffer[1] < stateStep) {
				screenGraphics.setClip(0, 0, 176, 220);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 176, 220);
				drawLabelLine(4, true);
				if (stateStep <= 5 || messageTimer < 0) {
					drawLabelLine(16, false);
				}
				font.sprite = sprites[0];
				drawTextBytes(texts[54], 0, 88, 10, Graphics.TOP
						| Graphics.HCENTER);
				font.sprite = sprites[29];
				drawTextBytes(texts[55], 1, 8, 50, Graphics.TOP
						| Graphics.LEFT);
				statBuffer[1] = 0;
			}
			if (stateStep == 0) {
				if (statBuffer[0] < levelStats[5]) {
					statBuffer[0]++;
					if (statBuffer[0] < levelStats[5]) {
						statBuffer[0]++;
					}
					screenGraphics.setColor(0);
					screenGraphics.fillRect(87, 50, 89, 15);
					font.sprite = sprites[29];
					drawText(
							new StringBuffer().append(statBuffer[0])
									.append("/").append(levelStats[6])
									.toString(), 1, 87, 50, Graphics.TOP
									| Graphics.LEFT);
				} else {
					stateStep++;
					statBuffer[0] = -1;
				}
			} else {
				// Enemies Destroyed
				if (paused || statBuffer[1] < stateStep) {
					if (levelStats[6] > 0) {
						percent = 10 - (levelStats[6] - levelStats[5]) * 10
								/ levelStats[6];
					} else {
						percent = 0;
					}
					drawText(new StringBuffer().append(levelStats[5]).append(
							"/").append(levelStats[6]).toString(), 1, 87, 50,
							Graphics.TOP | Graphics.LEFT);
					drawText(new StringBuffer().append(percent * 100).append(
							" PTS").toString(), 1, 168, 50, Graphics.TOP
							| Graphics.RIGHT);
					drawTextBytes(texts[56], 1, 8, 65,
							Graphics.TOP | Graphics.LEFT);
					statBuffer[1] = 1;
				}
				if (stateStep == 1) {
					if (statBuffer[0] < levelStats[4]) {
						statBuffer[0]++;
						if (statBuffer[0] < levelStats[4]) {
							statBuffer[0]++;
						}
						screenGraphics.setColor(0);
						screenGraphics.fillRect(87, 65, 89, 15);
						drawText(
								new StringBuffer().append("+")
										.append(statBuffer[0]).append(" SEC")
										.toString(), 1, 87, 65,
								Graphics.TOP | Graphics.LEFT);
					} else {
						stateStep++;
						statBuffer[0] = -1;
					}
				} else {
					if (paused || statBuffer[1] < stateStep) {
						drawText(new StringBuffer().append("+").append(
								levelStats[4]).append(" SEC").toString(), 1,
								87, 65, Graphics.TOP | Graphics.LEFT);
						drawText(new StringBuffer().append(levelStats[4] * 50)
								.append(" PTS").toString(), 1, 168, 65,
								Graphics.TOP | Graphics.RIGHT);
						drawTextBytes(texts[57], 1, 8, 80,
								Graphics.TOP | Graphics.LEFT);
						statBuffer[1] = 2;
					}
					if (stateStep == 2) {
						if (statBuffer[0] < levelStats[2]) {
							statBuffer[0]++;
							screenGraphics.setColor(0);
							screenGraphics.fillRect(87, 80, 89, 15);
							drawText(
									new StringBuffer().append(statBuffer[0])
											.append("/").append(levelStats[3])
											.toString(), 1, 87, 80,
									Graphics.TOP | Graphics.LEFT);
						} else {
							stateStep++;
							statBuffer[0] = -1;
						}
					} else {
						if (paused || statBuffer[1] < stateStep) {
							if (levelStats[3] > 0) {
								rankScore = (short) (10 - (levelStats[3] - levelStats[2]) * 10 / levelStats[3]);
							} else {
								rankScore = 0;
							}
							drawText(
									new StringBuffer()
											.append(levelStats[2])
											.append("/")
											.append(levelStats[3]).toString(),
									1, 87, 80, Graphics.TOP
											| Graphics.LEFT);
							drawText(new StringBuffer().append(rankScore * 500)
									.append(" PTS").toString(), 1, 168, 80,
									Graphics.TOP | Graphics.RIGHT);
							drawTextBytes(texts[58], 1, 8, 95,
									Graphics.TOP | Graphics.LEFT);
							statBuffer[1] = 3;
						}
						if (stateStep == 3) {
							if (statBuffer[0] < levelStats[1]) {
								statBuffer[0]++;
								if (statBuffer[0] < levelStats[1]) {
									statBuffer[0]++;
								}
								screenGraphics.setColor(0);
								screenGraphics.fillRect(87, 95, 89, 15);
								drawText(
										new StringBuffer().append("")
												.append(statBuffer[0])
												.toString(), 1, 87, 95,
										Graphics.TOP | Graphics.LEFT);
							} else {
								stateStep++;
								statBuffer[0] = 0;
							}
						} else {
							if (paused || statBuffer[1] < stateStep) {
								drawText(new StringBuffer().append("")
										.append(levelStats[1]).toString(), 1,
										87, 95, Graphics.TOP
												| Graphics.LEFT);
								drawText(new StringBuffer()
										.append(levelStats[1] * 100).append(
												" PTS").toString(), 1, 168, 95,
										Graphics.TOP | Graphics.RIGHT);
								drawTextBytes(texts[59], 1, 8, 110,
										Graphics.TOP | Graphics.LEFT);
								statBuffer[1] = 4;
							}

							if (stateStep == 4) {
								if (statBuffer[0] < levelStats[0]) {
									statBuffer[0]++;
									if (statBuffer[0] < levelStats[0] - 4) {
										statBuffer[0] += 4;
									}
									screenGraphics.setColor(0);
									screenGraphics.fillRect(87, 110, 89, 15);
									drawText(
											new StringBuffer()
													.append("")
													.append(statBuffer[0])
													.toString(), 1, 87, 110,
											Graphics.TOP | Graphics.LEFT);
								} else {
									stateStep++;
									statBuffer[0] = 0;
								}
							} else {
								// Play Time
								if (paused || statBuffer[1] < stateStep) {
									if (levelStats[0] <= 2000) {
										if (levelStats[0] < 100) {
											bonusPts = 20;
										} else {
											bonusPts = (2000 - levelStats[0]) * 20 / 2000 + 1;
										}
									} else {
										bonusPts = 0;
									}
									drawText(
											new StringBuffer()
													.append("")
													.append(levelStats[0])
													.toString(), 1, 87, 110,
											Graphics.TOP | Graphics.LEFT);
									drawText(
											new StringBuffer()
													.append(bonusPts * 100)
													.append(" PTS").toString(),
											1, 168, 110, Graphics.TOP
													| Graphics.RIGHT);
									drawTextBytes(texts[60], 1, 8,
											140, Graphics.TOP
													| Graphics.LEFT);
									statBuffer[1] = 5;
								}

								if (stateStep == 5) {
									if (statBuffer[0] < score) {
										statBuffer[0] += 10;
										if (statBuffer[0] < (score - 90)) {
											statBuffer[0] += 90;
										}
										screenGraphics.setColor(0);
										screenGraphics.fillRect(87, 140, 89, 15);
										drawText(
												new StringBuffer()
														.append(statBuffer[0])
														.append(" PTS")
														.toString(), 1, 168,
												140, Graphics.TOP
														| Graphics.RIGHT);
									} else {
										stateStep++;
										statBuffer[0] = -1;
										messageTimer = 8;
									}
								} else {
									if (paused || statBuffer[1] < stateStep) {
										// total and rank
										score = 0;
										statBuffer[2] = 0;
										if (levelStats[6] > 0) {
											score += percent * 100;
											statBuffer[2] += percent;
										}
										score += levelStats[4] * 50;
										if (levelStats[3] > 0) {
											score += rankScore * 500;
											statBuffer[2] += rankScore;
										}
										score += levelStats[1] * 100;
										statBuffer[2] += (short) (levelStats[1] / 5);
										if (levelStats[0] <= 2000) {
											score += bonusPts * 100;
										}

										statBuffer[0] = (short) ((statBuffer[2] > 3 ? (statBuffer[2] - 3)
												: statBuffer[2]) / 3);
										statBuffer[0] = (statBuffer[0] < 6 ? statBuffer[0]
												: 6);
										drawText(
												new StringBuffer()
														.append(score)
														.append(" PTS")
														.toString(), 1, 168,
												140, Graphics.TOP
														| Graphics.RIGHT);
										font.sprite = sprites[0];
										drawTextBytes(texts[62
												+ statBuffer[0]], 0, 88, 170,
												Graphics.VCENTER | Graphics.HCENTER);
										font.sprite = sprites[29];
										statBuffer[1] = 7;
									}
									if (messageTimer >= 0) {
										messageTimer--;
									}
								}
							}
						}
					}
				}
			}
			if (inputBuffer[1] < 0 || inputBuffer[8] < 0) {
				if (stateStep <= 5) {
					stateStep++;
					messageTimer = 8;
					break;
				}
				if (messageTimer < 0) {
					font.sprite = sprites[0];
					stateStep = 1;
					commandCursor = 0;
					gameState = 28;
					stopAudio();
					drawLoadingScreen(true);
					levelStartScore += score;
					score = levelStartScore;
					if (levelIndex >= 26) {
						player.init(0, -2, 6, -1, true);
						player.animation.init(12);
						beamPart.init(1, -2, 6, -1, true);
						beamPart.animation.init(14);
						legs.init(2, 2, 10, -1, true);
						legs.animation.init(0);
						player.walkIn = 48;
						beamPart.walkIn = 48;
						legs.walkIn = 48;
						clearAssets(true);
						break;
					}
					clearAssets(false);
					break;
				}
			}
			paused = false;
			break;
		case 53:
			if ((count1 = cycleSelection(2)) > 0) {
				if (menuSelection == 0) {
					stateStep = 0;
					gameState = 27;
					clearAssets(true);
					break;
				} else {
					gameState = 52;
					statBuffer[1] = -1;
					break;
				}
			} else if (inputBuffer[9] < 0) {
				gameState = 52;
				statBuffer[1] = -1;

			} else {
				if (paused) {
					screenGraphics.setClip(0, 0, 176, 220);
					screenGraphics.setColor(0);
					screenGraphics.fillRect(0, 0, 176, 220);
					menuSelection = 1;
					paused = false;
				}
				screenGraphics.setClip(13, 68, 151, 86);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(13, 68, 150, 85);
				screenGraphics.setColor(16777215);
				screenGraphics.drawRect(13, 68, 150, 85);
				font.sprite = sprites[0];
				drawTextBytes(texts[13], 0, 88, 80,
						Graphics.TOP | Graphics.HCENTER);
				for (count1 = 0; count1 < 2; count1++)
				{
					drawTextBytes(texts[14 + count1], 0, 88,
							80 + (count1 + 2) * (charWidths[0][1] + 1),
							Graphics.TOP | Graphics.HCENTER);
				}
				drawText("> ", 0, 72, 80 + (menuSelection + 2)
						* (charWidths[0][1] + 1), Graphics.TOP
						| Graphics.RIGHT);
				drawCursor(34, false);
			}
			break;
		case 54:
			// INSERT RECORD
			statBuffer[2] = 0;
			statBuffer[0] = 0;
			while (statBuffer[0] < 10 && score < (highScores[statBuffer[0]])) {
				statBuffer[0]++;
			}
			if (statBuffer[0] >= 10) {
				stateStep = 0;
				gameState = 48;
				break;
			}
			for (count1 = 9; count1 > statBuffer[0]; count1--) {
				highScores[count1] = highScores[count1 - 1];
				highScoreNames[count1][0] = highScoreNames[count1 - 1][0];
				highScoreNames[count1][1] = highScoreNames[count1 - 1][1];
				highScoreNames[count1][2] = highScoreNames[count1 - 1][2];
			}
			highScoreNames[statBuffer[0]][0] = 'A';
			highScoreNames[statBuffer[0]][1] = 'A';
			highScoreNames[statBuffer[0]][2] = 'A';
			highScores[statBuffer[0]] = score;
			paused = true;
			gameState = 55;
		case 55:
			if (paused || statBuffer[2] == 3) {
				screenGraphics.setClip(0, 0, 176, 220);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 176, 220);
				drawLabelLine(16, false);
				font.sprite = sprites[0];
				drawTextBytes(texts[23], 0, 88, 10, Graphics.TOP
						| Graphics.HCENTER);
				for (count1 = 0; count1 < 10; count1++) {
					drawText(new String(new StringBuffer()
							.append(count1 + 1).append(":").toString()), 0, 20,
							30 + count1 * (charWidths[0][1] + 5),
							Graphics.TOP | Graphics.RIGHT);
					if (count1 != statBuffer[0] || statBuffer[2] > 2) {
						charBuffer[0] = (byte) highScoreNames[count1][0];
						charBuffer[1] = (byte) highScoreNames[count1][1];
						charBuffer[2] = (byte) highScoreNames[count1][2];
						charBuffer[3] = 0;
						drawTextBytes(charBuffer, 0, 35, 30 + count1
								* (charWidths[0][1] + 5), Graphics.TOP
								| Graphics.LEFT);
					}
					drawText(new String(new StringBuffer()
							.append(highScores[count1]).append(" ")
							.toString()), 0, 150, 30 + count1
							* (charWidths[0][1] + 5), Graphics.TOP
							| Graphics.RIGHT);
					font.sprite = sprites[29];
					drawText("PTS", 1, 166, 31 + count1
							* (charWidths[0][1] + 5), Graphics.TOP
							| Graphics.RIGHT);
					font.sprite = sprites[0];
				}

				paused = false;
				if (statBuffer[2] == 3) {
					statBuffer[2]++;
				}
			}

			if (statBuffer[2] <= 2) {
				// name entry
				screenGraphics.setClip(35, 30 + statBuffer[0] * (charWidths[0][1] + 5), 39,
						charWidths[0][1] + 5);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(35, 30 + statBuffer[0] * (charWidths[0][1] + 5), 39,
						charWidths[0][1] + 5);

				drawText(
						new StringBuffer().append("")
								.append(highScoreNames[statBuffer[0]][0])
								.toString(), 0, 39, 30 + statBuffer[0]
								* (charWidths[0][1] + 5), Graphics.TOP
								| Graphics.HCENTER);
				drawText(
						new StringBuffer().append("")
								.append(highScoreNames[statBuffer[0]][1])
								.toString(), 0, 52, 30 + statBuffer[0]
								* (charWidths[0][1] + 5), Graphics.TOP
								| Graphics.HCENTER);
				drawText(
						new StringBuffer().append("")
								.append(highScoreNames[statBuffer[0]][2])
								.toString(), 0, 65, 30 + statBuffer[0]
								* (charWidths[0][1] + 5), Graphics.TOP
								| Graphics.HCENTER);

				drawText(
						"_",
						0,
						35 + statBuffer[2] * 13 + 4,
						32
								+ statBuffer[0]
								* (charWidths[0][1] + 5),
						Graphics.TOP | Graphics.HCENTER);
			}

			// Left and right move the cursor only within 0..2. Up and down cycle the letter A..Z,
			// space, 0..9, while a letter is being edited.
			if ((inputBuffer[5] >= 0 && inputBuffer[5] >= 0) || statBuffer[2] <= 0) {
				if ((inputBuffer[4] >= 0 && inputBuffer[4] >= 0) || statBuffer[2] >= 2) {
					if ((inputBuffer[6] >= 0 && inputBuffer[6] >= 0) || statBuffer[2] > 2) {
						if ((inputBuffer[7] >= 0 && inputBuffer[7] >= 0) || statBuffer[2] > 2) {
							if (inputBuffer[1] >= 0 && inputBuffer[8] >= 0) {
								break;
							}
							if (statBuffer[2] <= 2) {
								statBuffer[2]++;
								counter = 16;
								break;
							}
							if (counter < 0) {
								gameState = 48;
								stateStep = 0;
								saveGame(false, false);
							}
							break;
						}
						// next character
						if (highScoreNames[statBuffer[0]][statBuffer[2]] == 'Z') {
							highScoreNames[statBuffer[0]][statBuffer[2]] = ' ';
						} else if (highScoreNames[statBuffer[0]][statBuffer[2]] == ' ') {
							highScoreNames[statBuffer[0]][statBuffer[2]] = '0';
						} else if (highScoreNames[statBuffer[0]][statBuffer[2]] == '9') {
							highScoreNames[statBuffer[0]][statBuffer[2]] = 'A';
						} else {
							highScoreNames[statBuffer[0]][statBuffer[2]]++;
						}
						break;
					}
					// previous character
					if (highScoreNames[statBuffer[0]][statBuffer[2]] == 'A') {
						highScoreNames[statBuffer[0]][statBuffer[2]] = '9';
					} else if (highScoreNames[statBuffer[0]][statBuffer[2]] == ' ') {
						highScoreNames[statBuffer[0]][statBuffer[2]] = 'Z';
					} else if (highScoreNames[statBuffer[0]][statBuffer[2]] == '0') {
						highScoreNames[statBuffer[0]][statBuffer[2]] = ' ';
					} else {
						highScoreNames[statBuffer[0]][statBuffer[2]]--;
					}
					break;
				}
				statBuffer[2]++;
				break;
			}
			statBuffer[2]--;
			break;
		case 56:
			menuSelection = 1;
			gameState = 57;
		case 57:
			// exit question
			if (paused) {
				menuSelection = 1;
				paused = false;
			}
			if ((count1 = cycleSelection(2)) > 0) {
				if (menuSelection == 0) {
					gameState = -1;
					return;
				} else {
					startAudio(1, 1, 100);
					gameState = 6;
					menuSelection = 0;
				}
			} else if (count1 < 0) {
				startAudio(1, 1, 100);
				gameState = 6;
				menuSelection = 0;
			} else {
				drawBackground(true);
				drawTextBytes(texts[39], 0, 88, 100, Graphics.TOP
						| Graphics.HCENTER);
				// YES
				if (menuSelection == 0 && (statBuffer[0] & 4) != 0) {
					font.highlight = 1;
				} else {
					font.highlight = 0;
				}
				drawTextBytes(texts[32], 0, 88, 100 + (charWidths[0][1] + 6)
						* 2, Graphics.TOP | Graphics.HCENTER);

				// NO
				if (menuSelection == 1 && (statBuffer[0] & 4) != 0) {
					font.highlight = 1;
				} else {
					font.highlight = 0;
				}
				drawTextBytes(texts[33], 0, 88, 100 + (charWidths[0][1] + 6)
						* 3, Graphics.TOP | Graphics.HCENTER);

				font.highlight = 0;
				drawLabelLine(34, false);
			}
			break;
		case 58:
			menuSelection = 1;
			gameState = 59;
			break;
		}

		paused = false;
	}


    public static final void drawBackground(boolean drawLogo) {
        screenGraphics.fillRect(0, 0, 176, 220);
        if (statBuffer[0] > 4095) {
            statBuffer[0] = 0;
        }
        int nearOffset = (statBuffer[0] * 1) % statBuffer[2];
        int farOffset = (statBuffer[0] * 2) % statBuffer[2];
        for (int tile = 0; tile <= statBuffer[1]; tile++) {
            screenGraphics.drawImage(frameImages[42][0], tile * statBuffer[2] - farOffset, 0, 0);
            screenGraphics.drawImage(frameImages[43][0], tile * statBuffer[2] - nearOffset, 106, Graphics.TOP | Graphics.LEFT);
            System.out.println("update 3");
        }
        if (messageTimer > 0) {
            loader.setSequence(0);
            loader.paintAt(statBuffer[2] - nearOffset * 2, 0);
            messageTimer--;
            counter = 2;
        } else if (randomRange(0, 100) > 97) {
            messageTimer = 2;
        }
        if (timeLeft > 0) {
            loader.setSequence(1);
            loader.paintAt(statBuffer[2] - nearOffset, 106);
            timeLeft--;
            counter = 2;
        } else if (randomRange(0, 100) > 97) {
            timeLeft = 2;
        }
        if (counter == 0) {
            screenGraphics.setColor(0xffffff);
            screenGraphics.fillRect(0, 0, 176, 220);
            screenGraphics.setColor(0x000000);
            counter = -1;
        }
        if (drawLogo) {
            screenGraphics.drawImage(frameImages[40][0], 88, gameState != 5 ? 18 : 62, Graphics.TOP | Graphics.HCENTER);
        }
        statBuffer[0]++;
    }

    public static final void drawLabelLine(int text, boolean left) {
        font.sprite = sprites[29];
        if (left) {
            drawTextBytes(texts[text], 1, 4, 214, Graphics.VCENTER | Graphics.LEFT);
            drawText("|", 1, 4, 218, Graphics.VCENTER | Graphics.LEFT);
        } else {
            drawTextBytes(texts[text], 1, 172, 214, Graphics.VCENTER | Graphics.RIGHT);
            drawText("|", 1, 172, 218, Graphics.VCENTER | Graphics.RIGHT);
        }
        font.sprite = sprites[0];
    }

    public static final void drawCursor(int i, boolean flag) {
        font.sprite = sprites[29];
        screenGraphics.setClip(0, 0, 176, 220);

        if ((statBuffer[0]++ & 4) != 0) {
            font.sprite = sprites[29];
            drawText(">", 1, 159, 149, Graphics.VCENTER | Graphics.RIGHT);
        }
        font.sprite = sprites[29];
        drawTextBytes(texts[9], 1, 17, 149, Graphics.VCENTER | Graphics.LEFT);

        font.sprite = sprites[0];
    }

    public static final void startLevel() {
        score = levelStartScore;
        strikeCount = 3;
        heat = 2;
        updateHeatBand();
        timeLeft = 0;
        stopAudio();
        if (layerSpeedPending) {
            setLayerSpeed(pendingLayerSpeed);
            pendingLayerSpeed = 0;
            layerSpeedPending = false;
        }
        if ((levelIndex & 1) == 1) {
            clearAssets(false);
            levelIndex--;
            stateStep = 1;
            commandCursor = 0;
            commandIndex = 0;
            saveGame(true, false);
            gameState = 32;
            return;
        }
        saveGame(true, false);
        gameState = 33;
        hudRedraw = 255;
        resetState();
        // move every active entity list onto its released list
        for (int list = 0; list < 7; list++) {
            Actor entity;
            if ((entity = activeEntities[list]) != null) {
                entity.inUse = false;
                entity.reset();
                while (entity.nextEntity != null) {
                    (entity = entity.nextEntity).inUse = false;
                    entity.reset();
                }
                entity.nextEntity = activeEntities[list + 7];
                if (activeEntities[list + 7] != null) {
                    activeEntities[list + 7].prevEntity = entity;
                }
                activeEntities[list + 7] = activeEntities[list];
                activeEntities[list].prevEntity = null;
                activeEntities[list] = null;
            }
        }
        for (int row = 0; row < layerCount; row++) {
            levelData[row][0] = 0;
            levelData[row][1] = 0;
            levelData[row][4] = 192;
            levelData[row][5] = 0;
            levelData[row][6] = 0;
            levelData[row][10] = 0;
            if (levelData[row][8] < 0) {
                int startPos = (layerSegments[row][layerSegments[row].length - 1][2] - 11);
                levelData[row][0] = startPos * 16;
                levelData[row][1] = 0;
                levelData[row][4] = 192;
                levelData[row][5] = 0;
                levelData[row][6] = startPos * 16 << 8;
                // first frame at or beyond the start position
                int frame;
                // The search stops at the last frame even if no frame reaches startPos, so index
                // 10 always stays inside the layerSegments row.
                for (frame = 0; startPos > layerSegments[row][frame][2] && frame != layerSegments[row].length - 1; frame++) {
                }
                levelData[row][10] = frame;
            }
        }
        if (player == null) {
            player = new Actor(7);
        }
        if (beamPart == null) {
            beamPart = new Actor(0);
        }
        if (legs == null) {
            legs = new Actor(0);
        }
        if (aimCursor == null) {
            aimCursor = new Actor(0);
        }
        System.out.println("tripod 1");
        levelIntro = true;
        bombRunning = true;
        bombFrame = 0;
        stopAudio();

        startAudio(9, 1, 100);
        player.init(0, -2, 6, 2, true);
        beamPart.init(1, -2, 6, -1, true);
        legs.init(2, 2, 10, -1, true);
        aimCursor.init(3, 3, 6, -1, true);
        loader.sprite = sprites[1];
        loader.setSequence(8);

        menuSelection = 0;
    }

    /**
     * Every counter is set back to its start value. hudRedraw is set to 255 so each level begins
     * with the whole heads-up display redrawn.
     */
    public static final void resetState() {
        shakeLevel = 0;
        scriptIndex = 0;
        messageId = -1;
        groupCount = 0;
        flyingItemCount = 0;
        groupBonusTier = 0;
        messageTimer = -1;
        bombFrame = 0;
        bombRunning = false;
        playerHitPending = false;
        playerHits = 0;
        pendingLayerSpeed = 0;
        layerSpeedPending = false;
        invulnerable = false;
        scriptTimer = 0;
        recoveryTimer = 0;
        beamTimer = -1;
        frameCount = 0;
        cameraX = 0;
        // On an odd levelIndex, timeLeft and the bonus totals carry over instead of being cleared.
        if ((levelIndex & 1) == 0) {
            timeLeft = 0;
        }
        if ((levelIndex & 1) == 0) {
            levelStats[6] = 0;
            levelStats[3] = 0;
            levelStats[5] = 0;
            levelStats[0] = 0;
            levelStats[1] = 0;
            levelStats[2] = 0;
            levelStats[4] = 0;
        }
        barFrame = 0;
        comboCount2 = 0;
        hitStreak = 0;
        if (heat < 0) {
            heat = 0;
        }
        hudRedraw = 255;
    }

    public static final void createScrollBuffer() {
        layerBuffers = new Image[1];
        scrollPixels = new int[176 * (((140 / (charWidths[1][1] + 10)) + 1) * (charWidths[1][1] + 10))];
        for (int pixel = 0; pixel < scrollPixels.length; pixel++) {
            scrollPixels[pixel] = 0;
        }
        layerBuffers[0] = Image.createImage(176, charWidths[1][1] + 10);
        bufferGraphics = layerBuffers[0].getGraphics();
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, layerBuffers[0].getWidth(), layerBuffers[0].getHeight());
        Graphics screen = screenGraphics;
        screenGraphics = bufferGraphics;
        font.sprite = sprites[29];
        // The version text is drawn into the off-screen line image by pointing screenGraphics at it
        // for a moment. The screen graphics is restored right after.
        drawText("VERSION " + cMIDlet.instance.getAppProperty("MIDlet-Version"), 1, 88, 0, Graphics.TOP | Graphics.HCENTER);
        screenGraphics = screen;

        linePixels = new int[layerBuffers[0].getWidth() * layerBuffers[0].getHeight()];
        layerBuffers[0].getRGB(linePixels, 0, layerBuffers[0].getWidth(), 0, 0, layerBuffers[0].getWidth(), layerBuffers[0].getHeight());
        // black pixels become fully transparent
        for (int pixel = 0; pixel < linePixels.length; pixel++) {
            if ((linePixels[pixel] & 0xffffff) == 0) {
                linePixels[pixel] = 0;
            }
        }
        System.arraycopy(linePixels, 0, scrollPixels, scrollPixels.length - 2 * linePixels.length, linePixels.length);

        System.gc();
        statBuffer[3] = 0;
    }

    public static final boolean updateScroll(boolean releaseActors) {
        font.sprite = sprites[29];

        statBuffer[3]++;
        if (statBuffer[3] >= charWidths[1][1] + 10) {
            System.arraycopy(scrollPixels, 176 * (charWidths[1][1] + 10), scrollPixels, 0, scrollPixels.length - 176 * (charWidths[1][1] + 10));
            int lastRow = scrollPixels.length - 176 * (charWidths[1][1] + 10);
            for (int pixel = lastRow; pixel < lastRow + 176; pixel++) {
                scrollPixels[pixel] = 0;
            }
            for (int line = 1; line < charWidths[1][1] + 10; line++) {
                System.arraycopy(scrollPixels, lastRow, scrollPixels, lastRow + line * 176, 176);
            }
            bufferGraphics.fillRect(0, 0, layerBuffers[0].getWidth(), layerBuffers[0].getHeight());
            stateStep++;
            // Text lines come from texts[0..80]. After line 81, only blank lines are fed in
            // until the last text has scrolled off. The method then returns true once, with
            // stateStep set back to 1.
            if (stateStep - 1 >= 81) {
                if (stateStep > 81 + (140 / (charWidths[1][1] + 10))) {
                    stateStep = 1;
                    // When releaseActors is set, the three actors and their sprite and frame data
                    // are released here. They are recreated as null-checked objects in startLevel.
                    if (releaseActors) {
                        releaseEntity(player);
                        player = null;
                        releaseEntity(beamPart);
                        beamPart = null;
                        releaseEntity(legs);
                        legs = null;
                        sprites[2].release();
                        sprites[2] = null;
                        sprites[3].release();
                        sprites[3] = null;
                        sprites[4].release();
                        sprites[4] = null;
                        for (int frame = 0; frame < 1; frame++) {
                            frameImages[2][frame] = null;
                            frameImages[3][frame] = null;
                            frameImages[25][frame] = null;
                        }
                    }
                    return true;
                }
            } else if (texts[0 + stateStep - 1].length != 1 || texts[0 + stateStep - 1][0] != 10) {
                Graphics screen = screenGraphics;
                screenGraphics = bufferGraphics;
                drawTextBytes(texts[0 + stateStep - 1], 1, 88, layerBuffers[0].getHeight() - (charWidths[1][1] + 10), Graphics.TOP | Graphics.HCENTER);
                screenGraphics = screen;
                layerBuffers[0].getRGB(linePixels, 0, 176, 0, 0, 176, charWidths[1][1] + 10);
                for (int pixel = 0; pixel < linePixels.length; pixel++) {
                    if ((linePixels[pixel] & 0xffffff) == 0) {
                        linePixels[pixel] = 0;
                    }
                }
                System.arraycopy(linePixels, 0, scrollPixels, scrollPixels.length - linePixels.length, linePixels.length);
            }
            statBuffer[3] = 0;
        }
        if (releaseActors) {
            beamPart.draw();
            if (player.animation.finished) {
                player.animation.init(12);
            }
            player.draw();
            legs.draw();
        }
        int lineCount = scrollPixels.length / (176 * (charWidths[1][1] + 10));
        for (int line = 0; line < lineCount; line++) {
            int lineY = line * (charWidths[1][1] + 10);
            if (line == 0) {
                screenGraphics.drawRGB(scrollPixels, statBuffer[3] * 176, 176, 0, 40, 176, charWidths[1][1] + 10 - statBuffer[3], true);
            } else if (line + 1 == lineCount) {
                screenGraphics.drawRGB(scrollPixels, lineY * 176, 176, 0, 40 + lineY - statBuffer[3], 176, statBuffer[3], true);
            } else {
                screenGraphics.drawRGB(scrollPixels, lineY * 176, 176, 0, 40 + lineY - statBuffer[3], 176, charWidths[1][1] + 10, true);
            }
        }
        return false;
    }

    public static final int cycleSelection(int rows) {
        selectionSound = false;
        if ((gameState == 9) || (gameState == 57)) {
            selectionSound = true;
        }
        // A negative entry marks a key event in this frame. Index 6 moves the selection back and
        // index 7 moves it forward, both wrapping within 0..rows-1. Index 8 or 1 returns 1, index 9
        // returns -1, and anything else returns 0.
        if (inputBuffer[6] >= 0 && inputBuffer[6] >= 0) {
            if (inputBuffer[7] >= 0 && inputBuffer[7] >= 0) {
                if (inputBuffer[8] >= 0 && inputBuffer[1] >= 0) {
                    if (inputBuffer[9] < 0) {
                        return -1;
                    }
                    return 0;
                }
                return 1;
            }
            // For example, with rows = 4, moving forward from 3 gives 0, and moving back from 0
            // gives 3.
            menuSelection = (menuSelection == rows - 1) ? 0 : (menuSelection + 1);
            if (selectionSound) {
                startAudio(2, 1, 100);
            }
            return 0;
        }
        menuSelection = (menuSelection == 0) ? rows - 1 : (menuSelection - 1);
        if (selectionSound) {
            startAudio(2, 1, 100);
        }
        return 0;
    }

    public static final void paintWorld(int shift) {
        // The horizontal shift applies only to the world layers. It is undone before drawHud, so
        // the frame is drawn unshifted.
        if (shift != 0) {
            screenGraphics.translate(shift, 0);
        }
        Actor entity = activeEntities[4];
        for (; entity != null; entity = entity.nextEntity) {
            if ((entity.flags & 0x200000) != 0) {
                entity.draw();
            }
        }
        for (Actor layerEntity = activeEntities[3]; layerEntity != null; layerEntity = layerEntity.nextEntity) {
            if ((layerEntity.flags & 0x200000) != 0) {
                layerEntity.draw();
            }
        }
        beamPart.draw();
        if (!levelIntro) {
            drawAimLine();
        }
        if (beamTimer > 0 && beamTimer < 10 && beamPart.animation.sequence == 22) {
            short startX = player.x;
            short startY = player.y;
            if (player.partner != null) {
                screenGraphics.setColor(6710937);
                screenGraphics.drawLine(startX, startY - 2, player.partner.x, player.partner.y);
                screenGraphics.setColor(0);
                screenGraphics.drawLine(startX, startY + 2, player.partner.x, player.partner.y);
                screenGraphics.drawLine(startX, startY + 1, player.partner.x, player.partner.y);
                screenGraphics.setColor(5592405);
                screenGraphics.drawLine(startX, startY - 1, player.partner.x, player.partner.y);
                screenGraphics.drawLine(startX, startY, player.partner.x, player.partner.y);
                screenGraphics.setColor(0);
            } else {
                // line grows towards the aimCursor in tenths
                int deltaX = (aimCursor.x + 10 - startX) * beamTimer / 10;
                int deltaY = (aimCursor.y + 10 - startY) * beamTimer / 10;
                int endX = deltaX + startX;
                int endY = deltaY + startY;
                screenGraphics.setColor(6710937);
                screenGraphics.drawLine(startX, startY - 2, endX, endY);
                screenGraphics.setColor(0);
                screenGraphics.drawLine(startX, startY + 1, endX, endY);
                screenGraphics.drawLine(startX, startY + 2, endX, endY);
                screenGraphics.setColor(5592405);
                screenGraphics.drawLine(startX, startY - 1, endX, endY);
                screenGraphics.drawLine(startX, startY, endX, endY);
                screenGraphics.setColor(0);
            }
        }
        player.draw();
        legs.draw();
        for (entity = activeEntities[6]; entity != null; entity = entity.nextEntity) {
            entity.draw();
        }
        for (entity = activeEntities[6]; entity != null; entity = entity.nextEntity) {
            entity.drawEffects();
        }
        for (entity = activeEntities[0]; entity != null; entity = entity.nextEntity) {
            if ((entity.flags & 0x200000) != 0) {
                entity.draw();
            }
        }
        for (entity = activeEntities[1]; entity != null; entity = entity.nextEntity) {
            entity.draw();
        }
        for (entity = activeEntities[2]; entity != null; entity = entity.nextEntity) {
            entity.draw();
        }
        for (entity = activeEntities[5]; entity != null; entity = entity.nextEntity) {
            if (!entity.inactive) {
                entity.draw();
            }
        }
        if (!levelIntro) {
            aimCursor.draw();
        }
        if (shift != 0) {
            screenGraphics.translate(-shift, 0);
        }
        drawHud();
    }

    public static final void paintGradient(Graphics g) {
        int pad1 = 0;
        int pad2 = 0;
        int pad3 = 0;
        int pad4 = 0;
        int pad5 = 0;
        int pad6 = 0;
        int pad7 = 0;
        int pad8 = 0;
        int pad9 = 0;
        int pad10 = 0;
        int pad11 = 0;
        // blue level starts at 255 and drops by 15 per band, mirrored around the middle line
        int watermarkAlpha = 255;

        for (int i = 0; i < 16; i++) {
            g.setColor(pad1 | watermarkAlpha);

            g.fillRect(0, 110 + 110 * i / 16, 176, 14);
            g.fillRect(0, 110 - 110 * (i + 1) / 16, 176, 14);

            watermarkAlpha -= 15;
        }
    }

    public static final void drawArrow(boolean left, int size) {
        if (screenGraphics == null || size < 1) {
            return;
        }

        final int baseX = left ? (7 + size) : (169 - size);
        final int baseY = 213 - (size);

        screenGraphics.setClip(0, 0, 176, 220);

        screenGraphics.setColor(0x7FACFD);
        screenGraphics.fillTriangle(baseX + size, baseY, baseX - size, baseY, baseX, baseY + size);

        screenGraphics.setColor(backgroundColor);
        screenGraphics.drawLine(baseX + size, baseY, baseX - size, baseY);
        screenGraphics.drawLine(baseX + size, baseY, baseX, baseY + size);
        screenGraphics.drawLine(baseX - size, baseY, baseX, baseY + size);
    }

    private static boolean readLinksVisited() {
        try {
            linksStore = RecordStore.openRecordStore("newlabelrs", true);
            byte bytes[] = linksStore.getRecord(linksStore.getNextRecordID() - 1);
            linksStore.closeRecordStore();
            if (bytes[0] != 2) {
                return false;
            }
        } catch (Exception exception) {
            try {
                linksStore.closeRecordStore();
            } catch (Exception closeException) {
            }
            return false;
        }
        return true;
    }

    private static void saveLinksVisited() {
        try {
            linksStore = RecordStore.openRecordStore("newlabelrs", false);
            byte bytes[] = new byte[1];
            bytes[0] = 2;
            linksStore.addRecord(bytes, 0, 1);
            linksStore.closeRecordStore();
        } catch (Exception exception) {
            try {
                linksStore.closeRecordStore();
            } catch (Exception closeException) {
            }
        }
    }

    public static final String readAppProperty(String key) {
        return cMIDlet.instance.getAppProperty(key);
    }

    public static final void releaseImages() {
        aspIcon = null;
        ppttIcon = null;
        mdplIcon = null;
        pageIcon = null;
        levelPreviewIcon = null;

        leftArrowImage = null;
        leftArrowPressed = null;
        rightArrowImage = null;
        rightArrowPressed = null;

        leftArrow = null;
        rightArrow = null;
        newBadge = null;

        aspUrl = null;
        ppttUrl = null;
        mdplUrl = null;
        operatorUrl = null;

        linkUrl = null;

        linkOverlay = null;
        operatorOverlay = null;

        System.gc();
    }

    public static final void vibrate(int duration) {
        try {
            Display.getDisplay(cMIDlet.instance).vibrate(duration);
        } catch (Exception exception) {
        }
    }

    public final void resumeIfPaused() {
        if (resumePending) {
            resumePending = false;
            showNotify();
            paused = true;
            setFullScreenMode(true);
        }
        repaint();
    }

    public static final void pauseGame() {
        resumePending = true;
        clearKeys();
        stopAudio();
    }

    public final void run() {
        setCommandListener(null);
        setFullScreenMode(true);

        allocImages();
        paintLocked = false;

        rng = new Random(System.currentTimeMillis());

        // The loop runs until gameState becomes -1. Each pass repaints, unless a resume is
        // pending, and then spins until frameDelay milliseconds have passed since the pass began.
        while (gameState != -1) {
            frameStart = System.currentTimeMillis();
            if (!resumePending) {
                repaint();
                serviceRepaints();
            }
            try {
                // busy-wait until the frame time has elapsed
                while (System.currentTimeMillis() - frameStart < frameDelay) {
                }
            } catch (Exception exception) {
            }
        }
        freeImages();
        cMIDlet.instance.destroyApp(true);
    }

    public final void paint(Graphics g) {
        if (paintLocked) {
            return;
        }
        if (resumePending) {
            return;
        }

        screenGraphics = g;
        runFrame();

        // snapshot key states and age the held ones
        for (byte b = 0; b < 10; b++) {
            inputBuffer[b] = keyCodes[b];
            if (keyCodes[b] != 0) {
                if (keyCodes[b] < 0x0) {
                    keyCodes[b] = 0x0;
                } else if (keyCodes[b] < 0x7E) {
                    keyCodes[b]++;
                }
            }
        }
    }

    public static final int randomRange(int minValue, int maxValue) {
        if (maxValue == minValue) {
            return maxValue;
        }
        lastRandom = rng.nextInt() & 0x7fffffff;
        // The sign bit is masked off, so the remainder is never negative and the result never
        // falls below minValue.
        return minValue + (lastRandom % (maxValue - minValue));
    }


	/**
	 * Record layout (84 bytes): 0 sfx volume, 1 music volume, 2 sound flag, 3 difficulty, 4
	 * lives, 5-44 ten big-endian score ints, 45-74 ten 3-char names, 75 maxLevel, 76-83 saved
	 * run (flags, level, heat, 4-byte score, strikeCount).
	 */
	public static final boolean saveGame(boolean saveRun, boolean keepRun){//Save option
		try{
			byte data[] = new byte[84];
			data[0] = sfxEnabled ? (byte)sfxVolume : 0;
			data[1] = musicEnabled ? (byte)musicVolume : 0;
			data[2] = vibrationEnabled ? (byte)1 : 0;
			data[3] = difficulty;
			data[4] = lives;
			for (int i = 0; i < 10; i++) {
				data[5 + i * 4] = (byte)(highScores[i] >>> 24);
				data[5 + i * 4 + 1] = (byte)((highScores[i] >>> 16) & 0xff);
				data[5 + i * 4 + 2] = (byte)((highScores[i] >>> 8) & 0xff);
				data[5 + i * 4 + 3] = (byte)(highScores[i] & 0xff);
				data[45 + i * 3] = (byte)highScoreNames[i][0];
				data[45 + i * 3 + 1] = (byte)highScoreNames[i][1];
				data[45 + i * 3 + 2] = (byte)highScoreNames[i][2];
			}
			if (maxLevel >= 26) {
				maxLevel = 25;
			}
			data[75] = maxLevel;
			// Bytes 76-83 stay zero unless levelIndex is positive, and loadGame() treats a zero at
			// 76 as no saved run.
			if ((saveRun) && (levelIndex > 0)) {
				data[76] = levelIndex;
				data[77] = livesLeft;
				data[78] = heat;
				data[79] = (byte)(score >>> 24);
				data[80] = (byte)((score >>> 16) & 0xff);
				data[81] = (byte)((score >>> 8) & 0xff);
				data[82] = (byte)(score & 0xff);
				data[83] = strikeCount;
			}
			// Without a run to save, loadGame() overwrites the statics from the store, so settings,
			// scores and the level reached are reread from this buffer and bytes 76-83 keep the run
			// already stored.
			if (!saveRun) {
				byte savedLevelIndex = 0;
				byte savedLivesLeft = 0;
				byte savedHeat = 0;
				byte savedStrikes = 0;
				int savedScore = 0;
				// loadGame() resets the run fields, so they are kept here and put back afterwards
				// when keepRun is set.
				if (keepRun) {
					savedLevelIndex = levelIndex;
					savedLivesLeft = livesLeft;
					savedHeat = heat;
					savedScore = score;
					savedStrikes = strikeCount;
				}
				loadGame();
				musicEnabled = data[1] != 0;
				musicVolume = data[1];
				sfxEnabled = data[0] != 0;
				sfxVolume = data[0];
				vibrationEnabled = data[2] != 0;
				difficulty = data[3];
				lives = data[4];
				for (int i = 0; i < 10; i++) {
					highScores[i] = ((data[5 + i * 4 + 3] & 0xff) |
							  ((data[5 + i * 4 + 2] & 0xff) << 8) |
							  ((data[5 + i * 4 + 1] & 0xff) << 16) |
							  ((data[5 + i * 4] & 0xff) << 24));
					highScoreNames[i][0] = (char)data[45 + i * 3];
					highScoreNames[i][1] = (char)data[45 + i * 3 + 1];
					highScoreNames[i][2] = (char)data[45 + i * 3 + 2];
				}
				maxLevel = data[75];
				data[76] = levelIndex;
				data[77] = livesLeft;
				data[78] = heat;
				data[79] = (byte)(score >>> 24);
				data[80] = (byte)((score >>> 16) & 0xff);
				data[81] = (byte)((score >>> 8) & 0xff);
				data[82] = (byte)(score & 0xff);
				data[83] = strikeCount;
				if (keepRun) {
					levelIndex = savedLevelIndex;
					livesLeft = savedLivesLeft;
					heat = savedHeat;
					updateHeatBand();
					score = savedScore;
					strikeCount = savedStrikes;
				}
			}
			// Opened only here: loadGame above closes the store, and the phone closes it on the
			// first close. The store holds one record; after the first add it is always rewritten
			// as record 1.
			RecordStore store = RecordStore.openRecordStore("Wotw", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
			
		}
	}

	public static final boolean loadGame(){//data to collect
		try{
			levelIndex = 0;
			maxLevel = 0;
			livesLeft = lives;
			heat = 2;
			updateHeatBand();
			score = levelStartScore = 0;
			strikeCount = 3;
			byte [] data = null;
			RecordStore store = RecordStore.openRecordStore("Wotw", true);
			if (store.getNumRecords() == 0) {
				for (int i = 0; i < 10; i++) {
					highScores[i] = 50000 * ((10 - i));
					highScoreNames[i][0] = 'G';
					highScoreNames[i][1] = 'K';
					highScoreNames[i][2] = 'T';
				}
				maxLevel = 0;
				sfxEnabled = false;
				sfxVolume = 0;
				musicEnabled = false;
				musicVolume = 0;
				vibrationEnabled = true;
				difficulty = 0;
				lives = 3;
				store.closeRecordStore();
				return false;
			}
			data = store.getRecord(1);
			store.closeRecordStore();
			musicEnabled = data[1] != 0;
			musicVolume = data[1];
			sfxEnabled = data[0] != 0;
			sfxVolume = data[0];
			vibrationEnabled = data[2] != 0;
			difficulty = data[3];
			lives = data[4];
			for (int i = 0; i < 10; i++) {
				highScores[i] = ((data[5 + i * 4 + 3] & 0xff) |
						  ((data[5 + i * 4 + 2] & 0xff) << 8) |
						  ((data[5 + i * 4 + 1] & 0xff) << 16) |
						  ((data[5 + i * 4] & 0xff) << 24));
				highScoreNames[i][0] = (char)data[45 + i * 3];
				highScoreNames[i][1] = (char)data[45 + i * 3 + 1];
				highScoreNames[i][2] = (char)data[45 + i * 3 + 2];
			}
			maxLevel = data[75];
			// Run fields are read only when byte 76 is positive; levelStartScore starts equal to the
			// loaded score.
			if (data[76] > 0) {
				levelIndex = data[76];
				livesLeft = data[77];
				heat = data[78];
				updateHeatBand();
				score = ((data[82] & 0xff) |
						 ((data[81] & 0xff) << 8) |
						 ((data[80] & 0xff) << 16) |
						 ((data[79] & 0xff) << 24));
				levelStartScore = score;
				strikeCount = data[83];
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static final void allocImages(){//allocate frameImages
		frameImages = new Image[59][];
		for (int i = 0; i < 59; i++){
			frameImages[i] = new Image[1];
		}
		frameImages[0] = null;
		frameImages[0] = new Image[2];
	}

	public static final void freeImages(){
		for (int i = 0; i < 59; i++){
			if (frameImages[i] != null){
				for (int j = 0; j < 1; j++){
					frameImages[i][j] = null;
				}
				frameImages[i] = null;
			}
		}
		frameImages = null;
		System.gc();
	}

	public static final void drawProgress(int progress, int total, boolean withText) {
			screenGraphics.setColor(0x484848);
			screenGraphics.fillRect(63, 208, 50, 2);
			if (progress > 0) {
				screenGraphics.setColor(0xff0000);
				screenGraphics.fillRect(63, 208, progress * 100 / total / 2, 2);
			}
			if (withText) {
				drawLoadingScreen(false);
			}
	}

	public static final void drawLoadingScreen(boolean clear) {// draw load screen
		if (clear) {
			screenGraphics.setClip(0, 0, 176,220);
			screenGraphics.setColor(0x000000);
			screenGraphics.fillRect(0, 0, 176,220);
		}
		font.sprite = sprites[29];
		drawTextBytes(texts[0],1,88, 196, Graphics.TOP|Graphics.HCENTER);
		font.sprite = sprites[0];
	}

	public final void hideNotify(){
		hudRedraw = 0xff;
		paused = true;
		resumePending = true;
		// For state 14, linksInterrupted is set as well as paused.
		if (gameState == 14){
			linksInterrupted = true;
		}
		stopAudio();
		clearKeys();
	}

	public final void showNotify(){
		try {
			Thread.sleep(1000L);
		} catch(Exception e) {
		}
		releaseMusic();
		for (int i = 0; i < 10; i++){
			loadMusic(i);
		}
		loadSfx();
		if (resumePending) {
			resumePending = false;
			showNotify();
			paused = true;
		}
		repaint();
	}
}
