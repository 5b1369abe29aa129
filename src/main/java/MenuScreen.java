/*
 * Draws and drives a touch menu with a main list plus settings, help and text screens, chosen by
 * the state field. A press only highlights the entry under the pointer, and a release over that
 * same highlighted entry triggers it, so dragging off an entry cancels it. Entries are cut from
 * tall text strips by clipping to one band per row. loadResources must run before the first paint
 * or release, since it builds the images and the back button they use.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    private GameCanvas game;
    /**
     * Static, so the highlighted entry is shared by every instance; it indexes the six main
     * entries, or 0 and 1 on the settings screen.
     */
    private static byte selected = 0;
    /**
     * Slots 0 and 1 hold the normal and highlighted main-menu strips, and slots 2 and 3 the normal
     * and highlighted settings strips.
     */
    private Image[] buttonImages = new Image[4];
    private Image background;
    private Image helpImage;
    /**
     * When false, main-menu entry 0 is neither drawn nor hit-tested, and the loops start at 1.
     */
    public boolean showAll;
    /**
     * Screen code: 6 is the main menu, 2 settings, 3 help and 4 the text page; it starts on 6.
     */
    private int state = 6;
    private Sprite backButton;

    public MenuScreen(GameCanvas game) {
        this.game = game;
    }

    public final void paint(Graphics graphics) {
        graphics.drawImage(GameCanvas.backgroundImage, 0, 0, 20);
        switch (this.state) {
            case 2: {
                graphics.drawImage(this.background, 0, 0, 20);
                this.backButton.draw(graphics);
                // Each row shows one band of a strip: music, clipped at 145, draws the image at
                // 145 or 113 (music off), exposing strip rows from 0 or 32; sound, clipped at 187,
                // draws it at 115 or 85, exposing rows from 72 or 102.
                int left = GameCanvas.screenWidth - 390;
                graphics.setClip(0, 145, GameCanvas.screenWidth, 31);
                graphics.drawImage(this.buttonImages[2 + ((selected == 0) ? 1 : 0)], left, 145 - ((this.game.musicOn ? 0 : 1) << 5), 20);
                graphics.setClip(0, 187, GameCanvas.screenWidth, 31);
                graphics.drawImage(this.buttonImages[2 + ((selected == 1) ? 1 : 0)], left, 175 - (2 + (this.game.soundOn ? 0 : 1)) * 30, 20);
                break;
            }
            case 3: {
                graphics.drawImage(this.helpImage, 0, 0, 20);
                this.backButton.draw(graphics);
                break;
            }
            case 6: {
                int left = GameCanvas.screenWidth - 390;
                if (this.showAll) {
                    // Row i is clipped to 97+41i but the image sits at 95+6i, so the row exposes
                    // strip rows from 2+35i; for example, i=2 shows the band starting 72 rows
                    // down.
                    for (int i = 0; i < 6; ++i) {
                        graphics.setClip(0, 97 + i * 41, GameCanvas.screenWidth, 32);
                        graphics.drawImage(this.buttonImages[(selected == i) ? 1 : 0], left, 95 + i * 6, 20);
                    }
                    break;
                }
                for (int i = 1; i < 6; ++i) {
                    graphics.setClip(0, 97 + i * 41, GameCanvas.screenWidth, 32);
                    graphics.drawImage(this.buttonImages[(selected == i) ? 1 : 0], left, 95 + i * 6, 20);
                }
                break;
            }
            case 4: {
                graphics.drawImage(this.background, 0, 0, 20);
                graphics.setFont(TextRenderer.smallFont);
                graphics.setColor(0xffffff);
                // TextRenderer wraps this text and centres it line by line, starting at y 115 and
                // moving down one font height per line.
                TextRenderer.drawWrappedText("\u0412\u0415\u0420\u0421\u0418\u042f 1.0\n\u041f\u0420\u041e\u0418\u0417\u0412\u041e\u0414\u0418\u0422\u0415\u041b\u0418", graphics, 190, 115, 320, Graphics.HCENTER | Graphics.VCENTER);
                this.backButton.draw(graphics);
                graphics.drawImage(GameCanvas.okImage, 225, 240, Graphics.LEFT | Graphics.VCENTER);
                break;
            }
        }
    }

    /**
     * Images load only while slot 0 is still empty, so a failed load leaves it null and the next
     * call retries; the reset of the highlight to entry 1 and the hiding of entry 0 happen on
     * every call.
     */
    public final void loadResources() {
        if (this.buttonImages[0] == null) {
            try {
                this.background = Image.createImage("/res/spla.png");
                this.helpImage = Image.createImage("/res/helpbg.png");
                this.buttonImages[0] = Image.createImage("/res/menutext.png");
                this.buttonImages[1] = Image.createImage("/res/menutext_h.png");
                this.buttonImages[2] = Image.createImage("/res/settingtext.png");
                this.buttonImages[3] = Image.createImage("/res/settingtext_h.png");
                // The back button sits 50 pixels from the right edge at the top and takes its size
                // from its image.
                this.backButton = new Sprite(this.game.backButtonImage, GameCanvas.screenWidth - 50, 0);
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        selected = 1;
        this.showAll = false;
    }

    /**
     * Actions 0, 1 and 5 act at once (start with board state 0, set level 3, quit); any other
     * value becomes the new screen code, which is how 2, 3 and 4 open their screens and 6 returns
     * to the menu.
     */
    private void handleAction(byte action) {
        if (action == 0) {
            this.game.gameBoard.state = 0;
            GameCanvas.startGame();
            return;
        }
        if (action == 1) {
            this.game.setLevel(3);
            return;
        }
        if (action == 5) {
            GameCanvas.midlet.exit();
            return;
        }
        this.state = action;
    }

    /**
     * Only records which entry lies under the pointer; nothing is triggered until handleRelease.
     */
    protected final void handlePress(int px, int py) {
        switch (this.state) {
            case 6: {
                int left = GameCanvas.screenWidth - 390;
                if (this.showAll) {
                    for (byte b = 0; b < 6; b++) {
                        // Rows are 41 pixels apart, each 250 by 30 from x screenWidth-390; for
                        // example, b=2 spans y 177 to 207, exclusive.
                        if (!MenuScreen.inside(px, py, left, 95 + b * 41, 250, 30)) continue;
                        selected = b;
                        return;
                    }
                    return;
                }
                for (byte b = 1; b < 6; b++) {
                    if (!MenuScreen.inside(px, py, left, 95 + b * 41, 250, 30)) continue;
                    selected = b;
                    return;
                }
                break;
            }
            case 2: {
                int left = GameCanvas.screenWidth - 390;
                for (byte b = 0; b < 2; b++) {
                    // Settings rows are 42 apart, so row 1 starts at 187, matching the checks in
                    // handleRelease.
                    if (!MenuScreen.inside(px, py, left, 145 + b * 42, 257, 30)) continue;
                    selected = b;
                    return;
                }
                break;
            }
        }
    }

    protected final void handleRelease(int px, int py) {
        // The back button is checked first and is ignored on the main menu, where it is not drawn.
        if (this.backButton.contains(px, py) && this.state != 6) {
            this.handleAction((byte)6);
            return;
        }
        switch (this.state) {
            case 2: {
                int left = GameCanvas.screenWidth - 390;
                // A toggle flips only if the release lands on the same row that the press
                // highlighted.
                if (selected == 0 && MenuScreen.inside(px, py, left, 145, 257, 30)) {
                    this.game.musicOn = !this.game.musicOn;
                } else if (selected == 1 && MenuScreen.inside(px, py, left, 187, 257, 30)) {
                    this.game.soundOn = !this.game.soundOn;
                }
                break;
            }
            case 6: {
                int left = GameCanvas.screenWidth - 390;
                if (this.showAll) {
                    for (byte b = 0; b < 6; b++) {
                        // Requiring selected == b makes a release count only over the entry the
                        // press chose.
                        if (selected != b || !MenuScreen.inside(px, py, left, 95 + b * 41, 250, 30)) continue;
                        this.handleAction(b);
                        return;
                    }
                    return;
                }
                for (byte b = 1; b < 6; b++) {
                    if (selected != b || !MenuScreen.inside(px, py, left, 95 + b * 41, 250, 30)) continue;
                    this.handleAction(b);
                    return;
                }
                break;
            }
        }
    }

    /**
     * Bounds are strict, so a point on any edge counts as outside.
     */
    private static boolean inside(int px, int py, int left, int top, int width, int height) {
        if (left < px && left + width > px && top < py && top + height > py) {
            return true;
        }
        return false;
    }
}
