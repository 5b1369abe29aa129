/*
 * Starts MainMIDlet on a headless 640 by 360 device and drives the canvas with tap, which sends a
 * press and a release at one point. The tests read private fields through get, by reflection. Some
 * tests let the canvas thread run and wait on it. Others call playWithoutLoop and then tick the
 * board with update themselves, so the shots and swaps do not depend on timing. After each test
 * the canvas is stopped, which ends its loop and closes its player.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMIDlet in MicroEmulator's device with no window, as its Headless start does, and taps
 * the canvas where the menu, the board's swap buttons and its menu button stand.
 */
public class GameCanvasTest {
    private MainMIDlet midlet;
    private GameCanvas canvas;
    private GameBoard board;

    @Before
    public void start() {
        // The device is 640 pixels wide, which matches GameCanvas.screenWidth.
        Headless.main(new String[] {"--resizableDevice", "640", "360", "--appclassloader", "system", "MainMIDlet"});
        // The current MIDlet is the one just launched, and its mainView is the canvas under test.
        this.midlet = (MainMIDlet) MIDletBridge.getCurrentMIDlet();
        this.canvas = this.midlet.mainView;
        this.board = this.canvas.gameBoard;
    }

    @After
    public void stop() {
        this.canvas.stop();
    }

    @Test
    public void startOpensMainMenuWithMusic() throws Exception {
        assertTrue(menuShown());
        assertEquals(6, get(menu(), "state"));
        assertFalse(menu().showAll);
        assertEquals(Player.STARTED, waitForMusic(Player.STARTED));
    }

    @Test
    public void playStartsGameOnlyOnReleaseOverPressedRow() throws Exception {
        // The press and the release fall on different menu rows, so nothing starts. The tap below,
        // at one point, starts the game.
        this.canvas.pointerPressed(375, 150);
        this.canvas.pointerReleased(375, 192);
        assertTrue(menuShown());
        assertEquals(6, get(menu(), "state"));
        tap(375, 150);
        assertFalse(menuShown());
        assertEquals(0, this.board.state);
        assertEquals(1, get(this.board, "level"));
    }

    @Test
    public void swapButtonExchangesTwoBoxes() throws Exception {
        playWithoutLoop();
        swap(1);
        // Button 1 exchanges positions 1 and 2, so the order 0,1,2,3,4 becomes 0,2,1,3,4.
        assertArrayEquals(new int[] {0, 2, 1, 3, 4}, (int[]) get(this.board, "columnOrder"));
    }

    @Test
    public void ballScoresOnlyInItsOwnColourBox() throws Exception {
        playWithoutLoop();
        shoot(true);
        // One hit counts one correct shot. A miss leaves the count at 1, while shotCount, a byte,
        // reaches 2.
        assertEquals(1, get(this.board, "correctCount"));
        shoot(false);
        assertEquals(1, get(this.board, "correctCount"));
        assertEquals((byte) 2, get(this.board, "shotCount"));
    }

    @Test
    public void levelWonGoesToNextLevelWithMessageGoneOnTap() throws Exception {
        playWithoutLoop();
        shoot(true);
        shoot(false);
        shoot(false);
        // One hit out of three shots is enough to reach level 2 here. Three misses, in the next
        // test, end the game.
        assertEquals(2, get(this.board, "level"));
        assertEquals(true, get(this.board, "showMessage"));
        tap(300, 100);
        assertEquals(false, get(this.board, "showMessage"));
        assertEquals(false, get(this.board, "gameOver"));
    }

    @Test
    public void levelLostEndsGameAndTapOpensMenu() throws Exception {
        playWithoutLoop();
        shoot(false);
        shoot(false);
        shoot(false);
        assertEquals(true, get(this.board, "gameOver"));
        tap(300, 100);
        assertEquals(false, get(this.board, "gameOver"));
        assertTrue(menuShown());
        assertFalse(menu().showAll);
    }

    @Test
    public void menuButtonPausesAndContinueResumes() throws Exception {
        tap(375, 150);
        Sprite ball = (Sprite) get(this.board, "ballSprite");
        // The running loop is what shows the ball, so this test only waits for it.
        while (ball.hidden) {
            Thread.sleep(20);
        }
        tap(610, 27);
        assertTrue(menuShown());
        assertTrue(menu().showAll);
        // The pause lets a tick that is already running finish before y is read.
        Thread.sleep(50);
        int y = ball.y;
        Thread.sleep(200);
        // Across 200 ms, about five ticks, the ball stays still, which shows the board is paused.
        assertEquals(y, ball.y);
        tap(375, 110);
        assertFalse(menuShown());
        assertEquals(0, this.board.state);
        Thread.sleep(200);
        assertTrue(ball.y > y);
    }

    @Test
    public void settingsToggleMusicAndSoundThenBack() throws Exception {
        tap(375, 192);
        assertEquals(2, get(menu(), "state"));
        tap(375, 160);
        assertFalse(this.canvas.musicOn);
        // Once music is off, the run loop stops the player and it falls back to PREFETCHED.
        assertEquals(Player.PREFETCHED, waitForMusic(Player.PREFETCHED));
        tap(375, 160);
        assertTrue(this.canvas.musicOn);
        assertEquals(Player.STARTED, waitForMusic(Player.STARTED));
        tap(375, 195);
        assertFalse(this.canvas.soundOn);
        tap(375, 210);
        assertTrue(this.canvas.soundOn);
        tap(615, 25);
        assertEquals(6, get(menu(), "state"));
    }

    @Test
    public void helpAndAboutThenBack() throws Exception {
        tap(375, 234);
        assertEquals(3, get(menu(), "state"));
        tap(615, 25);
        tap(375, 275);
        assertEquals(4, get(menu(), "state"));
        tap(615, 25);
        assertEquals(6, get(menu(), "state"));
    }

    @Test
    public void exitStopsLoopAndEndsMidlet() throws Exception {
        // Exit stops the canvas and closes the music, and the device no longer holds this MIDlet.
        tap(375, 315);
        assertEquals(false, get(this.canvas, "running"));
        assertEquals(Player.CLOSED, ((Player) get(this.canvas, "music")).getState());
        assertNotSame(this.midlet, MIDletBridge.getCurrentMIDlet());
    }

    private void tap(int x, int y) {
        this.canvas.pointerPressed(x, y);
        this.canvas.pointerReleased(x, y);
    }

    /**
     * Plays, then stops the game loop so that the test ticks the board itself.
     */
    private void playWithoutLoop() throws Exception {
        tap(375, 150);
        this.canvas.stop();
        Thread.sleep(100);
    }

    private void swap(int button) {
        // Buttons stand 100 pixels apart from x 157: button 0 at 157, button 3 at 457. The seven
        // updates finish the exchange before columnOrder is read.
        tap(157 + 100 * button, 337);
        for (int i = 0; i < 7; i++) {
            this.board.update();
        }
    }

    /**
     * Waits for a ball, moves the box of its colour under it or away from it by swaps, and lets it land.
     */
    private void shoot(boolean hit) throws Exception {
        Sprite ball = (Sprite) get(this.board, "ballSprite");
        while (ball.hidden) {
            // These ticks run until the next ball appears.
            this.board.update();
        }
        int target = (Integer) get(this.board, "targetColumn");
        int colour = (Integer) get(this.board, "selectedColor");
        int[] order = (int[]) get(this.board, "columnOrder");
        int at = 0;
        while (order[at] != colour) {
            at++;
        }
        if (hit) {
            // The box steps right one swap at a time, or left in the next loop. For example, a box
            // at 3 with target 1 runs swap(2) and then swap(1).
            for (; at < target; at++) {
                swap(at);
            }
            for (; at > target; at--) {
                swap(at - 1);
            }
        } else if (at == target) {
            // Swap b exchanges b and b+1, so a box under column 4 is moved away with button 3.
            swap(target == 4 ? 3 : target);
        }
        while (!ball.hidden) {
            // Ticks run until the ball is hidden again, that is, until it has landed.
            this.board.update();
        }
    }

    private int waitForMusic(int state) throws Exception {
        Player music = (Player) get(this.canvas, "music");
        // Polls up to 50 times at 20 ms, about one second. It returns the last state, so a failed
        // assertion shows the state actually reached.
        for (int i = 0; i < 50 && music.getState() != state; i++) {
            Thread.sleep(20);
        }
        return music.getState();
    }

    private boolean menuShown() throws Exception {
        return (Boolean) get(GameCanvas.class, "menuShown");
    }

    private MenuScreen menu() throws Exception {
        return (MenuScreen) get(GameCanvas.class, "menu");
    }

    private static Object get(Object owner, String name) throws Exception {
        // A Class argument reads a static field of that class; any other argument reads an
        // instance field. getDeclaredField finds only fields declared in that exact class.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
