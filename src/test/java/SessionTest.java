import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * An earlier run, in a JVM of its own (main), sets a session and leaves by "выход"; this run reads
 * it back from the same file record store, at start and at a new game.
 */
public class SessionTest {

    private static final File HOME = new File("target/session-home").getAbsoluteFile();

    /** The earlier run: exits with 0 once "выход" has ended the MIDlet. */
    public static void main(String[] args) {
        try {
            Midlet.start("--rms", "file");
            Midlet.menu();
            GameMain game = Midlet.game;
            game.playerName = "Иван";
            game.score = 1234;
            game.lives = 2;
            game.level = 3;
            game.highScores.names[0] = "Иван";
            Midlet.choose(4);
            Midlet.await("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof BM));
            System.exit(0);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @Test
    public void exitSavesTheSessionAndALaterRunReadsItBack() throws Exception {
        delete(HOME);
        Process earlier = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Djava.awt.headless=true", "-Duser.home=" + HOME,
                "SessionTest").inheritIO().start();
        assertTrue(earlier.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, earlier.exitValue());

        System.setProperty("user.home", HOME.getPath());
        Midlet.start("--rms", "file");
        Midlet.menu();
        GameMain game = Midlet.game;
        assertEquals("Иван", game.playerName);
        assertEquals(1234, game.score);
        assertEquals(2, game.lives);
        assertEquals(3, game.level);
        assertEquals("Иван", game.highScores.names[0]);

        game.level = 0;
        Midlet.choose(0);
        Midlet.await("the game screen", () -> Midlet.current() instanceof GameScreen);
        assertEquals(3, game.level);
    }
}
