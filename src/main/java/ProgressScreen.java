/*
 * Loads the registered images one per tick while showing a centred image and a progress bar, then
 * calls showScreen(2) once the last image is in. The constructor loads the logo into the session
 * and registers the image list, so getCount has a value from the first tick on. Progress is the
 * percentage of images loaded so far.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loading screen with animation and progress bar.
 */
public final class ProgressScreen extends Screen {

    private int frame = 0;
    private int progress = 0;

    public ProgressScreen()
    {
        try
        {
            // If the logo cannot be read, the error is ignored and session.logo is left as it was.
            this.session.logo = Image.createImage("/logo.png");
        }
        catch (IOException e)
        {
        }
        this.session.images.registerImages();
    }

    public final void paint(Graphics g)
    {
        // background
        g.setColor(0x000000);
        g.fillRect(0, 0, this.width, this.height);

        // image
        this.drawCenteredImage(g);

        // progress
        this.drawProgressBar(g);
    }

    private void drawProgressBar(Graphics g)
    {
        // progress
        int total = this.width - 10;
        int y = height - 10 - 7;
        // The bar covers the part still to go, and its left end moves right as progress rises.
        // Width 176, progress 50: total 166, barWidth 83, bar starts at x = 88.
        int barWidth = total * (100 - this.progress) / 100;

        g.setColor(0xCCCCCC);
        g.fillRect(
                this.width - 5 - barWidth,
                y,
                barWidth,
                3);

        g.setColor(0x993300);
        g.fillRect(
                this.width - 5 - barWidth,
                y + 1,
                barWidth - 1,
                1);

        g.setColor(0xFFFFFF);

        // The square at the leading end alternates between yellow and white on alternate frames.
        if (this.frame % 2 == 0)
            g.setColor(0xFFFF00);

        g.fillRect(
                this.width - 5 - barWidth,
                y,
                3,
                3);

        int tx = this.width - 5 - barWidth + 1;
        int ty = y + 1;

        g.setColor(0xFF0000);
        // Ten red lines reaching up to 7 pixels out and ten yellow ones reaching up to 4 pixels
        // out make a spark at the bar's left end. The offsets are random values from
        // settings.nextInt.
        for (int i = 0; i < 10; i++)
        {
            g.drawLine(tx, ty, tx + this.session.settings.nextInt(-7, 7), ty + this.session.settings.nextInt(-7, 7));
        }

        g.setColor(0xFFFF00);
        for (int i = 0; i < 10; i++)
        {
            g.drawLine(tx, ty, tx + this.session.settings.nextInt(-4, 4), ty + this.session.settings.nextInt(-4, 4));
        }
    }

    public final void tick()
    {
        int total = this.session.images.getCount();

        // frame also serves as the image index, so images load in registration order starting at
        // 0.
        this.session.images.loadImage(this.frame);

        this.frame++;

        if (this.frame == total)
        {
            this.session.showScreen(2);
        }

        // Example: with 10 images, after the fourth tick frame is 4 and progress is 40.
        this.progress = this.frame * 100 / total;
    }
}
