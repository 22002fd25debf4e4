/*
 * Lays out and draws a small markup page on a phone screen and moves a selection through its links
 * and form controls. layoutPage reads rawLines, where each entry is one tag or one run of text,
 * and builds positioned ViewState elements, Link ranges over those elements, forms, div background
 * boxes, menus and a queue of image requests, then asks the listener for the first image.
 * onImageLoaded stores each image that arrives and requests the next one, reusing any image
 * already loaded under the same url. paint draws the elements shifted by scrollY and highlights
 * the selected link's element range, while the scroll and focus methods change scrollY, viewBottom
 * and selectedIndex, and activateSelected acts on the selected element. Most page state is static,
 * so all instances share it, and a new PageView resets the content vectors for a fresh page.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

import com.quavovia.Roshan.PollingTask;
import com.quavovia.Roshan.GraphicsUtil;
import com.quavovia.Roshan.MainCanvas;
import com.quavovia.Roshan.Resources;

public final class PageView {
	/**
	 * Created together by startTimer and cleared together by stopTimer; paint calls startTimer
	 * when loading is set but no timer exists yet.
	 */
	private Timer timer = null;
	private PollingTask timerTask = null;

	// ui, layout
	private static Font font;
	/**
	 * Font height plus 2 px; sets the height of the status band along the bottom of the screen and
	 * feeds the visibleLines calculation.
	 */
	private static int lineHeight;
	private static int contentWidth;
	/**
	 * Height of one page of scrolling. The static block sets it to the screen height less
	 * contentTop and 4 px, and layoutPage later sets it with a 2 px margin instead.
	 */
	private static int visibleHeight;
	/**
	 * Turns content coordinates into screen coordinates: an element is drawn at screen y = top +
	 * topOffset - scrollY.
	 */
	private static int topOffset;
	/**
	 * Width of the widest image plus its hspace on both sides; when it exceeds contentWidth, paint
	 * shows the horizontal-overflow icon.
	 */
	private static int maxLineWidth;
	public static int visibleLines;
	/**
	 * scrollY and viewBottom bound the visible slice of content, in the same coordinates as
	 * element tops, and contentHeight is the lowest y that layout reached.
	 */
	private int scrollY = 0;
	private int viewBottom = 0;
	private int reserved = 0;
	private int contentHeight = 0;
	/**
	 * These two lines, at 2/5 and 3/5 of visibleHeight below scrollY, decide whether focusPrevious
	 * and focusNext jump to a link or scroll by 20 px.
	 */
	private static int upperThreshold;
	private static int lowerThreshold;
	/**
	 * Index into links, not into elements; -1 means no link is selected.
	 */
	public static int selectedIndex;
	/**
	 * Row height for form controls and text areas, set to font height plus 2 px like lineHeight.
	 */
	public static int lineSpacing;
	public static String pageTitle;
	public static String statusText;
	/**
	 * White unless a body bgcolor sets it; layoutPage sets it back to white before each layout.
	 */
	private int backgroundColor = 0x00ffffff;
	private Image backgroundImage;
	private boolean stretchBackground=false;

	// content
	public static Vector rawLines; // lines
	/**
	 * Each Link covers elements firstElement..lastElement; a hyperlink can span several text
	 * elements, and each form control is a one-element link.
	 */
	private static Vector links;
	/**
	 * Each ImageRequest holds the url under key 1 and the index of the target element under key 2,
	 * with -1 for the page background.
	 */
	private static Vector imageRequests;
	/**
	 * Positioned ViewState entries in layout order; layoutPage and onImageLoaded both lock on this
	 * vector while they change it.
	 */
	public static Vector elements;
	/**
	 * Form being built between <form> and </form>; each field registers its element index here,
	 * and </form> appends the form to forms.
	 */
	private static RequestBuilder2 currentForm;
	private static Vector forms;
	/**
	 * DivBox background rectangles for text laid out inside a div that has a background colour;
	 * paint draws them before the elements.
	 */
	private static Vector highlights;
	private MainCanvas canvas;
	private Resources listener;
	/**
	 * Frame of the loading spinner on the icon sheet; paint cycles it through 28..31.
	 */
	private int spinnerFrame = 28;
	public boolean loading = false;
	public boolean refreshing = false;
	/**
	 * Base for resolving relative href and form action values.
	 */
	public static String baseUrl;
	/**
	 * Stack of {url, title} pairs; it is created in the static block, so it survives new PageView
	 * instances until clearHistory replaces it.
	 */
	public static Vector history;
	public static ScrollableMenu currentMenu;
	public static Vector menus;
	private boolean midletTheme=false;

	static {
		CalraRel.classLoaded("gr");
		// Needs MainCanvas.fontSource and the screen size to be set. contentWidth leaves 4
		// px each side, so 176 wide gives 168.
		font = MainCanvas.fontSource.getFont();
		lineHeight = font.getHeight() + 2;
		contentWidth = MainCanvas.screenWidth-4-4;
		visibleHeight = MainCanvas.screenHeight-MainCanvas.contentTop-4;
		topOffset = MainCanvas.contentTop+2;
		pageTitle = "";
		// Only class loading, clearHistory and staticClinitSuperClone create history; the
		// constructor leaves it alone.
		history = new Vector();
		currentMenu = null;
		menus = null;
	}

	/**
	 * Replaces every static content vector, so building a new PageView discards the previous
	 * page's lines, links, elements, forms, highlights and image requests, and clears the
	 * selection.
	 */
	public PageView(MainCanvas canvas, Resources listener) {
		this.canvas = canvas;
		this.listener = listener;
		rawLines = new Vector();
		links = new Vector();
		highlights = new Vector();
		imageRequests = new Vector();
		selectedIndex = -1;
		currentForm = null;
		forms = new Vector();
		elements = new Vector();
		pageTitle = "";
		lineSpacing = font.getHeight() + 2;
		// Worked numbers: with visibleHeight 200 and a 14 px font, lowerThreshold is 200/5*3 =
		// 120, upperThreshold is (200/5)<<1 = 80, lineSpacing is 16 and visibleLines is
		// (200-16)/16 = 11.
		lowerThreshold = visibleHeight/5*3;
		upperThreshold = visibleHeight/5 << 1;
		visibleLines = (visibleHeight-lineHeight)/lineSpacing;
	}

	public static void clearHistory() {
		history = new Vector();
	}

	/**
	 * Splits one tag line into tokens: the tag name first, then one token per attribute. Callers
	 * strip name=" and the closing quote with substring(prefix length + 1, length - 1), so each
	 * value must be quoted. Example: <input type="text" value="a b"> becomes input, type="text",
	 * value="a b".
	 */
	public static Vector parseAttributes(String key) {
		// filter leading tag
		key = GraphicsUtil.replaceAll(key,"= ","=");
		key = GraphicsUtil.replaceAll(key,"<","");
		// Turning "/>" into ">" before ">" is removed drops the slash of a self-closing tag, so it
		// does not stay attached to the last attribute.
		key = GraphicsUtil.replaceAll(key,"/>",">");
		key = GraphicsUtil.replaceAll(key,">","");

		Vector items = new Vector(1);
		int count = 1;
		String temp;
		int quotes = 0;
		String current = "";
		// Reads space-separated words from position 1 upward until getWord returns null.
		while((temp = GraphicsUtil.getWord(key,count++,' ',true))!=null) {
			// A running count of quotes that is odd means a quoted value is still open, so the
			// words are joined until the count is even again; if it never becomes even, the
			// pending words are never added.
			quotes += GraphicsUtil.countQuotes(temp);

			if(current.length()>0)
				current += " " + temp;
			else
				current = temp;

			// keep quoted values containing spaces together
			if(quotes%2==0)
			{
				items.addElement(current);
				current = "";
			}
		}
		return items;
	}

	/**
	 * Turns rawLines into elements. Cursor state: cursorX is the next free x on the current line,
	 * xOffset the x where the buffered text starts, currentY the top of the current line, ih its
	 * height, floatingElementPosition the bottom of a floated image, and hwidth the indent used
	 * beside that image. The Graphics font and colour hold the current text style, and
	 * createTextElement captures them for each element.
	 */
	public final void layoutPage(Graphics g) {
		synchronized(elements) {
		scrollY = 0;
		viewBottom = 0;
		backgroundColor = 0x00ffffff;
		// Both counters are filled again at the end from the number of queued requests.
		MainCanvas.imageCount = 0; MainCanvas.imageIndex = 0;
		elements.removeAllElements();
		selectedIndex = -1;
		int cursorX=4, xOffset=4;
		int foreColor=0x00000000,linkColor=0,divForeColor=-1,divBgColor=-1,currentY=0,ih=0,imageHeight=0,imageWidth=0,floatingElementPosition=0,hwidth=0;
		boolean isCenter=false,inSelect=false,inLink=false,inDiv=false;
		String currentLink=null,menuType="",menuTitle="",menuLabel="";
		maxLineWidth = 0;
		menus = new Vector();
		midletTheme = false;
		// Every layout starts in plain small black; style tags then change g, and g carries that
		// style from line to line.
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0x00000000);
		synchronized (this) {
			boolean inHead=false,inTitle=false;
			String pageBuffer="",text=null;
			Link link = null;
			DivBox current = null;
			currentForm = null;
			OptionMenu select = null;
			LabelValue opt = null;
			TextArea t1 = null;
			for(int i=0;i<rawLines.size();i++){
				String raw = (String)rawLines.elementAt(i);
				// Each line is consumed: its slot is set to null as soon as it has been read.
				rawLines.setElementAt(null,i);
				String line = raw.trim();
				if(line.length()==0)
					continue;
				// None of these closing tags does anything except clear inHead.
				if(line.endsWith("</html>") || line.equals("</head>") || line.equals("</body>") || line.equals("</style>")) {
					inHead=false;
				}
				else if(line.equals("<html>"))
					inHead=true;
				else if(line.equals("<title>"))
					inTitle=true;
				else if(line.equals("</title>")) {
					// text holds the last line read while inTitle was set, so a title split over
					// several lines keeps only its last line.
					pageTitle = text;
					text=null;
					inTitle=false;
				} else if(line.equals("</textarea>")) {
					// The textarea body is collected the same way as the title. The area becomes a
					// type-8 element t1.rows lines high; with 3 rows and lineSpacing 16 it covers
					// 48 px and currentY moves down by the same amount.
					t1.value = text;
					text=null;
					inTitle=false;
					if(t1.title == null)
						t1.title = t1.name;
					ViewState element = new ViewState();
					element.textArea = t1;
					element.type = 8;
					element.left = 2;
					element.top = currentY;
					element.right = t1.width+2;
					element.bottom = currentY+(t1.rows*lineSpacing);
					elements.addElement(element);
					currentY += t1.rows*lineSpacing;
					t1 = null;
				}
				else if(line.equals("<b>") || line.equals("<strong>") || line.equals("<em>"))
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
				else if(line.equals("<big>"))
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
				else if(line.equals("<u>"))
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
				else if(line.equals("</u>") || line.equals("</i>") || line.equals("</b>") || line.equals("</big>") || line.equals("</small>") || line.equals("<small>") || line.equals("</strong>") || line.equals("</em>")) {
					if(inDiv && divForeColor!=-1)
						g.setColor(divForeColor);
					else
						g.setColor(foreColor);
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				}
				else if(line.equals("<i>"))
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
				else if(line.equals("<center>")) {
					isCenter = true;
				} else if(line.equals("</center>")) {
					// Moves each text or link element on the current line right by half the unused
					// width. Example: contentWidth 168 and cursorX 108 move each one by 30 px. The
					// walk stops at the first element that is not text or that lies on an earlier
					// line.
					for(int k=elements.size()-1; isCenter && k>=0 && (((ViewState)elements.elementAt(k)).type==1 || ((ViewState)elements.elementAt(k)).type==7) && ((ViewState)elements.elementAt(k)).top==currentY; k--) {
						ViewState e = (ViewState)elements.elementAt(k);
						e.left += (contentWidth-cursorX)/2;
					}
					isCenter = false;
				} else if(line.equals("</form>")) {
					forms.addElement(currentForm);
					currentForm = null;
				}
				else if(line.equals("</div>")) {
					// With inDiv cleared, later text runs get no DivBox background.
					inDiv = false;
					divBgColor = -1;
					divForeColor = -1;
					g.setColor(foreColor);
				} else if(line.equals("</p>")) {
					xOffset=cursorX=4;
					// The next line begins under the current line or under a floated image,
					// whichever is lower. Example: currentY 40, ih 16 and a float ending at 70
					// give currentY 70.
					currentY=(floatingElementPosition>0&&floatingElementPosition>(currentY+ih) ? floatingElementPosition : currentY+ih);
					contentHeight = currentY;
					ih = g.getFont().getHeight();
					imageHeight = 0;
					floatingElementPosition=0;
					// The paragraph colour goes back to the theme colour or black at the end of
					// each paragraph.
					if(midletTheme)
						foreColor = GraphicsUtil.getResourceInt(120);
					else
						foreColor = 0x00000000;
					g.setColor(foreColor);
				}
				else if(line.equals("</a>")) {
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, g.getFont().getSize()));
					g.setColor(foreColor);
					// The link now covers every element added since its <a>, which the text loop
					// may already have moved forward, and it joins links only here.
					link.lastElement = elements.size()-1;
					links.addElement(link);
					link = null;
					currentLink = null;
					inLink = false;
				}
				else if(line.equals("</span>")) {
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, g.getFont().getSize()));
					if(inDiv&&divForeColor!=-1)
						g.setColor(divForeColor);
					else
						g.setColor(foreColor);
				}
				else {
					// </menu> also starts with "</", so after closing the menu it falls through to
					// the branch below that ignores unknown closing tags.
					if(line.equals("</menu>") && PageView.currentMenu!=null) {
						menus.addElement(PageView.currentMenu);
						PageView.currentMenu = null;
					}
					if(inHead) {
						inHead=false;
					} else if(inTitle)
						text = line;
					else if(line.equals("<br>")) {
						// While the line is still beside a floated image, the new line starts at
						// hwidth instead of at the left margin.
						if(currentY+ih<floatingElementPosition) {
							xOffset=hwidth;
							cursorX=hwidth;
						} else
							xOffset=cursorX = 4;
						currentY+=ih;
						ih = g.getFont().getHeight();
						contentHeight = currentY;
					} else if(line.startsWith("</")) {
						// Only </option> and </select> do anything here; other closing tags are
						// dropped.
						if(line.equals("</option>")) {
							select.items.addElement(opt);
							opt = null;
						} else if(line.equals("</select>")) {
							// A finished select becomes one type-6 element with its own
							// one-element link, takes a full row and sends layout back to the left
							// margin.
							inSelect = false;
							select.resetToSelected();
							link = new Link(elements.size(),elements.size());
							links.addElement(link);
							if(currentForm!=null)
								currentForm.addFieldIndex(elements.size());
							ViewState element = new ViewState();
							element.select = select;
							element.type = 6;
							element.left = xOffset;
							element.top = currentY;
							element.right = xOffset + select.width;
							element.bottom = currentY+lineSpacing;
							elements.addElement(element);
							select = null;
							xOffset = 4;
							cursorX = 4;
							currentY+=lineSpacing;
							contentHeight = currentY;
							ih = g.getFont().getHeight();
							imageHeight = 0;
							floatingElementPosition=0;
						}
					} else if(line.startsWith("<")) {
						Vector attributes = parseAttributes(line);
						if(line.startsWith("<textarea")) {
							t1 = new TextArea();
							// inTitle is reused so the lines up to </textarea> are caught as the
							// text value.
							inTitle=true;
							for(int j=0;j<attributes.size();j++) {
								String attr = (String)(attributes.elementAt(j));
								if(attr.toLowerCase().startsWith("name="))
									t1.name = attr.substring(6,attr.length()-1);
								else if(attr.toLowerCase().startsWith("rows="))
									t1.rows = Integer.parseInt(attr.substring(6,attr.length()-1));
								else if(attr.toLowerCase().startsWith("cols=")) {
									int cols = Integer.parseInt(attr.substring(6,attr.length()-1));
									// Only cols 5, 7 and 10 set a width: half, three quarters, and
									// full width less 4 px. With contentWidth 168 these are 84,
									// 126 and 164; any other value keeps the TextArea's own width.
									if(cols==5)
										t1.width = contentWidth/2;
									else if(cols==7)
										t1.width = (contentWidth/4)*3;
									else if(cols==10)
										t1.width = contentWidth-4;
								} else if(attr.toLowerCase().startsWith("alt="))
									t1.title = attr.substring(5,attr.length()-1);
							}
							if(currentForm!=null)
								currentForm.addFieldIndex(elements.size());
							// The link points at elements.size(), and the textarea element is
							// added there at </textarea>; lines in between go to text through
							// inTitle and add no elements.
							link = new Link(elements.size(),elements.size());
							links.addElement(link);
						}
						else if(line.startsWith("<div")) {
							for(int j=0;j<attributes.size();j++) {
								String attr = (String)(attributes.elementAt(j));
								int start=0;
								// Each pass handles the declaration at the front and then cuts
								// everything up to the next ';'; the loop ends when no ';' is
								// left. Example: color:#f00;background-color:#eee" gives #f00,
								// then the rest has no ';', so the last character, the closing
								// quote, is dropped and #eee remains.
								if(attr.toLowerCase().startsWith("style=\"")) {
									String choppedStyle = attr.substring(7);
									do {
										choppedStyle = choppedStyle.trim();
										if(choppedStyle.startsWith("color:")) {
											start = choppedStyle.indexOf(";");
											if(start!=-1) {
												divForeColor = GraphicsUtil.parseColor(choppedStyle.substring(6,start));
												choppedStyle = choppedStyle.substring(start+1,choppedStyle.length());
											} else {// single value, last line
												divForeColor = GraphicsUtil.parseColor(choppedStyle.substring(6,choppedStyle.length()-1));
											}
										} else if(choppedStyle.startsWith("background-color:")) {
											start = choppedStyle.indexOf(";");
											if(start!=-1) {
												divBgColor = GraphicsUtil.parseColor(choppedStyle.substring(17,start));
												choppedStyle = choppedStyle.substring(start+1,choppedStyle.length());
											} else {// single value, last line
												divBgColor = GraphicsUtil.parseColor(choppedStyle.substring(17,choppedStyle.length()-1));
											}
										}
										else if(choppedStyle.startsWith("display:")) {
											String dType;
											start = choppedStyle.indexOf(";");
											if(start!=-1) {
												dType = choppedStyle.substring(8,start);
												choppedStyle = choppedStyle.substring(start+1,choppedStyle.length());
											} else {// single value, last line
												dType = choppedStyle.substring(8,choppedStyle.length()-1);
											}
											dType.equals("block");
										} else {
											start = choppedStyle.indexOf(";");
											if(start!=-1)
												choppedStyle = choppedStyle.substring(start+1,choppedStyle.length());
										}
										try {	Thread.sleep(200);	} catch(Exception e) {}
									} while(start!=-1);
								}
							}
							if(divForeColor!=-1)
								g.setColor(divForeColor);
							else
								g.setColor(foreColor);
							// A div gets DivBox backgrounds only when it has a background colour;
							// a div with only a text colour just changes g's colour.
							if(divBgColor!=-1)
								inDiv = true;
						}
						else if(line.startsWith("<body")) {
							inHead=false;
							for(int j=0;j<attributes.size();j++) {
								String attr = (String)(attributes.elementAt(j));
								if(attr.toLowerCase().startsWith("bgcolor="))
									backgroundColor = GraphicsUtil.parseColor(attr.substring(9,attr.length()-1));
								else if(attr.toLowerCase().startsWith("background=")) {
									// The target index -1 tells onImageLoaded to store the result
									// as backgroundImage.
									ImageRequest ir = new ImageRequest((short)999);
									ir.add(new RequestParam((short)1, attr.substring(12,attr.length()-1)));
									ir.add(new RequestParam((short)2, -1));
									imageRequests.addElement(ir);
									MainCanvas.imageCount++;
								} else if(attr.toLowerCase().equals("stretched"))
									stretchBackground = true;
							}
						} else if(line.startsWith("<p")) {
							// Each <p> resets the colour first, so a style="color:..." on a
							// paragraph does not carry into the next one; substring(13) skips
							// style="color:.
							if(midletTheme)
								foreColor = GraphicsUtil.getResourceInt(120);
							else
								foreColor = 0x00000000; // default the color
							for(int j=0;j<attributes.size();j++) {
								String attr = (String)(attributes.elementAt(j));
								if(attr.toLowerCase().startsWith("style=\"color:"))
									foreColor = GraphicsUtil.parseColor(attr.substring(13,attr.length()-1));
							}
							g.setColor(foreColor);
						} else if(line.startsWith("<span")) {
							for(int j=0;j<attributes.size();j++) {
								String attr = (String)(attributes.elementAt(j));
								if(attr.toLowerCase().startsWith("style=\"color:"))
									linkColor = GraphicsUtil.parseColor(attr.substring(13,attr.length()-1));
							}
							g.setColor(linkColor);
						} else if(line.startsWith("<a")) {
							// Link text is drawn underlined in the link colour until </a>; the
							// Link starts at the next element index and is completed at </a>.
							inLink = true;
							boolean mediaLink = false;
							if(midletTheme)
								g.setColor(GraphicsUtil.getResourceInt(61));
							else
								g.setColor(0x000000ff);
							g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, g.getFont().getSize()));
							for(int j=0;j<attributes.size();j++) {
								String attr = (String)(attributes.elementAt(j));
								if(attr.toLowerCase().startsWith("href=")) {
									currentLink = attr.substring(6,attr.length()-1);
									// appchat: links are kept as written, and other hrefs are
									// resolved against baseUrl. Links ending in .wav, .mid or .mp3
									// get a MediaLinkPlayer and no url.
									if(!currentLink.startsWith("appchat:"))
										currentLink = GraphicsUtil.resolveUrl(currentLink, PageView.baseUrl);
									// A media link gets a MediaLinkPlayer and no url, so
									// activateSelected starts the player instead of returning a
									// url.
									if(currentLink.endsWith(".wav") || currentLink.endsWith(".mid") || currentLink.endsWith(".mp3"))
										mediaLink = true;
								}
							}
							link = new Link(elements.size(),elements.size());
							if(mediaLink) {
								MediaLinkPlayer p = new MediaLinkPlayer(currentLink, this);
								link.player = p;
							}
							else
								link.url = currentLink;
						} else if(line.startsWith("<img")) {
							String src = "";
							int align = 0;
							boolean floating = false;
							int vspace = 0, hspace = 0;
							// ih is set to 0 so an image does not add a text line height; width
							// and height start at 0, which is also what parseSize falls back to.
							ih=imageWidth=imageHeight=0;
							for(int j=0;j<attributes.size();j++) {
								String attr = (String)(attributes.elementAt(j));
								if(attr.toLowerCase().startsWith("src="))
									src = attr.substring(5,attr.length()-1);
								else if(!isCenter && attr.toLowerCase().startsWith("style=\"float:")) {
									floating = true;
									if(attr.toLowerCase().indexOf("right")!=-1)
										align = 2;
								} else if(attr.toLowerCase().startsWith("hspace=")) {
									hspace = parseSize(attr.substring(8,attr.length()-1), hspace);
								} else if(attr.toLowerCase().startsWith("vspace=")) {
									vspace = parseSize(attr.substring(8,attr.length()-1), vspace);
								} else if(attr.toLowerCase().startsWith("width=")) {
									imageWidth = parseSize(attr.substring(7,attr.length()-1), imageWidth);
								} else if(attr.toLowerCase().startsWith("height=")) {
									imageHeight = parseSize(attr.substring(8,attr.length()-1), imageHeight);
								}
							}
							if(imageWidth > maxLineWidth)
								maxLineWidth = imageWidth+(2*hspace);

							ImageRequest ir = new ImageRequest((short)999);
							ir.add(new RequestParam((short)1, src));
							// Stores elements.size(), which is the index of the image element
							// added just below, so the loaded image finds its slot.
							ir.add(new RequestParam((short)2, elements.size()));
							imageRequests.addElement(ir);
							// Three placements. An image wider than the content goes at the left
							// margin and ignores alignment. One at most half as wide and not
							// centred may float, with text flowing beside it. Any other image is
							// placed with its alignment and pushes currentY down.
							if(imageWidth > contentWidth) {
								elements.addElement(createImageElement(null, hspace+4, currentY+vspace, 0, imageWidth, imageHeight));
								currentY += imageHeight+(2*vspace);
							} else if(imageWidth <= contentWidth / 2 && !isCenter) {
								elements.addElement(createImageElement(null, hspace+4, currentY+vspace, isCenter? 1:align, imageWidth, imageHeight));
								if(floating) {
									// text flows beside the image until floatingElementPosition
									floatingElementPosition = currentY + imageHeight+(2*vspace);
									// Example: width 60 and hspace 2 make text beside the image
									// start at 60 + 4 + 4 = 68 until currentY passes
									// floatingElementPosition.
									xOffset=hwidth=imageWidth+4+(2*hspace);
									cursorX=hwidth;
								} else
									currentY += imageHeight+(2*vspace);
							} else {
								elements.addElement(createImageElement(null, hspace+4, currentY+vspace, isCenter? 1:align, imageWidth, imageHeight));
								currentY += imageHeight+(2*vspace);
							}
							// A float can end lower than the text, so contentHeight takes
							// whichever is lower.
							contentHeight = currentY>floatingElementPosition ? currentY : floatingElementPosition;
							MainCanvas.imageCount++;
						} else if(line.startsWith("<form")) {
							String method="get",action="";
							for(int j=0;j<attributes.size();j++) {
								String attr = (String)(attributes.elementAt(j));
								if(attr.toLowerCase().startsWith("method="))
									method = attr.substring(8,attr.length()-1).toLowerCase();
								else if(attr.toLowerCase().startsWith("action="))
									action = GraphicsUtil.resolveUrl(attr.substring(8,attr.length()-1), PageView.baseUrl);
							}
							// The method is lower-cased and defaults to get; the action is
							// resolved against baseUrl.
							currentForm = new RequestBuilder2(method, action);
						} else if(line.startsWith("<input")) {
							String type = "",name="",value="",displayValue="";
							int maxLen = 5;
							boolean checked=false;
							for(int j=0;j<attributes.size();j++) {
								String attr = (String)(attributes.elementAt(j));
								if(attr.toLowerCase().startsWith("type="))
									type = attr.substring(6,attr.length()-1);
								else if(attr.toLowerCase().startsWith("name="))
									name = attr.substring(6,attr.length()-1);
								else if(attr.toLowerCase().startsWith("value="))
									value = attr.substring(7,attr.length()-1);
								else if(attr.toLowerCase().equals("checked"))
									checked = true;
								else if(attr.toLowerCase().startsWith("alt="))
									displayValue = attr.substring(5,attr.length()-1);
								else if(attr.toLowerCase().startsWith("size="))
									maxLen = Integer.parseInt(attr.substring(6,attr.length()-1));
							}
							if(type.length()==0)
								type="text";

							// A hidden input inside a form adds only a name/value pair to the form
							// and creates no element; continue skips the row advance below.
							if(type.equals("hidden") && currentForm!=null) {
								currentForm.params.addElement(new NamePair(name, value));
								continue;
							}
							if(type.equals("text") || type.equals("password")) {
								boolean hidden = false;
								if(type.equals("password"))
									hidden = true;
								int width;
								// Same size mapping as textarea cols, except that any size other
								// than 5 or 7 gives the full width less 4 px.
								if(maxLen==5)
									width = contentWidth/2;
								else if(maxLen==7)
									width = (contentWidth/4)*3;
								else
									width = contentWidth-4;
								link = new Link(elements.size(),elements.size());
								links.addElement(link);
								if(currentForm != null)
									currentForm.addFieldIndex(elements.size());
								ViewState element = new ViewState();
								element.textField = new TextField(name,value,displayValue,hidden,g.getColor());
								element.type = 4;
								element.left = xOffset;
								element.top = currentY;
								element.right = xOffset+width;
								element.bottom = currentY+lineSpacing;
								elements.addElement(element);
							} else if(type.equals("submit") || type.equals("reset")) {
								link = new Link(elements.size(),elements.size());
								links.addElement(link);
								if(currentForm != null)
									currentForm.addFieldIndex(elements.size());
								int labelWidth = g.getFont().stringWidth(value);
								ViewState element = new ViewState();
								element.button = new GradientLabel(name,value);
								element.type = 2;
								// forms.size() is the slot this form will take when </form>
								// appends it, so the button points at its own form.
								element.formIndex = forms.size();
								element.left = xOffset;
								element.top = currentY;
								element.right = xOffset+labelWidth;
								element.bottom = currentY+lineSpacing;
								elements.addElement(element);
							} else {
								// A checkbox stays on the current line: following text starts at x
								// 18 (12 px box, 4 and 2 px gaps) and the line is at least 12 px
								// high. Unknown input types produce nothing, and continue skips
								// the row advance.
								if(type.equals("checkbox")) {
									link = new Link(elements.size(),elements.size());
									links.addElement(link);
									if(currentForm != null)
										currentForm.addFieldIndex(elements.size());
									ViewState element = new ViewState();
									element.checkbox = new TaggedString(name, checked);
									element.type = 3;
									element.left = xOffset;
									element.top = currentY;
									element.right = xOffset+12;
									element.bottom = currentY+lineSpacing;
									elements.addElement(element);
									hwidth = 12+4+2;
									xOffset = 12+4+2;
									cursorX = 12+4+2;
									ih = g.getFont().getHeight()>12?g.getFont().getHeight():12;
								}
								continue;
							}
							// Text, password, submit and reset controls each take a full row, so
							// content after them starts one lineSpacing lower at the left margin.
							xOffset=cursorX=4;
							currentY+=lineSpacing;
							contentHeight = currentY;
							ih = g.getFont().getHeight();
						} else if(line.startsWith("<select")) {
							inSelect = true;
							int maxLen = 5;
							String name = "";
							for(int j=0;j<attributes.size();j++) {
								String attr = (String)(attributes.elementAt(j));
								if(attr.toLowerCase().startsWith("name="))
									name = attr.substring(6,attr.length()-1);
								else if(attr.toLowerCase().startsWith("size="))
									maxLen = Integer.parseInt(attr.substring(6,attr.length()-1));
							}
							int selectWidth;
							if(maxLen==5)
								selectWidth = contentWidth/2;
							else if(maxLen==7)
								selectWidth = (contentWidth/4)*3;
							else
								selectWidth = contentWidth-4;
							select = new OptionMenu(name,xOffset,currentY,0,selectWidth,null,g.getColor());
							// Options are appended at each </option>, and their labels come from
							// the plain text line between the tags.
							select.items = new Vector();
						} else if(line.startsWith("<option")) {
							String value = "";
							for(int j=0;j<attributes.size();j++) {
								String attr = (String)(attributes.elementAt(j));
								if(attr.toLowerCase().startsWith("value="))
									value = attr.substring(7,attr.length()-1);
								else if(attr.toLowerCase().equals("selected"))
									select.selectedIndex = select.items.size();
							}
							opt = new LabelValue(null,value);
						}
						else if(line.startsWith("<menu ")){
							for(int j=0;j<attributes.size();j++) {
								String attr = (String)(attributes.elementAt(j));
								if(attr.toLowerCase().startsWith("type="))
									menuType = attr.substring(6,attr.length()-1);
								else if(attr.toLowerCase().startsWith("title="))
									menuTitle = attr.substring(7,attr.length()-1);
								else if(attr.toLowerCase().startsWith("label="))
									menuLabel = attr.substring(7,attr.length()-1);
							}
							// The open menu collects <menuitem> entries until </menu> moves it
							// into menus.
							PageView.currentMenu = new ScrollableMenu(menuType,menuTitle,menuLabel);
						} else if(line.startsWith("<menuitem")) {
							String label = null;
							String href = null;
							for(int j=0;j<attributes.size();j++) {
								String attr = (String)(attributes.elementAt(j));
								if(attr.toLowerCase().startsWith("label="))
									label = attr.substring(7,attr.length()-1);
								else if(attr.toLowerCase().startsWith("href="))
									href = attr.substring(6,attr.length()-1);
							}
							if(PageView.currentMenu!=null)
								PageView.currentMenu.addDivider(label, href);
						}
						else if(line.startsWith("<style")) {
							for(int j=0;j<attributes.size();j++) {
								String attr = (String)(attributes.elementAt(j));
								// A midletTheme attribute switches text, link and highlight
								// colours to values from the resources for the rest of the page.
								if(attr.startsWith("midletTheme")) {
									midletTheme = true;
									foreColor = GraphicsUtil.getResourceInt(120);
									g.setColor(foreColor);
								}
							}
						}
					} else if(!inSelect) {
						int pos = 0;
						int prev = 0;
						if(line.indexOf('&')>=0) {
							// numeric entities are shown as '*'
							while((pos = line.indexOf("&#"))!=-1) {
								// A "&#" with no ';' after it ends the loop and is left as it is.
								// Example: a&#65;b becomes a*b.
								prev = pos;
								pos++;
								int max = line.length();
								int closePos = pos-1;
								for(int j=pos; j<max; j++)
									if(line.charAt(j)==';') {
										closePos = j;
										break;
									}
								if(closePos==prev)
									break;
								else
									line = line.substring(0,pos-1) + "*" + line.substring(closePos+1);
							}

							line = GraphicsUtil.replaceAll(line,"&copy;","(c)");
							line = GraphicsUtil.replaceAll(line,"&amp;","&");
							line = GraphicsUtil.replaceAll(line,"&lt;",
									"<");
							line = GraphicsUtil.replaceAll(line,"&gt;",
									">");
							line = GraphicsUtil.replaceAll(line,"&nbsp;"," ");
						}

						// Splits at each single space, so two spaces in a row give an empty word.
						// Example: "ab cd" gives "ab" and "cd".
						Vector words = new Vector();

						int loc=0,index=0;
						while(true) {
							loc = line.indexOf(" ",index);
							if(loc>0)
								words.addElement(line.substring(index,loc));
							else if(loc==0)
								words.addElement(" ");
							else {
								if(loc==-1 && index>=0)
									words.addElement(line.substring(index,line.length()));
								break;
							}
							index = loc+1;
						}
						// The line height grows to the tallest font used on it so far.
						ih = ih>g.getFont().getHeight()?ih:g.getFont().getHeight();
						if(inDiv)
							current = new DivBox(divBgColor, cursorX==4?0:cursorX, currentY);
						for(int j=0; j<words.size(); j++){
							int wordWidth = g.getFont().stringWidth(words.elementAt(j).toString());
							// Four cases per word: it fits after the buffer plus a space, so it is
							// appended; the buffer is empty and the word fits, so it starts the
							// buffer; the word is wider than a whole line, so it is split by
							// characters; otherwise the buffer is emitted and the word starts a
							// new line. Example: cursorX 150 of 168 and a 30 px word wraps.
							if(pageBuffer.length()>0 && ((g.getFont().stringWidth(" ")+wordWidth)<=(contentWidth-cursorX))) {
								pageBuffer = pageBuffer.concat(" "+words.elementAt(j));
								cursorX += g.getFont().stringWidth(" ")+wordWidth;
							} else if(pageBuffer.length()==0 && ((g.getFont().stringWidth(words.elementAt(j).toString()))<=(contentWidth-cursorX))) {
								pageBuffer = words.elementAt(j).toString();
								cursorX += wordWidth;
							} else if(g.getFont().stringWidth(words.elementAt(j).toString())>(contentWidth-hwidth)) {
								// word wider than a line: break it up by characters
								String tempBuffer = words.elementAt(j).toString();
								do  {
									int k=0;
									// k grows while the buffer plus a space plus the first k+1
									// characters still fit; with an empty buffer, while those
									// characters alone fit. The first k characters then finish the
									// line.
									while(tempBuffer.length()>=(k+1)) {
										if(pageBuffer.length()>0 && g.getFont().stringWidth(pageBuffer+" "+tempBuffer.substring(0,k+1))<=(contentWidth-hwidth)) {
											k++;
											continue;
										}
										if(pageBuffer.length()!=0 || g.getFont().stringWidth(tempBuffer.substring(0,k+1))>(contentWidth-hwidth))
											break;
										k++;
									}
									if(pageBuffer.length()>0) {
										elements.addElement(createTextElement(pageBuffer+" "+tempBuffer.substring(0,k), g, xOffset, currentY, 0, inLink?7:1));
									} else {
										elements.addElement(createTextElement(tempBuffer.substring(0,k), g, xOffset, currentY, 0, inLink?7:1));
									}
									pageBuffer = "";
									tempBuffer = tempBuffer.substring(k,tempBuffer.length());
									if(inDiv) {
										current.sizeX = MainCanvas.screenWidth;
										current.sizeY = currentY+ih;
										highlights.addElement(current);
									}
									currentY+=ih;
									ih = g.getFont().getHeight();
									if(currentY<floatingElementPosition) {
										xOffset = hwidth;
										cursorX = g.getFont().stringWidth(tempBuffer)+hwidth;
										if(inDiv)
											current = new DivBox(divBgColor, hwidth, currentY);
									} else {
										xOffset = 4;
										cursorX = g.getFont().stringWidth(tempBuffer)+4;
										hwidth = 0;
										imageHeight = 0;
										if(inDiv)
											current = new DivBox(divBgColor, 0, currentY);
									}
								} while(g.getFont().stringWidth(tempBuffer) > (contentWidth-hwidth));
								pageBuffer = tempBuffer;
							} else {
								// For the first word of a run the buffer is already empty, because
								// the previous run emitted its buffer after its last word; so only
								// later words have a finished line to emit.
								if(j!=0) {
									elements.addElement(createTextElement(pageBuffer, g, xOffset, currentY, 0, inLink?7:1));
									if(inDiv) {
										current.sizeX = MainCanvas.screenWidth;
										current.sizeY = currentY+g.getFont().getHeight();
										highlights.addElement(current);
									}
									if(currentLink!=null)
										link.lastElement = elements.size()-1;
								}
								// center support
								for(int k=elements.size()-1; isCenter && k>=0 && (((ViewState)elements.elementAt(k)).type==1 || ((ViewState)elements.elementAt(k)).type==7) && ((ViewState)elements.elementAt(k)).top==currentY; k--) {
									ViewState e = (ViewState)elements.elementAt(k);
									e.left += (contentWidth-cursorX)/2;
								}
								pageBuffer = words.elementAt(j).toString();
								currentY+=ih;
								ih = g.getFont().getHeight();
								// Beside a float the wrapped word starts at hwidth; past the
								// float, hwidth is set to 0 and the left margin is used again.
								if(currentY<floatingElementPosition) {
									xOffset = hwidth;
									cursorX = wordWidth+hwidth;
									if(inDiv)
										current = new DivBox(divBgColor, hwidth, currentY);
								} else {
									xOffset = 4;
									cursorX = wordWidth+4;
									hwidth = 0;
									imageHeight = 0;
									if(inDiv)
										current = new DivBox(divBgColor, 0, currentY);
								}
							}
							// The buffer is emitted after the last word of each run, so text
							// before a style tag gets its own element with that style, and the
							// next run starts one space width further right.
							if(pageBuffer!=null&&pageBuffer.length()>0&&j==words.size()-1) {
								elements.addElement(createTextElement(pageBuffer, g, xOffset, currentY, 0, inLink?7:1));
								xOffset = cursorX += g.getFont().stringWidth(" ");
								pageBuffer = "";
								if(currentLink!=null)
									link.lastElement = elements.size()-1;
								if(inDiv) {
									current.sizeX = MainCanvas.screenWidth;
									current.sizeY = currentY+ih;
									highlights.addElement(current);
								}
							}
						}
					} else {
						// The option label is the plain text line after <option>.
						opt.label = line;
					}
				}
			}
			visibleHeight = MainCanvas.screenHeight-MainCanvas.contentTop-2;
			viewBottom = visibleHeight;
			// With any link present, the first link is selected when the page opens.
			if(links.size()>0) {
				PageView.selectedIndex = 0;
			}
			// Only the first image is requested here; each onImageLoaded call requests the next
			// one.
			if(imageRequests.size()>0) {
				MainCanvas.imageCount = imageRequests.size();
				MainCanvas.imageIndex = 1;
			}
			if(imageRequests.size()>0)
				listener.requestImage(((ImageRequest)imageRequests.elementAt(MainCanvas.imageIndex-1)).getString((short)1),
						((ImageRequest)imageRequests.elementAt(MainCanvas.imageIndex-1)).getInteger((short)2).intValue(),
						true);
		}
		}
		// The repaint request runs after both locks are released.
		canvas.requestRepaint(Integer.MAX_VALUE);
	}

	// type 1 = plain text, 7 = link text
	private static ViewState createTextElement(String text,Graphics g,int x,int y,int flags,int type) {
		ViewState element = new ViewState();
		element.type = type;
		element.text = new TextStyle(g, text);
		element.left = x;
		element.top = y;
		element.right = x+g.getFont().stringWidth(text);
		element.bottom = y+g.getFont().getHeight();
		return element;
	}

	// align 1 centers the image horizontally
	private static ViewState createImageElement(Image image,int x,int y,int align,int width,int height) {
		ViewState element = new ViewState();
		element.type = 5;
		if(align==1)
			element.left = contentWidth/2-width/2;
		else
			element.left = x;
		element.top = y;
		element.right = element.left+width;
		element.bottom = y+height;
		element.image = null;
		return element;
	}

	/**
	 * A value that is not a plain integer, such as "50%", returns the fallback.
	 */
	private static int parseSize(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch(NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * Receives the bytes for request imageIndex (counted from 1) and its target: an element index,
	 * or -1 for the background. A null buffer stores nothing but still moves on to the next
	 * request.
	 */
	public final void onImageLoaded(byte[] buffer1, int index) {
		if(imageRequests.size()>0) {
			synchronized(elements) {
				if(buffer1!=null) {
					Image fields = Image.createImage(buffer1, 0, buffer1.length);
					if(index!=-1)
						((ViewState)elements.elementAt(index)).image = fields;
					else
						backgroundImage = fields;
				}

				MainCanvas.imageIndex++;

				Image tmp = null;
				// Each remaining request is matched against earlier requests, itself included, and
				// the first with the same url supplies the image. If that image is still null,
				// which includes the request matching itself, the request goes to the listener and
				// the method returns until the next call. Example: urls A, B, A: B is requested,
				// and after it loads, the third entry reuses A's image.
				while(MainCanvas.imageIndex<=MainCanvas.imageCount){
					String current = ((ImageRequest)imageRequests.elementAt(MainCanvas.imageIndex-1)).getString((short)1);
					int index1 = ((ImageRequest)imageRequests.elementAt(MainCanvas.imageIndex-1)).getInteger((short)2).intValue();
					// reuse an image already requested under the same url
					for(int k1=0; k1<=(MainCanvas.imageIndex-1); k1++) {
						String imgUrl = ((ImageRequest)imageRequests.elementAt(k1)).getString((short)1);
						if(imgUrl.equals(current)) {
							int spriteIndex = ((ImageRequest)imageRequests.elementAt(k1)).getInteger((short)2).intValue();
							if(spriteIndex!=-1)
								tmp = ((ViewState)elements.elementAt(spriteIndex)).image;
							else
								tmp = backgroundImage;
							break;
						}
					}
					if(tmp==null) {
						listener.requestImage(((ImageRequest)imageRequests.elementAt(MainCanvas.imageIndex-1)).getString((short)1),
								((ImageRequest)imageRequests.elementAt(MainCanvas.imageIndex-1)).getInteger((short)2).intValue(),
								true);
						return;
					}
					((ViewState)elements.elementAt(index1)).image=tmp;
					MainCanvas.imageIndex++;
				}
				return;
			}
		}
	}

	/**
	 * With processing set only the spinner and corner marks are drawn. The result says whether any
	 * element of the selected link lies above viewBottom, counting elements scrolled off the top.
	 */
	public final boolean paint(Graphics g2, boolean processing) {
		boolean highlighted=false;
		int k1=-1,k2=-1;
		if(timer==null && loading)
			startTimer(false);
		if(!processing) {
			if(midletTheme) {
				GraphicsUtil.drawFrameBackground(g2,0,MainCanvas.contentTop,2,MainCanvas.screenWidth,MainCanvas.screenHeight-MainCanvas.contentTop);
			} else{
				GraphicsUtil.drawImageFrame(g2,0,MainCanvas.contentTop,2,MainCanvas.screenWidth,MainCanvas.screenHeight-MainCanvas.contentTop,backgroundImage,backgroundColor,stretchBackground);
			}
			if(GraphicsUtil.hasElements(rawLines)) {
			if(PageView.selectedIndex!=-1) {
				// k1..k2 is the element range drawn as highlighted.
				k1 = ((Link)links.elementAt(PageView.selectedIndex)).firstElement;
				k2 = ((Link)links.elementAt(PageView.selectedIndex)).lastElement;
			}

			if(highlights.size()>0) {
				DivBox sp = null;
				int stepY = 0, stepX = 0;
				for(int i=0; i<=highlights.size()-1; i++) {
					sp = (DivBox)highlights.elementAt(i);
					// sizeX and sizeY hold end coordinates, so the fill covers posX..sizeX by
					// posY..sizeY; a slot of -1 draws nothing. The loop stops at the first box
					// that starts below viewBottom.
					if(sp.posY>viewBottom)
						break;
					if(sp.sizeY>=scrollY) {
						stepY = topOffset-scrollY;
						stepX = 0;
						if(sp.slot!=-1) {
							g2.setColor(sp.slot);
							g2.fillRect(sp.posX+stepX, sp.posY+stepY, sp.sizeX-sp.posX, sp.sizeY-sp.posY);
						}
					}
				}
			}

			// images/titles
			for(int i=0; i<=(elements.size()-1); i++) {
				ViewState ri = (ViewState)elements.elementAt(i);
				// The loop stops at the first element whose top is below viewBottom, so it relies
				// on elements being added top-down.
				if(ri.top>viewBottom)
					break;
				boolean hi = PageView.selectedIndex != -1 && i >= k1 && i <= k2 ;
				if(hi)
					highlighted = true;
				if(ri.bottom<scrollY)//scrolled off-image
					continue;

				if(ri.type==1 || ri.type==7) {
					TextStyle ps = ri.text;
					g2.setFont(Font.getFont(Font.FACE_PROPORTIONAL, ps.style, ps.size));
					if(hi) {
						if(midletTheme)
							g2.setColor(GraphicsUtil.getResourceInt(59));
						else
							g2.setColor(0x000000ff);
						// Highlighted text is drawn in inverse colours on a filled box 1 px wider
						// than the text on each side.
						g2.fillRect(ri.left-1, ri.top+topOffset-scrollY,g2.getFont().stringWidth(ps.text)+2, g2.getFont().getHeight());
						PageView.statusText = GraphicsUtil.getLocalizedString(218);
						g2.setStrokeStyle(Graphics.SOLID);
						if(midletTheme)
							g2.setColor(GraphicsUtil.getResourceInt(60));
						else
							g2.setColor(0x00ffffff);
						g2.drawString(ps.text,ri.left,ri.top+topOffset-scrollY,20);
					} else {
						g2.setColor(ps.color);
						g2.drawString(ps.text,ri.left,ri.top+topOffset-scrollY,20);
					}
				} else if(ri.type==5) {
					if(ri.image!=null){
						g2.drawImage(ri.image,ri.left,topOffset+ri.top-scrollY,20);
						if(hi) {
							if(midletTheme)
								g2.setColor(GraphicsUtil.getResourceInt(121));
							else
								g2.setColor(0x00000000);
							g2.drawRect(ri.left,topOffset+ri.top-scrollY+1,ri.right-ri.left,ri.bottom-ri.top-2);
							PageView.statusText = GraphicsUtil.getLocalizedString(129);
						}
					}
					else
						GraphicsUtil.drawIconFromSheet(g2, (loading ? 33 : 37), ri.left+(ri.right-ri.left)/2, topOffset+ri.top+(ri.bottom-ri.top)/2-scrollY, 20);
				} else if(ri.type==4) {
					TextField tf = ri.textField;
					GraphicsUtil.drawBevelBox(g2, ri.left, ri.right, topOffset+ri.top-scrollY, topOffset + ri.bottom - scrollY, GraphicsUtil.getResourceInt(52), GraphicsUtil.getResourceInt(53));
					if(hi){
						GraphicsUtil.drawRectOutline(g2, ri.left, ri.right, topOffset+ri.top-scrollY, topOffset + ri.bottom - scrollY);
						if(tf.title!=null) {
							PageView.statusText = tf.title;
						}
					}

					g2.setColor(tf.color);
					g2.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					String temp = "";
					// A password field shows one '*' per character of its value.
					if(tf.masked) {
						for(int c=0;c<tf.value.length(); c++)
							temp += "*";
					}
					else
						temp = tf.value;
					g2.drawString(MainCanvas.truncateText(temp, ((ri.right-ri.left)-10), g2),ri.left+2,topOffset+ri.top-scrollY+1,20);
				} else if(ri.type==2) {
					GradientLabel lv = ri.button;
					lv.drawButton(g2, ri.left, topOffset+ri.top-scrollY, ri.right, topOffset + ri.bottom - scrollY, hi);
				} else if(ri.type==6) { // select list
					OptionMenu menu = ri.select;
					int hy1 = topOffset+ri.top-scrollY;
					int hy2 = topOffset+ri.bottom-scrollY;
					// The select's current screen top is stored in the menu before drawing.
					menu.scrollPosition = hy1;
					GraphicsUtil.drawBevelBox(g2, ri.left, ri.right, hy1, hy2, GraphicsUtil.getResourceInt(52), GraphicsUtil.getResourceInt(53));
					if(hi)
						GraphicsUtil.drawRectOutline(g2, ri.left, ri.right, hy1, hy2);
					GraphicsUtil.drawIconFromSheet(g2, 6, (ri.right-2-12), hy1+PageView.lineSpacing/2-(6)+1, Graphics.TOP|Graphics.LEFT);
					g2.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					g2.setColor(menu.rowHeight);
					// The closed select shows the label of its selected item, trimmed to leave
					// room for the arrow icon.
					g2.drawString(MainCanvas.truncateText(((LabelValue)menu.items.elementAt(menu.selectedIndex)).label, (ri.right-ri.left-4-12), g2),ri.left+2,hy1+1,20);
				} else if(ri.type==8) {
					TextArea area = ri.textArea;
					area.paint(g2, ri.left, topOffset+ri.top-scrollY, ri.right, topOffset + ri.bottom - scrollY, hi);
				} else if(ri.type==3){
					TaggedString ts = ri.checkbox;
					if(hi) {
						GraphicsUtil.drawIconFromSheet(g2, (ts.checked?3:2), ri.left, topOffset+ri.top-scrollY+1, Graphics.TOP|Graphics.LEFT);
					} else {
						GraphicsUtil.drawIconFromSheet(g2, (ts.checked?1:0), ri.left, topOffset+ri.top-scrollY+1, Graphics.TOP|Graphics.LEFT);
					}
				}
			}

			// The open list is drawn after every element so it covers them; the selected link's
			// first element is the select that activateSelected opened.
			if(MainCanvas.selectOpen) {
				// draw the open combobox
				((ViewState)elements.elementAt(((Link)links.elementAt(PageView.selectedIndex)).firstElement)).select.paint(g2);
			}
			// Arrows show when content lies above scrollY or below viewBottom.
			if(scrollY>0)
				GraphicsUtil.drawStatusIcon(g2, MainCanvas.screenWidth-12-1, MainCanvas.contentTop+2);
			if(viewBottom<contentHeight)
				GraphicsUtil.drawStatusIconAlt(g2, MainCanvas.screenWidth-12-1, MainCanvas.screenHeight-12-2);
			if(maxLineWidth>contentWidth) {
				int temp = maxLineWidth-(contentWidth);
				if(temp>0)
					GraphicsUtil.drawToggleIconAlt(g2, true, MainCanvas.screenWidth-2, (MainCanvas.screenHeight-PageView.lineHeight)+6);
			}
			}
			// The status line is drawn only when screenState is not 3; statusText was set by
			// whichever highlighted element was drawn.
			if(MainCanvas.screenState!=3) {
				String statusline = PageView.statusText;
				// status line
				g2.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
				g2.setClip(2,(MainCanvas.screenHeight-PageView.lineHeight)-2,MainCanvas.screenWidth-4,lineHeight);
				GraphicsUtil.drawTiledPattern(g2,2,(MainCanvas.screenHeight-PageView.lineHeight)-2,MainCanvas.screenWidth-4,lineHeight);
				if(statusline!=null) {
					g2.setColor(0x00ffffff);
					g2.drawString(MainCanvas.truncateText(statusline, PageView.contentWidth-8-12, g2),6,(MainCanvas.screenHeight-PageView.lineHeight)-2,20);
				}
			}
		}
		// loading spinner
		if(loading) {
			// The spinner moves one frame per paint and wraps from 31 back to 28.
			if(spinnerFrame > 31)
				spinnerFrame = 28;
			GraphicsUtil.drawIconFromSheet(g2, spinnerFrame, MainCanvas.screenWidth-2-2-12, MainCanvas.screenHeight-2-(PageView.lineHeight/2)-6-1, Graphics.LEFT|Graphics.TOP);
			spinnerFrame++;
		}
		GraphicsUtil.drawCornerMarks(g2,0,MainCanvas.contentTop,2,MainCanvas.screenWidth,MainCanvas.screenHeight-MainCanvas.contentTop);
		return highlighted;
	}

	/**
	 * Needs a selected link. Link text or an image returns {"0", url, null}; a media link starts
	 * its player and returns null; a submit button returns its form's buildRequest(); a select
	 * opens, a checkbox toggles, and a text field or area opens text input with its title and
	 * value.
	 */
	public final String[] activateSelected() {
		synchronized (this) {
			Link link = (Link)links.elementAt(PageView.selectedIndex);
			ViewState ri = (ViewState)elements.elementAt(link.firstElement);
			if(ri.type==7 || ri.type==5) {
				if(link.player==null) {
					String[] result = new String[3];
					result[0] = "0";
					result[1] = ((Link)links.elementAt(PageView.selectedIndex)).url;
					return result;
				} else {
					link.player.start();
				}
			} else if(ri.type==2) {
				RequestBuilder2 tempForm = (RequestBuilder2)forms.elementAt(ri.formIndex);
				return tempForm.buildRequest();
			} else if(ri.type==6) {
				MainCanvas.selectOpen = true;
			} else if(ri.type==3) {
				TaggedString ts = ri.checkbox;
				ts.checked = !ts.checked;
			} else if(ri.type==4) {
				canvas.showTextInput(ri.textField.title, ri.textField.value, 320, 0, 47);
			} else if(ri.type==8) {
				canvas.showTextInput(ri.textArea.title, ri.textArea.value, 320, 0, 47);
			}
			return null;
		}
	}

	/**
	 * For a selected select, copies the menu's cursor into its selectedIndex while holding the
	 * menu's lock; other element types are untouched.
	 */
	public final void resetSelection() {
		synchronized (this) {
			ViewState ri = (ViewState)elements.elementAt(((Link)links.elementAt(PageView.selectedIndex)).firstElement);
			if(ri.type==6) {
				OptionMenu menu = ri.select;
				synchronized (menu) {
					menu.selectedIndex = menu.cursor;
				}
			}
		}
	}

	/**
	 * Stores text in the selected text field or text area; other element types ignore it.
	 */
	public final void setInputValue(String text) {
		synchronized (this) {
			ViewState ri = (ViewState)elements.elementAt(((Link)links.elementAt(PageView.selectedIndex)).firstElement);
			if(ri.type==4) {
				ri.textField.value = text;
			} else if(ri.type==8) {
				ri.textArea.value = text;
			}
		}
	}

	/**
	 * Moves up a full page, or to the top if less than a page is left. Example: scrollY 300 and
	 * visibleHeight 200 give viewBottom 300 and scrollY 100.
	 */
	public final void scrollUp() {
		// scroll the page up one viewport height or align to top
		synchronized(this) {
			if(!MainCanvas.selectOpen) {
				if(scrollY == 0)
					return;
				if(scrollY-visibleHeight>0) {
					viewBottom=scrollY;
					scrollY-=visibleHeight;
				}
				else {
					scrollY =0;
					viewBottom = (contentHeight>visibleHeight?visibleHeight:contentHeight);
				}
				int step=0,prev=0;
				boolean hasNext=false;
				// Selection after a page move: links whose first element is at or above scrollY
				// are skipped, and the next one is chosen if it lies above viewBottom, otherwise
				// the last one skipped. Example: tops 10, 150, 260 with scrollY 100 and viewBottom
				// 300 select the link at 150. The first link's own top is never tested.
				while(step+1<=(links.size()-1)) {
					prev=step;
					int st = ((ViewState)elements.elementAt(((Link)links.elementAt(step+1)).firstElement)).top;
					if(st<=scrollY) {
						step++;
						continue;
					}
					if(st<viewBottom) {
						step++;
						hasNext=true;
					}
					break;
				}
				if(hasNext)
					selectedIndex = step;
				else
					selectedIndex = prev;
			}
		}
		statusText = null;
		canvas.requestRepaint(Integer.MAX_VALUE);
	}

	/**
	 * Moves down a full page, or stops at the end. Example: contentHeight 500, viewBottom 200,
	 * visibleHeight 200 give 200..400; the next call, with 600 past 500, gives 300..500.
	 */
	public final void scrollDown() {
		synchronized(this){
			if(!MainCanvas.selectOpen) {
				if(viewBottom==contentHeight)
					return;
				if(viewBottom+visibleHeight<=contentHeight) {
					scrollY=viewBottom;
					viewBottom+=visibleHeight;
				} else {
					viewBottom = contentHeight;
					scrollY = (contentHeight>visibleHeight ? contentHeight-visibleHeight: 0);
				}
				int step=0,prev=0;
				boolean hasNext=false;
				while(step+1<=(links.size()-1)) {
					prev=step;
					int st = ((ViewState)elements.elementAt(((Link)links.elementAt(step+1)).firstElement)).top;
					if(st<=scrollY) {
						step++;
						continue;
					}
					if(st<viewBottom) {
						step++;
						hasNext=true;
					}
					break;
				}
				if(hasNext)
					selectedIndex = step;
				else
					selectedIndex = prev;
			}
		}
		statusText = null;
		canvas.requestRepaint(Integer.MAX_VALUE);
	}

	/**
	 * With a select open, only its cursor moves. Otherwise the next link is selected at once if
	 * its top is above scrollY + lowerThreshold; if not, the page scrolls 20 px per call, and the
	 * next link is selected only once the end of the page is visible.
	 */
	public final void focusNext() {
		synchronized(this) {
			if(MainCanvas.selectOpen) {
				// move inside the open combobox
				OptionMenu select = ((ViewState)elements.elementAt(((Link)links.elementAt(PageView.selectedIndex)).firstElement)).select;
				select.moveDown();
			} else {
				// scroll link hit
				if(PageView.selectedIndex!=-1 && PageView.selectedIndex<links.size()-1) {
					int position=0;
					boolean hasNext = false;
					int d = PageView.selectedIndex;
					if(d+1<links.size()) {
						hasNext = true;
						position = ((ViewState)elements.elementAt(((Link)links.elementAt(d+1)).firstElement)).top;
						d++;
					}
					if(hasNext) {
						// Example: scrollY 0 and lowerThreshold 120: a next link at 100 is
						// selected without scrolling, and one at 180 scrolls the page until it is
						// above the line.
						if(viewBottom>=contentHeight || position<(PageView.lowerThreshold+scrollY))
							PageView.selectedIndex = d;
						if(position<(PageView.lowerThreshold+scrollY)) {
							canvas.requestRepaint(Integer.MAX_VALUE);
							return;
						}
					}
				}
				// no next link to select or next sel link is vis, drag down / linear
				if(viewBottom<contentHeight) {
					// Scrolling moves 20 px, or only what is left when less than 20 px remains.
					if(contentHeight-viewBottom>20) {
						scrollY+=20;
						viewBottom+=20;
					} else {
						scrollY+=(contentHeight-viewBottom);
						viewBottom = contentHeight;
					}
				}
				// With nothing selected yet, the first link becomes selected once it rises above
				// the threshold.
				if(PageView.selectedIndex==-1 && links.size()>0 && ((ViewState)elements.elementAt(((Link)links.elementAt(0)).firstElement)).top<(scrollY+PageView.lowerThreshold))
					PageView.selectedIndex = 0;
				statusText = null;
			}
		}
		canvas.requestRepaint(Integer.MAX_VALUE);
	}

	/**
	 * Mirrors focusNext, using upperThreshold. The previous link is selected when the page is at
	 * the top or its top is below scrollY + upperThreshold, and the method returns only in the
	 * second case; otherwise the page scrolls up 20 px or to the top.
	 */
	public final void focusPrevious() {
		synchronized(this) {
			if(MainCanvas.selectOpen) {
				// move inside the open combobox
				OptionMenu select = ((ViewState)elements.elementAt(((Link)links.elementAt(PageView.selectedIndex)).firstElement)).select;
				select.moveUp();
				return;
			}
			// scroll link hit
			if(PageView.selectedIndex>0) {
				int position=0;
				boolean hasNext = false;
				int d = PageView.selectedIndex;
				if(d-1>=0) {
					hasNext = true;
					position = ((ViewState)elements.elementAt(((Link)links.elementAt(d-1)).firstElement)).top;
					d--;
				}
				if(hasNext && (scrollY==0||(position>(PageView.upperThreshold+scrollY)))) {
					PageView.selectedIndex = d;
					if(position>(PageView.upperThreshold+scrollY))
						return;
				}
			}
			// no previous link to select or it is visible, drag up / linear
			if(scrollY==0)
				return;
			if(scrollY>20) {
				scrollY-=20;
				viewBottom-=20;
			} else {
				viewBottom-=scrollY;
				scrollY=0;
			}
			statusText = null;
		}
	}

	/**
	 * A url equal to the top entry is not pushed again, so reloading a page does not stack
	 * duplicates.
	 */
	public static void pushHistory(String url, String title){
		if(history.size()==0)
			history.addElement(new String[]{url,title});
		else {
			String[] top = (String[]) history.lastElement();
			if(!top[0].equals(url))
				history.addElement(new String[]{url,title});
		}
	}

	/**
	 * The current page stays as the bottom entry, so with one entry or none this returns null.
	 * Otherwise it removes the top entry and returns the new top.
	 */
	public static String[] popHistory(){
		if(history.size()<=1)
			return null;
		history.removeElement(history.lastElement());
		return (String[])history.lastElement();
	}

	/**
	 * Any earlier timer is stopped first, so only one exists at a time; the polling task is
	 * scheduled once with no delay.
	 */
	public final void startTimer(boolean reload) {
		stopTimer();
		refreshing = reload;
		loading = true;
		timer = new Timer();
		timerTask = new PollingTask(canvas);
		timer.schedule(timerTask, 0L);
	}

	/**
	 * The flags are cleared even when no timer is running.
	 */
	public final void stopTimer(){
		loading = false;
		refreshing = false;
		if(timer!=null && timerTask!=null) {
			timer.cancel();
			timerTask.cancel();
			timer=null;
			timerTask=null;
		}
	}

	/**
	 * Repeats the static initializer's assignments, so after staticSuperCleaningRoutine it
	 * restores the font, layout sizes and an empty history; the content vectors stay null until a
	 * PageView is constructed.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("gr");
		font = MainCanvas.fontSource.getFont();
		lineHeight = font.getHeight() + 2;
		contentWidth = MainCanvas.screenWidth-4-4;
		visibleHeight = MainCanvas.screenHeight-MainCanvas.contentTop-4;
		topOffset = MainCanvas.contentTop+2;
		pageTitle = "";
		history = new Vector();
		currentMenu = null;
		menus = null;
	}

	/**
	 * Sets the static references to null and the static sizes to 0, including history, which is
	 * dropped rather than emptied.
	 */
	public static void staticSuperCleaningRoutine() {
		font = null;
		contentWidth = 0;
		visibleHeight = 0;
		topOffset = 0;
		maxLineWidth = 0;
		visibleLines = 0;
		upperThreshold = 0;
		lowerThreshold = 0;
		selectedIndex = 0;
		lineSpacing = 0;
		pageTitle = null;
		statusText = null;
		rawLines = null;
		links = null;
		imageRequests = null;
		elements = null;
		currentForm = null;
		forms = null;
		highlights = null;
		baseUrl = null;
		history = null;
		currentMenu = null;
		menus = null;
	}
}
