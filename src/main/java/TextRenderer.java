/*
 * Holds shared bold system fonts and a word-wrapping routine that draws with the font already set
 * on the Graphics. drawWrappedText walks the string line by line. It grows each line one
 * space-delimited word at a time until a newline or the 320-pixel limit ends it, then draws the
 * line and moves down one font height.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    // Wraps text at spaces and newlines into lines of at most 320 pixels, centred;
    // a single word wider than a line is split.
    public static void drawWrappedText(String text, Graphics graphics, int x, int y, int maxWidth, int anchor) {
        int start = 0;
        int end = 0;
        Font font = graphics.getFont();
        while (text != null && text.length() > 0 && start < text.length()) {
            int searchFrom = start;
            // The inner loop extends end to the next space, while prevEnd keeps the last end that
            // fit so the line can fall back to it.
            while (end < text.length()) {
                int prevEnd = end;
                end = text.indexOf(' ', searchFrom);
                if (end == -1) {
                    end = text.length();
                }
                int newlineIndex = text.substring(start, end).indexOf('\n');
                int spaceIndex = text.substring(start, end).indexOf(' ');
                if (newlineIndex != -1) {
                    end = start + newlineIndex;
                    // A newline inside the candidate ends the line there if it fits; otherwise the
                    // line stops at the previous word.
                    if (font.substringWidth(text, start, end - start) <= 320) break;
                    end = prevEnd; break;
                }
                if (font.substringWidth(text, start, end - start) > 320) {
                    if (spaceIndex != -1) {
                        end = prevEnd;
                        break;
                    }
                    // A single word too wide for a line is cut by counting characters until the
                    // width reaches 320, then drawing one fewer; for example, if 41 characters
                    // first reach 320, 40 are drawn.
                    int count = 1;
                    while (font.substringWidth(text, start, count) < 320) {
                        ++count;
                    }
                    end = start + count - 1;
                    // Shift binds looser than minus, so x is 190 plus half the spare width: a
                    // 100-pixel line starts at 300, centred on 350 and anchored top-left.
                    graphics.drawSubstring(text, start, end - start, 190 + (320 - font.substringWidth(text, start, end - start) >> 1), y, 20);
                    start = end;
                    searchFrom = start;
                    y += font.getHeight();
                    continue;
                }
                searchFrom = end + 1;
            }
            graphics.drawSubstring(text, start, end - start, 190 + (320 - font.substringWidth(text, start, end - start) >> 1), y, 20);
            // Adding 1 skips the space or newline that ended the line.
            start = end + 1;
            y += font.getHeight();
        }
    }

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        TextRenderer.smallFont.getHeight();
        TextRenderer.mediumFont.getHeight();
        TextRenderer.mediumFont.getHeight();
    }
}
