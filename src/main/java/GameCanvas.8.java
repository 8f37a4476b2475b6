import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static int[] slotOrder = {0, 2, 1, 3, 5, 4, 7, 6};
    public static InputStream resourceStream;
    public static short[][] charWidths;
    public static byte[][] imageData;
    public static Animation[] sprites = null;
    public static TextPainter loader = new TextPainter(null);
    public static Image[][] frameImages = null;
    public static Graphics graphics = null;          /* off-screen graphics for the scroll buffer */
    public static int[] colorBuffer = null;          /* scrolling pixel buffer */
    public static int[] buffer = null;               /* temporary pixel buffer */
    public static Image[] altTileImages = null;
    public static int[][] levelData = null;
    public static int animationIndex;
    public static boolean paused = false;
    public static Graphics graphics2 = null;         /* current screen graphics */
    public static long frameTimeMillis = 0L;
    public static int counter = 0;
    public static boolean soundEnabled = true;
    public static int cameraY = 0;
    public static int musicVolume2 = 0;
    public static boolean vibrationEnabled = true;
    public static TextPainter font = new TextPainter(null);
    public static int fade = 0;
    public static short[] statBuffer = new short[4];
    public static byte[][] barCells = new byte[14][2];
    public static boolean gameOver = false;
    public static int lives = 0;
    public static byte comboCount = 0;
    public static boolean comboActive = false;
    public static boolean dirty = false;
    public static byte delayTimer = 0;
    public static byte currentLevel = -1;
    public static int frameCount = 0;
    public static int cameraX = 0;
    public static boolean compactLayout = true;
    public static byte alertLevel = 0;
    public static boolean bonusGiven = false;
    public static byte healthPoints = 0;
    public static byte ammo2 = 0;
    public static int cameraY2 = 0;
    public static short bannerTimer = 0;
    public static int mapWidth = 0;
    public static byte difficulty = 2;
    public static byte cooldown = 0;
    public static int bestScore = 0;
    public static byte animationPhase = 0;
    public static int activeIndex = -1;
    public static int[] bonusValues = new int[7];
    public static byte levelIndex = 0;
    public static short[][][] animFrames = null;
    public static int commandIndex;
    public static int levelPixelWidth;
    public static int levelPixelHeight;
    public static short ammo = 0;
    public static int barFrame = 0;
    public static int comboCount2 = 0;
    public static int hitStreak = 0;
    public static Actor player = null;
    public static Actor boss = null;
    public static Actor enemyShipB = null;
    public static Actor companion = null;
    public static Actor[] activeEntities = null;     /* entity lists; index + 7 holds the released entities */
    public static byte groupCount = 0;
    public static int currentPage = 0;
    public static int selectedItem = -1;
    public static int sfxPriority;
    public static int sfxIndex;
    public static int musicVolume = 70;
    public static int sfxVolume = 70;
    public static int offsetX;
    public static int frameCounter;
    public static int headerSize;
    public static Image logoImage;
    public static Image pptIcon;
    public static Image buttonImage;
    public static Image currentIcon;
    public static Image bannerImage;
    public static Image operatorIconB;
    public static Image bgImage;
    public static Image iconOnB;
    public static Image heartImage;
    public static Image coinImage;
    public static Image extraIcon;
    private static Image imageTemp;
    public static Image fadeImage;
    public static Image linkIconBottom;
    private static String aspUrl;
    private static String helpText;
    private static String mdplUrl;
    private static String creditsText;
    private static String errorText;
    public static RecordStore saveStore;
    public static int backgroundColor;
    public static boolean gameStarted;
    private static boolean keyLock;
    public static byte[] inputBuffer;
    public static byte[] keyStates;
    public static byte gameState;
    public static boolean resumePending;
    public static Random rng;
    public static int phaseCounter;
    public static long lastSaveTime;
    public static long timeBase;

    public static final void drawBackground(boolean draw) {
        graphics2.fillRect(0, 0, 176, 220);
        // The scroll counter wraps above 4095 to stay inside a short.
        if (statBuffer[0] > 4095) {
            statBuffer[0] = 0;
        }
        // Both offsets are taken modulo the tile width statBuffer[2]. The layer at the top moves
        // twice as fast as the one at y 106.
        int nearOffset = (statBuffer[0] * 1) % statBuffer[2];
        int farOffset = (statBuffer[0] * 2) % statBuffer[2];
        // The loop runs to statBuffer[1] inclusive. The extra tile covers the gap left by the
        // offset.
        for (int tile = 0; tile <= statBuffer[1]; tile++) {
            graphics2.drawImage(frameImages[42][0], tile * statBuffer[2] - farOffset, 0, 0);
            graphics2.drawImage(frameImages[43][0], tile * statBuffer[2] - nearOffset, 106, 20);
            System.out.println("update 3");
        }
        if (bannerTimer > 0) {
            loader.setSequence(0);
            loader.draw(statBuffer[2] - nearOffset * 2, 0);
            bannerTimer--;
            counter = 2;
        } else if (randomRange(0, 100) > 97) {
            bannerTimer = 2;
        }
        if (cameraY2 > 0) {
            loader.setSequence(1);
            loader.draw(statBuffer[2] - nearOffset, 106);
            cameraY2--;
            counter = 2;
        } else if (randomRange(0, 100) > 97) {
            cameraY2 = 2;
        }
        // When counter is 0, the screen flashes white for one frame. It is then set to -1 so the
        // flash does not repeat until counter is set again.
        if (counter == 0) {
            graphics2.setColor(0xffffff);
            graphics2.fillRect(0, 0, 176, 220);
            graphics2.setColor(0x000000);
            counter = -1;
        }
        if (draw) {
            graphics2.drawImage(frameImages[40][0], 88, gameState != 5 ? 18 : 62, Graphics.TOP | Graphics.HCENTER);
        }
        statBuffer[0]++;
    }

    public static final void drawLabelLine(int i, boolean flag) {
        font.animation = sprites[29];
        if (flag) {
            drawTextBytes(imageData[i], 1, 4, 214, Graphics.VCENTER | Graphics.LEFT);
            drawText("|", 1, 4, 218, Graphics.VCENTER | Graphics.LEFT);
        } else {
            drawTextBytes(imageData[i], 1, 172, 214, Graphics.VCENTER | Graphics.RIGHT);
            drawText("|", 1, 172, 218, Graphics.VCENTER | Graphics.RIGHT);
        }
        font.animation = sprites[0];
    }

    public static final void drawCursor(int i, boolean flag) {
        font.animation = sprites[29];
        graphics2.setClip(0, 0, 176, 220);

        if ((statBuffer[0]++ & 4) != 0) {
            font.animation = sprites[29];
            drawText(">", 1, 159, 149, Graphics.VCENTER | Graphics.RIGHT);
        }
        font.animation = sprites[29];
        drawTextBytes(imageData[9], 1, 17, 149, Graphics.VCENTER | Graphics.LEFT);

        font.animation = sprites[0];
    }

    /**
     * Reinitialises per-level state. It resets entity lists and level rows and creates any missing
     * actors before starting music and the intro animation.
     */
    public static final void startLevel() {
        mapWidth = bestScore;
        ammo2 = 3;
        difficulty = 2;
        updateHeatBand();
        cameraY2 = 0;
        stopAll();
        if (gameOver) {
            setLayerSpeed(lives);
            lives = 0;
            gameOver = false;
        }
        // An odd levelIndex is stepped back to the even index, saved, and handed to state 32
        // without the entity and level reset below.
        if ((levelIndex & 1) == 1) {
            clearAssets(false);
            levelIndex--;
            musicVolume2 = 1;
            levelPixelWidth = 0;
            commandIndex = 0;
            saveGame(true, false);
            gameState = 32;
            return;
        }
        saveGame(true, false);
        gameState = 33;
        fade = 255;
        resetState();
        // move every active entity list onto its released list
        for (int list = 0; list < 7; list++) {
            Actor entity;
            if ((entity = activeEntities[list]) != null) {
                entity.alive = false;
                entity.reset();
                while (entity.next != null) {
                    (entity = entity.next).alive = false;
                    entity.reset();
                }
                entity.next = activeEntities[list + 7];
                if (activeEntities[list + 7] != null) {
                    activeEntities[list + 7].prev = entity;
                }
                activeEntities[list + 7] = activeEntities[list];
                activeEntities[list].prev = null;
                activeEntities[list] = null;
            }
        }
        for (int row = 0; row < animationIndex; row++) {
            levelData[row][0] = 0;
            levelData[row][1] = 0;
            levelData[row][4] = 192;
            levelData[row][5] = 0;
            levelData[row][6] = 0;
            levelData[row][10] = 0;
            if (levelData[row][8] < 0) {
                // The start position is the last frame's [2] value minus 11. For example, a value
                // of 15 gives startPos 4, which puts x at 64 and the [6] slot at 64 << 8 = 16384.
                // That slot keeps 8 fractional bits.
                int startPos = (animFrames[row][animFrames[row].length - 1][2] - 11);
                levelData[row][0] = startPos * 16;
                levelData[row][1] = 0;
                levelData[row][4] = 192;
                levelData[row][5] = 0;
                levelData[row][6] = startPos * 16 << 8;
                // first frame at or beyond the start position
                int frame;
                // The search stops at the last frame even if no frame reaches startPos, so index
                // 10 always stays inside the animFrames row.
                for (frame = 0; startPos > animFrames[row][frame][2] && frame != animFrames[row].length - 1; frame++) {
                }
                levelData[row][10] = frame;
            }
        }
        if (player == null) {
            player = new Actor(7);
        }
        if (boss == null) {
            boss = new Actor(0);
        }
        if (enemyShipB == null) {
            enemyShipB = new Actor(0);
        }
        if (companion == null) {
            companion = new Actor(0);
        }
        System.out.println("tripod 1");
        compactLayout = true;
        bonusGiven = true;
        healthPoints = 0;
        stopAll();

        playMusic(9, 1, 100);
        player.init(0, -2, 6, 2, true);
        boss.init(1, -2, 6, -1, true);
        enemyShipB.init(2, 2, 10, -1, true);
        companion.init(3, 3, 6, -1, true);
        loader.animation = sprites[1];
        loader.start(8);

        cameraY = 0;
    }

    /**
     * Every counter is set back to its start value. fade is set to 255 so each level begins fully
     * faded.
     */
    public static final void resetState() {
        alertLevel = 0;
        levelPixelHeight = 0;
        activeIndex = -1;
        groupCount = 0;
        animationPhase = 0;
        cooldown = 0;
        bannerTimer = -1;
        healthPoints = 0;
        bonusGiven = false;
        comboActive = false;
        comboCount = 0;
        lives = 0;
        gameOver = false;
        dirty = false;
        ammo = 0;
        delayTimer = 0;
        currentLevel = -1;
        frameCount = 0;
        cameraX = 0;
        // On an odd levelIndex, cameraY2 and the bonus totals carry over instead of being cleared.
        if ((levelIndex & 1) == 0) {
            cameraY2 = 0;
        }
        if ((levelIndex & 1) == 0) {
            bonusValues[6] = 0;
            bonusValues[3] = 0;
            bonusValues[5] = 0;
            bonusValues[0] = 0;
            bonusValues[1] = 0;
            bonusValues[2] = 0;
            bonusValues[4] = 0;
        }
        barFrame = 0;
        comboCount2 = 0;
        hitStreak = 0;
        if (difficulty < 0) {
            difficulty = 0;
        }
        fade = 255;
    }

    public static final void createScrollBuffer() {
        altTileImages = new Image[1];
        // One text line is charWidths[1][1] + 10 pixels tall, and the buffer holds enough whole
        // lines to cover 140 pixels plus one extra. For example, a line height of 20 gives 140 /
        // 20 + 1 = 8 lines, which is 160 rows of 176 pixels, or 28160 ints.
        colorBuffer = new int[176 * (((140 / (charWidths[1][1] + 10)) + 1) * (charWidths[1][1] + 10))];
        for (int pixel = 0; pixel < colorBuffer.length; pixel++) {
            colorBuffer[pixel] = 0;
        }
        altTileImages[0] = Image.createImage(176, charWidths[1][1] + 10);
        graphics = altTileImages[0].getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, altTileImages[0].getWidth(), altTileImages[0].getHeight());
        Graphics screen = graphics2;
        graphics2 = graphics;
        font.animation = sprites[29];
        // The version text is drawn into the off-screen line image by pointing graphics2 at it for
        // a moment. The screen graphics is restored right after.
        drawText("VERSION " + cMIDlet.instance.getAppProperty("MIDlet-Version"), 1, 88, 0, Graphics.TOP | Graphics.HCENTER);
        graphics2 = screen;

        buffer = new int[altTileImages[0].getWidth() * altTileImages[0].getHeight()];
        altTileImages[0].getRGB(buffer, 0, altTileImages[0].getWidth(), 0, 0, altTileImages[0].getWidth(), altTileImages[0].getHeight());
        // black pixels become fully transparent
        for (int pixel = 0; pixel < buffer.length; pixel++) {
            if ((buffer[pixel] & 0xffffff) == 0) {
                buffer[pixel] = 0;
            }
        }
        // The version line is placed in the second-to-last line of the scroll buffer. The last
        // line stays free for the next incoming text.
        System.arraycopy(buffer, 0, colorBuffer, colorBuffer.length - 2 * buffer.length, buffer.length);

        System.gc();
        statBuffer[3] = 0;
    }

    public static final boolean updateScroll(boolean bool) {
        font.animation = sprites[29];

        statBuffer[3]++;
        // Once a full line height has scrolled, the buffer shifts up by one line. The last line is
        // cleared, and the cleared first row is copied down to fill that line.
        if (statBuffer[3] >= charWidths[1][1] + 10) {
            System.arraycopy(colorBuffer, 176 * (charWidths[1][1] + 10), colorBuffer, 0, colorBuffer.length - 176 * (charWidths[1][1] + 10));
            int lastRow = colorBuffer.length - 176 * (charWidths[1][1] + 10);
            for (int pixel = lastRow; pixel < lastRow + 176; pixel++) {
                colorBuffer[pixel] = 0;
            }
            for (int line = 1; line < charWidths[1][1] + 10; line++) {
                System.arraycopy(colorBuffer, lastRow, colorBuffer, lastRow + line * 176, 176);
            }
            graphics.fillRect(0, 0, altTileImages[0].getWidth(), altTileImages[0].getHeight());
            musicVolume2++;
            // Text lines come from imageData[0..80]. After line 81, only blank lines are fed in
            // until the last text has scrolled off. The method then returns true once, with
            // musicVolume2 set back to 1.
            if (musicVolume2 - 1 >= 81) {
                if (musicVolume2 > 81 + (140 / (charWidths[1][1] + 10))) {
                    musicVolume2 = 1;
                    // When bool is set, the three actors and their sprite and frame data are
                    // released here. They are recreated as null-checked objects in startLevel.
                    if (bool) {
                        releaseEntity(player);
                        player = null;
                        releaseEntity(boss);
                        boss = null;
                        releaseEntity(enemyShipB);
                        enemyShipB = null;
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
            } else if (imageData[0 + musicVolume2 - 1].length != 1 || imageData[0 + musicVolume2 - 1][0] != 10) {
                Graphics screen = graphics2;
                graphics2 = graphics;
                drawTextBytes(imageData[0 + musicVolume2 - 1], 1, 88, altTileImages[0].getHeight() - (charWidths[1][1] + 10), Graphics.TOP | Graphics.HCENTER);
                graphics2 = screen;
                altTileImages[0].getRGB(buffer, 0, 176, 0, 0, 176, charWidths[1][1] + 10);
                for (int pixel = 0; pixel < buffer.length; pixel++) {
                    if ((buffer[pixel] & 0xffffff) == 0) {
                        buffer[pixel] = 0;
                    }
                }
                System.arraycopy(buffer, 0, colorBuffer, colorBuffer.length - buffer.length, buffer.length);
            }
            statBuffer[3] = 0;
        }
        if (bool) {
            boss.draw();
            if (player.animator.finished) {
                player.animator.setAnimation(12);
            }
            player.draw();
            enemyShipB.draw();
        }
        int lineCount = colorBuffer.length / (176 * (charWidths[1][1] + 10));
        for (int line = 0; line < lineCount; line++) {
            int lineY = line * (charWidths[1][1] + 10);
            // The first line is cut at the top by the current scroll offset, and the last line
            // shows only the rows scrolled in so far. Together the visible height stays constant
            // starting at y 40.
            if (line == 0) {
                graphics2.drawRGB(colorBuffer, statBuffer[3] * 176, 176, 0, 40, 176, charWidths[1][1] + 10 - statBuffer[3], true);
            } else if (line + 1 == lineCount) {
                graphics2.drawRGB(colorBuffer, lineY * 176, 176, 0, 40 + lineY - statBuffer[3], 176, statBuffer[3], true);
            } else {
                graphics2.drawRGB(colorBuffer, lineY * 176, 176, 0, 40 + lineY - statBuffer[3], 176, charWidths[1][1] + 10, true);
            }
        }
        return false;
    }

    public static final int cycleSelection(int i) {
        gameStarted = false;
        if ((gameState == 9) || (gameState == 57)) {
            gameStarted = true;
        }
        // A negative entry marks a key event in this frame. Index 6 moves the selection back and
        // index 7 moves it forward, both wrapping within 0..i-1. Index 8 or 1 returns 1, index 9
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
            // For example, with i = 4, moving forward from 3 gives 0, and moving back from 0 gives
            // 3.
            cameraY = (cameraY == i - 1) ? 0 : (cameraY + 1);
            if (gameStarted) {
                playMusic(2, 1, 100);
            }
            return 0;
        }
        cameraY = (cameraY == 0) ? i - 1 : (cameraY - 1);
        if (gameStarted) {
            playMusic(2, 1, 100);
        }
        return 0;
    }

    public static final void paintWorld(int i) {
        // The horizontal shift applies only to the world layers. It is undone before drawFrame, so
        // the frame is drawn unshifted.
        if (i != 0) {
            graphics2.translate(i, 0);
        }
        Actor entity = activeEntities[4];
        for (; entity != null; entity = entity.next) {
            if ((0x200000 | entity.flags) != 0) {
                entity.draw();
            }
        }
        for (Actor layerEntity = activeEntities[3]; layerEntity != null; layerEntity = layerEntity.next) {
            if ((0x200000 | layerEntity.flags) != 0) {
                layerEntity.draw();
            }
        }
        boss.draw();
        if (!compactLayout) {
            drawOverlay();
        }
        // The beam is five stacked one-pixel lines in grey and black shades.
        if (currentLevel > 0 && currentLevel < 10 && boss.animator.animationId == 22) {
            short startX = player.x;
            short startY = player.y;
            if (player.target != null) {
                graphics2.setColor(6710937);
                graphics2.drawLine(startX, startY - 2, player.target.x, player.target.y);
                graphics2.setColor(0);
                graphics2.drawLine(startX, startY + 2, player.target.x, player.target.y);
                graphics2.drawLine(startX, startY + 1, player.target.x, player.target.y);
                graphics2.setColor(5592405);
                graphics2.drawLine(startX, startY - 1, player.target.x, player.target.y);
                graphics2.drawLine(startX, startY, player.target.x, player.target.y);
                graphics2.setColor(0);
            } else {
                // line grows towards the companion in tenths
                int deltaX = (companion.x + 10 - startX) * currentLevel / 10;
                int deltaY = (companion.y + 10 - startY) * currentLevel / 10;
                int endX = deltaX + startX;
                int endY = deltaY + startY;
                graphics2.setColor(6710937);
                graphics2.drawLine(startX, startY - 2, endX, endY);
                graphics2.setColor(0);
                graphics2.drawLine(startX, startY + 1, endX, endY);
                graphics2.drawLine(startX, startY + 2, endX, endY);
                graphics2.setColor(5592405);
                graphics2.drawLine(startX, startY - 1, endX, endY);
                graphics2.drawLine(startX, startY, endX, endY);
                graphics2.setColor(0);
            }
        }
        player.draw();
        enemyShipB.draw();
        for (entity = activeEntities[6]; entity != null; entity = entity.next) {
            entity.draw();
        }
        for (entity = activeEntities[6]; entity != null; entity = entity.next) {
            entity.drawEffects();
        }
        for (entity = activeEntities[0]; entity != null; entity = entity.next) {
            if ((0x200000 | entity.flags) != 0) {
                entity.draw();
            }
        }
        for (entity = activeEntities[1]; entity != null; entity = entity.next) {
            entity.draw();
        }
        for (entity = activeEntities[2]; entity != null; entity = entity.next) {
            entity.draw();
        }
        for (entity = activeEntities[5]; entity != null; entity = entity.next) {
            if (!entity.hidden) {
                entity.draw();
            }
        }
        if (!compactLayout) {
            companion.draw();
        }
        if (i != 0) {
            graphics2.translate(-i, 0);
        }
        drawFrame();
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

        // Each band i uses blue value 255 - 15 * i, so band 15 is 30. Bands are placed 110 * i /
        // 16 pixels below and above y 110.
        for (int i = 0; i < 16; i++) {
            g.setColor(pad1 | watermarkAlpha);

            g.fillRect(0, 110 + 110 * i / 16, 176, 14);
            g.fillRect(0, 110 - 110 * (i + 1) / 16, 176, 14);

            watermarkAlpha -= 15;
        }
    }

    public static final void drawArrow(boolean left, int size) {
        // Nothing is drawn without a target graphics or with a size below 1.
        if (graphics2 == null || size < 1) {
            return;
        }

        // The arrow is a downward triangle whose top edge is 2 * size wide. It is kept size pixels
        // from the left or right edge and ends at y 213.
        final int baseX = left ? (7 + size) : (169 - size);
        final int baseY = 213 - (size);

        graphics2.setClip(0, 0, 176, 220);

        graphics2.setColor(0x7FACFD);
        graphics2.fillTriangle(baseX + size, baseY, baseX - size, baseY, baseX, baseY + size);

        graphics2.setColor(backgroundColor);
        graphics2.drawLine(baseX + size, baseY, baseX - size, baseY);
        graphics2.drawLine(baseX + size, baseY, baseX, baseY + size);
        graphics2.drawLine(baseX - size, baseY, baseX, baseY + size);
    }

    private static boolean checkRecordFlag() {
        try {
            saveStore = RecordStore.openRecordStore("newlabelrs", true);
            Object enumeration = null;
            // Reads the newest record by ID. An empty store throws, which yields false. The result
            // is true only when the record's first byte is 2.
            byte bytes[] = saveStore.getRecord(saveStore.getNextRecordID() - 1);
            saveStore.closeRecordStore();
            if (bytes[0] != 2) {
                return false;
            }
        } catch (Exception exception) {
            try {
                saveStore.closeRecordStore();
            } catch (Exception closeException) {
            }
            return false;
        }
        return true;
    }

    private static void saveRecordFlag() {
        try {
            // The store is opened without creating it. If it does not exist yet, the exception is
            // swallowed and nothing is written.
            saveStore = RecordStore.openRecordStore("newlabelrs", false);
            byte bytes[] = new byte[1];
            bytes[0] = 2;
            saveStore.addRecord(bytes, 0, 1);
            saveStore.closeRecordStore();
        } catch (Exception exception) {
            try {
                saveStore.closeRecordStore();
            } catch (Exception closeException) {
            }
        }
    }

    public static final String readAppProperty(String s) {
        String property = null;
        property = cMIDlet.instance.getAppProperty(s);
        return property;
    }

    public static final void releaseImages() {
        logoImage = null;
        pptIcon = null;
        buttonImage = null;
        currentIcon = null;
        imageTemp = null;

        bannerImage = null;
        operatorIconB = null;
        bgImage = null;
        iconOnB = null;

        heartImage = null;
        coinImage = null;
        extraIcon = null;

        aspUrl = null;
        helpText = null;
        mdplUrl = null;
        creditsText = null;

        errorText = null;

        fadeImage = null;
        linkIconBottom = null;

        System.gc();
    }

    public static final void vibrate2(int duration) {
        try {
            Display.getDisplay(cMIDlet.instance).vibrate(duration);
        } catch (Exception exception) {
        }
    }

    /**
     * The pending resume is consumed here: the canvas returns to full screen and is marked paused.
     */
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
        stopAll();
    }

    public final void run() {
        setCommandListener(null);
        setFullScreenMode(true);

        allocImages();
        keyLock = false;

        rng = new Random(System.currentTimeMillis());

        // The loop runs until gameState becomes -1. Each pass repaints, unless a resume is
        // pending, and then spins until timeBase milliseconds have passed since the pass began.
        while (gameState != -1) {
            lastSaveTime = System.currentTimeMillis();
            if (!resumePending) {
                repaint();
                serviceRepaints();
            }
            try {
                // busy-wait until the frame time has elapsed
                while (System.currentTimeMillis() - lastSaveTime < timeBase) {
                }
            } catch (Exception exception) {
            }
        }
        // Images are freed before the MIDlet is destroyed, after the loop ends.
        freeImages();
        cMIDlet.instance.destroyApp(true);
    }

    public final void paint(Graphics g) {
        // While a resume is pending or keys are locked, no frame runs and key states are not aged.
        if (keyLock == true) {
            return;
        }
        if (resumePending) {
            return;
        }

        graphics2 = g;
        runFrame();

        // snapshot key states and age the held ones
        for (byte b = 0; b < 10; b++) {
            inputBuffer[b] = keyStates[b];
            if (keyStates[b] != 0) {
                if (keyStates[b] < 0x0) {
                    keyStates[b] = 0x0;
                } else if (keyStates[b] < 0x7E) {
                    keyStates[b]++;
                }
            }
        }
    }

    public static final int randomRange(int minValue, int maxValue) {
        // Returns a value from minValue up to but not including maxValue, except that equal bounds
        // return that bound. For example, randomRange(0, 100) yields 0..99, so the "> 97" checks
        // elsewhere pass for 98 or 99, about 2 times in 100.
        if (maxValue == minValue) {
            return maxValue;
        }
        phaseCounter = rng.nextInt();
        if (phaseCounter < 0) {
            phaseCounter *= -1;
        }
        // The sign flip above keeps the remainder non-negative, so the result never falls below
        // minValue.
        return minValue + (phaseCounter % (maxValue - minValue));
    }
}
