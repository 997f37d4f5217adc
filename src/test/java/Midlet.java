import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real BM MIDlet once in this JVM under MicroEmulator's Headless host, then works it
 * through its ScreenManager the way the phone's keys and the menu command do.
 */
final class Midlet {

    static final GameMain game = GameMain.getInstance();

    private static boolean started = false;

    private Midlet() {
    }

    /** Starts the MIDlet with MicroEmulator's options, memory RMS unless they say otherwise. */
    static synchronized void start(String... options) {
        if (started) {
            return;
        }
        started = true;
        String[] args = new String[options.length + 5];
        args[0] = "--rms";
        args[1] = "memory";
        System.arraycopy(options, 0, args, 2, options.length);
        args[options.length + 2] = "--appclassloader";
        args[options.length + 3] = "system";
        args[options.length + 4] = "BM";
        Headless.main(args);
        await("the MIDlet's canvas", () -> game.screenManager != null);
    }

    /** The game runs on its own thread, about 20 ticks a second: waits up to 30 s. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the screen has run n more ticks. */
    static void ticks(Screen screen, int n) {
        int end = screen.frames + n;
        await(n + " ticks", () -> screen.frames >= end);
    }

    static Screen current() {
        return game.screenManager.currentScreen;
    }

    static void hold(int keyCode) {
        game.screenManager.keyPressed(keyCode);
    }

    static void release(int keyCode) {
        game.screenManager.keyReleased(keyCode);
    }

    static void press(int keyCode) {
        hold(keyCode);
        release(keyCode);
    }

    /** The device's key for a game action such as Canvas.UP or Canvas.FIRE. */
    static int key(int gameAction) {
        return game.screenManager.getKeyCode(gameAction);
    }

    static void action(int gameAction) {
        press(key(gameAction));
    }

    /** The "# - Меню" command, as the phone's soft key hands it to BM. */
    static void command() {
        BM bm = (BM) MIDletBridge.getCurrentMIDlet();
        bm.commandAction((Command) get(bm, "menuCommand"), game.screenManager);
    }

    /** Waits for loading to end, then opens the main menu with '#'. */
    static MenuScreen menu() {
        await("the main menu to load", () -> game.highScores != null);
        press(Canvas.KEY_POUND);
        await("the main menu", () -> current() instanceof MenuScreen);
        return (MenuScreen) current();
    }

    /** Opens the menu item at index: "начать игру", "рекорды", "о компании", "ещё игры", "выход". */
    static void choose(int index) {
        menu();
        for (int i = 0; i < 4; i++) {
            action(Canvas.UP);
        }
        for (int i = 0; i < index; i++) {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
    }

    /** Saves a session on that level with those lives, then starts "начать игру", which loads it. */
    static GameScreen play(int level, int lives) {
        menu();
        game.level = level;
        game.lives = lives;
        game.saveRecords();
        choose(0);
        await("the game screen", () -> current() instanceof GameScreen);
        return (GameScreen) current();
    }

    /** The colour of a pixel of an image, without alpha. */
    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    /** What the canvas shows now. */
    static Image shown() {
        return (Image) get(game.screenManager, "buffer");
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs one of the owner's own private methods. */
    static Object call(Object owner, String name, Object... args) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(owner, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }
}
