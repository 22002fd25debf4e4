/*
 * Lays out and draws a scrolling chat log on a MIDP canvas, newest message first. Each entry has
 * an avatar, a relative "time ago" label, word-wrapped text and selectable links. addMessage
 * splits a message into tokens and wraps the text into positioned LabeledValue items and Link
 * index ranges. It then inserts the ListEntry into messages by timestamp and trims the log.
 * firstVisible, lastVisible and scrollOffset are the shared viewport state: updateFirstVisible and
 * updateLastVisible recompute it, and selectNext, selectPrevious and paint read it.
 * refreshTimestamps rebuilds the time labels at most once a minute and is called from addMessage
 * or paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class ChatLogView
{
  /**
   * ListEntry objects kept in descending timestamp order, so index 0 is the newest. paint and
   * getSelectedLink also lock on this Vector.
   */
  private Vector/*<ListEntry>*/ messages = new Vector();
  /**
   * Index of the highlighted entry, or -1 when nothing is selected. The first selectNext moves it
   * to 0.
   */
  public int selectedMessage;
  /**
   * Index into the selected entry's links Vector. Items whose index falls in that Link's range are
   * drawn highlighted.
   */
  private int selectedLink;
  /**
   * Index of the top entry drawn. It stays -1 until the first message arrives, and paint uses that
   * to skip the timestamp refresh.
   */
  private int firstVisible = -1;
  private int lastVisible = -1;
  /**
   * Pixels of the firstVisible entry hidden above the top of the view.
   */
  private int scrollOffset;

  /**
   * These layout values are static, so every instance shares them and the latest constructor call
   * wins.
   */
  private static int contentWidth;
  private static int viewHeight;
  private static int lineHeight;
  private static int textWidth;
  private static int leftMargin;
  private static String yesterdayLabel;
  private static Font font;
  /**
   * Start of the one-minute window that isRefreshDue measures. Only refreshTimestamps moves it
   * forward.
   */
  private long lastRefreshTime = System.currentTimeMillis();
  private com.quavovia.Roshan.MainCanvas owner;

  static {
    CalraRel.classLoaded("ee");
    // The content area is 4 pixels narrower than the screen, leaving a 2-pixel border on each
    // side.
    contentWidth = com.quavovia.Roshan.MainCanvas.screenWidth - 4;
    // Height left for entries below the header, again less a 4-pixel border.
    viewHeight = com.quavovia.Roshan.MainCanvas.screenHeight - com.quavovia.Roshan.MainCanvas.headerHeight - 4;

    com.quavovia.Roshan.UiUtil.getString(186);
    com.quavovia.Roshan.UiUtil.getString(142);

    // Cached because formatElapsed returns this label as it is, with no number filled in.
    yesterdayLabel = com.quavovia.Roshan.UiUtil.getString(335);

    com.quavovia.Roshan.UiUtil.getString(89);
    // Every width measurement in the layout uses this font, even where paint draws with a
    // different one.
    font = com.quavovia.Roshan.MainCanvas.fontSource.getFont();
    Font.getFont(64, 4, 8);
  }

  /**
   * Besides the selection state, the constructor derives the shared metrics from the canvas. For
   * example, with fontHeight 12, avatarSize 24 and screenWidth 176: lineHeight is 18, leftMargin
   * is 34, contentWidth is 172 and textWidth is 172 - 12 - 24 = 136.
   */
  public ChatLogView(com.quavovia.Roshan.MainCanvas s)
  {
    this.owner = s;
    this.selectedMessage = -1;
    this.selectedLink = 0;
    this.scrollOffset = 0;
    ChatLogView.lineHeight = com.quavovia.Roshan.MainCanvas.fontHeight + 6;
    ChatLogView.textWidth = contentWidth - 12 - com.quavovia.Roshan.MainCanvas.avatarSize;
    ChatLogView.leftMargin = 10 + com.quavovia.Roshan.MainCanvas.avatarSize;
    // Replaces the Vector created by the field initializer, so a new view always starts empty.
    this.messages = new Vector();
  }

  /**
   * Turns a "seconds ago" count into an absolute time in milliseconds. For example, 90 gives now -
   * 90000. The 1000L literal makes the multiplication run in long arithmetic, so large counts do
   * not overflow int.
   */
  public static long secondsAgoToMillis(int i)
  {
    return System.currentTimeMillis() - i * 1000L;
  }

  /**
   * Picks one of five buckets from the age of a timestamp and fills the matching string template
   * with the count. For example, 7200 seconds gives hours with value 2; 100000 seconds gives the
   * yesterday label; 200000 seconds gives days with value 2.
   */
  private static String formatElapsed(long lastViewTime)
  {
    // Work out how long ago this time stamp was for in seconds
    int elapsedSeconds = (int) ((System.currentTimeMillis() - lastViewTime) / 1000);

    int value = 1;
    // Anything under 1 minute (including zero or negative values)
    // is considered to be less than 1 minute ago
    int scale = 0; // 0=less than 1 minute, 1=minutes, 2=hours, 3=yesterday, 4=2+ days
    if (elapsedSeconds < 60) {
      scale = 0;
    }
    else if (elapsedSeconds >= 60 && elapsedSeconds < 3600) {
      scale = 1; // minutes
      value = elapsedSeconds / 60;
    }
    else if (elapsedSeconds >= 3600 && elapsedSeconds < 86400) {
      scale = 2; // hours
      value = elapsedSeconds / 3600;
    }
    else if (elapsedSeconds >= 86400 && elapsedSeconds < 172800) {
      scale = 3; // yesterday
      // The value is computed here, but the yesterday branch below returns the cached label
      // without using it.
      value = elapsedSeconds / 86400;
    }
    else {
      scale = 4; // 2+ days ago
      value = elapsedSeconds / 86400;
    }

    String tmpLabel = null;
    if (scale == 0)
      tmpLabel = com.quavovia.Roshan.UiUtil.fillPlaceholder(com.quavovia.Roshan.UiUtil.getString(186), "< 1");
    else if (scale == 1)
      tmpLabel = com.quavovia.Roshan.UiUtil.fillPlaceholder(com.quavovia.Roshan.UiUtil.getString(186), new StringBuffer().append(value).toString());
    else if (scale == 2)
      tmpLabel = com.quavovia.Roshan.UiUtil.fillPlaceholder(com.quavovia.Roshan.UiUtil.getString(142), new StringBuffer().append(value).toString());
    else if (scale == 3)
      return yesterdayLabel;
    else if (scale == 4)
      return com.quavovia.Roshan.UiUtil.fillPlaceholder(com.quavovia.Roshan.UiUtil.getString(89), new StringBuffer().append(value).toString());
    else {
      tmpLabel = "-";
    }

    return tmpLabel;
  }

  /**
   * True once more than 60000 ms, one minute, has passed since the last refreshTimestamps.
   */
  private boolean isRefreshDue() {
    boolean r = System.currentTimeMillis() - this.lastRefreshTime > 60000;
    if (r) {
      return true;
    }

    return false;
  }

  /**
   * Builds a ListEntry whose items hold y offsets relative to the top of the entry. Item 0 is
   * always the type 3 time label. Plain text becomes type 1 and text inside an anchor becomes type
   * 2. Each Link records the inclusive range of item indexes it covers. After the layout, the
   * entry is inserted by age, the viewport is updated and the log is kept within its size cap.
   */
  public final void addMessage(int secs, byte type, String user, String message) {
    boolean inLink = false;
    ListEntry m = new ListEntry(user, secs, type);
    m.timestamp = secondsAgoToMillis(secs);
    Vector links = new Vector();
    int startAt = ChatLogView.leftMargin;
    int yPos = 4;
    int xPos = 0;
    String linkUrl = null;
    Link l = null;
    // Tokens starting with "<a" open a link and a token equal to "</a>" closes it. Every other
    // token is treated as a run of text to wrap.
    Vector v = com.quavovia.Roshan.PageLink.tokenize(message);
    Vector items = new Vector();
    String timeStamp = new StringBuffer().append(formatElapsed(m.timestamp)).append(":").toString();

    m.timeLabel = timeStamp;
    LabeledValue lv = new LabeledValue(3, timeStamp);
    lv.y = 4;
    lv.x = startAt;

    items.addElement(lv);
    // xPos is the width already used on the current line. Starting it after the time label lets
    // the first words share the label's line.
    xPos = font.stringWidth(timeStamp);
    startAt = ChatLogView.leftMargin + xPos;
    String tmpStr = "";
    for (int i = 0; i < v.size(); i++)
    {
      String text = v.elementAt(i).toString();
      // Every text item added from here until the closing tag gets type 2.
      if (text.startsWith("<a")) {
        inLink = true;
        lv = new LabeledValue(2, null);
        Vector attrs = HtmlView.splitTagAttributes(text);
        for (int j = 0; j < attrs.size(); j++) {
          String tmp = (String)attrs.elementAt(j);

          // Strips the six characters of href=" and the closing quote. For example, href="abc"
          // gives abc.
          if (tmp.toLowerCase().startsWith("href="))
            linkUrl = tmp.substring(6, tmp.length() - 1);
        }
        // The range starts at the index the next item will receive.
        l = new Link(items.size(), items.size());
        l.url = linkUrl;
      }
      else if (text.equals("</a>")) {
        // The end is the index of the last item added, so the range is inclusive; paint tests n >=
        // start && n <= end.
        l.end = (items.size() - 1);
        links.addElement(l);
        l = null;
        linkUrl = null;
        inLink = false;
      }
      else {
        // The run is trimmed and split on single spaces. Because a trimmed run cannot start with a
        // space, the loop always ends with spaceIndex at -1 and the last word is added.
        text = text.trim();
        Vector words = new Vector();

        int idx = 0;
        int spaceIndex = 0;
        while ((spaceIndex = text.indexOf(" ", idx)) > 0) {
          words.addElement(text.substring(idx, spaceIndex));
          idx = spaceIndex + 1;
        }
        if (spaceIndex == -1)
          words.addElement(text.substring(idx, text.length()));
        for (int j = 0; j < words.size(); j++)
        {
          int widthOfString = font.stringWidth(words.elementAt(j).toString());

          // First case: the line already has text and the word still fits after a space. The word
          // joins the pending string tmpStr instead of becoming its own item.
          if ((xPos > 0) && (widthOfString + font.stringWidth(" ") <= textWidth - xPos))
          {
            // startAt equals leftMargin + xPos only right after a pending segment was flushed, so
            // no leading space is needed.
            if (startAt == xPos + ChatLogView.leftMargin) {
              tmpStr = tmpStr.concat(words.elementAt(j).toString());
              startAt += font.stringWidth(" ");
            } else {
              tmpStr = tmpStr.concat(new StringBuffer().append(" ").append(words.elementAt(j).toString()).toString());
            }
            xPos += font.stringWidth(" ") + widthOfString;
          }
          else if ((xPos == 0) && (font.stringWidth(words.elementAt(j).toString()) <= textWidth))
          {
            tmpStr = words.elementAt(j).toString();
            xPos += widthOfString;
          }
          else if (font.stringWidth(words.elementAt(j).toString()) > textWidth)
          {
            // Word is wider than a whole line, so break it across lines
            String modString = words.elementAt(j).toString();
            int lwidth = 0;
            do
            {
              // fit grows one character at a time until the next character would overflow the
              // space left on the line.
              int fit = 0;
              lwidth = font.stringWidth(tmpStr);
              while (modString.length() >= fit + 1) {
                if ((xPos > 0) && (lwidth + font.stringWidth(new StringBuffer().append(" ").append(modString.substring(0, fit + 1)).toString()) <= textWidth - xPos)) {
                  fit++;
                }
                else if ((xPos == 0) && (font.stringWidth(modString.substring(0, fit + 1)) <= textWidth)) {
                  fit++;
                }
                else
                {
                  break;
                }
              }

              // When the line already holds text, the pending text and the first piece of the word
              // go out together as one item.
              if (xPos > 0) {
                startAt += font.stringWidth(" ");
                lv = new LabeledValue(inLink ? 2 : 1, new StringBuffer().append(tmpStr).append(" ").append(modString.substring(0, fit)).toString());
              }
              else {
                lv = new LabeledValue(inLink ? 2 : 1, modString.substring(0, fit));
              }
              tmpStr = "";
              lv.x = startAt;
              lv.y = yPos;
              items.addElement(lv);
              // The characters that did not fit move to a fresh line at the left margin. With
              // textWidth 100, a 250-pixel word on an empty line gives pieces of about 100 and 100
              // pixels, and the last 50 pixels stay pending.
              modString = modString.substring(fit, modString.length());

              startAt = ChatLogView.leftMargin;
              xPos = 0;
              yPos += lineHeight;
            } while (font.stringWidth(modString) > textWidth);
            tmpStr = modString;
            xPos = font.stringWidth(modString);
          }
          else
          {
            // Fourth case: the word does not fit, so the pending line is flushed. At j == 0
            // nothing is pending, because the block below flushed the previous run's last word.
            if (j != 0)
            {
              lv = new LabeledValue(inLink ? 2 : 1, tmpStr);
              lv.x = startAt;
              lv.y = yPos;
              items.addElement(lv);
            }
            tmpStr = words.elementAt(j).toString();
            // The word that did not fit becomes the pending text at the start of the next line.
            yPos += lineHeight;

            startAt = ChatLogView.leftMargin;
            xPos = font.stringWidth(tmpStr);
          }

          // At a run's last word the pending text is emitted, so a following anchor tag sees
          // finished items. startAt moves past it so the next run continues on the same line.
          if ((tmpStr != null) && (tmpStr.length() > 0) && (j == words.size() - 1))
          {
            lv = new LabeledValue(inLink ? 2 : 1, tmpStr);
            lv.x = startAt;
            lv.y = yPos;
            items.addElement(lv);
            startAt = (ChatLogView.leftMargin + xPos);
            tmpStr = "";
          }
        }
      }

    }

    m.items = items;
    m.links = links;

    // The height is the text bottom plus padding, but never less than avatarSize + 8. For example,
    // yPos 4 and lineHeight 18 give 26, while avatarSize 24 forces 32.
    if (yPos + lineHeight + 4 > com.quavovia.Roshan.MainCanvas.avatarSize + 8)
      m.height = (yPos + lineHeight + 4);
    else
      m.height = (com.quavovia.Roshan.MainCanvas.avatarSize + 8);
    int i;
    // Walks from the newest entry and skips entries at least as new. It inserts before the first
    // older entry, or appends when it reaches the end. A selection at or below the insertion point
    // is shifted by one. When the new entry is newer than the top visible one, scrollOffset is
    // reduced by the new height when it is at least that large.
    if (this.messages.size() != 0)
    {
      for (i = 0; i < this.messages.size(); i++)
      {
        ListEntry mi = (ListEntry)this.messages.elementAt(i);
        if (m.timestamp <= mi.timestamp) {
          if (i == this.messages.size() - 1) {
            this.messages.addElement(m);
            break;
          }

        }
        else if (m.timestamp > ((ListEntry)this.messages.elementAt(this.firstVisible)).timestamp)
        {
          this.messages.insertElementAt(m, i);
          if (i <= this.selectedMessage) this.selectedMessage += 1;
          if (this.scrollOffset >= m.height) {
            this.scrollOffset -= m.height;
          } else {
            int addSize = m.height - this.scrollOffset;
            this.scrollOffset = (m.height - addSize);
          }
          break;
        }
        else
        {
          this.messages.insertElementAt(m, i);
          if (i <= this.selectedMessage) this.selectedMessage += 1;
          break;
        }
      }

    }
    else
    {
      // For the first message, the viewport starts at it with no scroll.
      this.messages.addElement(m);
      this.scrollOffset = 0;
      this.lastVisible = (this.firstVisible = 0);
    }

    updateLastVisible();

    if (isRefreshDue()) {
      refreshTimestamps();
    }

    // The cap falls back to 10 when MainCanvas.maxChatLogSize is zero or negative.
    int maxLogSize = com.quavovia.Roshan.MainCanvas.maxChatLogSize > 0 ? com.quavovia.Roshan.MainCanvas.maxChatLogSize : 10;

    if (this.messages.size() <= maxLogSize)
      return;

    // Trimming works on the last index, which holds the oldest entry. If that entry is selected,
    // the selection moves to the one above it.
    if (this.selectedMessage == this.messages.size() - 1)
    {
      this.selectedMessage -= 1;
      this.selectedLink = 0;
    }

    // The oldest entry is dropped. When it was on screen, the viewport is re-anchored on the
    // selection, or on the new oldest entry when nothing is selected.
    if (this.lastVisible == this.messages.size() - 1)
    {
      this.messages.removeElementAt(this.messages.size() - 1);
      this.lastVisible = (this.selectedMessage >= 0) ? this.selectedMessage : this.messages.size() - 1;
      updateFirstVisible();
    } else {
      this.messages.removeElementAt(this.messages.size() - 1);
    }
  }

  /**
   * Adds entry heights downward from firstVisible. The first entry whose bottom, less
   * scrollOffset, reaches viewHeight becomes lastVisible; if none does, the last entry does. For
   * example, viewHeight 200, offset 10 and heights 80,80,80 give 70, then 150, then 230, so
   * lastVisible is 2. firstVisible must be a valid index.
   */
  private void updateLastVisible()
  {
    int totalHeight = 0;
    for (int i = this.firstVisible; i < this.messages.size(); i++) {
      int h = ((ListEntry)this.messages.elementAt(i)).height;
      if (h - this.scrollOffset + totalHeight >= viewHeight) {
        this.lastVisible = i;
        break;
      }
      totalHeight += h;

      if (i == this.messages.size() - 1) {
        this.lastVisible = i;
        break;
      }
    }
  }

  /**
   * Adds heights upward from lastVisible and sets scrollOffset so the bottom of lastVisible lines
   * up with the bottom of the view. For example, viewHeight 200 and three heights of 80 reach 240
   * at the third entry, giving offset 40. If everything fits, the offset is 0 and firstVisible is
   * 0.
   */
  private void updateFirstVisible()
  {
    int totalHeight = 0;
    for (int i = this.lastVisible; i >= 0; i--) {
      int h = ((ListEntry)this.messages.elementAt(i)).height;
      if (h + totalHeight >= viewHeight) {
        this.scrollOffset = (h + totalHeight - viewHeight);
        this.firstVisible = i;
        break;
      }
      totalHeight += h;

      if (i == 0) {
        this.scrollOffset = 0;
        this.firstVisible = i;
        break;
      }
    }
  }

  /**
   * Rebuilds each entry's time label and re-positions items only for entries whose label text
   * changed. When the label's row no longer fits, the label keeps it alone: the items that shared
   * it start a new row at the left margin, later items move down one row and the entry height
   * grows to match. Otherwise, the items on the label's row are laid out again from the left
   * margin with a space between them.
   */
  private void refreshTimestamps() {
    Vector items = null;
    for (int i = 0; i < this.messages.size(); i++) {
      ListEntry e = (ListEntry)this.messages.elementAt(i);
      items = e.items;
      String tmpString = formatElapsed(e.timestamp) + ":";

      if (!tmpString.equals(e.timeLabel)) {
        int width = font.stringWidth(tmpString);
        int restOfWidth = width + font.stringWidth(" ");
        e.timeLabel = tmpString;
        ((LabeledValue)items.elementAt(0)).text = e.timeLabel;

        for (int j = 1; j < items.size(); j++) {
          LabeledValue line = (LabeledValue)items.elementAt(j);

          if (line.y != ((LabeledValue)items.elementAt(0)).y) {
            break;
          }

          restOfWidth += font.stringWidth(line.text);
        }
        int startAt = ChatLogView.leftMargin;
        int lineCount = 0;
        if (restOfWidth > textWidth) {
          for (int j = 1; j < items.size(); j++) {
            LabeledValue line = (LabeledValue)items.elementAt(j);

            if (line.y == ((LabeledValue)items.elementAt(0)).y) {
              line.x = startAt;
              startAt += font.stringWidth(line.text) + font.stringWidth(" ");
            }
            line.y += lineHeight;
          }
          lineCount = ((LabeledValue)items.lastElement()).y + lineHeight + 4;
          e.height = lineCount > com.quavovia.Roshan.MainCanvas.avatarSize + 8 ? lineCount : com.quavovia.Roshan.MainCanvas.avatarSize + 8;
        }
        else {
          for (int j = 0; j < items.size(); j++) {
            LabeledValue line = (LabeledValue)items.elementAt(j);

            if (line.y != ((LabeledValue)items.elementAt(0)).y)
            {
              break;
            }

            line.x = startAt;
            startAt += font.stringWidth(line.text) + font.stringWidth(" ");
          }
        }
      }
    }

    // Entry heights may have changed, so lastVisible is recomputed for the current offset.
    updateLastVisible();

    this.lastRefreshTime = System.currentTimeMillis();
  }

  /**
   * Entries strictly between firstVisible and lastVisible count as visible. firstVisible counts
   * only when it is not scrolled. lastVisible counts when its height total, taken less
   * scrollOffset, stays within contentHeight - 4. An index of -1 or an empty list is never
   * visible.
   */
  private boolean isVisible(int idx)
  {
    if (this.messages.size() > 0) {
      if (idx == -1) {
        return false;
      }
      if ((idx > this.firstVisible) && (idx < this.lastVisible))
        return true;
      if ((idx == this.firstVisible) && (this.scrollOffset == 0))
        return true;
      if (idx == this.lastVisible)
      {
        int i = -this.scrollOffset;
        for (int c = this.firstVisible; c <= this.lastVisible; c++) {
          i += ((ListEntry)this.messages.elementAt(c)).height;
        }

        if (i > com.quavovia.Roshan.MainCanvas.contentHeight - 4) {
          return false;
        }
        return true;
      }
    }

    return false;
  }

  /**
   * The first press selects the newest entry and resets the view. Inside a visible entry it steps
   * through the links, then moves to the next older entry and scrolls it to the bottom if needed.
   * An off-screen selection is scrolled into view without moving. It returns false only when the
   * list is empty or at its end.
   */
  public final boolean selectNext() {
    if (this.messages.size() > 0)
    {
      if (this.selectedMessage == -1) {
        this.selectedMessage = 0;
        this.selectedLink = 0;
        this.scrollOffset = 0;
        this.firstVisible = 0;
        updateLastVisible();
        return true;
      }if (isVisible(this.selectedMessage)) {
        // With no links, size() - 1 is -1, so the selection moves straight to the next entry.
        if (this.selectedLink < ((ListEntry)this.messages.elementAt(this.selectedMessage)).links.size() - 1) {
          this.selectedLink += 1;
          return true;
        }if (this.selectedMessage == this.messages.size() - 1) {
          return false;
        }
        this.selectedMessage += 1;
        this.selectedLink = 0;
        if (!isVisible(this.selectedMessage)) {
          this.lastVisible = this.selectedMessage;
          updateFirstVisible();
        }
        return true;
      }

      this.lastVisible = this.selectedMessage;
      updateFirstVisible();
      return true;
    }

    return false;
  }

  /**
   * Mirrors selectNext in the other direction. Moving up selects the previous entry's last link,
   * which is -1 when it has none. If that entry is off-screen, it becomes the top entry with no
   * scroll. Nothing happens until selectNext has made a selection.
   */
  public final boolean selectPrevious()
  {
    if ((this.messages.size() > 0) && (this.selectedMessage != -1)) {
      if (isVisible(this.selectedMessage)) {
        if (this.selectedLink > 0) {
          this.selectedLink -= 1;
          return true;
        }
        if (this.selectedMessage == 0) {
          return false;
        }
        this.selectedMessage -= 1;
        this.selectedLink = (((ListEntry)this.messages.elementAt(this.selectedMessage)).links.size() - 1);
        if (!isVisible(this.selectedMessage)) {
          this.firstVisible = this.selectedMessage;
          this.scrollOffset = 0;
          updateLastVisible();
        }
        return true;
      }

      // The selection is off-screen, so the view scrolls to put it at the bottom without moving
      // the selection.
      this.lastVisible = this.selectedMessage;
      updateFirstVisible();
      return true;
    }

    return false;
  }

  /**
   * Requires a selected entry that has a link at selectedLink; otherwise Vector.elementAt throws
   * ArrayIndexOutOfBoundsException.
   */
  public final String getSelectedLink()
  {
    synchronized (this.messages) {
      ListEntry tmpEntry = (ListEntry)this.messages.elementAt(this.selectedMessage);
      Link tmpLink = (Link)tmpEntry.links.elementAt(this.selectedLink);
      return tmpLink.url;
    }
  }

  /**
   * Runs under the messages lock. It refreshes stale labels, draws the entries from firstVisible
   * to lastVisible shifted up by scrollOffset, then draws the scroll arrows and the frame. D is
   * first a flag and then the loop index.
   */
  public final void paint(Graphics g)
  {
    synchronized (this.messages) {
      int D;
      Vector items;
      if (isRefreshDue())
      {
        // firstVisible is only non-negative once a message has been added, so element access here
        // has something to read.
        if (this.firstVisible >= 0) {
          String oldTS = ((ListEntry)this.messages.elementAt(this.firstVisible)).timeLabel;
          refreshTimestamps();
          String newTS = oldTS;
          if (this.messages.size() > 0) {
            newTS = ((ListEntry)this.messages.elementAt(this.firstVisible)).timeLabel;
            // A change in the label's length stands in for a change in its width. Only then does
            // every entry get a full layout pass.
            if (oldTS.length() != newTS.length()) {
              D = 1;
            } else
              D = 0;
          }
          else {
            D = 0;
          }

          // The time stamp width changed, so re-layout every message
          if (D != 0)
          {
            for (D = 0; D < this.messages.size(); D++) {
              items = ((ListEntry)this.messages.elementAt(D)).items;

              int width = 0;
              // A greedy pass places items left to right. An item wider than the space left wraps
              // to the previous item's y plus lineHeight, and the width restarts.
              for (int w = 0; w < items.size(); w++) {
                LabeledValue line = (LabeledValue)items.elementAt(w);

                if (font.stringWidth(line.text) > textWidth - width) {
                  width = 0;
                  line.x = (leftMargin + font.stringWidth(" "));
                  line.y = (((LabeledValue)items.elementAt(w - 1)).y + lineHeight);
                }
                else {
                  line.x = (leftMargin + width + font.stringWidth(" "));
                  if (w > 0) line.y = ((LabeledValue)items.elementAt(w - 1)).y;
                }
                width += font.stringWidth(new StringBuffer().append(line.text).append(" ").toString());
              }
              // The height comes from the vertical span between the first and last items, with a
              // minimum of avatarSize + 8, as in addMessage.
              int t = ((LabeledValue)items.elementAt(items.size() - 1)).y - ((LabeledValue)items.elementAt(0)).y;
              if (t + 8 + lineHeight > 8 + com.quavovia.Roshan.MainCanvas.avatarSize)
                ((ListEntry)this.messages.elementAt(D)).height = (t + 8 + lineHeight);
              else
                ((ListEntry)this.messages.elementAt(D)).height = (8 + com.quavovia.Roshan.MainCanvas.avatarSize);
            }
          }
        }
      }
      com.quavovia.Roshan.UiUtil.drawPanelBackground(g, 0, com.quavovia.Roshan.MainCanvas.headerHeight, 2, com.quavovia.Roshan.MainCanvas.screenWidth, com.quavovia.Roshan.MainCanvas.contentHeight);
      // Clipping to the inner area keeps partly scrolled entries off the header and the 2-pixel
      // border.
      g.setClip(2, com.quavovia.Roshan.MainCanvas.headerHeight + 2, com.quavovia.Roshan.MainCanvas.screenWidth - 4, com.quavovia.Roshan.MainCanvas.contentHeight - 4);
      int totalHeight = 0;
      // currentY is the top of the firstVisible entry, moved up by the hidden part.
      int currentY = com.quavovia.Roshan.MainCanvas.headerHeight + 2 - this.scrollOffset;
      if (this.messages.size() > 0) {
        for (D = this.firstVisible; D <= this.lastVisible; D++) {
          ListEntry msg = (ListEntry)this.messages.elementAt(D);
          items = msg.items;

          String user = msg.user;
          int startY = currentY + 4;
          int startX = 6;
          String key = null;
          Image im;
          // On a cache miss the owner is asked to fetch the avatar, so it appears on a later
          // repaint. Entries without a user, or with avatars turned off, get a fixed image centred
          // in the avatar box.
          if ((user != null) && this.owner.settings.showAvatars)
          {
            key = com.quavovia.Roshan.MainCanvas.avatarKey(user);

            if ((im = com.quavovia.Roshan.MainCanvas.getCachedImage(key, true)) != null)
              g.drawImage(im, startX, startY, 20);
            else
              this.owner.requestAvatar(user, -1, false);
          }
          else
          {
            im = com.quavovia.Roshan.UiUtil.getImage(132);
            g.drawImage(im, startX + com.quavovia.Roshan.MainCanvas.avatarSize / 2 - im.getWidth() / 2, startY + com.quavovia.Roshan.MainCanvas.avatarSize / 2 - im.getHeight() / 2, 20);
          }

          for (int n = 0; n < items.size(); n++) {
            LabeledValue value = (LabeledValue)items.elementAt(n);
            // The types are the ones assigned in addMessage: 2 for link text, 1 for plain text, 3
            // for the time label.
            switch (value.type)
            {
            case 2:
              Link link;
              g.setFont(Font.getFont(64, 4, 8));
              g.setColor(com.quavovia.Roshan.UiUtil.getColor(109));
              // Short-circuit evaluation means the Link is looked up only for the selected entry.
              // An item is highlighted when its index lies in that Link's inclusive range.
              if ((D == this.selectedMessage) && (n >= (link = (Link)msg.links.elementAt(this.selectedLink)).start) && (n <= link.end)) {
                g.setColor(com.quavovia.Roshan.UiUtil.getColor(111));
                // The highlight width is measured with the shared font, not the font just set on
                // g.
                g.fillRect(value.x, currentY + value.y, font.stringWidth(value.text), lineHeight);

                g.setColor(com.quavovia.Roshan.UiUtil.getColor(110));
              }

              g.drawString(value.text, value.x, currentY + value.y, 20);

              break;
            case 1:
              g.setFont(Font.getFont(64, 0, 8));
              g.setColor(com.quavovia.Roshan.UiUtil.getColor(108));

              g.drawString(value.text, value.x, currentY + value.y, 20);

              break;
            case 3:
              g.setFont(Font.getFont(64, 0, 8));
              g.setColor(com.quavovia.Roshan.UiUtil.getColor(107));

              g.drawString(value.text, value.x, currentY + value.y, 20);
            }
          }

          // totalHeight feeds the down-arrow test below.
          totalHeight += msg.height;
          currentY += msg.height;

          g.setStrokeStyle(1);
          g.setColor(com.quavovia.Roshan.UiUtil.getColor(125));
          // A separator under each entry, with short vertical marks at both edges.
          g.drawLine(2, currentY - 1, com.quavovia.Roshan.MainCanvas.screenWidth - 4, currentY - 1);
          g.setStrokeStyle(0);

          g.setColor(com.quavovia.Roshan.UiUtil.getColor(124));
          g.drawLine(2, currentY - 2, 2, currentY);
          g.drawLine(com.quavovia.Roshan.MainCanvas.screenWidth - 2 - 1, currentY - 2, com.quavovia.Roshan.MainCanvas.screenWidth - 2 - 1, currentY);
        }

        // The up arrow shows when older... rather, when content lies above: either entries before
        // firstVisible or a top entry that is partly scrolled.
        if ((this.firstVisible != 0) || ((this.firstVisible == 0) && (this.scrollOffset != 0))) {
          com.quavovia.Roshan.UiUtil.drawUpArrow(g, com.quavovia.Roshan.MainCanvas.screenWidth - 2 - 12, com.quavovia.Roshan.MainCanvas.headerHeight + 2);
        }
        // The down arrow shows when entries lie past lastVisible or the last entry runs below the
        // view.
        if ((this.lastVisible < this.messages.size() - 1) || ((this.lastVisible == this.messages.size() - 1) && (totalHeight - this.scrollOffset > viewHeight))) {
          com.quavovia.Roshan.UiUtil.drawDownArrow(g, com.quavovia.Roshan.MainCanvas.screenWidth - 2 - 12, com.quavovia.Roshan.MainCanvas.screenHeight - 2 - 12);
        }
      }
      else
      {
        // An empty log shows a single placeholder string instead of entries.
        g.setColor(com.quavovia.Roshan.UiUtil.getColor(48));
        g.drawString(com.quavovia.Roshan.UiUtil.getString(209), 4, com.quavovia.Roshan.MainCanvas.headerHeight + 2 - this.scrollOffset, 20);
      }

      // The frame is drawn last so it sits over any content clipped at the edges.
      com.quavovia.Roshan.UiUtil.drawPanelFrame(g, 0, com.quavovia.Roshan.MainCanvas.headerHeight, 2, com.quavovia.Roshan.MainCanvas.screenWidth, com.quavovia.Roshan.MainCanvas.contentHeight);
    }
  }

  /**
   * Repeats the static initializer so the statics can be restored after
   * staticSuperCleaningRoutine. lineHeight, textWidth and leftMargin are not set here; only the
   * constructor sets them.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("ee");
    contentWidth = com.quavovia.Roshan.MainCanvas.screenWidth - 4;
    viewHeight = com.quavovia.Roshan.MainCanvas.screenHeight - com.quavovia.Roshan.MainCanvas.headerHeight - 4;

    com.quavovia.Roshan.UiUtil.getString(186);
    com.quavovia.Roshan.UiUtil.getString(142);

    yesterdayLabel = com.quavovia.Roshan.UiUtil.getString(335);

    com.quavovia.Roshan.UiUtil.getString(89);
    font = com.quavovia.Roshan.MainCanvas.fontSource.getFont();
    Font.getFont(64, 4, 8);
  }

  /**
   * Clears all shared layout state, including font. No instance may add messages or paint until
   * staticClinitSuperClone and a constructor have run again.
   */
  public static void staticSuperCleaningRoutine()
  {
    contentWidth = 0;
    viewHeight = 0;
    lineHeight = 0;
    textWidth = 0;
    leftMargin = 0;
    yesterdayLabel = null;
    font = null;
  }
}
