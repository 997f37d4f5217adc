/*
 * Keeps one shared game session: screen size, sound and vibration flags, progress counters, the
 * image catalog and two score tables. startup builds both tables and loads stored records, so
 * loadRecords, saveRecords and shutdown need it to have run first. showScreen passes a screen id
 * to the screen manager, which must be assigned before the first call.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameMain {
    /**
     * Created when the class loads, and the private constructor leaves getInstance as the only way
     * to reach it.
     */
    private static GameMain instance = new GameMain();

    public MIDlet midlet;
    public Display display;
    public ScreenManager screenManager;

    public int screenWidth = 128;
    public int screenHeight = 128;
    public boolean soundEnabled = false;
    public boolean vibrateEnabled = false;
    public boolean busy = false;
    public Settings settings = new Settings();
    public ImageCatalog images = new ImageCatalog();
    public Image logo = null;
    public int level = 0;
    public int score = 0;
    public int lives = 0;
    public String playerName = "";
    public HighScoreTable2 highScores = null;
    public HighScoreTable storage = null;

    private GameMain() {
    }

    public static GameMain getInstance() {
        return instance;
    }

    public final void startup() {
        this.highScores = new HighScoreTable2();
        this.storage = new HighScoreTable();
        loadRecords();
    }

    public final void loadRecords() {
        this.storage.loadFromStore();
    }

    public final void saveRecords() {
        this.storage.saveToStore();
    }

    /**
     * Saves the session before the MIDlet ends.
     */
    public final void shutdown() {
        saveRecords();
    }

    public final void showScreen(int screenId) {
        this.screenManager.changeScreen(screenId);
    }
}
