/*
 * Keeps a bounded list of chat history messages ordered newest first, lays each one out into
 * positioned text runs, and paints a scrolling window of them with a cursor that steps through
 * links. addMessage tokenizes the markup body, word-wraps plain and link text into TextEntry runs
 * (x in flags, y offset in size), records Link3 ranges of entry indices, then inserts the
 * StoredItem by timestamp and trims the list to the history limit. The window is firstVisible,
 * lastVisible and scrollOffset, and computeLastVisible and computeFirstVisible rebuild one end
 * from the other. Layout sizes are static and set by the constructor, so an instance must exist
 * before messages are added or painted.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class ChatHistoryView2 {
   /**
    * Screen width less a 2 pixel border on each side; the base from which wrapWidth is derived.
    */
   private static int contentWidth;
   /**
    * Height of the content area less its border; the pixel height the visible window must fill.
    */
   private static int viewHeight;
   /**
    * Vertical step between wrapped rows: the canvas font height plus 6.
    */
   private static int lineHeight;
   /**
    * Widest a row of text may get, after the avatar column and padding are taken off contentWidth.
    */
   private static int wrapWidth;
   /**
    * X at which message text starts, to the right of the avatar drawn at x 6.
    */
   private static int leftMargin;
   private static String oldLabel;
   /**
    * Font of the screen Graphics, used for every width measurement during layout.
    */
   private static Font font;
   /**
    * Index into messages of the selected message, or -1 before anything is selected.
    */
   public int selected;
   /**
    * Index of the selected Link3 inside the selected message's parts.
    */
   private int subIndex;
   /**
    * StoredItem elements kept in descending timestamp order, so index 0 is the newest.
    */
   private Vector messages = new Vector();
   /**
    * Both window ends stay -1 until the first message is added.
    */
   private int firstVisible = -1;
   private int lastVisible = -1;
   /**
    * Pixels of the firstVisible message hidden above the top of the view.
    */
   private int scrollOffset;
   /**
    * Time of the last age-label refresh, compared against a 60 second interval.
    */
   private long lastRefresh = System.currentTimeMillis();
   private com.quavovia.Roshan.MainCanvas4 canvas;

   static {
      // Runs once when the class loads and caches screen-derived sizes, one fixed label and the
      // shared font; staticClinitSuperClone repeats these same steps.
      CalraRel.classLoaded("ab");
      contentWidth = com.quavovia.Roshan.MainCanvas4.screenWidth - 4;
      viewHeight = com.quavovia.Roshan.MainCanvas4.contentBottom - com.quavovia.Roshan.MainCanvas4.contentTop - 4;
      com.quavovia.Roshan.RenderUtil.getString(186);
      com.quavovia.Roshan.RenderUtil.getString(142);
      oldLabel = com.quavovia.Roshan.RenderUtil.getString(335);
      com.quavovia.Roshan.RenderUtil.getString(89);
      font = com.quavovia.Roshan.MainCanvas4.screenGraphics.getFont();
      Font.getFont(64, 4, 8);
   }

   /**
    * Sets the shared static layout sizes from the canvas metrics. With screenWidth 176 and
    * iconSize 16, contentWidth is 172, wrapWidth is 172 - 12 - 16 = 144 and leftMargin is 26.
    */
   public ChatHistoryView2(com.quavovia.Roshan.MainCanvas4 canvas) {
      this.canvas = canvas;
      this.selected = -1;
      this.subIndex = 0;
      this.scrollOffset = 0;
      lineHeight = com.quavovia.Roshan.MainCanvas4.fontHeight + 6;
      wrapWidth = contentWidth - 12 - com.quavovia.Roshan.MainCanvas4.iconSize;
      leftMargin = 10 + com.quavovia.Roshan.MainCanvas4.iconSize;
      this.messages = new Vector();
   }

   /**
    * Turns a relative age into an absolute millisecond timestamp; multiplying by 1000L widens to
    * long, so large ages do not overflow int.
    */
   public static long getTimeSecondsAgo(int n) {
      return System.currentTimeMillis() - n * 1000L;
   }

   /**
    * Buckets the time elapsed since l into a unit and an amount, then formats a localized string.
    * Anything under 60 seconds, including timestamps in the future, gives "< 1". For example 7200
    * s gives unit 2 with amount 2, 100000 s falls between one and two days and returns oldLabel,
    * and 200000 s gives unit 4 with amount 2.
    */
   private static String formatAge(long l) {
      int unit = 0;
      int amount = 0;
      int seconds;
      if ((seconds = (int) ((System.currentTimeMillis() - l) / 1000)) > 0 && seconds >= 60) {
         if (seconds < 3600) {
            unit = 1;
            amount = seconds / 60;
         } else if (seconds < 86400) {
            unit = 2;
            amount = seconds / 3600;
         } else if (seconds < 172800) {
            unit = 3;
            amount = seconds / 86400;
         } else {
            unit = 4;
            amount = seconds / 86400;
         }
      } else {
         unit = 0;
         amount = 1;
      }

      if (unit == 0) {
         return com.quavovia.Roshan.RenderUtil.format(com.quavovia.Roshan.RenderUtil.getString(186), "< 1");
      } else if (unit == 1) {
         return com.quavovia.Roshan.RenderUtil.format(com.quavovia.Roshan.RenderUtil.getString(186), new StringBuffer().append(amount).toString());
      } else if (unit == 2) {
         return com.quavovia.Roshan.RenderUtil.format(com.quavovia.Roshan.RenderUtil.getString(142), new StringBuffer().append(amount).toString());
      } else if (unit == 3) {
         return oldLabel;
      } else {
         return unit == 4 ? com.quavovia.Roshan.RenderUtil.format(com.quavovia.Roshan.RenderUtil.getString(89), new StringBuffer().append(amount).toString()) : "-";
      }
   }

   /**
    * True once more than 60 seconds have passed since refreshTimestamps last ran; addMessage and
    * paint both check it.
    */
   private boolean isRefreshDue() {
      if (System.currentTimeMillis() - this.lastRefresh > 60000L) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Builds a StoredItem whose first entry is always the age label at y 4, then walks the
    * tokenized body. lineWidth tracks how much of the current row is used and x is where pending
    * text will be drawn; text accumulates words until a row is full or a part ends. Afterwards the
    * item is inserted by timestamp, the window is recomputed and the oldest message is dropped
    * when the limit is exceeded.
    */
   public final void addMessage(int secondsAgo, byte type, String key, String body) {
      int inLink = 0;
      String href = null;
      StoredItem item;
      (item = new StoredItem(key, secondsAgo, type)).timestamp = getTimeSecondsAgo(secondsAgo);
      Vector links = new Vector();
      Link3 link = null;
      int y = 4;
      Vector parts = com.quavovia.Roshan.MarkupTokenizer.tokenize(body);
      Vector entries = new Vector();
      String ageLabel = new StringBuffer(String.valueOf(formatAge(item.timestamp))).append(":").toString();
      item.summary = ageLabel;
      TextEntry textEntry;
      (textEntry = new TextEntry(3, ageLabel)).size = 4;
      textEntry.flags = leftMargin;
      entries.addElement(textEntry);
      int lineWidth = font.stringWidth(ageLabel);
      // Body text continues on the same row, right after the age label.
      int x = leftMargin + lineWidth;
      String text = "";

      outer:
      for (int p = 0; p < parts.size(); p++) {
         String currentPart;
         // An opening anchor tag starts a link: every following entry gets code 2 until the
         // closing tag arrives.
         if ((currentPart = parts.elementAt(p).toString()).startsWith("<a")) {
            inLink = 1;
            new TextEntry(2, (String) null);
            Vector attributes = HtmlPage2.splitTag(currentPart);
            for (int t = 0; t < attributes.size(); t++) {
               String attribute;
               if ((attribute = (String) attributes.elementAt(t)).toLowerCase().startsWith("href=")) {
                  // Drops the six characters href=" and the final quote, so href="abc" (length 10)
                  // gives substring(6, 9), which is abc.
                  href = attribute.substring(6, attribute.length() - 1);
               }
            }
            (link = new Link3(entries.size(), entries.size())).href = href;
         } else {
            if (!currentPart.equals("</a>")) {
               String trimmed = currentPart.trim();
               Vector words = new Vector();
               int from = 0;
               // Splits the trimmed part on single spaces; once no space remains, the last word is
               // added and wrapping begins.
               while (true) {
                  int space;
                  if ((space = trimmed.indexOf(" ", from)) > 0) {
                     words.addElement(trimmed.substring(from, space));
                  } else if (space == -1) {
                     words.addElement(trimmed.substring(from, trimmed.length()));
                     // word-wrap the words into positioned text entries
                     for (int w = 0; w < words.size(); w++) {
                        int wordWidth = font.stringWidth(words.elementAt(w).toString());
                        // The word fits on the current row. When x still equals leftMargin +
                        // lineWidth nothing has been joined on this run yet, so no leading space
                        // is added and x moves one space right; lineWidth is charged the word plus
                        // one space width.
                        if (lineWidth > 0 && wordWidth + font.stringWidth(" ") <= wrapWidth - lineWidth) {
                           if (x == lineWidth + leftMargin) {
                              text = text.concat(words.elementAt(w).toString());
                              x += font.stringWidth(" ");
                           } else {
                              text = text.concat(new StringBuffer(" ").append(words.elementAt(w).toString()).toString());
                           }
                           lineWidth += font.stringWidth(" ") + wordWidth;
                        } else if (lineWidth == 0 && font.stringWidth(words.elementAt(w).toString()) <= wrapWidth) {
                           text = words.elementAt(w).toString();
                           lineWidth += wordWidth;
                        } else if (font.stringWidth(words.elementAt(w).toString()) > wrapWidth) {
                           // split a word that is wider than a whole line
                           String rest = words.elementAt(w).toString();
                           // Each pass counts how many leading characters of rest fit, either
                           // after the pending text and a space on a partly used row or within the
                           // whole wrapWidth on an empty row. That many characters are emitted at
                           // the current x and y, and a new row is started. The loop repeats while
                           // the remainder is still wider than a line, and what is left becomes
                           // the pending text.
                           do {
                              int count = 0;
                              int textWidth = font.stringWidth(text);
                              while (rest.length() >= count + 1) {
                                 if (lineWidth > 0 && textWidth + font.stringWidth(new StringBuffer(" ")
                                       .append(rest.substring(0, count + 1)).toString()) <= wrapWidth - lineWidth) {
                                    count++;
                                    continue;
                                 }
                                 if (lineWidth != 0 || font.stringWidth(rest.substring(0, count + 1)) > wrapWidth) {
                                    break;
                                 }
                                 count++;
                              }
                              TextEntry piece;
                              if (lineWidth > 0) {
                                 x += font.stringWidth(" ");
                                 piece = new TextEntry(inLink != 0 ? 2 : 1, new StringBuffer(String.valueOf(text)).append(" ").append(rest.substring(0, count)).toString());
                              } else {
                                 piece = new TextEntry(inLink != 0 ? 2 : 1, rest.substring(0, count));
                              }
                              piece.flags = x;
                              piece.size = y;
                              entries.addElement(piece);
                              text = "";
                              rest = rest.substring(count, rest.length());
                              x = leftMargin;
                              lineWidth = 0;
                              y += lineHeight;
                           } while (font.stringWidth(rest) > wrapWidth);
                           text = rest;
                           lineWidth = font.stringWidth(rest);
                        } else {
                           // The word does not fit, so the pending row is emitted and the word
                           // starts the next row. For the first word of a part, the previous part
                           // already flushed its text, so nothing is emitted.
                           if (w != 0) {
                              TextEntry piece;
                              (piece = new TextEntry(inLink != 0 ? 2 : 1, text)).flags = x;
                              piece.size = y;
                              entries.addElement(piece);
                           }
                           text = words.elementAt(w).toString();
                           y += lineHeight;
                           x = leftMargin;
                           lineWidth = font.stringWidth(text);
                        }

                        // After the last word of a part, the pending text is emitted and x moves
                        // past it, so a following part such as link text continues on the same
                        // row.
                        if (text != null && text.length() > 0 && w == words.size() - 1) {
                           TextEntry piece;
                           (piece = new TextEntry(inLink != 0 ? 2 : 1, text)).flags = x;
                           piece.size = y;
                           entries.addElement(piece);
                           x = leftMargin + lineWidth;
                           text = "";
                        }
                     }
                     // Text parts always leave here, so only a closing anchor tag reaches the
                     // link-closing code below.
                     continue outer;
                  }
                  space++;
                  from = space;
               }
            }
            // Closes the open link at the last entry emitted, so start..end covers all of its
            // wrapped pieces.
            link.end = entries.size() - 1;
            links.addElement(link);
            link = null;
            href = null;
            inLink = 0;
         }
      }

      item.tags = entries;
      item.parts = links;
      // Item height is the last row's y plus one row and 4 pixels, but never less than the avatar
      // square plus 8. With y 4, lineHeight 18 and iconSize 16 that gives 26 rather than 24.
      if (y + lineHeight + 4 > 8 + com.quavovia.Roshan.MainCanvas4.iconSize) {
         item.size = y + lineHeight + 4;
      } else {
         item.size = 8 + com.quavovia.Roshan.MainCanvas4.iconSize;
      }

      if (this.messages.size() != 0) {
         // Inserts before the first older message, which keeps the list newest first.
         for (int n = 0; n < this.messages.size(); n++) {
            if (item.timestamp > ((StoredItem) this.messages.elementAt(n)).timestamp) {
               // The new item lands above the first visible message, so a selection at or below it
               // shifts by one. scrollOffset is reduced by the new height when it can absorb it;
               // otherwise item.size - (height - scrollOffset) leaves it unchanged, so with offset
               // 10 and height 30 it stays at 10.
               if (item.timestamp > ((StoredItem) this.messages.elementAt(this.firstVisible)).timestamp) {
                  this.messages.insertElementAt(item, n);
                  if (n <= this.selected) {
                     ++this.selected;
                  }
                  int height = item.size;
                  if (this.scrollOffset >= height) {
                     this.scrollOffset -= height;
                     break;
                  }

                  int overlap = height - this.scrollOffset;
                  this.scrollOffset = item.size - overlap;
                  break;
               }

               this.messages.insertElementAt(item, n);
               if (n <= this.selected) {
                  ++this.selected;
               }
               break;
            }

            // No older message was found, so the item is the oldest and goes to the end.
            if (n == this.messages.size() - 1) {
               this.messages.addElement(item);
               break;
            }
         }
      } else {
         // The first message resets the window to the top.
         this.messages.addElement(item);
         this.scrollOffset = 0;
         this.firstVisible = 0;
         this.lastVisible = 0;
      }

      this.computeLastVisible();
      if (this.isRefreshDue()) {
         this.refreshTimestamps();
      }

      // History limit from the canvas, or 10 when that value is not positive.
      int maxSize = com.quavovia.Roshan.MainCanvas4.maxHistory > 0 ? com.quavovia.Roshan.MainCanvas4.maxHistory : 10;
      if (this.messages.size() > maxSize) {
         // A selection on the oldest message moves up before that message can be removed.
         if (this.selected == this.messages.size() - 1) {
            --this.selected;
            this.subIndex = 0;
         }

         // When the oldest message is on screen, the view is re-anchored at the selection, or at
         // the second oldest message when nothing is selected, and nothing is removed on this call.
         if (this.lastVisible == this.messages.size() - 1) {
            this.lastVisible = this.selected != -1 ? this.selected : this.messages.size() - 2;
            this.computeFirstVisible();
            return;
         }

         this.messages.removeElementAt(this.messages.size() - 1);
      }
   }

   /**
    * Walks down from firstVisible, adding heights until a message's bottom, less scrollOffset,
    * reaches viewHeight. With viewHeight 100, offset 10 and sizes 40, 40, 40, the bottoms come to
    * 30, 70 and 110, so lastVisible becomes the third. If every message fits, the last index is
    * used.
    */
   private void computeLastVisible() {
      int n = 0;

      for(int i = this.firstVisible; i < this.messages.size(); ++i) {
         if (((StoredItem)this.messages.elementAt(i)).size - this.scrollOffset + n >= viewHeight) {
            this.lastVisible = i;
            return;
         }

         n += ((StoredItem)this.messages.elementAt(i)).size;
         if (i == this.messages.size() - 1) {
            this.lastVisible = i;
            return;
         }
      }

   }

   /**
    * Walks up from lastVisible so that its bottom sits at the bottom of the view; scrollOffset
    * becomes the part of the topmost message that does not fit. With viewHeight 100 and three
    * messages of 40, the sums are 40, 80 and 120, giving offset 20. If everything fits, the window
    * starts at 0 with no offset.
    */
   private void computeFirstVisible() {
      int n = 0;

      for(int i = this.lastVisible; i >= 0; --i) {
         if (((StoredItem)this.messages.elementAt(i)).size + n >= viewHeight) {
            this.scrollOffset = ((StoredItem)this.messages.elementAt(i)).size + n - viewHeight;
            this.firstVisible = i;
            return;
         }

         n += ((StoredItem)this.messages.elementAt(i)).size;
         if (i == 0) {
            this.scrollOffset = 0;
            this.firstVisible = i;
            return;
         }
      }

   }

   /**
    * Recomputes every message's age label and, when the text changed, stores it in both summary
    * and entry 0, then moves entries to new x or y positions according to the new label width.
    */
   private void refreshTimestamps() {
      for(int i = 0; i < this.messages.size(); ++i) {
         StoredItem item;
         Vector tags = (item = (StoredItem)this.messages.elementAt(i)).tags;
         String s;
         if (!(s = formatAge(item.timestamp).concat(":")).equals(item.summary)) {
            int lineWidth = font.stringWidth(s) + font.stringWidth(" ");
            item.summary = s;
            ((TextEntry)tags.elementAt(0)).label = item.summary;

            TextEntry entry;
            for(int t = 1; t < tags.size() && (entry = (TextEntry)tags.elementAt(t)).size == ((TextEntry)tags.elementAt(0)).size; ++t) {
               lineWidth += font.stringWidth(entry.label);
            }

            int x = leftMargin;
            int y = 0;
            // When the label's row overruns wrapWidth, the label keeps it alone: the entries that
            // shared it start a new row at leftMargin, every later entry moves down one row, and
            // the item's size grows to the new last row.
            if (lineWidth > wrapWidth) {
               for(int t = 1; t < tags.size(); ++t) {
                  TextEntry current = (TextEntry)tags.elementAt(t);
                  if (current.size == ((TextEntry)tags.elementAt(0)).size) {
                     current.flags = x;
                     x += font.stringWidth(current.label) + font.stringWidth(" ");
                  }
                  current.size += lineHeight;
               }

               y = ((TextEntry)tags.lastElement()).size + lineHeight + 4;
               item.size = y > 8 + com.quavovia.Roshan.MainCanvas4.iconSize ? y : 8 + com.quavovia.Roshan.MainCanvas4.iconSize;
            } else {
               // Everything fits on one row, so the leading entries on the label's row are placed
               // left to right, one space apart.
               for(int t = 0; t < tags.size() && (entry = (TextEntry)tags.elementAt(t)).size == ((TextEntry)tags.elementAt(0)).size; ++t) {
                  entry.flags = x;
                  x += font.stringWidth(entry.label) + font.stringWidth(" ");
               }
            }
         }
      }

      // Heights may have changed, so the window end is recomputed, and the clock restarts so the
      // next refresh is at least 60 seconds away.
      this.computeLastVisible();
      this.lastRefresh = System.currentTimeMillis();
   }

   /**
    * Tells whether message n is fully on screen: anything strictly between the window ends is, the
    * first one only when not scrolled, and the last one only when the summed heights fit within
    * contentHeight - 4. -1 and an empty list give false.
    */
   private boolean isInView(int n) {
      if (this.messages.size() > 0) {
         if (n == -1) {
            return false;
         }

         if (n > this.firstVisible && n < this.lastVisible) {
            return true;
         }

         if (n == this.firstVisible && this.scrollOffset == 0) {
            return true;
         }

         if (n == this.lastVisible) {
            int total = -this.scrollOffset;

            for(int i = this.firstVisible; i <= this.lastVisible; ++i) {
               total += ((StoredItem)this.messages.elementAt(i)).size;
            }

            if (total > com.quavovia.Roshan.MainCanvas4.contentHeight - 4) {
               return false;
            }

            return true;
         }
      }

      return false;
   }

   /**
    * Moves the cursor forward: first through the selected message's links, then to the next older
    * message, scrolling so that message becomes the bottom row when it is off screen. The first
    * press selects message 0 from the top. Returns false when nothing moved, so the caller can
    * handle the key itself.
    */
   public final boolean selectNext() {
      if (this.messages.size() <= 0) {
         return false;
      } else if (this.selected == -1) {
         this.scrollOffset = 0;
         this.firstVisible = 0;
         this.selected = 0;
         this.subIndex = 0;
         this.computeLastVisible();
         return true;
      } else if (this.isInView(this.selected)) {
         // A message without links has parts.size() of 0, so this fails and the cursor goes
         // straight to the next message.
         if (this.subIndex < ((StoredItem)this.messages.elementAt(this.selected)).parts.size() - 1) {
            ++this.subIndex;
            return true;
         } else if (this.selected == this.messages.size() - 1) {
            return false;
         } else {
            ++this.selected;
            this.subIndex = 0;
            if (!this.isInView(this.selected)) {
               this.lastVisible = this.selected;
               this.computeFirstVisible();
            }

            return true;
         }
      } else {
         // The selection is off screen, so only the view moves to show it; the selection stays
         // put.
         this.lastVisible = this.selected;
         this.computeFirstVisible();
         return true;
      }
   }

   /**
    * Mirror of selectNext: steps back through links, then to the newer message's last link, which
    * is index -1 when it has none. When that message is off screen the view is scrolled so it is
    * the top row with no offset.
    */
   public final boolean selectPrevious() {
      if (this.messages.size() > 0 && this.selected != -1) {
         if (this.isInView(this.selected)) {
            if (this.subIndex > 0) {
               --this.subIndex;
               return true;
            } else if (this.selected == 0) {
               return false;
            } else {
               --this.selected;
               this.subIndex = ((StoredItem)this.messages.elementAt(this.selected)).parts.size() - 1;
               if (!this.isInView(this.selected)) {
                  this.firstVisible = this.selected;
                  this.scrollOffset = 0;
                  this.computeLastVisible();
               }

               return true;
            }
         } else {
            this.lastVisible = this.selected;
            this.computeFirstVisible();
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Takes the same lock as paint. It needs a valid selected index and a link at subIndex;
    * otherwise Vector.elementAt throws ArrayIndexOutOfBoundsException.
    */
   public final String getSelectedLink() {
      String href;
      synchronized(this.messages) {
         href = ((Link3)((StoredItem)this.messages.elementAt(this.selected)).parts.elementAt(this.subIndex)).href;
      }

      return href;
   }

   public final void paint(Graphics g) {
      synchronized(this.messages) {
         // At most once a minute, and only after a window exists, the age labels are refreshed
         // before drawing.
         if (this.isRefreshDue() && this.firstVisible >= 0) {
            String previousLabel = ((StoredItem)this.messages.elementAt(this.firstVisible)).summary;
            this.refreshTimestamps();
            boolean labelChanged;
            if (this.messages.size() > 0) {
               String currentLabel = ((StoredItem)this.messages.elementAt(this.firstVisible)).summary;
               // A change in label length can change wrapping, so only then are all messages laid
               // out again.
               labelChanged = previousLabel.length() != currentLabel.length();
            } else {
               labelChanged = false;
            }

            // the age label changed its length, so lay all entries out again
            if (labelChanged) {
               for(int i = 0; i < this.messages.size(); ++i) {
                  Vector tags = ((StoredItem)this.messages.elementAt(i)).tags;
                  int rowWidth = 0;

                  // Each entry follows the previous one on the same row with a space before it, or
                  // drops to the row below the previous entry when it would overrun wrapWidth.
                  for(int t = 0; t < tags.size(); ++t) {
                     TextEntry entry = (TextEntry)tags.elementAt(t);
                     if (font.stringWidth(entry.label) > wrapWidth - rowWidth) {
                        rowWidth = 0;
                        entry.flags = leftMargin + font.stringWidth(" ");
                        entry.size = ((TextEntry)tags.elementAt(t - 1)).size + lineHeight;
                     } else {
                        entry.flags = leftMargin + rowWidth + font.stringWidth(" ");
                        if (t > 0) {
                           entry.size = ((TextEntry)tags.elementAt(t - 1)).size;
                        }
                     }

                     rowWidth += font.stringWidth(new StringBuffer(String.valueOf(entry.label)).append(" ").toString());
                  }

                  // Height is the span between the first and last rows plus padding and one row,
                  // with the avatar square plus 8 as the minimum.
                  int textHeight = ((TextEntry)tags.elementAt(tags.size() - 1)).size - ((TextEntry)tags.elementAt(0)).size;
                  if (textHeight + 8 + lineHeight > 8 + com.quavovia.Roshan.MainCanvas4.iconSize) {
                     ((StoredItem)this.messages.elementAt(i)).size = textHeight + 8 + lineHeight;
                  } else {
                     ((StoredItem)this.messages.elementAt(i)).size = 8 + com.quavovia.Roshan.MainCanvas4.iconSize;
                  }
               }
            }
         }

         com.quavovia.Roshan.RenderUtil.drawPanelBackground(g, 0, com.quavovia.Roshan.MainCanvas4.contentTop, 2, com.quavovia.Roshan.MainCanvas4.screenWidth, com.quavovia.Roshan.MainCanvas4.contentHeight);
         // Drawing is clipped to the panel interior, so the hidden part of a scrolled message does
         // not show.
         g.setClip(2, com.quavovia.Roshan.MainCanvas4.contentTop + 2, com.quavovia.Roshan.MainCanvas4.screenWidth - 4, com.quavovia.Roshan.MainCanvas4.contentHeight - 4);
         int totalHeight = 0;
         // Starts scrollOffset above the content top, so the first message's hidden part lies
         // outside the clip.
         int y = com.quavovia.Roshan.MainCanvas4.contentTop + 2 - this.scrollOffset;
         if (this.messages.size() > 0) {
            for(int i = this.firstVisible; i <= this.lastVisible; ++i) {
               StoredItem item;
               Vector tags = (item = (StoredItem)this.messages.elementAt(i)).tags;
               String key = item.key;
               int iconY = y + 4;
               // Shows the cached avatar when avatars are enabled; on a cache miss it asks the
               // canvas to fetch it, so it can be drawn on a later paint. Otherwise a default icon
               // is centered in the avatar square.
               if (key != null && this.canvas.settings.showAvatars) {
                  Image image;
                  if ((image = com.quavovia.Roshan.MainCanvas4.getCachedImage(com.quavovia.Roshan.MainCanvas4.imageKey(key), true)) != null) {
                     // Anchor 20 is Graphics.TOP | Graphics.LEFT, so entry coordinates are
                     // top-left corners.
                     g.drawImage(image, 6, iconY, 20);
                  } else {
                     this.canvas.requestAvatar(key, -1, false);
                  }
               } else {
                  Image image = com.quavovia.Roshan.RenderUtil.getImage(132);
                  g.drawImage(
                     image,
                     6 + com.quavovia.Roshan.MainCanvas4.iconSize / 2 - image.getWidth() / 2,
                     iconY + com.quavovia.Roshan.MainCanvas4.iconSize / 2 - image.getHeight() / 2,
                     20
                  );
               }

               for(int t = 0; t < tags.size(); ++t) {
                  TextEntry entry;
                  // Code 1 is plain text, code 2 link text and code 3 the age label; each gets its
                  // own color, and link text uses the underlined font.
                  switch((entry = (TextEntry)tags.elementAt(t)).code) {
                     case 1:
                        g.setFont(Font.getFont(64, 0, 8));
                        g.setColor(com.quavovia.Roshan.RenderUtil.getColor(108));
                        g.drawString(entry.label, entry.flags, y + entry.size, 20);
                        break;
                     case 2:
                        g.setFont(Font.getFont(64, 4, 8));
                        g.setColor(com.quavovia.Roshan.RenderUtil.getColor(109));
                        if (i == this.selected) {
                           Link3 link = (Link3)item.parts.elementAt(this.subIndex);
                           // Entries inside the selected link's start..end range get a highlight
                           // bar one row tall and a contrasting text color.
                           if (t >= link.start && t <= link.end) {
                              g.setColor(com.quavovia.Roshan.RenderUtil.getColor(111));
                              g.fillRect(entry.flags, y + entry.size, font.stringWidth(entry.label), lineHeight);
                              g.setColor(com.quavovia.Roshan.RenderUtil.getColor(110));
                           }
                        }

                        g.drawString(entry.label, entry.flags, y + entry.size, 20);
                        break;
                     case 3:
                        g.setFont(Font.getFont(64, 0, 8));
                        g.setColor(com.quavovia.Roshan.RenderUtil.getColor(107));
                        g.drawString(entry.label, entry.flags, y + entry.size, 20);
                        break;
                     default:
                        break;
                  }
               }

               totalHeight += item.size;
               y += item.size;
               // Draws a separator line under each message, with short edge ticks at both sides.
               g.setStrokeStyle(1);
               g.setColor(com.quavovia.Roshan.RenderUtil.getColor(125));
               g.drawLine(2, y - 1, com.quavovia.Roshan.MainCanvas4.screenWidth - 4, y - 1);
               g.setStrokeStyle(0);
               g.setColor(com.quavovia.Roshan.RenderUtil.getColor(124));
               g.drawLine(2, y - 2, 2, y);
               g.drawLine(com.quavovia.Roshan.MainCanvas4.screenWidth - 2 - 1, y - 2, com.quavovia.Roshan.MainCanvas4.screenWidth - 2 - 1, y);
            }

            // The up arrow shows whenever content lies above the top edge, either earlier messages
            // or a scrolled first message.
            if (this.firstVisible != 0 || this.firstVisible == 0 && this.scrollOffset != 0) {
               com.quavovia.Roshan.RenderUtil.drawScrollUpArrow(g, com.quavovia.Roshan.MainCanvas4.screenWidth - 2 - 12, com.quavovia.Roshan.MainCanvas4.contentTop + 2);
            }

            // The down arrow shows when older messages remain, or when the last message extends
            // past viewHeight.
            if (this.lastVisible < this.messages.size() - 1
               || this.lastVisible == this.messages.size() - 1 && totalHeight - this.scrollOffset > viewHeight) {
               com.quavovia.Roshan.RenderUtil.drawScrollDownArrow(g, com.quavovia.Roshan.MainCanvas4.screenWidth - 2 - 12, com.quavovia.Roshan.MainCanvas4.contentBottom - 2 - 12);
            }
         } else {
            // With no messages, only a placeholder string is drawn.
            g.setColor(com.quavovia.Roshan.RenderUtil.getColor(48));
            g.drawString(com.quavovia.Roshan.RenderUtil.getString(209), 4, com.quavovia.Roshan.MainCanvas4.contentTop + 2 - this.scrollOffset, 20);
         }

         com.quavovia.Roshan.RenderUtil.drawPanelFrame(g, 0, com.quavovia.Roshan.MainCanvas4.contentTop, 2, com.quavovia.Roshan.MainCanvas4.screenWidth, com.quavovia.Roshan.MainCanvas4.contentHeight);
      }
   }

   /**
    * Repeats the static initializer so the cached sizes, label and font can be restored after
    * staticSuperCleaningRoutine.
    */
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("ab");
      contentWidth = com.quavovia.Roshan.MainCanvas4.screenWidth - 4;
      viewHeight = com.quavovia.Roshan.MainCanvas4.contentBottom - com.quavovia.Roshan.MainCanvas4.contentTop - 4;
      com.quavovia.Roshan.RenderUtil.getString(186);
      com.quavovia.Roshan.RenderUtil.getString(142);
      oldLabel = com.quavovia.Roshan.RenderUtil.getString(335);
      com.quavovia.Roshan.RenderUtil.getString(89);
      font = com.quavovia.Roshan.MainCanvas4.screenGraphics.getFont();
      Font.getFont(64, 4, 8);
   }

   /**
    * Clears the shared layout state. Until the static values are rebuilt and a constructor runs
    * again, layout and painting would hit a null font.
    */
   public static void staticSuperCleaningRoutine() {
      contentWidth = 0;
      viewHeight = 0;
      lineHeight = 0;
      wrapWidth = 0;
      leftMargin = 0;
      oldLabel = null;
      font = null;
   }
}
