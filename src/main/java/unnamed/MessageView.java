/*
 * Keeps a list of chat messages, each laid out as TextPiece entries with offsets relative to the
 * message, and paints the visible slice in a scrolling panel with link selection. addMessage
 * splits incoming HTML into tags and text, word-wraps the text, records each anchor as a Link
 * of line indices, and inserts the message so the list stays newest first. The viewport is the
 * triple firstVisible, lastVisible and scrollOffset: updateLastVisible fills forward from the
 * first message, updateFirstVisible fills backward from the last. Age labels are rebuilt by
 * relayout at most once a minute, from addMessage or paint, and moveNext/movePrevious walk the
 * selection across links and messages.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.quavovia.Roshan.GraphicsUtil;
import com.quavovia.Roshan.HtmlSplitter;
import com.quavovia.Roshan.MainCanvas;
import calrarel.CalraRel;

/**
 * Window for chat messages
 */
public final class MessageView
{

	/**
	 * Time of the last relayout; isStale measures against it, and only relayout resets it.
	 */
	private long lastRefresh = System.currentTimeMillis();
	
	private MainCanvas owner;

	/**
	 * Index into messages, -1 while nothing is selected; selectedLink indexes the Link list
	 * of that message.
	 */
	public int selectedMessage;

	private int selectedLink;
	/**
	 * Both stay -1 until the first message arrives; paint only rebuilds labels once firstVisible
	 * is at least 0.
	 */
	private int firstVisible = -1;
	private int lastVisible = -1;

	/**
	 * Pixels of the firstVisible message hidden above the top edge of the viewport.
	 */
	private int scrollOffset;

	/**
	 * Layout metrics are static and shared by every instance: w and h come from the screen in the
	 * static initializer, the line metrics from the constructor.
	 */
	private static int w;
	private static int h;
	private static int lineHeight;
	private static int lineWidth;
	private static int lineOffset;

	private static String labelOlder;

	private static Font font;

	/**
	 * Ordered by descending timestamp, so index 0 is the newest; also the lock object for
	 * getSelectedLink and paint.
	 */
	private Vector messages = new Vector();

	static {
		CalraRel.classLoaded("fs");

		// Two pixels of border on each side are removed; h is the viewport height the visibility
		// walks fill.
		w = MainCanvas.screenWidth - 4;
		h = MainCanvas.screenHeight - MainCanvas.contentTop - 4;

		GraphicsUtil.getLocalizedString(186);
		GraphicsUtil.getLocalizedString(142);
		labelOlder = GraphicsUtil.getLocalizedString(335);
		GraphicsUtil.getLocalizedString(89);

		font = MainCanvas.fontSource.getFont();
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
	}

	/**
	 * Creates view for chat messages
	 */
	public MessageView(MainCanvas owner)
	{
		this.owner = owner;
		selectedMessage = -1;
		selectedLink = 0;
		scrollOffset = 0;
		// Text sits right of the avatar column: with avatarSize 32 and w 236, lineWidth is 192 and
		// text starts at x 42.
		lineHeight = MainCanvas.fontHeight + 6;
		lineWidth = w - 12 - MainCanvas.iconSize;
		lineOffset = 10 + MainCanvas.iconSize;

		messages = new Vector();
	}

	/**
	 * Converts an age into an absolute timestamp; for 90 seconds it returns now minus 90000 ms.
	 */
	public static long timestampSecondsAgo(int seconds)
	{
		return System.currentTimeMillis() - (seconds * 1000L);
	}

	/**
	 * Buckets the elapsed seconds: under 60 gives "< 1" in string 186, under an hour whole minutes
	 * in 186, under a day whole hours in 142, under two days labelOlder, otherwise whole days in
	 * 89. For 150 seconds this is format 1 with 2 minutes; 5400 seconds is format 2 with 1 hour.
	 */
	private static String formatAge(long timeMs)
	{
		int minSeconds = 60; // messages younger than this get the "< 1" label

		int timeSpent = (int)((System.currentTimeMillis() - timeMs) / 1000);
		int timeSpentMinutes = 0;
		int timeSpentHours = 0;
		int timeSpentDays = 0;
		int format = 0;
		// A timestamp in the future gives a negative elapsed time and also falls to format 0.
		if ((timeSpent > 0) && (timeSpent >= minSeconds))
		{
			if (timeSpent < 60 * 60)
			{
				format = 1;
				timeSpentMinutes = timeSpent / 60;
			}
			else if (timeSpent < 60 * 60 * 24)
			{
				format = 2;
				timeSpentHours = timeSpent / (60 * 60);
			}
			else
			{
				if (timeSpent < 60 * 60 * 24 * 2)
				{
					format = 3;
					timeSpentDays = timeSpent / (60 * 60 * 24);
				}
				else
				{
					format = 4;
					timeSpentDays = timeSpent / (60 * 60 * 24);
				}
			}
		}

		// time to build format strings
		if (format == 0)
		{
			return GraphicsUtil.fillPlaceholder(GraphicsUtil.getLocalizedString(186), "< 1");
		}
		else if (format == 1)
		{
			return GraphicsUtil.fillPlaceholder(GraphicsUtil.getLocalizedString(186), timeSpentMinutes + "");
		}
		else if (format == 2)
		{
			return GraphicsUtil.fillPlaceholder(GraphicsUtil.getLocalizedString(142), timeSpentHours + "");
		}
		else if (format == 3)
		{
			return labelOlder;
		}
		else if (format == 4)
		{
			return GraphicsUtil.fillPlaceholder(GraphicsUtil.getLocalizedString(89), timeSpentDays + "");
		}
		return "-";
	}

	private boolean isStale()
	{
		// Stays true from 60 seconds after the last relayout until relayout runs again.
		if (System.currentTimeMillis() - lastRefresh > 60000) // every 60s
		{
			return true;
		}
		return false;
	}

	/**
	 * Parses an HTML message, wraps its words and adds it to the message
	 * window.
	 */
	public final void addMessage(int type, byte popup, String name, String message)
	{
		// The first TextPiece is always the kind 3 time label at (lineOffset, 4); wrapped text and
		// link lines follow in reading order.
		String href = null;
		boolean insideAnchor = false;
		String token = "";

		HistoryEntry chatMessage = new HistoryEntry(name, type, popup);
		// The type argument is used as the age in seconds.
		chatMessage.time = timestampSecondsAgo(type);

		Vector links = new Vector();
		Link ur = null;
		// x and y are the pen position inside the message; the local w, which hides the static
		// field, is the width already used on the current row.
		int x = MessageView.lineOffset;
		int y = 4;
		int w = 0;

		Vector pieces = HtmlSplitter.split(message);

		Vector lines = new Vector();

		String timeLabel = formatAge(chatMessage.time) + ":";

		// cached so relayout can tell when the label has changed
		chatMessage.text = timeLabel;

		// kind 3 is the time label
		TextPiece tl = new TextPiece(3, timeLabel);
		tl.y = y;
		tl.x = x;
		lines.addElement(tl);

		// Starting w at the label width lets the first word continue on the label's row.
		w = MessageView.font.stringWidth(timeLabel);
		x = MessageView.lineOffset + w;

		for (int tos = 0; tos < pieces.size(); tos++)
		{
			String piece = pieces.elementAt(tos).toString();

			// HtmlSplitter yields tags and text runs; a piece starting with "<a" opens an anchor.
			if (piece.startsWith("<a"))
			{
				insideAnchor = true;
				tl = new TextPiece(2, null);
				Vector as = PageView.parseAttributes(piece);
				for (int t = 0; t < as.size(); t++)
				{
					String argument = (String) as.elementAt(t);
					if (argument.toLowerCase().startsWith("href="))
					{
						// Drops the six characters of the href= prefix and opening quote plus the
						// closing quote, so href="x.html" yields x.html.
						href = argument.substring(6, argument.length() - 1);
					}
				}
				// The range starts at the index of the next line to be added, so it covers only
				// lines produced inside the anchor.
				ur = new Link(lines.size(), lines.size());
				ur.url = href;
			}
			else if (piece.equals("</a>"))
			{
				// The range ends at the last line added; a "</a>" with no preceding "<a" finds ur
				// null and throws NullPointerException.
				ur.lastElement = lines.size() - 1;
				links.addElement(ur);
				ur = null;
				insideAnchor = false;
				href = null;
			}
			else
			{
				// ok, time to wrap text in here
				piece = piece.trim();

				// split to words first
				int l = 0;

				// cut to word, too long words break into two (or more)
				// lines
				Vector words = new Vector();

				// Words are split on single spaces; two spaces in a row give an empty word.
				int spao = 0;
				while ((l = piece.indexOf(" ", spao)) > 0)
				{
					words.addElement(piece.substring(spao, l));
					spao = l + 1;
				}
				// last part
				if (l == -1)
				{
					// The text was trimmed, so a space is never found at index 0 and the loop
					// always ends with l at -1, making this branch run every time.
					words.addElement(piece.substring(spao, piece.length()));

					// kind 2 is link text, kind 1 plain text
					for (int a = 0; a < words.size(); a++)
					{
						// Each word takes one of four paths: joins the current row, starts an
						// empty row, is broken across rows, or flushes the pending token and opens
						// a new row.
						int wl = MessageView.font.stringWidth(words.elementAt(a).toString());

						// fits to one line
						if ((w > 0)
							&& (wl + MessageView.font.stringWidth(" ") <= MessageView.lineWidth - w))
						{
							// x equals lineOffset + w only right after the label or a flushed
							// token, when the token is empty, so the word gets no leading space
							// and x moves one space past the text before it.
							if (x == w + MessageView.lineOffset)
							{
								token = token.concat(words.elementAt(a).toString());
								x += MessageView.font.stringWidth(" ");
							}
							else
							{
								token = token.concat(" " + words.elementAt(a).toString());
							}
							// w grows by the word plus one space.
							w += MessageView.font.stringWidth(" ") + wl;
						}
						// or at least it fits to empty line
						else if ((w == 0) && MessageView.font
								.stringWidth(words.elementAt(a).toString()) <= MessageView.lineWidth)
						{
							token = words.elementAt(a).toString();
							w += wl;
						}
						// doesn't fit any line, so we need to break
						// last word, :(
						else if (MessageView.font.stringWidth(words.elementAt(a).toString()) > MessageView.lineWidth)
						{
							// A word wider than a whole line is cut into character runs that each
							// fill the rest of a row.
							piece = words.elementAt(a).toString();
							do
							{
								// find real length of string which
								// takes up to the rest of line
								int i = 0;
								int p = MessageView.font.stringWidth(token);
								// i counts the leading characters that fit: after the token and a
								// space within lineWidth - w on a used row, or within lineWidth on
								// an empty one.
								while (piece.length() >= i + 1
									&& (((w > 0) && (p + MessageView.font.stringWidth(
											" " + piece.substring(0, i + 1)) <= MessageView.lineWidth
												- w))
										|| ((w == 0) && MessageView.font
												.stringWidth(piece.substring(0, i + 1)) <= MessageView.lineWidth)))
								{
									i++;
								}
								if (w > 0)
								{
									x += MessageView.font.stringWidth(" ");
									tl = new TextPiece(insideAnchor ? 2 : 1,
											token + " " + piece.substring(0, i));
								}
								else
								{
									tl = new TextPiece(insideAnchor ? 2 : 1,
											piece.substring(0, i));
								}
								tl.x = x;
								tl.y = y;
								lines.addElement(tl);
								token = "";
								// The unplaced characters carry over to a fresh row, so x, w and y
								// are reset and advanced.
								piece = piece.substring(i, piece.length());
								// re-init offset / width
								x = MessageView.lineOffset;
								w = 0;
								y += lineHeight;
								// we broke last word, but still
								// looks like it wouldn't fit whole in
								// this line
							} while (MessageView.font.stringWidth(piece) > MessageView.lineWidth);
							// The final tail fits a row and becomes the pending token.
							token = piece;
							w = MessageView.font.stringWidth(token);
						}
						else
						{
							// Reached when the word neither fits the remaining width nor an empty
							// row: the pending token is emitted at the current position and the
							// word opens the next row.
							if (a != 0) // the first word has no pending text to flush
							{
								tl = new TextPiece(insideAnchor ? 2 : 1, token);
								tl.x = x;
								tl.y = y;
								lines.addElement(tl);
							}
							token = words.elementAt(a).toString();
							y += lineHeight;
							x = MessageView.lineOffset;
							w = MessageView.font.stringWidth(token);
						}

						// After the last word of a text run the pending token is emitted, and x
						// moves to lineOffset + w so a following link run continues on the same
						// row.
						if ((token != null) && (token.length() > 0) && (a == words.size() - 1))
						{
							tl = new TextPiece(insideAnchor ? 2 : 1, token);
							tl.x = x;
							tl.y = y;
							lines.addElement(tl);
							x = MessageView.lineOffset + w;
							token = "";
						}
					}
				}
			}
		}
		// pending holds the TextLines, index 0 always being the time label, and items holds the
		// LinkRanges.
		chatMessage.pending = lines;
		chatMessage.items = links;

		// re/calculate line height from this message
		int messageHeight = y + lineHeight + 4;
		if (messageHeight > 8 + MainCanvas.iconSize)
		{
			chatMessage.count = y + lineHeight + 4;
		}
		else
		{
			chatMessage.count = 8 + MainCanvas.iconSize;
		}

		// now we need to add message at proper time
		// since we need to keep sorting: 123, 30, 2, 1
		if (messages.size() != 0)
		{
			// Inserts before the first stored message with an older timestamp; if none is older
			// the message is appended.
			for (int i = 0; i < messages.size(); i++)
			{
				if (chatMessage.time > ((HistoryEntry) messages.elementAt(i)).time)
				{
					// Insertion shifts indices down, so selectedMessage is increased to stay on
					// the same message.
					if (chatMessage.time > ((HistoryEntry) messages.elementAt(firstVisible)).time)
					{
						// newer than the first visible message
						messages.insertElementAt(chatMessage, i);
						if (i <= selectedMessage) selectedMessage++;

						int height = chatMessage.count;

						if (scrollOffset >= height)
						{
							scrollOffset -= height;
						}
						else
						{
							int d = height - scrollOffset;
							// Because height equals chatMessage.count, this works out to
							// scrollOffset unchanged.
							scrollOffset = chatMessage.count - d;
						}
					}
					else
					{
						// add in the middle
						messages.insertElementAt(chatMessage, i);
						if (i <= selectedMessage) selectedMessage++;
					}
					break;
				}

				// we are most old
				if (i == messages.size() - 1)
				{
					// adding to end
					messages.addElement(chatMessage);
					break;
				}

			}
		}
		else
		{
			// The first message resets the viewport to the top.
			messages.addElement(chatMessage);
			scrollOffset = 0;
			lastVisible = firstVisible = 0;
		}

		// Insertion can change which messages fill the window.
		updateLastVisible();

		if (isStale()) // we need to re-calculate time labels
		{
			relayout();
		}

		// drop over limit messages
		int l = MainCanvas.maxMessages > 0 ? MainCanvas.maxMessages : 10;
		if (messages.size() > l)
		{
			if (selectedMessage == messages.size() - 1)
			{
				selectedMessage--;
				selectedLink = 0;
			}
			// When the oldest message is on screen, the view is re-anchored to end at the
			// selection, or at the second oldest message when nothing is selected, and nothing
			// is removed in this call; otherwise the oldest message is dropped.
			if (lastVisible == messages.size() - 1)
			{
				lastVisible = selectedMessage != -1 ? selectedMessage : messages.size() - 2;
				updateFirstVisible();
			}
			else
			{
				messages.removeElementAt(messages.size() - 1);
			}
		}
	}

	/**
	 * Calculates last message visible in view port
	 */
	private void updateLastVisible()
	{
		// window size
		int totalCount = 0;

		// calculate which message will be visible
		for (int i = firstVisible; i < messages.size(); i++)
		{
			if (((HistoryEntry) messages.elementAt(i)).count - scrollOffset + totalCount >= h)
			{
				// whole window is now filled
				lastVisible = i;
				break;
			}

			totalCount += ((HistoryEntry) messages.elementAt(i)).count;

			if (i == messages.size() - 1)
			{
				lastVisible = i;
				break;
			}
		}
	}

	/**
	 * Calculates first visible message and scroll offset so that the view
	 * ends with the last visible message
	 */
	private void updateFirstVisible()
	{
		// window size
		int totalCount = 0;

		// calculate which message will be first
		for (int i = lastVisible; i >= 0; i--)
		{
			if (((HistoryEntry) messages.elementAt(i)).count + totalCount >= h)
			{
				// whole window is now filled
				scrollOffset = ((HistoryEntry) messages.elementAt(i)).count + totalCount - h;
				firstVisible = i;
				break;
			}

			totalCount += ((HistoryEntry) messages.elementAt(i)).count;

			if (i == 0)
			{
				scrollOffset = 0;
				firstVisible = i;
				break;
			}
		}
	}

	/**
	 * Only messages whose label text changed are touched; afterwards visibility is recomputed and
	 * lastRefresh is reset, clearing isStale for a minute.
	 */
	private void relayout()
	{
		HistoryEntry message = null;
		Vector lines = null;
		String labelWithColon = null;
		int iw = 0;

		// loop through all messages
		for (int i = 0; i < messages.size(); i++)
		{
			message = (HistoryEntry) messages.elementAt(i);
			lines = message.pending;

			labelWithColon = formatAge(message.time) + ":";
			if (!labelWithColon.equals(message.text))
			{
				// label doesn't match to cached width and we must
				// re-format whole line to place label at proper place
				iw = MessageView.font.stringWidth(labelWithColon);
				// t starts as the label width plus one space and adds each following line until
				// the first line whose y differs from the label's.
				int t = iw + MessageView.font.stringWidth(" ");

				message.text = labelWithColon;
				TextPiece line = (TextPiece) lines.elementAt(0);
				line.text = message.text;
				int labelY = line.y;
				// measure the first row: the label plus the lines
				// sharing its row
				for (int s = 1; s < lines.size(); s++)
				{
					line = (TextPiece) lines.elementAt(s);
					if (line.y != labelY)
					{
						break;
					}
					t += MessageView.font.stringWidth(line.text);
				}

				int sx = MessageView.lineOffset;
				int y = 0;

				// When the total exceeds lineWidth, the label keeps its row alone: the lines that
				// shared it start a new row at lineOffset, every later line moves a row down, and
				// count grows to the new last row.
				if (t > MessageView.lineWidth)
				{
					for (int s = 1; s < lines.size(); s++)
					{
						line = (TextPiece) lines.elementAt(s);
						if (line.y == labelY)
						{
							line.x = sx;
							sx += MessageView.font.stringWidth(line.text) + MessageView.font.stringWidth(" ");
						}
						line.y += lineHeight;
					}
					y = ((TextPiece) lines.lastElement()).y + lineHeight + 4;
					message.count = y > 8 + MainCanvas.iconSize ? y : 8 + MainCanvas.iconSize;
				}
				else
				{
					// Otherwise the lines on the label's row are placed left to right from
					// lineOffset, a space width apart.
					for (int s = 0; s < lines.size(); s++)
					{
						line = (TextPiece) lines.elementAt(s);
						if (line.y != labelY)
						{
							break;
						}
						line.x = sx;
						sx += MessageView.font.stringWidth(line.text) + MessageView.font.stringWidth(" ");
					}
				}
			}
		}

		updateLastVisible();

		lastRefresh = System.currentTimeMillis();
	}

	/**
	 * An empty list or no selection returns false; messages strictly between first and last are
	 * visible, the first only when unscrolled, the last only when the summed heights fit
	 * contentHeight - 4.
	 */
	private boolean isMessageVisible(int messageNumber)
	{
		HistoryEntry message = null;
		if (messages.size() > 0)
		{
			// when there is no selection, then we fail
			if (messageNumber == -1)
			{
				return false;
			}

			// simply in middle and any link inside message is
			// visible, no discussion
			if ((messageNumber > firstVisible) && (messageNumber < lastVisible))
			{
				return true;
			}
			else if ((messageNumber == firstVisible) && (scrollOffset == 0))
			{
				// message is first visible, and any select link is
				// visible
				return true;
			}
			else if (messageNumber == lastVisible)
			{
				// measure size
				int s = -scrollOffset;
				// Sums the heights of the visible messages, starting from minus scrollOffset.
				for (int i = firstVisible; i <= lastVisible; i++)
				{
					message = (HistoryEntry) messages.elementAt(i);
					s += message.count;
				}
				// visible only if the content fits the view height
				if (s > MainCanvas.contentHeight - 4)
				{
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Move selection cursor to next link
	 */
	public final boolean moveNext()
	{
		// Returns true when the selection or scroll changed, false on an empty list or at the last
		// link of the last message.
		if (messages.size() > 0)
		{
			// we will try to make message visible
			if (selectedMessage == -1)
			{
				// The first press selects the top message and scrolls back to the top.
				selectedMessage = scrollOffset = firstVisible = 0;
				selectedLink = 0;
				// we need to recalculate visibility in any case
				updateLastVisible();

				return true;
			}
			else
			{
				if (isMessageVisible(selectedMessage))
				{
					// A message with no links gives a limit of -1, so the selection goes straight
					// to the next message.
					if (selectedLink < ((HistoryEntry) messages.elementAt(selectedMessage)).items
							.size() - 1)
					{
						selectedLink++;
						return true;
					}
					else
					{
						// last message, there is no more messages -
						// we can leave it where it is
						if (selectedMessage == messages.size() - 1)
						{
							return false;
						}

						// move to next message, first link
						selectedMessage++;
						selectedLink = 0;
						// An off-screen new selection is scrolled into view at the bottom of the
						// window.
						if (!isMessageVisible(selectedMessage))
						{
							lastVisible = selectedMessage;
							updateFirstVisible();

						}
						return true;
					}
				}
				else
				{
					// scroll so that the view ends with the selected
					// message
					lastVisible = selectedMessage;
					updateFirstVisible();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Move selection cursor to previous link
	 */
	public final boolean movePrevious()
	{
		// When stepping back into the previous message, selectedLink becomes its last link index,
		// or -1 if it has none.
		if (messages.size() > 0 && (selectedMessage != -1)) // nothing
															// will
															// change
		{

			if (isMessageVisible(selectedMessage))
			{
				if (selectedLink > 0)
				{
					selectedLink--;
					return true;
				}

				// move to previous message, last link
				else
				{
					if (selectedMessage == 0)
					{
						// can't move to previous link, we are on top
						return false;
					}

					selectedMessage--;
					selectedLink = ((HistoryEntry) messages.elementAt(selectedMessage)).items
							.size() - 1;
					if (!isMessageVisible(selectedMessage))
					{
						// The newly selected message is placed at the top of the view, unscrolled.
						firstVisible = selectedMessage;
						scrollOffset = 0;
						updateLastVisible();

					}
					return true;
				}
			}
			else
			{
				// scroll so that the view ends with the selected message
				lastVisible = selectedMessage;
				updateFirstVisible();
				return true;
			}
		}
		return false;
	}

	/**
	 * @return URL of currently selected link.
	 */
	public final String getSelectedLink()
	{
		// Locks the list like paint; requires a selected message with a valid link index,
		// otherwise elementAt throws ArrayIndexOutOfBoundsException.
		synchronized (messages)
		{
			HistoryEntry msg = null;
			Link r = null;

			msg = (HistoryEntry) messages.elementAt(selectedMessage);
			r = (Link) msg.items.elementAt(selectedLink);
			return r.url;
		}
	}

	/**
	 * Paints message window
	 */
	public final void paint(Graphics graphics)
	{
		// Runs under the list lock so layout and drawing see one consistent message list.
		synchronized (messages)
		{

			HistoryEntry message = null;

			if (isStale()) // we need to re-calculate time labels
			{
				if (firstVisible >= 0)
				{
					boolean refreshTimeBug = false;
					// The first visible label is kept to compare its length after relayout.
					String oldLabelWidth = ((HistoryEntry) messages.elementAt(firstVisible)).text;
					relayout();
					if (messages.size() > 0)
					{
						String newLabelWidth = ((HistoryEntry) messages.elementAt(firstVisible)).text;
						if (oldLabelWidth.length() != newLabelWidth.length())
						{
							refreshTimeBug = true;
						}
					}

					if (refreshTimeBug)
					{
						// Reflows every message: fx is the width used on the current row; a line
						// that does not fit goes one row below the previous line, otherwise it
						// follows at fx plus a space.
						int fx = 0;
						int fy = 0;
						Vector lines = null;
						for (int i = 0; i < messages.size(); i++)
						{
							fx = 0;
							lines = ((HistoryEntry) messages.elementAt(i)).pending;
							for (int s = 0; s < lines.size(); s++)
							{
								TextPiece line = (TextPiece) lines.elementAt(s);
								int sw = font.stringWidth(line.text);
								if (sw > lineWidth - fx)
								{
									fx = 0;
									line.x = lineOffset + font.stringWidth(" ");
									line.y = ((TextPiece) lines.elementAt(s - 1)).y
											+ lineHeight;
								}
								else
								{
									line.x = lineOffset + fx + font.stringWidth(" ");
									if (s > 0)
									{
										line.y = ((TextPiece) lines.elementAt(s - 1)).y;
									}
								}
								fx += font.stringWidth(line.text + " ");
							}
							int s = lines.size();
							// Height is the span from first to last line plus lineHeight and 8, at
							// least the avatar box plus 8; a span of 36 with lineHeight 18 gives
							// 62.
							fy = ((TextPiece) lines.elementAt(s - 1)).y - ((TextPiece) lines.elementAt(0)).y;
							int lh = 8 + fy + lineHeight;

							int h = 8 + MainCanvas.iconSize;
							if (lh > h)
							{
								((HistoryEntry) messages.elementAt(i)).count = lh;
							}
							else
							{
								((HistoryEntry) messages.elementAt(i)).count = h;
							}
						}
					}
				}
			}

			Vector lines = null;
			TextPiece line = null;

			// Clipping to the panel interior keeps the partly scrolled first and last messages
			// inside the border.
			GraphicsUtil.drawFrameBackground(graphics, 0, MainCanvas.contentTop, 2, MainCanvas.screenWidth,
					MainCanvas.contentHeight);
			graphics.setClip(2, MainCanvas.contentTop + 2, MainCanvas.screenWidth - 4,
					MainCanvas.contentHeight - 4);
			int totalCount = 0;
			// y is the top of the current message on screen, starting scrollOffset above the panel
			// so the hidden part is clipped.
			int y = MainCanvas.contentTop + 2 - scrollOffset;

			// if we have any messages
			if (messages.size() > 0)
			{
				for (int i = firstVisible; i <= lastVisible; i++)
				{
					message = (HistoryEntry) messages.elementAt(i);
					Image avatar = null;

					lines = message.pending;

					if ((message.name != null) && owner.settings.checked)
					{
						String hash = MainCanvas.imageKey(message.name);

						// A missing avatar is requested and the slot stays empty for this frame.
						if ((avatar = MainCanvas.cachedImage(hash, true)) != null)
						{
							graphics.drawImage(avatar, 6, y + 4, Graphics.LEFT
									| Graphics.TOP);
						}
						else
						{
							owner.requestImage(message.name, -1, false);
						}
					}
					else
					{
						// default avatar, centred in the avatar box
						avatar = GraphicsUtil.loadImage(132);
						graphics.drawImage(avatar, 6 + MainCanvas.iconSize / 2
								- avatar.getWidth() / 2, y + 4 + MainCanvas.iconSize / 2
								- avatar.getHeight() / 2, Graphics.LEFT
								| Graphics.TOP);
					}

					for (int s = 0; s < lines.size(); s++)
					{
						line = (TextPiece) lines.elementAt(s);
						switch (line.kind)
						{
							case 1: // plain text
								graphics.setFont(Font.getFont(
										Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
								graphics.setColor(GraphicsUtil.getResourceInt(108));
								graphics.drawString(line.text, line.x, y + line.y,
										Graphics.LEFT | Graphics.TOP);
								break;

							case 2: // link
								graphics.setFont(Font.getFont(
										Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
								graphics.setColor(GraphicsUtil.getResourceInt(109));

								if (i == selectedMessage)
								{

									Link range = (Link) message.items.elementAt(selectedLink);

									if ((s >= range.firstElement) && (s <= range.lastElement))
									{
										graphics.setColor(GraphicsUtil.getResourceInt(111));
										graphics.fillRect(line.x, y + line.y,
												font.stringWidth(line.text), lineHeight);
										graphics.setColor(GraphicsUtil.getResourceInt(110));
									}
								}
								graphics.drawString(line.text, line.x, y + line.y,
										Graphics.LEFT | Graphics.TOP);
								break;

							case 3: // time label
								graphics.setFont(Font.getFont(
										Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
								graphics.setColor(GraphicsUtil.getResourceInt(107));
								graphics.drawString(line.text, line.x, y + line.y,
										Graphics.LEFT | Graphics.TOP);
								break;
							default:
								break;
						}
					}

					// totalCount feeds the down-arrow test below.
					totalCount += message.count;
					y += message.count;

					// Each message ends with a dotted separator and short vertical ticks at both
					// edges.
					graphics.setStrokeStyle(Graphics.DOTTED);
					graphics.setColor(GraphicsUtil.getResourceInt(125));
					graphics
							.drawLine(2, y - 1, MainCanvas.screenWidth - 4, y - 1);
					graphics.setStrokeStyle(Graphics.SOLID);

					graphics.setColor(GraphicsUtil.getResourceInt(124));
					graphics.drawLine(2, y - 2, 2, y);
					graphics
							.drawLine(MainCanvas.screenWidth - 2 - 1, y - 2, MainCanvas.screenWidth - 2
									- 1, y);
				}

				// arrows
				if ((firstVisible != 0) || ((firstVisible == 0) && (scrollOffset != 0)))
				{
					// Drawn when content lies above the viewport: earlier messages, or a scrolled
					// first message.
					GraphicsUtil.drawStatusIcon(graphics, MainCanvas.screenWidth - 2 - 12, MainCanvas.contentTop + 2);
				}

				if ((lastVisible < messages.size() - 1)
						|| ((lastVisible == messages.size() - 1) && ((totalCount
								- scrollOffset > MessageView.h))))
				{
					// Drawn when later messages exist or the drawn content is taller than the
					// viewport.
					GraphicsUtil.drawStatusIconAlt(graphics, MainCanvas.screenWidth - 2 - 12, MainCanvas.screenHeight - 2 - 12);
				}

			}
			else
			{
				// print this when nothing was to be displayed instead
				graphics.setColor(GraphicsUtil.getResourceInt(48));
				// An empty list shows a placeholder string in place of messages.
				graphics.drawString(GraphicsUtil.getLocalizedString(209), 4, MainCanvas.contentTop + 2 - scrollOffset,
						Graphics.LEFT | Graphics.TOP);
			}

			// Uses the same geometry as openPanel.
			GraphicsUtil.drawCornerMarks(graphics, 0, MainCanvas.contentTop, 2, MainCanvas.screenWidth,
					MainCanvas.contentHeight);
		}
	}

	/**
	 * Repeats the static initializer, restoring w, h, labelOlder and font; lineHeight, lineWidth
	 * and lineOffset are set again only by constructing a MessageView.
	 */
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("fs");

		w = MainCanvas.screenWidth - 4;
		h = MainCanvas.screenHeight - MainCanvas.contentTop - 4;

		GraphicsUtil.getLocalizedString(186);
		GraphicsUtil.getLocalizedString(142);
		labelOlder = GraphicsUtil.getLocalizedString(335);
		GraphicsUtil.getLocalizedString(89);

		font = MainCanvas.fontSource.getFont();
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);

	}

	/**
	 * Clears the static state; font is null afterwards, so addMessage and paint need the static
	 * state restored before use.
	 */
	public static void staticSuperCleaningRoutine()
	{
		w = 0;
		h = 0;
		lineHeight = 0;
		lineWidth = 0;
		lineOffset = 0;
		labelOlder = null;
		font = null;
	}

}
