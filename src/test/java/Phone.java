import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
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
        if (midlet != null) {
            return;
        }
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

            public boolean platformRequest(String url) {
                requests.add(url);
                return false;
            }
        };
        List<String> params = new ArrayList<String>();
        params.add("--rms");
        params.add("memory");
        params.add("--propertiesjad");
        params.add("game.jad");
        new Common(context).initParams(params,
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        midlet = new cMIDlet();
        cMIDlet.instance = midlet;
        canvas = new GameCanvas();
        screen = Image.createImage(176, 220);
        Field keyLock = GameCanvas.class.getDeclaredField("keyLock");
        keyLock.setAccessible(true);
        keyLock.setBoolean(null, false);
        GameCanvas.rng = new java.util.Random(1);
        GameCanvas.allocImages();
    }

    /** Runs n frames. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(screen.getGraphics());
        }
    }

    /** Presses and releases a key, one frame each. */
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        frames(1);
        canvas.keyReleased(keyCode);
        frames(1);
    }

    /** Runs frames until the state is reached, at most limit of them. */
    static boolean until(int state, int limit) {
        for (int i = 0; i < limit && GameCanvas.gameState != state; i++) {
            frames(1);
        }
        return GameCanvas.gameState == state;
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_RIGHT = -7, SOFT_LEFT = -6;
}
