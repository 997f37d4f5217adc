/*
 * Shows a scrollable text message in stages across successive paints. The first paint draws a wait
 * notice, the next wraps the message into lines using the current font, and later paints redraw
 * only when marked dirty. UP and DOWN scroll one line at a time and FIRE calls showScreen(3). Key
 * 0, when sending is enabled, starts a countdown whose first tick replaces the message with a
 * sending notice. setMessage resets the stage, so every new message is wrapped again.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends Screen {

    /**
     * Stage values: 0 means the wait notice has not been drawn, 1 means the lines are not yet
     * wrapped, and 2 means the lines are ready.
     */
    private int stage = 0;

    private int firstLine = 0;
    private String message = "-";
    private String[] lines = new String[0];

    private boolean sendEnabled = false;
    /**
     * Key 0 sets this countdown to 5. tick swaps in the sending notice while it is 5 and counts it
     * down, and paint forces a redraw when it reaches 1.
     */
    private int pendingTimer = 0;

    public MessageScreen()
    {
        this.clearMessage();
    }

    public final void setMessage(String text)
    {
        this.message = text;
        this.stage = 0;
        this.firstLine = 0;
        this.sendEnabled = false;
        this.dirty = true;
    }

    private void clearMessage()
    {
        this.setMessage("");
    }

    // Splits the message into lines that fit the screen; '#' forces a line break
    private void wrapLines(Graphics g)
    {
        Vector lv = new Vector();
        Font font = g.getFont();
        String txt = this.message;

        while (txt.length() > 0)
        {
            int end = 0;

            // Grows the candidate line one character at a time until it is wider than the screen
            // less an 8-pixel margin, or until it meets '#'. If neither happens, end becomes the
            // whole remaining length.
            for (end = 0; end < txt.length(); end++)
            {
                String ss = txt.substring(0, end + 1);

                if (font.stringWidth(ss) > this.width - 8)
                {
                    // On overflow, this backs up to just after the last space so whole words move
                    // down. If no space is found past the first character, the line breaks
                    // mid-word. Example: 'ab cd' overflowing at index 4 gives wc 3, so the line is
                    // 'ab ' and 'cd' starts the next one.
                    int wc = end;
                    while (wc > 1 && txt.charAt(wc - 1) != ' ')
                        wc--;
                    if (wc > 1)
                        end = wc;
                    break;
                }

                if (txt.charAt(end) == '#')
                {
                    break;
                }
            }

            String ln = txt.substring(0, end);
            txt = txt.substring(end);
            // The '#' itself is dropped so it starts no line. So 'a##b' yields 'a', an empty line,
            // then 'b'.
            if (txt.length() > 0 && txt.charAt(0) == '#')
                txt = txt.substring(1);

            lv.addElement(ln);
        }

        lines = new String[lv.size()];
        lv.copyInto(lines);
    }

    public final void paint(Graphics g)
    {
        if (this.pendingTimer == 1)
            this.dirty = true;

        if (this.stage == 0)
        {
            Font font = g.getFont();
            this.clearScreen(g);
            g.setColor(0xFFFFFF);
            g.drawString("Пожалуйста,", this.width / 2, 20,
                    Graphics.HCENTER | Graphics.TOP);
            g.drawString("подождите...", this.width / 2, 20 + font.getHeight() + 2,
                    Graphics.HCENTER | Graphics.TOP);
            this.stage = 1;
            return;
        }

        if (this.stage == 1)
        {
            // Wrapping needs a Graphics for its font, which is why it happens here rather than in
            // setMessage.
            this.wrapLines(g);
            this.stage = 2;
        }

        if (!this.dirty)
            return;

        this.dirty = false;

        Font font = g.getFont();
        this.clearScreen(g);
        g.setColor(0xFFFFFF);

        int y = 2;
        int li = this.firstLine;
        // Draws rows from firstLine downward until y passes the screen height, using empty strings
        // past the last line.
        do
        {
            String string = "";
            if (li < lines.length)
            {
                string = lines[li];
            }

            g.drawString(
                    string,
                    4,
                    y,
                    Graphics.TOP | Graphics.LEFT);
            y += font.getHeight() + 2;
            li++;
        }
        while (y < this.height);
    }

    public final void onKeyDown(int key)
    {
        switch (key)
        {
            case Canvas.UP:
                if (this.firstLine > 0)
                    this.firstLine--;
                break;
            case Canvas.DOWN:
                // DOWN stops when the last line is at the top, so at least one line stays visible.
                // With no lines at all, firstLine stays at 0.
                if (this.firstLine < lines.length - 1)
                    this.firstLine++;
                break;
            case Canvas.FIRE:
                session.showScreen(3);
                break;
            case Canvas.KEY_NUM0:
                if (this.sendEnabled)
                    this.pendingTimer = 5;
                break;
        }

        // Any key, including an unhandled one, triggers a full redraw.
        this.dirty = true;
        System.gc();
    }

    public final void tick()
    {
        super.tick();
        if (pendingTimer > 0)
        {
            if (pendingTimer == 5)
            {
                this.setMessage("Отправляется заказ по SMS.#Пожалуйста, подождите...");
            }

            pendingTimer--;
        }
    }
}
