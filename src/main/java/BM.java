/*
 * Serves as the application entry point: the first startApp builds a single ScreenManager,
 * initialises it with this MIDlet, adds the menu command and routes command events back here,
 * while later starts only show that same manager again. Pausing or destroying blanks the display
 * and requests garbage collection, and the menu command calls the manager's checkTransition.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class BM extends MIDlet implements CommandListener {

    private Command menuCommand;
    private ScreenManager screenManager;

    public BM() {
        menuCommand = new Command("# - Меню", Command.SCREEN, 3);
        screenManager = null;
    }

    public final void startApp() {
        if (screenManager == null) {
            screenManager = new ScreenManager();
            Display.getDisplay(this).isColor();
            screenManager.initCanvas(this);
            screenManager.addCommand(menuCommand);
            screenManager.setCommandListener(this);
        }
        Display.getDisplay(this).setCurrent(screenManager);
    }

    public final void pauseApp() {
        Display.getDisplay(this).setCurrent(null);
        System.gc();
    }

    public final void destroyApp(boolean destroy) {
        Display.getDisplay(this).setCurrent(null);
        System.gc();
    }

    public final void commandAction(Command command, Displayable d) {
        if (command == menuCommand) {
            screenManager.checkTransition();
        }
    }
}
