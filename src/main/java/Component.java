/**
 * Base of the game's parts: each one reaches the shared session through game.
 */
public class Component {

    public GameMain game = GameMain.getInstance();
}
