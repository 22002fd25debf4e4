/*
 * Lays out and draws a small HTML-like page on a MIDP canvas, and handles focus movement,
 * scrolling and activation of its links and form controls. layoutContent consumes rawLines, one
 * trimmed tag or text run per element, and builds positioned render items, inclusive link ranges
 * over those items, forms, div background bands and a queue of images to fetch. drawPage paints
 * the band between scrollY and visibleBottom, and moveUp, moveDown, pageUp and pageDown shift that
 * band and the selected link. Images are fetched one at a time: layoutContent requests the first,
 * and each onImageLoaded stores its result and requests the next. Most page state is static and is
 * reset by the constructor, so the static initializer or staticClinitSuperClone must have run
 * first.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.quavovia.Roshan.GraphicsUtil2;
import com.quavovia.Roshan.MainCanvas3;
import com.quavovia.Roshan.RefreshTask;
import com.quavovia.Roshan.StringTable;

import calrarel.CalraRel;

/**
 * Per-instance fields hold the scroll band, background and refresh timer. Page content (items,
 * links, forms, image queue, history) sits in static fields, so it belongs to whichever instance
 * last ran the constructor or layoutContent.
 */
public final class HtmlParser
{
    /**
     * Created together in startRefresh and cleared together in stopRefresh; drawPage starts a
     * refresh when refreshing is set but no timer exists yet.
     */
    private Timer refreshTimer = null;
    private RefreshTask refreshTask = null;
    /**
     * Font read from the canvas font holder in the static initializer; the constructor needs it to
     * compute lineHeight.
     */
    private static Font baseFont;
    /**
     * Base font height plus 2; it sizes the status strip at the bottom of the screen and is
     * subtracted from viewHeight for linesPerPage.
     */
    private static int fontLineHeight;
    /**
     * Canvas width less a 4-pixel margin on each side; text wrapping, control widths and image
     * placement all compare against it.
     */
    private static int contentWidth;
    /**
     * Height of the scrolling area in layout pixels; pageUp and pageDown move by this amount and
     * the two scroll thresholds are fractions of it.
     */
    private static int viewHeight;
    /**
     * Screen y that corresponds to layout y 0; drawPage puts every item at topOffset + top -
     * scrollY.
     */
    private static int topOffset;
    /**
     * Widest declared image plus twice its hspace, reset at the start of each layout; drawPage
     * shows a horizontal scrollbar when it exceeds contentWidth.
     */
    private static int maxImageWidth;
    public static int linesPerPage;
    /**
     * scrollY and visibleBottom bound the visible band of layout y; most scroll steps move both by
     * the same amount, so the band keeps its height.
     */
    private int scrollY = 0;
    private int visibleBottom = 0;
    private int lastScroll = 0;
    /**
     * Bottom of the laid-out content, advanced at row breaks, controls and image placement;
     * scrolling stops when visibleBottom reaches it.
     */
    private int contentHeight = 0;
    /**
     * Set to two fifths of viewHeight; moveUp selects the previous link without scrolling when its
     * top lies below scrollY plus this value.
     */
    private static int scrollUpThreshold;
    /**
     * Set to three fifths of viewHeight; moveDown selects the next link without scrolling when its
     * top lies above scrollY plus this value.
     */
    private static int scrollDownThreshold;
    /**
     * Index into links of the focused link, or -1 when nothing is focused; layoutContent sets it
     * to 0 when the page has any link.
     */
    public static int selectedLink;
    /**
     * Base font height plus 2; the height of every single-row control and the unit for textarea
     * rows.
     */
    public static int lineHeight;
    public static String title;
    /**
     * Text for the bottom strip; drawPage sets it from the focused item and the scroll methods
     * clear it.
     */
    public static String statusText;
    /**
     * Page background as 0xRRGGBB, white by default; replaced by a body bgcolor and reset to white
     * at each layout.
     */
    private int backgroundColor = 16777215;
    /**
     * Filled by onImageLoaded for a queue entry whose item index is -1, which is what a body
     * background attribute queues.
     */
    private Image backgroundImage;
    private boolean stretchedBackground = false;
    /**
     * Input to layoutContent: one trimmed line per element, each either a single tag such as
     * "<br>" or a run of text; layoutContent sets each element to null as it reads it.
     */
    public static Vector rawLines;
    /**
     * LinkRange entries; start and end are inclusive indexes into items, so one anchor can span
     * several wrapped text items.
     */
    private static Vector links;
    /**
     * Image fetch queue of ResourceRef entries; attribute 1 holds the URL and attribute 2 the
     * index of the image item in items, or -1 for the page background.
     */
    private static Vector backgrounds;
    /**
     * RenderItem list in layout order; type 1 is text, 7 anchor text, 2 button, 3 checkbox, 4 text
     * input, 5 image, 6 select and 8 textarea.
     */
    public static Vector items;
    /**
     * The form being built between a form open tag and </form>; controls created meanwhile
     * register their item indexes with it.
     */
    private static RequestBuilder currentForm;
    /**
     * Closed forms in document order; a button's formIndex is the position its form takes here.
     */
    private static Vector forms;
    /**
     * Slot bands for div backgrounds; posY is the band's top, height its absolute bottom y and
     * width its absolute right x.
     */
    private static Vector highlightRects;
    private MainCanvas3 owner;
    private StringTable listener;
    /**
     * Icon index for the refresh spinner; drawPage cycles it through 28 to 31, one step per call.
     */
    private int spinnerFrame = 28;
    public boolean refreshing = false;
    /**
     * Recorded by startRefresh and cleared by stopRefresh; nothing shown here reads it.
     */
    public boolean autoRefresh = false;
    /**
     * Base for resolving relative link hrefs and form actions.
     */
    public static String baseUrl;
    /**
     * Navigation history of String[] {path, title} pairs, newest last.
     */
    public static Vector history;
    /**
     * Menu under construction between a menu open tag and </menu>; closed menus are appended to
     * menus.
     */
    public static MenuList currentMenu;
    public static Vector menus;
    /**
     * Set when a style tag carries a midletTheme attribute; switches text, link, selection and
     * background colors to theme colors.
     */
    private boolean themed = false;

    /**
     * Drops all history entries by replacing the vector rather than clearing it.
     */
    public static void clearHistory()
    {
        history = new Vector();
    }

    /**
     * Splits the inside of one tag into attribute strings such as name="q". Tokens are cut at
     * spaces and glued back together with single spaces until the running weight from
     * GraphicsUtil2.weight is even, so a quoted value holding spaces stays in one string. The tag
     * name itself is also returned as an element, and callers simply find no matching prefix for
     * it. A trailing piece whose weight never turns even is dropped.
     */
    public static Vector parseTagAttributes(String data)
    {
        String text = data;

        // Collapsing "= " keeps name= "x" as one token, so the fixed offsets used by callers still
        // line up.
        text = GraphicsUtil2.replace(text, "= ", "=");
        text = GraphicsUtil2.replace(text, "<", "");
        // Turning "/>" into ">" before ">" is removed means a self-closing tag loses its slash
        // together with the bracket.
        text = GraphicsUtil2.replace(text, "/>", ">");
        text = GraphicsUtil2.replace(text, ">", "");

        Vector results = new Vector(1);

        String s = "";

        String c = null; // current item

        // Token numbering starts at 1 here; the loop ends when token returns null.
        int i = 1;
        int weight = 0;
        while ((c = GraphicsUtil2.token(text, i, ' ', true)) != null)
        {
            weight = weight + GraphicsUtil2.weight(c);

            if (s.length() > 0)
            {
                s = s + " " + c;
            } else
            {
                s = c;
            }

            // an attribute is complete once its quotes are balanced
            if (weight % 2 == 0)
            {
                // A complete attribute is stored and the buffer restarts empty for the next one.
                results.addElement(s);
                s = "";
            }

            i++;
        }

        return results;
    }

    /**
     * Clears all shared page state for a new page and derives line metrics from baseFont and
     * viewHeight. baseFont must be set, so the static initializer or staticClinitSuperClone must
     * have run since the last staticSuperCleaningRoutine, or getHeight throws a
     * NullPointerException.
     */
    public HtmlParser(MainCanvas3 o, StringTable l)
    {
        owner = o;
        listener = l;
        // rawLines is replaced too, so lines must be added after construction and before
        // layoutContent.
        rawLines = new Vector();
        links = new Vector();
        highlightRects = new Vector();
        backgrounds = new Vector();
        selectedLink = -1;
        currentForm = null;
        forms = new Vector();
        items = new Vector();

        title = "";
        lineHeight = baseFont.getHeight() + 2;
        // With viewHeight 200 the down threshold is 200 / 5 * 3 = 120 and the up threshold (200 /
        // 5) << 1 = 80.
        scrollDownThreshold = (viewHeight / 5) * 3;
        scrollUpThreshold = (viewHeight / 5) << 1;
        // With viewHeight 200, fontLineHeight 14 and lineHeight 14 this gives (200 - 14) / 14 = 13
        // lines.
        linesPerPage = (viewHeight - fontLineHeight) / lineHeight;
    }

    /**
     * Runs a single pass over rawLines and turns tags and text into positioned items, link ranges,
     * forms, menus, div bands and queued images, then requests the first image and a repaint.
     * Graphics g serves only as font and color state: tags change its font and color, and text
     * items capture that state as they are created. Layout state such as the pen position, row
     * height and active float lives in locals, so every page must go through one complete pass.
     */
    public final void layoutContent(Graphics g)
    {
        // Locking items keeps onImageLoaded from storing images while the item list is being
        // rebuilt.
        synchronized (items)
        {
            this.scrollY = 0;
            this.visibleBottom = 0;
            this.backgroundColor = 16777215;
            // pageCount counts queued images during layout and pageIndex becomes the 1-based
            // position of the image being fetched.
            MainCanvas3.pageCount = 0;
            MainCanvas3.pageIndex = 0;

            items.removeAllElements();
            selectedLink = -1;

            // currentX is where the next word would start; xOffset is where the pending text item
            // will be placed.
            int currentX = 4; // running x position on the current row
            int xOffset = 4; // left boundary of the current row
            int textColor = 0;
            int spanColor = 0;
            // -1 means no div color or div background is active.
            int divColor = -1;
            int divBackground = -1;
            // currentY is the top of the current row; rowHeight grows to the tallest font used on
            // the row.
            int currentY = 0;
            int rowHeight = 0;
            // Nonzero between center open and close tags; rows finished meanwhile are shifted
            // right.
            int center = 0;
            int imageHeight = 0;
            int imageWidth = 0;
            // floatBottom is the layout y where a floating image ends, and floatRight the x where
            // text beside it starts; rows above floatBottom start at floatRight.
            int floatBottom = 0;
            int floatRight = 0;
            String mediaHref = null;
            String menuType = "";
            String menuTitle = "";
            String menuLabel = "";
            // inSelect routes text lines into option labels; inAnchor makes text items type 7
            // instead of 1.
            int inSelect = 0;
            int inAnchor = 0;
            // Nonzero only while a div with a background color is open; text rows then record Slot
            // bands.
            int divArea = 0;

            maxImageWidth = 0;

            menus = new Vector();

            this.themed = false;

            // MIDP constants: proportional face (64), plain style (0), small size (8), the base
            // style every closing tag returns to.
            g.setFont(Font.getFont(64, 0, 8));
            g.setColor(0);

            // The navigation and activation methods lock this same object, so they never see
            // half-built links or items.
            synchronized (this)
            {
                // skipLine drops the next line that reaches the generic branch; captureText stores
                // the next text line in currentLine instead of laying it out.
                int skipLine = 0;
                int captureText = 0;
                String text = "";
                String currentLine = null;
                LinkRange linkRange = null;
                Slot slot = null;
                currentForm = null;
                SelectionList selectList = null;
                KeyValuePair optionPair = null;
                TextAreaField textArea = null;

                lines: for (int lineIndex = 0; lineIndex < rawLines.size(); lineIndex++)
                {
                    String c = ((String) rawLines.elementAt(lineIndex));
                    // Each element is released as soon as it is read, so a second pass over the
                    // same vector would find only nulls.
                    rawLines.setElementAt(null, lineIndex);
                    c = c.trim();

                    // Blank lines are skipped, so whitespace between tags never produces text
                    // items.
                    if (c.length() == 0)
                    {
                        continue lines;
                    }

                    // These closing tags clear a pending skip so the line after them is laid out
                    // normally.
                    if (c.endsWith("</html>") || c.equals("</head>") || c.equals("</body>") || c.equals("</style>"))
                    {
                        skipLine = 0;
                    } else if (c.equals("<html>"))
                    {
                        // After <html> the next line that reaches the generic branch is dropped
                        // once.
                        skipLine = 1;
                    } else if (c.equals("<title>"))
                    {
                        captureText = 1;
                    } else if (c.equals("</title>"))
                    {
                        // Each captured line overwrites currentLine, so the title is the last text
                        // line seen before </title>.
                        title = currentLine;
                        currentLine = null;
                        captureText = 0;
                    } else if (c.equals("</textarea>"))
                    {
                        // Needs the TextAreaField created by the matching open tag; its captured
                        // text becomes the initial value.
                        textArea.value = currentLine;
                        currentLine = null;
                        captureText = 0;
                        // fall back to the field name as hint
                        if (textArea.hint == null)
                        {
                            textArea.hint = textArea.name;
                        }

                        // The link range for this textarea was registered at the open tag with
                        // index items.size(); captured text adds no items, so this item lands at
                        // that same index.
                        RenderItem item = new RenderItem();
                        item.textArea = textArea;
                        item.type = 8;
                        item.left = 2;
                        item.top = currentY;
                        item.right = textArea.width + 2;
                        // The box is rows times lineHeight tall; with 3 rows and lineHeight 14 it
                        // spans 42 pixels and the pen moves down by the same amount.
                        item.bottom = currentY + textArea.rows * lineHeight;
                        items.addElement(item);

                        currentY = currentY + textArea.rows * lineHeight;
                        textArea = null;
                    } else if (c.equals("<b>") || c.equals("<strong>") || c.equals("<em>"))
                    {
                        // Bold (style 1) in small size; <big> uses bold in large size (16), <u>
                        // underlined (4) and <i> italic (2).
                        g.setFont(Font.getFont(64, 1, 8));
                    } else if (c.equals("<big>"))
                    {
                        g.setFont(Font.getFont(64, 1, 16));
                    } else if (c.equals("<u>"))
                    {
                        g.setFont(Font.getFont(64, 4, 8));
                    } else if (c.equals("</u>") || c.equals("</i>") || c.equals("</b>") || c.equals("</big>") || c.equals(
                            "</small>") || c.equals("<small>") || c.equals("</strong>") || c.equals("</em>"))
                    {
                        // Closing a style restores the div text color inside a colored div,
                        // otherwise the paragraph color, and returns to the base font.
                        if (divArea != 0 && divColor != -1)
                        {
                            g.setColor(divColor);
                        } else
                        {
                            g.setColor(textColor);
                        }
                        g.setFont(Font.getFont(64, 0, 8));
                    } else if (c.equals("<i>"))
                    {
                        g.setFont(Font.getFont(64, 2, 8));
                    } else if (c.equals("<center>"))
                    {
                        center = 1;
                    } else if (c.equals("</center>"))
                    {
                        // shift the text items of the current row to the middle
                        for (int ii = items.size() - 1; center != 0 && ii >= 0 && ((((RenderItem) items.elementAt(ii)).type ==
                                                                                   1) || ((RenderItem) items.elementAt(
                                ii)).type == 7) && ((RenderItem) items.elementAt(ii)).top == currentY; ii--)
                        {
                            ((RenderItem) items.elementAt(ii)).left =
                            ((RenderItem) items.elementAt(ii)).left + ((contentWidth - currentX) / 2);
                        }
                        center = 0;
                    } else if (c.equals("</form>"))
                    {
                        // A button's formIndex was taken from forms.size() before this append, so
                        // it matches this form's position.
                        forms.addElement(currentForm);
                        currentForm = null;
                    } else if (c.equals("</div>"))
                    {
                        // Leaving a div ends band recording and restores the paragraph color.
                        divArea = 0;
                        divBackground = -1;
                        divColor = -1;
                        g.setColor(textColor);
                    } else if (c.equals("</p>"))
                    {
                        // A paragraph end starts a fresh row at the left margin, below the row or
                        // below a floating image, whichever is lower, and clears the float.
                        xOffset = 4;
                        currentX = 4;

                        // set the current Y using a constant or an image border
                        if (floatBottom > 0 && floatBottom > currentY + rowHeight)
                            {currentY = floatBottom;}
                        else
                            {currentY = currentY + rowHeight;}
                        contentHeight = currentY;

                        // The next row's height starts at the current font's height.
                        rowHeight = g.getFont().getHeight();
                        imageHeight = 0;
                        floatBottom = 0;

                        if (themed)
                        {
                            textColor = GraphicsUtil2.themeColor(120);
                        } else
                        {
                            textColor = 0;
                        }

                        g.setColor(textColor);
                    } else if (c.equals("</a>"))
                    {
                        // Removes underline while keeping the current size, then closes the range
                        // at the last item added inside the anchor.
                        g.setFont(Font.getFont(64, 0, g.getFont().getSize()));
                        g.setColor(textColor);

                        linkRange.end = items.size() - 1;
                        links.addElement(linkRange);
                        linkRange = null;
                        mediaHref = null;
                        inAnchor = 0;
                    } else if (c.equals("</span>"))
                    {
                        // Plain style at the current size, then the div or paragraph color,
                        // undoing a span's color.
                        g.setFont(Font.getFont(64, 0, g.getFont().getSize()));
                        if (divArea != 0 && divColor != -1)
                        {
                            g.setColor(divColor);
                        } else
                        {
                            g.setColor(textColor);
                        }
                    } else
                    {
                        // Checked before the other cases; </menu> then continues into the
                        // closing-tag branch below, where it matches nothing further.
                        if (c.equals("</menu>") && currentMenu != null)
                        {
                            menus.addElement(currentMenu);
                            currentMenu = null;
                        }

                        if (skipLine != 0)
                        {
                            skipLine = 0;
                        } else if (captureText != 0)
                        {
                            currentLine = c;
                        } else if (c.equals("<br>"))
                        {
                            // has the float been terminated ?
                            if (currentY + rowHeight < floatBottom)
                            {
                                // do not terminate the float style
                                currentX = floatRight;
                                xOffset = floatRight;
                            } else
                            {
                                currentX = 4;
                                xOffset = 4;
                            }
                            currentY = currentY + rowHeight;
                            rowHeight = g.getFont().getHeight();
                            contentHeight = currentY;
                        } else if (c.startsWith("</"))
                        {
                            // add the new content into the options vector
                            if (c.equals("</option>"))
                            {
                                // Appends the option built since its open tag, whose key came from
                                // the text line that followed it.
                                selectList.items.addElement(optionPair);
                                optionPair = null;
                            } else if (c.equals("</select>"))
                            {
                                // Closing a select makes one focusable item of width
                                // selectList.width and moves to the next row, clearing any float.
                                inSelect = 0;
                                selectList.jumpToSelected();
                                linkRange = new LinkRange(items.size(), items.size());
                                links.addElement(linkRange);

                                if (currentForm != null)
                                    {currentForm.addIndex(items.size());}

                                RenderItem item = new RenderItem();
                                item.selectionList = selectList;
                                item.type = 6;
                                item.left = xOffset;
                                item.top = currentY;
                                item.right = xOffset + selectList.width;
                                item.bottom = currentY + lineHeight;
                                items.addElement(item);

                                selectList = null;
                                xOffset = 4;
                                currentX = 4;
                                currentY = currentY + lineHeight;
                                contentHeight = currentY;
                                rowHeight = g.getFont().getHeight();
                                imageHeight = 0;
                                floatBottom = 0;
                            }
                        } else if (c.startsWith("<"))
                        {
                            // Attribute values below are cut with fixed offsets: the prefix plus
                            // its opening quote is skipped and the last character, the closing
                            // quote, is dropped.
                            Vector attrs = parseTagAttributes(c);

                            if (c.startsWith("<textarea"))
                            {
                                // Opens a textarea; captureText makes the following text line its
                                // value.
                                textArea = new TextAreaField();
                                captureText = 1;
                                for (int ii = 0; ii < attrs.size(); ii++)
                                {
                                    String data = ((String) attrs.elementAt(ii));
                                    if (data.toLowerCase().startsWith("name="))
                                    {
                                        // For name="q" the string is 8 characters long, so
                                        // substring(6, 7) yields q.
                                        textArea.name = data.substring(6, data.length() - 1);
                                    } else if (data.toLowerCase().startsWith("rows="))
                                    {
                                        textArea.rows = Integer.parseInt(data.substring(6, data.length() - 1));
                                    } else if (data.toLowerCase().startsWith("cols="))
                                    {
                                        // Only cols 5, 7 and 10 set a width; with contentWidth 168
                                        // these give 84, 42 * 3 = 126 and 164.
                                        int cols = Integer.parseInt(data.substring(6, data.length() - 1));
                                        if (cols == 5)
                                        {
                                            //  screen's half-size
                                            textArea.width = contentWidth / 2;
                                        } else if (cols == 7)
                                        {
                                            //  screen's three-quarter size
                                            textArea.width = contentWidth / 4 * 3;
                                        } else if (cols == 10)
                                        {
                                            //  full screen size
                                            textArea.width = contentWidth - 4;
                                        }
                                    } else if (data.toLowerCase().startsWith("alt="))
                                    {
                                        textArea.hint = data.substring(5, data.length() - 1);
                                    }
                                }

                                // Registered before the item exists, since the item is only added
                                // at </textarea>; the index still matches as no items come in
                                // between.
                                if (currentForm != null)
                                    {currentForm.addIndex(items.size());}

                                linkRange = new LinkRange(items.size(), items.size());
                                links.addElement(linkRange);
                            } else if (c.startsWith("<div"))
                            {
                                // Reads color, background-color and display from a style
                                // attribute, one semicolon-separated property per loop pass.
                                for (int ii = 0; ii < attrs.size(); ii++)
                                {
                                    String data = ((String) attrs.elementAt(ii));
                                    int pos = 0;
                                    if (data.toLowerCase().startsWith("style=\""))
                                    {
                                        // Strips style=" (7 characters) so each property starts
                                        // the remaining string.
                                        data = data.substring(7);

                                        do
                                        {
                                            data = data.trim();
                                            if (data.startsWith("color:"))
                                            {
                                                if ((pos = data.indexOf(";")) != -1)
                                                {
                                                    // color: is 6 characters, so the value runs from
                                                    // index 6 up to the semicolon; the rest of the
                                                    // string moves past it.
                                                    divColor = GraphicsUtil2.parseColor(data.substring(6, pos));
                                                    data = data.substring(pos + 1, data.length());
                                                } else
                                                {
                                                    // The last property has no semicolon; its value ends
                                                    // before the closing quote.
                                                    divColor = GraphicsUtil2.parseColor(data.substring(6,
                                                            data.length() - 1));
                                                }
                                            } else if (data.startsWith("background-color:"))
                                            {
                                                if ((pos = data.indexOf(";")) != -1)
                                                {
                                                    // background-color: is 17 characters long.
                                                    divBackground = GraphicsUtil2.parseColor(data.substring(17, pos));
                                                    data = data.substring(pos + 1, data.length());
                                                } else
                                                {
                                                    divBackground = GraphicsUtil2.parseColor(
                                                            data.substring(17, data.length() - 1));
                                                }
                                            } else if (data.startsWith("display:"))
                                            {
                                                String display;
                                                if ((pos = data.indexOf(";")) != -1)
                                                {
                                                    display = data.substring(8, pos);
                                                    data = data.substring(pos + 1, data.length());
                                                } else
                                                {
                                                    display = data.substring(8, data.length() - 1);
                                                }
                                                display.equals("block");
                                            } else
                                            {
                                                // skip an unsupported property or the closing quote
                                                if ((pos = data.indexOf(";")) != -1)
                                                {
                                                    data = data.substring(pos + 1, data.length());
                                                }
                                            }

                                            try
                                            {
                                                Thread.sleep(200L);
                                            } catch (Exception e)
                                            {
                                            }
                                        } while (pos != -1);
                                    }
                                }

                                if (divColor != -1)
                                {
                                    g.setColor(divColor);
                                } else
                                {
                                    g.setColor(textColor);
                                }

                                // Band recording turns on only when a background color was given;
                                // a color alone just changes the pen.
                                if (divBackground != -1)
                                {
                                    divArea = 1;
                                }
                            } else if (c.startsWith("<body"))
                            {
                                // Body attributes set the page background color, queue a
                                // background image, or request stretching.
                                skipLine = 0;

                                for (int ii = 0; ii < attrs.size(); ii++)
                                {
                                    String data = ((String) attrs.elementAt(ii));
                                    if (data.toLowerCase().startsWith("bgcolor="))
                                    {
                                        // bgcolor=" is 9 characters, so the color text runs from
                                        // index 9 to before the closing quote.
                                        backgroundColor = GraphicsUtil2.parseColor(data.substring(
                                                9, data.length() - 1));
                                    } else if (data.toLowerCase().startsWith("background="))
                                    {
                                        // Item index -1 tells onImageLoaded to store the result as
                                        // the page background rather than on an item.
                                        ResourceRef ref = new ResourceRef((short) 999);
                                        ref.addAttribute(new ResourceAttr((short) 1,
                                                data.substring(12, data.length() - 1)));
                                        ref.addAttribute(new ResourceAttr((short) 2, -1));
                                        backgrounds.addElement(ref);
                                        MainCanvas3.pageCount += 1;
                                    } else if (data.toLowerCase().equals("stretched"))
                                    {
                                        // A bare stretched attribute, with no value, asks
                                        // drawBackground to stretch the image.
                                        stretchedBackground = true;
                                    }
                                }
                            } else if (c.startsWith("<p"))
                            {
                                // Each paragraph starts from the base or theme text color,
                                // overridden by a style color.
                                if (themed)
                                {
                                    textColor = GraphicsUtil2.themeColor(120);
                                } else
                                {
                                    textColor = 0;
                                }

                                for (int ii = 0; ii < attrs.size(); ii++)
                                {
                                    String data = ((String) attrs.elementAt(ii));
                                    if (data.toLowerCase().startsWith("style=\"color:"))
                                    {
                                        // style="color: is 13 characters, so style="color:#ff0000"
                                        // yields #ff0000 for parseColor.
                                        textColor = GraphicsUtil2.parseColor(data.substring(13,
                                                data.length() - 1));
                                    }
                                }

                                g.setColor(textColor);
                            } else if (c.startsWith("<span"))
                            {
                                // spanColor keeps the last parsed span color, so a span without a
                                // style attribute reuses it.
                                for (int ii = 0; ii < attrs.size(); ii++)
                                {
                                    String data = ((String) attrs.elementAt(ii));
                                    if (data.toLowerCase().startsWith("style=\"color:"))
                                    {
                                        spanColor = GraphicsUtil2.parseColor(data.substring(13,
                                                data.length() - 1));
                                    }
                                }
                                g.setColor(spanColor);
                            } else if (c.startsWith("<a"))
                            {
                                // Link text is blue (255) or the theme link color, underlined at
                                // the current size.
                                inAnchor = 1;
                                boolean audio = false;

                                if (themed)
                                {
                                    g.setColor(GraphicsUtil2.themeColor(61));
                                } else
                                {
                                    g.setColor(255);
                                }
                                g.setFont(Font.getFont(64, 4, g.getFont().getSize()));

                                for (int ii = 0; ii < attrs.size(); ii++)
                                {
                                    String data = ((String) attrs.elementAt(ii));
                                    if (data.toLowerCase().startsWith("href="))
                                    {
                                        // href=" is 6 characters; the URL is resolved against
                                        // baseUrl unless it starts with the one scheme prefix
                                        // handled separately.
                                        mediaHref = data.substring(6, data.length() - 1);
                                        if (!mediaHref.startsWith("mig33:"))
                                        {
                                            mediaHref = GraphicsUtil2.resolveUrl(mediaHref, baseUrl);
                                        }
                                        // A link ending in .wav, .mid or .mp3 plays audio when
                                        // activated instead of returning an address.
                                        if (mediaHref.endsWith(".wav") || mediaHref.endsWith(".mid") || mediaHref
                                                .endsWith(".mp3"))
                                            {audio = true;}
                                    }
                                }

                                // The range starts at the next item index; it is added to links
                                // and its end fixed at </a>.
                                linkRange = new LinkRange(items.size(), items.size());

                                if (audio)
                                {
                                    linkRange.audio = new AudioPlayerTask(mediaHref, this);
                                } else
                                {
                                    linkRange.href = mediaHref;
                                }
                            } else if (c.startsWith("<img"))
                            {
                                // Images get an item slot now and their pixels later from
                                // onImageLoaded.
                                String path = "";
                                int align = 0;
                                int floating = 0;
                                int vspace = 0;
                                int hspace = 0;
                                // The row height restarts at zero so text after the image sets it
                                // again.
                                rowHeight = 0;
                                imageWidth = 0;
                                imageHeight = 0;

                                for (int ii = 0; ii < attrs.size(); ii++)
                                {
                                    String data = ((String) attrs.elementAt(ii));
                                    if (data.toLowerCase().startsWith("src="))
                                    {
                                        path = data.substring(5, data.length() - 1);
                                    } else if (center == 0 && data.toLowerCase().startsWith("style=\"float:"))
                                    {
                                        floating = 1;

                                        if (data.toLowerCase().indexOf("right") != -1)
                                            {align = 2;}
                                    } else if (data.toLowerCase().startsWith("hspace="))
                                    {
                                        // hspace=" and vspace=" are 8 characters, width=" is 7;
                                        // parseSize keeps the previous value when the number
                                        // cannot be parsed.
                                        hspace = parseSize(data.substring(8, data.length() - 1), hspace);
                                    } else if (data.toLowerCase().startsWith("vspace="))
                                    {
                                        vspace = parseSize(data.substring(8, data.length() - 1), vspace);
                                    } else if (data.toLowerCase().startsWith("width="))
                                    {
                                        imageWidth = parseSize(data.substring(7, data.length() - 1), imageWidth);
                                    } else if (data.toLowerCase().startsWith("height="))
                                    {
                                        imageHeight = parseSize(data.substring(8, data.length() - 1), imageHeight);
                                    }
                                }

                                if (imageWidth > maxImageWidth)
                                    {maxImageWidth = imageWidth + hspace * 2;}

                                // The queued index is items.size(); each branch below adds exactly
                                // one item, so it names this image's item.
                                ResourceRef ref = new ResourceRef((short) 999);
                                ref.addAttribute(new ResourceAttr((short) 1, path));
                                ref.addAttribute(new ResourceAttr((short) 2, items.size()));
                                backgrounds.addElement(ref);

                                // place the new image into a set layout location
                                if (imageWidth > contentWidth)
                                {
                                    items.addElement(createImageItem(null, hspace + 4, currentY + vspace, 0, imageWidth,
                                                                     imageHeight));
                                    currentY = currentY + (imageHeight + vspace * 2);
                                } else if (imageWidth <= contentWidth / 2 && center == 0)
                                {
                                    items.addElement(createImageItem(null, hspace + 4, currentY + vspace,
                                                                     center != 0 ? 1 : align, imageWidth,
                                                                     imageHeight));
                                    if (floating != 0)
                                    {
                                        // following text flows beside the image
                                        floatBottom = currentY + imageHeight + vspace * 2;
                                        xOffset = floatRight = imageWidth + 4 + hspace * 2;
                                        currentX = floatRight;
                                    } else
                                    {
                                        currentY = currentY + (imageHeight + vspace * 2);
                                    }
                                } else // insert the image inline
                                {
                                    items.addElement(createImageItem(null, hspace + 4, currentY + vspace,
                                                                     center != 0 ? 1 : align, imageWidth,
                                                                     imageHeight));

                                    currentY = currentY + (imageHeight + vspace * 2);
                                }

                                // A float can end below currentY, so the content height takes the
                                // lower of the two.
                                contentHeight = currentY > floatBottom ? currentY : floatBottom;

                                MainCanvas3.pageCount += 1;
                            } else if (c.startsWith("<form"))
                            {
                                // Method defaults to get and is lowercased; the action is resolved
                                // against baseUrl.
                                String method = "get";
                                String action = "";

                                for (int ii = 0; ii < attrs.size(); ii++)
                                {
                                    String data = ((String) attrs.elementAt(ii));
                                    if (data.toLowerCase().startsWith("method="))
                                    {
                                        method = data.substring(8, data.length() - 1).toLowerCase();
                                    } else if (data.toLowerCase().startsWith("action="))
                                    {
                                        action = data.substring(8, data.length() - 1);
                                        action = GraphicsUtil2.resolveUrl(action, baseUrl);
                                    }
                                }

                                currentForm = new RequestBuilder(method, action);
                            } else if (c.startsWith("<input"))
                            {
                                // Input size defaults to 5, the half-width box.
                                String type = "";
                                String name = "";
                                String value = "";
                                String alt = "";
                                int size = 5;
                                boolean checked = false;

                                for (int ii = 0; ii < attrs.size(); ii++)
                                {
                                    String data = ((String) attrs.elementAt(ii));
                                    if (data.toLowerCase().startsWith("type="))
                                    {
                                        type = data.substring(6, data.length() - 1);
                                    } else if (data.toLowerCase().startsWith("name="))
                                    {
                                        name = data.substring(6, data.length() - 1);
                                    } else if (data.toLowerCase().startsWith("value="))
                                    {
                                        value = data.substring(7, data.length() - 1);
                                    } else if (data.toLowerCase().equals("checked"))
                                    {
                                        checked = true;
                                    } else if (data.toLowerCase().startsWith("alt="))
                                    {
                                        alt = data.substring(5, data.length() - 1);
                                    } else if (data.toLowerCase().startsWith("size="))
                                    {
                                        size = Integer.parseInt(data.substring(6, data.length() - 1));
                                    }
                                }

                                if (type.length() == 0)
                                {
                                    type = "text";
                                }

                                // Hidden fields only add a parameter to the open form; no item or
                                // link is created.
                                if (type.equals("hidden") && currentForm != null)
                                {
                                    currentForm.params.addElement(new HiddenField(name, value));
                                    continue lines;
                                }

                                // text and password become input boxes, submit and reset become
                                // buttons, checkbox becomes a tick box, and any other type adds
                                // nothing.
                                if (!type.equals("text") && !type.equals("password"))
                                {
                                    if (!type.equals("submit") && !type.equals("reset"))
                                    {
                                        if (type.equals("checkbox"))
                                        {
                                            // The checkbox takes a 12-pixel box at xOffset and
                                            // moves the pen to x 18 so its label text follows on
                                            // the same row.
                                            linkRange = new LinkRange(items.size(), items.size());
                                            links.addElement(linkRange);

                                            if (currentForm != null)
                                                {currentForm.addIndex(items.size());}

                                            RenderItem item = new RenderItem();
                                            item.option = new Option(name, checked);
                                            item.type = 3;
                                            item.left = xOffset;
                                            item.top = currentY;
                                            item.right = xOffset + 12;
                                            item.bottom = currentY + lineHeight;
                                            items.addElement(item);

                                            floatRight = 18;
                                            xOffset = 18;
                                            currentX = 18;
                                            // The row is at least 12 pixels tall to fit the box.
                                            rowHeight = g.getFont().getHeight() > 12 ? g.getFont().getHeight() : 12;
                                        }
                                        // Skips the shared row advance at the end of this branch,
                                        // keeping the label on the checkbox row.
                                        continue lines;
                                    }

                                    linkRange = new LinkRange(items.size(), items.size());
                                    links.addElement(linkRange);

                                    if (currentForm != null)
                                        {currentForm.addIndex(items.size());}

                                    // Button width is the pixel width of its value text in the
                                    // current font.
                                    int boxSize = g.getFont().stringWidth(value);

                                    RenderItem item = new RenderItem();
                                    item.button = new LabelBar(name, value);
                                    item.type = 2;
                                    // Points at the position the enclosing form takes in forms
                                    // once </form> appends it.
                                    item.formIndex = forms.size();
                                    item.left = xOffset;
                                    item.top = currentY;
                                    item.right = xOffset + boxSize;
                                    item.bottom = currentY + lineHeight;
                                    items.addElement(item);
                                } else
                                {
                                    boolean passwordField = false;

                                    if (type.equals("password"))
                                    {
                                        passwordField = true;
                                    }

                                    int boxSize;
                                    // size 5 gives half the content width, 7 three quarters,
                                    // anything else the full width less 4.
                                    if (size == 5)
                                    {
                                        //  screen's half-size
                                        boxSize = contentWidth / 2;
                                    } else if (size == 7)
                                    {
                                        //  screen's three-quarter size
                                        boxSize = contentWidth / 4 * 3;
                                    } else
                                    {
                                        boxSize = contentWidth - 4;
                                    }

                                    linkRange = new LinkRange(items.size(), items.size());
                                    links.addElement(linkRange);

                                    if (currentForm != null)
                                        {currentForm.addIndex(items.size());}

                                    RenderItem item = new RenderItem();
                                    // The field keeps the current pen color for drawing its value.
                                    item.inputField = new InputField(name, value, alt, passwordField, g.getColor());
                                    item.type = 4;
                                    item.left = xOffset;
                                    item.top = currentY;
                                    item.right = xOffset + boxSize;
                                    item.bottom = currentY + lineHeight;
                                    items.addElement(item);
                                }
                                // Every input and button takes a row of its own at the left
                                // margin.
                                xOffset = 4;
                                currentX = 4;

                                currentY = currentY + lineHeight;
                                contentHeight = currentY;
                                rowHeight = g.getFont().getHeight();
                            } else if (c.startsWith("<select"))
                            {
                                // Opens a select; the text lines that follow become option labels
                                // until </select>.
                                inSelect = 1;
                                int size = 5;
                                String name = "";

                                for (int ii = 0; ii < attrs.size(); ii++)
                                {
                                    String data = ((String) attrs.elementAt(ii));
                                    if (data.toLowerCase().startsWith("name="))
                                    {
                                        name = data.substring(6, data.length() - 1);
                                    } else if (data.toLowerCase().startsWith("size="))
                                    {
                                        size = Integer.parseInt(data.substring(6, data.length() - 1));
                                    }
                                }

                                int boxSize;
                                if (size == 5)
                                {
                                    //  screen's half-size
                                    boxSize = contentWidth / 2;
                                } else if (size == 7)
                                {
                                    //  screen's three-quarter size
                                    boxSize = contentWidth / 4 * 3;
                                } else
                                {
                                    boxSize = contentWidth - 4;
                                }

                                // The list starts at the current pen position with the current
                                // color; options are appended at each </option>.
                                selectList = new SelectionList(name, xOffset, currentY, 0, boxSize, null, g.getColor());
                                selectList.items = new Vector();
                            } else if (c.startsWith("<option"))
                            {
                                String value = "";

                                for (int ii = 0; ii < attrs.size(); ii++)
                                {
                                    String data = ((String) attrs.elementAt(ii));
                                    if (data.toLowerCase().startsWith("value="))
                                    {
                                        value = data.substring(7, data.length() - 1);
                                    } else if (data.toLowerCase().equals("selected"))
                                    {
                                        // Records the count of options appended so far, which is
                                        // the index this option gets at </option>.
                                        selectList.selected = selectList.items.size();
                                    }
                                }

                                // The key stays null until the next text line supplies the label.
                                optionPair = new KeyValuePair(null, value);
                            } else if (c.startsWith("<menu "))
                            {
                                for (int ii = 0; ii < attrs.size(); ii++)
                                {
                                    String data = ((String) attrs.elementAt(ii));
                                    if (data.toLowerCase().startsWith("type="))
                                    {
                                        menuType = data.substring(6, data.length() - 1);
                                    } else if (data.toLowerCase().startsWith("title="))
                                    {
                                        menuTitle = data.substring(7, data.length() - 1);
                                    } else if (data.toLowerCase().startsWith("label="))
                                    {
                                        menuLabel = data.substring(7, data.length() - 1);
                                    }
                                }
                                // Type, title and label are locals outside the line loop, so a
                                // later menu missing an attribute reuses the earlier value.
                                currentMenu = new MenuList(menuType, menuTitle, menuLabel);
                            } else if (c.startsWith("<menuitem"))
                            {
                                String label = null;
                                String href = null;

                                for (int ii = 0; ii < attrs.size(); ii++)
                                {
                                    String data = ((String) attrs.elementAt(ii));
                                    if (data.toLowerCase().startsWith("label="))
                                    {
                                        label = data.substring(7, data.length() - 1);
                                    } else if (data.toLowerCase().startsWith("href="))
                                    {
                                        href = data.substring(6, data.length() - 1);
                                    }
                                }

                                // Entries outside any open menu are dropped.
                                if (currentMenu != null)
                                {
                                    currentMenu.addEntry(label, href);
                                }
                            } else if (c.startsWith("<style"))
                            {
                                for (int ii = 0; ii < attrs.size(); ii++)
                                {
                                    String data = ((String) attrs.elementAt(ii));
                                    // The attribute is matched by name prefix only, with any value
                                    // ignored.
                                    if (data.startsWith("midletTheme"))
                                    {
                                        themed = true;

                                        textColor = GraphicsUtil2.themeColor(120);
                                        g.setColor(textColor);
                                    }
                                }
                            }
                        } else if (inSelect != 0)
                        {
                            // text inside a select is the option label
                            optionPair.key = c;
                        } else
                        {
                            if (c.indexOf('&') >= 0)
                            {
                                int start;
                                int end;

                                // numeric entities are shown as '*'
                                while ((start = c.indexOf("&#")) != -1)
                                {
                                    end = start;
                                    int length = c.length();
                                    for (int li = start; li < length; li++)
                                    {
                                        if (c.charAt(li) == ';')
                                        {
                                            end = li;
                                            break;
                                        }
                                    }

                                    if (start != end)
                                    {
                                        c = c.substring(0, start) + "*" + c.substring(end + 1);
                                    } else
                                    {
                                        break;
                                    }
                                }

                                c = GraphicsUtil2.replace(c, "&copy;", "(c)");
                                // &amp; is replaced before &lt; and &gt;, so &amp;lt; ends up as
                                // <.
                                c = GraphicsUtil2.replace(c, "&amp;", "&");
                                c = GraphicsUtil2.replace(c, "&lt;", "<");
                                c = GraphicsUtil2.replace(c, "&gt;", ">");
                                c = GraphicsUtil2.replace(c, "&nbsp;", " ");
                            }

                            // Splits at single spaces; "ab cd" gives ab and cd, and the part after
                            // the last space is added after the loop.
                            Vector words = new Vector();
                            int start = 0;
                            int space;

                            while (true)
                            {
                                if ((space = c.indexOf(" ", start)) > 0)
                                {
                                    words.addElement(c.substring(start, space));
                                } else if (space == 0)
                                {
                                    words.addElement(" ");
                                } else
                                {
                                    break;
                                }
                                start = space + 1;
                            }

                            if ((space == -1) && (start >= 0))
                            {
                                words.addElement(c.substring(start, c.length()));
                            }

                            // The row grows to the tallest font used on it.
                            rowHeight = rowHeight > g.getFont().getHeight() ? rowHeight : g.getFont().getHeight();

                            if (divArea != 0)
                            {
                                // Opens a band from the current pen x, or from x 0 when the row
                                // starts at the margin, so the band reaches the screen edge.
                                slot = new Slot(divBackground, (currentX == 4 ? 0 : currentX), currentY);
                            }

                            // Each word either joins the pending text on this row, starts it, is
                            // broken into pieces because it cannot fit any row, or flushes the
                            // pending text and wraps.
                            for (int ii = 0; ii < words.size(); ii++)
                            {
                                int wordWidth = g.getFont().stringWidth(words.elementAt(ii).toString());

                                // Joins the pending text when a space plus the word fits in the
                                // rest of the row.
                                if (text.length() > 0 && g.getFont().stringWidth(" ") + wordWidth <=
                                    contentWidth - currentX)
                                {
                                    text = text.concat(" " + words.elementAt(ii));
                                    currentX = currentX + (g.getFont().stringWidth(" ") + wordWidth);
                                } else if (text.length() == 0 && g.getFont().stringWidth(words.elementAt(ii).toString()) <=
                                           contentWidth - currentX)
                                {
                                    text = words.elementAt(ii).toString();
                                    currentX = currentX + wordWidth;
                                } else if (g.getFont().stringWidth(words.elementAt(ii).toString()) > (
                                        contentWidth - floatRight))
                                {
                                    // break this long word into pieces
                                    String tempWord = words.elementAt(ii).toString();

                                    do
                                    {
                                        // cut grows while the pending text, a space and the first
                                        // cut + 1 characters still fit; with no pending text it
                                        // counts characters of the word alone.
                                        int cut = 0;
                                        // cut counts how many leading characters still fit after
                                        // any pending text, measured with the current font.
                                        while (tempWord.length() >= cut + 1)
                                        {
                                            if (text.length() > 0 && g.getFont().stringWidth(
                                                    text + " " + tempWord.substring(0, cut + 1)) <= contentWidth - floatRight)
                                            {
                                                cut++;
                                                continue;
                                            }
                                            if (text.length() != 0 || g.getFont().stringWidth(tempWord.substring(0,
                                                    cut + 1)) > contentWidth - floatRight)
                                            {
                                                break;
                                            }
                                            cut++;
                                        }

                                        // write out the chunks of extracted long-line data
                                        if (text.length() > 0)
                                        {
                                            items.addElement(createTextItem(text + " " +
                                                                            tempWord.substring(0, cut),
                                                                            g,
                                                                            xOffset, currentY,
                                                                            0,
                                                                            inAnchor != 0 ? 7 :
                                                                            1));
                                        } else
                                        {
                                            items.addElement(createTextItem(tempWord.substring(0, cut), g,
                                                                            xOffset, currentY,
                                                                            0,
                                                                            inAnchor != 0 ? 7 :
                                                                            1));
                                        }

                                        text = "";

                                        // determine the remaining piece of the string
                                        tempWord = tempWord.substring(cut, tempWord.length());

                                        // close the highlighted block of this row
                                        if (divArea != 0)
                                        {
                                            slot.width = MainCanvas3.width;
                                            slot.height = currentY + rowHeight;
                                            highlightRects.addElement(slot);
                                        }

                                        currentY = currentY + rowHeight;
                                        rowHeight = g.getFont().getHeight();

                                        // advance and add the next highlighted block
                                        if (currentY < floatBottom)
                                        {
                                            xOffset = floatRight;
                                            // currentX counts the remainder as already placed on
                                            // the new row.
                                            currentX = g.getFont().stringWidth(tempWord) + floatRight;

                                            if (divArea != 0)
                                            {
                                                slot = new Slot(divBackground, floatRight, currentY);
                                            }
                                        } else
                                        {
                                            xOffset = 4;
                                            currentX = g.getFont().stringWidth(tempWord) + 4;
                                            floatRight = 0;
                                            imageHeight = 0;

                                            if (divArea != 0)
                                            {
                                                slot = new Slot(divBackground, 0, currentY);
                                            }
                                        }
                                    } while (g.getFont().stringWidth(tempWord) > contentWidth - floatRight);

                                    text = tempWord;
                                } else
                                {
                                    // write the current content to the screen
                                    if (ii != 0)
                                    {
                                        items.addElement(
                                            createTextItem(text, g, xOffset, currentY, 0, inAnchor != 0 ? 7 :
                                                    1));

                                        // match the highlighter tabulation thickness
                                        if (divArea != 0)
                                        {
                                            slot.width = MainCanvas3.width;
                                            slot.height = currentY + g.getFont().getHeight();
                                            highlightRects.addElement(slot);
                                        }

                                        // Within an anchor, the range end follows every item
                                        // emitted so far.
                                        if (mediaHref != null)
                                            {linkRange.end = items.size() - 1;}
                                    }

                                    // center the finished row
                                    for (int oi = items.size() - 1; center != 0 && oi >= 0 && ((((RenderItem) items.elementAt(
                                            oi)).type == 1) || ((RenderItem) items.elementAt(
                                            oi)).type == 7) && ((RenderItem) items.elementAt(
                                            oi)).top == currentY; oi--)
                                    {
                                        ((RenderItem) items.elementAt(oi)).left =
                                        ((RenderItem) items.elementAt(oi)).left + ((contentWidth - currentX) / 2);
                                    }

                                    // add the overlapping token into the adjusted line
                                    text = words.elementAt(ii).toString();

                                    currentY = currentY + rowHeight;
                                    rowHeight = g.getFont().getHeight();

                                    if (currentY < floatBottom)
                                    {
                                        xOffset = floatRight;
                                        currentX = wordWidth + floatRight;

                                        if (divArea != 0)
                                        {
                                            slot = new Slot(divBackground, floatRight, currentY);
                                        }
                                    } else
                                    {
                                        xOffset = 4;
                                        currentX = wordWidth + 4;
                                        floatRight = 0;
                                        imageHeight = 0;

                                        if (divArea != 0)
                                        {
                                            slot = new Slot(divBackground, 0, currentY);
                                        }
                                    }
                                }

                                // write the current data if we reached the end of the wrapping pool
                                if (text != null && text.length() > 0 && ii == (words.size() - 1))
                                {
                                    items.addElement(createTextItem(text, g, xOffset, currentY, 0, inAnchor != 0 ? 7 :
                                                                    1));

                                    // reset the X coordinate so that text continues smoothly
                                    currentX = currentX + g.getFont().stringWidth(" ");
                                    xOffset = currentX;
                                    text = "";

                                    if (mediaHref != null)
                                        {linkRange.end = items.size() - 1;}

                                    // add the current line highlight to the highlighter list
                                    if (divArea != 0)
                                    {
                                        slot.width = MainCanvas3.width;
                                        slot.height = currentY + rowHeight;
                                        highlightRects.addElement(slot);
                                    }
                                }
                            }
                        }
                    }
                }

                // The visible band starts at the top of the content.
                viewHeight = MainCanvas3.height - MainCanvas3.topInset - 2;
                visibleBottom = viewHeight;

                // select the first interactive element
                if (links.size() > 0)
                    {selectedLink = 0;}

                if (backgrounds.size() > 0)
                    {
                        // pageIndex is the 1-based queue position of the image being fetched;
                        // onImageLoaded advances it.
                        MainCanvas3.pageCount = backgrounds.size();
                        MainCanvas3.pageIndex = 1;
                    }

                // request the first image
                if (backgrounds.size() > 0)
                {
                    // Only the first image is requested here; onImageLoaded chains the rest.
                    listener.fetchImage(
                            ((ResourceRef) backgrounds.elementAt(MainCanvas3.pageIndex - 1)).getString(
                                    (short) 1),
                            ((ResourceRef) backgrounds.elementAt(MainCanvas3.pageIndex - 1)).getInt((
                            short) 2).intValue(), true);
                }
            }
        }

        // Asks the owning canvas to repaint once layout is complete.
        owner.requestRepaint(Integer.MAX_VALUE);
    }

    /**
     * Builds a text item whose bounds come from the current font: right is left plus the string
     * width, bottom is top plus the font height. drawPage redraws the run with its own style, size
     * and color, so g must already carry the font and color in force when the item is made. style
     * is not read here.
     */
    private static RenderItem createTextItem(String s, Graphics g, int left, int top, int style, int type)
    {
        RenderItem mr = new RenderItem();
        mr.type = type;
        mr.textRun = new TextRun(g, s);
        mr.left = left;
        mr.top = top;
        mr.right = left + g.getFont().stringWidth(s);
        mr.bottom = top + g.getFont().getHeight();
        return mr;
    }

    /**
     * Builds an image item with empty pixels, which onImageLoaded fills later. align 1 centers the
     * box in the content area, for example 168 / 2 - 60 / 2 = 54 for a 60-pixel image; any other
     * value keeps the given left. img is not read here.
     */
    private static RenderItem createImageItem(Image img, int left, int top, int align, int imageWidth, int imageHeight)
    {
        RenderItem mr = new RenderItem();
        mr.type = 5;
        if (align == 1)
            {mr.left = contentWidth / 2 - imageWidth / 2;}
        else
            {mr.left = left;}
        mr.top = top;
        mr.right = mr.left + imageWidth;
        mr.bottom = top + imageHeight;
        mr.image = null;
        return mr;
    }

    /**
     * Parses a plain integer; text like 50% makes parseInt throw, so the caller's current value is
     * returned instead.
     */
    private static int parseSize(String s, int fallback)
    {
        try
        {
            return Integer.parseInt(s);
        } catch (NumberFormatException e)
        {
            return fallback;
        }
    }

    /**
     * Receives the bytes of the image at queue position pageIndex - 1 and stores them on its item,
     * or as the page background when index is -1. It then advances through the queue, reusing the
     * image of an earlier entry with the same URL, and requests the first one still missing and
     * stops. Each fetch therefore leads to one more call here until pageIndex passes pageCount.
     * Null bytes leave the target empty but still advance the queue.
     */
    public final void onImageLoaded(byte[] img, int index)
    {
        if (backgrounds.size() > 0)
        {
            synchronized (items)
            {
                Image image = null;

                if (img != null)
                {
                    // The MIDP call decodes the bytes into an immutable image.
                    image = Image.createImage(img, 0, img.length);
                    if (index != -1)
                    {
                        ((RenderItem) items.elementAt(index)).image = image;
                    } else
                    {
                        backgroundImage = image;
                    }
                }

                // Moves to the next queued entry; loading finishes once the index passes
                // pageCount.
                MainCanvas3.pageIndex++;
                image = null;

                for (; MainCanvas3.pageIndex <= MainCanvas3.pageCount; MainCanvas3.pageIndex++)
                {
                    String url = ((ResourceRef) backgrounds.elementAt(MainCanvas3.pageIndex - 1)).getString((short) 1);
                    int imgIndex = ((ResourceRef) backgrounds.elementAt(MainCanvas3.pageIndex - 1)).getInt((short) 2)
                            .intValue();

                    // reuse an image that was already loaded for the same address
                    for (int i = 0; i <= MainCanvas3.pageIndex - 1; i++)
                    {
                        String xURL = ((ResourceRef) backgrounds.elementAt(i)).getString((short) 1);
                        if (xURL.equals(url))
                        {
                            int xInd = ((ResourceRef) backgrounds.elementAt(i)).getInt((short) 2).intValue();
                            if (xInd != -1)
                            {
                                image = ((RenderItem) items.elementAt(xInd)).image;
                            } else
                            {
                                image = backgroundImage;
                            }
                            break;
                        }
                    }

                    // A missing image is requested and the loop stops until that request's result
                    // comes back here.
                    if (image == null)
                    {
                        listener.fetchImage(
                                ((ResourceRef) backgrounds.elementAt(MainCanvas3.pageIndex - 1)).getString((short) 1),
                                ((ResourceRef) backgrounds.elementAt(MainCanvas3.pageIndex - 1)).getInt((short) 2).intValue(),
                                true);

                        break;
                    } else
                    {
                        ((RenderItem) items.elementAt(imgIndex)).image = image;
                    }
                }
            }
        }
    }

    /**
     * Paints the page at the current scroll: background, div bands, visible items with focus
     * styling, the open select list, scroll arrows, the scrollbar and the status strip, then the
     * refresh spinner and the panel frame. With update true only the spinner and frame are drawn
     * over the existing picture. Returns true when an item of the focused link was walked, which
     * may include one scrolled above the view. Focused items set statusText while drawing, so the
     * strip reflects the focused link.
     */
    public final boolean drawPage(Graphics g, boolean update)
    {
        int selStart = -1;
        int selEnd = -1;
        boolean selected = false;

        // Starts the timer lazily when a refresh was flagged without one.
        if (this.refreshTimer == null && this.refreshing)
            {this.startRefresh(false);}

        if (!update)
        {
            if (themed)
            {
                GraphicsUtil2.drawPanel(g, 0, MainCanvas3.topInset, 2, MainCanvas3.width,
                                        MainCanvas3.height - MainCanvas3.topInset);
            } else
            {
                GraphicsUtil2.drawBackground(g, 0, MainCanvas3.topInset, 2, MainCanvas3.width,
                                             MainCanvas3.height - MainCanvas3.topInset, backgroundImage,
                                             backgroundColor, stretchedBackground);
            }

            if (GraphicsUtil2.hasItems(rawLines))
            {
                if (selectedLink != -1)
                {
                    // The focused link covers items selStart to selEnd inclusive.
                    selStart = ((LinkRange) links.elementAt(selectedLink)).start;
                    selEnd = ((LinkRange) links.elementAt(selectedLink)).end;
                }

                // draw the div background blocks
                if (highlightRects.size() > 0)
                {
                    Slot x;
                    // Bands are in layout order; drawing stops at the first one whose top is below
                    // the visible band.
                    for (int ii = 0; ii <= highlightRects.size() - 1
                            && (x = (Slot) highlightRects.elementAt(ii)).posY <= visibleBottom; ii++)
                    {
                        // Skips bands whose bottom is above the view.
                        if (x.height >= scrollY)
                        {
                            int offsetY = topOffset - scrollY;
                            if (x.index != -1)
                            {
                                g.setColor(x.index);
                                // width and height hold absolute coordinates, so the fill size is
                                // width - posX by height - posY; an index of -1 draws nothing.
                                g.fillRect(x.posX, x.posY + offsetY, x.width - x.posX, x.height - x.posY);
                            }
                        }
                    }
                }

                // draw the default page elements
                RenderItem mr;
                // Items are in layout order, so the loop stops at the first whose top is below
                // visibleBottom.
                for (int ii = 0; ii <= items.size() - 1
                        && (mr = (RenderItem) items.elementAt(ii)).top <= visibleBottom; ii++)
                {
                    boolean selflashvar = selectedLink != -1 && (ii >= selStart && ii <= selEnd);

                    if (selflashvar)
                    {
                        selected = true;
                    }

                    // Items ending above scrollY are not drawn.
                    if (mr.bottom >= scrollY)
                    {
                        if (mr.type == 1 || mr.type == 7)
                        {
                            TextRun run = mr.textRun;

                            // Rebuilds the font from the style and size the run recorded at layout
                            // time.
                            g.setFont(Font.getFont(64, run.style, run.size));

                            if (selflashvar)
                            {
                                if (themed)
                                {
                                    g.setColor(GraphicsUtil2.themeColor(59));
                                } else
                                {
                                    g.setColor(255);
                                }
                                // The focused run is drawn on a filled box one pixel wider on each
                                // side, in white or the theme color.
                                g.fillRect(mr.left - 1, topOffset + mr.top - scrollY, g.getFont().stringWidth(run.text) +
                                           2, g.getFont().getHeight());

                                statusText = GraphicsUtil2.themeString(218);

                                g.setStrokeStyle(Graphics.SOLID);
                                if (themed)
                                {
                                    g.setColor(GraphicsUtil2.themeColor(60));
                                } else
                                {
                                    g.setColor(16777215);
                                }
                                // Anchor 20 is TOP | LEFT, so (left, y) is the text's top-left
                                // corner.
                                g.drawString(run.text, mr.left, topOffset + mr.top - scrollY, 20);
                            } else
                            {
                                g.setColor(run.color);
                                g.drawString(run.text, mr.left, topOffset + mr.top - scrollY, 20);
                            }
                        } else if (mr.type == 5)
                        {
                            if (mr.image != null)
                            {
                                g.drawImage(mr.image, mr.left, topOffset + mr.top - scrollY, 20);

                                // A focused image gets a frame drawn one pixel inside its top and
                                // bottom.
                                if (selflashvar)
                                {
                                    if (themed)
                                    {
                                        g.setColor(GraphicsUtil2.themeColor(121));
                                    } else
                                    {
                                        g.setColor(0);
                                    }
                                    g.drawRect(mr.left, topOffset + mr.top - scrollY + 1, mr.right - mr.left,
                                               mr.bottom - mr.top - 2);

                                    statusText = GraphicsUtil2.themeString(129);
                                }
                            } else
                            {
                                // placeholder while the image is loading
                                GraphicsUtil2.drawIcon(g, this.refreshing ? 33 : 37, mr.left + (mr.right - mr.left) / 2,
                                                       topOffset + mr.top + (mr.bottom - mr.top) / 2 - scrollY, 20);
                            }
                        } else if (mr.type == 4)
                        {
                            InputField bead = mr.inputField;
                            int top = topOffset + mr.top - scrollY;
                            int bottom = topOffset + mr.bottom - scrollY;

                            GraphicsUtil2.drawFrame(g, mr.left, mr.right, top, bottom,
                                                    GraphicsUtil2.themeColor(52),
                                                    GraphicsUtil2.themeColor(53));

                            if (selflashvar)
                            {
                                GraphicsUtil2.drawFocus(g, mr.left, mr.right, top, bottom);

                                // A focused input field shows its alt text in the status strip.
                                if (bead.alt != null)
                                {
                                    statusText = bead.alt;
                                }
                            }

                            g.setColor(bead.color);
                            g.setFont(Font.getFont(64, 0, 8));

                            String value = "";

                            // Password values show one asterisk per character.
                            if (bead.password)
                            {
                                for (int i = 0; i < bead.value.length(); i++)
                                {
                                    value = value + "*";
                                }
                            } else
                            {
                                value = bead.value;
                            }

                            // The value is cut to fit inside the box less 10 pixels.
                            g.drawString(
                                    MainCanvas3.truncateText(value, mr.right - mr.left - 10, g),
                                    mr.left + 2, top + 1, 20);
                        } else if (mr.type == 2)
                        {
                            mr.button.drawBar(g, mr.left, topOffset + mr.top - scrollY, mr.right,
                                              topOffset + mr.bottom - scrollY, selflashvar);
                        } else if (mr.type == 6)
                        {
                            SelectionList frame = mr.selectionList;
                            int top = topOffset + mr.top - scrollY;
                            int bottom = topOffset + mr.bottom - scrollY;

                            // Records the list's on-screen y from this frame.
                            frame.screenY = top;

                            GraphicsUtil2.drawFrame(g, mr.left, mr.right, top, bottom,
                                                    GraphicsUtil2.themeColor(52),
                                                    GraphicsUtil2.themeColor(53));

                            if (selflashvar)
                            {
                                GraphicsUtil2.drawFocus(g, mr.left, mr.right, top, bottom);
                            }

                            // The drop-down icon sits 12 pixels in from the right edge, vertically
                            // centered on the row.
                            GraphicsUtil2.drawIcon(g, 6, mr.right - 2 - 12, top + lineHeight / 2 - 6 + 1, 20);

                            g.setFont(Font.getFont(64, 0, 8));
                            // The label is drawn in the color held in frame.height.
                            g.setColor(frame.height);
                            g.drawString(MainCanvas3.truncateText(
                                    ((KeyValuePair) frame.items.elementAt(frame.selected)).key,
                                    mr.right - mr.left - 4 - 12, g), mr.left + 2, top + 1, 20);
                        } else if (mr.type == 8)
                        {
                            mr.textArea.draw(g, mr.left, topOffset + mr.top - scrollY, mr.right,
                                             topOffset + mr.bottom - scrollY, selflashvar);
                        } else if (mr.type == 3)
                        {
                            Option frame = mr.option;

                            if (selflashvar)
                            {
                                // Icons 0 and 1 show an unfocused box unchecked or checked; 2 and
                                // 3 the focused forms.
                                GraphicsUtil2.drawIcon(g, frame.enabled ? 3 : 2, mr.left,
                                                       topOffset + mr.top - scrollY + 1, 20);
                            } else
                            {
                                GraphicsUtil2.drawIcon(g, frame.enabled ? 1 : 0, mr.left,
                                                       topOffset + mr.top - scrollY + 1, 20);
                            }
                        }
                    }
                }

                // draw the select box if in select key mode
                if (MainCanvas3.inSelectMode)
                {
                    ((RenderItem) items.elementAt(
                            ((LinkRange) links.elementAt(selectedLink)).start)).selectionList.paint(g);
                }

                // scroll indicators
                if (scrollY > 0)
                {
                    GraphicsUtil2.drawUpArrow(g, MainCanvas3.width - 12 - 1, MainCanvas3.topInset + 2);
                }

                if (visibleBottom < contentHeight)
                {
                    GraphicsUtil2.drawDownArrow(g, MainCanvas3.width - 12 - 1, MainCanvas3.height - 12 - 2);
                }

                // horizontal scrollbar for images wider than the content area
                if (maxImageWidth > contentWidth && maxImageWidth - contentWidth > 0)
                {
                    GraphicsUtil2.drawScrollBar(g, true, MainCanvas3.width - 2,
                                                MainCanvas3.height - fontLineHeight + 6);
                }
            }

            // The status strip is skipped when the canvas input mode is 3.
            if (MainCanvas3.inputMode != 3)
            {
                // draw the status text
                String status = statusText;

                g.setFont(Font.getFont(64, 0, 8));
                // Drawing is clipped to the strip, which is cleared before the text is drawn.
                g.setClip(2, MainCanvas3.height - fontLineHeight - 2, MainCanvas3.width - 4,
                          fontLineHeight);
                GraphicsUtil2.clearArea(g, 2, MainCanvas3.height - fontLineHeight - 2, MainCanvas3.width - 4,
                                        fontLineHeight);

                if (status != null)
                {
                    g.setColor(16777215);
                    g.drawString(
                            MainCanvas3.truncateText(status, contentWidth - 8 - 12, g),
                            6, MainCanvas3.height - fontLineHeight - 2, 20);
                }
            }
        }

        // spinning wheel simulation
        if (this.refreshing)
        {
            // Cycles the spinner icon through indexes 28 to 31, one frame per call.
            if (spinnerFrame > 31)
            {
                spinnerFrame = 28;
            }
            GraphicsUtil2.drawIcon(g, this.spinnerFrame, MainCanvas3.width - 2 - 2 - 12,
                                   MainCanvas3.height - 2 - fontLineHeight / 2 - 6 - 1, 20);

            spinnerFrame += 1;
        }

        GraphicsUtil2.drawPanelFrame(g, 0, MainCanvas3.topInset, 2, MainCanvas3.width,
                                     MainCanvas3.height - MainCanvas3.topInset);

        return selected;
    }

    /**
     * Acts on the focused link and returns a result only when the canvas should navigate. A button
     * returns its form's query from buildQuery; a text or image link returns {"0", href, null}; an
     * audio link starts playback and returns null. A select enters select mode, a checkbox
     * toggles, and input and textarea open the owner's editor, whose result comes back through
     * setInputValue. selectedLink must be a valid index: at -1 elementAt throws.
     */
    public final String[] activateSelected()
    {
        synchronized (this)
        {
            LinkRange link = ((LinkRange) links.elementAt(selectedLink));
            RenderItem mr = (RenderItem) items.elementAt(link.start);

            // The type of the first item in the range decides the action.
            if (mr.type != 7 && mr.type != 5)
            {
                if (mr.type == 2)
                {
                    RequestBuilder form = (RequestBuilder) forms.elementAt(mr.formIndex);
                    return form.buildQuery();
                }
                if (mr.type == 6)
                {
                    MainCanvas3.inSelectMode = true;
                } else if (mr.type == 3)
                {
                    mr.option.enabled = !mr.option.enabled;
                } else if (mr.type == 4)
                {
                    owner.openInput(mr.inputField.alt, mr.inputField.value, 320, 0, 47);
                } else if (mr.type == 8)
                {
                    owner.openInput(mr.textArea.hint, mr.textArea.value, 320, 0, 47);
                }
            } else
            {
                if (link.audio == null)
                {
                    String[] result = new String[3];
                    // Element 0 is "0" and element 1 the link target; element 2 is left null.
                    result[0] = 0 + "";
                    result[1] = ((LinkRange) links.elementAt(selectedLink)).href;
                    return result;
                }
                link.audio.startPlayback();
            }

            return null;
        }
    }

    /**
     * Commits the highlighted entry of the focused select list by copying its cursor into
     * selected.
     */
    public final void resetSelect()
    {
        synchronized (this)
        {
            RenderItem mr = ((RenderItem) items.elementAt(((LinkRange) links.elementAt(selectedLink)).start));
            if (mr.type == 6)
            {
                SelectionList frame = mr.selectionList;

                // prevent concurrency issues
                synchronized (frame)
                {
                    frame.selected = frame.cursor;
                }
            }
        }
    }

    /**
     * Stores text returned from the editor into the focused input field or textarea; other item
     * types are left unchanged.
     */
    public final void setInputValue(String value)
    {
        synchronized (this)
        {
            RenderItem mr = ((RenderItem) items.elementAt(((LinkRange) links.elementAt(selectedLink)).start));

            if (mr.type == 4)
            {
                mr.inputField.value = value;
            } else if (mr.type == 8)
            {
                mr.textArea.value = value;
            }
        }
    }

    /**
     * Scrolls up one viewHeight, or to the top when less than a page remains, then moves focus
     * into the new band. With viewHeight 200 and scrollY 500 the band becomes 300 to 500; with
     * scrollY 150 it becomes 0 to min(contentHeight, 200). Does nothing in select mode or when
     * already at the top.
     */
    public final void pageUp()
    {
        synchronized (this)
        {
            if (!MainCanvas3.inSelectMode)
            {
                // return if the scroll is already at top
                if (scrollY == 0)
                {
                    return;
                }

                if (scrollY - viewHeight > 0)
                {
                    this.visibleBottom = scrollY;
                    this.scrollY = (scrollY - viewHeight);
                } else
                {
                    this.scrollY = 0;
                    this.visibleBottom = contentHeight > viewHeight ? viewHeight : contentHeight;
                }

                int rowBottom = 0, highlightHeight = 0;
                int tid = 0;

                boolean isSelected = false;

                // find the first link within the new view
                for (tid = 0, highlightHeight = 0; (tid + 1) <= (links.size() - 1); tid++)
                {
                    highlightHeight = tid;

                    rowBottom = ((RenderItem) items.elementAt(
                            ((LinkRange) links.elementAt(tid + 1)).start)).top;

                    if (rowBottom <= scrollY)
                    {
                        continue;
                    } else
                    {
                        if (rowBottom < visibleBottom)
                        {
                            tid++;
                            isSelected = true;
                        }
                        break;
                    }
                }

                if (isSelected)
                {
                    selectedLink = tid;
                } else
                {
                    selectedLink = highlightHeight;
                }
            }
        }

        statusText = null;
        owner.requestRepaint(Integer.MAX_VALUE);
    }

    /**
     * Scrolls down one viewHeight, or to the bottom when less than a page remains, then picks
     * focus in the new band the same way pageUp does. With contentHeight 900 and viewHeight 200,
     * visibleBottom 600 moves to 800, and 800 moves to 900 with scrollY 700. Does nothing in
     * select mode movement or when already at the bottom.
     */
    public final void pageDown()
    {
        synchronized (this)
        {
            if (!MainCanvas3.inSelectMode)
            {
                // reached the end
                if (visibleBottom == contentHeight)
                {
                    return;
                }

                if ((visibleBottom + viewHeight) <= contentHeight)
                {
                    scrollY = visibleBottom;
                    visibleBottom += viewHeight;
                } else
                {
                    visibleBottom = contentHeight;
                    this.scrollY = contentHeight <= viewHeight ? 0 : (contentHeight - viewHeight);
                }

                int dx = 0, ii = 0, y = 0;
                boolean sh = false;

                // find the first link within the new view
                for (ii = 0, y = 0; (ii + 1) <= (links.size() - 1); ii++)
                {
                    y = ii;
                    dx = ((RenderItem) items.elementAt(
                            ((LinkRange) links.elementAt(ii + 1)).start)).top;

                    if (dx <= scrollY)
                    {
                        continue;
                    } else
                    {
                        if (dx < visibleBottom)
                        {
                            ii++;
                            sh = true;
                        }
                        break;
                    }
                }

                if (sh)
                {
                    selectedLink = ii;
                } else
                {
                    selectedLink = y;
                }
            }
        }

        statusText = null;
        owner.requestRepaint(Integer.MAX_VALUE);
    }

    /**
     * In select mode moves the list cursor. Otherwise focus moves to the next link when its top is
     * above scrollY plus scrollDownThreshold, or when the page is already at its bottom. Only in
     * the first case does the method return without scrolling; otherwise the view scrolls down 20
     * pixels or to the end. With threshold 120 and scrollY 0, a next link at y 100 is selected at
     * once, while one at y 150 causes a scroll first.
     */
    public final void moveDown()
    {
        synchronized (this)
        {
            if (MainCanvas3.inSelectMode)
            {
                ((RenderItem) items.elementAt(
                        ((LinkRange) links.elementAt(selectedLink)).start)).selectionList.moveDown();
            } else
            {
                if (selectedLink != -1 && selectedLink < (links.size() - 1))
                {
                    boolean sh = false;
                    int ii = selectedLink, y = 0;

                    if ((ii + 1) < links.size())
                    {
                        y = ((RenderItem) items.elementAt(
                                ((LinkRange) links.elementAt(ii + 1)).start)).top;
                        ii++;
                        sh = true;
                    }

                    if (sh)
                    {
                        if (visibleBottom >= contentHeight || y < scrollDownThreshold + scrollY)
                        {
                            selectedLink = ii;
                        }

                        // the next link is already visible, so only move the selection
                        if (y < scrollDownThreshold + scrollY)
                        {
                            owner.requestRepaint(Integer.MAX_VALUE);
                            return;
                        }
                    }
                }

                // check for the end of visible content
                if (visibleBottom < contentHeight)
                {
                    // advance by default pace of 20 rows
                    if (contentHeight - visibleBottom > 20)
                    {
                        scrollY += 20;
                        visibleBottom += 20;
                    } else
                    {
                        scrollY += contentHeight - visibleBottom;
                        visibleBottom = contentHeight;
                    }
                }

                // When nothing was focused, the first link becomes focused once it enters the
                // upper part of the view.
                if (selectedLink == -1 && links.size() > 0 && ((RenderItem) items.elementAt(
                        ((LinkRange) links.elementAt(0)).start)).top < scrollY + scrollDownThreshold)
                {
                    selectedLink = 0;
                }
                statusText = null;
            }
        }

        owner.requestRepaint(Integer.MAX_VALUE);
    }

    /**
     * In select mode moves the list cursor. Otherwise focus moves to the previous link when the
     * view is at the top or when that link's top lies below scrollY plus scrollUpThreshold; in the
     * second case it returns without scrolling. Otherwise the view scrolls up 20 pixels or to the
     * top, keeping the band height.
     */
    public final void moveUp()
    {
        synchronized (this)
        {
            if (MainCanvas3.inSelectMode)
            {
                ((RenderItem) items.elementAt(
                        ((LinkRange) links.elementAt(selectedLink)).start)).selectionList.moveUp();
            } else
            {
                if (selectedLink > 0)
                {
                    boolean sh = false;
                    int ii = selectedLink, y = 0;

                    // check if the previous link is within reach
                    if ((ii - 1) >= 0)
                    {
                        y = ((RenderItem) items.elementAt(
                                ((LinkRange) links.elementAt(ii - 1)).start)).top;
                        ii--;
                        sh = true;
                    }

                    if (sh && (scrollY == 0 || y > scrollUpThreshold + scrollY))
                    {
                        selectedLink = ii;
                        if (y > scrollUpThreshold + scrollY)
                        {
                            return;
                        }
                    }
                }

                // check for the start of visible content above
                if (scrollY == 0)
                {
                    return; // cannot scroll
                }

                // With scrollY 12 the band moves up by 12 and scrollY becomes 0.
                if (scrollY > 20)
                {
                    scrollY -= 20;
                    visibleBottom -= 20;
                } else
                {
                    visibleBottom -= scrollY;
                    scrollY = 0;
                }

                statusText = null;
            }
            return;
        }
    }

    /**
     * Appends a history entry unless its path equals the newest entry's path, so reloading a page
     * adds no duplicate.
     */
    public static void addEntry(String path, String title)
    {
        if (history.size() == 0)
        {
            history.addElement(new String[] { path, title });
            return;
        }
        if (!(((String[]) history.lastElement())[0].equals(path)))
            {history.addElement(new String[] { path, title });}
    }

    /**
     * Drops the newest entry and returns the one before it, which stays in the history; with [A,
     * B, C] it returns B. Returns null without removing when one entry or none remains.
     */
    public static String[] popHistory()
    {
        if (history.size() <= 1)
        {
            return null;
        }
        history.removeElement(history.lastElement());
        return (String[]) history.lastElement();
    }

    /**
     * Cancels any running refresh, then schedules one RefreshTask for the owner with zero delay;
     * Timer.schedule with a delay runs the task once.
     */
    public final void startRefresh(boolean auto)
    {
        stopRefresh();
        autoRefresh = auto;
        refreshing = true;
        refreshTimer = new Timer();
        refreshTask = new RefreshTask(owner);
        refreshTimer.schedule(refreshTask, 0L);
    }

    /**
     * Clears both flags even when no timer exists, so drawPage will not restart a refresh.
     */
    public final void stopRefresh()
    {
        this.refreshing = false;
        this.autoRefresh = false;
        if (this.refreshTimer != null && this.refreshTask != null)
        {
            this.refreshTimer.cancel();
            this.refreshTask.cancel();

            this.refreshTimer = null;
            this.refreshTask = null;
        }
    }

    /**
     * Repeats the static initializer's work, recomputing the screen-derived values from the canvas
     * and starting a fresh history; it must run after staticSuperCleaningRoutine and before the
     * next constructor.
     */
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("dp");

        fontLineHeight = (baseFont = MainCanvas3.fontHolder.getFont()).getHeight() + 2;
        contentWidth = MainCanvas3.width - 4 - 4;
        viewHeight = MainCanvas3.height - MainCanvas3.topInset - 4;
        topOffset = MainCanvas3.topInset + 2;
        title = "";
        history = new Vector();
        currentMenu = null;
        menus = null;
    }

    /**
     * Releases all static page state. It sets selectedLink to 0 rather than -1, and fontLineHeight
     * is left unchanged. Until staticClinitSuperClone runs again, the constructor fails on the
     * null baseFont.
     */
    public static void staticSuperCleaningRoutine()
    {
        baseFont = null;
        contentWidth = 0;
        viewHeight = 0;
        topOffset = 0;
        maxImageWidth = 0;
        linesPerPage = 0;
        scrollUpThreshold = 0;
        scrollDownThreshold = 0;
        selectedLink = 0;
        lineHeight = 0;
        title = null;
        statusText = null;
        rawLines = null;
        links = null;
        backgrounds = null;
        items = null;
        currentForm = null;
        forms = null;
        highlightRects = null;
        baseUrl = null;
        history = null;
        currentMenu = null;
        menus = null;
    }

    /**
     * Derives the layout metrics from the canvas once the class loads, so the canvas font holder
     * and its size must already be set. Text starts at x 4 and contentWidth leaves 4 pixels on
     * each side, while viewHeight here leaves a 4-pixel margin that layoutContent later narrows to
     * 2.
     */
    static
    {
        CalraRel.classLoaded("dp");

        fontLineHeight = (baseFont = MainCanvas3.fontHolder.getFont()).getHeight() + 2;
        contentWidth = MainCanvas3.width - 4 - 4;
        viewHeight = MainCanvas3.height - MainCanvas3.topInset - 4;
        topOffset = MainCanvas3.topInset + 2;
        title = "";
        history = new Vector();
        currentMenu = null;
        menus = null;
    }

}
