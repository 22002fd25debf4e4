/*
 * Lays out and draws a simple HTML page on a MIDP canvas, and lets the user move focus through its
 * links and form controls and act on them. layout reads sourceLines, where each element is one tag
 * or one text run, and turns them into positioned DisplayItem entries in items. Alongside these it
 * builds Link ranges in linkList, form requests in forms, div background spans in highlights,
 * menus, and image requests in backgroundImages. Images load one at a time: layout asks the
 * ImageLoader for the first one, and each setImageData call stores its result and starts the next.
 * paint draws what falls between scrollOffset and scrollBottom, the scroll and focus methods move
 * that window and the focused link, and clickFocused acts on the focused item. Most page state is
 * static and shared, and layout must run before paint or the focus methods read linkList.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.quavovia.Roshan.ImageLoader;
import com.quavovia.Roshan.LoadTask;
import com.quavovia.Roshan.MainCanvas;
import com.quavovia.Roshan.UiUtil;

import calrarel.CalraRel;

/**
 * Instance fields cover only scrolling, background, theme and loading. The parsed page itself
 * (items, links, forms, image requests, history) sits in static fields, so every instance reads
 * and writes one shared page model.
 */
public final class HtmlView
{
    /**
     * startLoading creates loadTimer and loadTask as a pair, and stopLoading drops them as a pair.
     * paint takes a null loadTimer while loading is true as its cue to start a new one.
     */
    private Timer loadTimer = null;
    private LoadTask loadTask = null;

    /**
     * Taken once from the canvas font in the static block. Its height fixes footerHeight, and that
     * height plus 2 becomes lineHeight.
     */
    private static Font font;
    /**
     * Height of the status strip along the bottom edge, which is the font height plus 2. paint
     * clips to this strip before drawing the status bar and the status text.
     */
    private static int footerHeight;
    /**
     * Usable width for text and controls: the screen width minus a 4-pixel margin on each side, so
     * a 176-pixel screen gives 168. Word wrapping, field widths and centering all measure against
     * this value.
     */
    private static int contentWidth;
    /**
     * Height of the scrolling area. It is first set to the screen height minus topOffset minus 4,
     * and the end of layout widens it by 2. scrollUp and scrollDown move the window by exactly
     * this amount.
     */
    private static int viewHeight;
    /**
     * Screen y at which content y 0 is drawn. paint maps any content y to the screen as viewTop +
     * y - scrollOffset.
     */
    private static int viewTop;
    /**
     * layout resets this to 0, and only image widths (plus twice hspace) raise it. paint draws a
     * horizontal scroll bar once it exceeds contentWidth.
     */
    private static int maxLineWidth;
    /**
     * Number of whole lineHeight rows that fit above the footer, set in the constructor as
     * (viewHeight - footerHeight) / lineHeight.
     */
    public static int linesPerPage;
    /**
     * scrollOffset and scrollBottom are the top and bottom of the visible window in content
     * coordinates. layout sets them to 0 and viewHeight. Scrolling keeps them one window height
     * apart, except where the window is clamped at the top or bottom of the page.
     */
    private int scrollOffset = 0;
    private int scrollBottom = 0;
    private int spareCounter = 0;
    /**
     * contentHeight moves only on </p>, <br>, form controls, </select> and images; rows added
     * by word wrapping alone do not raise it, and scrollDown stops at it
     */
    private int contentHeight = 0;
    /**
     * Focus thresholds measured from scrollOffset. moveFocusUp jumps to the previous link only if
     * it lies below scrollUpLimit, and moveFocusDown jumps to the next only if it lies above
     * scrollDownLimit; otherwise they scroll instead.
     */
    private static int scrollUpLimit;
    private static int scrollDownLimit;
    /**
     * Index into linkList of the focused link or control, or -1 when nothing is focused. paint,
     * clickFocused and the setters read linkList at this index directly.
     */
    public static int focusedLink;
    /**
     * Row height used for form controls and text area rows: the font height plus 2.
     */
    public static int lineHeight;
    /**
     * Page title, taken from the text between <title> and </title>; it stays empty until one is
     * seen.
     */
    public static String pageTitle;
    /**
     * Text shown in the footer. paint replaces it when it draws a focused item, and the scroll and
     * focus-move methods clear it to null.
     */
    public static String statusText;
    /**
     * Page background color. It is white by default, layout resets it to white, and a body bgcolor
     * attribute replaces it.
     */
    private int bgColor = 0xffffff;
    /**
     * Filled by setImageData when a request with target -1 completes. paint passes it to
     * UiUtil.drawBackground together with the stretched flag below.
     */
    private Image backgroundImage;
    private boolean backgroundStretched = false;
    /**
     * Input to layout: one trimmed tag or text run per element. layout sets each element to null
     * as it reads it, so the same vector can be laid out only once.
     */
    public static Vector sourceLines;
    /**
     * Link ranges in document order, each naming the first and last index in items that belong to
     * one focusable thing. The scroll and focus moves walk this list by position and read the top
     * of each link's first item.
     */
    private static Vector linkList;
    /**
     * Holds every image request of the page, not only backgrounds. Key 1 holds the source URL, and
     * key 2 holds the index in items to fill, or -1 for the body background. setImageData walks
     * the requests in order, using MainCanvas.imageIndex as a one-based cursor.
     */
    private static Vector backgroundImages;
    /**
     * Positioned DisplayItems in layout order. kind is 1 for text, 7 for link text, 2 for a
     * button, 3 for a checkbox, 4 for a text input, 5 for an image, 6 for a select and 8 for a
     * text area. paint stops at the first item whose top passes scrollBottom, so tops are expected
     * to grow with the index. The vector also serves as the lock for layout and setImageData.
     */
    public static Vector items;
    /**
     * The form between <form and </form>. The input, select and textarea branches register their
     * item index in it.
     */
    private static HttpRequest currentForm;
    /**
     * Completed forms in the order they close. A submit button stores the position its form will
     * take here.
     */
    private static Vector forms;
    /**
     * Background rectangles for text rows inside a div that has a background color. Their width
     * and height fields hold the right and bottom edges in content coordinates, not sizes.
     */
    private static Vector highlights;
    private MainCanvas canvas;
    private ImageLoader imageLoader;
    /**
     * Icon id of the loading spinner. paint draws it, then steps through 28 to 31 and wraps back
     * to 28.
     */
    private int spinnerFrame = 28;
    /**
     * While set, paint starts the load timer if none is running, draws the spinner, and picks the
     * placeholder icon for images not yet loaded.
     */
    public boolean loading = false;
    /**
     * Stored by startLoading and cleared by stopLoading.
     */
    public boolean reloadOnTimer = false;
    /**
     * Base against which layout resolves href and form action values.
     */
    public static String baseUrl;
    /**
     * Visited pages as two-element String arrays, oldest first. pushHistory and popHistory treat
     * the last element as the current page.
     */
    public static Vector history;
    /**
     * The menu currently open between <menu and </menu>. It is appended to menus when it closes,
     * and every layout starts menus as a new vector.
     */
    public static ScrollMenu currentMenu;
    public static Vector menus;
    /**
     * Set by a <style tag whose attributes include midletTheme. It switches text, link and focus
     * colors to theme colors and the background to a themed panel. layout resets it.
     */
    private boolean midletTheme = false;

    static {
        CalraRel.classLoaded("fd");
        // Screen metrics shared by all instances are derived here from the canvas font and
        // MainCanvas size; staticClinitSuperClone repeats the same steps.
        font = MainCanvas.instance.getFont();
        footerHeight = font.getHeight() + 2;
        contentWidth = MainCanvas.width - 4 - 4;
        viewHeight = MainCanvas.height - MainCanvas.topOffset - 4;
        viewTop = MainCanvas.topOffset + 2;
        pageTitle = "";
        history = new Vector();
        currentMenu = null;
        menus = null;
    }

    /**
     * Replaces the static page vectors with empty ones, so building a view drops whatever page the
     * previous view held. The scroll limits are computed from viewHeight as it stands now, before
     * layout widens it, and they stay fixed until the next view is built.
     */
    public HtmlView(final MainCanvas main, final ImageLoader imageLoader) {
        this.canvas = main;
        this.imageLoader = imageLoader;
        HtmlView.sourceLines = new Vector();
        HtmlView.linkList = new Vector();
        HtmlView.highlights = new Vector();
        HtmlView.backgroundImages = new Vector();
        HtmlView.focusedLink = -1;
        HtmlView.currentForm = null;
        HtmlView.forms = new Vector();
        HtmlView.items = new Vector();
        HtmlView.pageTitle = "";
        HtmlView.lineHeight = HtmlView.font.getHeight() + 2;
        // Division happens before multiplication. A viewHeight of 203 gives 40 * 3 = 120 for
        // scrollDownLimit and 40 * 2 = 80 for scrollUpLimit.
        HtmlView.scrollDownLimit = HtmlView.viewHeight / 5 * 3;
        HtmlView.scrollUpLimit = HtmlView.viewHeight / 5 * 2;
        HtmlView.linesPerPage = (HtmlView.viewHeight - HtmlView.footerHeight) / HtmlView.lineHeight;
    }

    /**
     * Drops every history entry. popHistory then returns null until at least two pages have been
     * pushed again.
     */
    public static void clearHistory() {
        HtmlView.history = new Vector();
    }

    /**
     * Splits one tag line into attribute strings. Space-separated tokens are joined until the
     * running tokenWeight total is even again, so a quoted value containing spaces stays whole.
     * Callers cut a fixed prefix and the last character from each string; for example, name="q"
     * becomes q through substring(6, length - 1).
     */
    public static Vector splitTagAttributes(String text) {
        final Vector vector = new Vector(1);
        // Normalises the tag before splitting. "= " is collapsed, so name= "q" stays one token,
        // and the angle brackets and a self-closing "/>" are removed, so the last attribute does
        // not carry them.
        text = UiUtil.replace(text, "= ", "=");
        text = UiUtil.replace(text, "<", "");
        text = UiUtil.replace(text, "/>", ">");
        text = UiUtil.replace(text, ">", "");
        String s = "";
        int weight = 0;
        int tokenIndex = 1;
        String nextToken;
        // UiUtil.nextToken is asked for successive token positions starting at 1 until it returns
        // null. s accumulates the tokens of one attribute, and is emitted and cleared whenever the
        // weight total turns even.
        while ((nextToken = UiUtil.nextToken(text, tokenIndex, ' ', true)) != null) {
            weight += UiUtil.tokenWeight(nextToken);
            if (s.length() > 0) {
                s = String.valueOf(s) + " " + nextToken;
            }
            else {
                s = nextToken;
            }
            // an attribute is complete once its quotes are balanced
            if (weight % 2 == 0) {
                vector.addElement(s);
                s = "";
            }
            ++tokenIndex;
        }
        return vector;
    }

    /**
     * Turns sourceLines into items, linkList, forms, highlights, menus and image requests while
     * tracking a pen position in content coordinates. Closing tags are matched by exact equality
     * and opening tags by prefix, so each element must be a single trimmed tag or text run. The
     * whole pass holds the items lock and the instance lock; afterwards it focuses the first link
     * and starts loading the first image, then requests a repaint. The graphics argument measures
     * text and carries the current font and color into the text items it creates.
     */
    public final void layout(final Graphics graphics) {
        synchronized (HtmlView.items) {
            // Each layout starts from a fresh scroll window, white background, zeroed image
            // counters, an empty item list and no focus.
            this.scrollOffset = 0;
            this.scrollBottom = 0;
            this.bgColor = 16777215;
            MainCanvas.imageCount = 0;
            MainCanvas.imageIndex = 0;
            HtmlView.items.removeAllElements();
            HtmlView.focusedLink = -1;
            // penX is where the next word would start on the current row, and lineStartX is the x
            // of the text run being built. penY is the top of the current row, and rowHeight is
            // the tallest font seen on it. All are content coordinates with a 4-pixel left margin.
            int penX = 4;
            int lineStartX = 4;
            int textColor = 0;
            int spanColor = 0;
            // divColor and divBgColor are -1 while the open div sets no text or background color.
            // textColor is the paragraph color that closing tags fall back to.
            int divColor = -1;
            int divBgColor = -1;
            int penY = 0;
            int rowHeight = 0;
            boolean centered = false;
            int imageHeight = 0;
            int imageWidth = 0;
            // floatBottom is the content y where a floating image ends, and floatIndent is the x
            // where text beside it starts. While a new row begins above floatBottom, it starts at
            // floatIndent instead of 4.
            int floatBottom = 0;
            int floatIndent = 0;
            String href = null;
            String menuType = "";
            String menuTitle = "";
            String menuLabel = "";
            boolean inSelect = false;
            boolean inLink = false;
            boolean inDiv = false;
            HtmlView.maxLineWidth = 0;
            HtmlView.menus = new Vector();
            this.midletTheme = false;
            // Font.getFont(64, 0, 8) is the MIDP proportional face in plain style at small size,
            // the baseline font that closing style tags return to.
            graphics.setFont(Font.getFont(64, 0, 8));
            graphics.setColor(0);
            synchronized (this) {
                // skipNext drops the next line that reaches the general branch. collecting routes
                // the next text line into collected, for a title or text area, instead of laying
                // it out.
                boolean skipNext = false;
                boolean collecting = false;
                String pendingLine = "";
                String collected = null;
                Link link = null;
                Span span = null;
                HtmlView.currentForm = null;
                ScrollList2 selectList = null;
                NameValue option = null;
                TextAreaState textArea = null;
                nextLine:
                for (int i = 0; i < HtmlView.sourceLines.size(); ++i) {
                    final String source = (String)HtmlView.sourceLines.elementAt(i);
                    // Each string is released as soon as it is read, so when layout ends the
                    // vector keeps its size but holds only nulls.
                    HtmlView.sourceLines.setElementAt(null, i);
                    String line;
                    if ((line = source.trim()).length() != 0) {
                        // Document and section closers are otherwise ignored; the final else only
                        // clears skipNext for them.
                        if (!line.endsWith("</html>") && !line.equals("</head>") && !line.equals("</body>") && !line.equals("</style>")) {
                            if (line.equals("<html>")) {
                                // <html> marks the following element for skipping. Elements caught
                                // by the earlier exact-match branches, such as <title>, are still
                                // handled, because skipNext is tested only in the general branch.
                                skipNext = true;
                            }
                            else if (line.equals("<title>")) {
                                collecting = true;
                            }
                            else if (line.equals("</title>")) {
                                // Only the last text line seen since <title> becomes the title,
                                // because collecting overwrites collected on every line. With no
                                // text between the tags, the title becomes null.
                                HtmlView.pageTitle = collected;
                                collected = null;
                                collecting = false;
                            }
                            else if (line.equals("</textarea>")) {
                                // Completes a text area opened by an earlier <textarea tag. The
                                // collected text becomes its content, and its name serves as
                                // default text when no alt was given. It gets a kind 8 item rows *
                                // lineHeight tall at x 2, and the pen moves below it.
                                textArea.text = collected;
                                collected = null;
                                collecting = false;
                                if (textArea.defaultText == null) {
                                    textArea.defaultText = textArea.name;
                                }
                                final DisplayItem textAreaItem = new DisplayItem();
                                textAreaItem.textArea = textArea;
                                textAreaItem.kind = 8;
                                textAreaItem.left = 2;
                                textAreaItem.top = penY;
                                textAreaItem.right = textArea.width + 2;
                                textAreaItem.bottom = penY + textArea.rows * HtmlView.lineHeight;
                                HtmlView.items.addElement(textAreaItem);
                                penY += textArea.rows * HtmlView.lineHeight;
                                textArea = null;
                            }
                            else if (line.equals("<b>") || line.equals("<strong>") || line.equals("<em>")) {
                                // MIDP style 1 is bold, here at small size; <em> is drawn the same
                                // way as <b> and <strong>.
                                graphics.setFont(Font.getFont(64, 1, 8));
                            }
                            else if (line.equals("<big>")) {
                                // Bold at size 16, the MIDP large size.
                                graphics.setFont(Font.getFont(64, 1, 16));
                            }
                            else if (line.equals("<u>")) {
                                // MIDP style 4 is underlined.
                                graphics.setFont(Font.getFont(64, 4, 8));
                            }
                            else if (line.equals("</u>") || line.equals("</i>") || line.equals("</b>") || line.equals("</big>") || line.equals("</small>") || line.equals("<small>") || line.equals("</strong>") || line.equals("</em>")) {
                                // Closing any style tag, and also <small>, returns to plain small;
                                // no record of the font before it is kept. The color returns to
                                // the div color if one is set, otherwise to the paragraph color.
                                if (inDiv && divColor != -1) {
                                    graphics.setColor(divColor);
                                }
                                else {
                                    graphics.setColor(textColor);
                                }
                                graphics.setFont(Font.getFont(64, 0, 8));
                            }
                            else if (line.equals("<i>")) {
                                // MIDP style 2 is italic.
                                graphics.setFont(Font.getFont(64, 2, 8));
                            }
                            else if (line.equals("<center>")) {
                                // centered affects images in the img branch, and text through the
                                // re-centering loop that runs whenever a row is finished.
                                centered = true;
                            }
                            else if (line.equals("</center>")) {
                                // Shifts the items of the last row right by half the free space,
                                // walking back from the newest item while it is text or link text
                                // (kind 1 or 7) with top equal to penY. With contentWidth 168 and
                                // penX 100, each such item moves (168 - 100) / 2 = 34 pixels.
                                for (int j = HtmlView.items.size() - 1; centered && j >= 0 && (((DisplayItem)HtmlView.items.elementAt(j)).kind == 1 || ((DisplayItem)HtmlView.items.elementAt(j)).kind == 7) && ((DisplayItem)HtmlView.items.elementAt(j)).top == penY; --j) {
                                    ((DisplayItem)HtmlView.items.elementAt(j)).left += (HtmlView.contentWidth - penX) / 2;
                                }
                                centered = false;
                            }
                            else if (line.equals("</form>")) {
                                // Buttons created inside this form stored forms.size() as their
                                // formIndex, which is exactly the position this append gives the
                                // form. A </form> with no open form appends null.
                                HtmlView.forms.addElement(HtmlView.currentForm);
                                HtmlView.currentForm = null;
                            }
                            else if (line.equals("</div>")) {
                                // Ends div coloring. With inDiv false, text no longer records
                                // highlight spans.
                                inDiv = false;
                                divBgColor = -1;
                                divColor = -1;
                                graphics.setColor(textColor);
                            }
                            else if (line.equals("</p>")) {
                                lineStartX = 4;
                                penX = 4;
                                // A paragraph end moves the pen to a new row, below either the
                                // current row or a floating image, whichever reaches lower. penY
                                // 100, rowHeight 14 and floatBottom 130 give 130, while
                                // floatBottom 110 gives 114. The float is then dropped.
                                penY = (floatBottom > 0 && floatBottom > penY + rowHeight) ? floatBottom : (penY + rowHeight);
                                this.contentHeight = penY;
                                rowHeight = graphics.getFont().getHeight();
                                imageHeight = 0;
                                floatBottom = 0;
                                // Text color returns to the theme color or black, so a color set
                                // by <p style applies only to its own paragraph.
                                if (this.midletTheme) {
                                    textColor = UiUtil.themeColor(120);
                                }
                                else {
                                    textColor = 0;
                                }
                                graphics.setColor(textColor);
                            }
                            else if (line.equals("</a>")) {
                                // Closing a link keeps the font size but returns to plain style
                                // and the paragraph color. The link covers items from its start to
                                // the last item added so far, and it joins linkList, becoming
                                // focusable, only here. An open <a must precede this, since link
                                // is dereferenced.
                                graphics.setFont(Font.getFont(64, 0, graphics.getFont().getSize()));
                                graphics.setColor(textColor);
                                link.end = HtmlView.items.size() - 1;
                                HtmlView.linkList.addElement(link);
                                link = null;
                                href = null;
                                inLink = false;
                            }
                            else if (line.equals("</span>")) {
                                // Like the style closers, but the size is kept and the color goes
                                // back to the div color or the paragraph color.
                                graphics.setFont(Font.getFont(64, 0, graphics.getFont().getSize()));
                                if (inDiv && divColor != -1) {
                                    graphics.setColor(divColor);
                                }
                                else {
                                    graphics.setColor(textColor);
                                }
                            }
                            else {
                                // A closed menu is published before the remaining checks. The
                                // </menu> element then reaches the closing-tag branch below and
                                // matches nothing further there.
                                if (line.equals("</menu>") && HtmlView.currentMenu != null) {
                                    HtmlView.menus.addElement(HtmlView.currentMenu);
                                    HtmlView.currentMenu = null;
                                }
                                if (skipNext) {
                                    skipNext = false;
                                }
                                else if (collecting) {
                                    // Only the most recent text line is kept, so multi-line title
                                    // or text area content keeps just its last line.
                                    collected = line;
                                }
                                else if (line.equals("<br>")) {
                                    // On a line break, the new row keeps the float indent while it
                                    // starts above floatBottom. With penY 40, rowHeight 14 and
                                    // floatBottom 60, 54 < 60, so the next row starts at
                                    // floatIndent; with floatBottom 50 it returns to x 4.
                                    if (penY + rowHeight < floatBottom) {
                                        lineStartX = floatIndent;
                                        penX = floatIndent;
                                    }
                                    else {
                                        lineStartX = 4;
                                        penX = 4;
                                    }
                                    penY += rowHeight;
                                    rowHeight = graphics.getFont().getHeight();
                                    this.contentHeight = penY;
                                }
                                else if (line.startsWith("</")) {
                                    // Closing tags other than these fall through without effect.
                                    // An option joins its list only at </option>, with the text
                                    // line seen in between as its name.
                                    if (line.equals("</option>")) {
                                        selectList.entries.addElement(option);
                                        option = null;
                                    }
                                    else if (line.equals("</select>")) {
                                        // A closed select becomes one focusable item. The link and
                                        // the form field index both use items.size(), the index
                                        // the select item receives a few statements below. The
                                        // list cursor is reset, the control takes a full
                                        // lineHeight row, and any float is dropped.
                                        inSelect = false;
                                        selectList.resetCursor();
                                        link = new Link(HtmlView.items.size(), HtmlView.items.size());
                                        HtmlView.linkList.addElement(link);
                                        if (HtmlView.currentForm != null) {
                                            HtmlView.currentForm.addFieldIndex(HtmlView.items.size());
                                        }
                                        final DisplayItem selectItem = new DisplayItem();
                                        selectItem.select = selectList;
                                        selectItem.kind = 6;
                                        selectItem.left = lineStartX;
                                        selectItem.top = penY;
                                        selectItem.right = lineStartX + selectList.width;
                                        selectItem.bottom = penY + HtmlView.lineHeight;
                                        HtmlView.items.addElement(selectItem);
                                        selectList = null;
                                        lineStartX = 4;
                                        penX = 4;
                                        penY += HtmlView.lineHeight;
                                        this.contentHeight = penY;
                                        rowHeight = graphics.getFont().getHeight();
                                        imageHeight = 0;
                                        floatBottom = 0;
                                    }
                                }
                                else if (line.startsWith("<")) {
                                    // Attribute strings for this tag. Each branch below looks
                                    // attributes up by lower-cased prefix, then cuts away that
                                    // prefix and the closing quote.
                                    final Vector tagAttributes = splitTagAttributes(line);
                                    // collecting is set so the next text line becomes the area's
                                    // content. The item itself is created at </textarea>.
                                    if (line.startsWith("<textarea")) {
                                        textArea = new TextAreaState();
                                        collecting = true;
                                        for (int index = 0; index < tagAttributes.size(); ++index) {
                                            final String attribute = (String)tagAttributes.elementAt(index);
                                            if (attribute.toLowerCase().startsWith("name=")) {
                                                // For name="x", substring(6, length - 1) skips
                                                // name=" and drops the final quote.
                                                textArea.name = attribute.substring(6, attribute.length() - 1);
                                            }
                                            else if (attribute.toLowerCase().startsWith("rows=")) {
                                                // A non-numeric rows value makes Integer.parseInt
                                                // throw NumberFormatException, which layout does not
                                                // catch.
                                                textArea.rows = Integer.parseInt(attribute.substring(6, attribute.length() - 1));
                                            }
                                            else if (attribute.toLowerCase().startsWith("cols=")) {
                                                final int cols = Integer.parseInt(attribute.substring(6, attribute.length() - 1));
                                                // Only cols values 5, 7 and 10 set a width: half,
                                                // three quarters, or all but 4 pixels of
                                                // contentWidth. With contentWidth 168 these are 84,
                                                // 126 and 164. Other values leave the width
                                                // TextAreaState starts with.
                                                if (cols == 5) {
                                                    textArea.width = HtmlView.contentWidth / 2;
                                                }
                                                else if (cols == 7) {
                                                    textArea.width = HtmlView.contentWidth / 4 * 3;
                                                }
                                                else if (cols == 10) {
                                                    textArea.width = HtmlView.contentWidth - 4;
                                                }
                                            }
                                            else if (attribute.toLowerCase().startsWith("alt=")) {
                                                textArea.defaultText = attribute.substring(5, attribute.length() - 1);
                                            }
                                        }
                                        // Registered before any item is added, so the index
                                        // matches the kind 8 item that </textarea> appends,
                                        // provided no other item is added in between.
                                        if (HtmlView.currentForm != null) {
                                            HtmlView.currentForm.addFieldIndex(HtmlView.items.size());
                                        }
                                        // This one-item link joins linkList at once, unlike an <a
                                        // link, which waits for its closing tag.
                                        link = new Link(HtmlView.items.size(), HtmlView.items.size());
                                        HtmlView.linkList.addElement(link);
                                    }
                                    else if (line.startsWith("<div")) {
                                        for (int index = 0; index < tagAttributes.size(); ++index) {
                                            final String attribute = (String)tagAttributes.elementAt(index);
                                            int separator = 0;
                                            // A style attribute is read one property at a time.
                                            // With style="color:A;background-color:B", the first
                                            // pass parses A as divColor and keeps
                                            // background-color:B". The second pass finds no ';',
                                            // parses B from substring(17, length - 1), dropping
                                            // the closing quote, and leaves separator at -1, which
                                            // ends the loop.
                                            if (attribute.toLowerCase().startsWith("style=\"")) {
                                                String style = attribute.substring(7);
                                                do {
                                                    if ((style = style.trim()).startsWith("color:")) {
                                                        if ((separator = style.indexOf(";")) != -1) {
                                                            divColor = UiUtil.parseColor(style.substring(6, separator));
                                                            style = style.substring(separator + 1, style.length());
                                                        }
                                                        else {
                                                            divColor = UiUtil.parseColor(style.substring(6, style.length() - 1));
                                                        }
                                                    }
                                                    else if (style.startsWith("background-color:")) {
                                                        if ((separator = style.indexOf(";")) != -1) {
                                                            divBgColor = UiUtil.parseColor(style.substring(17, separator));
                                                            style = style.substring(separator + 1, style.length());
                                                        }
                                                        else {
                                                            divBgColor = UiUtil.parseColor(style.substring(17, style.length() - 1));
                                                        }
                                                    }
                                                    else if (style.startsWith("display:")) {
                                                        String display;
                                                        if ((separator = style.indexOf(";")) != -1) {
                                                            display = style.substring(8, separator);
                                                            style = style.substring(separator + 1, style.length());
                                                        }
                                                        else {
                                                            display = style.substring(8, style.length() - 1);
                                                        }
                                                        display.equals("block");
                                                    }
                                                    else if ((separator = style.indexOf(";")) != -1) {
                                                        // skip an unsupported property
                                                        style = style.substring(separator + 1, style.length());
                                                    }
                                                    try {
                                                        Thread.sleep(200L);
                                                    }
                                                    catch (Exception ex) {}
                                                } while (separator != -1);
                                            }
                                        }
                                        // The div text color applies at once. inDiv is set only
                                        // when a background color was given, so only such divs
                                        // record highlight spans; it stays set until </div>.
                                        if (divColor != -1) {
                                            graphics.setColor(divColor);
                                        }
                                        else {
                                            graphics.setColor(textColor);
                                        }
                                        if (divBgColor != -1) {
                                            inDiv = true;
                                        }
                                    }
                                    else if (line.startsWith("<body")) {
                                        // Body attributes: bgcolor sets the page color, background
                                        // queues a request with target -1 for the page background,
                                        // and the bare word stretched makes drawBackground stretch
                                        // it.
                                        skipNext = false;
                                        for (int index = 0; index < tagAttributes.size(); ++index) {
                                            final String attribute = (String)tagAttributes.elementAt(index);
                                            if (attribute.toLowerCase().startsWith("bgcolor=")) {
                                                this.bgColor = UiUtil.parseColor(attribute.substring(9, attribute.length() - 1));
                                            }
                                            else if (attribute.toLowerCase().startsWith("background=")) {
                                                // Key 1 holds the URL and key 2 holds the target; -1
                                                // makes setImageData store the result as
                                                // backgroundImage instead of on an item.
                                                final ImageRequest imageRequest = new ImageRequest((short)999);
                                                imageRequest.addParam(new RequestParam((short)1, attribute.substring(12, attribute.length() - 1)));
                                                imageRequest.addParam(new RequestParam((short)2, -1));
                                                HtmlView.backgroundImages.addElement(imageRequest);
                                                // imageCount rises here and for each <img. At the
                                                // end of layout it is set to the request count
                                                // whenever any request exists.
                                                MainCanvas.imageCount++;
                                            }
                                            else if (attribute.toLowerCase().equals("stretched")) {
                                                this.backgroundStretched = true;
                                            }
                                        }
                                    }
                                    else if (line.startsWith("<p")) {
                                        // Each paragraph starts from the default text color. A
                                        // style="color:..." attribute then replaces it:
                                        // substring(13, length - 1) removes style="color: (13
                                        // characters) and the closing quote.
                                        if (this.midletTheme) {
                                            textColor = UiUtil.themeColor(120);
                                        }
                                        else {
                                            textColor = 0;
                                        }
                                        for (int index = 0; index < tagAttributes.size(); ++index) {
                                            final String attribute = (String)tagAttributes.elementAt(index);
                                            if (attribute.toLowerCase().startsWith("style=\"color:")) {
                                                textColor = UiUtil.parseColor(attribute.substring(13, attribute.length() - 1));
                                            }
                                        }
                                        graphics.setColor(textColor);
                                    }
                                    else if (line.startsWith("<span")) {
                                        // The span color applies until </span>. A span without a
                                        // color attribute uses whatever spanColor an earlier span
                                        // left, since spanColor lives for the whole layout.
                                        for (int index = 0; index < tagAttributes.size(); ++index) {
                                            final String attribute = (String)tagAttributes.elementAt(index);
                                            if (attribute.toLowerCase().startsWith("style=\"color:")) {
                                                spanColor = UiUtil.parseColor(attribute.substring(13, attribute.length() - 1));
                                            }
                                        }
                                        graphics.setColor(spanColor);
                                    }
                                    else if (line.startsWith("<a")) {
                                        // Link text is drawn underlined at the current size, in
                                        // the theme link color or blue (255). An href starting
                                        // with the custom scheme prefix tested here is kept as
                                        // written, and any other href is resolved against baseUrl.
                                        // A target ending in .wav, .mid or .mp3 gets a MediaLoader
                                        // instead of a URL.
                                        inLink = true;
                                        boolean isMedia = false;
                                        if (this.midletTheme) {
                                            graphics.setColor(UiUtil.themeColor(61));
                                        }
                                        else {
                                            graphics.setColor(255);
                                        }
                                        graphics.setFont(Font.getFont(64, 4, graphics.getFont().getSize()));
                                        for (int index = 0; index < tagAttributes.size(); ++index) {
                                            final String attribute = (String)tagAttributes.elementAt(index);
                                            if (attribute.toLowerCase().startsWith("href=")) {
                                                if (!(href = attribute.substring(6, attribute.length() - 1)).startsWith("mig33:")) {
                                                    href = UiUtil.resolveUrl(href, HtmlView.baseUrl);
                                                }
                                                if (href.endsWith(".wav") || href.endsWith(".mid") || href.endsWith(".mp3")) {
                                                    isMedia = true;
                                                }
                                            }
                                        }
                                        // The link starts at the next item to be added. Text
                                        // placement updates its end while href is set, and </a>
                                        // fixes it.
                                        link = new Link(HtmlView.items.size(), HtmlView.items.size());
                                        if (isMedia) {
                                            link.media = new MediaLoader(href, this);
                                        }
                                        else {
                                            link.url = href;
                                        }
                                    }
                                    else if (line.startsWith("<img")) {
                                        // rowHeight is reset so the image does not carry over the
                                        // row height of the text before it. Width and height stay
                                        // 0 when they are absent or not numeric.
                                        String src = "";
                                        int align = 0;
                                        boolean floating = false;
                                        int vspace = 0;
                                        int hspace = 0;
                                        rowHeight = 0;
                                        imageWidth = 0;
                                        imageHeight = 0;
                                        for (int index = 0; index < tagAttributes.size(); ++index) {
                                            final String attribute = (String)tagAttributes.elementAt(index);
                                            if (attribute.toLowerCase().startsWith("src=")) {
                                                src = attribute.substring(5, attribute.length() - 1);
                                            }
                                            else if (!centered && attribute.toLowerCase().startsWith("style=\"float:")) {
                                                floating = true;
                                                if (attribute.toLowerCase().indexOf("right") != -1) {
                                                    align = 2;
                                                }
                                            }
                                            else if (attribute.toLowerCase().startsWith("hspace=")) {
                                                // parseSize returns the previous value for a
                                                // non-numeric attribute, so hspace="auto" leaves 0.
                                                hspace = parseSize(attribute.substring(8, attribute.length() - 1), hspace);
                                            }
                                            else if (attribute.toLowerCase().startsWith("vspace=")) {
                                                vspace = parseSize(attribute.substring(8, attribute.length() - 1), vspace);
                                            }
                                            else if (attribute.toLowerCase().startsWith("width=")) {
                                                imageWidth = parseSize(attribute.substring(7, attribute.length() - 1), imageWidth);
                                            }
                                            else if (attribute.toLowerCase().startsWith("height=")) {
                                                imageHeight = parseSize(attribute.substring(8, attribute.length() - 1), imageHeight);
                                            }
                                        }
                                        // Only an image wider than the current maximum raises it,
                                        // and the stored value includes both horizontal margins.
                                        if (imageWidth > HtmlView.maxLineWidth) {
                                            HtmlView.maxLineWidth = imageWidth + hspace * 2;
                                        }
                                        // The target is items.size(), the index the image item
                                        // receives in the addElement just below.
                                        final ImageRequest imageRequest = new ImageRequest((short)999);
                                        imageRequest.addParam(new RequestParam((short)1, src));
                                        imageRequest.addParam(new RequestParam((short)2, HtmlView.items.size()));
                                        HtmlView.backgroundImages.addElement(imageRequest);
                                        // Placement depends on width. With contentWidth 168, a
                                        // 200-pixel image gets its own block at the left. A
                                        // 60-pixel image outside <center> sits at the left and may
                                        // float. A 100-pixel image gets its own block, centered
                                        // when inside <center>. Only the floating case leaves penY
                                        // where it was.
                                        if (imageWidth > HtmlView.contentWidth) {
                                            HtmlView.items.addElement(createImageItem(null, hspace + 4, penY + vspace, 0, imageWidth, imageHeight));
                                            penY += imageHeight + vspace * 2;
                                        }
                                        else if (imageWidth <= HtmlView.contentWidth / 2 && !centered) {
                                            HtmlView.items.addElement(createImageItem(null, hspace + 4, penY + vspace, centered ? 1 : align, imageWidth, imageHeight));
                                            if (floating) {
                                                // text flows beside a floating image until its bottom
                                                floatBottom = penY + imageHeight + vspace * 2;
                                                // A 40-pixel image with hspace 3 sets floatIndent to
                                                // 40 + 4 + 6 = 50, and floatBottom to penY + height
                                                // + 2 * vspace.
                                                lineStartX = floatIndent = imageWidth + 4 + hspace * 2;
                                                penX = floatIndent;
                                            }
                                            else {
                                                penY += imageHeight + vspace * 2;
                                            }
                                        }
                                        else {
                                            HtmlView.items.addElement(createImageItem(null, hspace + 4, penY + vspace, centered ? 1 : align, imageWidth, imageHeight));
                                            penY += imageHeight + vspace * 2;
                                        }
                                        // contentHeight reaches the bottom of a float even though
                                        // penY stays level beside it.
                                        this.contentHeight = penY > floatBottom ? penY : floatBottom;
                                        MainCanvas.imageCount++;
                                    }
                                    else if (line.startsWith("<form")) {
                                        // method defaults to get and is lower-cased, and action is
                                        // resolved against baseUrl. A new <form replaces any form
                                        // still open, and that earlier form is never added to
                                        // forms.
                                        String method = "get";
                                        String action = "";
                                        for (int index = 0; index < tagAttributes.size(); ++index) {
                                            final String attribute = (String)tagAttributes.elementAt(index);
                                            if (attribute.toLowerCase().startsWith("method=")) {
                                                method = attribute.substring(8, attribute.length() - 1).toLowerCase();
                                            }
                                            else if (attribute.toLowerCase().startsWith("action=")) {
                                                action = UiUtil.resolveUrl(attribute.substring(8, attribute.length() - 1), HtmlView.baseUrl);
                                            }
                                        }
                                        HtmlView.currentForm = new HttpRequest(method, action);
                                    }
                                    else if (line.startsWith("<input")) {
                                        // type defaults to text and size to 5. Hidden inputs
                                        // inside a form become plain FormFields with no item.
                                        // Types other than hidden, text, password, submit, reset
                                        // and checkbox produce nothing.
                                        String type = "";
                                        String name = "";
                                        String value = "";
                                        String alt = "";
                                        int fieldSize = 5;
                                        boolean checked = false;
                                        for (int index = 0; index < tagAttributes.size(); ++index) {
                                            final String attribute = (String)tagAttributes.elementAt(index);
                                            if (attribute.toLowerCase().startsWith("type=")) {
                                                type = attribute.substring(6, attribute.length() - 1);
                                            }
                                            else if (attribute.toLowerCase().startsWith("name=")) {
                                                name = attribute.substring(6, attribute.length() - 1);
                                            }
                                            else if (attribute.toLowerCase().startsWith("value=")) {
                                                value = attribute.substring(7, attribute.length() - 1);
                                            }
                                            else if (attribute.toLowerCase().equals("checked")) {
                                                checked = true;
                                            }
                                            else if (attribute.toLowerCase().startsWith("alt=")) {
                                                alt = attribute.substring(5, attribute.length() - 1);
                                            }
                                            else if (attribute.toLowerCase().startsWith("size=")) {
                                                // A non-numeric size makes Integer.parseInt throw
                                                // out of layout.
                                                fieldSize = Integer.parseInt(attribute.substring(6, attribute.length() - 1));
                                            }
                                        }
                                        if (type.length() == 0) {
                                            type = "text";
                                        }
                                        if (type.equals("hidden") && HtmlView.currentForm != null) {
                                            HtmlView.currentForm.fields.addElement(new FormField(name, value));
                                        }
                                        else if (type.equals("text") || type.equals("password") || type.equals("submit") || type.equals("reset")) {
                                            if (type.equals("text") || type.equals("password")) {
                                                boolean password = false;
                                                if (type.equals("password")) {
                                                    password = true;
                                                }
                                                // size 5 gives half of contentWidth, 7 gives three
                                                // quarters, and anything else gives contentWidth -
                                                // 4; with contentWidth 168 that is 84, 126 or 164.
                                                int fieldWidth;
                                                if (fieldSize == 5) {
                                                    fieldWidth = HtmlView.contentWidth / 2;
                                                }
                                                else if (fieldSize == 7) {
                                                    fieldWidth = HtmlView.contentWidth / 4 * 3;
                                                }
                                                else {
                                                    fieldWidth = HtmlView.contentWidth - 4;
                                                }
                                                // Each control is its own one-item link, with start
                                                // and end both items.size(). The same index is
                                                // registered with the open form, so both point at
                                                // the item added just below.
                                                link = new Link(HtmlView.items.size(), HtmlView.items.size());
                                                HtmlView.linkList.addElement(link);
                                                if (HtmlView.currentForm != null) {
                                                    HtmlView.currentForm.addFieldIndex(HtmlView.items.size());
                                                }
                                                final DisplayItem inputItem = new DisplayItem();
                                                // The field keeps the color in effect at its tag,
                                                // and paint draws its value in that color.
                                                inputItem.input = new TextInputField(name, value, alt, password, graphics.getColor());
                                                inputItem.kind = 4;
                                                inputItem.left = lineStartX;
                                                inputItem.top = penY;
                                                inputItem.right = lineStartX + fieldWidth;
                                                inputItem.bottom = penY + HtmlView.lineHeight;
                                                HtmlView.items.addElement(inputItem);
                                            }
                                            else {
                                                // Submit and reset both become a SubmitButton as
                                                // wide as its value text. formIndex is forms.size(),
                                                // the index the enclosing form receives at </form>.
                                                link = new Link(HtmlView.items.size(), HtmlView.items.size());
                                                HtmlView.linkList.addElement(link);
                                                if (HtmlView.currentForm != null) {
                                                    HtmlView.currentForm.addFieldIndex(HtmlView.items.size());
                                                }
                                                final DisplayItem buttonItem = new DisplayItem();
                                                buttonItem.button = new SubmitButton(name, value);
                                                buttonItem.kind = 2;
                                                buttonItem.formIndex = HtmlView.forms.size();
                                                buttonItem.left = lineStartX;
                                                buttonItem.top = penY;
                                                buttonItem.right = lineStartX + graphics.getFont().stringWidth(value);
                                                buttonItem.bottom = penY + HtmlView.lineHeight;
                                                HtmlView.items.addElement(buttonItem);
                                            }
                                            // Text fields and buttons take a full row; the next
                                            // text starts at x 4, one lineHeight lower.
                                            lineStartX = 4;
                                            penX = 4;
                                            penY += HtmlView.lineHeight;
                                            this.contentHeight = penY;
                                            rowHeight = graphics.getFont().getHeight();
                                        }
                                        else if (type.equals("checkbox")) {
                                            // A checkbox is a 12-pixel box at the start of the row
                                            // and does not end the row. Following text continues
                                            // on the same row at x 18, and the row is at least 12
                                            // pixels tall so the box fits.
                                            link = new Link(HtmlView.items.size(), HtmlView.items.size());
                                            HtmlView.linkList.addElement(link);
                                            if (HtmlView.currentForm != null) {
                                                HtmlView.currentForm.addFieldIndex(HtmlView.items.size());
                                            }
                                            final DisplayItem checkboxItem = new DisplayItem();
                                            checkboxItem.checkbox = new CheckboxField(name, checked);
                                            checkboxItem.kind = 3;
                                            checkboxItem.left = lineStartX;
                                            checkboxItem.top = penY;
                                            checkboxItem.right = lineStartX + 12;
                                            checkboxItem.bottom = penY + HtmlView.lineHeight;
                                            HtmlView.items.addElement(checkboxItem);
                                            floatIndent = 18;
                                            lineStartX = 18;
                                            penX = 18;
                                            rowHeight = ((graphics.getFont().getHeight() > 12) ? graphics.getFont().getHeight() : 12);
                                        }
                                    }
                                    else if (line.startsWith("<select")) {
                                        // size picks the width by the same 5 / 7 / other rule as
                                        // text inputs. The list is created at the pen position and
                                        // filled by option elements until </select>.
                                        inSelect = true;
                                        int fieldSize = 5;
                                        String name = "";
                                        for (int index = 0; index < tagAttributes.size(); ++index) {
                                            final String attribute = (String)tagAttributes.elementAt(index);
                                            if (attribute.toLowerCase().startsWith("name=")) {
                                                name = attribute.substring(6, attribute.length() - 1);
                                            }
                                            else if (attribute.toLowerCase().startsWith("size=")) {
                                                fieldSize = Integer.parseInt(attribute.substring(6, attribute.length() - 1));
                                            }
                                        }
                                        int width;
                                        if (fieldSize == 5) {
                                            width = HtmlView.contentWidth / 2;
                                        }
                                        else if (fieldSize == 7) {
                                            width = HtmlView.contentWidth / 4 * 3;
                                        }
                                        else {
                                            width = HtmlView.contentWidth - 4;
                                        }
                                        selectList = new ScrollList2(name, lineStartX, penY, 0, width, null, graphics.getColor());
                                        selectList.entries = new Vector();
                                    }
                                    else if (line.startsWith("<option")) {
                                        // selected sets defaultIndex to entries.size(), the index
                                        // this option takes when </option> appends it. The
                                        // option's name comes from the text line inside it.
                                        String value = "";
                                        for (int index = 0; index < tagAttributes.size(); ++index) {
                                            final String attribute = (String)tagAttributes.elementAt(index);
                                            if (attribute.toLowerCase().startsWith("value=")) {
                                                value = attribute.substring(7, attribute.length() - 1);
                                            }
                                            else if (attribute.toLowerCase().equals("selected")) {
                                                selectList.defaultIndex = selectList.entries.size();
                                            }
                                        }
                                        option = new NameValue(null, value);
                                    }
                                    else if (line.startsWith("<menu ")) {
                                        // The trailing space in "<menu " keeps <menuitem out of
                                        // this branch. menuType, menuTitle and menuLabel live for
                                        // the whole layout, so a menu that lacks one of them
                                        // reuses the value from the previous menu.
                                        for (int index = 0; index < tagAttributes.size(); ++index) {
                                            final String attribute = (String)tagAttributes.elementAt(index);
                                            if (attribute.toLowerCase().startsWith("type=")) {
                                                menuType = attribute.substring(6, attribute.length() - 1);
                                            }
                                            else if (attribute.toLowerCase().startsWith("title=")) {
                                                menuTitle = attribute.substring(7, attribute.length() - 1);
                                            }
                                            else if (attribute.toLowerCase().startsWith("label=")) {
                                                menuLabel = attribute.substring(7, attribute.length() - 1);
                                            }
                                        }
                                        HtmlView.currentMenu = new ScrollMenu(menuType, menuTitle, menuLabel);
                                    }
                                    else if (line.startsWith("<menuitem")) {
                                        // A missing label or href is passed as null. Items outside
                                        // any open menu are dropped.
                                        String label = null;
                                        String itemHref = null;
                                        for (int index = 0; index < tagAttributes.size(); ++index) {
                                            final String attribute = (String)tagAttributes.elementAt(index);
                                            if (attribute.toLowerCase().startsWith("label=")) {
                                                label = attribute.substring(7, attribute.length() - 1);
                                            }
                                            else if (attribute.toLowerCase().startsWith("href=")) {
                                                itemHref = attribute.substring(6, attribute.length() - 1);
                                            }
                                        }
                                        if (HtmlView.currentMenu != null) {
                                            HtmlView.currentMenu.addItemOrMark(label, itemHref);
                                        }
                                    }
                                    else if (line.startsWith("<style")) {
                                        // Any attribute starting with midletTheme turns the theme
                                        // on and applies the themed text color at once.
                                        for (int index = 0; index < tagAttributes.size(); ++index) {
                                            if (((String)tagAttributes.elementAt(index)).startsWith("midletTheme")) {
                                                this.midletTheme = true;
                                                textColor = UiUtil.themeColor(120);
                                                graphics.setColor(textColor);
                                            }
                                        }
                                    }
                                }
                                else if (inSelect) {
                                    // Inside a select, each text line names the option opened
                                    // before it, so an open <option must precede it.
                                    option.name = line;
                                }
                                else {
                                    // Entities are decoded only when the text contains '&'.
                                    if (line.indexOf('&') >= 0) {
                                        int entityStart;
                                        // "caf&#233; &amp; co" becomes "caf* & co"; the loop stops
                                        // at an &# with no ; after it and leaves the rest as is.
                                        // Named entities are replaced after the numeric ones
                                        while ((entityStart = line.indexOf("&#")) != -1) {
                                            int entityEnd = entityStart;
                                            final int length = line.length();
                                            for (int position = entityStart; position < length; ++position) {
                                                if (line.charAt(position) == ';') {
                                                    entityEnd = position;
                                                    break;
                                                }
                                            }
                                            if (entityEnd == entityStart) {
                                                break;
                                            }
                                            // numeric character references are shown as '*'
                                            line = String.valueOf(line.substring(0, entityStart)) + "*" + line.substring(entityEnd + 1);
                                        }
                                        line = UiUtil.replace(line, "&copy;", "(c)");
                                        line = UiUtil.replace(line, "&amp;", "&");
                                        line = UiUtil.replace(line, "&lt;", "<");
                                        line = UiUtil.replace(line, "&gt;", ">");
                                        line = UiUtil.replace(line, "&nbsp;", " ");
                                    }
                                    // Space-separated pieces are added as each space is found.
                                    // Once no space remains, the tail is added, the words are
                                    // placed, and control jumps to the next source element. Two
                                    // spaces in a row yield an empty word.
                                    final Vector words = new Vector();
                                    int wordStart = 0;
                                    while (true) {
                                        int space;
                                        if ((space = line.indexOf(" ", wordStart)) > 0) {
                                            words.addElement(line.substring(wordStart, space));
                                        }
                                        else {
                                            if (space != 0) {
                                                if (space == -1 && wordStart >= 0) {
                                                    words.addElement(line.substring(wordStart, line.length()));
                                                }
                                                // A row is as tall as the tallest font used on it.
                                                rowHeight = ((rowHeight > graphics.getFont().getHeight()) ? rowHeight : graphics.getFont().getHeight());
                                                if (inDiv) {
                                                    // Inside a colored div, a highlight span starts at
                                                    // the pen, or at x 0 when the pen is at the left
                                                    // margin, so the color fills the row from the screen
                                                    // edge.
                                                    span = new Span(divBgColor, (penX == 4) ? 0 : penX, penY);
                                                }
                                                // Each word is appended to the pending run, starts a
                                                // run, is cut across rows when wider than a line, or
                                                // ends the current row and opens the next one.
                                                for (int wordIndex = 0; wordIndex < words.size(); ++wordIndex) {
                                                    final int stringWidth = graphics.getFont().stringWidth(words.elementAt(wordIndex).toString());
                                                    // Appending needs room for a space plus the word
                                                    // between penX and contentWidth.
                                                    if (pendingLine.length() > 0 && graphics.getFont().stringWidth(" ") + stringWidth <= HtmlView.contentWidth - penX) {
                                                        pendingLine = pendingLine.concat(" " + words.elementAt(wordIndex));
                                                        penX += graphics.getFont().stringWidth(" ") + stringWidth;
                                                    }
                                                    else if (pendingLine.length() == 0 && graphics.getFont().stringWidth(words.elementAt(wordIndex).toString()) <= HtmlView.contentWidth - penX) {
                                                        pendingLine = words.elementAt(wordIndex).toString();
                                                        penX += stringWidth;
                                                    }
                                                    else if (graphics.getFont().stringWidth(words.elementAt(wordIndex).toString()) > HtmlView.contentWidth - floatIndent) {
                                                        // the word is wider than a line: break it across lines
                                                        String rest = words.elementAt(wordIndex).toString();
                                                        do {
                                                            // cut grows one character at a time while
                                                            // pendingLine plus a space and the prefix, or the
                                                            // prefix alone when pendingLine is empty, fits in
                                                            // contentWidth - floatIndent; widths here are
                                                            // measured with the current graphics font
                                                            int cut = 0;
                                                            while (rest.length() >= cut + 1) {
                                                                if (pendingLine.length() > 0 && graphics.getFont().stringWidth(String.valueOf(pendingLine) + " " + rest.substring(0, cut + 1)) <= HtmlView.contentWidth - floatIndent) {
                                                                    ++cut;
                                                                    continue;
                                                                }
                                                                if (pendingLine.length() != 0 || graphics.getFont().stringWidth(rest.substring(0, cut + 1)) > HtmlView.contentWidth - floatIndent) {
                                                                    break;
                                                                }
                                                                ++cut;
                                                            }
                                                            // The prefix that fits, after any pending run,
                                                            // becomes one text item on the current row. The pen
                                                            // then moves to the next row, and rest keeps the
                                                            // uncut tail.
                                                            if (pendingLine.length() > 0) {
                                                                HtmlView.items.addElement(createTextItem(String.valueOf(pendingLine) + " " + rest.substring(0, cut), graphics, lineStartX, penY, 0, inLink ? 7 : 1));
                                                            }
                                                            else {
                                                                HtmlView.items.addElement(createTextItem(rest.substring(0, cut), graphics, lineStartX, penY, 0, inLink ? 7 : 1));
                                                            }
                                                            pendingLine = "";
                                                            rest = rest.substring(cut, rest.length());
                                                            // The span closes at this row's bottom, stretched to
                                                            // the full screen width.
                                                            if (inDiv) {
                                                                span.width = MainCanvas.width;
                                                                span.height = penY + rowHeight;
                                                                HtmlView.highlights.addElement(span);
                                                            }
                                                            penY += rowHeight;
                                                            rowHeight = graphics.getFont().getHeight();
                                                            // The next row starts beside the float while penY is
                                                            // above floatBottom; otherwise it starts at the
                                                            // margin and the float is forgotten. penX already
                                                            // counts the tail, which will open that row.
                                                            if (penY < floatBottom) {
                                                                lineStartX = floatIndent;
                                                                penX = graphics.getFont().stringWidth(rest) + floatIndent;
                                                                if (inDiv) {
                                                                    span = new Span(divBgColor, floatIndent, penY);
                                                                }
                                                            }
                                                            else {
                                                                lineStartX = 4;
                                                                penX = graphics.getFont().stringWidth(rest) + 4;
                                                                floatIndent = 0;
                                                                imageHeight = 0;
                                                                if (inDiv) {
                                                                    span = new Span(divBgColor, 0, penY);
                                                                }
                                                            }
                                                        } while (graphics.getFont().stringWidth(rest) > HtmlView.contentWidth - floatIndent);
                                                        // With 100 pixels available, 8-pixel characters and
                                                        // an empty pending run, a 30-character word is cut
                                                        // after 12 characters (96 fits, 104 does not), then
                                                        // after 12 more. That leaves 6 characters, 48
                                                        // pixels, which fit and become the pending run, with
                                                        // penX at 52 on a row without a float.
                                                        pendingLine = rest;
                                                    }
                                                    else {
                                                        // The word does not fit, so the pending run is
                                                        // written out as an item. For the first word of a
                                                        // source element the previous run was already
                                                        // emitted when that element ended, so only later
                                                        // words flush here.
                                                        if (wordIndex != 0) {
                                                            HtmlView.items.addElement(createTextItem(pendingLine, graphics, lineStartX, penY, 0, inLink ? 7 : 1));
                                                            if (inDiv) {
                                                                span.width = MainCanvas.width;
                                                                span.height = penY + graphics.getFont().getHeight();
                                                                HtmlView.highlights.addElement(span);
                                                            }
                                                            if (href != null) {
                                                                link.end = HtmlView.items.size() - 1;
                                                            }
                                                        }
                                                        // The finished row is re-centered when inside
                                                        // <center>, using the same half-free-space shift as
                                                        // </center>.
                                                        for (int j = HtmlView.items.size() - 1; centered && j >= 0 && (((DisplayItem)HtmlView.items.elementAt(j)).kind == 1 || ((DisplayItem)HtmlView.items.elementAt(j)).kind == 7) && ((DisplayItem)HtmlView.items.elementAt(j)).top == penY; --j) {
                                                            ((DisplayItem)HtmlView.items.elementAt(j)).left += (HtmlView.contentWidth - penX) / 2;
                                                        }
                                                        // The word opens the next row as the new pending
                                                        // run, and penX becomes its width plus the row
                                                        // start.
                                                        pendingLine = words.elementAt(wordIndex).toString();
                                                        penY += rowHeight;
                                                        rowHeight = graphics.getFont().getHeight();
                                                        if (penY < floatBottom) {
                                                            lineStartX = floatIndent;
                                                            penX = stringWidth + floatIndent;
                                                            if (inDiv) {
                                                                span = new Span(divBgColor, floatIndent, penY);
                                                            }
                                                        }
                                                        else {
                                                            lineStartX = 4;
                                                            penX = stringWidth + 4;
                                                            floatIndent = 0;
                                                            imageHeight = 0;
                                                            if (inDiv) {
                                                                span = new Span(divBgColor, 0, penY);
                                                            }
                                                        }
                                                    }
                                                    // After the last word the pending run is emitted
                                                    // even though the row is not finished, and
                                                    // lineStartX moves past it plus a space. The next
                                                    // source element, perhaps in another font or color,
                                                    // then continues on the same row.
                                                    if (pendingLine != null && pendingLine.length() > 0 && wordIndex == words.size() - 1) {
                                                        HtmlView.items.addElement(createTextItem(pendingLine, graphics, lineStartX, penY, 0, inLink ? 7 : 1));
                                                        lineStartX = (penX += graphics.getFont().stringWidth(" "));
                                                        pendingLine = "";
                                                        if (href != null) {
                                                            link.end = HtmlView.items.size() - 1;
                                                        }
                                                        if (inDiv) {
                                                            span.width = MainCanvas.width;
                                                            span.height = penY + rowHeight;
                                                            HtmlView.highlights.addElement(span);
                                                        }
                                                    }
                                                }
                                                continue nextLine;
                                            }
                                            // A space at index 0 becomes a one-space word; after
                                            // any space, wordStart moves just past it.
                                            words.addElement(" ");
                                        }
                                        wordStart = space + 1;
                                    }
                                }
                            }
                        }
                        else {
                            skipNext = false;
                        }
                    }
                }
                // After all elements, the view gains 2 pixels of height, the window starts at the
                // top, and the first link, if any, gets focus.
                HtmlView.viewHeight = MainCanvas.height - MainCanvas.topOffset - 2;
                this.scrollBottom = HtmlView.viewHeight;
                if (HtmlView.linkList.size() > 0) {
                    HtmlView.focusedLink = 0;
                }
                // imageIndex is one-based, so 1 names element 0. Only the first request is loaded
                // here; setImageData chains the rest.
                if (HtmlView.backgroundImages.size() > 0) {
                    MainCanvas.imageCount = HtmlView.backgroundImages.size();
                    MainCanvas.imageIndex = 1;
                }
                if (HtmlView.backgroundImages.size() > 0) {
                    this.imageLoader.loadImage(((ImageRequest)HtmlView.backgroundImages.elementAt(MainCanvas.imageIndex - 1)).getString((short)1), ((ImageRequest)HtmlView.backgroundImages.elementAt(MainCanvas.imageIndex - 1)).getNumber((short)2).intValue(), true);
                }
            }
        }
        // The repaint is requested after both locks are released.
        this.canvas.requestRepaint(Integer.MAX_VALUE);
    }

    /**
     * Bounds come from the current font: right is left plus the text width, and bottom is top plus
     * the font height. The TextRun receives the graphics, and paint later reads text, style, size
     * and color back from it.
     */
    private static DisplayItem createTextItem(final String text, final Graphics graphics, final int left, final int top, final int n, final int kind) {
        final DisplayItem displayItem = new DisplayItem();
        displayItem.kind = kind;
        displayItem.run = new TextRun(graphics, text);
        displayItem.left = left;
        displayItem.top = top;
        displayItem.right = left + graphics.getFont().stringWidth(text);
        displayItem.bottom = top + graphics.getFont().getHeight();
        return displayItem;
    }

    /**
     * Image items start without an image and at the given size; setImageData fills in the image
     * later. With align 1 the item is centered in contentWidth, so width 100 with contentWidth 168
     * gives left 34.
     */
    private static DisplayItem createImageItem(final Image image, final int left, final int top, final int align, final int width, final int height) {
        final DisplayItem displayItem = new DisplayItem();
        displayItem.kind = 5;
        if (align == 1) {
            displayItem.left = HtmlView.contentWidth / 2 - width / 2;
        }
        else {
            displayItem.left = left;
        }
        displayItem.top = top;
        displayItem.right = displayItem.left + width;
        displayItem.bottom = top + height;
        displayItem.image = null;
        return displayItem;
    }

    /**
     * Returns fallback instead of throwing for a non-numeric value, so a bad size attribute keeps
     * the previous value.
     */
    private static int parseSize(final String value, final int fallback) {
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Receives the bytes for the request at MainCanvas.imageIndex, where itemIndex is that
     * request's target or -1. It stores the decoded image, then advances the cursor. A later
     * request whose source matches an earlier one reuses that image without loading; the first
     * request that needs fresh data goes to imageLoader and the method returns, to be called again
     * with that result. Null data skips the image but still advances.
     */
    public final void setImageData(final byte[] array, final int itemIndex) {
        if (HtmlView.backgroundImages.size() > 0) {
            synchronized (HtmlView.items) {
                if (array != null) {
                    // Bytes that are not a valid image make Image.createImage throw
                    // IllegalArgumentException.
                    final Image loaded = Image.createImage(array, 0, array.length);
                    if (itemIndex != -1) {
                        ((DisplayItem)HtmlView.items.elementAt(itemIndex)).image = loaded;
                    }
                    else {
                        this.backgroundImage = loaded;
                    }
                }
                ++MainCanvas.imageIndex;
                Image image = null;
                while (MainCanvas.imageIndex <= MainCanvas.imageCount) {
                    final String source = ((ImageRequest)HtmlView.backgroundImages.elementAt(MainCanvas.imageIndex - 1)).getString((short)1);
                    final int target = ((ImageRequest)HtmlView.backgroundImages.elementAt(MainCanvas.imageIndex - 1)).getNumber((short)2).intValue();
                    // reuse the image of an earlier request with the same source
                    int earlier = 0;
                    // The search runs up to and including the current request, so it always ends
                    // at a match. An earlier request with the same source supplies its stored
                    // image, while a request that matches only itself yields its own still-empty
                    // slot, and that null triggers a load.
                    while (earlier <= MainCanvas.imageIndex - 1) {
                        if (!((ImageRequest)HtmlView.backgroundImages.elementAt(earlier)).getString((short)1).equals(source)) {
                            ++earlier;
                            continue;
                        }
                        final int earlierTarget;
                        if ((earlierTarget = ((ImageRequest)HtmlView.backgroundImages.elementAt(earlier)).getNumber((short)2).intValue()) != -1) {
                            image = ((DisplayItem)HtmlView.items.elementAt(earlierTarget)).image;
                        }
                        else {
                            image = this.backgroundImage;
                        }
                        break;
                    }
                    // Loading resumes in the next setImageData call; the cursor already names this
                    // request.
                    if (image == null) {
                        this.imageLoader.loadImage(((ImageRequest)HtmlView.backgroundImages.elementAt(MainCanvas.imageIndex - 1)).getString((short)1), ((ImageRequest)HtmlView.backgroundImages.elementAt(MainCanvas.imageIndex - 1)).getNumber((short)2).intValue(), true);
                        return;
                    }
                    ((DisplayItem)HtmlView.items.elementAt(target)).image = image;
                    // A reused image needs no load, so the loop moves straight on to the next
                    // request.
                    ++MainCanvas.imageIndex;
                }
                return;
            }
        }
    }

    /**
     * Draws the background, highlight spans, the items in the window, any open select list, scroll
     * arrows and the footer; overlayOnly skips all of that and draws only the spinner and border.
     * Returns whether the drawing loop reached an item of the focused link, that is, whether one
     * of its items has a top not below scrollBottom.
     */
    public final boolean paint(final Graphics graphics, final boolean overlayOnly) {
        int start = -1;
        int end = -1;
        boolean focusVisible = false;
        // A page that is marked loading but has no timer gets one here, on the next frame.
        if (this.loadTimer == null && this.loading) {
            this.startLoading(false);
        }
        if (!overlayOnly) {
            // The themed panel replaces the page color and background image when the page asked
            // for the theme.
            if (this.midletTheme) {
                UiUtil.fillPanel(graphics, 0, MainCanvas.topOffset, 2, MainCanvas.width, MainCanvas.height - MainCanvas.topOffset);
            }
            else {
                UiUtil.drawBackground(graphics, 0, MainCanvas.topOffset, 2, MainCanvas.width, MainCanvas.height - MainCanvas.topOffset, this.backgroundImage, this.bgColor, this.backgroundStretched);
            }
            if (UiUtil.hasLines(HtmlView.sourceLines)) {
                // start and end bound the item indexes of the focused link; paint marks every item
                // in that range as focused.
                if (HtmlView.focusedLink != -1) {
                    start = ((Link)HtmlView.linkList.elementAt(HtmlView.focusedLink)).start;
                    end = ((Link)HtmlView.linkList.elementAt(HtmlView.focusedLink)).end;
                }
                if (HtmlView.highlights.size() > 0) {
                    Span span;
                    // Spans are stored in layout order and checked while their top is above the
                    // window bottom. A span is filled once its bottom reaches scrollOffset, using
                    // width - xPos and height - yPos as the size, since those fields hold edges.
                    for (int index = 0; index <= HtmlView.highlights.size() - 1 && (span = (Span)HtmlView.highlights.elementAt(index)).yPos <= this.scrollBottom; ++index) {
                        if (span.height >= this.scrollOffset) {
                            final int offsetY = HtmlView.viewTop - this.scrollOffset;
                            if (span.color != -1) {
                                graphics.setColor(span.color);
                                graphics.fillRect(span.xPos, span.yPos + offsetY, span.width - span.xPos, span.height - span.yPos);
                            }
                        }
                    }
                }
                DisplayItem displayItem;
                // Items are drawn in order until one starts below scrollBottom, and each is
                // skipped if it ends above scrollOffset. Screen y is viewTop + top - scrollOffset,
                // so viewTop 22, top 300 and offset 250 give 72. Anchor 20 is the MIDP TOP | LEFT.
                for (int index = 0; index <= HtmlView.items.size() - 1 && (displayItem = (DisplayItem)HtmlView.items.elementAt(index)).top <= this.scrollBottom; ++index) {
                    final boolean focused = HtmlView.focusedLink != -1 && index >= start && index <= end;
                    if (focused) {
                        focusVisible = true;
                    }
                    if (displayItem.bottom >= this.scrollOffset) {
                        if (displayItem.kind != 1 && displayItem.kind != 7) {
                            if (displayItem.kind == 5) {
                                // A loaded image is drawn with a frame when focused, and an item
                                // without an image shows a placeholder icon that depends on
                                // whether loading is on.
                                if (displayItem.image != null) {
                                    graphics.drawImage(displayItem.image, displayItem.left, HtmlView.viewTop + displayItem.top - this.scrollOffset, 20);
                                    if (focused) {
                                        if (this.midletTheme) {
                                            graphics.setColor(UiUtil.themeColor(121));
                                        }
                                        else {
                                            graphics.setColor(0);
                                        }
                                        graphics.drawRect(displayItem.left, HtmlView.viewTop + displayItem.top - this.scrollOffset + 1, displayItem.right - displayItem.left, displayItem.bottom - displayItem.top - 2);
                                        HtmlView.statusText = UiUtil.getString(129);
                                    }
                                }
                                else {
                                    UiUtil.drawIcon(graphics, (this.loading ? 33 : 37), displayItem.left + (displayItem.right - displayItem.left) / 2, HtmlView.viewTop + displayItem.top + (displayItem.bottom - displayItem.top) / 2 - this.scrollOffset, 20);
                                }
                            }
                            else if (displayItem.kind == 4) {
                                // Text input: a box in theme colors, a focus frame and hint in the
                                // footer when focused, and the value clipped to the box width
                                // minus 10.
                                final TextInputField input = displayItem.input;
                                final int left = displayItem.left;
                                final int top = HtmlView.viewTop + displayItem.top - this.scrollOffset;
                                final int right = displayItem.right;
                                final int bottom = HtmlView.viewTop + displayItem.bottom - this.scrollOffset;
                                UiUtil.drawInputBox(graphics, left, right, top, bottom, UiUtil.themeColor(52), UiUtil.themeColor(53));
                                if (focused) {
                                    UiUtil.drawFocus(graphics, left, right, top, bottom);
                                    if (input.hint != null) {
                                        HtmlView.statusText = input.hint;
                                    }
                                }
                                graphics.setColor(input.color);
                                graphics.setFont(Font.getFont(64, 0, 8));
                                String shown = "";
                                // A password value is masked with one '*' per character, so a
                                // 6-character password shows ******.
                                if (input.password) {
                                    for (int c = 0; c < input.value.length(); ++c) {
                                        shown = String.valueOf(shown) + "*";
                                    }
                                }
                                else {
                                    shown = input.value;
                                }
                                graphics.drawString(MainCanvas.clipText(shown, right - left - 10, graphics), left + 2, top + 1, 20);
                            }
                            else if (displayItem.kind == 2) {
                                displayItem.button.draw(graphics, displayItem.left, HtmlView.viewTop + displayItem.top - this.scrollOffset, displayItem.right, HtmlView.viewTop + displayItem.bottom - this.scrollOffset, focused);
                            }
                            else if (displayItem.kind == 6) {
                                // The list's top follows the control's screen position, so an
                                // opened list paints at the control.
                                final ScrollList2 select = displayItem.select;
                                final int left = displayItem.left;
                                final int top = HtmlView.viewTop + displayItem.top - this.scrollOffset;
                                final int right = displayItem.right;
                                final int bottom = HtmlView.viewTop + displayItem.bottom - this.scrollOffset;
                                select.top = top;
                                UiUtil.drawInputBox(graphics, left, right, top, bottom, UiUtil.themeColor(52), UiUtil.themeColor(53));
                                if (focused) {
                                    UiUtil.drawFocus(graphics, left, right, top, bottom);
                                }
                                UiUtil.drawIcon(graphics, 6, right - 2 - 12, top + HtmlView.lineHeight / 2 - 6 + 1, 20);
                                graphics.setFont(Font.getFont(64, 0, 8));
                                graphics.setColor(select.color);
                                // Shows the entry at defaultIndex, which requires the select to
                                // hold at least one option.
                                graphics.drawString(MainCanvas.clipText(((NameValue)select.entries.elementAt(select.defaultIndex)).name, right - left - 4 - 12, graphics), left + 2, top + 1, 20);
                            }
                            else if (displayItem.kind == 8) {
                                displayItem.textArea.draw(graphics, displayItem.left, HtmlView.viewTop + displayItem.top - this.scrollOffset, displayItem.right, HtmlView.viewTop + displayItem.bottom - this.scrollOffset, focused);
                            }
                            else if (displayItem.kind == 3) {
                                // Four icon ids are chosen by checked state and focus.
                                final CheckboxField checkbox = displayItem.checkbox;
                                final int left = displayItem.left;
                                final int top = HtmlView.viewTop + displayItem.top - this.scrollOffset;
                                if (focused) {
                                    UiUtil.drawIcon(graphics, checkbox.checked ? 3 : 2, left, top + 1, 20);
                                }
                                else {
                                    UiUtil.drawIcon(graphics, checkbox.checked ? 1 : 0, left, top + 1, 20);
                                }
                            }
                        }
                        else {
                            // Text runs use their own style and size. Focused text is drawn
                            // inverted, in white or theme colors on a filled box, and sets the
                            // link status text.
                            final TextRun run = displayItem.run;
                            final int left = displayItem.left;
                            final int top = HtmlView.viewTop + displayItem.top - this.scrollOffset;
                            graphics.setFont(Font.getFont(64, run.style, run.size));
                            if (focused) {
                                if (this.midletTheme) {
                                    graphics.setColor(UiUtil.themeColor(59));
                                }
                                else {
                                    graphics.setColor(255);
                                }
                                graphics.fillRect(left - 1, top, graphics.getFont().stringWidth(run.text) + 2, graphics.getFont().getHeight());
                                HtmlView.statusText = UiUtil.getString(218);
                                graphics.setStrokeStyle(0);
                                if (this.midletTheme) {
                                    graphics.setColor(UiUtil.themeColor(60));
                                }
                                else {
                                    graphics.setColor(16777215);
                                }
                                graphics.drawString(run.text, left, top, 20);
                            }
                            else {
                                graphics.setColor(run.color);
                                graphics.drawString(run.text, left, top, 20);
                            }
                        }
                    }
                }
                // An open select list is drawn last, over the page, for the focused link's first
                // item.
                if (MainCanvas.selectOpen) {
                    ((DisplayItem)HtmlView.items.elementAt(((Link)HtmlView.linkList.elementAt(HtmlView.focusedLink)).start)).select.paint(graphics);
                }
                // The up arrow shows when the window is below the top, and the down arrow when
                // content extends below scrollBottom.
                if (this.scrollOffset > 0) {
                    UiUtil.drawUpArrow(graphics, MainCanvas.width - 12 - 1, MainCanvas.topOffset + 2);
                }
                if (this.scrollBottom < this.contentHeight) {
                    UiUtil.drawDownArrow(graphics, MainCanvas.width - 12 - 1, MainCanvas.height - 12 - 2);
                }
                // The horizontal scroll bar shows only when an image made maxLineWidth wider than
                // contentWidth.
                if (HtmlView.maxLineWidth > HtmlView.contentWidth && HtmlView.maxLineWidth - HtmlView.contentWidth > 0) {
                    UiUtil.drawScrollBar(graphics, true, MainCanvas.width - 2, MainCanvas.height - HtmlView.footerHeight + 6);
                }
            }
            // The footer is drawn for every viewState except 3, clipped to its own strip, with the
            // status text clipped to fit.
            if (MainCanvas.viewState != 3) {
                final String statusText = HtmlView.statusText;
                final Graphics graphics2 = graphics;
                graphics.setFont(Font.getFont(64, 0, 8));
                graphics2.setClip(2, MainCanvas.height - HtmlView.footerHeight - 2, MainCanvas.width - 4, HtmlView.footerHeight);
                UiUtil.drawStatusBar(graphics2, 2, MainCanvas.height - HtmlView.footerHeight - 2, MainCanvas.width - 4, HtmlView.footerHeight);
                if (statusText != null) {
                    graphics2.setColor(16777215);
                    graphics2.drawString(MainCanvas.clipText(statusText, HtmlView.contentWidth - 8 - 12, graphics2), 6, MainCanvas.height - HtmlView.footerHeight - 2, 20);
                }
            }
        }
        // The spinner icon advances one frame per paint while loading.
        if (this.loading) {
            if (this.spinnerFrame > 31) {
                this.spinnerFrame = 28;
            }
            UiUtil.drawIcon(graphics, this.spinnerFrame, MainCanvas.width - 2 - 2 - 12, MainCanvas.height - 2 - HtmlView.footerHeight / 2 - 6 - 1, 20);
            ++this.spinnerFrame;
        }
        UiUtil.drawBorder(graphics, 0, MainCanvas.topOffset, 2, MainCanvas.width, MainCanvas.height - MainCanvas.topOffset);
        return focusVisible;
    }

    /**
     * Acts on the focused link; focusedLink must index linkList. A submit button returns its
     * form's request, and a plain link or image returns a three-element array with "0" first and
     * the URL second. A select opens, a checkbox toggles, and a text field or text area opens the
     * canvas text editor with its current text. Media links start playing. Every case but submit
     * and plain link returns null.
     */
    public final String[] clickFocused() {
        synchronized (this) {
            final Link link = (Link)HtmlView.linkList.elementAt(HtmlView.focusedLink);
            final DisplayItem displayItem;
            if ((displayItem = (DisplayItem)HtmlView.items.elementAt(link.start)).kind != 7 && displayItem.kind != 5) {
                if (displayItem.kind == 2) {
                    return ((HttpRequest)HtmlView.forms.elementAt(displayItem.formIndex)).buildRequest();
                }
                if (displayItem.kind == 6) {
                    MainCanvas.selectOpen = true;
                }
                else if (displayItem.kind == 3) {
                    displayItem.checkbox.checked = !displayItem.checkbox.checked;
                }
                else if (displayItem.kind == 4) {
                    this.canvas.openTextInput(displayItem.input.hint, displayItem.input.value, 320, 0, 47);
                }
                else if (displayItem.kind == 8) {
                    this.canvas.openTextInput(displayItem.textArea.defaultText, displayItem.textArea.text, 320, 0, 47);
                }
            }
            else {
                // A link carries either a MediaLoader or a URL, never both, as set up in layout.
                if (link.media == null) {
                    final String[] request = new String[3];
                    request[0] = (new StringBuffer()).append(0).toString();
                    request[1] = ((Link)HtmlView.linkList.elementAt(HtmlView.focusedLink)).url;
                    return request;
                }
                link.media.start();
            }
            return null;
        }
    }

    /**
     * Commits the open list's cursor as the chosen option; only a select item is touched. The
     * select's own lock is taken so the change does not interleave with its cursor updates.
     */
    public final void resetSelectOption() {
        synchronized (this) {
            final DisplayItem displayItem;
            if ((displayItem = (DisplayItem)HtmlView.items.elementAt(((Link)HtmlView.linkList.elementAt(HtmlView.focusedLink)).start)).kind == 6) {
                final ScrollList2 select = displayItem.select;
                synchronized (select) {
                    select.defaultIndex = select.cursor;
                }
            }
        }
    }

    /**
     * Stores edited text back into the focused text input or text area; other kinds are ignored.
     */
    public final void setFocusedText(final String text) {
        synchronized (this) {
            final DisplayItem displayItem;
            if ((displayItem = (DisplayItem)HtmlView.items.elementAt(((Link)HtmlView.linkList.elementAt(HtmlView.focusedLink)).start)).kind == 4) {
                displayItem.input.value = text;
            }
            else if (displayItem.kind == 8) {
                displayItem.textArea.text = text;
            }
        }
    }

    /**
     * Moves up one window height, or to the top. With viewHeight 200, offset 450 becomes 250 with
     * bottom 450; offset 150 becomes 0 with bottom at the smaller of contentHeight and 200. Focus
     * then moves to a link whose first item starts inside the new window.
     */
    public final void scrollUp() {
        synchronized (this) {
            if (!MainCanvas.selectOpen) {
                if (this.scrollOffset == 0) {
                    return;
                }
                if (this.scrollOffset - HtmlView.viewHeight > 0) {
                    this.scrollBottom = this.scrollOffset;
                    this.scrollOffset -= HtmlView.viewHeight;
                }
                else {
                    this.scrollOffset = 0;
                    this.scrollBottom = ((this.contentHeight > HtmlView.viewHeight) ? HtmlView.viewHeight : this.contentHeight);
                }
                // With link tops 10, 120, 260 and 420 and a window of 200 to 400, link 1 is passed
                // over because 120 <= 200, and link 2 at 260 lies inside, so it takes focus. If no
                // later link starts inside the window, focus falls back to the last index reached
                // before the scan stopped.
                boolean found = false;
                int candidate = 0;
                int previous = 0;
                while (candidate + 1 <= HtmlView.linkList.size() - 1) {
                    previous = candidate;
                    final int top;
                    if ((top = ((DisplayItem)HtmlView.items.elementAt(((Link)HtmlView.linkList.elementAt(candidate + 1)).start)).top) <= this.scrollOffset) {
                        ++candidate;
                        continue;
                    }
                    if (top < this.scrollBottom) {
                        ++candidate;
                        found = true;
                    }
                    break;
                }
                if (found) {
                    HtmlView.focusedLink = candidate;
                }
                else {
                    HtmlView.focusedLink = previous;
                }
            }
        }
        HtmlView.statusText = null;
        this.canvas.requestRepaint(Integer.MAX_VALUE);
    }

    /**
     * Moves down one window height, clamped to contentHeight. With viewHeight 200 and
     * contentHeight 450, bottom 200 becomes 400 with offset 200, then 450 with offset 250, and
     * after that the method returns at once. Focus is re-picked as in scrollUp.
     */
    public final void scrollDown() {
        synchronized (this) {
            if (!MainCanvas.selectOpen) {
                if (this.scrollBottom == this.contentHeight) {
                    return;
                }
                if (this.scrollBottom + HtmlView.viewHeight <= this.contentHeight) {
                    this.scrollOffset = this.scrollBottom;
                    this.scrollBottom += HtmlView.viewHeight;
                }
                else {
                    this.scrollBottom = this.contentHeight;
                    this.scrollOffset = ((this.contentHeight <= HtmlView.viewHeight) ? 0 : (this.contentHeight - HtmlView.viewHeight));
                }
                boolean found = false;
                int candidate = 0;
                int previous = 0;
                while (candidate + 1 <= HtmlView.linkList.size() - 1) {
                    previous = candidate;
                    final int top;
                    if ((top = ((DisplayItem)HtmlView.items.elementAt(((Link)HtmlView.linkList.elementAt(candidate + 1)).start)).top) <= this.scrollOffset) {
                        ++candidate;
                        continue;
                    }
                    if (top < this.scrollBottom) {
                        ++candidate;
                        found = true;
                    }
                    break;
                }
                if (found) {
                    HtmlView.focusedLink = candidate;
                }
                else {
                    HtmlView.focusedLink = previous;
                }
            }
        }
        HtmlView.statusText = null;
        this.canvas.requestRepaint(Integer.MAX_VALUE);
    }

    /**
     * With a select open, the key moves its cursor instead. Otherwise focus moves to the next link
     * when that link starts above scrollDownLimit or the page is already at its end. When it
     * starts above the limit, nothing scrolls; otherwise the view scrolls 20 pixels.
     */
    public final void moveFocusDown() {
        synchronized (this) {
            if (MainCanvas.selectOpen) {
                ((DisplayItem)HtmlView.items.elementAt(((Link)HtmlView.linkList.elementAt(HtmlView.focusedLink)).start)).select.moveDown();
            }
            else {
                if (HtmlView.focusedLink != -1 && HtmlView.focusedLink < HtmlView.linkList.size() - 1) {
                    int next = HtmlView.focusedLink;
                    int nextTop = 0;
                    boolean hasNext = false;
                    if (next + 1 < HtmlView.linkList.size()) {
                        nextTop = ((DisplayItem)HtmlView.items.elementAt(((Link)HtmlView.linkList.elementAt(next + 1)).start)).top;
                        ++next;
                        hasNext = true;
                    }
                    if (hasNext) {
                        // With scrollOffset 0 and scrollDownLimit 120, a next link at top 90 takes
                        // focus without scrolling, while one at 150 keeps focus where it is and
                        // the view scrolls by 20.
                        if (this.scrollBottom >= this.contentHeight || nextTop < HtmlView.scrollDownLimit + this.scrollOffset) {
                            HtmlView.focusedLink = next;
                        }
                        if (nextTop < HtmlView.scrollDownLimit + this.scrollOffset) {
                            this.canvas.requestRepaint(Integer.MAX_VALUE);
                            return;
                        }
                    }
                }
                // Scrolls 20 pixels, or only what remains when less than 20 is left below the
                // window.
                if (this.scrollBottom < this.contentHeight) {
                    if (this.contentHeight - this.scrollBottom > 20) {
                        this.scrollOffset += 20;
                        this.scrollBottom += 20;
                    }
                    else {
                        this.scrollOffset += this.contentHeight - this.scrollBottom;
                        this.scrollBottom = this.contentHeight;
                    }
                }
                // A page with no focus yet gives it to the first link once that link starts above
                // the limit line.
                if (HtmlView.focusedLink == -1 && HtmlView.linkList.size() > 0 && ((DisplayItem)HtmlView.items.elementAt(((Link)HtmlView.linkList.elementAt(0)).start)).top < this.scrollOffset + HtmlView.scrollDownLimit) {
                    HtmlView.focusedLink = 0;
                }
                HtmlView.statusText = null;
            }
        }
        this.canvas.requestRepaint(Integer.MAX_VALUE);
    }

    /**
     * Mirror of moveFocusDown, using scrollUpLimit. With scrollUpLimit 80 and scrollOffset 100, a
     * previous link at top 200 (> 180) takes focus without scrolling. One at top 150 leaves focus
     * and scrolls up 20, to offset 80. At offset 0 focus moves regardless and nothing scrolls.
     */
    public final void moveFocusUp() {
        synchronized (this) {
            if (MainCanvas.selectOpen) {
                ((DisplayItem)HtmlView.items.elementAt(((Link)HtmlView.linkList.elementAt(HtmlView.focusedLink)).start)).select.moveUp();
            }
            else {
                if (HtmlView.focusedLink > 0) {
                    int previous = HtmlView.focusedLink;
                    int previousTop = 0;
                    boolean hasPrevious = false;
                    if (previous - 1 >= 0) {
                        previousTop = ((DisplayItem)HtmlView.items.elementAt(((Link)HtmlView.linkList.elementAt(previous - 1)).start)).top;
                        --previous;
                        hasPrevious = true;
                    }
                    if (hasPrevious && (this.scrollOffset == 0 || previousTop > HtmlView.scrollUpLimit + this.scrollOffset)) {
                        HtmlView.focusedLink = previous;
                        if (previousTop > HtmlView.scrollUpLimit + this.scrollOffset) {
                            return;
                        }
                    }
                }
                if (this.scrollOffset == 0) {
                    return;
                }
                if (this.scrollOffset > 20) {
                    this.scrollOffset -= 20;
                    this.scrollBottom -= 20;
                }
                else {
                    this.scrollBottom -= this.scrollOffset;
                    this.scrollOffset = 0;
                }
                HtmlView.statusText = null;
            }
            return;
        }
    }

    /**
     * Adds a page entry unless its first element equals that of the current last entry, so
     * reloading the same page does not grow the history.
     */
    public static void pushHistory(final String s, final String s2) {
        if (HtmlView.history.size() == 0) {
            HtmlView.history.addElement(new String[] { s, s2 });
            return;
        }
        if (!((String[])HtmlView.history.lastElement())[0].equals(s)) {
            HtmlView.history.addElement(new String[] { s, s2 });
        }
    }

    /**
     * Drops the current page and returns the one before it; with [A, B, C] it removes C and
     * returns B. With one entry or none it returns null and leaves the history as it is.
     */
    public static String[] popHistory() {
        if (HtmlView.history.size() <= 1) {
            return null;
        }
        HtmlView.history.removeElement(HtmlView.history.lastElement());
        return (String[])HtmlView.history.lastElement();
    }

    /**
     * Any running load is stopped first, so at most one timer and task pair exists. The new task
     * runs at once on the timer's thread with the canvas.
     */
    public final void startLoading(final boolean reloadOnTimer) {
        this.stopLoading();
        this.reloadOnTimer = reloadOnTimer;
        this.loading = true;
        this.loadTimer = new Timer();
        this.loadTask = new LoadTask(this.canvas);
        this.loadTimer.schedule(this.loadTask, 0L);
    }

    /**
     * Clears both flags even when no timer exists; the timer and task are cancelled and dropped
     * only when both are present.
     */
    public final void stopLoading() {
        this.loading = false;
        this.reloadOnTimer = false;
        if (this.loadTimer != null && this.loadTask != null) {
            this.loadTimer.cancel();
            this.loadTask.cancel();
            this.loadTimer = null;
            this.loadTask = null;
        }
    }

    /**
     * Rebuilds the static metrics and history with the same steps as the static initializer,
     * restoring what staticSuperCleaningRoutine cleared; the page vectors come back only when a
     * view is constructed.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("fd");
        HtmlView.font = MainCanvas.instance.getFont();
        HtmlView.footerHeight = HtmlView.font.getHeight() + 2;
        HtmlView.contentWidth = MainCanvas.width - 4 - 4;
        HtmlView.viewHeight = MainCanvas.height - MainCanvas.topOffset - 4;
        HtmlView.viewTop = MainCanvas.topOffset + 2;
        HtmlView.pageTitle = "";
        HtmlView.history = new Vector();
        HtmlView.currentMenu = null;
        HtmlView.menus = null;
    }

    /**
     * Clears static state: metrics and counters go to 0, and text, vectors and menus go to null.
     * Until staticClinitSuperClone and a new constructor run, the static vectors are null.
     */
    public static void staticSuperCleaningRoutine() {
        HtmlView.font = null;
        HtmlView.contentWidth = 0;
        HtmlView.viewHeight = 0;
        HtmlView.viewTop = 0;
        HtmlView.maxLineWidth = 0;
        HtmlView.linesPerPage = 0;
        HtmlView.scrollUpLimit = 0;
        HtmlView.scrollDownLimit = 0;
        HtmlView.focusedLink = 0;
        HtmlView.lineHeight = 0;
        HtmlView.pageTitle = null;
        HtmlView.statusText = null;
        HtmlView.sourceLines = null;
        HtmlView.linkList = null;
        HtmlView.backgroundImages = null;
        HtmlView.items = null;
        HtmlView.currentForm = null;
        HtmlView.forms = null;
        HtmlView.highlights = null;
        HtmlView.baseUrl = null;
        HtmlView.history = null;
        HtmlView.currentMenu = null;
        HtmlView.menus = null;
    }
}
