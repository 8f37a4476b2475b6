import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.JadProperties;

/**
 * Test helper: MicroEmulator as the phone, without a window, with the JAD's properties and record
 * stores in memory. It makes the game's cMIDlet and canvas and runs frames through
 * GameCanvas.paint, as the game's thread does, onto an off-screen image.
 */
public final class Phone {
    static final List<String> requests = new ArrayList<String>();
    static cMIDlet midlet;
    static GameCanvas canvas;
    static Image screen;

    static void start() throws Exception {
        // Start runs once per JVM, so later tests share the midlet, the canvas and every static.
        if (midlet != null) {
            return;
        }
        emulator();
        midlet = new cMIDlet();
        // Set by hand, because the midlet is made here directly and not started by the emulator.
        cMIDlet.instance = midlet;
        canvas = new GameCanvas();
        screen = Image.createImage(176, 220);
        // The field is private, so it is reached by reflection, and its target is null because it
        // is static.
        Field paintLocked = GameCanvas.class.getDeclaredField("paintLocked");
        paintLocked.setAccessible(true);
        paintLocked.setBoolean(null, false);
        // A fixed seed makes the game's random numbers the same in every run.
        GameCanvas.rng = new java.util.Random(1);
        // Images are allocated once at start and are shared by all tests.
        GameCanvas.allocImages();
    }

    /** MicroEmulator as the phone, without a window. */
    static void emulator() throws Exception {
        EmulatorContext context = new EmulatorContext() {
            DisplayComponent display = new NoUiDisplayComponent();
            InputMethod input = new J2SEInputMethod();
            DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return Phone.class.getResourceAsStream(name);
            }

            // Links are recorded, not opened. False tells the midlet it need not exit for the
            // request.
            public boolean platformRequest(String url) {
                requests.add(url);
                return false;
            }
        };
        List<String> params = new ArrayList<String>();
        // Record stores stay in memory, so no save outlives the JVM.
        params.add("--rms");
        params.add("memory");
        new Common(context) {
            {
                // the app properties of the JAD, as the start command gives them with --propertiesjad
                jad = new JadProperties();
                // game.jad is read relative to the working directory.
                jad.read(new FileInputStream("game.jad"));
            }
        }.initParams(params,
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    /** Runs n frames. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(screen.getGraphics());
        }
    }

    /**
     * Presses and releases a key. The game reads the key states a frame after they change, so the
     * release takes effect in the second frame after it.
     */
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        frames(1);
        canvas.keyReleased(keyCode);
        frames(2);
    }

    /** Runs frames until the state is reached, at most limit of them. */
    static boolean until(int state, int limit) {
        // The state is checked before each frame, so a state already reached costs no frame.
        for (int i = 0; i < limit && GameCanvas.gameState != state; i++) {
            frames(1);
        }
        return GameCanvas.gameState == state;
    }

    /** Boots and answers the sound question with yes, up to the main menu. */
    static void menu() throws Exception {
        start();
        // Up to 300 frames for the boot to reach the sound question (state 3).
        until(3, 300);
        press(FIRE);
        until(5, 10);
        press(FIRE);
        until(7, 10);
        frames(30);
    }

    /** Moves the menu cursor to row and confirms it. */
    static void select(int row) {
        // Moves only down. The menu wraps, so any row is reached, but a row the menu lacks never
        // ends the loop.
        while (GameCanvas.menuSelection != row) {
            press(DOWN);
        }
        press(FIRE);
        frames(1);
    }

    /** From the main menu: a new game, through the briefing and the loading, until the intro ends. */
    static void play() throws Exception {
        menu();
        select(0);
        advance(33, 600);
        intro();
    }

    /** Runs a level's start, closing its message pages, until the player's intro ends. */
    static void intro() {
        // Runs while the intro plays or the state is not play (33). A message page (state 38)
        // needs fire to close.
        for (int i = 0; i < 200 && (GameCanvas.levelIntro || GameCanvas.gameState != 33); i++) {
            if (GameCanvas.gameState == 38) {
                press(FIRE);
            }
            frames(1);
        }
    }

    /** Presses fire now and then until the state is reached, at most limit frames. */
    static boolean advance(int state, int limit) {
        // Each round counts 8 frames: a press takes 3 and the wait takes up to 5.
        for (int i = 0; i < limit && GameCanvas.gameState != state; i += 8) {
            press(FIRE);
            until(state, 5);
        }
        return GameCanvas.gameState == state;
    }

    /** Holds a key for n frames. */
    static void hold(int keyCode, int n) {
        canvas.keyPressed(keyCode);
        frames(n);
        canvas.keyReleased(keyCode);
    }

    /** Moves the aim onto the actor with the direction keys, at most limit frames. */
    static void aimAt(Actor a, int limit) {
        for (int i = 0; i < limit; i++) {
            int dx = a.x - GameCanvas.aimCursor.x;
            int dy = a.y - GameCanvas.aimCursor.y;
            // Within 4 pixels on both axes counts as on the actor.
            if (Math.abs(dx) <= 4 && Math.abs(dy) <= 4) {
                return;
            }
            // X is corrected first, and y only once x is within 4.
            hold(Math.abs(dx) > 4 ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP), 1);
        }
    }

    /**
     * Counts the actors in active list n by following nextEntity.
     */
    static int count(int list) {
        int n = 0;
        for (Actor a = GameCanvas.activeEntities[list]; a != null; a = a.nextEntity) {
            n++;
        }
        return n;
    }

    /**
     * Negative codes are the device's fire, direction and soft keys.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_RIGHT = -7, SOFT_LEFT = -6;
}
