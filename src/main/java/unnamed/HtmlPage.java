/*
 * Turns a page held as one tag or text fragment per entry of rawLines into a flat list of
 * positioned PageItem objects, then paints, scrolls and activates that list on a small canvas.
 * layoutPage reads and empties rawLines in one pass, keeping a running pen position and the
 * current font and colour in the Graphics object. Alongside the items it fills the shared links,
 * forms, images, selectionRects and menus vectors. Images are fetched one at a time: layoutPage
 * asks the loader for the first one, and each onImageLoaded call stores the result and asks for
 * the next. paint draws the slice between scrollY and scrollEnd, while the paging and line-scroll
 * methods move that window and the selected link, and activate acts on the selected link. Most
 * page state is static, so constructing an HtmlPage replaces the collections of the previous page.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Page collections, the selected link and layout metrics are static and shared by every instance;
 * scroll position, background and the animation timer belong to the instance.
 */
public final class HtmlPage {
	/**
	 * Created by start and cleared by stop; paint calls start again when animating is set but no
	 * timer exists.
	 */
	private Timer refreshTimer = null;
	/**
	 * Task given to refreshTimer by start, and cancelled together with it in stop.
	 */
	private com.quavovia.Roshan.PeriodicTask refreshTask = null;
	private static Font font;
	/**
	 * Screen metrics in pixels, set in the static initializer; maxContentWidth is rebuilt by
	 * layoutPage from image widths.
	 */
	private static int footerHeight, contentWidth, viewportHeight, contentY, maxContentWidth;
	public static int visibleLineCount;
	/**
	 * scrollY and scrollEnd are the top and bottom of the visible window in content coordinates,
	 * where content row 0 is drawn at screen y contentY; contentHeight is the laid-out page
	 * height; cursorFrame cycles through the busy icon frames 28 to 31.
	 */
	private int scrollY = 0, scrollEnd = 0, spareValue = 0, contentHeight = 0, cursorFrame;
	/**
	 * Fractions of viewportHeight used by the line-scroll methods to decide whether moving the
	 * selection also scrolls: back is two fifths of the viewport, forward is three fifths.
	 */
	private static int scrollBackMargin, scrollForwardMargin;
	/**
	 * selectedIndex indexes links, with -1 meaning no selection; lineSpacing is the row height
	 * used for form controls.
	 */
	public static int selectedIndex, lineSpacing;
	public static String pageTitle, statusText;
	private int bgColor = 0x00FFFFFF;
	private Image backgroundImage;
	private boolean backgroundStretched = false;
	/**
	 * One trimmed or untrimmed tag or text fragment per element; layoutPage sets each element to
	 * null as it reads it.
	 */
	public static Vector rawLines;
	/**
	 * Link ranges of item indices, in the order their closing tags were met; selectedIndex points
	 * into this vector.
	 */
	private static Vector links;
	/**
	 * Queue of PendingImage entries: attribute 1 holds the URL, and attribute 2 holds the target
	 * item index, or -1 for the page background.
	 */
	private static Vector images;
	/**
	 * Laid-out items in the order they were produced; paint stops scanning at the first item whose
	 * top is below scrollEnd, so later items are expected to lie lower on the page.
	 */
	public static Vector items;
	/**
	 * Form being collected between a form start tag and its closing tag, or null outside a form;
	 * controls register their item index with it.
	 */
	private static FormRequestBuilder currentForm;
	/**
	 * Completed forms, appended at each closing form tag; a submit item's index field points here.
	 */
	private static Vector forms;
	/**
	 * Background fills for text inside a div that has a background colour; each Range keeps its
	 * colour in kind.
	 */
	private static Vector selectionRects;
	private com.quavovia.Roshan.Animator host;
	private com.quavovia.Roshan.ImageLoader imageLoader;
	public boolean animating = false, repeating = false;
	/**
	 * Base used to resolve relative link and form action addresses during layout.
	 */
	public static String baseUrl;
	/**
	 * Navigation stack of two-element String arrays holding a title and a URL.
	 */
	public static Vector history;
	public static ScrollList currentMenu;
	public static Vector menus;
	/**
	 * Set by a style tag carrying a midletTheme attribute; switches text, link and selection
	 * colours to theme colours and the background to a themed panel.
	 */
	private boolean midletThemeEnabled = false;

	static {
		CalraRel.classLoaded("cb");
		// footerHeight is the canvas font height plus 2, the height of the status strip drawn by
		// paint.
		footerHeight = (font = com.quavovia.Roshan.Animator.canvas.getFont()).getHeight() + 2;
		// Leaves a 4-pixel margin on each side, so a 240-pixel screen gives a contentWidth of 232.
		contentWidth = com.quavovia.Roshan.Animator.screenWidth - 4 - 4;
		// Visible content height below the header; layoutPage later recomputes it with 2 in place
		// of 4.
		viewportHeight = com.quavovia.Roshan.Animator.screenHeight - com.quavovia.Roshan.Animator.headerHeight - 4;
		// Screen y at which content row 0 is drawn, just below the header.
		contentY = com.quavovia.Roshan.Animator.headerHeight + 2;
		pageTitle = "";
		history = new Vector();
		currentMenu = null;
		menus = null;
	}

	/**
	 * Resets every shared page collection and the selection, so each page needs a new instance
	 * before rawLines is filled and layoutPage runs.
	 */
	public HtmlPage(com.quavovia.Roshan.Animator host, com.quavovia.Roshan.ImageLoader imageLoader) {
		this.cursorFrame = 28;
		this.host = host;
		this.imageLoader = imageLoader;
		rawLines = new Vector();
		links = new Vector();
		selectionRects = new Vector();
		images = new Vector();
		selectedIndex = -1;
		currentForm = null;
		forms = new Vector();
		items = new Vector();
		pageTitle = "";
		// Example: with a 14-pixel font, lineSpacing is 16.
		lineSpacing = HtmlPage.font.getHeight() + 2;
		// Example: with viewportHeight 280 this gives 280 / 5 * 3 = 168, and the next line gives
		// (280 / 5) << 1 = 112.
		scrollForwardMargin = viewportHeight / 5 * 3;
		scrollBackMargin = viewportHeight / 5 << 1;
		// Example: with viewportHeight 280, footerHeight 16 and lineSpacing 16, (280 - 16) / 16 =
		// 16 whole lines fit.
		visibleLineCount = (viewportHeight - footerHeight) / lineSpacing;
	}

	/**
	 * Replaces the history vector, dropping every entry, including the first page that popHistory
	 * otherwise keeps.
	 */
	public static void clearHistory() {
		history = new Vector();
	}

	/**
	 * Splits one tag into its name followed by attribute strings, such as "a" and href="x". Words
	 * are read with Draw.wordAt from index 1 until it returns null. Words accumulate into one
	 * attribute while the running Draw.wordWeight total is odd, and the attribute is emitted once
	 * the total is even. Words left over when the total is still odd at the end are dropped.
	 */
	public static Vector splitAttributes(String value) {
		Vector vector = new Vector(1);
		// Removing the space after "=" keeps name and value in one word. "/>" is turned into ">"
		// before every ">" is removed, so the slash of a self-closing tag disappears too.
		String cleaned = com.quavovia.Roshan.Draw.replace(com.quavovia.Roshan.Draw.replace(com.quavovia.Roshan.Draw.replace(com.quavovia.Roshan.Draw.replace(value, "= ", "="), "<", ""), "/>", ">"), ">", "");
		String attribute = "";
		int weight = 0;
		String word;
		// words are joined into one attribute until the running weight is even again
		for (int n = 1; (word = com.quavovia.Roshan.Draw.wordAt(cleaned, n, ' ', true)) != null; n++) {
			weight += com.quavovia.Roshan.Draw.wordWeight(word);
			if (attribute.length() > 0) {
				attribute = attribute + " " + word;
			} else {
				attribute = word;
			}
			if (weight % 2 == 0) {
				vector.addElement(attribute);
				attribute = "";
			}
		}
		return vector;
	}

	/**
	 * Consumes rawLines and rebuilds items, links, forms, images, menus and selectionRects,
	 * tracking a pen position (cursorX, lineX, lineY) and the current font and colour in graphics.
	 * Each item captures the style in effect when it is created. Scrolling is reset to the top,
	 * the first link is selected, the first image load is started and a full repaint is requested.
	 * Because the lines are nulled as they are read, every run needs freshly filled rawLines.
	 */
	public final void layoutPage(Graphics graphics) {
		// onImageLoaded locks the same vector, so image callbacks wait until the layout is
		// complete.
		synchronized (items) {
			scrollY = 0;
			scrollEnd = 0;
			bgColor = 0x00FFFFFF;
			com.quavovia.Roshan.Animator.imageCount = 0;
			com.quavovia.Roshan.Animator.imageIndex = 0;
			// Only items is cleared here; links, forms, images and selectionRects are created by
			// the constructor and only appended to.
			items.removeAllElements();
			selectedIndex = -1;
			// cursorX is the right edge of the text already placed on the current line, and lineX
			// is where the next text item starts; 4 is the left margin.
			int cursorX = 4;
			int lineX = 4;
			int textColor = 0;
			int spanColor = 0;
			// -1 means no colour was set by the current div.
			int divColor = -1;
			int divBackground = -1;
			int lineY = 0;
			int lineHeight = 0;
			boolean centered = false;
			// floatBottom is the content y where a floating image ends, and floatIndent is the x
			// where text resumes beside it; while lineY is above floatBottom, new lines start at
			// floatIndent.
			int imageHeight = 0;
			int imageWidth = 0;
			int floatBottom = 0;
			int floatIndent = 0;
			String href = null;
			String menuType = "";
			String menuTitle = "";
			String menuLabel = "";
			boolean inSelect = false;
			boolean inLink = false;
			boolean inDiv = false;
			maxContentWidth = 0;
			menus = new Vector();
			midletThemeEnabled = false;
			// MIDP constants: face 64 is proportional, style 0 is plain, size 8 is small. Later
			// calls use style 1 for bold, 2 for italic and 4 for underlined, and size 16 for
			// medium.
			graphics.setFont(Font.getFont(64, 0, 8));
			graphics.setColor(0);
			synchronized (this) {
				// After an html tag, the next line that reaches the general branch is dropped
				// once.
				boolean skipNext = false;
				// While collecting, each text line replaces collectedText, so only the last line
				// between the tags is kept for the title or text area.
				boolean collecting = false;
				String pendingText = "";
				String collectedText = null;
				Link currentLink = null;
				Range range = null;
				currentForm = null;
				ScrollableList selectList = null;
				KeyValue option = null;
				WrappedText textArea = null;

				for (int lineIndex = 0; lineIndex < rawLines.size(); ++lineIndex) {
					String line = (String) rawLines.elementAt(lineIndex);
					// Each entry is released once it has been read.
					rawLines.setElementAt(null, lineIndex);
					String tag;
					if ((tag = line.trim()).length() == 0) {
						continue;
					}
					// Closing structural tags cancel a pending skip; they are otherwise ignored.
					if (tag.endsWith("</html>") || tag.equals("</head>") || tag.equals("</body>") || tag.equals("</style>")) {
						skipNext = false;
					} else if (tag.equals("<html>")) {
						skipNext = true;
					} else if (tag.equals("<title>")) {
						collecting = true;
					} else if (tag.equals("</title>")) {
						// Stays null when no text came between the title tags.
						pageTitle = collectedText;
						collectedText = null;
						collecting = false;
					} else if (tag.equals("</textarea>")) {
						// The text area was created at its opening tag; its collected text becomes
						// the body, and the item is added only now, spanning maxLines rows of
						// lineSpacing.
						textArea.body = collectedText;
						collectedText = null;
						collecting = false;
						// Without an alt attribute, the prompt falls back to the field name.
						if (textArea.hint == null) {
							textArea.hint = textArea.caption;
						}
						PageItem pageItem;
						(pageItem = new PageItem()).area = textArea;
						// Item kinds used by paint and activate: 1 text, 7 link text, 2 submit or
						// reset button, 3 checkbox, 4 text or password input, 5 image, 6 select
						// list, 8 text area.
						pageItem.kind = 8;
						pageItem.x1 = 2;
						pageItem.y1 = lineY;
						pageItem.x2 = textArea.lineWidth + 2;
						pageItem.y2 = lineY + textArea.maxLines * lineSpacing;
						items.addElement(pageItem);
						lineY += textArea.maxLines * lineSpacing;
						textArea = null;
					} else if (tag.equals("<b>") || tag.equals("<strong>") || tag.equals("<em>")) {
						graphics.setFont(Font.getFont(64, 1, 8));
					} else if (tag.equals("<big>")) {
						graphics.setFont(Font.getFont(64, 1, 16));
					} else if (tag.equals("<u>")) {
						graphics.setFont(Font.getFont(64, 4, 8));
					} else if (tag.equals("</u>") || tag.equals("</i>") || tag.equals("</b>") || tag.equals("</big>") || tag.equals("</small>") || tag.equals("<small>") || tag.equals("</strong>") || tag.equals("</em>")) {
						if (inDiv && divColor != -1) {
							graphics.setColor(divColor);
						} else {
							graphics.setColor(textColor);
						}
						graphics.setFont(Font.getFont(64, 0, 8));
					} else if (tag.equals("<i>")) {
						graphics.setFont(Font.getFont(64, 2, 8));
					} else if (tag.equals("<center>")) {
						centered = true;
					} else if (tag.equals("</center>")) {
						// Walks back over text items on the current line and shifts each by half
						// the unused width; with contentWidth 232 and cursorX 132 each moves right
						// by 50.
						for (int n = items.size() - 1; centered && n >= 0 && (((PageItem) items.elementAt(n)).kind == 1 || ((PageItem) items.elementAt(n)).kind == 7) && ((PageItem) items.elementAt(n)).y1 == lineY; --n) {
							((PageItem) items.elementAt(n)).x1 += (contentWidth - cursorX) / 2;
						}
						centered = false;
					} else if (tag.equals("</form>")) {
						// Appended even when no form start tag was seen, in which case the entry
						// is null.
						forms.addElement(currentForm);
						currentForm = null;
					} else if (tag.equals("</div>")) {
						inDiv = false;
						divBackground = -1;
						divColor = -1;
						graphics.setColor(textColor);
					} else if (tag.equals("</p>")) {
						// Starts a new block at the left margin, below whichever is lower: the
						// current line or a floating image.
						lineX = 4;
						cursorX = 4;
						lineY = floatBottom > 0 && floatBottom > lineY + lineHeight ? floatBottom : lineY + lineHeight;
						contentHeight = lineY;
						lineHeight = graphics.getFont().getHeight();
						imageHeight = 0;
						floatBottom = 0;
						// Paragraph colour returns to the theme or black default after each
						// paragraph.
						if (midletThemeEnabled) {
							textColor = com.quavovia.Roshan.Draw.themeColor(120);
						} else {
							textColor = 0;
						}
						graphics.setColor(textColor);
					} else if (tag.equals("</a>")) {
						// Keeps the current size but drops the underline. The link is stored only
						// now, and it spans every item added since the anchor tag, from start
						// through items.size() - 1.
						graphics.setFont(Font.getFont(64, 0, graphics.getFont().getSize()));
						graphics.setColor(textColor);
						currentLink.end = items.size() - 1;
						links.addElement(currentLink);
						currentLink = null;
						href = null;
						inLink = false;
					} else if (tag.equals("</span>")) {
						graphics.setFont(Font.getFont(64, 0, graphics.getFont().getSize()));
						if (inDiv && divColor != -1) {
							graphics.setColor(divColor);
						} else {
							graphics.setColor(textColor);
						}
					} else {
						// A closing menu tag stores the open menu; the line then also reaches the
						// checks below, where it matches none of the handled closing tags.
						if (tag.equals("</menu>") && currentMenu != null) {
							menus.addElement(currentMenu);
							currentMenu = null;
						}
						// Only lines that reach this general branch are consumed by a pending
						// skip.
						if (skipNext) {
							skipNext = false;
						} else if (collecting) {
							collectedText = tag;
						} else if (tag.equals("<br>")) {
							// A line break returns to floatIndent while the new line is still
							// beside a floating image, otherwise to the left margin.
							if (lineY + lineHeight < floatBottom) {
								lineX = floatIndent;
								cursorX = floatIndent;
							} else {
								lineX = 4;
								cursorX = 4;
							}
							lineY += lineHeight;
							lineHeight = graphics.getFont().getHeight();
							contentHeight = lineY;
						} else if (tag.startsWith("</")) {
							if (tag.equals("</option>")) {
								// The option was created at its start tag and received its label
								// from the text line between the tags.
								selectList.items.addElement(option);
								option = null;
							} else if (tag.equals("</select>")) {
								inSelect = false;
								selectList.jumpToSelected();
								// The link and the form parameter use items.size() because that is
								// the index the select item added just below will receive.
								currentLink = new Link(items.size(), items.size());
								links.addElement(currentLink);
								if (currentForm != null) {
									currentForm.addParamIndex(items.size());
								}
								PageItem pageItem;
								(pageItem = new PageItem()).select = selectList;
								pageItem.kind = 6;
								pageItem.x1 = lineX;
								pageItem.y1 = lineY;
								pageItem.x2 = lineX + selectList.width;
								pageItem.y2 = lineY + lineSpacing;
								items.addElement(pageItem);
								selectList = null;
								lineX = 4;
								cursorX = 4;
								// A select list always occupies a line of its own, so the pen
								// moves to the start of the next row.
								lineY += lineSpacing;
								contentHeight = lineY;
								lineHeight = graphics.getFont().getHeight();
								imageHeight = 0;
								floatBottom = 0;
							}
						} else if (tag.startsWith("<")) {
							// Attribute values below are cut as substring(prefix length + 1,
							// length - 1), which drops the opening and closing quote; name="q"
							// gives q.
							Vector attributes = splitAttributes(tag);
							if (tag.startsWith("<textarea")) {
								textArea = new WrappedText();
								// Text lines up to the closing text area tag become the body.
								collecting = true;
								for (int n = 0; n < attributes.size(); ++n) {
									String attr;
									if ((attr = (String) attributes.elementAt(n)).toLowerCase().startsWith("name=")) {
										textArea.caption = attr.substring(6, attr.length() - 1);
									} else if (attr.toLowerCase().startsWith("rows=")) {
										// Integer.parseInt throws NumberFormatException for a
										// non-numeric value, which leaves layoutPage.
										textArea.maxLines = Integer.parseInt(attr.substring(6, attr.length() - 1));
									} else if (attr.toLowerCase().startsWith("cols=")) {
										int cols;
										// Only 5, 7 and 10 columns map to widths: with
										// contentWidth 232 they give 116, 174 and 228. Any other
										// value leaves lineWidth as it was.
										if ((cols = Integer.parseInt(attr.substring(6, attr.length() - 1))) == 5) {
											textArea.lineWidth = contentWidth / 2;
										} else if (cols == 7) {
											textArea.lineWidth = contentWidth / 4 * 3;
										} else if (cols == 10) {
											textArea.lineWidth = contentWidth - 4;
										}
									} else if (attr.toLowerCase().startsWith("alt=")) {
										textArea.hint = attr.substring(5, attr.length() - 1);
									}
								}
								if (currentForm != null) {
									currentForm.addParamIndex(items.size());
								}
								// The link and form parameter point at items.size(), the index the
								// text area item gets at its closing tag when nothing is added in
								// between.
								currentLink = new Link(items.size(), items.size());
								links.addElement(currentLink);
							} else if (tag.startsWith("<div")) {
								for (int n = 0; n < attributes.size(); ++n) {
									String attr = (String) attributes.elementAt(n);
									int separator = 0;
									if (attr.toLowerCase().startsWith("style=\"")) {
										// Walks the quoted style text one property at a time,
										// cutting each one at its semicolon. A property with no
										// semicolon ends the loop, and its value drops the closing
										// quote. The offsets 6 and 17 are the lengths of "color:"
										// and "background-color:".
										String style = attr.substring(7);
										do {
											if ((style = style.trim()).startsWith("color:")) {
												if ((separator = style.indexOf(";")) != -1) {
													divColor = com.quavovia.Roshan.Draw.parseColor(style.substring(6, separator));
													style = style.substring(separator + 1, style.length());
												} else {
													divColor = com.quavovia.Roshan.Draw.parseColor(style.substring(6, style.length() - 1));
												}
											} else if (style.startsWith("background-color:")) {
												if ((separator = style.indexOf(";")) != -1) {
													divBackground = com.quavovia.Roshan.Draw.parseColor(style.substring(17, separator));
													style = style.substring(separator + 1, style.length());
												} else {
													divBackground = com.quavovia.Roshan.Draw.parseColor(style.substring(17, style.length() - 1));
												}
											} else if (style.startsWith("display:")) {
												String display;
												if ((separator = style.indexOf(";")) != -1) {
													display = style.substring(8, separator);
													style = style.substring(separator + 1, style.length());
												} else {
													display = style.substring(8, style.length() - 1);
												}
												display.equals("block");
											} else if ((separator = style.indexOf(";")) != -1) {
												// skip a property that is not handled
												style = style.substring(separator + 1, style.length());
											}
											try {
												Thread.sleep(200L);
											} catch (Exception ex) {}
										} while (separator != -1);
									}
								}
								// The div colour applies to the following text; only a background
								// colour sets inDiv, so only such divs produce selectionRects
								// fills.
								if (divColor != -1) {
									graphics.setColor(divColor);
								} else {
									graphics.setColor(textColor);
								}
								if (divBackground != -1) {
									inDiv = true;
								}
							} else if (tag.startsWith("<body")) {
								// A body tag clears any pending skip left by an html tag.
								skipNext = false;
								for (int n = 0; n < attributes.size(); ++n) {
									String attr;
									if ((attr = (String) attributes.elementAt(n)).toLowerCase().startsWith("bgcolor=")) {
										// Offset 9 skips bgcolor= and the opening quote.
										bgColor = com.quavovia.Roshan.Draw.parseColor(attr.substring(9, attr.length() - 1));
									} else if (attr.toLowerCase().startsWith("background=")) {
										PendingImage pendingImage;
										(pendingImage = new PendingImage((short) 999)).addAttribute(new ImageAttribute((short) 1, attr.substring(12, attr.length() - 1)));
										pendingImage.addAttribute(new ImageAttribute((short) 2, -1));
										images.addElement(pendingImage);
										com.quavovia.Roshan.Animator.imageCount++;
									} else if (attr.toLowerCase().equals("stretched")) {
										backgroundStretched = true;
									}
								}
							} else if (tag.startsWith("<p")) {
								if (midletThemeEnabled) {
									textColor = com.quavovia.Roshan.Draw.themeColor(120);
								} else {
									textColor = 0;
								}
								for (int n = 0; n < attributes.size(); ++n) {
									String attr;
									if ((attr = (String) attributes.elementAt(n)).toLowerCase().startsWith("style=\"color:")) {
										// Offset 13 skips style="color: so the colour text runs up
										// to the closing quote.
										textColor = com.quavovia.Roshan.Draw.parseColor(attr.substring(13, attr.length() - 1));
									}
								}
								graphics.setColor(textColor);
							} else if (tag.startsWith("<span")) {
								for (int n = 0; n < attributes.size(); ++n) {
									String attr;
									if ((attr = (String) attributes.elementAt(n)).toLowerCase().startsWith("style=\"color:")) {
										// spanColor keeps its last value when a later span has no
										// colour style.
										spanColor = com.quavovia.Roshan.Draw.parseColor(attr.substring(13, attr.length() - 1));
									}
								}
								graphics.setColor(spanColor);
							} else if (tag.startsWith("<a")) {
								// Link text is drawn in the theme link colour or in blue
								// (0x0000FF), underlined at the current size.
								inLink = true;
								boolean playerLink = false;
								if (midletThemeEnabled) {
									graphics.setColor(com.quavovia.Roshan.Draw.themeColor(61));
								} else {
									graphics.setColor(255);
								}
								graphics.setFont(Font.getFont(64, 4, graphics.getFont().getSize()));
								for (int n = 0; n < attributes.size(); ++n) {
									String attr;
									if ((attr = (String) attributes.elementAt(n)).toLowerCase().startsWith("href=")) {
										// Addresses starting with the scheme prefix tested here
										// are kept as written; every other href is resolved
										// against baseUrl.
										if (!(href = attr.substring(6, attr.length() - 1)).startsWith("mig33:")) {
											href = com.quavovia.Roshan.Draw.resolveUrl(href, baseUrl);
										}
										// Audio addresses make the link play through a
										// BackgroundPlayer instead of navigating.
										if (href.endsWith(".wav") || href.endsWith(".mid") || href.endsWith(".mp3")) {
											playerLink = true;
										}
									}
								}
								// start is the index of the first item the anchor text will add;
								// the link is stored in links only at the closing anchor tag.
								currentLink = new Link(items.size(), items.size());
								if (playerLink) {
									currentLink.player = new BackgroundPlayer(href, this);
								} else {
									currentLink.href = href;
								}
							} else if (tag.startsWith("<img")) {
								String src = "";
								int align = 0;
								boolean floating = false;
								int vspace = 0;
								int hspace = 0;
								// An image resets the line height, so text that follows measures
								// its line from the font alone.
								lineHeight = 0;
								imageWidth = 0;
								imageHeight = 0;
								for (int n = 0; n < attributes.size(); ++n) {
									String attr;
									if ((attr = (String) attributes.elementAt(n)).toLowerCase().startsWith("src=")) {
										src = attr.substring(5, attr.length() - 1);
									} else if (!centered && attr.toLowerCase().startsWith("style=\"float:")) {
										floating = true;
										if (attr.toLowerCase().indexOf("right") != -1) {
											align = 2;
										}
									} else if (attr.toLowerCase().startsWith("hspace=")) {
										// parseSize keeps the previous value (0) when the
										// attribute is not a plain integer.
										hspace = parseSize(attr.substring(8, attr.length() - 1), hspace);
									} else if (attr.toLowerCase().startsWith("vspace=")) {
										vspace = parseSize(attr.substring(8, attr.length() - 1), vspace);
									} else if (attr.toLowerCase().startsWith("width=")) {
										imageWidth = parseSize(attr.substring(7, attr.length() - 1), imageWidth);
									} else if (attr.toLowerCase().startsWith("height=")) {
										imageHeight = parseSize(attr.substring(8, attr.length() - 1), imageHeight);
									}
								}
								// Widest image plus its side spacing, used by paint to decide
								// whether to draw the horizontal scroll bar.
								if (imageWidth > maxContentWidth) {
									maxContentWidth = imageWidth + hspace * 2;
								}
								PendingImage pendingImage;
								(pendingImage = new PendingImage((short) 999)).addAttribute(new ImageAttribute((short) 1, src));
								// Target is items.size(), the index of the image item added just
								// below.
								pendingImage.addAttribute(new ImageAttribute((short) 2, items.size()));
								images.addElement(pendingImage);
								// Three placements: wider than the content area goes on its own
								// rows at the left; at most half the width and not centered may
								// float, with text beside it; anything else gets its own rows and
								// is centered when inside center tags.
								if (imageWidth > contentWidth) {
									items.addElement(createImageItem(null, hspace + 4, lineY + vspace, 0, imageWidth, imageHeight));
									lineY += imageHeight + vspace * 2;
								} else if (imageWidth <= contentWidth / 2 && !centered) {
									items.addElement(createImageItem(null, hspace + 4, lineY + vspace, centered ? 1 : align, imageWidth, imageHeight));
									if (floating) {
										// Example: a 100 by 60 floating image at lineY 40 with no
										// spacing gives floatBottom 100 and floatIndent 104, so
										// text continues at x 104 until lineY reaches 100.
										floatBottom = lineY + imageHeight + vspace * 2;
										floatIndent = imageWidth + 4 + hspace * 2;
										lineX = floatIndent;
										cursorX = floatIndent;
									} else {
										lineY += imageHeight + vspace * 2;
									}
								} else {
									items.addElement(createImageItem(null, hspace + 4, lineY + vspace, centered ? 1 : align, imageWidth, imageHeight));
									lineY += imageHeight + vspace * 2;
								}
								// The page height includes a floating image that extends below the
								// last text line.
								contentHeight = lineY > floatBottom ? lineY : floatBottom;
								++com.quavovia.Roshan.Animator.imageCount;
							} else if (tag.startsWith("<form")) {
								String method = "get";
								String action = "";
								for (int n = 0; n < attributes.size(); ++n) {
									String attr;
									if ((attr = (String) attributes.elementAt(n)).toLowerCase().startsWith("method=")) {
										// The method is lower-cased; it defaults to get, and the
										// action defaults to an empty string.
										method = attr.substring(8, attr.length() - 1).toLowerCase();
									} else if (attr.toLowerCase().startsWith("action=")) {
										action = com.quavovia.Roshan.Draw.resolveUrl(attr.substring(8, attr.length() - 1), baseUrl);
									}
								}
								currentForm = new FormRequestBuilder(method, action);
							} else if (tag.startsWith("<input")) {
								String type = "";
								String name = "";
								String value = "";
								String alt = "";
								// Field width follows the size attribute the same way as select
								// lists: 5 is half the content width, 7 is three quarters,
								// anything else is the full width minus 4.
								int size = 5;
								boolean checked = false;
								for (int n = 0; n < attributes.size(); ++n) {
									String attr;
									if ((attr = (String) attributes.elementAt(n)).toLowerCase().startsWith("type=")) {
										type = attr.substring(6, attr.length() - 1);
									} else if (attr.toLowerCase().startsWith("name=")) {
										name = attr.substring(6, attr.length() - 1);
									} else if (attr.toLowerCase().startsWith("value=")) {
										value = attr.substring(7, attr.length() - 1);
									} else if (attr.toLowerCase().equals("checked")) {
										checked = true;
									} else if (attr.toLowerCase().startsWith("alt=")) {
										alt = attr.substring(5, attr.length() - 1);
									} else if (attr.toLowerCase().startsWith("size=")) {
										// A non-numeric size throws NumberFormatException out of
										// layoutPage.
										size = Integer.parseInt(attr.substring(6, attr.length() - 1));
									}
								}
								if (type.length() == 0) {
									type = "text";
								}
								// Hidden inputs inside a form only add a parameter and take no
								// space. Outside a form they fall into the branch below and are
								// dropped.
								if (type.equals("hidden") && currentForm != null) {
									currentForm.params.addElement(new HiddenField(name, value));
									continue;
								}
								PageItem pageItem;
								if (type.equals("text") || type.equals("password")) {
									boolean secret = false;
									if (type.equals("password")) {
										secret = true;
									}
									int fieldWidth;
									if (size == 5) {
										fieldWidth = contentWidth / 2;
									} else if (size == 7) {
										fieldWidth = contentWidth / 4 * 3;
									} else {
										fieldWidth = contentWidth - 4;
									}
									currentLink = new Link(items.size(), items.size());
									links.addElement(currentLink);
									if (currentForm != null) {
										currentForm.addParamIndex(items.size());
									}
									(pageItem = new PageItem()).input = new InputField(name, value, alt, secret, graphics.getColor());
									pageItem.kind = 4;
									pageItem.x1 = lineX;
									pageItem.y1 = lineY;
									pageItem.x2 = lineX + fieldWidth;
									pageItem.y2 = lineY + lineSpacing;
									items.addElement(pageItem);
								} else if (!type.equals("submit") && !type.equals("reset")) {
									if (type.equals("checkbox")) {
										currentLink = new Link(items.size(), items.size());
										links.addElement(currentLink);
										if (currentForm != null) {
											currentForm.addParamIndex(items.size());
										}
										(pageItem = new PageItem()).checkbox = new Keyword(name, checked);
										pageItem.kind = 3;
										pageItem.x1 = lineX;
										pageItem.y1 = lineY;
										pageItem.x2 = lineX + 12;
										pageItem.y2 = lineY + lineSpacing;
										items.addElement(pageItem);
										floatIndent = 18;
										lineX = 18;
										cursorX = 18;
										// The line is at least 12 pixels tall so the box fits.
										lineHeight = graphics.getFont().getHeight() > 12 ? graphics.getFont().getHeight() : 12;
									}
									continue;
								} else {
									currentLink = new Link(items.size(), items.size());
									links.addElement(currentLink);
									if (currentForm != null) {
										currentForm.addParamIndex(items.size());
									}
									(pageItem = new PageItem()).tab = new Tab(name, value);
									pageItem.kind = 2;
									// forms.size() is the index the enclosing form will get when
									// its closing tag appends it, so activate can build that
									// form's request.
									pageItem.index = forms.size();
									pageItem.x1 = lineX;
									pageItem.y1 = lineY;
									pageItem.x2 = lineX + graphics.getFont().stringWidth(value);
									pageItem.y2 = lineY + lineSpacing;
									items.addElement(pageItem);
								}
								// Text fields and buttons always finish their line.
								lineX = 4;
								cursorX = 4;
								lineY += lineSpacing;
								contentHeight = lineY;
								lineHeight = graphics.getFont().getHeight();
							} else if (tag.startsWith("<select")) {
								// While inSelect is set, text lines become option labels instead
								// of page text.
								inSelect = true;
								int size = 5;
								String name = "";
								for (int n = 0; n < attributes.size(); ++n) {
									String attr;
									if ((attr = (String) attributes.elementAt(n)).toLowerCase().startsWith("name=")) {
										name = attr.substring(6, attr.length() - 1);
									} else if (attr.toLowerCase().startsWith("size=")) {
										size = Integer.parseInt(attr.substring(6, attr.length() - 1));
									}
								}
								int listWidth;
								if (size == 5) {
									listWidth = contentWidth / 2;
								} else if (size == 7) {
									listWidth = contentWidth / 4 * 3;
								} else {
									listWidth = contentWidth - 4;
								}
								selectList = new ScrollableList(name, lineX, lineY, 0, listWidth, null, graphics.getColor());
								selectList.items = new Vector();
							} else if (tag.startsWith("<option")) {
								String value = "";
								for (int n = 0; n < attributes.size(); ++n) {
									String attr;
									if ((attr = (String) attributes.elementAt(n)).toLowerCase().startsWith("value=")) {
										value = attr.substring(7, attr.length() - 1);
									} else if (attr.toLowerCase().equals("selected")) {
										// Options are appended at their closing tag, so the
										// current count is this option's index.
										selectList.selectedIndex = selectList.items.size();
									}
								}
								// The key (the visible label) is filled in from the following text
								// line.
								option = new KeyValue(null, value);
							} else if (tag.startsWith("<menu ")) {
								for (int n = 0; n < attributes.size(); ++n) {
									String attr;
									if ((attr = (String) attributes.elementAt(n)).toLowerCase().startsWith("type=")) {
										menuType = attr.substring(6, attr.length() - 1);
									} else if (attr.toLowerCase().startsWith("title=")) {
										menuTitle = attr.substring(7, attr.length() - 1);
									} else if (attr.toLowerCase().startsWith("label=")) {
										menuLabel = attr.substring(7, attr.length() - 1);
									}
								}
								currentMenu = new ScrollList(menuType, menuTitle, menuLabel);
							} else if (tag.startsWith("<menuitem")) {
								String label = null;
								String target = null;
								for (int n = 0; n < attributes.size(); ++n) {
									String attr;
									if ((attr = (String) attributes.elementAt(n)).toLowerCase().startsWith("label=")) {
										label = attr.substring(7, attr.length() - 1);
									} else if (attr.toLowerCase().startsWith("href=")) {
										target = attr.substring(6, attr.length() - 1);
									}
								}
								if (currentMenu != null) {
									// Menu items outside an open menu are ignored.
									currentMenu.addDivider(label, target);
								}
							} else if (tag.startsWith("<style")) {
								for (int n = 0; n < attributes.size(); ++n) {
									String attr;
									// Matched case-sensitively, unlike the other attributes.
									if ((attr = (String) attributes.elementAt(n)).startsWith("midletTheme")) {
										midletThemeEnabled = true;
										textColor = com.quavovia.Roshan.Draw.themeColor(120);
										graphics.setColor(textColor);
									}
								}
							}
						} else if (!inSelect) {
							if (tag.indexOf('&') >= 0) {
								int entityStart;
								// Each numeric character reference is shown as "*". When "&#" has
								// no ";" after it, the loop stops and the rest of the text is left
								// unchanged.
								while ((entityStart = tag.indexOf("&#")) != -1) {
									int entityEnd = entityStart;
									int length = tag.length();
									for (int n = entityStart; n < length; ++n) {
										if (tag.charAt(n) == ';') {
											entityEnd = n;
											break;
										}
									}
									if (entityEnd == entityStart) {
										break;
									}
									// numeric entities are shown as a placeholder character
									tag = tag.substring(0, entityStart) + "*" + tag.substring(entityEnd + 1);
								}
								tag = com.quavovia.Roshan.Draw.replace(com.quavovia.Roshan.Draw.replace(com.quavovia.Roshan.Draw.replace(com.quavovia.Roshan.Draw.replace(com.quavovia.Roshan.Draw.replace(tag, "&copy;", "(c)"), "&amp;", "&"), "&lt;", "<"), "&gt;", ">"), "&nbsp;", " ");
							}
							// Splits on single spaces: "ab cd" gives "ab" and "cd". The last piece
							// is always added, so the list is never empty.
							Vector words = new Vector();
							int wordStart = 0;
							while (true) {
								int spaceIndex;
								if ((spaceIndex = tag.indexOf(" ", wordStart)) > 0) {
									words.addElement(tag.substring(wordStart, spaceIndex));
								} else if (spaceIndex == 0) {
									words.addElement(" ");
								} else {
									if (spaceIndex == -1 && wordStart >= 0) {
										words.addElement(tag.substring(wordStart, tag.length()));
									}
									break;
								}
								wordStart = spaceIndex + 1;
							}
							lineHeight = lineHeight > graphics.getFont().getHeight() ? lineHeight : graphics.getFont().getHeight();
							if (inDiv) {
								// A div fill begins at the left edge of the screen when the text
								// starts at the margin, otherwise at the pen position.
								range = new Range(divBackground, cursorX == 4 ? 0 : cursorX, lineY);
							}
							// Each word either extends the pending run when a space and the word
							// fit in contentWidth - cursorX, starts the run when it fits alone, is
							// broken by characters when it is wider than a whole line, or ends the
							// line. Example: with contentWidth 232, cursorX 200, a 4-pixel space
							// and a 40-pixel word, 44 > 32, so the run is emitted and the word
							// starts the next line with cursorX = 40 + 4.
							for (int wordIndex = 0; wordIndex < words.size(); ++wordIndex) {
								int wordWidth = graphics.getFont().stringWidth(words.elementAt(wordIndex).toString());
								if (pendingText.length() > 0 && graphics.getFont().stringWidth(" ") + wordWidth <= contentWidth - cursorX) {
									pendingText = pendingText.concat(" " + words.elementAt(wordIndex));
									cursorX += graphics.getFont().stringWidth(" ") + wordWidth;
								} else if (pendingText.length() == 0 && graphics.getFont().stringWidth(words.elementAt(wordIndex).toString()) <= contentWidth - cursorX) {
									pendingText = words.elementAt(wordIndex).toString();
									cursorX += wordWidth;
								} else if (graphics.getFont().stringWidth(words.elementAt(wordIndex).toString()) > contentWidth - floatIndent) {
									// the word is wider than a line, so it is broken across lines
									String remainder = words.elementAt(wordIndex).toString();
									do {
										int fit = 0;
										while (remainder.length() >= fit + 1) {
											// fit counts how many leading characters of the
											// remainder fit on the line, measured after the
											// pending run and a space when there is one.
											if (pendingText.length() > 0 && graphics.getFont().stringWidth(pendingText + " " + remainder.substring(0, fit + 1)) <= contentWidth - floatIndent) {
												++fit;
												continue;
											}
											// When nothing fits after a pending run, fit stays 0,
											// the run is emitted alone and the word continues on
											// the next line.
											if (pendingText.length() != 0 || graphics.getFont().stringWidth(remainder.substring(0, fit + 1)) > contentWidth - floatIndent) {
												break;
											}
											++fit;
										}
										if (pendingText.length() > 0) {
											items.addElement(createTextItem(pendingText + " " + remainder.substring(0, fit), graphics, lineX, lineY, 0, inLink ? 7 : 1));
										} else {
											items.addElement(createTextItem(remainder.substring(0, fit), graphics, lineX, lineY, 0, inLink ? 7 : 1));
										}
										pendingText = "";
										remainder = remainder.substring(fit, remainder.length());
										if (inDiv) {
											range.x2 = com.quavovia.Roshan.Animator.screenWidth;
											range.y2 = lineY + lineHeight;
											selectionRects.addElement(range);
										}
										lineY += lineHeight;
										lineHeight = graphics.getFont().getHeight();
										if (lineY < floatBottom) {
											lineX = floatIndent;
											// The pen moves to the end of what is left of the
											// word, because the remainder becomes the pending run.
											cursorX = graphics.getFont().stringWidth(remainder) + floatIndent;
											if (inDiv) {
												range = new Range(divBackground, floatIndent, lineY);
											}
										} else {
											lineX = 4;
											cursorX = graphics.getFont().stringWidth(remainder) + 4;
											floatIndent = 0;
											imageHeight = 0;
											if (inDiv) {
												range = new Range(divBackground, 0, lineY);
											}
										}
									} while (graphics.getFont().stringWidth(remainder) > contentWidth - floatIndent);
									pendingText = remainder;
								} else {
									// At the first word nothing is pending, because each text line
									// ends by emitting its run, so only the line break happens.
									if (wordIndex != 0) {
										items.addElement(createTextItem(pendingText, graphics, lineX, lineY, 0, inLink ? 7 : 1));
										if (inDiv) {
											range.x2 = com.quavovia.Roshan.Animator.screenWidth;
											range.y2 = lineY + graphics.getFont().getHeight();
											selectionRects.addElement(range);
										}
										if (href != null) {
											currentLink.end = items.size() - 1;
										}
									}
									// The finished line is centered before the pen moves down.
									for (int n = items.size() - 1; centered && n >= 0 && (((PageItem) items.elementAt(n)).kind == 1 || ((PageItem) items.elementAt(n)).kind == 7) && ((PageItem) items.elementAt(n)).y1 == lineY; --n) {
										((PageItem) items.elementAt(n)).x1 += (contentWidth - cursorX) / 2;
									}
									pendingText = words.elementAt(wordIndex).toString();
									lineY += lineHeight;
									lineHeight = graphics.getFont().getHeight();
									if (lineY < floatBottom) {
										lineX = floatIndent;
										cursorX = wordWidth + floatIndent;
										if (inDiv) {
											range = new Range(divBackground, floatIndent, lineY);
										}
									} else {
										lineX = 4;
										cursorX = wordWidth + 4;
										floatIndent = 0;
										imageHeight = 0;
										if (inDiv) {
											range = new Range(divBackground, 0, lineY);
										}
									}
								}
								// The run is emitted at the last word of the fragment, and a space
								// width is added so the next fragment continues after a gap on the
								// same line.
								if (pendingText != null && pendingText.length() > 0 && wordIndex == words.size() - 1) {
									items.addElement(createTextItem(pendingText, graphics, lineX, lineY, 0, inLink ? 7 : 1));
									cursorX += graphics.getFont().stringWidth(" ");
									lineX = cursorX;
									pendingText = "";
									// Extends the open link to cover the new item.
									if (href != null) {
										currentLink.end = items.size() - 1;
									}
									if (inDiv) {
										range.x2 = com.quavovia.Roshan.Animator.screenWidth;
										range.y2 = lineY + lineHeight;
										selectionRects.addElement(range);
									}
								}
							}
						} else {
							// Inside a select list, the text line becomes the label of the open
							// option.
							option.key = tag;
						}
					}
				}
				viewportHeight = com.quavovia.Roshan.Animator.screenHeight - com.quavovia.Roshan.Animator.headerHeight - 2;
				// The window starts at the top of the page, showing rows 0 through viewportHeight.
				scrollEnd = viewportHeight;
				if (links.size() > 0) {
					selectedIndex = 0;
				}
				if (images.size() > 0) {
					// imageIndex is the 1-based position in images of the image being loaded;
					// onImageLoaded moves it forward.
					com.quavovia.Roshan.Animator.imageCount = images.size();
					com.quavovia.Roshan.Animator.imageIndex = 1;
				}
				if (images.size() > 0) {
					imageLoader.loadImage(
							((PendingImage) images.elementAt(com.quavovia.Roshan.Animator.imageIndex - 1)).getString((short) 1), 
							((PendingImage) images.elementAt(com.quavovia.Roshan.Animator.imageIndex - 1)).getInteger((short) 2).intValue(), true);
				}
			}
		}
		// Requested outside both locks so painting does not wait on layout state.
		host.requestRepaint(0x7FFFFFFF);
	}

	/**
	 * The TextRun captures the current font and colour from graphics, and paint later rebuilds the
	 * font from its style and size. The bounds come from the string width and font height.
	 */
	private static PageItem createTextItem(String text, Graphics graphics, int x, int y, int reserved, int kind) {
		PageItem item;
		(item = new PageItem()).kind = kind;
		item.text = new TextRun(graphics, text);
		item.x1 = x;
		item.y1 = y;
		item.x2 = x + graphics.getFont().stringWidth(text);
		item.y2 = y + graphics.getFont().getHeight();
		return item;
	}

	/**
	 * align 1 centers within contentWidth: a 100-pixel image in 232 gives x1 = 116 - 50 = 66. Any
	 * other value places it at x. The image stays null until onImageLoaded stores it, and paint
	 * draws a placeholder icon meanwhile.
	 */
	private static PageItem createImageItem(Image image, int x, int y, int align, int width, int height) {
		PageItem item;
		(item = new PageItem()).kind = 5;
		if (align == 1) {
			item.x1 = contentWidth / 2 - width / 2;
		} else {
			item.x1 = x;
		}
		item.y1 = y;
		item.x2 = item.x1 + width;
		item.y2 = y + height;
		item.image = null;
		return item;
	}

	/**
	 * Returns fallback when the text is not a decimal integer, for example "50%".
	 */
	private static int parseSize(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * Loader callback for the image at position imageIndex. Decoded bytes go into the target item,
	 * or into backgroundImage when itemIndex is -1; null data leaves the target empty. It then
	 * advances through the queue, reusing an image for a URL already seen, and returns after
	 * asking the loader for the next new URL, which leads to the next call. Image.createImage
	 * throws IllegalArgumentException for bytes it cannot decode.
	 */
	public final void onImageLoaded(byte[] data, int itemIndex) {
		if (images.size() > 0) {
			synchronized (items) {
				if (data != null) {
					Image loaded = Image.createImage(data, 0, data.length);
					if (itemIndex != -1) {
						((PageItem) items.elementAt(itemIndex)).image = loaded;
					} else {
						backgroundImage = loaded;
					}
				}
				++com.quavovia.Roshan.Animator.imageIndex;
				Image image = null;
				while (com.quavovia.Roshan.Animator.imageIndex <= com.quavovia.Roshan.Animator.imageCount) {
					String url = ((PendingImage) images.elementAt(com.quavovia.Roshan.Animator.imageIndex - 1)).getString((short) 1);
					int target = ((PendingImage) images.elementAt(com.quavovia.Roshan.Animator.imageIndex - 1)).getInteger((short) 2).intValue();
					int i = 0;
					// reuse an image already loaded for the same address
					while (i <= com.quavovia.Roshan.Animator.imageIndex - 1) {
						if (!((PendingImage) images.elementAt(i)).getString((short) 1).equals(url)) {
							i++;
							continue;
						}
						int source;
						if ((source = ((PendingImage) images.elementAt(i)).getInteger((short) 2).intValue()) != -1) {
							image = ((PageItem) items.elementAt(source)).image;
						} else {
							image = backgroundImage;
						}
						break;
					}
					if (image == null) {
						imageLoader.loadImage(
								((PendingImage) images.elementAt(com.quavovia.Roshan.Animator.imageIndex - 1)).getString((short) 1), 
								((PendingImage) images.elementAt(com.quavovia.Roshan.Animator.imageIndex - 1)).getInteger((short) 2).intValue(), true);
						return;
					}
					((PageItem) items.elementAt(target)).image = image;
					com.quavovia.Roshan.Animator.imageIndex++;
				}
				return;
			}
		}
	}

	/**
	 * Draws the page window, the status strip, the busy icon and the border. It returns true when
	 * any item of the selected link was reached before the scan passed scrollEnd, including items
	 * above the window. With skipContent set, only the busy icon and border are drawn.
	 */
	public final boolean paint(Graphics graphics, boolean skipContent) {
		int selectionStart = -1, selectionEnd = -1;
		boolean selectionVisible = false;
		if (refreshTimer == null && animating) {
			start(false);
		}
		if (!skipContent) {
			if (midletThemeEnabled) {
				com.quavovia.Roshan.Draw.drawPanel(graphics, 0, com.quavovia.Roshan.Animator.headerHeight, 2, com.quavovia.Roshan.Animator.screenWidth, com.quavovia.Roshan.Animator.screenHeight - com.quavovia.Roshan.Animator.headerHeight);
			} else {
				com.quavovia.Roshan.Draw.drawBackground(graphics, 0, com.quavovia.Roshan.Animator.headerHeight, 2, com.quavovia.Roshan.Animator.screenWidth, com.quavovia.Roshan.Animator.screenHeight - com.quavovia.Roshan.Animator.headerHeight, backgroundImage, bgColor, backgroundStretched);
			}
			if (com.quavovia.Roshan.Draw.hasItems(rawLines)) {
				if (selectedIndex != -1) {
					selectionStart = ((Link) links.elementAt(selectedIndex)).start;
					selectionEnd = ((Link) links.elementAt(selectedIndex)).end;
				}
				// Fills are stored in content coordinates and shifted by contentY - scrollY; a
				// Range whose kind is -1 has no colour and is skipped.
				if (selectionRects.size() > 0) {
					Range range;
					for (int i = 0; i <= selectionRects.size() - 1; ++i) {
						if ((range = (Range) selectionRects.elementAt(i)).y1 > scrollEnd) {
							break;
						}
						if (range.y2 >= scrollY) {
							int offsetY = contentY - scrollY;
							if (range.kind != -1) {
								graphics.setColor(range.kind);
								graphics.fillRect(range.x1, range.y1 + offsetY, range.x2 - range.x1, range.y2 - range.y1);
							}
						}
					}
				}
				PageItem item;
				for (int i = 0; i <= items.size() - 1; ++i) {
					if ((item = (PageItem) items.elementAt(i)).y1 > scrollEnd) {
						break;
					}
					boolean selected;
					// An item is highlighted when its index lies within the selected link's
					// start..end range.
					if (selected = selectedIndex != -1 && i >= selectionStart && i <= selectionEnd) {
						selectionVisible = true;
					}
					if (item.y2 >= scrollY) {
						if (item.kind == 1 || item.kind == 7) {
							TextRun textRun = item.text;
							int x = item.x1;
							int y = contentY + item.y1 - scrollY;
							graphics.setFont(Font.getFont(64, textRun.style, textRun.size));
							if (selected) {
								if (midletThemeEnabled) {
									graphics.setColor(com.quavovia.Roshan.Draw.themeColor(59));
								} else {
									graphics.setColor(255);
								}
								// The highlight box is one pixel wider than the text on each side;
								// anchor 20 is Graphics.TOP | Graphics.LEFT.
								graphics.fillRect(x - 1, y, graphics.getFont().stringWidth(textRun.text) + 2, graphics.getFont().getHeight());
								statusText = com.quavovia.Roshan.Draw.themeText(218);
								graphics.setStrokeStyle(0);
								if (midletThemeEnabled) {
									graphics.setColor(com.quavovia.Roshan.Draw.themeColor(60));
								} else {
									graphics.setColor(0xFFFFFF);
								}
								graphics.drawString(textRun.text, x, y, 20);
							} else {
								graphics.setColor(textRun.color);
								graphics.drawString(textRun.text, x, y, 20);
							}
						} else if (item.kind == 5) {
							// Images not yet loaded show a placeholder icon at their centre,
							// chosen by whether loading is still animating.
							if (item.image != null) {
								graphics.drawImage(item.image, item.x1, contentY + item.y1 - scrollY, 20);
								if (selected) {
									if (midletThemeEnabled) {
										graphics.setColor(com.quavovia.Roshan.Draw.themeColor(121));
									} else {
										graphics.setColor(0);
									}
									graphics.drawRect(item.x1, contentY + item.y1 - scrollY + 1, item.x2 - item.x1, item.y2 - item.y1 - 2);
									statusText = com.quavovia.Roshan.Draw.themeText(129);
								}
							} else {
								com.quavovia.Roshan.Draw.drawIcon(
										graphics, 
										animating ? 33 : 37, 
										item.x1 + (item.x2 - item.x1) / 2, 
										contentY + item.y1 + (item.y2 - item.y1) / 2 - scrollY, 20);
							}
						} else if (item.kind == 4) {
							InputField input = item.input;
							int left = item.x1;
							int top = contentY + item.y1 - scrollY;
							int right = item.x2;
							int bottom = contentY + item.y2 - scrollY;
							com.quavovia.Roshan.Draw.drawBox(graphics, left, right, top, bottom, com.quavovia.Roshan.Draw.themeColor(52), com.quavovia.Roshan.Draw.themeColor(53));
							if (selected) {
								com.quavovia.Roshan.Draw.focusBox(graphics, left, right, top, bottom);
								if (input.hint != null) {
									statusText = input.hint;
								}
							}
							graphics.setColor(input.color);
							graphics.setFont(Font.getFont(64, 0, 8));
							String shown = "";
							// Password values are shown as one "*" per character.
							if (input.password) {
								for (int n = 0; n < input.value.length(); ++n) {
									shown = shown + "*";
								}
							} else {
								shown = input.value;
							}
							graphics.drawString(com.quavovia.Roshan.Animator.fitText(shown, right - left - 10, graphics), left + 2, top + 1, 20);
						} else if (item.kind == 2) {
							item.tab.drawTab(graphics, item.x1, contentY + item.y1 - scrollY, item.x2, contentY + item.y2 - scrollY, selected);
						} else if (item.kind == 6) {
							ScrollableList list = item.select;
							int left = item.x1;
							int top = contentY + item.y1 - scrollY;
							int right = item.x2;
							int bottom = contentY + item.y2 - scrollY;
							// Records the on-screen row so the picker popup can open next to the
							// field.
							list.startY = top;
							com.quavovia.Roshan.Draw.drawBox(graphics, left, right, top, bottom, com.quavovia.Roshan.Draw.themeColor(52), com.quavovia.Roshan.Draw.themeColor(53));
							if (selected) {
								com.quavovia.Roshan.Draw.focusBox(graphics, left, right, top, bottom);
							}
							com.quavovia.Roshan.Draw.drawIcon(graphics, 6, right - 2 - 12, top + lineSpacing / 2 - 6 + 1, 20);
							graphics.setFont(Font.getFont(64, 0, 8));
							graphics.setColor(list.color);
							// Shows the label of the currently selected option, trimmed to the box
							// minus the arrow icon.
							graphics.drawString(com.quavovia.Roshan.Animator.fitText(((KeyValue) list.items.elementAt(list.selectedIndex)).key, right - left - 4 - 12, graphics), left + 2, top + 1, 20);
						} else if (item.kind == 8) {
							item.area.draw(graphics, item.x1, contentY + item.y1 - scrollY, item.x2, contentY + item.y2 - scrollY, selected);
						} else if (item.kind == 3) {
							Keyword checkbox = item.checkbox;
							int x = item.x1;
							int y = contentY + item.y1 - scrollY;
							if (selected) {
								// Icon 0 or 1 shows an unchecked or checked box, and 2 or 3 shows
								// the same with focus.
								com.quavovia.Roshan.Draw.drawIcon(graphics, checkbox.enabled ? 3 : 2, x, y + 1, 20);
							} else {
								com.quavovia.Roshan.Draw.drawIcon(graphics, checkbox.enabled ? 1 : 0, x, y + 1, 20);
							}
						}
					}
				}
				// The open picker is drawn last so it lies over the page; it belongs to the select
				// item of the selected link.
				if (com.quavovia.Roshan.Animator.pickerOpen) {
					((PageItem) items.elementAt(((Link) links.elementAt(selectedIndex)).start)).select.paint(graphics);
				}
				if (scrollY > 0) {
					com.quavovia.Roshan.Draw.drawUpArrow(graphics, com.quavovia.Roshan.Animator.screenWidth - 12 - 1, com.quavovia.Roshan.Animator.headerHeight + 2);
				}
				// Up and down arrows appear when content lies above scrollY or below scrollEnd.
				if (scrollEnd < contentHeight) {
					com.quavovia.Roshan.Draw.drawDownArrow(graphics, com.quavovia.Roshan.Animator.screenWidth - 12 - 1, com.quavovia.Roshan.Animator.screenHeight - 12 - 2);
				}
				if (maxContentWidth > contentWidth && maxContentWidth - contentWidth > 0) {
					com.quavovia.Roshan.Draw.drawScrollBar(graphics, true, com.quavovia.Roshan.Animator.screenWidth - 2, com.quavovia.Roshan.Animator.screenHeight - footerHeight + 6);
				}
			}
			if (com.quavovia.Roshan.Animator.viewMode != 3) {
				String status = statusText;
				graphics.setFont(Font.getFont(64, 0, 8));
				graphics.setClip(2, com.quavovia.Roshan.Animator.screenHeight - footerHeight - 2, com.quavovia.Roshan.Animator.screenWidth - 4, footerHeight);
				com.quavovia.Roshan.Draw.drawOutline(graphics, 2, com.quavovia.Roshan.Animator.screenHeight - footerHeight - 2, com.quavovia.Roshan.Animator.screenWidth - 4, footerHeight);
				if (status != null) {
					graphics.setColor(0xFFFFFF);
					graphics.drawString(com.quavovia.Roshan.Animator.fitText(status, contentWidth - 8 - 12, graphics), 6, com.quavovia.Roshan.Animator.screenHeight - footerHeight - 2, 20);
				}
			}
		}
		// One busy icon frame per paint, cycling 28, 29, 30, 31 and back.
		if (animating) {
			if (cursorFrame > 31) {
				cursorFrame = 28;
			}
			com.quavovia.Roshan.Draw.drawIcon(graphics, cursorFrame, com.quavovia.Roshan.Animator.screenWidth - 2 - 2 - 12, com.quavovia.Roshan.Animator.screenHeight - 2 - footerHeight / 2 - 6 - 1, 20);
			cursorFrame++;
		}
		com.quavovia.Roshan.Draw.drawBorder(graphics, 0, com.quavovia.Roshan.Animator.headerHeight, 2, com.quavovia.Roshan.Animator.screenWidth, com.quavovia.Roshan.Animator.screenHeight - com.quavovia.Roshan.Animator.headerHeight);
		return selectionVisible;
	}

	/**
	 * Acts on the selected link, which must exist. Link text and linked images return a
	 * three-element request whose first element is "0" and second the address, unless the link
	 * plays audio. Buttons return the request built by their form, and the other controls change
	 * state or open text entry, returning null. Text entered through the host comes back through
	 * setEditText.
	 */
	public final String[] activate() {
		synchronized (this) {
			Link link = (Link) links.elementAt(selectedIndex);
			PageItem item;
			if ((item = (PageItem) items.elementAt(link.start)).kind == 7 || item.kind == 5) {
				if (link.player == null) {
					String[] request = new String[3];
					request[0] = String.valueOf(0);
					request[1] = ((Link) links.elementAt(selectedIndex)).href;
					return request;
				} else {
					link.player.startPlayback();
				}
			} else if (item.kind == 2) {
				return ((FormRequestBuilder) forms.elementAt(item.index)).buildRequest();
			} else if (item.kind == 6) {
				com.quavovia.Roshan.Animator.pickerOpen = true;
			} else if (item.kind == 3) {
				item.checkbox.enabled = !item.checkbox.enabled;
			} else if (item.kind == 4) {
				host.openTextInput(item.input.hint, item.input.value, 320, 0, 47);
			} else if (item.kind == 8) {
				host.openTextInput(item.area.hint, item.area.body, 320, 0, 47);
			}
			return null;
		}
	}

	/**
	 * Closing the picker without choosing restores the select list's default index.
	 */
	public final void cancelSelect() {
		synchronized (this) {
			PageItem item;
			if ((item = (PageItem) items.elementAt(((Link) links.elementAt(selectedIndex)).start)).kind == 6) {
				ScrollableList list = item.select;
				synchronized (list) {
					list.selectedIndex = list.defaultIndex;
				}
			}
		}
	}

	/**
	 * Routes text from the host's input screen into the selected text field or text area; other
	 * kinds are left unchanged.
	 */
	public final void setEditText(String body) {
		synchronized (this) {
			PageItem item;
			if ((item = (PageItem) items.elementAt(((Link) links.elementAt(selectedIndex)).start)).kind == 4) {
				item.input.value = body;
			} else if (item.kind == 8) {
				item.area.body = body;
			}
		}
	}

	/**
	 * Moves the window up one viewport, clamped at the top: with viewportHeight 280, scrollY 400
	 * becomes 120 and scrollEnd 400. From scrollY 200 it becomes 0, with scrollEnd the smaller of
	 * contentHeight and viewportHeight. Nothing happens while the picker is open.
	 */
	public final void pageUp() {
		synchronized (this) {
			if (!com.quavovia.Roshan.Animator.pickerOpen) {
				if (scrollY == 0) {
					return;
				}
				if (scrollY - viewportHeight > 0) {
					scrollEnd = scrollY;
					scrollY -= viewportHeight;
				} else {
					scrollY = 0;
					scrollEnd = contentHeight > viewportHeight ? viewportHeight : contentHeight;
				}
				boolean found = false;
				int next = 0;
				int previous = 0;
				// select the first link that starts inside the new view
				while (next + 1 <= links.size() - 1) {
					previous = next;
					int top;
					if ((top = ((PageItem) items.elementAt(((Link) links.elementAt(next + 1)).start)).y1) <= scrollY) {
						next++;
						continue;
					}
					if (top < scrollEnd) {
						next++;
						found = true;
					}
					break;
				}
				if (links.size() > 0) {
					if (found) {
						selectedIndex = next;
					} else {
						selectedIndex = previous;
					}
				}
			}
		}
		// Cleared so the next paint takes the status text from the new selection.
		statusText = null;
		host.requestRepaint(0x7FFFFFFF);
	}

	/**
	 * Moves the window down one viewport, clamped at the end: with contentHeight 1000 and
	 * viewportHeight 280, scrollEnd 840 becomes 1000 and scrollY 720.
	 */
	public final void pageDown() {
		synchronized (this) {
			if (!com.quavovia.Roshan.Animator.pickerOpen) {
				if (scrollEnd == contentHeight) {
					return;
				}
				if (scrollEnd + viewportHeight <= contentHeight) {
					scrollY = scrollEnd;
					scrollEnd += viewportHeight;
				} else {
					scrollEnd = contentHeight;
					scrollY = contentHeight <= viewportHeight ? 0 : contentHeight - viewportHeight;
				}
				boolean found = false;
				int next = 0;
				int previous = 0;
				// select the first link that starts inside the new view
				while (next + 1 <= links.size() - 1) {
					previous = next;
					int top;
					if ((top = ((PageItem) items.elementAt(((Link) links.elementAt(next + 1)).start)).y1) <= scrollY) {
						next++;
						continue;
					}
					if (top < scrollEnd) {
						next++;
						found = true;
					}
					break;
				}
				if (links.size() > 0) {
					if (found) {
						selectedIndex = next;
					} else {
						selectedIndex = previous;
					}
				}
			}
		}
		statusText = null;
		host.requestRepaint(0x7FFFFFFF);
	}

	/**
	 * Moves the picker selection down when it is open. Otherwise the next link is selected without
	 * scrolling when its top is above scrollY plus the forward margin. It is also selected at the
	 * end of the page, where scrolling cannot go further. Otherwise the window scrolls 20 pixels,
	 * or whatever remains. Example: with margin 168 at scrollY 0, a link at y 150 is selected in
	 * place, while one at y 200 makes the window scroll to 20.
	 */
	public final void scrollLineDown() {
		synchronized (this) {
			if (com.quavovia.Roshan.Animator.pickerOpen) {
				((PageItem) items.elementAt(((Link) links.elementAt(selectedIndex)).start)).select.moveDown();
			} else {
				if (selectedIndex != -1 && selectedIndex < links.size() - 1) {
					int next = selectedIndex;
					int nextTop = 0;
					boolean hasNext = false;
					if (next + 1 < links.size()) {
						nextTop = ((PageItem) (items.elementAt(((Link) (links.elementAt(next + 1))).start))).y1;
						next++;
						hasNext = true;
					}
					if (hasNext) {
						if (scrollEnd >= contentHeight || nextTop < scrollForwardMargin + scrollY) {
							selectedIndex = next;
						}
						if (nextTop < scrollForwardMargin + scrollY) {
							host.requestRepaint(0x7FFFFFFF);
							return;
						}
					}
				}
				if (scrollEnd < contentHeight) {
					if (contentHeight - scrollEnd > 20) {
						scrollY += 20;
						scrollEnd += 20;
					} else {
						scrollY += contentHeight - scrollEnd;
						scrollEnd = contentHeight;
					}
				}
				// With no selection yet, link 0 is selected once it comes within the forward
				// margin.
				if (selectedIndex == -1 && links.size() > 0 && ((PageItem) (items.elementAt(((Link) (links.elementAt(0))).start))).y1 < scrollY + scrollForwardMargin) {
					selectedIndex = 0;
				}
				statusText = null;
			}
		}
		host.requestRepaint(0x7FFFFFFF);
	}

	/**
	 * Mirror of scrollLineDown using the back margin. The previous link is selected when its top
	 * is below scrollY plus that margin, or when the window is already at the top. In the first
	 * case it returns without scrolling; otherwise the window moves up 20 pixels, stopping at 0.
	 */
	public final void scrollLineUp() {
		synchronized (this) {
			if (com.quavovia.Roshan.Animator.pickerOpen) {
				((PageItem) items.elementAt(((Link) links.elementAt(selectedIndex)).start)).select.moveUp();
			} else {
				if (selectedIndex > 0) {
					int previous = selectedIndex;
					int previousTop = 0;
					boolean hasPrevious = false;
					if (previous - 1 >= 0) {
						previousTop = ((PageItem) (items.elementAt(((Link) (links.elementAt(previous - 1))).start))).y1;
						previous--;
						hasPrevious = true;
					}
					if (hasPrevious && (scrollY == 0 || previousTop > scrollBackMargin + scrollY)) {
						selectedIndex = previous;
						if (previousTop > scrollBackMargin + scrollY) {
							return;
						}
					}
				}
				if (scrollY == 0) {
					return;
				}
				if (scrollY > 20) {
					scrollY -= 20;
					scrollEnd -= 20;
				} else {
					scrollEnd -= scrollY;
					scrollY = 0;
				}
				statusText = null;
			}
		}
	}

	/**
	 * Consecutive pages with the same title are recorded once, by title alone: pushing "A" with
	 * one URL and then "A" with another keeps only the first.
	 */
	public static void pushHistory(String title, String url) {
		if (history.size() == 0) {
			history.addElement(new String[] 
					{
						title, url
					});
			return;
		}
		String[] top;
		if (!(top = (String[]) history.lastElement())[0].equals(title)) {
			history.addElement(new String[] 
					{
						title, url
					});
		}
	}

	/**
	 * Removes the current page and returns the one before it. It returns null when one or no
	 * entries remain, so the first page is never removed.
	 */
	public static String[] popHistory() {
		if (history.size() <= 1) {
			return null;
		}
		history.removeElement(history.lastElement());
		return (String[]) history.lastElement();
	}

	/**
	 * Any running timer is stopped first, so at most one task is scheduled. Timer.schedule with
	 * delay 0 runs the task once, as soon as possible.
	 */
	public final void start(boolean repeating) {
		stop();
		this.repeating = repeating;
		animating = true;
		refreshTimer = new Timer();
		refreshTask = new com.quavovia.Roshan.PeriodicTask(host);
		refreshTimer.schedule(refreshTask, 0L);
	}

	/**
	 * Clears the flags, then cancels and forgets the timer and its task when both exist.
	 */
	public final void stop() {
		animating = false;
		repeating = false;
		if (refreshTimer != null && refreshTask != null) {
			refreshTimer.cancel();
			refreshTask.cancel();
			refreshTimer = null;
			refreshTask = null;
		}
	}

	/**
	 * Repeats the static initializer so the shared metrics and history can be rebuilt after
	 * staticSuperCleaningRoutine has cleared them.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("cb");
		footerHeight = (font = com.quavovia.Roshan.Animator.canvas.getFont()).getHeight() + 2;
		contentWidth = com.quavovia.Roshan.Animator.screenWidth - 4 - 4;
		viewportHeight = com.quavovia.Roshan.Animator.screenHeight - com.quavovia.Roshan.Animator.headerHeight - 4;
		contentY = com.quavovia.Roshan.Animator.headerHeight + 2;
		pageTitle = "";
		history = new Vector();
		currentMenu = null;
		menus = null;
	}

	/**
	 * Drops every shared collection and metric; a page needs staticClinitSuperClone and a new
	 * instance before it can lay out or paint again.
	 */
	public static void staticSuperCleaningRoutine() {
		font = null;
		contentWidth = 0;
		viewportHeight = 0;
		contentY = 0;
		maxContentWidth = 0;
		visibleLineCount = 0;
		scrollBackMargin = 0;
		scrollForwardMargin = 0;
		selectedIndex = 0;
		lineSpacing = 0;
		pageTitle = null;
		statusText = null;
		rawLines = null;
		links = null;
		images = null;
		items = null;
		currentForm = null;
		forms = null;
		selectionRects = null;
		baseUrl = null;
		history = null;
		currentMenu = null;
		menus = null;
	}
}
