/*
 * Draws a metal-look frame around a play area 13 cells wide and 11 tall. The constructor derives
 * the area's edges from the given origin and cell size, then renders the top and side strips once
 * into offscreen images with gradients, border lines and screws. On screens at least 176 wide with
 * enough room, it also renders a bottom panel with two bulbs. drawHud then blacks out everything
 * outside the play area on each call, blits the cached images, and draws lives icons and score
 * digits onto the panel. The constructor reads its sprites from the game's image catalog, so those
 * images must already be available.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudPanel extends Component {
    /**
     * Left edge of the play area, one cell in from the given origin; rightX, topY and lowerY are
     * the other edges, and the two gap fields reach from them to the screen's right and bottom.
     */
    public int leftX;
    public int rightX;
    public int rightGapWidth;
    public int topY;
    public int lowerY;
    public int lowerGapHeight;
    public int screenWidth;
    public int screenHeight;
    public int bottomHeight;

    private Image topStrip;
    private Image sideStrip;
    private Image bottomPanel;
    private Image screwImage;
    private Image scrw2Image;
    private Image bulbImage;
    private Image manImage;
    private Image[] digitImages = new Image[10];
    /**
     * Offsets inside the bottom panel, set only when the panel is built.
     */
    private int livesX;
    private int livesY;
    private int scoreX;

    public HudPanel(int playAreaX, int playAreaY, int cellWidth, int cellHeight) {
        this.screwImage = super.game.images.getImage("screw");
        this.scrw2Image = super.game.images.getImage("scrw2");
        this.bulbImage = super.game.images.getImage("bulb");
        this.manImage = super.game.images.getImage("man");

        for (int i = 0; i < 10; i++) {
            this.digitImages[i] = super.game.images.getImage("d" + i);
        }

        this.screenWidth = super.game.screenWidth;
        this.screenHeight = super.game.screenHeight;

        // Example: origin 0 and 8-pixel cells on a 128-wide screen give leftX 8, rightX 112 and a
        // right gap of 16.
        this.leftX = playAreaX + cellWidth;
        this.rightX = this.leftX + cellWidth * 13;
        this.rightGapWidth = this.screenWidth - this.rightX;
        this.topY = playAreaY + cellHeight;
        this.lowerY = this.topY + cellHeight * 11;
        this.lowerGapHeight = this.screenHeight - this.lowerY;

        // Build horizontal top-strip image (grey plate with highlights and shadows)
        int stripW = cellWidth * 13 + 12;
        // The strip is 12 px wider than the play area so that, drawn at leftX - 6, it overhangs 6
        // px on each side.
        int stripH = 5;
        this.topStrip = Image.createImage(stripW, stripH);
        int bgColor = 0;
        fillImage(this.topStrip, bgColor);

        // Rows 0 and 4 get a thin light edge and rows 1 to 3 a darker band; each fades from the
        // ends toward a brighter middle.
        for (int dy = 0; dy < 2; dy++) {
            int y = dy * 4;
            drawGradient(this.topStrip, 0, y, stripW / 2, y, 0x666666, 0xcccccc, 1);
            drawGradient(this.topStrip, stripW / 2, y, stripW, y, 0xcccccc, 0x666666, 1);
        }
        drawGradient(this.topStrip, 0, 1, stripW / 2, 1, 0x333333, 0x999999, 3);
        drawGradient(this.topStrip, stripW / 2, 1, stripW, 1, 0x999999, 0x333333, 3);

        Graphics g = this.topStrip.getGraphics();
        g.drawImage(this.screwImage, 1, 1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.screwImage, stripW - 4, 1, Graphics.TOP | Graphics.LEFT);

        // Border lines on left and right of strip
        g.setColor(0x666666);
        g.fillRect(0, 0, 1, stripH);
        g.fillRect(stripW - 1, 0, 1, stripH);

        // Build vertical side-strip image
        int sideH = cellHeight * 11 + 2;
        int sideW = 5;
        this.sideStrip = Image.createImage(sideW, sideH);
        fillImage(this.sideStrip, bgColor);

        for (int dx = 0; dx < 2; dx++) {
            int x = dx * 4;
            drawGradient(this.sideStrip, x, 0, x, sideH / 2, 0x666666, 0xcccccc, 1);
            drawGradient(this.sideStrip, x, sideH / 2, x, sideH, 0xcccccc, 0x666666, 1);
        }
        drawGradient(this.sideStrip, 1, 0, 1, sideH / 2, 0x333333, 0x999999, 3);
        drawGradient(this.sideStrip, 1, sideH / 2, 1, sideH, 0x999999, 0x333333, 3);

        // Only wide screens get the bottom panel
        if (this.screenWidth < 176) {
            return;
        }

        // Space left below the lower strip. For example, screen height 208 with lowerY 180 leaves
        // 208 - 180 - 6 - 5 = 17; the panel needs at least the bulb height plus 4 and is capped at
        // 36.
        this.bottomHeight = this.screenHeight - this.lowerY - 6 - stripH;
        int minBottomH = this.bulbImage.getHeight() + 4;
        if (this.bottomHeight < minBottomH) {
            return;
        }
        if (this.bottomHeight > 36) {
            this.bottomHeight = 36;
        }

        int bottomW = cellWidth * 13 + 12;
        this.bottomPanel = Image.createImage(bottomW, this.bottomHeight);
        int panelBg = 0x999999;
        fillImage(this.bottomPanel, panelBg);

        // Edge gradients on left and right
        drawGradient(this.bottomPanel, 0, 0, bottomW / 4, 0, 0x666666, 0x999999, this.bottomHeight);
        drawGradient(this.bottomPanel, bottomW * 3 / 4, 0, bottomW, 0, 0x999999, 0x666666, this.bottomHeight);

        g = this.bottomPanel.getGraphics();
        // Light lines at x 0 and 4 around a dark 3-pixel band copy the 5-pixel rail look of the
        // side strips, mirrored on the right.
        g.setColor(0x666666);
        g.fillRect(0, 0, 1, this.bottomHeight);
        g.fillRect(4, 0, 1, this.bottomHeight);
        g.fillRect(bottomW - 1, 0, 1, this.bottomHeight);
        g.fillRect(bottomW - 1 - 4, 0, 1, this.bottomHeight);
        g.setColor(0x333333);
        g.fillRect(1, 0, 3, this.bottomHeight);
        g.fillRect(bottomW - 1 - 3, 0, 3, this.bottomHeight);

        // Interior border lines
        g.fillRect(5, 0, bottomW - 10, 1);
        g.fillRect(5, this.bottomHeight - 1, bottomW - 10, 1);
        g.fillRect(5, 0, 1, this.bottomHeight);
        g.fillRect(bottomW - 6, 0, 1, this.bottomHeight);

        // Corner screws
        g.drawImage(this.screwImage, 7, 2, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.screwImage, 7, this.bottomHeight - 2 - this.screwImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.screwImage, bottomW - 7 - this.screwImage.getWidth(), 2, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.screwImage, bottomW - 7 - this.screwImage.getWidth(), this.bottomHeight - 2 - this.screwImage.getHeight(), Graphics.TOP | Graphics.LEFT);

        // Centered scrw2 images
        int tachoX = (bottomW - this.scrw2Image.getWidth()) / 2;
        int tachoY = (this.bottomHeight - this.scrw2Image.getHeight()) / 2;
        g.drawImage(this.scrw2Image, tachoX, tachoY, Graphics.TOP | Graphics.LEFT);
        // Half the space left above the centred image after a 2-pixel margin. For example, height
        // 36 with an 8-pixel image gives tachoY 14 and offset 2, so extra copies go at y 2 and y
        // 26.
        int tachoOffset = (tachoY - this.scrw2Image.getHeight() - 2) / 2;
        if (tachoOffset > 1) {
            g.drawImage(this.scrw2Image, tachoX, tachoOffset, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.scrw2Image, tachoX, this.bottomHeight - this.scrw2Image.getHeight() - tachoOffset, Graphics.TOP | Graphics.LEFT);
        }

        // Left/right indicator bulbs (lives and score display)
        int bulbY = (this.bottomHeight - this.bulbImage.getHeight()) / 2;
        this.livesY = bulbY + 4;
        int bulbX = (bottomW / 2 - this.bulbImage.getWidth()) / 2;
        this.livesX = bulbX + 10;
        g.drawImage(this.bulbImage, bulbX, bulbY, Graphics.TOP | Graphics.LEFT);
        int bulbX2 = bottomW - this.bulbImage.getWidth() - bulbX;
        this.scoreX = bulbX2 + 10;
        g.drawImage(this.bulbImage, bulbX2, bulbY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shifts the top and lower edges down and shrinks the bottom gap so it still ends at the
     * screen bottom. The cached images and horizontal edges are left as they are.
     */
    public final void moveBy(int offset) {
        this.topY += offset;
        this.lowerY += offset;
        this.lowerGapHeight -= offset;
    }

    /**
     * Total frame height: the 6-pixel top strip, the side strip less its 2 overlap pixels and
     * another 6 below, plus the panel and 6 more when the panel exists. For example, 8-pixel cells
     * give 6 + 88 + 6 = 100 without the panel.
     */
    public final int getPanelHeight() {
        if (this.bottomPanel == null) {
            return 6 + this.sideStrip.getHeight() - 2 + 6;
        }
        return 6 + this.sideStrip.getHeight() - 2 + 6 + this.bottomHeight + 6;
    }

    /**
     * Fills a mutable image with one colour, so later gradients and lines are drawn over a known
     * background.
     */
    private static void fillImage(Image img, int argbColor) {
        Graphics g = img.getGraphics();
        g.setColor(argbColor);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
    }

    public final void drawHud(Graphics graphics) {
        // Black out everything outside the play area
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.leftX, super.game.screenHeight);
        graphics.fillRect(this.rightX, 0, this.rightGapWidth, super.game.screenHeight);
        graphics.fillRect(0, 0, super.game.screenWidth, this.topY);
        graphics.fillRect(0, this.lowerY, super.game.screenWidth, this.lowerGapHeight);

        // The top strip sits 6 px above the play area and a copy starts just below lowerY. The
        // side strips start one pixel above topY, on the left at leftX - 6 and on the right at
        // rightX + 1.
        graphics.drawImage(this.topStrip, this.leftX - 6, this.topY - 6, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.topStrip, this.leftX - 6, this.lowerY + 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.sideStrip, this.leftX - 6, this.topY - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.sideStrip, this.rightX + 1, this.topY - 1, Graphics.TOP | Graphics.LEFT);

        // Dark joints where the strips meet
        graphics.setColor(0x333333);
        graphics.fillRect(this.leftX - 5, this.topY - 2, 3, 1);
        graphics.fillRect(this.rightX + 2, this.topY - 2, 3, 1);
        graphics.fillRect(this.leftX - 5, this.lowerY + 1, 3, 1);
        graphics.fillRect(this.rightX + 2, this.lowerY + 1, 3, 1);

        if (this.bottomPanel == null) {
            return;
        }

        // The panel starts 5 px below the lower strip, and another top strip closes it underneath.
        graphics.drawImage(this.bottomPanel, this.leftX - 6, this.lowerY + 1 + 5, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.topStrip, this.leftX - 6, this.lowerY + 1 + 5 + this.bottomHeight, Graphics.TOP | Graphics.LEFT);

        // Draw lives as man icons
        int livesDrawX = this.leftX - 6 + this.livesX + 6;
        int livesDrawY = this.lowerY + 1 + 5 + this.livesY;
        for (int i = 0; i < 3; i++) {
            if (super.game.lives > 2 - i) {
                graphics.drawImage(this.manImage, livesDrawX + i * (this.manImage.getWidth() + 5), livesDrawY, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Draw score digits (right to left)
        int scoreDrawX = this.leftX - 6 + this.scoreX + 56;
        int scoreDrawY = this.lowerY + 1 + 5 + this.livesY + 2;
        int scoreVal = super.game.score;
        for (int i = 0; i < 8; i++) {
            graphics.drawImage(this.digitImages[scoreVal % 10], scoreDrawX - i * 8, scoreDrawY, Graphics.TOP | Graphics.LEFT);
            scoreVal /= 10;
            if (scoreVal == 0) {
                return;
            }
        }
    }

    /**
     * Splits both colours into RGB channels and steps linearly from one to the other with integer
     * division. Because i stops at steps - 1, endColor itself is never painted. For example,
     * 0x666666 to 0xcccccc over 10 steps gives red 102 + 102 * 5 / 10 = 153 at step 5.
     */
    private static void drawGradient(Image img, int startX, int startY, int endX, int endY, int startColor, int endColor, int stripLength) {
        Graphics g = img.getGraphics();
        int sr = startColor >> 16;
        int sg = startColor >> 8 & 255;
        int sb = startColor & 255;
        int er = endColor >> 16;
        int eg = endColor >> 8 & 255;
        int eb = endColor & 255;
        // Uses the horizontal distance when there is one, otherwise the vertical; a zero or
        // negative count draws nothing.
        int steps = endX - startX;
        if (steps == 0) {
            steps = endY - startY;
        }
        for (int i = 0; i < steps; i++) {
            int r = sr + (er - sr) * i / steps;
            int g2 = sg + (eg - sg) * i / steps;
            int b = sb + (eb - sb) * i / steps;
            g.setColor(r, g2, b);
            // A horizontal run paints 1-pixel columns stripLength tall; a vertical run paints
            // 1-pixel rows stripLength wide.
            if (startY == endY) {
                g.fillRect(startX + i, startY, 1, stripLength);
            } else {
                g.fillRect(startX, startY + i, stripLength, 1);
            }
        }
    }
}
