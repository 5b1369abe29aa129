/*
 * Entry point of the MIDlet: the constructor binds the Display, startApp shows the game canvas,
 * and exit stops that canvas before reporting destruction to the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {
    public Display display;
    public GameCanvas mainView = new GameCanvas(this);

    public MainMIDlet() {
        this.display = Display.getDisplay(this);
    }

    public void startApp() {
        this.display.setCurrent(this.mainView);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        this.mainView.stop();
    }

    public void exit() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
