/**
 * Owns the game's screens and routes numbered actions to them. changeScreen takes an action
 * number, creates the needed screen on first use and makes it current, resetting it each time.
 * onInit starts on the splash screen. Action 1 opens loading, 2 the menu, 11 play, 25 follows
 * play, 26 checks the score against the high score table, and 27 stores the entered name. Each
 * screen is created at most once and kept in a field, so whatever reset does not clear carries
 * over between visits.
 */
public final class ScreenManager extends GameCanvas {

    private SplashScreen splashScreen = null;
    private ProgressScreen loadingScreen = null;
    private MenuScreen menuScreen = null;
    private MessageScreen messageScreen = null;
    private GameScreen gameScreen = null;
    private HighScoreScreen listScreen = null;
    private NameEntryScreen nameScreen = null;

    public ScreenManager()
    {
    }

    public final void onInit()
    {
        this.game.screenManager = this;
        this.splashScreen = new SplashScreen();
        // The splash screen is created here rather than on first use, so the first paint already
        // has a screen.
        this.switchScreen(this.splashScreen);
    }

    public final void checkTransition()
    {
        // Once busy, vibrateEnabled is forced on, and FIRE goes to the current screen instead of
        // opening the menu.
        if (this.game.busy)
            this.game.vibrateEnabled = true;

        if (this.game.vibrateEnabled)
            this.pressKey(FIRE);
        else
            this.changeScreen(3);
    }

    private void switchScreen(Screen newScreen)
    {
        // reset runs on every switch and before the screen becomes current, so a screen always
        // reopens from its initial state.
        newScreen.reset();
        this.currentScreen = newScreen;
    }

    public final void changeScreen(int actionType)
    {
        switch (actionType)
        {
            // Shuts the game down, then tells the platform the MIDlet has finished.
            case 0:
                this.game.shutdown();
                this.game.midlet.notifyDestroyed();
                return;
            // From Splash screen
            case 1:
                if (this.loadingScreen == null)
                    this.loadingScreen = new ProgressScreen();
                this.switchScreen(this.loadingScreen);
                return;
            case 2:
                // Reached once loading ends: startup runs and busy is set before the menu appears.
                this.game.startup();
                this.game.busy = true;
                if (this.menuScreen == null)
                    this.menuScreen = new MenuScreen();
                this.switchScreen(this.menuScreen);
                return;
            case 3:
                // A menu request while splash or loading is showing does nothing.
                if (this.currentScreen != this.loadingScreen && this.currentScreen != this.splashScreen)
                {
                    if (this.menuScreen == null)
                        this.menuScreen = new MenuScreen();
                    this.switchScreen(this.menuScreen);
                    return;
                }
                break;
            case 11:
                this.game.loadRecords();
                if (this.gameScreen == null)
                    this.gameScreen = new GameScreen();
                this.switchScreen(this.gameScreen);
                return;
            case 15:
                if (this.listScreen == null)
                    this.listScreen = new HighScoreScreen();
                this.switchScreen(this.listScreen);
                break;
            case 16:
                if (this.messageScreen == null)
                    this.messageScreen = new MessageScreen();
                this.messageScreen.setMessage(
                        "Разработчик игры:#"
                        + "Компания Acme#"
                        + "WAP.ACME.EXAMPLE");
                this.switchScreen(this.messageScreen);
                return;
            case 25:
                // With lives left, play returns to the game screen; otherwise the score is
                // checked against the table.
                if (this.game.lives > 0)
                {
                    // gameScreen must already exist from action 11 at this point.
                    this.switchScreen(this.gameScreen);
                    return;
                }

                this.changeScreen(26);
                return;
            case 26:
                // Rank 19 still goes to name entry. Rank 20 or more clears the score and returns
                // to the menu through action 3.
                int position = this.game.highScores.findRank(this.game.score);
                // the score qualifies for the high score table
                if (position < 20)
                {
                    if (this.nameScreen == null)
                        this.nameScreen = new NameEntryScreen();
                    this.switchScreen(this.nameScreen);
                    return;
                }

                this.game.score = 0;
                this.changeScreen(3);
                return;
            case 27:
                // The name comes from the name screen, so action 27 is valid only after action 26
                // has created it. NameEntryScreen triggers it from its finish entry.
                this.game.highScores.addRecord(this.nameScreen.playerName, this.game.score);
                if (this.listScreen == null)
                    this.listScreen = new HighScoreScreen();
                this.switchScreen(this.listScreen);
                return;
            case 97:
                return;
            default:
                break;
        }
    }
}
