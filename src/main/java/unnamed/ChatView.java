/*
 * Keeps a scrollable, newest-first list of chat messages, lays each one out as positioned text
 * pieces and paints the visible part with a cursor that moves over links. addMessage tokenizes the
 * HTML and wraps its words into NamedValue pieces, where flags holds the x position and extra the
 * y offset inside the message. It then inserts the ChatMessage by timestamp and trims the list.
 * firstVisible, lastVisible and scrollOffset describe the window onto the list: updateLastVisible
 * derives the bottom from the top and adjustFirstVisible derives the top from the bottom, and the
 * insert and navigation methods call one of them after moving the other end. Age labels are
 * recomputed at most once a minute, from addMessage or paint, and paint and getSelectedUrl lock
 * the message vector.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.quavovia.Roshan.Animator;
import com.quavovia.Roshan.Draw;
import com.quavovia.Roshan.HtmlTokenizer;

import calrarel.CalraRel;

public final class ChatView {

    /**
     * Repeats the static initializer, so the derived sizes, the fixed label and the font are set
     * again after staticSuperCleaningRoutine has cleared them.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bc");
        // Content spans the canvas minus a 2-pixel border on each side, the same rectangle paint
        // clips to; the view height also leaves out the header.
        contentWidth = Animator.canvasWidth - 4;
        viewHeight = Animator.canvasHeight - Animator.headerHeight - 4;
        Draw.getStringResource(186);
        Draw.getStringResource(142);
        // Only the one-day label is kept, because formatAge returns it unchanged for ages of one
        // to two days.
        label3 = Draw.getStringResource(335);
        Draw.getStringResource(89);
        font = Animator.fontSource.getFont();
        Font.getFont(64, 4, 8);
    }

    /**
     * Resets the statics to their unloaded values; font is null afterwards, so
     * staticClinitSuperClone and the constructor must run again before any layout or painting.
     */
    public static void staticSuperCleaningRoutine() {
        contentWidth = 0;
        viewHeight = 0;
        lineHeight = 0;
        textWidth = 0;
        textIndent = 0;
        label3 = null;
        font = null;
    }

    static {
        CalraRel.classLoaded("bc");
        contentWidth = Animator.canvasWidth - 4;
        viewHeight = Animator.canvasHeight - Animator.headerHeight - 4;
        Draw.getStringResource(186);
        Draw.getStringResource(142);
        label3 = Draw.getStringResource(335);
        Draw.getStringResource(89);
        font = Animator.fontSource.getFont();
        Font.getFont(64, 4, 8);
    }
    
    /**
     * Starts with no selection (-1) and computes the text column to the right of the avatar
     * square: textIndent = 10 + iconSize and textWidth = contentWidth - 12 - iconSize, e.g.
     * canvasWidth 176 and iconSize 16 give 144 and 26. These are static, so the most recently
     * built view sets them for every instance.
     */
    public ChatView(com.quavovia.Roshan.Animator animator) {
        owner = animator;
        selectedIndex = -1;
        selectedLink = 0;
        scrollOffset = 0;
        lineHeight = Animator.rowPadding + 6;
        textWidth = contentWidth - 12 - Animator.iconSize;
        textIndent = 10 + Animator.iconSize;
        messages = new Vector();
    }
    
    /**
     * Turns an age in seconds into an absolute millisecond time measured back from now, e.g. 90
     * gives now - 90000.
     */
    public static long timestampSecondsAgo(int seconds) {
        return System.currentTimeMillis() - seconds * 1000L;
    }
    
    /**
     * Chooses a unit bucket from the elapsed seconds and fills the matching string resource with
     * the count, truncated by integer division. Under 60 s, or a time in the future, gives "< 1"
     * in the minute template; 150 s gives 2 minutes; 7200 s gives 2 in the hour template; 100000 s
     * returns the fixed label; 200000 s gives 2 in the day template.
     */
    private static String formatAge(long time) {
        int count = 0;
        int seconds;
        int unit;
        if((seconds = (int)((System.currentTimeMillis() - time) / 1000)) > 0 && seconds >= 60)
        {
            if(seconds < 3600)
            {
                unit = 1;
                count = seconds / 60;
            } else
            if(seconds < 86400)
            {
                unit = 2;
                count = seconds / 3600;
            } else
            if(seconds < 86400 * 2)
            {
                unit = 3;
                count = seconds / 86400;
            } else
            {
                unit = 4;
                count = seconds / 86400;
            }
        } else
        {
            unit = 0;
            count = 1;
        }
        if(unit == 0)
            return Draw.fillPlaceholder(Draw.getStringResource(186), "< 1");
        if(unit == 1)
            return Draw.fillPlaceholder(Draw.getStringResource(186), String.valueOf(count));
        if(unit == 2)
            return Draw.fillPlaceholder(Draw.getStringResource(142), String.valueOf(count));
        if(unit == 3)
            return label3;
        if(unit == 4)
            return Draw.fillPlaceholder(Draw.getStringResource(89), String.valueOf(count));
        else
            return "-";
    }
    
    /**
     * True once more than 60 seconds have passed since refreshAges last stamped lastRefreshTime.
     */
    private boolean needsRefresh() {
        if(System.currentTimeMillis() - lastRefreshTime > 60000L)
            return true;
        return false;
    }
    
    // Lays the message out as positioned pieces (3 = age label, 2 = link text, 1 = plain text), wrapping words at textWidth
    public final void addMessage(int secondsAgo, byte messageType, String avatar, String html) {
        // inLink, href and link track the anchor that is currently open. Pieces emitted while
        // inLink is set get type 2, and each anchor records the range of piece indices it covers.
        boolean inLink = false;
        String href = null;
        ChatMessage message;
        (message = new ChatMessage(avatar, secondsAgo, messageType)).timestamp = timestampSecondsAgo(secondsAgo);
        Vector links = new Vector();
        LinkSpan link = null;
        // x and y are the pen position for the next piece; y starts 4 pixels below the message
        // top, level with the age label.
        int indent = textIndent;
        int y = 4;
        Vector tokens = HtmlTokenizer.tokenize(html);
        Vector lines = new Vector();
        String ageLabel;
        // The first row begins with the age label plus a colon, so lineWidth starts at the label's
        // width and the text follows right after it.
        int lineWidth = font.stringWidth(ageLabel = (new StringBuffer(String.valueOf(formatAge(message.timestamp)))).append(":").toString());
        message.label = ageLabel;
        NamedValue ageItem;
        (ageItem = new NamedValue(3, message.label)).extra = 4;
        ageItem.flags = indent;
        lines.addElement(ageItem);
        int x = indent + lineWidth;
        String pending = "";
        for(int t = 0; t < tokens.size(); t++)
        {
            String token;
            // An opening anchor starts a link span at the current piece count, which is the index
            // of the next piece. The href value is cut past "href=" and its opening quote and
            // before the last character, so href="x" yields x.
            if((token = tokens.elementAt(t).toString()).startsWith("<a"))
            {
                inLink = true;
                new NamedValue(2, null);
                Vector attributes = HtmlPage.splitAttributes(token);
                for(int attr = 0; attr < attributes.size(); attr++)
                {
                    String attribute;
                    if((attribute = (String)attributes.elementAt(attr)).toLowerCase().startsWith("href="))
                        href = attribute.substring(6, attribute.length() - 1);
                }

                link = new LinkSpan(lines.size(), lines.size());
                link.url = href;
            } else
            if(token.equals("</a>"))
            {
                // The closing tag ends the span at the last piece emitted, e.g. start 3 and end 4
                // when pieces 3 and 4 were added inside the anchor; paint highlights exactly that
                // range.
                link.end = lines.size() - 1;
                links.addElement(link);
                link = null;
                href = null;
                inLink = false;
            }  else
            {
                // Any other token is text: it is trimmed and split on single spaces, and the last
                // word runs to the end of the string.
                String text = token.trim();
                Vector words = new Vector();
                int start = 0;
                int space;
                while(true)
                {
                    if((space = text.indexOf(" ", start)) > 0)
                    {
                        words.addElement(text.substring(start, space));
                    } else
                    if(space == -1)
                    {
                        words.addElement(text.substring(start, text.length()));
                        break;
                    }
                    start = space + 1;
                }
                for(int w = 0; w < words.size(); w++)
                {
                    // First case: the word plus a space fits in what is left of the row, so it
                    // joins pending. lineWidth grows by the word and one space width, and x
                    // advances by one space only for the first word after the label or a flushed
                    // piece.
                    if(lineWidth > 0 && font.stringWidth(words.elementAt(w).toString()) + font.stringWidth(" ") <= textWidth - lineWidth)
                    {
                        // x equals textIndent + lineWidth right after the age label and right
                        // after a tail piece has been flushed with pending empty, so the word is
                        // added without a leading space.
                        if(x == lineWidth + textIndent)
                        {
                            pending = pending.concat(words.elementAt(w).toString());
                            x += font.stringWidth(" ");
                        } else
                        {
                            String separator = " ";
                            pending = pending.concat(new StringBuffer(String.valueOf(separator)).append(words.elementAt(w).toString()).toString());
                        }
                        lineWidth += font.stringWidth(" ") + font.stringWidth(words.elementAt(w).toString());
                    } else
                    if(lineWidth == 0 && font.stringWidth(words.elementAt(w).toString()) <= textWidth)
                    {
                        pending = words.elementAt(w).toString();
                        lineWidth += font.stringWidth(words.elementAt(w).toString());
                    } else
                    if(font.stringWidth(words.elementAt(w).toString()) > textWidth)
                    {
                        // word wider than a line: split it over several lines
                        String rest = words.elementAt(w).toString();
                        // Each pass grows fit one character at a time while the run still fits,
                        // after pending and a space when the row is not empty. It emits that run
                        // as a piece at the pen position and moves the pen to a fresh row. Passes
                        // repeat while the remainder is too wide, and the final remainder becomes
                        // pending.
                        do
                        {
                            int fit = 0;
                            int pendingWidth = font.stringWidth(pending);
                            while(rest.length() >= fit + 1) 
                                if(lineWidth > 0 && pendingWidth + font.stringWidth((new StringBuffer(" ")).append(rest.substring(0, fit + 1)).toString()) <= textWidth - lineWidth)
                                    fit++;
                                else
                                if(lineWidth == 0 && font.stringWidth(rest.substring(0, fit + 1)) <= textWidth)
                                    fit++;
                                else
                                    break;
                            NamedValue piece;
                            if(lineWidth > 0)
                            {
                                x += font.stringWidth(" ");
                                piece = new NamedValue(((inLink) ? 2 : 1), (new StringBuffer(String.valueOf(pending))).append(" ").append(rest.substring(0, fit)).toString());
                            } else
                            {
                                piece = new NamedValue(((inLink) ? 2 : 1), rest.substring(0, fit));
                            }
                            piece.flags = x;
                            piece.extra = y;
                            lines.addElement(piece);
                            pending = "";
                            rest = rest.substring(fit, rest.length());
                            x = textIndent;
                            lineWidth = 0;
                            y += lineHeight;
                        } while(font.stringWidth(rest) > textWidth);
                        pending = rest;
                        lineWidth = font.stringWidth(rest);
                    } else
                    {
                        // Last case: the word does not fit on this row. The pending text is
                        // flushed as a piece, except for the token's first word, and the word
                        // becomes pending on the next row at textIndent.
                        if(w != 0)
                        {
                            NamedValue piece = new NamedValue(((inLink) ? 2 : 1), pending);
                            piece.flags = x;
                            piece.extra = y;
                            lines.addElement(piece);
                        }
                        pending = words.elementAt(w).toString();
                        y += lineHeight;
                        x = textIndent;
                        lineWidth = font.stringWidth(pending);
                    }
                    // Pending text is flushed only after the token's last word; x then moves past
                    // it, so the next token continues on the same row.
                    if(pending == null || pending.length() <= 0 || w != words.size() - 1)
                        continue;
                    NamedValue tail = new NamedValue(((inLink) ? 2 : 1), pending);
                    tail.flags = x;
                    tail.extra = y;
                    lines.addElement(tail);
                    x = textIndent + lineWidth;
                    pending = "";
                }

            }
        }

        message.lines = lines;
        message.links = links;
        // Height covers the last row plus padding but never falls below 8 + iconSize, the space
        // the avatar takes 4 pixels from the top. E.g. y = 4, lineHeight 16 and iconSize 16 give
        // 24.
        if(y + lineHeight + 4 > 8 + Animator.iconSize)
            message.height = y + lineHeight + 4;
        else
            message.height = 8 + Animator.iconSize;
        // The first message resets the window to show from the top.
        if(messages.size() == 0)
        {
            messages.addElement(message);
            scrollOffset = 0;
            firstVisible = 0;
            lastVisible = 0;
        } else
        {
            // keep the list ordered newest first
            for(int index = 0; index < messages.size(); index++)
                if(message.timestamp > ((ChatMessage)messages.elementAt(index)).timestamp)
                {
                    // A message newer than the top visible one lands above the window, and
                    // selectedIndex is incremented to follow the shift. scrollOffset drops by the
                    // new height when it is at least that large, e.g. 30 with a 24-pixel message
                    // becomes 6; otherwise the formula leaves it unchanged.
                    if(message.timestamp > ((ChatMessage)messages.elementAt(firstVisible)).timestamp)
                    {
                        messages.insertElementAt(message, index);
                        if(selectedIndex >= index)
                            selectedIndex++;
                        int added = message.height;
                        if(scrollOffset >= added)
                        {
                            scrollOffset -= added;
                        } else
                        {
                            int overlap = added - scrollOffset;
                            scrollOffset = message.height - overlap;
                        }
                    } else
                    {
                        messages.insertElementAt(message, index);
                        if(selectedIndex >= index)
                            selectedIndex++;
                    }
                    break;
                }
                else
                if(index == messages.size() - 1)
                {
                    messages.addElement(message);
                    break;
                }

        }
        updateLastVisible();
        if(needsRefresh())
            refreshAges();
        // The cap comes from Animator.maxMessages, with 10 used when that is zero or negative.
        int limit = Animator.maxMessages <= 0 ? 10 : Animator.maxMessages;
        if(messages.size() > limit)
        {
            // If the oldest message is selected, the selection moves up one message to its first
            // link.
            if(selectedIndex == messages.size() - 1)
            {
                selectedIndex--;
                selectedLink = 0;
            }
            // When the oldest message is on screen, the window is re-anchored with the selection
            // at the bottom and nothing is removed; otherwise the oldest message is dropped.
            if(lastVisible == messages.size() - 1)
            {
                lastVisible = selectedIndex == -1 ? messages.size() - 2 : selectedIndex;
                adjustFirstVisible();
            } else
            {
                messages.removeElementAt(messages.size() - 1);
            }
        }
    }
    
    /**
     * Walks down from firstVisible, summing heights, and stops at the first message whose bottom
     * minus scrollOffset reaches viewHeight, or at the last message. E.g. firstVisible 0,
     * viewHeight 100, scrollOffset 10 and heights 40, 40, 40 give bottoms 30, 70 and 110, so
     * lastVisible becomes 2.
     */
    private void updateLastVisible() {
        int total = 0;
        for(int index = firstVisible; index < messages.size(); index++)
        {
            if(((ChatMessage)messages.elementAt(index)).height - scrollOffset + total >= viewHeight)
            {
                lastVisible = index;
                break;
            }
            total += ((ChatMessage)messages.elementAt(index)).height;
            if(index == messages.size() - 1)
            {
                lastVisible = index;
                break;
            }
        }

    }
    
    /**
     * Walks up from lastVisible, summing heights until they reach viewHeight, then sets
     * firstVisible there and scrollOffset to the overflow, so lastVisible's bottom meets the view
     * bottom. E.g. viewHeight 100, lastVisible 3 and heights of 40 give firstVisible 1 and
     * scrollOffset 20; if index 0 is reached first, scrollOffset becomes 0.
     */
    private void adjustFirstVisible() {
        int total = 0;
        for(int index = lastVisible; index >= 0; index--)
        {
            if(((ChatMessage)messages.elementAt(index)).height + total >= viewHeight)
            {
                scrollOffset = (((ChatMessage)messages.elementAt(index)).height + total) - viewHeight;
                firstVisible = index;
                break;
            }
            total += ((ChatMessage)messages.elementAt(index)).height;
            if(index == 0)
            {
                scrollOffset = 0;
                firstVisible = index;
                break;
            }
        }

    }
    
    /**
     * For each message whose formatAge result plus colon differs from its stored label, rewrites the label
     * and repositions the pieces on its first row; every other message keeps its layout. It ends
     * by recomputing the window bottom and stamping lastRefreshTime, so needsRefresh stays false
     * for the next minute.
     */
    private void refreshAges() {
        for(int i = 0; i < messages.size(); i++)
        {
            ChatMessage message;
            Vector lines = (message = (ChatMessage)messages.elementAt(i)).lines;
            String age;
            if(!(age = formatAge(message.timestamp).concat(":")).equals(message.label))
            {
                int firstLineWidth = font.stringWidth(age) + font.stringWidth(" ");
                message.label = age;
                ((NamedValue)lines.elementAt(0)).name = message.label;
                // Pieces with the age label's extra count as the first row, and the sum stops at the first piece
                // that is not.
                for(int n = 1; n < lines.size(); n++)
                {
                    NamedValue item;
                    if((item = (NamedValue)lines.elementAt(n)).extra == ((NamedValue)lines.elementAt(0)).extra)
                        firstLineWidth += font.stringWidth(item.name);
                    else
                        break;
                }

                int x = textIndent;
                int y = 0;
                // When the first row no longer fits, the age label keeps it alone: the pieces that
                // shared it start a new row at textIndent, every later piece moves down one
                // lineHeight, and the message height grows to the new last row.
                if(firstLineWidth > textWidth)
                {
                    for(int n = 1; n < lines.size(); n++)
                    {
                        NamedValue item;
                        if((item = (NamedValue)lines.elementAt(n)).extra == ((NamedValue)lines.elementAt(0)).extra)
                        {
                            item.flags = x;
                            x += font.stringWidth(item.name) + font.stringWidth(" ");
                        }
                        item.extra += lineHeight;
                    }

                    y = ((NamedValue)lines.lastElement()).extra + lineHeight + 4;
                    message.height = y > 8 + Animator.iconSize ? y : 8 + Animator.iconSize;
                } else
                {
                    for(int n = 0; n < lines.size(); n++)
                    {
                        NamedValue item;
                        if((item = (NamedValue)lines.elementAt(n)).extra == ((NamedValue)lines.elementAt(0)).extra)
                        {
                            item.flags = x;
                            x += font.stringWidth(item.name) + font.stringWidth(" ");
                        } else
                        {
                            break;
                        }
                    }

                }
            }
        }

        // Heights may have changed, so the bottom of the window is recomputed.
        updateLastVisible();
        lastRefreshTime = System.currentTimeMillis();
    }
    
    /**
     * Reports whether a message is wholly on screen. Any message strictly between firstVisible and
     * lastVisible is; firstVisible is only when scrollOffset is 0; lastVisible is only when the
     * summed heights, with scrollOffset subtracted once in the test,
     * stay within panelHeight - 4, the clip height paint uses. Returns false for -1 or an empty
     * list.
     */
    private boolean isInView(int index) {
        if(messages.size() > 0)
        {
            if(index == -1)
                return false;
            if(index > firstVisible && index < lastVisible)
                return true;
            if(index == firstVisible && scrollOffset == 0)
                return true;
            if(index == lastVisible)
            {
                int total = 0;
                for(int n = firstVisible; n <= lastVisible; n++)
                    total += ((ChatMessage)messages.elementAt(n)).height;

                if(total - scrollOffset > Animator.panelHeight - 4)
                    return false;
                else
                    return true;
            }
        }
        return false;
    }
    
    /**
     * The first call selects message 0 and scrolls to the top. Later calls step through the
     * selected message's links before moving to the next message, scrolling it in as the bottom
     * one when it is not fully visible. An off-screen selection is only scrolled back as the
     * bottom message. Returns false for an empty list or at the last link of the last message.
     */
    public final boolean selectNext() {
        if(messages.size() > 0)
        {
            if(selectedIndex == -1)
            {
                scrollOffset = 0;
                firstVisible = 0;
                selectedIndex = 0;
                selectedLink = 0;
                updateLastVisible();
                return true;
            }
            if(isInView(selectedIndex))
            {
                // With no links, links.size() - 1 is -1, so the cursor goes straight to the next
                // message.
                if(selectedLink < ((ChatMessage)messages.elementAt(selectedIndex)).links.size() - 1)
                {
                    selectedLink++;
                    return true;
                }
                if(selectedIndex == messages.size() - 1)
                {
                    return false;
                } else
                {
                    selectedIndex++;
                    selectedLink = 0;
                    if(!isInView(selectedIndex))
                    {
                        lastVisible = selectedIndex;
                        adjustFirstVisible();
                    }
                    return true;
                }
            }
            lastVisible = selectedIndex;
            adjustFirstVisible();
            return true;
        } else
        {
            return false;
        }
    }
    
    /**
     * Mirror of selectNext: steps back through links, then to the previous message with its last
     * link selected (-1 when it has none), and makes that message the top one with zero offset
     * when it is not in view. Returns false for an empty list, when nothing is selected, or at the
     * first link of message 0.
     */
    public final boolean selectPrevious() {
        if(messages.size() > 0)
        {
            if(selectedIndex == -1)
            {
                return false;
            }
            if(isInView(selectedIndex))
            {
                if(selectedLink > 0)
                {
                    selectedLink--;
                    return true;
                }
                if(selectedIndex == 0)
                {
                    return false;
                }
                selectedIndex--;
                selectedLink = ((ChatMessage)messages.elementAt(selectedIndex)).links.size() - 1;
                if(!isInView(selectedIndex))
                {
                    firstVisible = selectedIndex;
                    scrollOffset = 0;
                    updateLastVisible();
                }
                return true;
            }
            // An off-screen selection is only scrolled back into view as the bottom message.
            lastVisible = selectedIndex;
            adjustFirstVisible();
            return true;
        } else
        {
            return false;
        }
    }
    
    /**
     * Requires a selected message whose links include selectedLink, and holds the same lock on
     * messages as paint.
     */
    public final String getSelectedUrl() {
        String url;
        synchronized(messages)
        {
            url = ((LinkSpan)((ChatMessage)messages.elementAt(selectedIndex)).links.elementAt(selectedLink)).url;
        }
        return url;
    }
    
    /**
     * Refreshes the ages when due, then draws the panel and each message from firstVisible to
     * lastVisible, starting scrollOffset pixels above the content top. Each piece is drawn at its
     * flags x and at the message top plus its extra offset.
     */
    public final void paint(Graphics g) {
        synchronized(messages)
        {
            // firstVisible stays -1 until a message has been added, so no refresh runs before
            // then.
            if(needsRefresh() && firstVisible >= 0)
            {
                String oldLabel = ((ChatMessage)messages.elementAt(firstVisible)).label;
                refreshAges();
                boolean labelChanged = false;
                if(messages.size() > 0)
                {
                    String newLabel = ((ChatMessage)messages.elementAt(firstVisible)).label;
                    // A change in the length of the top message's label is taken as a change in
                    // label width and triggers the full re-flow below.
                    if(oldLabel.length() != newLabel.length())
                        labelChanged = true;
                }
                if(labelChanged)
                {
                    // age label width changed: re-flow every message
                    for(int i = 0; i < messages.size(); i++)
                    {
                        Vector lines = ((ChatMessage)messages.elementAt(i)).lines;
                        int rowWidth = 0;
                        for(int n = 0; n < lines.size(); n++)
                        {
                            NamedValue item;
                            // Each piece follows the previous one on the row, placed one space
                            // width past textIndent plus the row so far. When its width exceeds
                            // the room left, it starts a new row one lineHeight below the previous
                            // piece.
                            if(font.stringWidth((item = (NamedValue)lines.elementAt(n)).name) > textWidth - rowWidth)
                            {
                                rowWidth = 0;
                                item.flags = textIndent + font.stringWidth(" ");
                                item.extra = ((NamedValue)lines.elementAt(n - 1)).extra + lineHeight;
                            } else
                            {
                                item.flags = textIndent + rowWidth + font.stringWidth(" ");
                                if(n > 0)
                                    item.extra = ((NamedValue)lines.elementAt(n - 1)).extra;
                            }
                            rowWidth += font.stringWidth((new StringBuffer(String.valueOf(item.name))).append(" ").toString());
                        }

                        // Height is the span from the first to the last row plus 8 and one row,
                        // never below 8 + iconSize.
                        int textHeight = ((NamedValue)lines.elementAt(lines.size() - 1)).extra - ((NamedValue)lines.elementAt(0)).extra;
                        if(textHeight + 8 + lineHeight > 8 + Animator.iconSize)
                            ((ChatMessage)messages.elementAt(i)).height = textHeight + 8 + lineHeight;
                        else
                            ((ChatMessage)messages.elementAt(i)).height = 8 + Animator.iconSize;
                    }

                }
            }
            Draw.drawPanelBackground(g, 0, Animator.headerHeight, 2, Animator.canvasWidth, Animator.panelHeight);
            // Clips to the panel inside its 2-pixel border, so partly scrolled messages are cut at
            // the edges.
            g.setClip(2, Animator.headerHeight + 2, Animator.canvasWidth - 4, Animator.panelHeight - 4);
            int totalHeight = 0;
            // top is where the first visible message starts; a positive scrollOffset pushes it
            // above the clip.
            int top = (Animator.headerHeight + 2) - scrollOffset;
            if(messages.size() > 0)
            {
                for(int index = firstVisible; index <= lastVisible; index++)
                {
                    ChatMessage message;
                    Vector lines = (message = (ChatMessage)messages.elementAt(index)).lines;
                    String avatar = message.avatar;
                    int iconY = top + 4;
                    int iconX = 6;
                    // Avatars are drawn from the image cache when present; on a miss the owner is
                    // asked to request the image and nothing is drawn this time. Anchor 20 is TOP
                    // | LEFT.
                    if(avatar != null && owner.state.enabled)
                    {
                        Image cached;
                        if((cached = Animator.getCachedImage(Animator.makeImageKey(avatar), true)) != null)
                        {
                            g.drawImage(cached, iconX, iconY, 20);
                        } else
                        {
                            owner.requestImage(avatar, -1, false);
                        }
                    } else
                    {
                        // Without an avatar, or when the owner's state is not enabled, a fixed
                        // image is centred in the iconSize square.
                        Image image = Draw.loadImage(132);
                        g.drawImage(image, (iconX + Animator.iconSize / 2) - image.getWidth() / 2, (iconY + Animator.iconSize / 2) - image.getHeight() / 2, 20);
                    }
                    for(int n = 0; n < lines.size(); n++)
                    {
                        NamedValue item;
                        // Piece types: 3 is the age label, 2 is link text in the small underlined
                        // proportional font, and 1 is plain text in the small plain font.
                        switch((item = (NamedValue)lines.elementAt(n)).type)
                        {
                        case 3:
                            g.setFont(Font.getFont(64, 0, 8));
                            g.setColor(Draw.getConfigInt(107));
                            g.drawString(item.name, item.flags, top + item.extra, 20);
                            break;

                        case 2:
                            g.setFont(Font.getFont(64, 4, 8));
                            g.setColor(Draw.getConfigInt(109));
                            if(index == selectedIndex)
                            {
                                LinkSpan link;
                                // In the selected message, pieces whose index lies within the
                                // selected link's start..end range get a filled highlight, one row
                                // high, behind the text.
                                if(n >= (link = (LinkSpan)message.links.elementAt(selectedLink)).start && n <= link.end)
                                {
                                    g.setColor(Draw.getConfigInt(111));
                                    g.fillRect(item.flags, top + item.extra, font.stringWidth(item.name), lineHeight);
                                    g.setColor(Draw.getConfigInt(110));
                                }
                            }
                            g.drawString(item.name, item.flags, top + item.extra, 20);
                            break;

                        case 1:
                            g.setFont(Font.getFont(64, 0, 8));
                            g.setColor(Draw.getConfigInt(108));
                            g.drawString(item.name, item.flags, top + item.extra, 20);
                            break;
                        }
                    }

                    totalHeight += message.height;
                    top += message.height;
                    // Each message ends with a dotted separator on its last pixel row and short
                    // solid ticks on both side borders.
                    g.setStrokeStyle(1);
                    g.setColor(Draw.getConfigInt(125));
                    g.drawLine(2, top - 1, Animator.canvasWidth - 4, top - 1);
                    g.setStrokeStyle(0);
                    g.setColor(Draw.getConfigInt(124));
                    g.drawLine(2, top - 2, 2, top);
                    g.drawLine((Animator.canvasWidth - 2) - 1, top - 2, (Animator.canvasWidth - 2) - 1, top);
                }

                // Top-corner marker: shown when whole messages, or part of the first visible one,
                // lie above the view.
                if(firstVisible != 0 || firstVisible == 0 && scrollOffset != 0)
                {
                    Draw.drawAlertIcon(g, (Animator.canvasWidth - 2) - 12, Animator.headerHeight + 2);
                }
                // Bottom-corner marker: shown when messages follow lastVisible or when the last
                // one runs past viewHeight.
                if(lastVisible < messages.size() - 1 || lastVisible == messages.size() - 1 && totalHeight - scrollOffset > viewHeight)
                {
                    Draw.drawInfoIcon(g, (Animator.canvasWidth - 2) - 12, (Animator.canvasHeight - 2) - 12);
                }
            } else
            {
                // With an empty list, only a placeholder string is drawn.
                g.setColor(Draw.getConfigInt(48));
                g.drawString(Draw.getStringResource(209), 4, (Animator.headerHeight + 2) - scrollOffset, 20);
            }
            Draw.drawGridBackground(g, 0, Animator.headerHeight, 2, Animator.canvasWidth, Animator.panelHeight);
        }
    }
    
    /**
     * Index of the selected message in messages, or -1 when nothing is selected.
     */
    public int selectedIndex;
    /**
     * ChatMessage entries, ordered newest first.
     */
    private Vector messages = new Vector();
    /**
     * Index into the selected message's links.
     */
    private int selectedLink;
    /**
     * Top and bottom message indices of the on-screen window, -1 until the first message arrives.
     */
    private int firstVisible = -1;
    private int lastVisible = -1;
    /**
     * Pixels of the firstVisible message hidden above the top of the view.
     */
    private int scrollOffset;
    private static int contentWidth;
    private static int viewHeight;
    private static int lineHeight;
    private static int textWidth;
    private static int textIndent;
    /**
     * Time of the last age refresh, compared against by needsRefresh.
     */
    private long lastRefreshTime = System.currentTimeMillis();
    private com.quavovia.Roshan.Animator owner;
    private static String label3;
    private static Font font;
}
