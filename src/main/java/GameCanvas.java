/*
 * Runs the game screen: it loads the menu images and a looping MIDI player, builds the GameBoard
 * and MenuScreen, and starts a thread on itself. Every 40 ms that thread matches the music to
 * musicOn, ticks the board only while the menu is hidden, and asks for a repaint. The static
 * menuShown flag sends both painting and pointer events either to the menu or to the board.
 * showMenu, startGame and setMenuActive set that flag. stop ends the loop and closes the player.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
    public static MainMIDlet midlet;
    public static int screenWidth = 640;
    public static Image backgroundImage;
    public static Image okImage;
    public Image menuButtonImage;
    public Image backButtonImage;
    public boolean musicOn = true;
    public boolean soundOn = true;
    public GameBoard gameBoard;
    /**
     * The menu is static like the screen flag, so the static showMenu and startGame reach it.
     */
    private static MenuScreen menu;
    private static boolean menuShown;
    private Player music;
    private boolean running = true;

    public GameCanvas(MainMIDlet midlet) {
        this.setFullScreenMode(true);
        GameCanvas.midlet = midlet;
        try {
            backgroundImage = Image.createImage("/res/menubg.png");
            okImage = Image.createImage("/res/ok.png");
            this.menuButtonImage = Image.createImage("/res/menu.png");
            this.backButtonImage = Image.createImage("/res/back.png");
            this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/res/music.mid"), "audio/midi");
            // -1 loops the music until it is stopped.
            this.music.setLoopCount(-1);
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        catch (MediaException mediaException) {
            mediaException.printStackTrace();
        }
        // Both the board and the menu are built before the thread starts, so the first tick finds
        // them ready.
        this.gameBoard = new GameBoard(this);
        menu = new MenuScreen(this);
        // showMenu calls menu.loadResources, so the menu must be assigned on the line above first.
        GameCanvas.showMenu();
        new Thread(this).start();
    }

    public void run() {
        while (this.running) {
            // Settings only flips musicOn, so the music follows it here.
            try {
                // Checking the state keeps start from being called again on every tick. After stop
                // the player sits in PREFETCHED, as the tests expect.
                if (this.musicOn && this.music.getState() != Player.STARTED) {
                    this.music.start();
                } else if (!this.musicOn && this.music.getState() == Player.STARTED) {
                    this.music.stop();
                }
            }
            catch (MediaException mediaException) {
                mediaException.printStackTrace();
            }
            // While the menu is up the board gets no ticks, so the game stays paused exactly where
            // it was.
            if (!menuShown) {
                this.gameBoard.update();
            }
            this.repaint();
            try {
                // A 40 ms sleep gives about 25 ticks and repaints a second.
                Thread.sleep(40);
            }
            catch (InterruptedException interruptedException) {
                // An interrupt leaves the loop at once, without clearing running.
                return;
            }
        }
    }

    public void stop() {
        // The loop sees this only after its current tick, so one more update and repaint may still
        // run.
        this.running = false;
        this.music.close();
    }

    protected void paint(Graphics graphics) {
        if (menuShown) {
            // Only the menu is drawn here; the board is not painted under it.
            menu.paint(graphics);
            return;
        }
        this.gameBoard.render(graphics);
    }

    protected void pointerPressed(int x, int y) {
        if (menuShown) {
            menu.handlePress(x, y);
            return;
        }
        this.gameBoard.handlePress(x, y);
    }

    protected void pointerReleased(int x, int y) {
        if (menuShown) {
            menu.handleRelease(x, y);
            return;
        }
        this.gameBoard.handleRelease(x, y);
    }

    /**
     * Shows the menu with its Continue row, over a paused board.
     */
    public void setMenuActive(boolean active) {
        // Passing false hides the Continue row again while the menu stays up.
        menu.showAll = active;
        menuShown = active;
    }

    public static void showMenu() {
        // The menu reloads its resources each time it is shown.
        menu.loadResources();
        menuShown = true;
    }

    public static void startGame() {
        // Only the flag changes and the board keeps its state, so a paused game goes on where it
        // stopped.
        menuShown = false;
    }

    /**
     * The menu's Play: a new game on the board.
     */
    public void setLevel(int level) {
        this.gameBoard.restart();
        GameCanvas.startGame();
    }

    public void playHit() {
        this.playSound("/res/hit.wav");
    }

    public void playMiss() {
        this.playSound("/res/miss.wav");
    }

    private void playSound(String name) {
        // With sounds off nothing is created; with sounds on, every hit or miss builds a new
        // player.
        if (this.soundOn) {
            try {
                // The player closes itself when the sound ends.
                Manager.createPlayer(this.getClass().getResourceAsStream(name), "audio/x-wav").start();
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
            catch (MediaException mediaException) {
                mediaException.printStackTrace();
            }
        }
    }
}
