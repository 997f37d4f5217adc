/*
 * Lets the player spell a name by moving a cursor over a letter grid seven cells wide and pressing
 * FIRE. Screens narrower than 176 pixels use the Latin set, drawn from a prebuilt 'abc' image with
 * a rectangle marking the cursor. Wider screens use the Cyrillic set, whose cells are drawn one by
 * one. In both sets the second-to-last entry deletes a character and the last entry finishes,
 * storing the name in the session and calling showScreen(27). reset must be called before paint or
 * input, since it picks the set and sets letterCount.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NameEntryScreen extends Screen {

    private int cursor = 0;
    private int letterCount;
    /**
     * This image is fetched when the screen is constructed, so session.images must already provide
     * it by then.
     */
    private Image abcImage = session.images.getImage("abc");

    private String[] activeChars = null;

    private String[] latinChars = {
        "A", "B", "C", "D", "E", "F", "G",
        "H", "I", "J", "K", "L", "M", "N",
        "O", "P", "Q", "R", "S", "T", "U",
        "V", "W", "X", "Y", "Z", "<", "ok"
    };
    /**
     * The 35 entries fill a 7 by 5 grid exactly. The Latin set has 28 entries, which is four rows.
     */
    private String[] cyrillicChars = {
        "А", "Б", "В", "Г", "Д", "Е", "Ё", "Ж", "З",
        "И", "Й", "К", "Л", "М", "Н", "О", "П",
        "Р", "С", "Т", "У", "Ф", "Х", "Ц", "Ч", "Ш",
        "Щ", "Ь", "Ы", "Ъ", "Э", "Ю", "Я", "<", "#"
    };

    public String playerName;

    private void drawLatinLayout(Graphics g)
    {
        int x = (width - abcImage.getWidth()) / 2;
        // The image is placed at the bottom with a gap of one fifteenth of the height. Each image
        // cell is taken as 11 by 12 pixels.
        int y = height - abcImage.getHeight() - height / 15;

        int lpw = 11;
        int lph = 12;

        g.drawImage(abcImage, x, y, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xff0000);

        int cursor_col = cursor % 7;
        int cursor_row = cursor / 7;
        // Two nested rectangles make a two-pixel cursor frame. Cursor 9 is column 2, row 1, so the
        // outer frame starts 22 pixels right of and 12 pixels below the image corner.
        g.drawRect(x - 1 + cursor_col * lpw, y - 1 + cursor_row * lph, lpw, lph);
        g.drawRect(x + cursor_col * lpw, y + cursor_row * lph, lpw - 2, lph - 2);
    }

    private void drawCyrillicLayout(Graphics g)
    {
        int x_margin = 1;
        // The width is split into seven columns, each with a one-pixel gap. A 176-pixel screen
        // gives 24-pixel cells and left = (176 - 175) / 2 = 0.
        int lpw = width / 7 - x_margin;
        Font font = g.getFont();
        int lph = font.getHeight() + 2;

        int left = (width - (lpw + x_margin) * 7) / 2;
        // The grid sits as far above the bottom edge as left is from the side.
        int top = height - ((lph + x_margin) * 5) - left;

        for (int row = 0; row < 5; row++)
        {
            for (int col = 0; col < 7; col++)
            {

                int x = left + col * (lpw + x_margin);
                int y = top + row * (lph + x_margin);

                g.setColor(0x000000);
                g.fillRect(x, y, lpw, lph);

                g.setColor(0x999999);
                g.fillRect(x, y, lpw - 1, lph - 1);

                g.setColor(0xFFFFFF);
                g.fillRect(x, y, lpw - 2, lph - 2);

                g.setColor(0xCCCCCC);

                if (col + row * 7 == cursor)
                    g.setColor(0xFFFF00);
                g.fillRect(x + 1, y + 1, lpw - 3, lph - 3);

                g.setColor(0x000000);
                // The index col + row * 7 runs over 35 cells, so this layout needs a set with at
                // least 35 entries.
                g.drawString(activeChars[col + row * 7],
                        x + (lpw - font.stringWidth(activeChars[col + row * 7])) / 2,
                        y,
                        Graphics.TOP | Graphics.LEFT);
            }

        }
    }

    public NameEntryScreen()
    {
    }

    public final void reset()
    {
        this.dirty = true;
        this.cursor = 0;
        this.playerName = session.playerName;

        if (this.width < 176)
        {
            this.activeChars = this.latinChars;
        }
        else
        {
            this.activeChars = this.cyrillicChars;
        }

        this.letterCount = this.activeChars.length;

        // A name carried over from the session puts the cursor on the finish entry, so FIRE
        // accepts it at once.
        if (this.playerName.length() != 0)
        {
            this.cursor = this.letterCount - 1;
        }
    }

    public final void paint(Graphics g)
    {
        if (!this.dirty)
            return;

        this.dirty = false;

        this.clearScreen(g);
        g.setColor(0xFFFFFF);

        g.drawString(
                "Ваше имя: " + this.playerName + "_",
                2,
                10,
                Graphics.TOP | Graphics.LEFT);

        if (this.width < 176)
        {
            drawLatinLayout(g);
        }
        else
        {
            drawCyrillicLayout(g);
        }
    }

    /**
     * The three tests are exclusive by cursor position: finish, delete the last character, or
     * append the selected letter.
     */
    private void pressSelected()
    {
        if (cursor == letterCount - 1)
        {
            // An empty name is stored as three question marks.
            if (playerName.length() == 0)
                playerName = "???";

            session.playerName = playerName;
            session.showScreen(27);
        }

        if (cursor == letterCount - 2)
        {
            int len = this.playerName.length();
            if (len > 0)
                this.playerName = this.playerName.substring(0, len - 1);
        }

        if (cursor < letterCount - 2)
        {
            this.playerName += this.activeChars[this.cursor];
        }
    }

    public final void onKeyDown(int key)
    {
        switch (key)
        {
            case Canvas.LEFT:
                this.cursor--;
                if (this.cursor < 0)
                    this.cursor += this.letterCount;
                break;
            case Canvas.RIGHT:
                this.cursor++;
                this.cursor %= this.letterCount;
                break;
            case Canvas.UP:
                this.cursor -= 7;
                // UP from the top row undoes the move and stays put. DOWN wraps modulo the set
                // size: in the 35-entry set cursor 30 goes to 2, and in the 28-entry set cursor 22
                // goes to 1.
                if (this.cursor < 0)
                    this.cursor += 7;
                break;
            case Canvas.DOWN:
                this.cursor += 7;
                this.cursor %= this.letterCount;
                break;
            case Canvas.FIRE:
                this.pressSelected();
                break;
            default:
        }

        // Every key marks the screen dirty, because paint draws nothing otherwise.
        this.dirty = true;

        System.gc();
    }
}
