import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * "ещё игры" ends the MIDlet, so it runs in a JVM of its own. Headless hands the platform request
 * to MicroEmulator's Message.info.
 */
public class MoreGamesTest {

    @Test
    public void moreGamesRequestsTheDefaultLinkThenEnds() {
        Vector<String> messages = new Vector<String>();
        Message.addListener((level, title, text, thrown) -> messages.add(text));
        Midlet.start();
        Midlet.choose(3);
        Midlet.await("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof BM));
        Midlet.await("the platform request", () -> messages.toString().contains("http://games.example/"));
    }
}
