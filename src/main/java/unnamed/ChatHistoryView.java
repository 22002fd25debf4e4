/*
 * Keeps a newest-first list of chat history entries and paints the run of them between
 * firstVisible and lastVisible inside a framed area. Each entry is laid out once into positioned
 * text lines with a time-ago header and link ranges. addEntry wraps the text, sorts the entry in
 * by timestamp, trims the list to a maximum and refreshes the visible window. selectNext and
 * selectPrevious step link by link across entries and scroll so the selected entry shows, and
 * paint reads the same window and selection to highlight a link. When more than 60 seconds have
 * passed since the last relayout, the next addEntry or paint rewrites the headers and reflows
 * lines. Layout sizes are static fields taken from the canvas and the constructor, so the canvas
 * metrics must be set before the class is first used.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class ChatHistoryView
{
    /**
     * Entries ordered newest first by timestamp; paint and getSelectedHref also use this vector as
     * their lock.
     */
    private Vector   entries;
    /**
     * Index of the entry holding the selection, or -1 before the first selectNext; addEntry moves
     * it down by one when an entry is inserted at or before it.
     */
    public int       selectedEntry;
    /**
     * Index into the selected entry's items (its LinkRange list); paint highlights the lines from
     * that range's start to its end.
     */
    private int      selectedLink;
    /**
     * Index of the top entry drawn; -1 until the first entry arrives, which paint uses to skip its
     * refresh.
     */
    private int      firstVisible;
    /**
     * Index of the bottom entry drawn; updateLastVisible derives it from firstVisible, or it is
     * set first and updateFirstVisible derives the top from it.
     */
    private int      lastVisible;
    /**
     * Pixels of the first visible entry that lie above the view's top; paint starts drawing this
     * far above the inner frame edge.
     */
    private int      scrollOffset;
    /**
     * Time of the last relayout, in milliseconds; isStale measures from it.
     */
    private long     lastUpdateTime;

    private com.quavovia.Roshan.MainCanvas3        owner;

    /**
     * Height available for entries: screen height minus top minus the 2 px frame on each side.
     */
    private static int viewHeight;
    private static String     yesterdayText;

    private static Font       font;
    /**
     * Row height, the canvas font height plus 6; the constructor sets it, so every new instance
     * rewrites the shared value.
     */
    private static int        lineHeight;
    /**
     * Screen width minus the 2 px frame on each side.
     */
    private static int        contentWidth;
    /**
     * Width for wrapped text: contentWidth less the icon column and 12 px of padding.
     */
    private static int        textWidth;
    /**
     * Screen x where text starts: 5 px, the icon, then 5 px, so with iconSize 16 it is 26.
     */
    private static int        leftMargin;

    /**
     * Derives contentWidth, viewHeight, yesterdayText and font from the canvas, so its width,
     * height, top and theme must be ready when the class loads.
     */
    static
    {
        CalraRel.classLoaded( "cq" );
        contentWidth = com.quavovia.Roshan.MainCanvas3.width - 2 - 2;
        viewHeight = com.quavovia.Roshan.MainCanvas3.height - com.quavovia.Roshan.MainCanvas3.top - 2 - 2;
        com.quavovia.Roshan.GraphicsUtil2.getString( 186 );
        com.quavovia.Roshan.GraphicsUtil2.getString( 142 );
        yesterdayText = com.quavovia.Roshan.GraphicsUtil2.getString( 335 );
        com.quavovia.Roshan.GraphicsUtil2.getString( 89 );
        font = com.quavovia.Roshan.MainCanvas3.theme.getFont();
        Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL );
    }


    /**
     * Starts with an empty list and no selection, then sets lineHeight, textWidth and leftMargin
     * from the canvas font height and icon size. addEntry wraps text against these values, so an
     * instance must exist before entries are added.
     */
    public ChatHistoryView ( com.quavovia.Roshan.MainCanvas3 owner )
    {
        entries = new Vector();
        firstVisible = -1;
        lastVisible = -1;
        lastUpdateTime = System.currentTimeMillis();

        this.owner = owner;
        selectedEntry = -1;
        selectedLink = 0;
        scrollOffset = 0;

        lineHeight = com.quavovia.Roshan.MainCanvas3.fontHeight + 6;

        textWidth = contentWidth - 12 - com.quavovia.Roshan.MainCanvas3.iconSize;
        leftMargin = 5 + com.quavovia.Roshan.MainCanvas3.iconSize + 5;
        entries = new Vector();
    }



    /**
     * Turns an age in seconds into an absolute time in milliseconds; the 1000L keeps the product
     * in long so large ages don't overflow int. For 90 it returns now minus 90000.
     */
    public static long timestampSecondsAgo ( int seconds )
    {
        return System.currentTimeMillis() - seconds * 1000L;
    }

    /**
     * Buckets the age of whenDate into under a minute, minutes, hours, the previous day (24 to 48
     * hours) or days, and fills the matching template from GraphicsUtil2.getString through format.
     * A time now or in the future leaves seconds at 0 or below, so it gets the under-a-minute
     * text. For an age of 7300 s the hour branch gives 2; in the last bucket hours holds the day
     * count, so 200000 s gives 2.
     */
    private static String formatTimeAgo ( long whenDate )
    {
        int interval = 0;
        int minutes = 0, hours = 0;
        int seconds = (int)( ( System.currentTimeMillis() - whenDate ) / 1000 );

        if ( seconds > 0 ) {
            if ( seconds < 60 ) {
                interval = 0;
            } else if ( seconds < 3600 ) {
                interval = 1;
                minutes = seconds / 60;
            } else if ( seconds < 86400 ) {
                interval = 2;
                hours = seconds / 3600;
            } else if ( seconds < 2 * 86400 ) {
                interval = 3;
            } else {
                interval = 4;
                hours = seconds / 86400;
            }
        }

        if ( interval == 0 ) {
            return com.quavovia.Roshan.GraphicsUtil2.format( com.quavovia.Roshan.GraphicsUtil2.getString( 186 ), "< 1" );
        } else if ( interval == 1 ) {                // minutes ago
            return com.quavovia.Roshan.GraphicsUtil2.format( com.quavovia.Roshan.GraphicsUtil2.getString( 186 ), minutes + "" );
        } else if ( interval == 2 ) {                // hours ago
            return com.quavovia.Roshan.GraphicsUtil2.format( com.quavovia.Roshan.GraphicsUtil2.getString( 142 ), hours + "" );
        } else if ( interval == 3 ) {                // yesterday
            return yesterdayText;
        } else if ( interval == 4 ) {                // days ago
            return com.quavovia.Roshan.GraphicsUtil2.format( com.quavovia.Roshan.GraphicsUtil2.getString( 89 ), hours + "" );
        }
        return "-";
    }

    /**
     * True once more than 60000 ms (30 * 2000) have passed since the last relayout, which limits
     * header rewrites to about once a minute.
     */
    private boolean isStale()
    {
        if ( System.currentTimeMillis() - lastUpdateTime > 30 * 2000 ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lays out one message and inserts it in the list; timestamp is an age in seconds, not an
     * absolute time. The text is split into tokens, anchor tags open and close LinkRange records
     * over line indices, and words wrap into TextLine objects whose priority is the screen x and
     * length the y offset within the entry. The entry height goes in count. After insertion it
     * refreshes the visible window, relayouts if stale, and trims the list past maxEntries (10
     * when that is unset).
     */
    public final void addEntry ( int timestamp, byte type, String nickName, String inText )
    {
        // One LinkRange per closed anchor, in text order; it becomes the entry's items list that
        // selectedLink indexes.
        Vector links = new Vector();
        HistoryEntry e = new HistoryEntry( nickName, timestamp, type );

        e.timestamp = timestampSecondsAgo( timestamp );

        Vector lines = new Vector();
        // x is the screen x where the next piece starts and y the row offset inside the entry,
        // starting 4 px below its top.
        int x = leftMargin, y = 4, lineWidth = 0;        // lineWidth = width already taken on the current line

        Vector words = com.quavovia.Roshan.TokenSplitter.split( inText );
        String lineText = "";
        LinkRange link = null;
        String theHref = null;
        boolean link_opened = false;

        // first, build the time-ago header
        e.value = formatTimeAgo( e.timestamp ) + ":";
        TextLine header = new TextLine( 3, e.value );
        header.length = 4;
        header.priority = x;
        lines.addElement( header );

        // The header width counts as space already used on the first row, so the first words
        // follow it on that row.
        lineWidth = font.stringWidth( e.value );
        x += lineWidth;

        // then the actual text
        for ( int i = 0; i < words.size(); i++ ) {
            String w = words.elementAt( i ).toString();

            // An opening anchor tag starts a link: the href is read from its attributes and the
            // range opens at the index the next line will get.
            if ( w.startsWith( "<a" ) ) {
                link_opened = true;
                new TextLine( 2, null );
                Vector tokens = HtmlRenderer.parseTagAttributes( w );
                for ( int j = 0; j < tokens.size(); j++ ) {
                    String token = (String)tokens.elementAt( j );
                    if ( token.toLowerCase().startsWith( "href=" ) ) {
                        // the link shall be between quotes
                        theHref = token.substring( 6, token.length() - 1 );
                    }
                }
                // start and end both point at the next line index; end is fixed when the closing
                // tag arrives.
                link = new LinkRange( lines.size(), lines.size() );
                link.href = theHref;
                continue;
            }
            if ( w.equals( "</a>" ) ) {
                link_opened = false;
                // Each token is committed as its own line at the end of its subtoken loop, so
                // every line added while the link was open lies in start..end.
                link.end = lines.size() - 1;
                links.addElement( link );
                link = null;
                theHref = null;
                continue;
            }

            w = w.trim();

            // Splits the token at each space; a space at index 0 adds no piece (g > 0 fails) and
            // the scan moves past it, and the rest after the last space is added when no further
            // space is found.
            Vector subtokens = new Vector();
            int f = 0, g;
            do {
                g = w.indexOf( " ", f );
                if ( g > 0 ) {
                    subtokens.addElement( w.substring( f, g ) );
                } else if ( g == -1 ) {
                    subtokens.addElement( w.substring( f, w.length() ) );
                    break;
                }
                f = g + 1;
            } while ( g != -1 );

            for ( f = 0; f < subtokens.size(); f++ ) {
                w = subtokens.elementAt( f ).toString();

                int w_size = font.stringWidth( w );
                // The word fits when a space plus the word fits in the width left. When x still
                // equals leftMargin + lineWidth, nothing has been placed since the last commit, so
                // the word starts a new TextLine on the same row and x moves one space right
                // instead. Example: header width 40, space 3, leftMargin 26 gives x = 66; the word
                // "hi" (width 12) is placed at x 69 and lineWidth becomes 55.
                if ( lineWidth > 0 && w_size + font.stringWidth( " " ) <= textWidth - lineWidth ) {
                    // continue word on the same line, if it fits
                    if ( x == lineWidth + leftMargin ) {
                        lineText = lineText.concat( subtokens.elementAt( f ).toString() );
                        x += font.stringWidth( " " );
                    } else {
                        lineText = lineText.concat( " " + subtokens.elementAt( f ).toString() );
                    }
                    lineWidth += font.stringWidth( " " ) + w_size;
                } else if ( lineWidth == 0 && font.stringWidth( subtokens.elementAt( f ).toString() ) <= textWidth ) {
                    // it fits on a fresh line
                    lineText = subtokens.elementAt( f ).toString();
                    lineWidth += w_size;
                } else if ( font.stringWidth( subtokens.elementAt( f ).toString() ) > textWidth ) {
                    // the word is wider than a whole line, so break it into pieces
                    String word = subtokens.elementAt( f ).toString();
                    int r, z;

                    do {
                        r = 0;
                        z = font.stringWidth( lineText );

                        // Grows the prefix one character at a time while it still fits, so r ends
                        // as the length of the longest fitting prefix.
                        while ( word.length() >= r + 1 ) {
                            if ( lineWidth > 0 && z + font.stringWidth( " " + word.substring( 0, r + 1 ) ) <= textWidth - lineWidth ) {
                                r++;
                            } else if ( lineWidth == 0 && font.stringWidth( word.substring( 0, r + 1 ) ) <= textWidth ) {
                                r++;
                            } else {
                                break;
                            }
                        }

                        TextLine line = null;
                        // The prefix joins the text already pending on the row, separated by a
                        // space.
                        if ( lineWidth > 0 ) {
                            x += font.stringWidth( " " );
                            line = new TextLine( link_opened ? 2 : 1, lineText + " " + word.substring( 0, r ) );
                        } else {
                            line = new TextLine( link_opened ? 2 : 1, word.substring( 0, r ) );
                        }
                        line.priority = x;
                        line.length = y;
                        lines.addElement( line );

                        lineText = "";
                        word = word.substring( r, word.length() );
                        x = leftMargin;
                        lineWidth = 0;
                        y += lineHeight;
                    } while ( font.stringWidth( word ) > textWidth );
                    lineText = word;
                    lineWidth = font.stringWidth( word );
                } else {
                    // the word doesn't fit on the current line -> put it on the next line

                    // first, commit the existing line, if any
                    if ( f != 0 ) {
                        TextLine line = new TextLine( link_opened ? 2 : 1, lineText );
                        line.priority = x;
                        line.length = y;
                        lines.addElement( line );
                    }

                    lineText = subtokens.elementAt( f ).toString();
                    y += lineHeight;
                    x = leftMargin;
                    lineWidth = font.stringWidth( lineText );
                }

                // After the last subtoken of a token the pending text is committed, so each token
                // becomes its own TextLine. x then points just past the row's used width, so the
                // next token can continue on the same row.
                if ( lineText != null && lineText.length() > 0 && f == subtokens.size() - 1 ) {
                    TextLine line = new TextLine( link_opened ? 2 : 1, lineText );
                    line.priority = x;
                    line.length = y;
                    lines.addElement( line );

                    x = leftMargin + lineWidth;
                    lineText = "";
                }
            }
        }


        e.entries = lines;
        e.items = links;

        // Entry height is the text height plus padding, but never less than the avatar box 5 +
        // iconSize + 3. With lineHeight 18 and iconSize 16, y = 4 gives 4 + 18 + 4 = 26 > 24, so
        // count = 26.
        if ( y + lineHeight + 4 > 5 + com.quavovia.Roshan.MainCanvas3.iconSize + 3 ) {
            e.count = y + lineHeight + 4;
        } else {
            e.count = 5 + com.quavovia.Roshan.MainCanvas3.iconSize + 3;
        }


        // insert the item so the list stays sorted, newest first
        int i;

        // First entry: the window starts and ends at it, with no scroll.
        if ( entries.size() == 0 ) {
            entries.addElement( e );
            scrollOffset = 0;
            firstVisible = 0;
            lastVisible = 0;
        } else {
            // Finds the first entry strictly older than the new one; entries with an equal
            // timestamp stay ahead of it.
            for ( i = 0; i < entries.size(); i++ ) {
                if ( e.timestamp > ((HistoryEntry)entries.elementAt( i )).timestamp ) {
                    // insert it before the current i-th item
                    if ( e.timestamp > ((HistoryEntry)entries.elementAt( firstVisible )).timestamp ) {
                        // newer than the first visible entry, so update the offsets and the selected index
                        entries.insertElementAt( e, i );

                        // A selection at or below the insertion moves by one along with it.
                        if ( i <= selectedEntry ) {
                            selectedEntry ++;
                        }
                        // When at least the new entry's height is scrolled, scrollOffset drops by
                        // that height: 30 with a height of 26 becomes 4. Otherwise pp = p -
                        // scrollOffset and e.count - pp equals the old offset, so 10 stays 10.
                        int p = e.count;
                        if ( scrollOffset >= p ) {
                            scrollOffset = scrollOffset - p;
                        } else {
                            int pp = p - scrollOffset;
                            scrollOffset = e.count - pp;
                        }
                    } else {
                        entries.insertElementAt( e, i );
                        if ( i <= selectedEntry ) {
                            selectedEntry ++;
                        }
                    }

                    break;
                } else if ( i == entries.size() - 1 ) {
                    // not newer than any entry in the list, so it belongs to the back
                    entries.addElement( e );
                    break;
                }
            }
        }

        // The new entry may change which entry ends the view, so lastVisible is recomputed from
        // the current firstVisible and scrollOffset.
        updateLastVisible();

        if ( isStale() ) {
            relayoutEntries();
        }

        // The cap is maxEntries from the canvas, or 10 when that is 0 or less. At most one entry
        // is removed per call.
        int max = 10;
        if ( com.quavovia.Roshan.MainCanvas3.maxEntries > 0 ) {
            max = com.quavovia.Roshan.MainCanvas3.maxEntries;
        }
        if ( entries.size() > max ) {
            // A selection on the last entry moves up one entry, to its first link.
            if ( selectedEntry == entries.size() - 1 ) {
                selectedEntry--;
                selectedLink = 0;
            }

            // If the last entry is on screen it is not removed here: the window is pulled up to
            // end at the selection (or the entry before last) and firstVisible recomputed, and the
            // list stays over the cap for this call.
            if ( lastVisible == entries.size() - 1 ) {        // the last item is currently visible
                lastVisible = selectedEntry >= 0 ? selectedEntry : entries.size() - 2;
                updateFirstVisible();
            } else {
                // Otherwise the oldest entry, at the end, is dropped.
                entries.removeElementAt( entries.size() - 1 );
            }
        }
    }

    /**
     * Walks down from firstVisible adding entry heights less scrollOffset; lastVisible becomes the
     * first entry whose bottom reaches or passes viewHeight, or the last entry when all fit.
     * Example: viewHeight 100, offset 10, heights 40, 40, 40 give 30, 70, 110, so the third entry
     * ends the window. An empty list leaves lastVisible unchanged.
     */
    private void updateLastVisible()
    {
        int y = 0;
        for ( int i = firstVisible; i < entries.size(); i++ ) {
            if ( ((HistoryEntry)entries.elementAt( i )).count - scrollOffset + y >= viewHeight ) {
                lastVisible = i;
                break;
            } else {
                y += ((HistoryEntry)entries.elementAt( i )).count;
                if ( i == entries.size() - 1 ) {
                    lastVisible = i;
                    break;
                }
            }
        }
    }

    /**
     * Walks up from lastVisible adding heights until they reach viewHeight; that entry becomes
     * firstVisible and scrollOffset is the excess, so the last entry's bottom meets the view's
     * bottom. Example: viewHeight 100, heights 40, 40, 40 from the bottom give 40, 80, 120, so
     * scrollOffset is 20. If all fit, the top is entry 0 with no scroll.
     */
    private void updateFirstVisible()
    {
        int y = 0;
        for ( int i = lastVisible; i >= 0; i-- ) {
            if ( ((HistoryEntry)entries.elementAt( i )).count + y >= viewHeight ) {
                scrollOffset = ((HistoryEntry)entries.elementAt( i )).count + y - viewHeight;
                firstVisible = i;
                break;
            } else {
                y += ((HistoryEntry)entries.elementAt( i )).count;
                if ( i == 0 ) {
                    scrollOffset = 0;
                    firstVisible = i;
                    break;
                }
            }
        }
    }

    /**
     * Rewrites the header of each entry whose time-ago text changed and reflows the lines with the
     * header's y offset as part of the header row. It always ends by refreshing lastVisible and
     * restarting the staleness clock.
     */
    private void relayoutEntries()
    {
        Vector lines;
        int x, y;
        HistoryEntry e;
        int i, j, k;
        String timeAgo = null;

        // have to adjust the running entry ('header' item)
        for ( i = 0; i < entries.size(); i++ ) {
            e = (HistoryEntry)entries.elementAt( i );

            lines = e.entries;
            x = 0;
            y = 0;

            timeAgo = formatTimeAgo( e.timestamp ) + ":";
            if ( !timeAgo.equals( e.value ) ) {
                // update the header
                int w = font.stringWidth( timeAgo );
                x += w;
                x += font.stringWidth( " " );

                e.value = timeAgo;
                ((TextLine)lines.elementAt( 0 )).text = e.value;

                // then add the rest of the lines that are part of the header
                for (j = 1; j < lines.size(); j++ ) {
                    TextLine line = (TextLine)lines.elementAt( j );
                    // A line is on the header row when its y equals the header's; the first line
                    // on another row ends the scan.
                    if ( line.length == ((TextLine)lines.elementAt( 0 )).length ) {
                        x += font.stringWidth( line.text );
                    } else {
                        break;
                    }
                }

                // now if this whole thing fits in one line, fine
                y = 0;

                // If the header row is too wide, the header keeps it alone: the lines that shared it
                // start a new row at leftMargin, every later line moves down one row, and the entry
                // height grows to the new last row.
                if ( x > textWidth ) {
                    x = leftMargin;
                    for ( j = 1; j < lines.size(); j++ ) {
                        TextLine line = (TextLine)lines.elementAt( j );
                        if ( line.length == ((TextLine)lines.elementAt( 0 )).length ) {
                            line.priority = x;
                            x = x + font.stringWidth( line.text ) + font.stringWidth( " " );
                        }
                        line.length += lineHeight;
                    }
                    // The height follows the last line's new y: at y 40 with lineHeight 18 it
                    // becomes 40 + 18 + 4 = 62, unless the icon box of iconSize + 8 is taller.
                    y = ((TextLine)lines.lastElement()).length + lineHeight + 4;
                    e.count = y > 5 + com.quavovia.Roshan.MainCanvas3.iconSize + 3 ? y : 5 + com.quavovia.Roshan.MainCanvas3.iconSize + 3;
                } else {
                    // they fit in one line
                    x = leftMargin;
                    // The header and the lines on its row are placed again from leftMargin, each
                    // followed by a space, so they follow the new header width.
                    for ( k = 0; k < lines.size(); k++ ) {
                        TextLine line = (TextLine)lines.elementAt( k );
                        if ( line.length == ((TextLine)lines.elementAt( 0 )).length ) {
                            line.priority = x;
                            x = x + font.stringWidth( line.text ) + font.stringWidth( " " );
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        // Heights may have grown, so the window end is recomputed; resetting the clock keeps
        // isStale false for the next 60 seconds.
        updateLastVisible();
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Entries strictly between firstVisible and lastVisible count as shown, the first only when
     * unscrolled, and the last only when the window's summed heights less scrollOffset fit in
     * areaHeight minus the 4 px frame. An empty list, index -1 or any index outside the window
     * gives false.
     */
    private boolean isEntryVisible ( int index )
    {
        if ( entries.size() > 0 ) {
            if ( index == -1 ) {
                return false;
            }

            if ( index > firstVisible && index < lastVisible ) {
                return true;
            }
            if ( index == firstVisible && scrollOffset == 0 ) {
                return true;
            }

            if ( index == lastVisible ) {
                int h = 0;
                h -= scrollOffset;
                for ( int i = firstVisible; i <= lastVisible; i++ ) {
                    h += ((HistoryEntry)entries.elementAt( i )).count;
                }

                if ( h > com.quavovia.Roshan.MainCanvas3.areaHeight - 2 - 2 ) {
                    return false;
                } else {
                    return true;        // the current item fits totally
                }
            }
        }

        return false;
    }

    /**
     * Moves the selection to the next link, or to the next entry's first link, scrolling so a
     * partly hidden entry ends at the bottom of the view. The first call selects entry 0 and
     * scrolls to the top. An entry without links is left in one step, since 0 is not below size -
     * 1 = -1. Returns false for an empty list or on the last link of the last entry; otherwise
     * true.
     */
    public final boolean selectNext()
    {
        if ( entries.size() > 0 ) {
            if ( selectedEntry == -1 ) {
                // first time to come here. select idx=0
                scrollOffset = 0;
                firstVisible = 0;
                selectedEntry = 0;
                selectedLink = 0;
                updateLastVisible();
                return true;
            }

            if ( isEntryVisible( selectedEntry ) ) {
                if ( selectedLink < ((HistoryEntry)entries.elementAt( selectedEntry )).items.size() - 1 ) {
                    selectedLink++;
                    return true;
                } else {
                    // already showing the last link of the last entry?
                    if ( selectedEntry == entries.size() - 1 ) {
                        return false;
                    } else {
                        // select the first link of the next entry
                        selectedEntry++;
                        selectedLink = 0;

                        if ( isEntryVisible( selectedEntry ) ) {
                            return true;
                        } else {
                            // The next entry becomes the bottom of the window, and firstVisible
                            // and scrollOffset follow from it.
                            lastVisible = selectedEntry;
                            updateFirstVisible();
                            return true;
                        }
                    }
                }
            } else {
                // if it wasn't visible, make it so
                lastVisible = selectedEntry;
                updateFirstVisible();
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors selectNext going back: links count down to 0, then the previous entry's last link is
     * taken, which is -1 for an entry without links. A partly hidden previous entry becomes the
     * top of the window with no scroll. Returns false before any selection or at link 0 of entry
     * 0.
     */
    public final boolean selectPrevious()
    {
        if ( entries.size() > 0 ) {
            if ( selectedEntry == -1 ) {
                return false;
            }

            if ( isEntryVisible( selectedEntry ) ) {
                if ( selectedLink > 0 ) {
                    selectedLink--;
                    return true;
                } else {
                    if ( selectedEntry == 0 ) {
                        return false;        // already on first link of first entry. there is no more to be done
                    } else {
                        // select last link of the previous entry
                        selectedEntry--;
                        // With no links this is -1; the next selectPrevious then sees selectedLink
                        // not above 0 and moves on to the entry before it.
                        selectedLink = ((HistoryEntry)entries.elementAt( selectedEntry )).items.size() - 1;

                        if ( isEntryVisible( selectedEntry ) ) {
                            return true;
                        } else {
                            firstVisible = selectedEntry;
                            scrollOffset = 0;

                            updateLastVisible();
                            return true;
                        }
                    }
                }
            } else {
                // if it wasn't visible, make it so
                lastVisible = selectedEntry;
                updateFirstVisible();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the href of the selected link, reading under the same lock paint holds. It needs a
     * selection whose entry has at least one link: a selectedEntry or selectedLink of -1 makes
     * elementAt throw. The result is null for an anchor without href.
     */
    public final String getSelectedHref()
    {
        String href = null;
        synchronized ( entries ) {
            HistoryEntry e = (HistoryEntry)entries.elementAt( selectedEntry );
            LinkRange link = (LinkRange)e.items.elementAt( selectedLink );
            href = link.href;
        }
        return href;
    }

    /**
     * Draws the framed history: for each visible entry an image, its lines by code and a dotted
     * separator, then scroll arrows or an empty-list message. When stale, it first runs
     * relayoutEntries and, if the top entry's header length changed, reflows every entry's lines
     * and recomputes heights. All of this runs under the entries lock.
     */
    public final void paint ( Graphics g )
    {
        int curY, i, total;
        int j;
        HistoryEntry e;
        TextLine line;

        synchronized ( entries ) {
            // refresh the stale time-ago headers and re-flow the lines if the header width changed
            if ( isStale() ) {
                // firstVisible stays -1 until the first entry, so an empty view skips the refresh.
                if ( firstVisible >= 0 ) {
                    // The header is captured before relayout so its length can be compared after;
                    // a change in length triggers a reflow of all entries.
                    String first_value = ((HistoryEntry)entries.elementAt( firstVisible )).value;
                    relayoutEntries();
                    boolean should_recalc = entries.size() > 0 && first_value.length() != ((HistoryEntry)entries.elementAt( firstVisible )).value.length();
                    if ( should_recalc ) {
                        // Places lines left to right, each after the widths (plus a space) of
                        // those before it; a line that no longer fits starts a new row at
                        // leftMargin plus a space, one lineHeight below the line before it.
                        // Example with textWidth 100 and space 3: widths 40, 30, 50 give accu 43,
                        // then 76, then 50 > 24 opens a new row.
                        for ( i = 0; i < entries.size(); i++ ) {
                            Vector lines = ((HistoryEntry)entries.elementAt( i )).entries;
                            int accu = 0, tmp_x;
                            for ( j = 0; j < lines.size(); j++ ) {
                                line = (TextLine)lines.elementAt( j );
                                if ( font.stringWidth( line.text ) > textWidth - accu ) {
                                    // the width is overflown, so just push the rest
                                    accu = 0;
                                    tmp_x = leftMargin + font.stringWidth( " " );
                                    line.priority = tmp_x;
                                    line.length = ((TextLine)lines.elementAt( j-1 )).length + lineHeight;
                                } else {
                                    // it fits in the same line
                                    tmp_x = accu + leftMargin + font.stringWidth( " " );
                                    line.priority = tmp_x;
                                    if ( j > 0 ) {
                                        line.length = ((TextLine)lines.elementAt( j-1 )).length;
                                    }

                                }
                                accu += font.stringWidth( line.text + " " );
                            }

                            // Height is the span from the first line's y to the last, plus 8 and
                            // one row, never below the icon box of iconSize + 8.
                            int curHeight = ((TextLine)lines.elementAt( lines.size() - 1 )).length - ((TextLine)lines.elementAt( 0 )).length;
                            if ( curHeight + 5 + 3 + lineHeight > 5 + com.quavovia.Roshan.MainCanvas3.iconSize + 3 ) {
                                ((HistoryEntry)entries.elementAt( i )).count = curHeight + 5 + 3 + lineHeight;
                            } else {
                                ((HistoryEntry)entries.elementAt( i )).count = 5 + com.quavovia.Roshan.MainCanvas3.iconSize + 3;
                            }
                        }
                    }
                }
            }

            com.quavovia.Roshan.GraphicsUtil2.drawFrame( g, 0, com.quavovia.Roshan.MainCanvas3.top, 2, com.quavovia.Roshan.MainCanvas3.width, com.quavovia.Roshan.MainCanvas3.areaHeight );
            // Clipping to the inside of the 2 px border cuts off the parts of entries scrolled
            // past either edge.
            g.setClip( 2, com.quavovia.Roshan.MainCanvas3.top + 2, com.quavovia.Roshan.MainCanvas3.width - 2 - 2, com.quavovia.Roshan.MainCanvas3.areaHeight - 2 - 2 );

            total = 0;
            // Drawing starts scrollOffset above the inner top, so the hidden part of the first
            // entry falls outside the clip.
            curY = com.quavovia.Roshan.MainCanvas3.top + 2 - scrollOffset;
            e = null;

            if ( entries.size() > 0 ) {
                i = firstVisible;
                while ( i <= lastVisible ) {
                    e = (HistoryEntry)entries.elementAt( i );
                    Vector lines = e.entries;

                    // Named entries with images enabled draw the loaded image for their key; when
                    // none is loaded yet, the owner is asked for it and no image is drawn this
                    // frame. Otherwise a fixed image is centred in the iconSize box.
                    if ( e.name != null && owner.imageSettings.enabled ) {
                        Image im = com.quavovia.Roshan.MainCanvas3.loadImage( com.quavovia.Roshan.MainCanvas3.imageKey( e.name ), true );
                        if ( im != null ) {
                            g.drawImage( im, 6, curY + 4, Graphics.LEFT | Graphics.TOP );
                        } else {
                            owner.requestImage( e.name, -1, false );
                        }
                    } else {
                        Image image = com.quavovia.Roshan.GraphicsUtil2.getImage( 132 );
                        g.drawImage( image,
                        6 + com.quavovia.Roshan.MainCanvas3.iconSize / 2 - image.getWidth() / 2,
                        curY + 4 + com.quavovia.Roshan.MainCanvas3.iconSize / 2 - image.getHeight() / 2,
                        Graphics.LEFT | Graphics.TOP );
                    }

                    // print the text for that info
                    for ( j = 0; j < lines.size(); j++ ) {
                        line = (TextLine)lines.elementAt( j );
                        // Line y is relative to the entry top; code 1 is plain text, 2 link text
                        // and 3 the time-ago header.
                        switch ( line.code ) {
                            case 1:        // regular text
                                g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
                                g.setColor( com.quavovia.Roshan.GraphicsUtil2.getColor( 108 ) );
                                g.drawString( line.text, line.priority, curY + line.length,
                                Graphics.LEFT | Graphics.TOP );
                                break;
                            case 2:        // link
                                g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL ) );
                                g.setColor( com.quavovia.Roshan.GraphicsUtil2.getColor( 109 ) );
                                // On the selected entry, link lines whose index lies in the
                                // selected LinkRange get a filled box one row high behind them and
                                // a different text color.
                                if ( i == selectedEntry ) {
                                    LinkRange lr = (LinkRange)e.items.elementAt( this.selectedLink );
                                    if ( j >= lr.start && j <= lr.end ) {
                                        // this is it
                                        g.setColor( com.quavovia.Roshan.GraphicsUtil2.getColor( 111 ) );
                                        g.fillRect( line.priority, curY + line.length, font.stringWidth( line.text ), lineHeight );
                                        g.setColor( com.quavovia.Roshan.GraphicsUtil2.getColor( 110 ) );
                                    }
                                }
                                g.drawString( line.text, line.priority, curY + line.length,
                                Graphics.LEFT | Graphics.TOP );
                                break;
                            case 3:        // time-ago label
                                g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
                                g.setColor( com.quavovia.Roshan.GraphicsUtil2.getColor( 107 ) );
                                g.drawString( line.text, line.priority, curY + line.length,
                                Graphics.LEFT | Graphics.TOP );
                                break;
                        }
                    }

                    // total sums the drawn heights, which the down-arrow test uses to tell whether
                    // the last entry overflows the view.
                    total += e.count;
                    curY += e.count;

                    // A dotted separator runs along the entry's bottom, with short solid ticks at
                    // both frame edges.
                    g.setStrokeStyle( Graphics.DOTTED );
                    g.setColor( com.quavovia.Roshan.GraphicsUtil2.getColor( 125 ) );
                    g.drawLine( 2, curY - 1, com.quavovia.Roshan.MainCanvas3.width - 2 - 2, curY - 1 );
                    g.setStrokeStyle( Graphics.SOLID );
                    g.setColor( com.quavovia.Roshan.GraphicsUtil2.getColor( 124 ) );
                    g.drawLine( 2, curY - 2, 2, curY );
                    g.drawLine( com.quavovia.Roshan.MainCanvas3.width - 2 - 1, curY - 2, com.quavovia.Roshan.MainCanvas3.width - 2 - 1, curY );

                    i++;
                }

                // Up arrow when anything lies above: an earlier entry or a scrolled first entry.
                if ( firstVisible != 0 || ( firstVisible == 0 && scrollOffset != 0 ) ) {
                    com.quavovia.Roshan.GraphicsUtil2.drawUpArrow( g, com.quavovia.Roshan.MainCanvas3.width - 2 - 12, com.quavovia.Roshan.MainCanvas3.top + 2 );
                }
                // Down arrow when entries lie below the window, or the drawn heights less the
                // scroll exceed viewHeight.
                if ( lastVisible < entries.size() - 1 ||
                ( lastVisible == entries.size() - 1 && total - scrollOffset > viewHeight ) ) {
                    com.quavovia.Roshan.GraphicsUtil2.drawDownArrow( g, com.quavovia.Roshan.MainCanvas3.width - 2 - 12, com.quavovia.Roshan.MainCanvas3.height - 2 - 12 );
                }
            } else {
                // Empty list: a single message is drawn at the inner top.
                g.setColor( com.quavovia.Roshan.GraphicsUtil2.getColor( 48 ) );
                g.drawString( com.quavovia.Roshan.GraphicsUtil2.getString( 209 ), 2 + 2, com.quavovia.Roshan.MainCanvas3.top + 2 - scrollOffset,
                Graphics.LEFT | Graphics.TOP );
            }

            com.quavovia.Roshan.GraphicsUtil2.clearFrame( g, 0, com.quavovia.Roshan.MainCanvas3.top, 2, com.quavovia.Roshan.MainCanvas3.width, com.quavovia.Roshan.MainCanvas3.areaHeight );
        }
    }



    /**
     * Repeats the static initializer, re-deriving contentWidth, viewHeight, yesterdayText and font
     * from the canvas; lineHeight, textWidth and leftMargin are set only by the constructor.
     */
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded( "cq" );
        contentWidth = com.quavovia.Roshan.MainCanvas3.width - 2 - 2;
        viewHeight = com.quavovia.Roshan.MainCanvas3.height - com.quavovia.Roshan.MainCanvas3.top - 2 - 2;
        com.quavovia.Roshan.GraphicsUtil2.getString( 186 );
        com.quavovia.Roshan.GraphicsUtil2.getString( 142 );
        yesterdayText = com.quavovia.Roshan.GraphicsUtil2.getString( 335 );
        com.quavovia.Roshan.GraphicsUtil2.getString( 89 );
        font = com.quavovia.Roshan.MainCanvas3.theme.getFont();
        Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL );
    }

    /**
     * Resets every static layout field to 0 or null; until staticClinitSuperClone and a
     * constructor run again, font is null, so layout and paint would throw on their first
     * stringWidth call.
     */
    public static void staticSuperCleaningRoutine()
    {
        contentWidth = 0;
        viewHeight = 0;
        lineHeight = 0;
        textWidth = 0;
        leftMargin = 0;
        yesterdayText = null;
        font = null;
    }
}
