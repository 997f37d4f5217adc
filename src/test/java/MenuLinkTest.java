import static org.junit.Assert.assertFalse;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * "ещё игры" with the MenuLink application property, given by a JAD; a JVM of its own.
 */
public class MenuLinkTest {

    @Test
    public void moreGamesRequestsTheMenuLinkProperty() {
        Vector<String> messages = new Vector<String>();
        Message.addListener((level, title, text, thrown) -> messages.add(text));
        Midlet.start("--propertiesjad", "src/test/resources/menulink.jad");
        Midlet.choose(3);
        Midlet.await("the platform request", () -> messages.toString().contains("http://more.example/games"));
        assertFalse(messages.toString().contains("http://games.example/"));
    }
}
