/*
 * Provides a base screen that takes its size and session from the GameMain singleton and counts
 * frames in tick. By default it paints a green placeholder panel with centred text, and subclasses
 * override the key, paint and tick hooks. The shared helpers clear to black, centre the session
 * logo with a frame and draw text with a one-pixel outline.
 */
import javax.microedition.lcdui.Graphics;

public class Screen {

    public int frames = 0;
    public int width, height;
    public GameMain session;
    public boolean dirty;
    /**
     * This field is initialised before the constructor body runs, which lets the constructor read
     * the screen size from it.
     */
    public GameMain defaultSession = GameMain.getInstance();

    public Screen() {
        this.dirty = true;
        this.width = this.defaultSession.screenWidth;
        this.height = this.defaultSession.screenHeight;
        this.session = this.defaultSession;
    }

    public void reset() {
        // Marks the screen for redraw and restarts the frame count that tick advances.
        this.dirty = true;
        this.frames = 0;
    }

    public void onKeyDown(int keyCode) {
    }

    public void onKeyUp(int keyCode) {
    }

    public void paint(Graphics g) {
        g.setColor(0x00ff00);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(0);
        g.drawString("Gfx Mode", this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.TOP);
    }

    public void tick() {
        this.frames++;
    }

    public final void clearScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
    }

    public final void drawCenteredImage(Graphics g) {
        clearScreen(g);
        if (this.session.logo != null) {
            // Centres the logo. drawRect spans width+1 pixels, so the rectangle drawn at x-1 sits
            // one pixel outside the image on every side.
            int x = (this.width - this.session.logo.getWidth()) / 2;
            int y = (this.height - this.session.logo.getHeight()) / 2;
            g.drawImage(this.session.logo, x, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(0);
            g.drawRect(x - 1, y - 1, this.session.logo.getWidth() + 1, this.session.logo.getHeight() + 1);
        }
    }

    public static void drawOutlinedText(Graphics g, String s, int x, int y, int c) {
        // Eight black copies, shifted one pixel in each straight and diagonal direction, form the
        // outline before the string is drawn in colour c on top.
        g.setColor(0);
        g.drawString(s, x - 1, y, Graphics.HCENTER | Graphics.TOP);
        g.drawString(s, x + 1, y, Graphics.HCENTER | Graphics.TOP);
        g.drawString(s, x, y - 1, Graphics.HCENTER | Graphics.TOP);
        g.drawString(s, x, y + 1, Graphics.HCENTER | Graphics.TOP);
        g.drawString(s, x - 1, y - 1, Graphics.HCENTER | Graphics.TOP);
        g.drawString(s, x + 1, y - 1, Graphics.HCENTER | Graphics.TOP);
        g.drawString(s, x - 1, y + 1, Graphics.HCENTER | Graphics.TOP);
        g.drawString(s, x + 1, y + 1, Graphics.HCENTER | Graphics.TOP);
        g.setColor(c);
        g.drawString(s, x, y, Graphics.HCENTER | Graphics.TOP);
    }

    public static int getFontHeight(Graphics g) {
        return g.getFont().getHeight();
    }
}
