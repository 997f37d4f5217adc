/*
 * Maps short image keys to resource paths and holds the loaded images in three parallel vectors
 * aligned by index. registerImages picks directories from the game's screen size and must run
 * after game is set. loadImage appends one image per call, so it must be called for indices 0 to
 * getCount() - 1 in order to keep images aligned with keys. getImage scans the keys and, for a key
 * that was never registered, loads a PNG named after the key on every call without keeping it.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCatalog {
    private Vector keys = new Vector();
    private Vector paths = new Vector();
    private Vector images = new Vector();
    public GameMain game;

    public final void registerImages() {
        // Screens of at least 238 by 204 use the "s17" sprite set; smaller screens use "s09".
        String baseDir = "s09";
        if (this.game.screenWidth >= 238 && this.game.screenHeight >= 204) {
            baseDir = "s17";
        }

        registerAs("bs", baseDir + "/bs");
        registerAs("bb", baseDir + "/bb");
        this.register("gnd");
        registerAs("bnf", baseDir + "/bnf");
        registerAs("bnb", baseDir + "/bnb");

        for (int i = 0; i < 8; i++) {
            registerAs("h" + i, baseDir + "/h" + i);
        }

        registerAs("e0", baseDir + "/e0");
        registerAs("e1", baseDir + "/e1");

        // UI elements
        if (this.game.screenWidth < 238 && this.game.screenWidth >= 170) {
            baseDir = "u12";
        }

        registerAs("x", baseDir + "/x");
        registerAs("w", baseDir + "/w");
        registerAs("bl0", baseDir + "/bl0");
        registerAs("bl1", baseDir + "/bl1");
        registerAs("bl2", baseDir + "/bl2");

        this.register("screw");
        this.register("scrw2");

        // Bottom panel
        this.register("bulb");
        this.register("man");

        this.register("bld");

        // Digits
        for (int i = 0; i < 10; i++) {
            // Digit and "b" images use fixed directories regardless of screen size.
            registerAs("d" + i, "d/" + i);
        }

        for (int i = 0; i < 5; i++) {
            registerAs("b" + i, "b/" + i);
        }
    }

    public final int getCount() {
        return this.keys.size();
    }

    private void register(String key) {
        this.keys.addElement(key);
        this.paths.addElement(key);
    }

    private void registerAs(String key, String actualPath) {
        this.keys.addElement(key);
        this.paths.addElement(actualPath);
    }

    /**
     * Appends rather than sets by index, so loading out of order or twice shifts images against
     * their keys.
     */
    public final void loadImage(int index) {
        String path = (String) this.paths.elementAt(index);
        Image img = null;
        try {
            img = Image.createImage("/" + path + ".png");
        } catch (IOException e) {
        }
        // A failed load still appends null so later indices stay aligned.
        this.images.addElement(img);
    }

    private static Image loadImageFile(String path) {
        Image img = null;
        try {
            img = Image.createImage("/" + path + ".png");
        } catch (IOException e) {
        }
        return img;
    }

    /**
     * A registered key must have its image loaded first, or elementAt throws for the missing
     * index.
     */
    public final Image getImage(String key) {
        for (int i = 0; i < this.getCount(); i++) {
            if (key.equals(this.keys.elementAt(i))) {
                return (Image) this.images.elementAt(i);
            }
        }
        return loadImageFile(key);
    }
}
