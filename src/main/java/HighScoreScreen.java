/*
 * Shows the twenty-entry high-score table on a cycle driven by the frame counter. While frames is
 * below 50, the top entry is redrawn as a flashing title over a list that stays still. Below 2 and
 * past 50, the whole list is cleared and redrawn, and from frame 51 it scrolls up two pixels a
 * frame. Once the list is fully above the screen the counter returns to 0 and the cycle restarts;
 * the fire key switches to screen 3.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HighScoreScreen extends Screen {
    public final void paint(Graphics graphics) {
        if (this.frames < 2 || this.frames > 50) {
            clearScreen(graphics);
            drawRecordList(graphics);
        }
        if (this.frames < 50) {
            drawTitle(graphics);
        }
    }

    private void drawTitle(Graphics graphics) {
        // Folds the counter into a 0..7..0 triangle over 16 frames. For example, frames 10 stays
        // 10, is mirrored to 5, gives fade 160 and colour (255, 160, 95).
        int frame = this.frames % 16;
        if (frame > 7) {
            frame = 15 - frame;
        }
        int fade = frame * 32;
        graphics.setColor(255, fade, 255 - fade);
        String scoreStr = "" + super.session.highScores.scores[0];
        // The score ends at one third of the width, so scores right-align with the name after the
        // dash.
        int x = super.width / 3 - graphics.getFont().stringWidth(scoreStr);
        graphics.drawString(scoreStr + " - " + super.session.highScores.names[0], x, 5, Graphics.TOP | Graphics.LEFT);
    }

    private void drawRecordList(Graphics graphics) {
        int scrollOffset = 0;
        if (this.frames > 50) {
            scrollOffset = -((this.frames - 50) * 2);
        }
        Font font = graphics.getFont();
        int lineHeight = font.getHeight() + 2;
        for (int i = 0; i < 20; i++) {
            String scoreStr = "" + super.session.highScores.scores[i];
            int x = super.width / 3 - font.stringWidth(scoreStr);
            String line = scoreStr + " - " + super.session.highScores.names[i];
            int y = scrollOffset + 5 + i * lineHeight;
            // Lines wholly above or below the visible area are skipped.
            if (y >= -lineHeight && y <= super.height) {
                graphics.setColor(0);
                // A black copy one pixel down and right gives the white text a shadow.
                graphics.drawString(line, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xffffff);
                graphics.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Restarts once the list's bottom passes above y 0. With a line height of 14 this needs 2
        // * (frames - 50) > 285, first true at frames 193.
        if (scrollOffset + 5 + 20 * lineHeight < 0) {
            this.frames = 0;
        }
    }

    public final void onKeyDown(int keyCode) {
        switch (keyCode) {
            case Canvas.FIRE:
                super.session.showScreen(3);
                break;
        }
    }

    public final void tick() {
        super.tick();
    }
}
