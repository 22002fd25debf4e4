/*
 * Lays out a simple HTML page on a MIDP Canvas, paints it, and handles navigation over it.
 * paintTabs reads htmlLines, where each element holds one tag or one run of text. It turns them
 * into positioned RenderItem objects in items, Link3 focus ranges in focusables, div background
 * bands in highlights, form builders in forms and image fetches in imageRequests. paintPage draws
 * the items between scrollTop and scrollBottom, and the scroll, page and activate methods move
 * that window and the selected focusable. Image bytes arrive one at a time through setImageData,
 * which walks imageRequests in order. Most state is static, so all instances share one page, and
 * each constructor call clears the previous page's lists.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

import com.quavovia.Roshan.ImageFetcher;
import com.quavovia.Roshan.MainCanvas4;
import com.quavovia.Roshan.RefreshTask;
import com.quavovia.Roshan.RenderUtil;

/**
 * Items hold content coordinates, where y 0 is the top of the page. Every draw converts them to
 * screen coordinates as contentTop + top - scrollTop, so scrolling only changes scrollTop and
 * scrollBottom and never moves the items themselves.
 */
public final class HtmlPage2 {
    /**
     * Created together by startTimer and cancelled together by stopTimer; paintPage calls
     * startTimer when loading is set and no timer exists yet.
     */
    private Timer refreshTimer = null;
    private RefreshTask refreshTask = null;
    /**
     * Its metrics set lineHeight and lineSpacing, and it measures the pieces of a word too long
     * for one line; it is assigned in the static initializer and staticClinitSuperClone and nulled
     * by staticSuperCleaningRoutine.
     */
    private static Font baseFont;
    /**
     * Base font height plus 2 pixels; it sizes the status bar at the bottom and is reserved as one
     * line when linesPerPage is computed.
     */
    private static int lineHeight;
    /**
     * Usable text width: the screen width less a 4 pixel margin on each side, e.g. 176 - 4 - 4 =
     * 168. Wrapping compares each word with contentWidth - indentedX, the room left on the current
     * line.
     */
    private static int contentWidth;
    /**
     * Height of the visible content window. The static value leaves 4 pixels below the title, and
     * the end of paintTabs recomputes it with 2; paging moves by exactly this amount.
     */
    private static int viewHeight;
    /**
     * Screen y at which content y 0 is drawn, two pixels below the title bar.
     */
    private static int contentTop;
    /**
     * Width of the widest image seen in the last layout; it only decides whether paintPage draws
     * the horizontal scroll bar.
     */
    private static int maxContentWidth;
    /**
     * Whole lines that fit in the window after one line is reserved: (viewHeight - lineHeight) /
     * lineSpacing, e.g. (184 - 16) / 16 = 10.
     */
    public static int linesPerPage;
    /**
     * Visible content range in content y; scrollBottom - scrollTop equals viewHeight, or less when
     * the page is shorter than the window.
     */
    private int scrollTop = 0;
    private int scrollBottom = 0;
    private int offsetX = 0;
    /**
     * Content y reached by the last finished line; scrolling, paging and the down arrow all stop
     * at this value.
     */
    private int contentHeight = 0;
    /**
     * Selection thresholds measured from scrollTop. scrollDown only selects a focusable that
     * starts above scrollTop + downScrollMargin, and scrollUp only one that starts below scrollTop
     * + upScrollMargin; otherwise the view scrolls instead.
     */
    private static int upScrollMargin;
    private static int downScrollMargin;
    /**
     * Index into focusables of the selected element, or -1 when there is none; paintTabs sets 0
     * once any focusable exists.
     */
    public static int selectedIndex;
    /**
     * Vertical step for form controls and for textarea rows, equal to the base font height plus 2.
     */
    public static int lineSpacing;
    public static String pageTitle;
    /**
     * Text shown in the bottom status bar; paintPage sets it from the selected element, and every
     * scroll or page move clears it.
     */
    public static String statusText;
    /**
     * Page background; paintTabs resets it to white and a body bgcolor attribute replaces it.
     */
    private int bgColor = 0xffffff;
    private Image bgImage;
    private boolean bgStretched = false;
    /**
     * Page source, one tag or one text run per element; paintTabs nulls each element as it reads
     * it.
     */
    public static Vector htmlLines;
    /**
     * Link3 ranges over item indexes, one per link or form control; selectedIndex points into this
     * list.
     */
    private static Vector focusables;
    /**
     * One ResourceRequest per image in document order. Key 1 holds the source and key 2 the index
     * of the item to fill, or -1 for the body background.
     */
    private static Vector imageRequests;
    /**
     * RenderItem objects in layout order. paintPage stops at the first item whose top lies below
     * scrollBottom, so items after it are treated as lower on the page.
     */
    public static Vector items;
    /**
     * Form being filled while paintTabs is between <form> and </form>, and null outside a form.
     */
    private static FormRequestBuilder currentForm;
    /**
     * Forms in the order their </form> tags appear; a button's formIndex indexes this list.
     */
    private static Vector forms;
    /**
     * Background bands for div text. paintPage fills each one in its colour from start to length
     * across, and from end to count in content y.
     */
    private static Vector highlights;
    private MainCanvas4 canvas;
    private ImageFetcher imageLoader;
    /**
     * Spinner icon frame; paintPage draws it while loading and cycles it through 28 to 31.
     */
    private int spinnerFrame = 28;
    /**
     * True while a page loads. paintPage uses it to start the timer, to draw the spinner and to
     * choose the placeholder icon for images not yet loaded.
     */
    public boolean loading = false;
    public boolean autoRefresh = false;
    /**
     * Base against which relative href and form action values are resolved.
     */
    public static String baseUrl;
    /**
     * Visited pages as String[]{url, title}, newest last.
     */
    public static Vector history;
    public static PopupMenu currentMenu;
    /**
     * Popup menus collected by the last layout; paintTabs replaces the vector on every pass.
     */
    public static Vector menus;
    /**
     * Set by a <style> tag carrying the midletTheme token. It switches text, link, selection and
     * frame colours to RenderUtil theme colours for the rest of the layout and in paintPage.
     */
    private boolean themed = false;

    static {
        // The layout constants come from the canvas, so MainCanvas4 must have set screenWidth,
        // screenHeight, titleHeight and fontOwner before this class is first used.
        // staticClinitSuperClone repeats these same steps.
        CalraRel.classLoaded("n");
        baseFont = MainCanvas4.fontOwner.getFont();
        HtmlPage2.lineHeight = HtmlPage2.baseFont.getHeight() + 2;
        HtmlPage2.contentWidth = MainCanvas4.screenWidth - 4 - 4;
        HtmlPage2.viewHeight = MainCanvas4.screenHeight - MainCanvas4.titleHeight - 4;
        HtmlPage2.contentTop = MainCanvas4.titleHeight + 2;
        HtmlPage2.pageTitle = "";
        HtmlPage2.history = new Vector();
        HtmlPage2.currentMenu = null;
        HtmlPage2.menus = null;
    }

    /**
     * Resets all shared page state, so creating a page discards the lists of any earlier one. For
     * a 184 pixel window and a 14 pixel font this gives lineSpacing 16, downScrollMargin 184 / 5 *
     * 3 = 108 and upScrollMargin (184 / 5) << 1 = 72.
     */
    public HtmlPage2(final MainCanvas4 mainCanvas, final ImageFetcher imageFetcher) {
        this.canvas = mainCanvas;
        this.imageLoader = imageFetcher;
        HtmlPage2.htmlLines = new Vector();
        HtmlPage2.focusables = new Vector();
        HtmlPage2.highlights = new Vector();
        HtmlPage2.imageRequests = new Vector();
        // With -1, paint, activate and scroll code skip or avoid looking up a focusable until a
        // layout has filled the list.
        HtmlPage2.selectedIndex = -1;
        HtmlPage2.currentForm = null;
        HtmlPage2.forms = new Vector();
        HtmlPage2.items = new Vector();
        HtmlPage2.pageTitle = "";
        HtmlPage2.lineSpacing = HtmlPage2.baseFont.getHeight() + 2;
        HtmlPage2.downScrollMargin = HtmlPage2.viewHeight / 5 * 3;
        // The shift doubles the fifth, 36 << 1 = 72, so the up margin is two fifths of the window
        // and the down margin three fifths.
        HtmlPage2.upScrollMargin = HtmlPage2.viewHeight / 5 << 1;
        HtmlPage2.linesPerPage = (HtmlPage2.viewHeight - HtmlPage2.lineHeight) / HtmlPage2.lineSpacing;
    }

    /**
     * After this, popHistory returns null until at least two pages have been pushed again.
     */
    public static void clearHistory() {
        HtmlPage2.history = new Vector();
    }

    /**
     * Splits one start tag into its attribute strings, such as src="a.png", checked or
     * style="color:#f00". Each caller then matches attributes by prefix and strips the quotes with
     * substring(prefix.length() + 1, length - 1).
     */
    public static Vector splitTag(String part) {
        final Vector vector = new Vector(1);
        // Collapses "= " so an attribute written with a space after the equals sign is not split
        // into two tokens.
        part = RenderUtil.replace(part, "= ", "=");
        // Removing '<', turning '/>' into '>' and then removing '>' leaves only the tag body, so
        // <br/> and <br> give the same text.
        part = RenderUtil.replace(part, "<", "");
        part = RenderUtil.replace(part, "/>", ">");
        part = RenderUtil.replace(part, ">", "");
        int quotes = 0;
        String accumulator = "";
        String token;
        // Tokens are split on spaces. A quoted value that contains spaces spans several tokens,
        // which are joined again with single spaces until the running count from tokenQuotes is
        // even. For example, if alt="two and words" each report one quote, they become the single
        // element alt="two words".
        for (int i = 1; (token = RenderUtil.nextToken(part, i, ' ', true)) != null; ++i) {
            quotes += RenderUtil.tokenQuotes(token);
            if (accumulator.length() > 0) {
                accumulator = String.valueOf(accumulator) + " " + token;
            } else {
                accumulator = token;
            }
            // an attribute is complete once its quotes are balanced
            if (quotes % 2 == 0) {
                vector.addElement(accumulator);
                accumulator = "";
            }
        }
        return vector;
    }

    /**
     * Performs the layout pass, despite the name. It keeps a pen: currentY is the top of the
     * current line, indentedX is where the next word would start, indent is the x of the next
     * item, and maxFontHeight is the height the line will take. Tags change the Graphics font and
     * colour, which each text item captures, and text lines are wrapped word by word. At the end
     * it selects the first focusable and starts fetching the first image.
     */
    public final void paintTabs(final Graphics g) {
        synchronized (HtmlPage2.items) {
            this.scrollTop = 0;
            this.scrollBottom = 0;
            this.bgColor = 0xFFFFFF;
            // imageCount grows by one per image while parsing and is then replaced by the request
            // count; imageIndex becomes 1-based once fetching starts.
            MainCanvas4.imageCount = 0;
            MainCanvas4.imageIndex = 0;
            HtmlPage2.items.removeAllElements();
            HtmlPage2.selectedIndex = -1;
            // Both start at the 4 pixel left margin; a floated image or a checkbox raises them for
            // the lines beside it.
            int indentedX = 4;
            int indent = 4;
            int currentTextColor = 0;
            int currentColor = 0;
            // -1 marks that no div colour is set; the div colours are applied only when they are
            // not -1.
            int divTextColor = -1;
            int currentDivColor = -1;
            int currentY = 0;
            int maxFontHeight = 0;
            boolean centeredLine = false;
            int imageHeight = 0;
            int imageWidth = 0;
            // floatTargetY is the content y where a floated image ends and floatWidth is the x at
            // which text beside it starts; 0 means no float is active.
            int floatTargetY = 0;
            int floatWidth = 0;
            String currentLink = null;
            String menuType = "";
            String menuTitle = "";
            String menuLabel = "";
            boolean inSelect = false;
            boolean inLink = false;
            boolean inDiv = false;
            HtmlPage2.maxContentWidth = 0;
            HtmlPage2.menus = new Vector();
            this.themed = false;
            // In MIDP terms 64 is the proportional face, 0 the plain style and 8 the small size;
            // every closing style tag returns to this font.
            g.setFont(Font.getFont(64, 0, 8));
            g.setColor(0);
            // pageUp, pageDown, scrollDown, scrollUp, activateItem, resetSelect and setFieldValue
            // lock this page too, so they cannot walk focusables and items while this block
            // rebuilds them.
            synchronized (this) {
                // ignoreHtml drops the one line that follows <html> without processing it. inTitle
                // sends the next text line into pendingTitle, which serves both <title> and
                // <textarea> bodies.
                boolean ignoreHtml = false;
                boolean inTitle = false;
                String lineBuffer = "";
                String pendingTitle = null;
                Link3 inLinkObj = null;
                IntTuple currentHighlight = null;
                HtmlPage2.currentForm = null;
                ScrollableList inSelectObj = null;
                SelectOption currentOption = null;
                WrappedText inTextArea = null;
            nextLine:
                for (int lineIndex = 0; lineIndex < HtmlPage2.htmlLines.size(); ++lineIndex) {
                    // Each element is one whole tag or one text run, which is why the tag tests
                    // below compare the entire trimmed string with equals.
                    String trim = (String) HtmlPage2.htmlLines.elementAt(lineIndex);
                    // The source is released as it is consumed: htmlLines keeps its size, but its
                    // elements become null.
                    HtmlPage2.htmlLines.setElementAt(null, lineIndex);
                    trim = trim.trim();
                    if (trim.length() == 0) {
                        continue;
                    }
                    // Any of these lines also ends the skip started by <html>.
                    if (trim.endsWith("</html>") || trim.equals("</head>") || trim.equals("</body>") || trim.equals("</style>")) {
                        ignoreHtml = false;
                    } else if (trim.equals("<html>")) {
                        ignoreHtml = true;
                    } else if (trim.equals("<title>")) {
                        inTitle = true;
                    } else if (trim.equals("</title>")) {
                        // Only the last text line inside <title> is kept, since pendingTitle is
                        // overwritten per line; with no text line in between, pageTitle becomes
                        // null.
                        HtmlPage2.pageTitle = pendingTitle;
                        pendingTitle = null;
                        inTitle = false;
                    } else if (trim.equals("</textarea>")) {
                        // The textarea start tag set inTitle, so the text line between the tags
                        // becomes the body. The item is maxLines rows high: for rows="3" and
                        // lineSpacing 16 it spans 48 pixels, and currentY moves down by 48.
                        inTextArea.body = pendingTitle;
                        pendingTitle = null;
                        inTitle = false;
                        // Without an alt attribute, the field name doubles as the editor hint.
                        if (inTextArea.hint == null) {
                            inTextArea.hint = inTextArea.caption;
                        }
                        final RenderItem renderItem = new RenderItem();
                        renderItem.textArea = inTextArea;
                        renderItem.type = 8;
                        renderItem.left = 2;
                        renderItem.top = currentY;
                        renderItem.right = inTextArea.lineWidth + 2;
                        renderItem.bottom = currentY + inTextArea.maxLines * HtmlPage2.lineSpacing;
                        HtmlPage2.items.addElement(renderItem);
                        currentY += inTextArea.maxLines * HtmlPage2.lineSpacing;
                        inTextArea = null;
                    } else if (trim.equals("<b>") || trim.equals("<strong>") || trim.equals("<em>")) {
                        // Style 1 is bold; <big> also uses size 16, large, while every other style
                        // stays small.
                        g.setFont(Font.getFont(64, 1, 8));
                    } else if (trim.equals("<big>")) {
                        g.setFont(Font.getFont(64, 1, 16));
                    } else if (trim.equals("<u>")) {
                        // Style 4 is underlined.
                        g.setFont(Font.getFont(64, 4, 8));
                    } else if (trim.equals("</u>") || trim.equals("</i>") || trim.equals("</b>") || trim.equals("</big>") || trim.equals("</small>") || trim.equals("<small>") || trim.equals("</strong>") || trim.equals("</em>")) {
                        if (inDiv && divTextColor != -1) {
                            g.setColor(divTextColor);
                        } else {
                            g.setColor(currentTextColor);
                        }
                        g.setFont(Font.getFont(64, 0, 8));
                    } else if (trim.equals("<i>")) {
                        g.setFont(Font.getFont(64, 2, 8));
                    } else if (trim.equals("<center>")) {
                        centeredLine = true;
                    } else if (trim.equals("</center>")) {
                        // Walks back over the text items on the current line and shifts each right
                        // by half of the unused width. For example, with contentWidth 168 and a
                        // line ending at indentedX 100, each run moves (168 - 100) / 2 = 34
                        // pixels.
                        for (int itemIndex = HtmlPage2.items.size() - 1; centeredLine && itemIndex >= 0 && (((RenderItem) HtmlPage2.items.elementAt(itemIndex)).type == 1 || ((RenderItem) HtmlPage2.items.elementAt(itemIndex)).type == 7) && ((RenderItem) HtmlPage2.items.elementAt(itemIndex)).top == currentY; --itemIndex) {
                            HtmlPage2.items.elementAt(itemIndex);
                            ((RenderItem) HtmlPage2.items.elementAt(itemIndex)).left += (HtmlPage2.contentWidth - indentedX) / 2;
                        }
                        centeredLine = false;
                    } else if (trim.equals("</form>")) {
                        // Buttons take forms.size() as their formIndex while the form is open, so
                        // appending here at that same position links them to this form.
                        HtmlPage2.forms.addElement(HtmlPage2.currentForm);
                        HtmlPage2.currentForm = null;
                    } else if (trim.equals("</div>")) {
                        // Ending a div clears both div colours and resumes the paragraph text
                        // colour.
                        inDiv = false;
                        currentDivColor = -1;
                        divTextColor = -1;
                        g.setColor(currentTextColor);
                    } else if (trim.equals("</p>")) {
                        // A paragraph end returns to the left margin and starts the next line
                        // below both the current line and any float. For example, currentY 40,
                        // line height 14 and a float ending at 80 give currentY 80; without the
                        // float the result is 54.
                        indentedX = (indent = 4);
                        currentY = ((floatTargetY > 0 && floatTargetY > currentY + maxFontHeight) ? floatTargetY : (currentY + maxFontHeight));
                        this.contentHeight = currentY;
                        maxFontHeight = g.getFont().getHeight();
                        // The float ends with the paragraph, so the next lines start at the margin
                        // again.
                        imageHeight = (floatTargetY = 0);
                        // Text colour returns to the default: the theme colour when themed,
                        // otherwise black.
                        if (this.themed) {
                            currentTextColor = RenderUtil.themeColor(120);
                        } else {
                            currentTextColor = 0;
                        }
                        g.setColor(currentTextColor);
                    } else if (trim.equals("</a>")) {
                        // Keeps the font size but drops the underline set by the link's start tag.
                        g.setFont(Font.getFont(64, 0, g.getFont().getSize()));
                        g.setColor(currentTextColor);
                        // The link covers every item added since its start tag. If no text was
                        // added, end is start - 1 and the range selects nothing.
                        inLinkObj.end = HtmlPage2.items.size() - 1;
                        // A link becomes focusable only here, after all its text items exist.
                        HtmlPage2.focusables.addElement(inLinkObj);
                        inLinkObj = null;
                        currentLink = null;
                        inLink = false;
                    } else if (trim.equals("</span>")) {
                        g.setFont(Font.getFont(64, 0, g.getFont().getSize()));
                        if (inDiv && divTextColor != -1) {
                            g.setColor(divTextColor);
                        } else {
                            g.setColor(currentTextColor);
                        }
                    } else {
                        // This test runs before the others in this branch; the </menu> line then
                        // reaches the "</" case below, which ignores it.
                        if (trim.equals("</menu>") && HtmlPage2.currentMenu != null) {
                            HtmlPage2.menus.addElement(HtmlPage2.currentMenu);
                            HtmlPage2.currentMenu = null;
                        }
                        // Consumes the single line that follows <html> without acting on it.
                        if (ignoreHtml) {
                            ignoreHtml = false;
                        } else if (inTitle) {
                            pendingTitle = trim;
                        } else if (trim.equals("<br>")) {
                            // If the next line still lies beside a float, it starts at floatWidth
                            // instead of the margin.
                            if (currentY + maxFontHeight < floatTargetY) {
                                indentedX = (indent = floatWidth);
                            } else {
                                indentedX = (indent = 4);
                            }
                            // The break advances by the tallest content seen on the line, and the
                            // new line starts at the current font's height.
                            currentY += maxFontHeight;
                            maxFontHeight = g.getFont().getHeight();
                            this.contentHeight = currentY;
                        } else if (trim.startsWith("</")) {
                            // Closing tags not tested above fall here and are ignored, apart from
                            // </option> and </select>.
                            if (trim.equals("</option>")) {
                                inSelectObj.options.addElement(currentOption);
                                currentOption = null;
                            } else if (trim.equals("</select>")) {
                                inSelect = false;
                                // Options were appended at each </option>. The select now becomes
                                // focusable through a Link3 whose start is the index its item is
                                // about to take.
                                inSelectObj.jumpToSelected();
                                inLinkObj = new Link3(HtmlPage2.items.size(), HtmlPage2.items.size());
                                HtmlPage2.focusables.addElement(inLinkObj);
                                if (HtmlPage2.currentForm != null) {
                                    // Records this control's item index as a parameter of the open
                                    // form.
                                    HtmlPage2.currentForm.addParamIndex(HtmlPage2.items.size());
                                }
                                // The select is one line high and as wide as its size attribute
                                // chose; layout then moves to a fresh line at the margin.
                                final RenderItem renderItem2 = new RenderItem();
                                renderItem2.select = inSelectObj;
                                renderItem2.type = 6;
                                renderItem2.left = indent;
                                renderItem2.top = currentY;
                                renderItem2.right = indent + inSelectObj.width;
                                renderItem2.bottom = currentY + HtmlPage2.lineSpacing;
                                HtmlPage2.items.addElement(renderItem2);
                                inSelectObj = null;
                                indentedX = (indent = 4);
                                currentY += HtmlPage2.lineSpacing;
                                this.contentHeight = currentY;
                                maxFontHeight = g.getFont().getHeight();
                                imageHeight = (floatTargetY = 0);
                            }
                        } else if (trim.startsWith("<")) {
                            // Attributes are parsed for every start tag, and the first matching
                            // prefix below picks the handler; <menuitem is kept apart from <menu
                            // only by the trailing space in "<menu ".
                            final Vector splitTag = splitTag(trim);
                            if (trim.startsWith("<textarea")) {
                                // Setting inTitle makes the following text line the body, which
                                // </textarea> stores.
                                inTextArea = new WrappedText();
                                inTitle = true;
                                for (int attrIndex = 0; attrIndex < splitTag.size(); ++attrIndex) {
                                    final String attr = (String) splitTag.elementAt(attrIndex);
                                    if (attr.toLowerCase().startsWith("name=")) {
                                        // Offsets 6 and 5 skip the attribute name, its '=' and the
                                        // opening quote, and length - 1 drops the closing quote,
                                        // so name="msg" gives msg.
                                        inTextArea.caption = attr.substring(6, attr.length() - 1);
                                    } else if (attr.toLowerCase().startsWith("rows=")) {
                                        inTextArea.maxLines = Integer.parseInt(attr.substring(6, attr.length() - 1));
                                    } else if (attr.toLowerCase().startsWith("cols=")) {
                                        int cols;
                                        // Only 5, 7 and 10 columns are mapped: to half the content
                                        // width, three quarters of it, and the full width less 4.
                                        // Any other value leaves lineWidth unchanged.
                                        if ((cols = Integer.parseInt(attr.substring(6, attr.length() - 1))) == 5) {
                                            inTextArea.lineWidth = HtmlPage2.contentWidth / 2;
                                        } else if (cols == 7) {
                                            inTextArea.lineWidth = HtmlPage2.contentWidth / 4 * 3;
                                        } else if (cols == 10) {
                                            inTextArea.lineWidth = HtmlPage2.contentWidth - 4;
                                        }
                                    } else if (attr.toLowerCase().startsWith("alt=")) {
                                        inTextArea.hint = attr.substring(5, attr.length() - 1);
                                    }
                                }
                                // Text inside a textarea goes to pendingTitle, not to items, so
                                // the next item index is the one the textarea item gets at
                                // </textarea>.
                                if (HtmlPage2.currentForm != null) {
                                    HtmlPage2.currentForm.addParamIndex(HtmlPage2.items.size());
                                }
                                // The focus range points at that same future item index.
                                inLinkObj = new Link3(HtmlPage2.items.size(), HtmlPage2.items.size());
                                HtmlPage2.focusables.addElement(inLinkObj);
                            } else if (trim.startsWith("<div")) {
                                for (int attrIndex = 0; attrIndex < splitTag.size(); ++attrIndex) {
                                    final String attr = (String) splitTag.elementAt(attrIndex);
                                    int separator = 0;
                                    // Declarations are read left to right. Each handled one
                                    // consumes the text up to its ';', and the last one, which has
                                    // no ';', drops its closing quote and ends the loop.
                                    if (attr.toLowerCase().startsWith("style=\"")) {
                                        String style = attr.substring("style=\"".length());
                                        // For example, style="color:#f00;background-color:#eee"
                                        // sets divTextColor from #f00, leaving
                                        // background-color:#eee". It then sets currentDivColor
                                        // from #eee, where no ';' is found, so separator is -1 and
                                        // the loop stops.
                                        do {
                                            // Spaces after each ';' are trimmed before the
                                            // property name is tested.
                                            if ((style = style.trim()).startsWith("color:")) {
                                                if ((separator = style.indexOf(";")) != -1) {
                                                    divTextColor = RenderUtil.parseColor(style.substring("color:".length(), separator));
                                                    style = style.substring(separator + 1, style.length());
                                                } else {
                                                    divTextColor = RenderUtil.parseColor(style.substring("color:".length(), style.length() - 1));
                                                }
                                            } else if (style.startsWith("background-color:")) {
                                                if ((separator = style.indexOf(";")) != -1) {
                                                    currentDivColor = RenderUtil.parseColor(style.substring("background-color:".length(), separator));
                                                    style = style.substring(separator + 1, style.length());
                                                } else {
                                                    currentDivColor = RenderUtil.parseColor(style.substring("background-color:".length(), style.length() - 1));
                                                }
                                            } else if (style.startsWith("display:")) {
                                                final String display;
                                                if ((separator = style.indexOf(";")) != -1) {
                                                    display = style.substring("display:".length(), separator);
                                                    style = style.substring(separator + 1, style.length());
                                                } else {
                                                    display = style.substring("display:".length(), style.length() - 1);
                                                }
                                                display.equals("block");
                                            } else if ((separator = style.indexOf(";")) != -1) {
                                                // skip a property that is not handled
                                                style = style.substring(separator + 1, style.length());
                                            }
                                            try {
                                                Thread.sleep(200L);
                                            } catch (Exception ex) {
                                            }
                                        } while (separator != -1);
                                    }
                                }
                                // The div text colour wins over the paragraph colour for the text
                                // that follows.
                                if (divTextColor != -1) {
                                    g.setColor(divTextColor);
                                } else {
                                    g.setColor(currentTextColor);
                                }
                                // Only a div with a background colour records highlight bands; a
                                // div with only a text colour just changes that colour.
                                if (currentDivColor != -1) {
                                    inDiv = true;
                                }
                            } else if (trim.startsWith("<body")) {
                                // A body tag also ends the skip started by <html>.
                                ignoreHtml = false;
                                for (int attrIndex = 0; attrIndex < splitTag.size(); ++attrIndex) {
                                    final String attr = (String) splitTag.elementAt(attrIndex);
                                    if (attr.toLowerCase().startsWith("bgcolor=")) {
                                        // bgcolor="#ccc" passes #ccc to parseColor; the +1 and -1
                                        // strip the quotes.
                                        this.bgColor = RenderUtil.parseColor(attr.substring("bgcolor=".length() + 1, attr.length() - 1));
                                    } else if (attr.toLowerCase().startsWith("background=")) {
                                        // Item index -1 under key 2 tells setImageData to store
                                        // the fetched image as bgImage.
                                        final ResourceRequest resourceRequest = new ResourceRequest((short) 999);
                                        resourceRequest.addParam(new RequestParam2((short) 1, attr.substring("background=".length() + 1, attr.length() - 1)));
                                        resourceRequest.addParam(new RequestParam2((short) 2, -1));
                                        HtmlPage2.imageRequests.addElement(resourceRequest);
                                        ++MainCanvas4.imageCount;
                                    } else if (attr.toLowerCase().equals("stretched")) {
                                        this.bgStretched = true;
                                    }
                                }
                            } else if (trim.startsWith("<p")) {
                                // Each paragraph starts from the default colour, and a style
                                // attribute that begins with color: overrides it, e.g.
                                // style="color:#080" passes #080.
                                if (this.themed) {
                                    currentTextColor = RenderUtil.themeColor(120);
                                } else {
                                    currentTextColor = 0;
                                }
                                for (int attrIndex = 0; attrIndex < splitTag.size(); ++attrIndex) {
                                    final String attr = (String) splitTag.elementAt(attrIndex);
                                    if (attr.toLowerCase().startsWith("style=\"color:")) {
                                        currentTextColor = RenderUtil.parseColor(attr.substring("style=\"color:".length(), attr.length() - 1));
                                    }
                                }
                                g.setColor(currentTextColor);
                            } else if (trim.startsWith("<span")) {
                                for (int attrIndex = 0; attrIndex < splitTag.size(); ++attrIndex) {
                                    final String attr = (String) splitTag.elementAt(attrIndex);
                                    if (attr.toLowerCase().startsWith("style=\"color:")) {
                                        // currentColor keeps the last span colour, so a span
                                        // without a colour style reuses it rather than the
                                        // paragraph colour.
                                        currentColor = RenderUtil.parseColor(attr.substring("style=\"color:".length(), attr.length() - 1));
                                    }
                                }
                                g.setColor(currentColor);
                            } else if (trim.startsWith("<a")) {
                                // inLink makes text items type 7 instead of 1. Link text is drawn
                                // in 255 (0x0000FF, blue) or the theme link colour, underlined at
                                // the current size.
                                inLink = true;
                                boolean isAudio = false;
                                if (this.themed) {
                                    g.setColor(RenderUtil.themeColor(61));
                                } else {
                                    g.setColor(255);
                                }
                                g.setFont(Font.getFont(64, 4, g.getFont().getSize()));
                                for (int attrIndex = 0; attrIndex < splitTag.size(); ++attrIndex) {
                                    final String attr = (String) splitTag.elementAt(attrIndex);
                                    if (attr.toLowerCase().startsWith("href=")) {
                                        // An href that begins with the scheme prefix tested here
                                        // is kept as written; every other href is resolved against
                                        // baseUrl.
                                        if (!(currentLink = attr.substring("href=".length() + 1, attr.length() - 1)).startsWith("mig33:")) {
                                            currentLink = RenderUtil.resolveUrl(currentLink, HtmlPage2.baseUrl);
                                        }
                                        // Links ending in .wav, .mid or .mp3 get an AudioPlayer
                                        // instead of an href, so activating them starts playback
                                        // instead of returning a URL.
                                        if (currentLink.endsWith(".wav") || currentLink.endsWith(".mid") || currentLink.endsWith(".mp3")) {
                                            isAudio = true;
                                        }
                                    }
                                }
                                // start is the index the first link text item will take; end is
                                // updated as text is added and set for the last time at </a>.
                                inLinkObj = new Link3(HtmlPage2.items.size(), HtmlPage2.items.size());
                                if (isAudio) {
                                    inLinkObj.player = new AudioPlayer(currentLink, this);
                                } else {
                                    inLinkObj.href = currentLink;
                                }
                            } else if (trim.startsWith("<img")) {
                                String source = "";
                                int align = 0;
                                boolean floated = false;
                                int vspace = 0;
                                int hspace = 0;
                                // Reset so the line height that follows comes from text alone; the
                                // image advances currentY itself.
                                maxFontHeight = 0;
                                imageWidth = 0;
                                imageHeight = 0;
                                for (int attrIndex = 0; attrIndex < splitTag.size(); ++attrIndex) {
                                    final String attr = (String) splitTag.elementAt(attrIndex);
                                    if (attr.toLowerCase().startsWith("src=")) {
                                        source = attr.substring("src=".length() + 1, attr.length() - 1);
                                    } else if (!centeredLine && attr.toLowerCase().startsWith("style=\"float:")) {
                                        floated = true;
                                        if (attr.toLowerCase().indexOf("right") != -1) {
                                            align = 2;
                                        }
                                    } else if (attr.toLowerCase().startsWith("hspace=")) {
                                        hspace = parseSize(attr.substring("hspace=".length() + 1, attr.length() - 1), hspace);
                                    } else if (attr.toLowerCase().startsWith("vspace=")) {
                                        vspace = parseSize(attr.substring("vspace=".length() + 1, attr.length() - 1), vspace);
                                    } else if (attr.toLowerCase().startsWith("width=")) {
                                        imageWidth = parseSize(attr.substring("width=".length() + 1, attr.length() - 1), imageWidth);
                                    } else if (attr.toLowerCase().startsWith("height=")) {
                                        imageHeight = parseSize(attr.substring("height=".length() + 1, attr.length() - 1), imageHeight);
                                    }
                                }
                                // maxContentWidth only feeds the horizontal scroll bar test in
                                // paintPage.
                                if (imageWidth > HtmlPage2.maxContentWidth) {
                                    HtmlPage2.maxContentWidth = imageWidth + hspace * 2;
                                }
                                final ResourceRequest resourceRequest2 = new ResourceRequest((short) 999);
                                resourceRequest2.addParam(new RequestParam2((short) 1, source));
                                // The image item is added right after this, so items.size() here
                                // is its index.
                                resourceRequest2.addParam(new RequestParam2((short) 2, HtmlPage2.items.size()));
                                HtmlPage2.imageRequests.addElement(resourceRequest2);
                                // There are three placements. An image wider than the content sits
                                // at the margin and pushes the flow down. One at most half the
                                // width and not centred may float, with text beside it. Any other
                                // image takes its own rows, centred when inside <center>.
                                if (imageWidth > HtmlPage2.contentWidth) {
                                    HtmlPage2.items.addElement(createImageItem(null, hspace + 4, currentY + vspace, 0, imageWidth, imageHeight));
                                    currentY += imageHeight + vspace * 2;
                                } else if (imageWidth <= HtmlPage2.contentWidth / 2 && !centeredLine) {
                                    HtmlPage2.items.addElement(createImageItem(null, hspace + 4, currentY + vspace, centeredLine ? 1 : align, imageWidth, imageHeight));
                                    if (floated) {
                                        // text flows beside the image until its bottom edge
                                        floatTargetY = currentY + imageHeight + vspace * 2;
                                        // For example, width 60 and hspace 2 give floatWidth 60 +
                                        // 4 + 4 = 68, so the following text starts at x 68 until
                                        // currentY passes the image bottom.
                                        indent = (floatWidth = imageWidth + 4 + hspace * 2);
                                        indentedX = floatWidth;
                                    } else {
                                        currentY += imageHeight + vspace * 2;
                                    }
                                } else {
                                    HtmlPage2.items.addElement(createImageItem(null, hspace + 4, currentY + vspace, centeredLine ? 1 : align, imageWidth, imageHeight));
                                    currentY += imageHeight + vspace * 2;
                                }
                                this.contentHeight = currentY > floatTargetY ? currentY : floatTargetY;
                                ++MainCanvas4.imageCount;
                            } else if (trim.startsWith("<form")) {
                                // Defaults to get with an empty action; the method is lowercased,
                                // so POST and post give the same value.
                                String method = "get";
                                String action = "";
                                for (int attrIndex = 0; attrIndex < splitTag.size(); ++attrIndex) {
                                    final String attr = (String) splitTag.elementAt(attrIndex);
                                    if (attr.toLowerCase().startsWith("method=")) {
                                        method = attr.substring("method=\"".length(), attr.length() - 1).toLowerCase();
                                    } else if (attr.toLowerCase().startsWith("action=")) {
                                        action = RenderUtil.resolveUrl(attr.substring("action=".length() + 1, attr.length() - 1), HtmlPage2.baseUrl);
                                    }
                                }
                                // Controls up to </form> record their item indexes in this
                                // builder.
                                HtmlPage2.currentForm = new FormRequestBuilder(method, action);
                            } else if (trim.startsWith("<input")) {
                                String type = "";
                                String name = "";
                                String value = "";
                                String hintText = "";
                                // size defaults to 5, which maps to half the content width.
                                int size = 5;
                                boolean checked = false;
                                for (int attrIndex = 0; attrIndex < splitTag.size(); ++attrIndex) {
                                    final String attr = (String) splitTag.elementAt(attrIndex);
                                    if (attr.toLowerCase().startsWith("type=")) {
                                        type = attr.substring("type=".length() + 1, attr.length() - 1);
                                    } else if (attr.toLowerCase().startsWith("name=")) {
                                        name = attr.substring("name=".length() + 1, attr.length() - 1);
                                    } else if (attr.toLowerCase().startsWith("value=")) {
                                        value = attr.substring("value=".length() + 1, attr.length() - 1);
                                    } else if (attr.toLowerCase().equals("checked")) {
                                        checked = true;
                                    } else if (attr.toLowerCase().startsWith("alt=")) {
                                        hintText = attr.substring("alt=".length() + 1, attr.length() - 1);
                                    } else if (attr.toLowerCase().startsWith("size=")) {
                                        size = Integer.parseInt(attr.substring("size=".length() + 1, attr.length() - 1));
                                    }
                                }
                                // A missing type is treated as text.
                                if (type.length() == 0) {
                                    type = "text";
                                }
                                // Inside a form, hidden fields are stored on the form and produce
                                // no item. Outside a form they reach the final branch, which drops
                                // them.
                                if (type.equals("hidden") && HtmlPage2.currentForm != null) {
                                    HtmlPage2.currentForm.hiddenFields.addElement(new HiddenField(name, value));
                                    continue;
                                }
                                if (type.equals("text") || type.equals("password")) {
                                    boolean password = false;
                                    if (type.equals("password")) {
                                        password = true;
                                    }
                                    int fieldWidth;
                                    // Width follows size the same way textarea cols does. With
                                    // contentWidth 168, size 5 gives 84, size 7 gives 168 / 4 * 3
                                    // = 126, and anything else gives 164.
                                    if (size == 5) {
                                        fieldWidth = HtmlPage2.contentWidth / 2;
                                    } else if (size == 7) {
                                        fieldWidth = HtmlPage2.contentWidth / 4 * 3;
                                    } else {
                                        fieldWidth = HtmlPage2.contentWidth - 4;
                                    }
                                    inLinkObj = new Link3(HtmlPage2.items.size(), HtmlPage2.items.size());
                                    HtmlPage2.focusables.addElement(inLinkObj);
                                    if (HtmlPage2.currentForm != null) {
                                        HtmlPage2.currentForm.addParamIndex(HtmlPage2.items.size());
                                    }
                                    // The current text colour is captured, so the field draws its
                                    // value in the colour in effect at its tag.
                                    final int color = g.getColor();
                                    final RenderItem renderItem3 = new RenderItem();
                                    renderItem3.inputField = new InputField(name, value, hintText, password, color);
                                    renderItem3.type = 4;
                                    renderItem3.left = indent;
                                    renderItem3.top = currentY;
                                    renderItem3.right = indent + fieldWidth;
                                    renderItem3.bottom = currentY + HtmlPage2.lineSpacing;
                                    HtmlPage2.items.addElement(renderItem3);
                                } else if (type.equals("submit") || type.equals("reset")) {
                                    inLinkObj = new Link3(HtmlPage2.items.size(), HtmlPage2.items.size());
                                    HtmlPage2.focusables.addElement(inLinkObj);
                                    if (HtmlPage2.currentForm != null) {
                                        HtmlPage2.currentForm.addParamIndex(HtmlPage2.items.size());
                                    }
                                    // The button is exactly as wide as its value text in the
                                    // current font.
                                    final int labelWidth = g.getFont().stringWidth(value);
                                    final RenderItem renderItem4 = new RenderItem();
                                    renderItem4.button = new TitledBar(name, value);
                                    renderItem4.type = 2;
                                    // forms.size() is the index this button's form gets when its
                                    // </form> appends it.
                                    renderItem4.formIndex = HtmlPage2.forms.size();
                                    renderItem4.left = indent;
                                    renderItem4.top = currentY;
                                    renderItem4.right = indent + labelWidth;
                                    renderItem4.bottom = currentY + HtmlPage2.lineSpacing;
                                    HtmlPage2.items.addElement(renderItem4);
                                } else {
                                    // A checkbox is a 12 pixel box. Text after it continues on the
                                    // same line at x 18, and that line is at least 12 pixels tall;
                                    // other input types, such as radio, produce nothing.
                                    if (type.equals("checkbox")) {
                                        inLinkObj = new Link3(HtmlPage2.items.size(), HtmlPage2.items.size());
                                        HtmlPage2.focusables.addElement(inLinkObj);
                                        if (HtmlPage2.currentForm != null) {
                                            HtmlPage2.currentForm.addParamIndex(HtmlPage2.items.size());
                                        }
                                        final RenderItem renderItem5 = new RenderItem();
                                        renderItem5.checkBox = new NamedFlag(name, checked);
                                        renderItem5.type = 3;
                                        renderItem5.left = indent;
                                        renderItem5.top = currentY;
                                        renderItem5.right = indent + 12;
                                        renderItem5.bottom = currentY + HtmlPage2.lineSpacing;
                                        HtmlPage2.items.addElement(renderItem5);
                                        floatWidth = (indent = 18);
                                        indentedX = 18;
                                        maxFontHeight = (g.getFont().getHeight() > 12) ? g.getFont().getHeight() : 12;
                                    }
                                    // Skips the line break below, so the label text follows the
                                    // checkbox on its line.
                                    continue;
                                }
                                // Text fields and buttons each take a full line, and the flow
                                // restarts at the margin below them.
                                indentedX = (indent = 4);
                                currentY += HtmlPage2.lineSpacing;
                                this.contentHeight = currentY;
                                maxFontHeight = g.getFont().getHeight();
                            } else if (trim.startsWith("<select")) {
                                // While inSelect is set, text lines become option labels instead
                                // of text items.
                                inSelect = true;
                                int size = 5;
                                String name = "";
                                for (int attrIndex = 0; attrIndex < splitTag.size(); ++attrIndex) {
                                    final String attr = (String) splitTag.elementAt(attrIndex);
                                    if (attr.toLowerCase().startsWith("name=")) {
                                        name = attr.substring("name=".length() + 1, attr.length() - 1);
                                    } else if (attr.toLowerCase().startsWith("size=")) {
                                        size = Integer.parseInt(attr.substring("size=".length() + 1, attr.length() - 1));
                                    }
                                }
                                int width2;
                                if (size == 5) {
                                    width2 = HtmlPage2.contentWidth / 2;
                                } else if (size == 7) {
                                    width2 = HtmlPage2.contentWidth / 4 * 3;
                                } else {
                                    width2 = HtmlPage2.contentWidth - 4;
                                }
                                // Built at the current indent and y with the current colour;
                                // <option> and </option> fill its options.
                                inSelectObj = new ScrollableList(name, indent, currentY, 0, width2, null, g.getColor());
                                inSelectObj.options = new Vector();
                            } else if (trim.startsWith("<option")) {
                                String optionValue = "";
                                for (int attrIndex = 0; attrIndex < splitTag.size(); ++attrIndex) {
                                    final String attr = (String) splitTag.elementAt(attrIndex);
                                    if (attr.toLowerCase().startsWith("value=")) {
                                        optionValue = attr.substring("value=".length() + 1, attr.length() - 1);
                                    } else if (attr.toLowerCase().equals("selected")) {
                                        // The value stored is the index this option takes when
                                        // </option> appends it.
                                        inSelectObj.selectedIndex = inSelectObj.options.size();
                                    }
                                }
                                // The option's label comes from the next text line.
                                currentOption = new SelectOption(null, optionValue);
                            } else if (trim.startsWith("<menu ")) {
                                for (int attrIndex = 0; attrIndex < splitTag.size(); ++attrIndex) {
                                    final String attr = (String) splitTag.elementAt(attrIndex);
                                    if (attr.toLowerCase().startsWith("type=")) {
                                        menuType = attr.substring("type=".length() + 1, attr.length() - 1);
                                    } else if (attr.toLowerCase().startsWith("title=")) {
                                        menuTitle = attr.substring("title=".length() + 1, attr.length() - 1);
                                    } else if (attr.toLowerCase().startsWith("label=")) {
                                        menuLabel = attr.substring("label=".length() + 1, attr.length() - 1);
                                    }
                                }
                                HtmlPage2.currentMenu = new PopupMenu(menuType, menuTitle, menuLabel);
                            } else if (trim.startsWith("<menuitem")) {
                                String itemLabel = null;
                                String itemHref = null;
                                for (int attrIndex = 0; attrIndex < splitTag.size(); ++attrIndex) {
                                    final String attr = (String) splitTag.elementAt(attrIndex);
                                    if (attr.toLowerCase().startsWith("label=")) {
                                        itemLabel = attr.substring("label=".length() + 1, attr.length() - 1);
                                    } else if (attr.toLowerCase().startsWith("href=")) {
                                        itemHref = attr.substring("href=".length() + 1, attr.length() - 1);
                                    }
                                }
                                // Menu items outside an open menu are ignored.
                                if (HtmlPage2.currentMenu != null) {
                                    HtmlPage2.currentMenu.addLine(itemLabel, itemHref);
                                }
                            } else if (trim.startsWith("<style")) {
                                for (int attrIndex = 0; attrIndex < splitTag.size(); ++attrIndex) {
                                    // The token is compared case-sensitively, unlike most
                                    // attribute names here.
                                    if (((String) splitTag.elementAt(attrIndex)).startsWith("midletTheme")) {
                                        this.themed = true;
                                        currentTextColor = RenderUtil.themeColor(120);
                                        g.setColor(currentTextColor);
                                    }
                                }
                            }
                        } else {
                            // Text outside a select is laid out; inside one, it becomes the
                            // current option's label.
                            if (!inSelect) {
                                // Entity handling runs only when the text contains '&' (character
                                // 38).
                                if (trim.indexOf(38) >= 0) {
                                    // numeric entities are shown as '*'
                                    while (true) {
                                        // For example, a&#65;b becomes a*b. A &# with no later ';'
                                        // stops the loop and is left as written.
                                        int entityStart = trim.indexOf("&#");
                                        if (entityStart == -1) {
                                            break;
                                        }
                                        int entityEnd = entityStart;
                                        final int length2 = trim.length();
                                        for (int charIndex = entityStart; charIndex < length2; ++charIndex) {
                                            if (trim.charAt(charIndex) == ';') {
                                                entityEnd = charIndex;
                                                break;
                                            }
                                        }
                                        if (entityEnd == entityStart) {
                                            break;
                                        }
                                        trim = trim.substring(0, entityStart) + "*" + trim.substring(entityEnd + 1);
                                    }
                                    // Named entities are replaced after numeric ones, and &amp; is
                                    // decoded before &lt; and &gt;, so &amp;lt; ends up as <.
                                    trim = RenderUtil.replace(trim, "&copy;", "(c)");
                                    trim = RenderUtil.replace(trim, "&amp;", "&");
                                    trim = RenderUtil.replace(trim, "&lt;", "<");
                                    trim = RenderUtil.replace(trim, "&gt;", ">");
                                    trim = RenderUtil.replace(trim, "&nbsp;", " ");
                                }
                                // Splits on single spaces, so "go to page" gives go, to and page.
                                // Each word is added as it is found and the scan resumes after its
                                // space; the text after the last space is added once no space
                                // remains.
                                final Vector<String> words = new Vector<String>();
                                int startIndex = 0;
                                while (true) {
                                    final int spaceIndex = trim.indexOf(" ", startIndex);
                                    if (spaceIndex > 0) {
                                        words.addElement(trim.substring(startIndex, spaceIndex));
                                    } else if (spaceIndex == 0) {
                                        words.addElement(" ");
                                    } else {
                                        if (spaceIndex == -1 && startIndex >= 0) {
                                            words.addElement(trim.substring(startIndex, trim.length()));
                                        }
                                        // The line grows to the tallest font used on it.
                                        maxFontHeight = ((maxFontHeight > g.getFont().getHeight()) ? maxFontHeight : g.getFont().getHeight());
                                        if (inDiv) {
                                            // A band starts at the left edge when the pen is at
                                            // the margin, and otherwise at the current pen x.
                                            currentHighlight = new IntTuple(currentDivColor, (indentedX == 4) ? 0 : indentedX, currentY);
                                        }
                                        for (int wordIndex = 0; wordIndex < words.size(); ++wordIndex) {
                                            final int stringWidth = g.getFont().stringWidth(words.elementAt(wordIndex).toString());
                                            // A word joins the buffer if it and one space fit in
                                            // the room left. For example, with contentWidth 168,
                                            // indentedX 120, a 3 pixel space and a 40 pixel word,
                                            // 43 <= 48, so the word joins and indentedX becomes
                                            // 163.
                                            if (lineBuffer.length() > 0 && g.getFont().stringWidth(" ") + stringWidth <= HtmlPage2.contentWidth - indentedX) {
                                                lineBuffer = lineBuffer.concat(" " + words.elementAt(wordIndex));
                                                indentedX += g.getFont().stringWidth(" ") + stringWidth;
                                            } else if (lineBuffer.length() == 0 && g.getFont().stringWidth(words.elementAt(wordIndex).toString()) <= HtmlPage2.contentWidth - indentedX) {
                                                lineBuffer = words.elementAt(wordIndex).toString();
                                                indentedX += stringWidth;
                                            } else if (g.getFont().stringWidth(words.elementAt(wordIndex).toString()) > HtmlPage2.contentWidth - floatWidth) {
                                                // a word wider than a line is broken over several lines
                                                String rest = words.elementAt(wordIndex).toString();
                                                while (true) {
                                                    int fitLength = 0;
                                                    // Grows fitLength one character at a time, measured
                                                    // in the current font against contentWidth - floatWidth. The
                                                    // test uses the buffer, a space and the prefix when
                                                    // the buffer holds text, and the prefix alone when
                                                    // it is empty.
                                                    while (rest.length() >= fitLength + 1 && ((lineBuffer.length() > 0 && g.getFont().stringWidth(String.valueOf(lineBuffer) + " " + rest.substring(0, fitLength + 1)) <= HtmlPage2.contentWidth - floatWidth) || (lineBuffer.length() == 0 && g.getFont().stringWidth(rest.substring(0, fitLength + 1)) <= HtmlPage2.contentWidth - floatWidth))) {
                                                        if (lineBuffer.length() > 0 && g.getFont().stringWidth(String.valueOf(lineBuffer) + " " + rest.substring(0, fitLength + 1)) <= HtmlPage2.contentWidth - floatWidth) {
                                                            ++fitLength;
                                                        }
                                                        if (lineBuffer.length() == 0 && g.getFont().stringWidth(rest.substring(0, fitLength + 1)) <= HtmlPage2.contentWidth - floatWidth) {
                                                            ++fitLength;
                                                        }
                                                    }
                                                    // The cut piece is emitted as one text item, joined
                                                    // to any words already buffered.
                                                    if (lineBuffer.length() > 0) {
                                                        HtmlPage2.items.addElement(createTextItem(String.valueOf(lineBuffer) + " " + rest.substring(0, fitLength), g, indent, currentY, 0, inLink ? 7 : 1));
                                                    } else {
                                                        HtmlPage2.items.addElement(createTextItem(rest.substring(0, fitLength), g, indent, currentY, 0, inLink ? 7 : 1));
                                                    }
                                                    lineBuffer = "";
                                                    // The remaining characters continue on the next
                                                    // line. When they fit, they become the buffer and
                                                    // the loop ends; otherwise another full piece is
                                                    // cut.
                                                    rest = rest.substring(fitLength, rest.length());
                                                    if (inDiv) {
                                                        currentHighlight.length = MainCanvas4.screenWidth;
                                                        currentHighlight.count = currentY + maxFontHeight;
                                                        HtmlPage2.highlights.addElement(currentHighlight);
                                                    }
                                                    // Moves to the next line and checks the float again:
                                                    // above floatTargetY the line starts at floatWidth,
                                                    // otherwise at the margin, and the float is cleared.
                                                    currentY += maxFontHeight;
                                                    maxFontHeight = g.getFont().getHeight();
                                                    if (currentY < floatTargetY) {
                                                        indent = floatWidth;
                                                        indentedX = g.getFont().stringWidth(rest) + floatWidth;
                                                        if (inDiv) {
                                                            currentHighlight = new IntTuple(currentDivColor, floatWidth, currentY);
                                                        }
                                                    } else {
                                                        indent = 4;
                                                        indentedX = g.getFont().stringWidth(rest) + 4;
                                                        floatWidth = (imageHeight = 0);
                                                        if (inDiv) {
                                                            currentHighlight = new IntTuple(currentDivColor, 0, currentY);
                                                        }
                                                    }
                                                    if (g.getFont().stringWidth(rest) <= HtmlPage2.contentWidth - floatWidth) {
                                                        lineBuffer = rest;
                                                        break;
                                                    }
                                                }
                                            } else {
                                                // The word does not fit. The buffered line is
                                                // emitted unless this is the run's first word, in
                                                // which case the buffer is empty; the line is
                                                // centred if needed, and the word starts the next
                                                // line.
                                                if (wordIndex != 0) {
                                                    HtmlPage2.items.addElement(createTextItem(lineBuffer, g, indent, currentY, 0, inLink ? 7 : 1));
                                                    if (inDiv) {
                                                        currentHighlight.length = MainCanvas4.screenWidth;
                                                        currentHighlight.count = currentY + g.getFont().getHeight();
                                                        HtmlPage2.highlights.addElement(currentHighlight);
                                                    }
                                                    if (currentLink != null) {
                                                        inLinkObj.end = HtmlPage2.items.size() - 1;
                                                    }
                                                }
                                                // Same centring as at </center>, applied to the line
                                                // just finished.
                                                for (int itemIndex = HtmlPage2.items.size() - 1; centeredLine && itemIndex >= 0 && (((RenderItem) HtmlPage2.items.elementAt(itemIndex)).type == 1 || ((RenderItem) HtmlPage2.items.elementAt(itemIndex)).type == 7) && ((RenderItem) HtmlPage2.items.elementAt(itemIndex)).top == currentY; --itemIndex) {
                                                    HtmlPage2.items.elementAt(itemIndex);
                                                    ((RenderItem) HtmlPage2.items.elementAt(itemIndex)).left += (HtmlPage2.contentWidth - indentedX) / 2;
                                                }
                                                lineBuffer = words.elementAt(wordIndex).toString();
                                                // currentY advances by the finished line's height
                                                // before the word's new line begins.
                                                currentY += maxFontHeight;
                                                maxFontHeight = g.getFont().getHeight();
                                                if (currentY < floatTargetY) {
                                                    indent = floatWidth;
                                                    indentedX = stringWidth + floatWidth;
                                                    if (inDiv) {
                                                        currentHighlight = new IntTuple(currentDivColor, floatWidth, currentY);
                                                    }
                                                } else {
                                                    indent = 4;
                                                    indentedX = stringWidth + 4;
                                                    floatWidth = (imageHeight = 0);
                                                    if (inDiv) {
                                                        currentHighlight = new IntTuple(currentDivColor, 0, currentY);
                                                    }
                                                }
                                            }
                                            // After the last word, the buffer is emitted, and
                                            // indent and indentedX are left one space past its
                                            // end. The next text run, e.g. after a </b>, therefore
                                            // continues on the same line.
                                            if (lineBuffer != null && lineBuffer.length() > 0 && wordIndex == words.size() - 1) {
                                                HtmlPage2.items.addElement(createTextItem(lineBuffer, g, indent, currentY, 0, inLink ? 7 : 1));
                                                indentedX += g.getFont().stringWidth(" ");
                                                indent = indentedX;
                                                lineBuffer = "";
                                                // Extends the open link to cover this item.
                                                if (currentLink != null) {
                                                    inLinkObj.end = HtmlPage2.items.size() - 1;
                                                }
                                                // Closes the band at the bottom of this line,
                                                // reaching the screen's right edge.
                                                if (inDiv) {
                                                    currentHighlight.length = MainCanvas4.screenWidth;
                                                    currentHighlight.count = currentY + maxFontHeight;
                                                    HtmlPage2.highlights.addElement(currentHighlight);
                                                }
                                            }
                                        }
                                        // The text line is fully handled; the continue skips the
                                        // option-label assignment below.
                                        continue nextLine;
                                    }
                                    startIndex = spaceIndex + 1;
                                }
                            }
                            // Reached only while inSelect is set.
                            currentOption.label = trim;
                        }
                    }
                }
                // After layout, the window is two pixels taller than the static value, and the
                // view starts at the top of the page.
                HtmlPage2.viewHeight = MainCanvas4.screenHeight - MainCanvas4.titleHeight - 2;
                this.scrollBottom = HtmlPage2.viewHeight;
                if (HtmlPage2.focusables.size() > 0) {
                    HtmlPage2.selectedIndex = 0;
                }
                // Fetching starts with the first request. Each completion arrives in setImageData,
                // which issues the next fetch.
                if (HtmlPage2.imageRequests.size() > 0) {
                    MainCanvas4.imageCount = HtmlPage2.imageRequests.size();
                    MainCanvas4.imageIndex = 1;
                }
                if (HtmlPage2.imageRequests.size() > 0) {
                    // Key 1 is the source and key 2 the item index, or -1 for the background.
                    this.imageLoader.requestImage(((ResourceRequest) HtmlPage2.imageRequests.elementAt(MainCanvas4.imageIndex - 1)).getString((short) 1), ((ResourceRequest) HtmlPage2.imageRequests.elementAt(MainCanvas4.imageIndex - 1)).getInt((short) 2).intValue(), true);
                }
            }
        }
        this.canvas.requestRepaint(Integer.MAX_VALUE);
    }

    /**
     * Width and height come from the font in effect, so the item's box matches the text that
     * paintPage redraws in the same style and size.
     */
    private static RenderItem createTextItem(final String text, final Graphics graphics, final int left, final int top, final int align, final int type) {
        final RenderItem renderItem = new RenderItem();
        renderItem.type = type;
        // paintPage draws the run with its style, size and colour, which are built from this
        // Graphics, so later tag changes do not affect this run.
        renderItem.textRun = new TextRun2(graphics, text);
        renderItem.left = left;
        renderItem.top = top;
        renderItem.right = left + graphics.getFont().stringWidth(text);
        renderItem.bottom = top + graphics.getFont().getHeight();
        return renderItem;
    }

    /**
     * Align 1 centres the item in the content width: width 100 within 168 gives left 84 - 50 = 34.
     * The image starts as null; setImageData fills it later, and paintPage shows a placeholder
     * icon until then.
     */
    private static RenderItem createImageItem(final Image image, final int left, final int top, final int align, final int width, final int height) {
        final RenderItem renderItem = new RenderItem();
        renderItem.type = 5;
        if (align == 1) {
            renderItem.left = HtmlPage2.contentWidth / 2 - width / 2;
        } else {
            renderItem.left = left;
        }
        renderItem.top = top;
        renderItem.right = renderItem.left + width;
        renderItem.bottom = top + height;
        renderItem.image = null;
        return renderItem;
    }

    private static int parseSize(final String value, final int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Callback for one image fetch, where itemIndex is the key 2 value of the request: an item
     * index, or -1 for the background. It then moves through the remaining requests, reusing
     * images already loaded from the same source, and fetches the first source with none,
     * returning until that fetch calls back.
     */
    public final void setImageData(final byte[] array, final int itemIndex) {
        if (HtmlPage2.imageRequests.size() > 0) {
            synchronized (HtmlPage2.items) {
                // A null array still advances to the next request, so a failed fetch does not stop
                // the remaining images.
                if (array != null) {
                    final Image decoded = Image.createImage(array, 0, array.length);
                    if (itemIndex != -1) {
                        ((RenderItem) HtmlPage2.items.elementAt(itemIndex)).image = decoded;
                    } else {
                        this.bgImage = decoded;
                    }
                }
                ++MainCanvas4.imageIndex;
                Image image = null;
                while (MainCanvas4.imageIndex <= MainCanvas4.imageCount) {
                    final String string = ((ResourceRequest) HtmlPage2.imageRequests.elementAt(MainCanvas4.imageIndex - 1)).getString((short) 1);
                    final int targetIndex = ((ResourceRequest) HtmlPage2.imageRequests.elementAt(MainCanvas4.imageIndex - 1)).getInt((short) 2).intValue();
                    // reuse an image already loaded from the same source
                    for (int i = 0; i <= MainCanvas4.imageIndex - 1; ++i) {
                        // The scan runs up to and including the current request, so it always
                        // finds a match. An earlier request for the same source yields that item's
                        // image; otherwise the current request matches itself, and its item has no
                        // image yet, so the fetch below is issued.
                        if (((ResourceRequest) HtmlPage2.imageRequests.elementAt(i)).getString((short) 1).equals(string)) {
                            final int sourceIndex = ((ResourceRequest) HtmlPage2.imageRequests.elementAt(i)).getInt((short) 2).intValue();
                            if (sourceIndex != -1) {
                                image = ((RenderItem) HtmlPage2.items.elementAt(sourceIndex)).image;
                                break;
                            }
                            // An earlier background request with the same source supplies bgImage.
                            image = this.bgImage;
                            break;
                        }
                    }
                    // For example, take requests for a.png into item 3, b.png into item 7 and
                    // a.png into item 9. After item 3 arrives, b.png has no earlier copy and is
                    // fetched. After item 7 arrives, item 9 takes item 3's image and imageIndex
                    // passes imageCount, ending the chain.
                    if (image == null) {
                        this.imageLoader.requestImage(((ResourceRequest) HtmlPage2.imageRequests.elementAt(MainCanvas4.imageIndex - 1)).getString((short) 1), ((ResourceRequest) HtmlPage2.imageRequests.elementAt(MainCanvas4.imageIndex - 1)).getInt((short) 2).intValue(), true);
                        return;
                    }
                    ((RenderItem) HtmlPage2.items.elementAt(targetIndex)).image = image;
                    ++MainCanvas4.imageIndex;
                }
            }
        }
    }

    /**
     * Draws one frame; with overlayOnly set, only the loading spinner is drawn over what is
     * already on screen. Returns true when the item loop reached some item of the selected
     * focusable, that is, one whose top is not below scrollBottom.
     */
    public final boolean paintPage(final Graphics graphics, final boolean overlayOnly) {
        int firstSelected = -1;
        int lastSelected = -1;
        boolean anySelected = false;
        // Starts the timer lazily when loading was set without one.
        if (this.refreshTimer == null && this.loading) {
            this.startTimer(false);
        }
        if (!overlayOnly) {
            // The themed frame ignores bgColor, bgImage and bgStretched.
            if (this.themed) {
                RenderUtil.drawFrame(graphics, 0, MainCanvas4.titleHeight, 2, MainCanvas4.screenWidth, MainCanvas4.screenHeight - MainCanvas4.titleHeight);
            } else {
                RenderUtil.drawFrame(graphics, 0, MainCanvas4.titleHeight, 2, MainCanvas4.screenWidth, MainCanvas4.screenHeight - MainCanvas4.titleHeight, this.bgImage, this.bgColor, this.bgStretched);
            }
            if (RenderUtil.hasContent(HtmlPage2.htmlLines)) {
                // The selected focusable's start to end range marks which items are drawn as
                // selected.
                if (HtmlPage2.selectedIndex != -1) {
                    firstSelected = ((Link3) HtmlPage2.focusables.elementAt(HtmlPage2.selectedIndex)).start;
                    lastSelected = ((Link3) HtmlPage2.focusables.elementAt(HtmlPage2.selectedIndex)).end;
                }
                if (HtmlPage2.highlights.size() > 0) {
                    int highlightIndex = 0;
                    while (highlightIndex <= HtmlPage2.highlights.size() - 1) {
                        final IntTuple highlight = (IntTuple) HtmlPage2.highlights.elementAt(highlightIndex);
                        // Bands are in layout order, so drawing stops at the first band that
                        // starts below the window, and bands that end above it are skipped.
                        if (highlight.end > this.scrollBottom) {
                            break;
                        }
                        if (highlight.count >= this.scrollTop) {
                            // Converts content y to screen y. For example, contentTop 22 and
                            // scrollTop 40 put a band at content y 60 on screen y 42.
                            final int offsetY = HtmlPage2.contentTop - this.scrollTop;
                            // -1 is the marker for no background colour.
                            if (highlight.index != -1) {
                                graphics.setColor(highlight.index);
                                graphics.fillRect(highlight.start, highlight.end + offsetY, highlight.length - highlight.start, highlight.count - highlight.end);
                            }
                        }
                        ++highlightIndex;
                    }
                }
                for (int itemIndex = 0; itemIndex <= HtmlPage2.items.size() - 1; ++itemIndex) {
                    final RenderItem renderItem = (RenderItem) HtmlPage2.items.elementAt(itemIndex);
                    // Nothing after the first item that starts below the window is drawn.
                    if (renderItem.top > this.scrollBottom) {
                        break;
                    }
                    final boolean selected = HtmlPage2.selectedIndex != -1 && itemIndex >= firstSelected && itemIndex <= lastSelected;
                    if (selected) {
                        anySelected = true;
                    }
                    // Items that end above the window are skipped, though they still count toward
                    // the return value.
                    if (renderItem.bottom >= this.scrollTop) {
                        if (renderItem.type == 1 || renderItem.type == 7) {
                            final TextRun2 textRun = renderItem.textRun;
                            final int x = renderItem.left;
                            final int y = HtmlPage2.contentTop + renderItem.top - this.scrollTop;
                            // Restores the style and size recorded at layout; 64 keeps the
                            // proportional face.
                            graphics.setFont(Font.getFont(64, textRun.style, textRun.size));
                            if (selected) {
                                if (this.themed) {
                                    graphics.setColor(RenderUtil.themeColor(59));
                                } else {
                                    graphics.setColor(255);
                                }
                                // Selected text is drawn over a filled block one pixel wider on
                                // each side, in white or the theme colour; anchor 20 is TOP |
                                // LEFT.
                                graphics.fillRect(x - 1, y, graphics.getFont().stringWidth(textRun.text) + 2, graphics.getFont().getHeight());
                                HtmlPage2.statusText = RenderUtil.themeString(218);
                                graphics.setStrokeStyle(0);
                                if (this.themed) {
                                    graphics.setColor(RenderUtil.themeColor(60));
                                } else {
                                    graphics.setColor(16777215);
                                }
                                graphics.drawString(textRun.text, x, y, 20);
                            } else {
                                graphics.setColor(textRun.color);
                                graphics.drawString(textRun.text, x, y, 20);
                            }
                        } else if (renderItem.type == 5) {
                            // An image not yet loaded shows a centred placeholder icon, and a
                            // different icon is used while loading.
                            if (renderItem.image != null) {
                                graphics.drawImage(renderItem.image, renderItem.left, HtmlPage2.contentTop + renderItem.top - this.scrollTop, 20);
                                if (selected) {
                                    if (this.themed) {
                                        graphics.setColor(RenderUtil.themeColor(121));
                                    } else {
                                        graphics.setColor(0);
                                    }
                                    graphics.drawRect(renderItem.left, HtmlPage2.contentTop + renderItem.top - this.scrollTop + 1, renderItem.right - renderItem.left, renderItem.bottom - renderItem.top - 2);
                                    HtmlPage2.statusText = RenderUtil.themeString(129);
                                }
                            } else {
                                RenderUtil.drawIcon(graphics, (this.loading ? 33 : 37), renderItem.left + (renderItem.right - renderItem.left) / 2, HtmlPage2.contentTop + renderItem.top + (renderItem.bottom - renderItem.top) / 2 - this.scrollTop, 20);
                            }
                        } else if (renderItem.type == 4) {
                            final InputField inputField = renderItem.inputField;
                            RenderUtil.fillBox(graphics, renderItem.left, renderItem.right, HtmlPage2.contentTop + renderItem.top - this.scrollTop, HtmlPage2.contentTop + renderItem.bottom - this.scrollTop, RenderUtil.themeColor(52), RenderUtil.themeColor(53));
                            if (selected) {
                                RenderUtil.outlineBox(graphics, renderItem.left, renderItem.right, HtmlPage2.contentTop + renderItem.top - this.scrollTop, HtmlPage2.contentTop + renderItem.bottom - this.scrollTop);
                                if (inputField.hint != null) {
                                    HtmlPage2.statusText = inputField.hint;
                                }
                            }
                            graphics.setColor(inputField.color);
                            graphics.setFont(Font.getFont(64, 0, 8));
                            String shown = "";
                            // A password shows one '*' per character, and the shown text is cut to
                            // the box width less 10.
                            if (inputField.password) {
                                for (int i = 0; i < inputField.value.length(); ++i) {
                                    shown = String.valueOf(shown) + "*";
                                }
                            } else {
                                shown = inputField.value;
                            }
                            graphics.drawString(MainCanvas4.truncate(shown, renderItem.right - renderItem.left - 10, graphics), renderItem.left + 2, HtmlPage2.contentTop + renderItem.top - this.scrollTop + 1, 20);
                        } else if (renderItem.type == 2) {
                            renderItem.button.paintHeader(graphics, renderItem.left, HtmlPage2.contentTop + renderItem.top - this.scrollTop, renderItem.right, HtmlPage2.contentTop + renderItem.bottom - this.scrollTop, selected);
                        } else if (renderItem.type == 6) {
                            final ScrollableList list = renderItem.select;
                            // startY is refreshed every frame, so the open dropdown, painted
                            // later, lines up with the field's current screen position.
                            list.startY = HtmlPage2.contentTop + renderItem.top - this.scrollTop;
                            RenderUtil.fillBox(graphics, renderItem.left, renderItem.right, HtmlPage2.contentTop + renderItem.top - this.scrollTop, HtmlPage2.contentTop + renderItem.bottom - this.scrollTop, RenderUtil.themeColor(52), RenderUtil.themeColor(53));
                            if (selected) {
                                RenderUtil.outlineBox(graphics, renderItem.left, renderItem.right, HtmlPage2.contentTop + renderItem.top - this.scrollTop, HtmlPage2.contentTop + renderItem.bottom - this.scrollTop);
                            }
                            RenderUtil.drawIcon(graphics, 6, renderItem.right - 2 - 12, HtmlPage2.contentTop + renderItem.top + HtmlPage2.lineSpacing / 2 - 6 + 1 - this.scrollTop, 20);
                            graphics.setFont(Font.getFont(64, 0, 8));
                            // The list's padding field supplies the text colour, and the box shows
                            // the label of the selected option.
                            graphics.setColor(list.padding);
                            graphics.drawString(MainCanvas4.truncate(((SelectOption) list.options.elementAt(list.selectedIndex)).label, renderItem.right - renderItem.left - 4 - 12, graphics), renderItem.left + 2, HtmlPage2.contentTop + renderItem.top - this.scrollTop + 1, 20);
                        } else if (renderItem.type == 8) {
                            renderItem.textArea.draw(graphics, renderItem.left, HtmlPage2.contentTop + renderItem.top - this.scrollTop, renderItem.right, HtmlPage2.contentTop + renderItem.bottom - this.scrollTop, selected);
                        } else if (renderItem.type == 3) {
                            final NamedFlag namedFlag = renderItem.checkBox;
                            if (selected) {
                                // The icon depends on the checked state, with a separate pair of
                                // icons when the checkbox is selected.
                                RenderUtil.drawIcon(graphics, (namedFlag.enabled ? 3 : 2), renderItem.left, HtmlPage2.contentTop + renderItem.top - this.scrollTop + 1, 20);
                            } else {
                                RenderUtil.drawIcon(graphics, (namedFlag.enabled ? 1 : 0), renderItem.left, HtmlPage2.contentTop + renderItem.top - this.scrollTop + 1, 20);
                            }
                        }
                    }
                }
                // The open dropdown belongs to the selected focusable and is drawn after all
                // items, so it overlays them.
                if (MainCanvas4.dropdownOpen) {
                    ((RenderItem) HtmlPage2.items.elementAt(((Link3) HtmlPage2.focusables.elementAt(HtmlPage2.selectedIndex)).start)).select.paint(graphics);
                }
                // The arrows show whenever there is content above or below the window.
                if (this.scrollTop > 0) {
                    RenderUtil.drawUpArrow(graphics, MainCanvas4.screenWidth - 12 - 1, MainCanvas4.titleHeight + 2);
                }
                if (this.scrollBottom < this.contentHeight) {
                    RenderUtil.drawDownArrow(graphics, MainCanvas4.screenWidth - 12 - 1, MainCanvas4.screenHeight - 12 - 2);
                }
                // The horizontal bar appears only when an image was wider than the content width.
                if (HtmlPage2.maxContentWidth > HtmlPage2.contentWidth && HtmlPage2.maxContentWidth - HtmlPage2.contentWidth > 0) {
                    RenderUtil.drawScrollBar(graphics, true, MainCanvas4.screenWidth - 2, MainCanvas4.screenHeight - HtmlPage2.lineHeight + 6);
                }
            }
            // The status bar is skipped when screenMode is 3; otherwise it is clipped to one
            // lineHeight at the bottom of the screen.
            if (MainCanvas4.screenMode != 3) {
                final String statusText = HtmlPage2.statusText;
                graphics.setFont(Font.getFont(64, 0, 8));
                graphics.setClip(2, MainCanvas4.screenHeight - HtmlPage2.lineHeight - 2, MainCanvas4.screenWidth - 2 - 2, HtmlPage2.lineHeight);
                RenderUtil.drawStatusBar(graphics, 2, MainCanvas4.screenHeight - HtmlPage2.lineHeight - 2, MainCanvas4.screenWidth - 2 - 2, HtmlPage2.lineHeight);
                if (statusText != null) {
                    graphics.setColor(16777215);
                    graphics.drawString(MainCanvas4.truncate(statusText, HtmlPage2.contentWidth - 8 - 12, graphics), 6, MainCanvas4.screenHeight - HtmlPage2.lineHeight - 2, 20);
                }
            }
        }
        if (this.loading) {
            // Advances one frame per paint and wraps from 31 back to 28.
            if (this.spinnerFrame > 31) {
                this.spinnerFrame = 28;
            }
            RenderUtil.drawIcon(graphics, this.spinnerFrame, MainCanvas4.screenWidth - 2 - 2 - 12, MainCanvas4.screenHeight - 2 - HtmlPage2.lineHeight / 2 - 6 - 1, 20);
            ++this.spinnerFrame;
        }
        RenderUtil.clearFrame(graphics, 0, MainCanvas4.titleHeight, 2, MainCanvas4.screenWidth, MainCanvas4.screenHeight - MainCanvas4.titleHeight);
        return anySelected;
    }

    /**
     * Acts on the selected focusable through the item at its start, so selectedIndex must point at
     * an existing focusable. Link text and images return {"0", href}, or start the audio player
     * and return null. A button returns its form's built request. A select opens the dropdown, a
     * checkbox toggles, and fields and textareas open the editor with their hint and current
     * value; these all return null.
     */
    public final String[] activateItem() {
        synchronized (this) {
            final Link3 link3 = (Link3) HtmlPage2.focusables.elementAt(HtmlPage2.selectedIndex);
            final RenderItem renderItem = (RenderItem) HtmlPage2.items.elementAt(link3.start);
            if (renderItem.type != 7 && renderItem.type != 5) {
                if (renderItem.type == 2) {
                    return ((FormRequestBuilder) HtmlPage2.forms.elementAt(renderItem.formIndex)).buildRequest();
                }
                if (renderItem.type == 6) {
                    MainCanvas4.dropdownOpen = true;
                } else if (renderItem.type == 3) {
                    renderItem.checkBox.enabled = !renderItem.checkBox.enabled;
                } else if (renderItem.type == 4) {
                    // setFieldValue stores a new value back into whichever of these controls is
                    // selected.
                    this.canvas.openEditor(renderItem.inputField.hint, renderItem.inputField.value, 320, 0, 47);
                } else if (renderItem.type == 8) {
                    this.canvas.openEditor(renderItem.textArea.hint, renderItem.textArea.body, 320, 0, 47);
                }
            } else {
                if (link3.player == null) {
                    final String[] array = new String[3];
                    HtmlPage2.focusables.elementAt(HtmlPage2.selectedIndex);
                    // The first element is the string "0"; the second is the link target.
                    array[0] = new StringBuffer().append(0).toString();
                    array[1] = ((Link3) HtmlPage2.focusables.elementAt(HtmlPage2.selectedIndex)).href;
                    return array;
                }
                link3.player.start();
            }
            return null;
        }
    }

    /**
     * Commits the dropdown's cursor as the chosen option; it does nothing unless the selected
     * focusable is a select.
     */
    public final void resetSelect() {
        synchronized (this) {
            final RenderItem renderItem = (RenderItem) HtmlPage2.items.elementAt(((Link3) HtmlPage2.focusables.elementAt(HtmlPage2.selectedIndex)).start);
            if (renderItem.type == 6) {
                final ScrollableList list = renderItem.select;
                // Both this page and the list are locked while cursorIndex is copied into
                // selectedIndex.
                synchronized (list) {
                    list.selectedIndex = list.cursorIndex;
                }
            }
        }
    }

    /**
     * Writes an edited value into the selected text field or textarea; other control types are
     * left unchanged.
     */
    public final void setFieldValue(final String value) {
        synchronized (this) {
            final RenderItem renderItem = (RenderItem) HtmlPage2.items.elementAt(((Link3) HtmlPage2.focusables.elementAt(HtmlPage2.selectedIndex)).start);
            if (renderItem.type == 4) {
                renderItem.inputField.value = value;
            } else if (renderItem.type == 8) {
                renderItem.textArea.body = value;
            }
        }
    }

    /**
     * Moves the window up by one viewHeight, clamped at the top, then reselects. With viewHeight
     * 184, scrollTop 400 becomes 216 with scrollBottom 400, while scrollTop 150 snaps to 0 with
     * scrollBottom 184, or contentHeight if the page is shorter.
     */
    public final void pageUp() {
        synchronized (this) {
            if (!MainCanvas4.dropdownOpen) {
                if (this.scrollTop == 0) {
                    return;
                }
                if (this.scrollTop - HtmlPage2.viewHeight > 0) {
                    this.scrollBottom = this.scrollTop;
                    this.scrollTop -= HtmlPage2.viewHeight;
                } else {
                    this.scrollTop = 0;
                    this.scrollBottom = ((this.contentHeight > HtmlPage2.viewHeight) ? HtmlPage2.viewHeight : this.contentHeight);
                }
                boolean found = false;
                int next = 0;
                int previous = 0;
                // select the first focusable item that lies on the new page
                while (next + 1 <= HtmlPage2.focusables.size() - 1) {
                    previous = next;
                    // Focusables that start at or above scrollTop are passed over, and the first
                    // one that starts inside the window is chosen. With tops 10, 150 and 300 and a
                    // window from 184 to 368, index 1 is passed and index 2 is selected. Index 0
                    // is never tested itself and serves as the fallback.
                    final int top = ((RenderItem) HtmlPage2.items.elementAt(((Link3) HtmlPage2.focusables.elementAt(next + 1)).start)).top;
                    if (top <= this.scrollTop) {
                        ++next;
                        continue;
                    }
                    if (top < this.scrollBottom) {
                        ++next;
                        found = true;
                    }
                    break;
                }
                // Without a focusable inside the window, the last one passed over stays selected.
                if (found) {
                    HtmlPage2.selectedIndex = next;
                } else {
                    HtmlPage2.selectedIndex = previous;
                }
            }
        }
        // Cleared so the next paint sets the status text from the new selection.
        HtmlPage2.statusText = null;
        this.canvas.requestRepaint(Integer.MAX_VALUE);
    }

    /**
     * Moves the window down by one viewHeight, clamped at contentHeight, then reselects the same
     * way as pageUp. With contentHeight 500, viewHeight 184 and a window of 184 to 368, 368 + 184
     * exceeds 500, so the window becomes 316 to 500.
     */
    public final void pageDown() {
        synchronized (this) {
            if (!MainCanvas4.dropdownOpen) {
                // Already at the end: nothing changes and no repaint is requested.
                if (this.scrollBottom == this.contentHeight) {
                    return;
                }
                if (this.scrollBottom + HtmlPage2.viewHeight <= this.contentHeight) {
                    this.scrollTop = this.scrollBottom;
                    this.scrollBottom += HtmlPage2.viewHeight;
                } else {
                    this.scrollBottom = this.contentHeight;
                    this.scrollTop = ((this.contentHeight <= HtmlPage2.viewHeight) ? 0 : (this.contentHeight - HtmlPage2.viewHeight));
                }
                boolean found = false;
                int next = 0;
                int previous = 0;
                // select the first focusable item that lies on the new page
                while (next + 1 <= HtmlPage2.focusables.size() - 1) {
                    previous = next;
                    final int top = ((RenderItem) HtmlPage2.items.elementAt(((Link3) HtmlPage2.focusables.elementAt(next + 1)).start)).top;
                    if (top <= this.scrollTop) {
                        ++next;
                        continue;
                    }
                    if (top < this.scrollBottom) {
                        ++next;
                        found = true;
                    }
                    break;
                }
                if (found) {
                    HtmlPage2.selectedIndex = next;
                } else {
                    HtmlPage2.selectedIndex = previous;
                }
            }
        }
        HtmlPage2.statusText = null;
        this.canvas.requestRepaint(Integer.MAX_VALUE);
    }

    /**
     * With the dropdown open, the key moves its cursor. Otherwise the next focusable is selected
     * when it starts above scrollTop + downScrollMargin, or when the end is already visible; in
     * the first case the view does not move. Failing that, the view scrolls 20 pixels, or whatever
     * remains.
     */
    public final void scrollDown() {
        synchronized (this) {
            if (MainCanvas4.dropdownOpen) {
                ((RenderItem) HtmlPage2.items.elementAt(((Link3) HtmlPage2.focusables.elementAt(HtmlPage2.selectedIndex)).start)).select.moveDown();
            } else {
                if (HtmlPage2.selectedIndex != -1 && HtmlPage2.selectedIndex < HtmlPage2.focusables.size() - 1) {
                    int nextIndex = HtmlPage2.selectedIndex;
                    int nextTop = 0;
                    boolean hasNext = false;
                    if (nextIndex + 1 < HtmlPage2.focusables.size()) {
                        nextTop = ((RenderItem) HtmlPage2.items.elementAt(((Link3) HtmlPage2.focusables.elementAt(nextIndex + 1)).start)).top;
                        ++nextIndex;
                        hasNext = true;
                    }
                    if (hasNext) {
                        // For example, with downScrollMargin 108 and scrollTop 0, a next focusable
                        // at 150 is not selected. Each press scrolls 20 until scrollTop reaches
                        // 60, where 150 < 168 selects it.
                        if (this.scrollBottom >= this.contentHeight || nextTop < HtmlPage2.downScrollMargin + this.scrollTop) {
                            HtmlPage2.selectedIndex = nextIndex;
                        }
                        if (nextTop < HtmlPage2.downScrollMargin + this.scrollTop) {
                            this.canvas.requestRepaint(Integer.MAX_VALUE);
                            return;
                        }
                    }
                }
                if (this.scrollBottom < this.contentHeight) {
                    // Never scrolls past contentHeight: with 12 pixels left, both edges move by
                    // 12.
                    if (this.contentHeight - this.scrollBottom > 20) {
                        this.scrollTop += 20;
                        this.scrollBottom += 20;
                    } else {
                        this.scrollTop += this.contentHeight - this.scrollBottom;
                        this.scrollBottom = this.contentHeight;
                    }
                }
                // When nothing is selected yet, the first focusable is selected once it comes
                // within the margin.
                if (HtmlPage2.selectedIndex == -1 && HtmlPage2.focusables.size() > 0 && ((RenderItem) HtmlPage2.items.elementAt(((Link3) HtmlPage2.focusables.elementAt(0)).start)).top < this.scrollTop + HtmlPage2.downScrollMargin) {
                    HtmlPage2.selectedIndex = 0;
                }
                HtmlPage2.statusText = null;
            }
        }
        this.canvas.requestRepaint(Integer.MAX_VALUE);
    }

    /**
     * Mirrors scrollDown using upScrollMargin. The previous focusable is selected when it starts
     * below scrollTop + upScrollMargin, and the view stays, or when already at the top. Otherwise
     * the view scrolls up 20 pixels, clamped at 0.
     */
    public final void scrollUp() {
        synchronized (this) {
            if (MainCanvas4.dropdownOpen) {
                ((RenderItem) HtmlPage2.items.elementAt(((Link3) HtmlPage2.focusables.elementAt(HtmlPage2.selectedIndex)).start)).select.moveUp();
            } else {
                if (HtmlPage2.selectedIndex > 0) {
                    int previousIndex = HtmlPage2.selectedIndex;
                    int previousTop = 0;
                    boolean hasPrevious = false;
                    if (previousIndex - 1 >= 0) {
                        previousTop = ((RenderItem) HtmlPage2.items.elementAt(((Link3) HtmlPage2.focusables.elementAt(previousIndex - 1)).start)).top;
                        --previousIndex;
                        hasPrevious = true;
                    }
                    // For example, with upScrollMargin 72 and scrollTop 100, a previous focusable
                    // at 180 is selected with no scroll; one at 150 is not, and the view moves up
                    // to 80.
                    if (hasPrevious && (this.scrollTop == 0 || previousTop > HtmlPage2.upScrollMargin + this.scrollTop)) {
                        HtmlPage2.selectedIndex = previousIndex;
                        if (previousTop > HtmlPage2.upScrollMargin + this.scrollTop) {
                            return;
                        }
                    }
                }
                if (this.scrollTop == 0) {
                    return;
                }
                if (this.scrollTop > 20) {
                    this.scrollTop -= 20;
                    this.scrollBottom -= 20;
                } else {
                    // Clamps at the top, moving scrollBottom by the same amount so the window
                    // keeps its height.
                    this.scrollBottom -= this.scrollTop;
                    this.scrollTop = 0;
                }
                HtmlPage2.statusText = null;
            }
        }
    }

    /**
     * Adds {url, title} unless the newest entry already has this url, so reloading a page does not
     * stack copies; a visit that matches an older, non-adjacent entry is still added.
     */
    public static void pushHistory(final String url, final String title) {
        if (HtmlPage2.history.size() == 0) {
            HtmlPage2.history.addElement(new String[]{url, title});
        } else if (!((String[]) HtmlPage2.history.lastElement())[0].equals(url)) {
            HtmlPage2.history.addElement(new String[]{url, title});
        }
    }

    /**
     * Removes the current page and returns the one before it, which stays as the newest entry.
     * With one or no entries it returns null and leaves history unchanged, so the first page is
     * never removed.
     */
    public static String[] popHistory() {
        if (HtmlPage2.history.size() <= 1) {
            return null;
        }
        // Arrays compare by identity, so exactly the last entry is removed even if another entry
        // holds the same strings.
        HtmlPage2.history.removeElement(HtmlPage2.history.lastElement());
        return (String[]) HtmlPage2.history.lastElement();
    }

    /**
     * Replaces any running timer, sets loading, and schedules a single RefreshTask run with no
     * delay and no repeat period.
     */
    public final void startTimer(final boolean autoRefresh) {
        this.stopTimer();
        this.autoRefresh = autoRefresh;
        this.loading = true;
        this.refreshTimer = new Timer();
        this.refreshTask = new RefreshTask(this.canvas);
        this.refreshTimer.schedule(this.refreshTask, 0L);
    }

    /**
     * Clears loading and autoRefresh even when no timer exists; the timer and task are cancelled
     * and dropped only when both are present.
     */
    public final void stopTimer() {
        this.loading = false;
        this.autoRefresh = false;
        if (this.refreshTimer == null) {
            return;
        }
        if (this.refreshTask == null) {
            return;
        }
        this.refreshTimer.cancel();
        this.refreshTask.cancel();
        this.refreshTimer = null;
        this.refreshTask = null;
    }

    /**
     * Repeats the static initializer, restoring the layout constants from the canvas after
     * staticSuperCleaningRoutine. It must run before another HtmlPage2 is constructed, because the
     * constructor reads baseFont.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("n");
        HtmlPage2.baseFont = MainCanvas4.fontOwner.getFont();
        HtmlPage2.lineHeight = HtmlPage2.baseFont.getHeight() + 2;
        HtmlPage2.contentWidth = MainCanvas4.screenWidth - 4 - 4;
        HtmlPage2.viewHeight = MainCanvas4.screenHeight - MainCanvas4.titleHeight - 4;
        HtmlPage2.contentTop = MainCanvas4.titleHeight + 2;
        HtmlPage2.pageTitle = "";
        HtmlPage2.history = new Vector();
        HtmlPage2.currentMenu = null;
        HtmlPage2.menus = null;
    }

    /**
     * Drops every static reference and zeroes the metrics. lineHeight is left as it was, and
     * selectedIndex becomes 0, not -1; staticClinitSuperClone and the constructor assign them
     * again.
     */
    public static void staticSuperCleaningRoutine() {
        HtmlPage2.baseFont = null;
        HtmlPage2.contentWidth = 0;
        HtmlPage2.viewHeight = 0;
        HtmlPage2.contentTop = 0;
        HtmlPage2.maxContentWidth = 0;
        HtmlPage2.linesPerPage = 0;
        HtmlPage2.upScrollMargin = 0;
        HtmlPage2.downScrollMargin = 0;
        HtmlPage2.selectedIndex = 0;
        HtmlPage2.lineSpacing = 0;
        HtmlPage2.pageTitle = null;
        HtmlPage2.statusText = null;
        HtmlPage2.htmlLines = null;
        HtmlPage2.focusables = null;
        HtmlPage2.imageRequests = null;
        HtmlPage2.items = null;
        HtmlPage2.currentForm = null;
        HtmlPage2.forms = null;
        HtmlPage2.highlights = null;
        HtmlPage2.baseUrl = null;
        HtmlPage2.history = null;
        HtmlPage2.currentMenu = null;
        HtmlPage2.menus = null;
    }
}
