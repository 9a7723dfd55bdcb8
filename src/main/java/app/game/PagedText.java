/*
 * Breaks a string into lines that fit a pixel width, treating '^' as a forced break, and draws a
 * window of those lines with pixel-level scrolling. wrap must run first: it sets the font, the
 * line metrics and the segments table of (start, length) pairs that paint, scrollBy and turnPage
 * all read. firstLine chooses the first line drawn, and scrollOffset, normally between -lineHeight
 * and 0, shifts drawing up by part of a line. Calling wrap again resets both to the top.
 */
package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * {@code PagedText} wraps plain text to a fixed width and draws it a page of lines at a time.
 *
 * <p>Its public fields expose the wrapped text, current scroll position, visible line count, and
 * layout data needed to page through the text.</p>
 */
public class PagedText {
    private Font font;
    public String text = "";
    /**
     * Two shorts per wrapped line, the start index in text and then the character count, so line n
     * uses entries 2n and 2n+1.
     */
    private short[] segments;
    private int segmentCount;
    public int lineCount;
    public int width;
    public int scrollOffset;
    public int firstLine;
    public int visibleLines;
    private static final char separator = '^';
    public int lineHeight;
    public int viewHeight;

    /**
     * Creates a paged text renderer with room for a fixed number of wrapped lines.
     *
     * @param capacity initial line capacity
     */
    public PagedText(int capacity) {
        // Two shorts per line, so the table starts with room for capacity lines.
        this.segments = new short[capacity << 1];
    }

    /**
     * Wraps text to the supplied width and computes page-related metrics.
     *
     * @param text source text, with {@code ^} used as a forced line break
     * @param width wrap width in pixels
     * @param height visible page height in pixels
     * @param font font used for measurement and drawing
     */
    public void wrap(String text, int width, int height, Font font) {
        int length;
        this.font = font;
        this.text = text;
        this.scrollOffset = 0;
        this.firstLine = 0;
        this.segmentCount = 0;
        // One spare pixel separates lines, and the view is rounded down to whole lines; for
        // example a height of 100 with a 12-pixel font gives lineHeight 13, visibleLines 7 and
        // viewHeight 91.
        this.lineHeight = font.getHeight() + 1;
        this.visibleLines = height / this.lineHeight;
        this.viewHeight = this.visibleLines * this.lineHeight;
        this.width = width;
        // Rough first guess at characters per line, taken from the width of "New"; the measuring
        // loops below correct it for each line.
        int estimatedCharsPerLine = width / font.stringWidth("New");
        int start = 0;
        int textLength = text.length();
        int forcedBreak = text.indexOf(separator);
        int capacity = this.segments.length;
        while (start < textLength) {
            length = estimatedCharsPerLine > textLength - start ? textLength - start : estimatedCharsPerLine;
            // Grows the table by 20 shorts (10 lines) before a pair is written, copying the
            // existing entries across.
            if (this.segmentCount + 2 >= capacity) {
                short[] grown = new short[capacity + 20];
                System.arraycopy(this.segments, 0, grown, 0, capacity);
                this.segments = null;
                this.segments = grown;
                capacity += 20;
            }
            // Measures the guessed run and then shrinks it one character at a time until it fits,
            // or grows it until one more character would overflow.
            int measured = font.substringWidth(text, start, length);
            if (measured > width) {
                do {
                    --length;
                } while (font.substringWidth(text, start, length) > width);
            } else if (measured < width) {
                while (true) {
                    ++length;
                    if (length >= textLength - start) {
                        // Reaching the end of the text sets length one past the remaining count,
                        // so the shared decrement leaves exactly the remaining characters.
                        length = textLength - start + 1;
                    } else if (font.substringWidth(text, start, length) <= width) {
                        continue;
                    }
                    --length;
                    break;
                }
            }
            if (length <= 0) continue;
            this.segments[this.segmentCount++] = (short)start;
            // If the line reaches the next '^', it is cut at the marker and the marker itself is
            // skipped; for "Hello^World" at a wide width the line (0,5) is stored, start becomes
            // 6, and the next line is (6,5).
            if (forcedBreak >= 0 && length + start >= forcedBreak) {
                this.segments[this.segmentCount++] = (short)(forcedBreak - start);
                start = (short)(forcedBreak + 1);
                forcedBreak = text.indexOf(separator, start);
                continue;
            }
            this.segments[this.segmentCount++] = (short)length;
            start += length;
        }
        // Two table entries per line.
        this.lineCount = this.segmentCount >> 1;
    }

    /**
     * Scrolls wrapped text up or down by the requested pixel delta.
     *
     * @param delta positive scrolls downward; negative scrolls upward
     */
    public void scrollBy(int delta) {
        // Scrolls down only while lines remain below the page; once the offset passes -lineHeight
        // it wraps back by one line and firstLine advances, for example offset -10 with delta 5
        // and lineHeight 13 gives -15, then -2 on the next line.
        if (delta > 0) {
            if (this.firstLine < this.lineCount - this.visibleLines) {
                this.scrollOffset -= delta;
                if (this.scrollOffset < -this.lineHeight) {
                    this.scrollOffset += this.lineHeight;
                    ++this.firstLine;
                }
            }
        } else if (this.firstLine > 0 || this.firstLine == 0 && this.scrollOffset < 0) {
            this.scrollOffset -= delta;
            if (this.scrollOffset > 0) {
                if (this.firstLine == 0) {
                    this.scrollOffset = 0;
                } else {
                    this.scrollOffset -= this.lineHeight;
                    --this.firstLine;
                }
            }
        }
    }

    /**
     * Paints the currently visible page of wrapped text.
     *
     * @param g graphics to draw with
     * @param x left edge of the draw area
     * @param y top edge of the draw area
     * @param anchor anchor style; 0 left, 1 centered, 2 right-aligned
     * @param color draw color
     */
    public void paint(Graphics g, int x, int y, int anchor, int color) {
        int altAnchor;
        int drawX;
        if (this.segmentCount <= 0) {
            return;
        }
        g.setFont(this.font);
        g.setColor(color);
        // The clip covers whole lines only and is left set after painting.
        g.setClip(x, y, this.width, this.viewHeight);
        y += this.scrollOffset;
        // Anchor 0 is treated by MIDP as TOP|LEFT; the centered and right cases move drawX to the
        // middle or right edge of the wrapped width.
        switch (anchor) {
            default: {
                drawX = x;
                altAnchor = 0;
                break;
            }
            case 1: {
                altAnchor = Graphics.TOP | Graphics.HCENTER;
                drawX = x + (this.width >> 1);
                break;
            }
            case 2: {
                altAnchor = Graphics.TOP | Graphics.RIGHT;
                drawX = x + this.width;
            }
        }
        int lineIndex = 0;
        int entryIndex = this.firstLine << 1;
        // Draws up to visibleLines + 1 lines, so a line partly scrolled in at the bottom is drawn
        // and then cut by the clip.
        while (lineIndex++ <= this.visibleLines && entryIndex < this.segmentCount) {
            g.drawSubstring(this.text, this.segments[entryIndex++], this.segments[entryIndex++], drawX, y, altAnchor);
            y += this.lineHeight;
        }
    }

    /**
     * Resets the cached visible line count for a new viewport height.
     *
     * @param viewHeight visible text height in pixels
     */
    public void setViewHeight(int viewHeight) {
        // Relies on lineHeight set by an earlier wrap; the new viewHeight is not rounded down to
        // whole lines.
        this.viewHeight = viewHeight;
        this.visibleLines = viewHeight / this.lineHeight;
    }

    /**
     * Moves forward or backward by one visible page.
     *
     * @param forward true to move to the next page
     */
    public void turnPage(boolean forward) {
        // Text shorter than one page never turns; moves that would pass either end leave firstLine
        // unchanged but still clear the partial scroll.
        if (this.lineCount < this.visibleLines) {
            return;
        }
        if (forward) {
            if (this.firstLine + this.visibleLines < this.lineCount) {
                this.firstLine += this.visibleLines;
            }
        } else if (this.firstLine - this.visibleLines >= 0) {
            this.firstLine -= this.visibleLines;
        }
        this.scrollOffset = 0;
    }
}
