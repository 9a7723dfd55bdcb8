/*
 * Turns a marked-up string into positioned items, splits them into fixed-height pages, and draws
 * one page, or two while scrolling between them. load works in two passes: it first parses the
 * '^'-separated parts, wraps the text and appends int[] records keyed by a tag character to items,
 * with the strings stored in texts. It then walks items, grouping them into pages no taller than
 * pageHeight, and records in pages each page's first item, item count and starting font, color and
 * outline. paint, drawPageIndicator and the scroll and page methods only read those vectors and
 * move pageIndex and pageOffset.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * {@code RichTextLayout} parses, wraps, pages, and renders text with inline markup.
 *
 * <p>Text is split on {@code ^}; each part may start with a tag such as {@code f(...)} (font),
 * {@code c(...)} (color), {@code a(...)} (sprite), {@code m(...)} (outline), {@code d(...)} (alignment),
 * {@code h(...)}, {@code v(...)} (skips), {@code l} (new line) or {@code p} (new page).</p>
 */
public class RichTextLayout {
    /**
     * items holds int[] records: text {T, x, y, line number, width, index into texts}, line break
     * {H, line top, line height}, page break {p, y}, and the parsed c, f, m and a tag arrays.
     */
    private Vector items = new Vector(20), pages = new Vector(5), texts = new Vector(5);
    private int pageHeight, pageWidth;
    /**
     * pageOffset is 0 or negative, giving how many pixels the current page has moved up toward the
     * next one.
     */
    private int pageIndex, pageOffset;
    private Font font;
    /**
     * Width of "New", used only to make the first guess of how many characters fit.
     */
    private int avgCharWidth;
    private Sprite[] images;
    /**
     * Tag values are the character codes of 'H', 'T', 'a', 'c', 'd', 'f', 'h', 'l', 'm', 'p' and
     * 'v', matching item[0], which parseTag fills with the tag character.
     */
    private static final int TAG_BREAK = 72;
    private static final int TAG_TEXT = 84;
    private static final int TAG_IMAGE = 97;
    private static final int TAG_COLOR = 99;
    private static final int TAG_ALIGN = 100;
    private static final int TAG_FONT = 102;
    private static final int TAG_HSKIP = 104;
    private static final int TAG_LINE = 108;
    private static final int TAG_OUTLINE = 109;
    private static final int TAG_PAGE = 112;
    private static final int TAG_VSKIP = 118;
    private static final int SEPARATOR = '^';
    private static final int OPEN_PAREN = '(';
    private static final int COMMA = ',';
    private static final int CLOSE_PAREN = ')';
    private static final byte TOKEN_NONE = 0;
    private static final byte TOKEN_ONE = 1;
    private static final byte TOKEN_TWO = 2;
    private static final byte TOKEN_THREE = 3;
    private static final byte TOKEN_FOUR = 4;
    private static final byte TOKEN_FIVE = 5;
    private static final byte TOKEN_SIX = 6;
    private static final byte TOKEN_SEVEN = 7;
    private static final byte TOKEN_EIGHT = 8;
    private static final byte ALIGN_LEFT = 0;
    private static final byte ALIGN_CENTER = 1;
    private static final byte ALIGN_RIGHT = 2;
    private static final byte STYLE_SMALL = 3;
    private static final byte STYLE_MEDIUM = 4;
    private static final byte STYLE_LARGE = 5;
    private static final byte FACE_SYSTEM = 6;
    private static final byte FACE_PROPORTIONAL = 7;
    private static final byte FACE_MONOSPACE = 8;
    private static final byte MAX_ITEMS = 25;

    /** Clears all layout items, pages, and string storage. */
    public void clear() {
        this.items.removeAllElements();
        this.pages.removeAllElements();
        this.texts.removeAllElements();
    }

    /**
     * Draws the current/total page indicator.
     */
    public void drawPageIndicator(Graphics g, int x, int y, int anchor, int color, Font font) {
        if (this.texts.size() <= 0) return;
        g.setColor(color);
        int fontH = font.getHeight();
        int numPages = this.pages.size();
        int digitW = font.stringWidth("0");
        // Reserves three digit cells for "n/N", or five when there are more than nine pages, and
        // keeps one or two cells for the current number.
        int indicatorW = digitW * (numPages > 9 ? 5 : 3);
        int maxDigitW = (numPages > 9) ? (digitW << 1) : digitW;
        // The anchor bits are tested as the Graphics HCENTER (1), RIGHT (8), VCENTER (2) and
        // BOTTOM (32) flags to turn x and y into a top-left corner.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= (indicatorW >> 1);
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= indicatorW;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= (fontH >> 1);
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= fontH;
        }
        g.setClip(x, y, indicatorW, fontH);
        g.setFont(font);
        if (this.pageOffset < 0) {
            // while scrolling between pages, both page numbers roll past
            int frac = this.pageOffset * fontH / this.pageHeight;
            g.drawString(new StringBuffer().append("/").append(numPages).toString(), x + maxDigitW, y, 0);
            // A ratio that rounds to 0 is drawn one pixel up instead.
            frac = y + (frac == 0 ? -1 : frac);
            g.drawString(String.valueOf(this.pageIndex + 1), x, frac, 0);
            g.drawString(String.valueOf(this.pageIndex + 2), x, frac + fontH, 0);
        } else {
            g.drawString(new StringBuffer().append(this.pageIndex + 1).append("/").append(numPages).toString(), x, y, 0);
        }
    }

    /** Returns the wrapped page height in pixels. */
    public int getPageHeight() { return this.pageHeight; }
    /** Returns the wrapped page width in pixels. */
    public int getPageWidth() { return this.pageWidth; }
    /** Returns the total number of generated pages. */
    public int getPageCount() { return this.pages.size(); }

    /** Returns the 1-based current page number for the indicator. */
    public int getPageNumber() { return this.pageIndex + 1; }

    /** Returns the virtual vertical scroll position of the current page. */
    public int getScrollPosition() { return this.pageIndex * this.pageHeight - this.pageOffset; }

    /** Parses rich text markup and builds the internal page/item layout. */
    public void load(String content, int width, int height) {
        this.clear();
        this.pageIndex = 0;
        this.pageOffset = 0;
        this.pageHeight = height;
        this.pageWidth = width;
        Vector paragraphs = new Vector(10);
        int pos = 0;
        // Splits on '^'. A leading '^' adds no part, while two in a row add an empty part, which
        // later becomes a blank line; "ab^c(255)x" gives "ab" and "c(255)x".
        int next = content.indexOf(SEPARATOR);
        do {
            if (next > 0) {
                paragraphs.addElement(content.substring(pos, next));
            }
            if (next >= 0) {
                pos = next + 1;
            }
            next = content.indexOf(SEPARATOR, pos);
        } while (next >= pos);
        paragraphs.addElement(content.substring(pos, content.length()));
        Object imageItem = null;
        // Layout cursor: [0] x, [1] y, [2] line number, [3] line top, [4] line height so far, [5]
        // current font line height, [6] alignment, [7] item index where the current line's break
        // record goes, [8] count of text items on the line, and [9] onward their indices in items.
        int[] textInfo = new int[25];
        int[] fontSpec = new int[4];
        // Face 0, style 0 and size 8 are the Font SYSTEM, PLAIN and SMALL values.
        fontSpec[3] = Font.SIZE_SMALL;
        this.applyFont(fontSpec, textInfo);
        boolean atPageStart = true;
        for (int pi = 0; pi < paragraphs.size(); ++pi) {
            String token = (String)paragraphs.elementAt(pi);
            if (token.length() == 0) {
                this.newLine(textInfo);
                continue;
            }
            char tag = token.charAt(0);
            int[] parsed = this.parseTag(token);
            int resume = 1;
            // A part with no valid tag is plain text; every part after the first starts a new
            // line.
            if (parsed == null) {
                if (tag != 'l' && tag != 'p') {
                    if (pi > 0) this.newLine(textInfo);
                    if (token.length() > 0) atPageStart = false;
                    this.wrapText(token, textInfo);
                    continue;
                }
            } else {
                // resume becomes the index just past ')', so text after the tag is wrapped on the
                // same line.
                resume += token.indexOf(')');
            }
            boolean keepItem = false;
            switch (tag) {
                case 'a': {
                    if (parsed.length != 6) break;
                    // Image positions are relative to the cursor; a(5,0,2,1) at x 40 stores x 45.
                    parsed[1] += textInfo[0];
                    parsed[2] += textInfo[1];
                    keepItem = true;
                    break;
                }
                case 'c': {
                    keepItem = true;
                    break;
                }
                case 'd': {
                    if (!atPageStart) this.newLine(textInfo);
                    // Only 1 (center) and 2 (right) are kept; anything else means left. A new line
                    // is started first unless nothing has been placed since the page began.
                    textInfo[6] = parsed[1] == 1 || parsed[1] == 2 ? parsed[1] : 0;
                    break;
                }
                case 'f': {
                    if (parsed.length != 4) break;
                    // Values are forced into the Font constants: face 0, 32 or 64, style 0 to 4,
                    // and size 0, 8 or 16, with small as the fallback size.
                    if (parsed[1] != 0 && parsed[1] != Font.FACE_MONOSPACE && parsed[1] != Font.FACE_PROPORTIONAL) {
                        parsed[1] = 0;
                    }
                    if (parsed[2] < 0 || parsed[2] > Font.STYLE_UNDERLINED) {
                        parsed[2] = 0;
                    }
                    if (parsed[3] != 0 && parsed[3] != Font.SIZE_SMALL && parsed[3] != Font.SIZE_LARGE) {
                        parsed[3] = Font.SIZE_SMALL;
                    }
                    this.applyFont(parsed, textInfo);
                    keepItem = true;
                    break;
                }
                case 'h': {
                    // Moves the cursor right and starts a new line once it passes the page width.
                    textInfo[0] += parsed[1];
                    if (textInfo[0] > this.pageWidth) {
                        this.newLine(textInfo);
                    }
                    break;
                }
                case 'l': {
                    atPageStart = false;
                    this.newLine(textInfo);
                    break;
                }
                case 'm': {
                    if (parsed.length != 3) break;
                    keepItem = true;
                    break;
                }
                case 'p': {
                    atPageStart = true;
                    this.newPage(textInfo);
                    break;
                }
                case 'v': {
                    // Moves the cursor down and stretches the current line's height to cover the
                    // skip.
                    textInfo[1] += parsed[1];
                    int bottom = textInfo[1] - textInfo[3];
                    if (textInfo[4] < bottom) {
                        textInfo[4] = bottom;
                    }
                    break;
                }
            }
            // Only c, f, m and well-formed a records are stored; d, h, v, l and p only change the
            // cursor or add break records.
            if (keepItem) {
                this.items.addElement(parsed);
            }
            if (resume < token.length()) {
                atPageStart = false;
                this.wrapText(token.substring(resume), textInfo);
            }
            parsed = null;
        }
        // Closes the last line and ends with a page record, so every text item is followed by a
        // break.
        this.newPage(textInfo);
        paragraphs.removeAllElements();
        paragraphs = null;
        // Page record: [0] first item index, [1] to [3] face, style and size, [4] item count, [5]
        // color, [6] outline style and [7] outline color. The next page's record is filled in
        // while the current page is scanned.
        int[] pageInfo = new int[8];
        int[] defaultFont = new int[8];
        defaultFont[3] = Font.SIZE_SMALL;
        pageInfo[3] = Font.SIZE_SMALL;
        this.pages.addElement(pageInfo);
        int accumulatedHeight = 0;
        int lastBreakHeight = 0;
        int itemCount = 0;
        for (int ii = 0; ii < this.items.size(); ++ii) {
            int[] item = (int[])this.items.elementAt(ii);
            ++itemCount;
            switch (item[0]) {
                case TAG_BREAK:
                case TAG_PAGE: {
                    boolean isPage = item[0] == TAG_PAGE;
                    // A page break that directly follows the previous boundary is dropped without
                    // opening an empty page.
                    if (isPage && itemCount == 1) {
                        itemCount = 0;
                        break;
                    }
                    // A break record describes the line after it, so line heights add up until one
                    // overflows; with pageHeight 100 and 13-pixel lines the eighth line reaches
                    // 104, so it opens the next page and the count restarts at 13.
                    if (isPage || (accumulatedHeight += item[2]) > this.pageHeight) {
                        lastBreakHeight = item[1];
                        pageInfo[4] += itemCount;
                        itemCount = 0;
                        if (ii < this.items.size() - 1) {
                            this.pages.addElement(defaultFont);
                        }
                        pageInfo = defaultFont;
                        pageInfo[0] = ii + 1;
                        defaultFont = new int[8];
                        // Copies entries 1 to 7 into the record for the page after, carrying the
                        // starting style forward.
                        for (int k = 8; --k >= 1; defaultFont[k] = pageInfo[k]) {}
                        accumulatedHeight = isPage ? 0 : item[2];
                        break;
                    }
                    if (!isPage) {
                        pageInfo[4] += itemCount;
                    }
                    itemCount = 0;
                    break;
                }
                case TAG_TEXT:
                case TAG_IMAGE: {
                    // Makes y relative to the top of the item's page, using the top of the line
                    // that opened that page.
                    item[2] -= lastBreakHeight;
                    break;
                }
                case TAG_COLOR: {
                    // Style changes on this page become the starting style of the next page.
                    defaultFont[5] = item[1];
                    break;
                }
                case TAG_FONT: {
                    defaultFont[1] = item[1];
                    defaultFont[2] = item[2];
                    defaultFont[3] = item[3];
                    break;
                }
                case TAG_OUTLINE: {
                    defaultFont[6] = item[1];
                    defaultFont[7] = item[2];
                    break;
                }
            }
        }
    }

    /** Returns whether the current page is the last generated page. */
    public boolean isLastPage() {
        // A page counts as the first or last only when no scroll between pages is in progress.
        return this.pageOffset == 0 && this.pageIndex == this.pages.size() - 1;
    }

    /** Returns whether the current page is the first generated page. */
    public boolean isFirstPage() {
        return this.pageOffset == 0 && this.pageIndex == 0;
    }

    /** Moves to the next or previous page, clearing any partial offset. */
    public void movePage(boolean forward) {
        // Going back while partly scrolled only snaps to the upper page, because pageIndex already
        // names it.
        if (forward) {
            if (this.pageIndex < this.pages.size() - 1) {
                ++this.pageIndex;
            }
        } else if (this.pageIndex > 0 && this.pageOffset == 0) {
            --this.pageIndex;
        }
        this.pageOffset = 0;
    }

    /** Scrolls through the virtual page stream by {@code amount} pixels. */
    public void scroll(int amount) {
        // Positive amounts move down: the offset falls until it reaches -pageHeight, then the next
        // page shows at offset 0. Going up from offset 0 on page 2 by 10 with pageHeight 120 shows
        // page 1 at offset -110.
        if (amount == 0) return;
        if (amount > 0) {
            if (this.pageIndex == this.pages.size() - 1) return;
            this.pageOffset -= amount;
            if (this.pageOffset <= -this.pageHeight) {
                this.pageOffset = 0;
                ++this.pageIndex;
            }
        } else {
            if (this.pageIndex == 0 && this.pageOffset == 0) return;
            this.pageOffset -= amount;
            if (this.pageOffset >= 0) {
                --this.pageIndex;
                if (this.pageIndex < 0) {
                    this.pageIndex = 0;
                    this.pageOffset = 0;
                } else {
                    this.pageOffset -= this.pageHeight;
                }
            }
        }
    }

    /** Draws the current page at the specified clip origin. */
    public void paint(Graphics g, int x, int y) {
        if (this.texts.size() <= 0) return;
        int textColor = 0;
        int shadowStyle = 0;
        int shadowColor = 0;
        int originY = y;
        y += this.pageOffset;
        g.setClip(x, originY, this.pageWidth, this.pageHeight);
        Sprite.setClipArea(x, originY, this.pageWidth, this.pageHeight);
        // While scrolling, the next page is drawn a full pageHeight below the current one.
        int passes = this.pageOffset < 0 ? 2 : 1;
        for (int pass = 0; pass < passes; ++pass) {
            int[] pageInfo = (int[])this.pages.elementAt(this.pageIndex + pass);
            if (pass == 0) {
                // The first page starts from its recorded style; the second continues with
                // whatever style the first left.
                this.applyFont(pageInfo, null);
                g.setFont(this.font);
                textColor = pageInfo[5];
                g.setColor(textColor);
                shadowStyle = pageInfo[6];
                shadowColor = pageInfo[7];
            }
            int ii = pageInfo[0];
            int endIdx = ii + pageInfo[4];
            while (ii < endIdx) {
                int[] item = (int[])this.items.elementAt(ii);
                switch (item[0]) {
                    case TAG_TEXT: {
                        String text = (String)this.texts.elementAt(item[5]);
                        if (text.length() == 0) break;
                        int tx = x + item[1];
                        int ty = y + item[2];
                        // Each outline bit draws the text once in the outline color at one of the
                        // eight one-pixel neighbours, before the normal draw on top.
                        if (shadowStyle > 0) {
                            g.setColor(shadowColor);
                            if ((shadowStyle & 1) != 0) {
                                g.drawString(text, tx - 1, ty - 1, 0);
                            }
                            if ((shadowStyle & 2) != 0) {
                                g.drawString(text, tx, ty - 1, 0);
                            }
                            if ((shadowStyle & 4) != 0) {
                                g.drawString(text, tx + 1, ty - 1, 0);
                            }
                            if ((shadowStyle & 8) != 0) {
                                g.drawString(text, tx - 1, ty, 0);
                            }
                            if ((shadowStyle & 16) != 0) {
                                g.drawString(text, tx + 1, ty, 0);
                            }
                            if ((shadowStyle & 32) != 0) {
                                g.drawString(text, tx - 1, ty + 1, 0);
                            }
                            if ((shadowStyle & 64) != 0) {
                                g.drawString(text, tx, ty + 1, 0);
                            }
                            if ((shadowStyle & 128) != 0) {
                                g.drawString(text, tx + 1, ty + 1, 0);
                            }
                            g.setColor(textColor);
                        }
                        g.drawString(text, tx, ty, 0);
                        text = null;
                        break;
                    }
                    case TAG_IMAGE: {
                        if (this.images == null || item[3] < 0 || item[3] >= this.images.length || this.images[item[3]] == null)
                            break;
                        int ax = x + item[1];
                        int ay = y + item[2];
                        // item[5] is passed to draw and then incremented in the stored record, so
                        // it grows by one on each paint.
                        this.images[item[3]].draw(ax, ay, item[4], item[5]++, 0, g);
                        // Re-applies the page clip after the sprite call, so that later text is
                        // still cut to the page.
                        g.setClip(x, originY, this.pageWidth, this.pageHeight);
                        break;
                    }
                    case TAG_COLOR: {
                        textColor = item[1];
                        g.setColor(textColor);
                        break;
                    }
                    case TAG_FONT: {
                        this.applyFont(item, null);
                        g.setFont(this.font);
                        break;
                    }
                    case TAG_OUTLINE: {
                        shadowStyle = item[1];
                        shadowColor = item[2];
                        break;
                    }
                }
                ++ii;
                item = null;
            }
            y += this.pageHeight;
        }
    }

    /** Supplies the sprites referenced by {@code a(...)} items. */
    public void setImages(Sprite[] images) { this.images = images; }

    private void addText(String text, int[] state) {
        // Records where the new text item sits so that newLine can align the line later.
        state[8 + ++state[8]] = this.items.size();
        this.items.addElement(new int[] { TAG_TEXT, state[0], state[1], state[2], this.font.stringWidth(text), this.texts.size() });
        this.texts.addElement(text);
        this.applyFont(null, state);
    }

    private int[] parseTag(String token) {
        int open;
        // A tag needs '(' right after the tag letter and a later ')'. The result is the tag
        // followed by one slot per comma-separated value; f(0,1,16) gives {'f', 0, 1, 16}, and a
        // bad number becomes 0.
        if ((open = token.indexOf(OPEN_PAREN)) != 1) return null;
        int close;
        if ((close = token.indexOf(CLOSE_PAREN, 2)) < 0) return null;
        char tag = token.charAt(0);
        // 'a' gets one extra trailing slot that stays 0; paint uses it as a counter.
        int expectedArgs = tag == 'a' ? 3 : 2;
        String args = token.substring(2, close);
        for (int comma = 0; (comma = args.indexOf(COMMA, comma)) >= 0; comma++) {
            ++expectedArgs;
        }
        int[] nums = new int[expectedArgs];
        nums[0] = tag;
        int idx = 1;
        int comma;
        for (int start = 0; (comma = args.indexOf(COMMA, start)) >= 0; start = comma + 1) {
            // An empty field between two commas reads as 0.
            nums[idx++] = start == comma ? 0 : this.parseInt(args.substring(start, comma));
        }
        nums[idx] = this.parseInt(args.substring(args.lastIndexOf(COMMA) + 1));
        return nums;
    }

    private int parseInt(String text) {
        int n;
        try {
            n = Integer.parseInt(text);
        } catch (Exception e) {
            n = 0;
        }
        return n;
    }

    private void newLine(int[] state) {
        // The break record goes before this line's items, or at the end when the line has no text.
        // The cursor then moves down to a fresh line sized to the current font.
        this.items.insertElementAt(new int[] { TAG_BREAK, state[3], state[4] }, state[8] == 0 ? this.items.size() : state[7]);
        state[0] = 0;
        state[1] = state[3] + state[4];
        state[3] = state[1];
        state[5] = state[4] = this.font.getHeight() + 1;
        ++state[2];
        state[7] = this.items.size();
        if (state[6] == 0) {
            state[8] = 0;
        }
        // Left-aligned lines stop here; otherwise every text item on the line is shifted.
        if (state[8] == 0) return;
        int end = state[8];
        state[8] = 0;
        int[][] lineItems = new int[end][];
        // The +1 accounts for the break record just inserted in front of the line's items.
        for (int k = end; --k >= 0; lineItems[k] = (int[])this.items.elementAt(state[k + 8 + 1] + 1)) {}
        // The shift is the space left after the last item; for page width 100 and a last item
        // ending at 70, right alignment adds 30 to each x and centering adds 15.
        int shift = this.pageWidth - (lineItems[end - 1][1] + lineItems[end - 1][4]);
        if (state[6] == 1) {
            shift >>= 1;
        }
        for (int k = end; --k >= 0; lineItems[k][1] += shift) {}
        lineItems = null;
    }

    private void newPage(int[] state) {
        this.newLine(state);
        // ++state[7] puts the first break of the next page after this page record.
        this.items.addElement(new int[] { TAG_PAGE, state[1] });
        ++state[7];
    }

    private void applyFont(int[] spec, int[] state) {
        if (spec != null) {
            // A null spec keeps the current font and only updates the line height.
            this.font = Font.getFont(spec[1], spec[2], spec[3]);
            this.avgCharWidth = this.font.stringWidth("New");
            if (state != null) {
                state[5] = this.font.getHeight() + 1;
            }
        }
        if (state != null) {
            // Grows the line height to cover the cursor's y offset plus the font height.
            int yMax = state[1] - state[3] + state[5];
            if (state[4] < yMax) {
                state[4] = yMax;
            }
        }
    }

    private void wrapText(String text, int[] state) {
        int charIdx = 0;
        int count = 0;
        int length = text.length();
        if (length == 0) return;
        // If not even the first character fits in what is left of the line, wrapping starts on a
        // new line.
        if (this.font.substringWidth(text, 0, 1) > this.pageWidth - state[0]) {
            this.newLine(state);
        }
        while (charIdx < length) {
            int availWidth = this.pageWidth - state[0];
            // Guesses the count from the width of "New", then fixes it by measuring as in
            // PagedText.wrap.
            count = availWidth / this.avgCharWidth;
            if (count > length - charIdx) {
                count = length - charIdx;
            }
            int measure = this.font.substringWidth(text, charIdx, count);
            if (measure > availWidth) {
                do {
                    --count;
                } while (this.font.substringWidth(text, charIdx, count) > availWidth);
            } else if (measure < availWidth) {
                while (true) {
                    ++count;
                    if (count > length - charIdx) {
                        count = length - charIdx + 1;
                    } else if (this.font.substringWidth(text, charIdx, count) <= availWidth) {
                        continue;
                    }
                    --count;
                    break;
                }
            }
            this.addText(text.substring(charIdx, charIdx + count), state);
            // Only the final piece leaves the line open, advancing x so that following text
            // continues beside it; every other piece ends its line.
            if (charIdx + count == length) {
                state[0] += this.font.substringWidth(text, charIdx, count);
            } else {
                this.newLine(state);
            }
            charIdx += count;
        }
    }
}
