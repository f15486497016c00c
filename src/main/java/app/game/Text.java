/*
 * Wraps the phone's fonts and draws text in white on the canvas's shared Graphics. setFont picks
 * the current font and refreshes lineHeight and charWidth. drawBlock wraps text at spaces within a
 * width using that font. setScroll and the message fields hold the scroll state of a text page.
 */
package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text through the phone's fonts
public final class Text {
    private static final Font[] FONTS = {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)
    };

    /**
     * The current font, which textWidth, drawText and drawBlock all measure with.
     */
    private static Font font = FONTS[0];
    private static int anchor;
    public static int lineHeight = font.getHeight();
    public static int charWidth = font.charWidth('W');

    // The scrolling text page
    public static String message;
    public static int scroll;
    public static boolean showing;
    public static int iconIndex = -1;

    public static void setFont(int i) {
        font = FONTS[i];
        lineHeight = font.getHeight();
        charWidth = font.charWidth('W');
    }

    public static int fontHeight(int i) {
        return FONTS[i].getHeight();
    }

    public static int spacing(int i) {
        return FONTS[i].getHeight() + 2;
    }

    public static int textWidth(String s) {
        return font.stringWidth(s);
    }

    // The anchor of lines whose own anchor is none of 0 left, 1 centre, 2 right
    public static void setAnchor(int i) {
        anchor = i;
    }

    public static void drawText(String s, int x, int y, int a) {
        Graphics g = GameCanvas.graphics;
        g.setFont(font);
        g.setColor(0xffffff);
        if (a == 1) {
            // The centre anchor shifts left by half the width and the right anchor by the full
            // width, so x becomes the centre or the right edge.
            x -= font.stringWidth(s) >> 1;
        } else if (a == 2) {
            x -= font.stringWidth(s);
        }
        g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
    }

    // Moves the page's text up by twice speed pixels a second; unless auto, it stops once it shows at the top
    public static void setScroll(int frameTime, int speed, boolean auto) {
        if (auto || !showing) {
            // The multiply happens before the shift. For example, frameTime 50 and speed 10 add
            // (500<<11)/1000 = 1024.
            scroll += (frameTime * speed << 11) / 1000;
        }
        // In auto mode showing stays false. Otherwise it becomes true once scroll reaches 0, and
        // that blocks any further growth.
        showing = !auto && scroll >= 0;
    }

    // Draws text wrapped to w, offset lines up; true once it has scrolled out above y
    public static boolean drawBlock(String text, int x, int y, int w, int h, int offset, int a) {
        if (a != 1 && a != 2) {
            a = anchor;
        }
        // ax is the anchor point: the centre or right edge of the box, or else its left edge.
        int ax = a == 1 ? x + (w >> 1) : a == 2 ? x + w : x;
        int lineY = y - offset;
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            // Grows the line a character at a time while it still fits in w and no newline is
            // reached.
            while (end < text.length() && text.charAt(end) != '\n'
                    && font.substringWidth(text, start, end - start + 1) <= w) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            // A line cut by width backs up to its last space so a word is not split, but a space
            // at the start does not count.
            if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            }
            // A single character wider than w still gets its own line, so start always advances.
            if (end == start && text.charAt(end) != '\n') {
                end++;
            }
            drawText(text.substring(start, end), ax, lineY, a);
            lineY += lineHeight;
            start = end + 1;
        }
        // True when the final line position is still above y, meaning offset exceeds the text's
        // full height.
        return lineY < y;
    }
}
