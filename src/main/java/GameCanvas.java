/*
 * Runs the game's canvas: it links the shared GameMain instance to the MIDlet and its display,
 * then starts a thread that asks for a repaint about every 50 ms. Each paint draws the current
 * screen into an off-screen image, copies that image out, and then advances the screen by one
 * tick. Key presses and releases become game actions, so number keys serve as the eight directions
 * and fire, and they go to whichever Screen is current. While no screen is set, a placeholder
 * frame is drawn. initCanvas must run before painting or key handling, since it sets the sizes and
 * the buffer those use.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {

    public int width;
    public int height;
    private Image buffer;
    /**
     * Subclasses set this field. paint, pressKey and releaseKey all check it for null, so input
     * that arrives before a screen exists is dropped and a placeholder is painted.
     */
    public Screen currentScreen = null;
    public GameMain game = GameMain.getInstance();

    public GameCanvas()
    {
    }

    /**
     * The order matters here. The midlet must be set before Display.getDisplay is called, and the
     * sizes must be read before the buffer is created at that size. onInit runs before the thread
     * starts, so a subclass can install its first screen before the first repaint.
     */
    public final void initCanvas(MIDlet midlet)
    {
        game.midlet = midlet;

        game.display = Display.getDisplay(game.midlet);

        this.width = this.getWidth();
        this.height = this.getHeight();

        this.game.screenWidth = this.width;
        this.game.screenHeight = this.height;

        this.game.display.isColor();

        this.game.images.game = game;
        this.buffer = Image.createImage(this.width, this.height);

        // Sound is switched on only when the reported platform string equals this exact value. On
        // any other device, or when the property is null, it stays off.
        this.game.soundEnabled = "GX-F200".equals(System.getProperty("microedition.platform"));

        this.onInit();

        // The run loop never exits, so this thread keeps asking for repaints for the life of the
        // MIDlet.
        Thread thread = new Thread(this);
        thread.start();
    }

    public void onInit()
    {
    }

    public final void run()
    {
        while (true)
        {
            // repaint only queues a request. The drawing and the screen tick happen later, when
            // the system calls paint.
            this.repaint();
            try
            {
                // This limits requests to about 20 per second. An interrupt only cuts one wait
                // short.
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    public final void paint(Graphics g)
    {
        Graphics gr = g;
        // When the buffer exists, all drawing goes into it and reaches the screen in a single
        // drawImage, so a half-drawn frame is never shown.
        if (this.buffer != null)
            gr = this.buffer.getGraphics();

        if (this.currentScreen != null)
        {
            this.currentScreen.paint(gr);
        }
        else
        {
            gr.setColor(0xff0000);
            gr.fillRect(0, 0, this.width, this.height);
            gr.setColor(0x000000);
            gr.drawString("Gfx Manager", this.width / 2, this.height / 2,
                    Graphics.TOP | Graphics.HCENTER);
        }

        if (this.buffer != null)
            g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Game logic advances once per painted frame, after drawing, so the tick rate follows the
        // paint rate rather than a clock.
        if (this.currentScreen != null)
            this.currentScreen.tick();
    }

    public final void pressKey(int key)
    {
        switch (key)
        {
            // The pound key calls showScreen(3) and returns, so the current screen never receives
            // it.
            case KEY_POUND:
                this.game.showScreen(3);
                return;
        }

        if (this.currentScreen != null)
        {
            this.currentScreen.onKeyDown(key);
        }
    }

    private void releaseKey(int key)
    {
        if (this.currentScreen != null)
        {
            this.currentScreen.onKeyUp(key);
        }
    }

    public final void keyPressed(int key)
    {
        // Device-mapped game actions are tried first. Only keys with no such mapping fall through
        // to the number-key table below.
        int action = this.getGameAction(key);
        switch (action)
        {
            case Canvas.LEFT:
                this.pressKey(Canvas.LEFT);
                return;
            case Canvas.RIGHT:
                this.pressKey(Canvas.RIGHT);
                return;
            case Canvas.UP:
                this.pressKey(Canvas.UP);
                return;
            case Canvas.DOWN:
                this.pressKey(Canvas.DOWN);
                return;
            case Canvas.FIRE:
                this.pressKey(Canvas.FIRE);
                return;
        }

        // number keys act as directions and fire
        switch (key)
        {
            // Corner digits send two presses, a vertical one and then a horizontal one, which
            // gives diagonals: 1 becomes UP then LEFT, and 9 becomes DOWN then RIGHT.
            case KEY_NUM1:
                this.pressKey(Canvas.UP);
                this.pressKey(Canvas.LEFT);
                return;
            case KEY_NUM2:
                this.pressKey(Canvas.UP);
                return;
            case KEY_NUM3:
                this.pressKey(Canvas.UP);
                this.pressKey(Canvas.RIGHT);
                return;
            case KEY_NUM4:
                this.pressKey(Canvas.LEFT);
                return;
            case KEY_NUM5:
                this.pressKey(Canvas.FIRE);
                return;
            case KEY_NUM6:
                this.pressKey(Canvas.RIGHT);
                return;
            case KEY_NUM7:
                this.pressKey(Canvas.DOWN);
                this.pressKey(Canvas.LEFT);
                return;
            case KEY_NUM8:
                this.pressKey(Canvas.DOWN);
                return;
            case KEY_NUM9:
                this.pressKey(Canvas.DOWN);
                this.pressKey(Canvas.RIGHT);
                return;
            case KEY_POUND:
                this.pressKey(KEY_POUND);
                return;
            case KEY_STAR:
                this.pressKey(KEY_STAR);
                return;
            case KEY_NUM0:
                this.pressKey(KEY_NUM0);
                return;
        }
    }

    /**
     * Mirrors keyPressed, so every direction that is pressed is also released. Pound and zero have
     * no release entry in this table.
     */
    public final void keyReleased(int key)
    {
        int action = this.getGameAction(key);
        switch (action)
        {
            case Canvas.LEFT:
                this.releaseKey(Canvas.LEFT);
                return;
            case Canvas.RIGHT:
                this.releaseKey(Canvas.RIGHT);
                return;
            case Canvas.UP:
                this.releaseKey(Canvas.UP);
                return;
            case Canvas.DOWN:
                this.releaseKey(Canvas.DOWN);
                return;
            case Canvas.FIRE:
                this.releaseKey(Canvas.FIRE);
                return;
        }

        switch (key)
        {
            case KEY_NUM1:
                this.releaseKey(Canvas.UP);
                this.releaseKey(Canvas.LEFT);
                return;
            case KEY_NUM2:
                this.releaseKey(Canvas.UP);
                return;
            case KEY_NUM3:
                this.releaseKey(Canvas.UP);
                this.releaseKey(Canvas.RIGHT);
                return;
            case KEY_NUM4:
                this.releaseKey(Canvas.LEFT);
                return;
            case KEY_NUM5:
                this.releaseKey(Canvas.FIRE);
                return;
            case KEY_NUM6:
                this.releaseKey(Canvas.RIGHT);
                return;
            case KEY_NUM7:
                this.releaseKey(Canvas.DOWN);
                this.releaseKey(Canvas.LEFT);
                return;
            case KEY_NUM8:
                this.releaseKey(Canvas.DOWN);
                return;
            case KEY_NUM9:
                this.releaseKey(Canvas.DOWN);
                this.releaseKey(Canvas.RIGHT);
                return;
            case KEY_STAR:
                this.releaseKey(KEY_STAR);
                return;
        }
    }
}
