/*
 * Runs a five-entry main menu that repaints only when marked dirty. Painting draws a grey bordered
 * frame with corner images and rows of screws. When the list fits, it is anchored at the bottom
 * with the logo centred above it; otherwise it is scrolled so the selected entry sits mid-screen.
 * Keys move the selection or dispatch by index to screen ids, and tick counts idle frames. After
 * 300 idle frames the next key only wakes the menu and is otherwise ignored.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Screen {
    private int selectedIndex = 0;
    private String[] menuItems = {
        "\u043d\u0430\u0447\u0430\u0442\u044c \u0438\u0433\u0440\u0443",
        "\u0440\u0435\u043a\u043e\u0440\u0434\u044b",
        "\u043e \u043a\u043e\u043c\u043f\u0430\u043d\u0438\u0438",
        "\u0435\u0449\u0451 \u0438\u0433\u0440\u044b",
        "\u0432\u044b\u0445\u043e\u0434"
    };
    private Image cornerImage;
    private Image screwImage;
    private int idleTicks = 0;
    private int borderWidth;
    private int rightEdge;
    private int bottomEdge;

    public MenuScreen() {
        this.cornerImage = super.session.images.getImage("x");
        super.session.images.getImage("w");
        this.screwImage = super.session.images.getImage("screw");
    }

    /**
     * Forces a full redraw on the next paint and restarts the idle count.
     */
    public final void reset() {
        this.dirty = true;
        this.idleTicks = 0;
    }

    private void drawFrame(Graphics graphics) {
        // The corner image's width sets the border thickness used by the whole frame and by
        // drawMenuItem, so drawFrame must run before items are drawn.
        this.borderWidth = this.cornerImage.getWidth();
        this.rightEdge = super.session.screenWidth - this.borderWidth;
        this.bottomEdge = super.session.screenHeight - this.borderWidth;

        clearScreen(graphics);

        graphics.setColor(0x666666);
        graphics.fillRect(0, 0, super.session.screenWidth, this.borderWidth);
        graphics.fillRect(0, 0, this.borderWidth, super.session.screenHeight);
        graphics.fillRect(0, this.bottomEdge, super.session.screenWidth, this.borderWidth);
        graphics.fillRect(this.rightEdge, 0, this.borderWidth, super.session.screenHeight);

        graphics.setColor(0xcccccc);
        // Light 1-pixel lines trace the inner edge of the border on all four sides.
        graphics.fillRect(this.borderWidth - 1, this.borderWidth - 1, 1, this.bottomEdge - this.borderWidth + 1);
        graphics.fillRect(this.borderWidth - 1, this.borderWidth - 1, this.rightEdge - this.borderWidth + 1, 1);
        graphics.fillRect(this.rightEdge, this.borderWidth - 1, 1, this.bottomEdge - this.borderWidth + 1);
        graphics.fillRect(this.borderWidth - 1, this.bottomEdge, this.rightEdge - this.borderWidth + 1, 1);

        graphics.drawImage(this.cornerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.cornerImage, this.rightEdge, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.cornerImage, 0, this.bottomEdge, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.cornerImage, this.rightEdge, this.bottomEdge, Graphics.TOP | Graphics.LEFT);

        // Screws go every 7 px along each side bar, centred as a group in the inner height. For
        // example, height 128 with a 10-pixel border gives rows (108 - 9) / 7 = 14 and topPad (108
        // - 98 + 3) / 2 = 6, so the first screw is at y 16.
        int rows = (super.session.screenHeight - this.borderWidth * 2 - 6 - 3) / 7;
        int topPad = (super.session.screenHeight - this.borderWidth * 2 - rows * 7 + 3) / 2;
        for (int i = 0; i < rows; i++) {
            // (borderWidth - 3) / 2 centres the screw across the bar, treating it as 3 px wide;
            // the right-hand copy subtracts the same 3.
            graphics.drawImage(this.screwImage, (this.borderWidth - 3) / 2, this.borderWidth + topPad + i * 7, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.screwImage, super.session.screenWidth - (this.borderWidth - 3) / 2 - 3, this.borderWidth + topPad + i * 7, Graphics.TOP | Graphics.LEFT);
        }

        int cols = (super.session.screenWidth - this.borderWidth * 2 - 6 - 3) / 7;
        int leftPad = (super.session.screenWidth - this.borderWidth * 2 - cols * 7 + 3) / 2;
        for (int i = 0; i < cols; i++) {
            graphics.drawImage(this.screwImage, this.borderWidth + leftPad + i * 7, (this.borderWidth - 3) / 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.screwImage, this.borderWidth + leftPad + i * 7, super.session.screenHeight - (this.borderWidth - 3) / 2 - 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawMenuItem(Graphics graphics, int yPos, int height, boolean selected) {
        // Items are inset 2 px from the border on each side.
        int itemX = this.borderWidth + 2;
        int itemW = super.session.screenWidth - this.borderWidth * 2 - 4;
        graphics.setColor(0x666666);
        graphics.fillRect(itemX, yPos, itemW, height);
        graphics.setColor(0xffffff);
        // The white fill is one pixel smaller than the grey box, so grey shows only along the
        // right and bottom as a shadow.
        graphics.fillRect(itemX, yPos, itemW - 1, height - 1);
        graphics.setColor(0x999999);
        if (selected) {
            graphics.setColor(0xaaaaaa);
        }
        graphics.fillRect(itemX + 1, yPos + 1, itemW - 2, height - 2);

        // Draw screws at item corners
        graphics.drawImage(this.screwImage, itemX + 1, yPos + 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.screwImage, itemX + itemW - 5, yPos + 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.screwImage, itemX + itemW - 5, yPos + height - 5, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.screwImage, itemX + 1, yPos + height - 5, Graphics.TOP | Graphics.LEFT);
    }

    public final void paint(Graphics graphics) {
        // Nothing is drawn unless something set dirty, so an unchanged menu is not repainted each
        // frame.
        if (!this.dirty) {
            return;
        }
        this.dirty = false;

        drawFrame(graphics);

        Font font = graphics.getFont();
        // Each slot is font height + 4, but boxes are drawn 2 px shorter, leaving a gap between
        // items.
        int itemHeight = font.getHeight() + 4;
        int totalHeight = this.menuItems.length * itemHeight;

        int startY;
        // When the list fits, it ends just above the bottom border, and half of the space left
        // over after the logo, borders and list becomes the logo's top margin, clamped at 0. For
        // example, height 128, border 10, 18-pixel items and a 20-pixel logo give startY 28 and
        // logoY 10 + (-2 / 2) = 9.
        if (totalHeight < super.height) {
            int logoX = (super.width - super.session.logo.getWidth()) / 2;
            int logoH = super.session.logo.getHeight();
            startY = super.height - this.borderWidth - totalHeight;
            int logoTop = super.height - logoH - this.borderWidth * 2 - totalHeight;
            int logoY = this.borderWidth + logoTop / 2;
            if (logoY < 0) {
                logoY = 0;
            }
            graphics.drawImage(super.session.logo, logoX, logoY, Graphics.TOP | Graphics.LEFT);
        } else {
            // Centres the selected item vertically. For example, height 80 with 18-pixel items and
            // selection 2 gives 40 - 36 - 9 = -5, placing that item at 31 to 49.
            startY = super.height / 2 - this.selectedIndex * itemHeight - itemHeight / 2;
        }

        for (int i = 0; i < this.menuItems.length; i++) {
            drawMenuItem(graphics, startY, itemHeight - 2, this.selectedIndex == i);
            graphics.setColor(0);
            // Selected text is white on the lighter box; the others are black.
            if (this.selectedIndex == i) {
                graphics.setColor(0xffffff);
            }
            graphics.drawString(this.menuItems[i], super.width / 2, startY + 1,
                    Graphics.TOP | Graphics.HCENTER);
            startY += itemHeight;
        }
    }

    public final void onKeyDown(int keyCode) {
        // Once idle for 300 ticks, the first key press only resets the counter and forces a
        // repaint.
        if (this.idleTicks >= 300) {
            this.idleTicks = 0;
            this.dirty = true;
            System.gc();
            return;
        }

        switch (keyCode) {
            case Canvas.UP:
                // Selection stops at the first and last entries and does not wrap.
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                }
                break;
            case Canvas.DOWN:
                if (this.selectedIndex < this.menuItems.length - 1) {
                    this.selectedIndex++;
                }
                break;
            case Canvas.FIRE:
                // Clears the session's busy flag before any menu choice is acted on.
                super.session.busy = false;
                switch (this.selectedIndex) {
                    case 0:
                        super.session.showScreen(11);
                        break;
                    case 1:
                        super.session.showScreen(15);
                        break;
                    case 2:
                        super.session.showScreen(16);
                        break;
                    case 3:
                        try {
                            String link = "http://games.example/";
                            // An application property named "MenuLink", trimmed, replaces the
                            // built-in link when it is present. A failed request is ignored, and
                            // the menu still moves to screen 0.
                            String menuLink = super.session.midlet.getAppProperty("MenuLink");
                            if (menuLink != null) {
                                link = menuLink.trim();
                            }
                            super.session.midlet.platformRequest(link);
                        } catch (IOException e) {
                        }
                        super.session.showScreen(0);
                        break;
                    case 4:
                        super.session.showScreen(0);
                        break;
                }
                break;
            // Both the pound and star keys open screen 911.
            case Canvas.KEY_POUND:
                super.session.showScreen(911);
                break;
            case Canvas.KEY_STAR:
                super.session.showScreen(911);
                break;
        }
        // Every key, including ones with no action, restarts the idle count and forces a repaint.
        this.idleTicks = 0;
        this.dirty = true;
        System.gc();
    }

    public final void tick() {
        this.idleTicks++;
        // The counter keeps growing past 300, so the equality check marks the screen dirty only
        // once per idle spell.
        if (this.idleTicks == 300) {
            this.dirty = true;
        }
    }
}
