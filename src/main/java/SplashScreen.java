/*
 * Plays the opening sequence, counted in frames by the Screen base tick. For the first 10 frames
 * it draws the intro on black, with the first logo and two lines of text. At frame 40 tick loads a
 * second logo and sets dirty; the white stage then draws that logo with a banner that types itself
 * out. At frame 100 it calls showScreen(1). The intro clears dirty after drawing, but the white
 * stage never clears it, so the banner redraws every frame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen {

    private Image logoImage;

    public SplashScreen()
    {
        try
        {
            // If the image is missing, logoImage stays null and drawLogo skips the logo.
            logoImage = Image.createImage("/pf.png");
        }
        catch (IOException e)
        {
        }
    }

    public final void paint(Graphics g)
    {
        if (!this.dirty)
        {
            return;
        }

        if (frames < 10)
        {
            this.drawIntro(g);
            this.dirty = false;
            return;
        }

        this.drawWhiteScreen(g);
        this.drawBanner(g);
    }

    private void drawBanner(Graphics g)
    {
        String txt = "WAP.ACME.EXAMPLE";
        Font font = g.getFont();

        int fh = font.getHeight();
        int wc = width / 2;
        int hc = height - fh - 5;

        // reveal the text progressively
        int effect = 100 * (this.frames - 40) / 20 * 2;

        if (effect > 100)
            effect = 100;

        int len = txt.length();

        // For a 20-character text at effect 50, 10 characters are drawn.
        len = len * effect / 100;

        // Until at least one character is revealed, nothing is drawn, not even the band.
        if (len <= 0)
            return;

        txt = txt.substring(0, len);

        // background
        g.setColor(0xff0000);
        g.fillRect(0, hc - 2, this.width, fh + 4);

        g.setColor(0xFFFF99);
        g.fillRect(0, hc - 1, this.width, fh + 2);

        g.setColor(0xff0000);
        g.drawString(txt, wc, hc,
                Graphics.HCENTER | Graphics.TOP);
    }

    private void drawWhiteScreen(Graphics g)
    {
        // background
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.width, this.height);

        this.drawLogo(g);
    }

    private void drawIntro(Graphics g)
    {
        Font font = g.getFont();
        int fh = font.getHeight();

        // background
        g.setColor(0x000000);
        g.fillRect(0, 0, this.width, this.height);

        this.drawLogo(g);

        // text
        g.setColor(0xFFFFFF);
        g.drawString("www.gamesite.example", this.width / 2, 2,
                Graphics.HCENTER | Graphics.TOP);
        g.drawString("тысячи java-игр",
                this.width / 2,
                this.height - fh - 2,
                Graphics.HCENTER | Graphics.TOP);
    }

    private void drawLogo(Graphics g)
    {
        if (logoImage == null)
            return;

        int logoX = (this.width - logoImage.getWidth()) / 2;
        int logoY = (this.height - logoImage.getHeight()) / 2;
        g.drawImage(logoImage, logoX, logoY, Graphics.TOP | Graphics.LEFT);
    }

    public final void tick()
    {
        super.tick();
        if (this.frames == 40)
        {
            // The first image is dropped before the second one loads, so if that load fails
            // logoImage stays null and the white stage shows no logo.
            this.logoImage = null;
            try
            {
                this.logoImage = Image.createImage("/3dr.png");
            }
            catch (IOException e)
            {
            }

            this.dirty = true;
        }

        if (this.frames == 100)
        {
            this.session.showScreen(1);
        }
    }
}
