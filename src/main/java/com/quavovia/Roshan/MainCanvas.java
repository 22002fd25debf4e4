/*
 * The static block registers the class with CalraRel and sets defaults, while init must run before
 * the first canvas is built, because layout reads the canvasHeight and fontHeight values that init
 * sets. The constructor builds the commands, the contact list and the tab strip, then signs in at
 * once when a name is already stored. Keys go first to an open pop-up menu and otherwise to the
 * handler of the current screenState. Commands are handled through the shared text box and sign-in
 * form, and the onPacket, onPage and onPicture entry points change the shared state and repaint.
 * staticSuperCleaningRoutine clears the static tables and state, and staticClinitSuperClone redoes
 * the static block, init and the table loading.
 */
package com.quavovia.Roshan;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

import unnamed.ActionHandler;
import unnamed.FileBrowser3;
import unnamed.ImageRequest;
import unnamed.ItemList2;
import unnamed.ListElement;
import unnamed.MenuList2;
import unnamed.MessageItem;
import unnamed.MessageListView2;
import unnamed.MessageView;
import unnamed.RequestParam;
import unnamed.ScrollableMenu;
import unnamed.TaggedString;
import unnamed.ThumbnailGrid2;
import unnamed.CameraView;
import unnamed.PageView;

/**
 * The app's one screen. Holds the layout values, tables and shared state the views read, loads
 * the language tables and the resource pack, and shows the view of the current screen state
 * under the tab strip: 10 contacts, 50 room directory, 6 a conversation, 48 the web page, 55 the
 * updates feed; 7 (emoticons), 20 (files) and 21 (camera) take the whole screen. Keys go to the
 * current view, packets from the session are routed to the views.
 */
public final class MainCanvas extends Canvas implements CommandListener {
    /** requestRepaint mask of the contact list's scroll tick. */
    public static final int SCROLL_TICK = 1;
    /**
     * These are the screen states of the full-screen file browser and camera, plus the inputTarget
     * values of a chat message, the status text and a page field. CHAT_INPUT equals the
     * conversation state 6 and STATUS_INPUT equals the contacts state 10.
     */
    private static final int FILES = 20, CAMERA = 21, CHAT_INPUT = 6, STATUS_INPUT = 10, FIELD_INPUT = 47;

    public static int screenWidth;
    public static int screenHeight;
    /**
     * This is the top of the view area, set by layout as the tab strip height plus one font height
     * plus 2 pixels.
     */
    public static int contentTop;
    /**
     * This is the height left below contentTop for the views.
     */
    public static int contentHeight;
    /** Height of the tab strip. */
    public static int canvasHeight;
    public static int fontHeight;
    public static int fontAscent;
    /**
     * This is the side length in pixels that scaled shrinks pictures to.
     */
    public static int iconSize;
    /** Offscreen Graphics whose font is the views' text font. */
    public static Graphics fontSource;
    public static Font itemFont;
    public static Font titleFont;
    public static Font selectedFont;

    /**
     * Resource ids mapped to ints or bytes, built by loadResourcePack. It is null after
     * staticSuperCleaningRoutine until staticClinitSuperClone loads it again.
     */
    public static ImageRequest resourcePack;
    /**
     * Localized strings by id, built by loadLanguage. It is null when no language code is saved or
     * the table file is missing.
     */
    public static ImageRequest language;
    public static String languageCode;

    /**
     * Chooses which view paint and keyPressed serve: the states in the class comment, plus FILES
     * and CAMERA.
     */
    public static int screenState;
    /**
     * While true, up, down and fire on the web tab move and close a page selection instead of
     * scrolling. Any tab change clears it.
     */
    public static boolean selectOpen;
    /**
     * True only while unreadCount is above zero.
     */
    public static boolean hasUnread;
    public static int imageCount;
    public static int imageIndex;
    public static int maxMessages;
    /**
     * Type passed to showAlert for errors. Any type other than 43 gives an error alert, and the
     * default set in the static block is 44.
     */
    public static int errorAlertType;
    public static String platform;
    public static int deviceType;

    /** Own presence, status text, picture name, balance and contact count. */
    public static int presence;
    public static String statusMessage;
    public static String displayPicture;
    public static String balance;
    public static int pendingCount;

    /** Pictures by imageKey; a name mapped to Boolean.FALSE was asked for and has none. */
    private static Hashtable images;

    public final Display display;
    public Form cameraForm;
    /**
     * The group row that was last fired in the contact list.
     */
    public ListElement selectedGroup;
    /** The "show pictures" option. */
    public TaggedString settings;
    public boolean showArrows = true;
    /**
     * Number of flagged tabs, raised by refreshItems and lowered by scheduleRepaint. It never goes
     * below zero.
     */
    public int unreadCount;

    private final LanguageMidlet midlet;
    /**
     * Server session built from the Roshan-Server and Roshan-Web app properties. Every packet,
     * page fetch and image request goes out through it.
     */
    private final Resources session;
    private final Command optionsCommand;
    private final Command backCommand;
    private final Command okCommand;
    private final Command cancelCommand;
    private final Command exitCommand;
    private final Command signInCommand;
    private final Command emoticonsCommand;
    private final Command captureCommand;
    /**
     * Built on first use by signInForm().
     */
    private Form signInForm;
    /**
     * Set by sign-in reply packet 2 and cleared by onConnectionLost. A lost connection is reported
     * only while this is false.
     */
    private boolean signedIn;
    /**
     * The open text box. OK or Cancel sets it back to null.
     */
    private TextBox input;
    /**
     * Tells textEntered where the entered text goes: FIELD_INPUT, STATUS_INPUT or CHAT_INPUT.
     */
    private int inputTarget;
    /**
     * While this is non-null, the menu takes every key and is painted over everything else.
     */
    private ScrollableMenu menu;
    private MenuList2 list;
    private ItemList2 tabs;
    /**
     * The page of the room directory. Packet 51 makes a new one and packets 52 fill it.
     */
    private MessageListView2 rooms;
    /**
     * Room ids in row order, one for each type-1 row. roomRow turns a row index into an index in
     * this vector.
     */
    private final Vector roomIds = new Vector();
    /**
     * Maps a joined room's name to its id, filled by packet 53. textEntered reads it to chat in
     * the room and closeTab reads it to leave the room.
     */
    private final Hashtable roomNames = new Hashtable();
    private int roomPage;
    private int roomPages;
    /**
     * Number of rooms that packet 51 announced. The command rows are added once that many 52
     * packets have arrived, or straight away when it is 0.
     */
    private int roomRows;
    /**
     * Made only the first time updateLayout runs.
     */
    private MessageView feed;
    private PageView web;
    private ThumbnailGrid2 picker;
    /** Emoticon key -> {aliases, description}, from the server's list. */
    private final Hashtable emoticons = new Hashtable();
    /**
     * Emoticon keys already requested with packet 62, so each key is asked for only once.
     */
    private final Hashtable emoticonsAsked = new Hashtable();
    private FileBrowser3 files;
    private CameraView camera;
    /**
     * State to go back to when the picker, the file browser or the camera closes.
     */
    private int returnState = 10;
    /**
     * A scroll tick sets this, so the next paint also paints the contact list with true.
     */
    private boolean tick;

    static {
        // Registers with CalraRel. staticClinitSuperClone sets these same defaults again.
        CalraRel.classLoaded("com.quavovia.Roshan.MainCanvas");
        screenState = 10;
        // 99 is the last of the presence values the menu offers (1, 3, 4, 99), so that entry
        // starts marked.
        presence = 99;
        maxMessages = 25;
        errorAlertType = 44;
        images = new Hashtable();
    }

    public MainCanvas(LanguageMidlet midlet) {
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
        // The table is loaded only when a code is set and no table is loaded yet, so a table that
        // is already there is kept.
        if (language == null && languageCode != null) {
            language = loadLanguage(languageCode);
        }
        // Needs canvasHeight and fontHeight from init; without init, both are 0 and contentTop
        // comes out as 2.
        layout(getWidth(), getHeight());
        settings = new TaggedString(GraphicsUtil.getLocalizedString(414), true);
        session = new Resources(this, midlet.getAppProperty("Roshan-Server"), midlet.getAppProperty("Roshan-Web"));
        optionsCommand = new Command(text(400), Command.SCREEN, 1);
        backCommand = new Command(text(401), Command.BACK, 1);
        okCommand = new Command(text(402), Command.OK, 1);
        cancelCommand = new Command(text(403), Command.CANCEL, 2);
        exitCommand = new Command(text(19), Command.EXIT, 2);
        signInCommand = new Command(text(404), Command.OK, 1);
        emoticonsCommand = new Command(text(417), Command.SCREEN, 3);
        captureCommand = new Command(text(421), Command.OK, 1);
        addCommand(optionsCommand);
        addCommand(backCommand);
        setCommandListener(this);

        // The list's items are reset before its saved children and items load, and it is started
        // last. The tabs wrap the list and start after it.
        list = new MenuList2(this);
        MenuList2.resetItems();
        list.loadChildren();
        list.loadItemsFromStore();
        list.start();
        tabs = new ItemList2(this, list);
        tabs.start();
        // With a stored name, sign-in starts at once. Without one, showNotify opens the sign-in
        // form.
        if (Resources.entries[0] != null) {
            session.signIn(Resources.entries[0], Resources.entries[1]);
        }
    }

    /** Fonts and platform facts; the screen size follows with the first canvas. */
    public static void init() {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // A 1x1 offscreen image gives a Graphics that carries the text font, so text can be
        // measured without the screen.
        fontSource = Image.createImage(1, 1).getGraphics();
        fontSource.setFont(font);
        itemFont = font;
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        selectedFont = titleFont;
        fontHeight = font.getHeight();
        fontAscent = font.getBaselinePosition();
        // The tab strip is the font height, but at least 12, plus 6. A 15-pixel font gives 21 and
        // a 10-pixel font gives 18.
        canvasHeight = (fontHeight > 12 ? fontHeight : 12) + 6;
        iconSize = 24;
        platform = System.getProperty("microedition.platform");
        // An absent property becomes an empty string, so readers need no null check.
        if (platform == null) {
            platform = "";
        }
    }

    private static void layout(int width, int height) {
        // contentTop = canvasHeight + fontHeight + 2. For example, 21 + 15 + 2 = 38, which leaves
        // 282 pixels of a 320-pixel screen.
        screenWidth = width;
        screenHeight = height;
        contentTop = canvasHeight + fontHeight + 2;
        contentHeight = screenHeight - contentTop;
    }

    private static String text(int id) {
        return GraphicsUtil.getLocalizedString(id);
    }

    // ---------------------------------------------------------------- painting

    /** Asks for a repaint; SCROLL_TICK also moves the contact list's scrolling status text. */
    public void requestRepaint(int mask) {
        // Only a mask exactly equal to SCROLL_TICK sets tick; any other mask just repaints.
        if (mask == SCROLL_TICK) {
            tick = true;
        }
        repaint();
    }

    /** A tab was flagged: one more unread conversation. */
    public void refreshItems() {
        unreadCount++;
        hasUnread = true;
        repaint();
    }

    /** A tab's flag was cleared. */
    public void scheduleRepaint() {
        // Clamping at 0 stops extra clears from making the count negative, and hasUnread drops
        // once the count reaches 0.
        if (--unreadCount <= 0) {
            unreadCount = 0;
            hasUnread = false;
        }
        repaint();
    }

    /** The updates tab was selected: its items are asked for once. */
    public void updateLayout() {
        // Packet 70 is sent only when the view is made, so selecting the tab again asks for
        // nothing. Packet 71 items are added to this view.
        if (feed == null) {
            feed = new MessageView(this);
            session.send(new ImageRequest((short) 70));
        }
        repaint();
    }

    protected void paint(Graphics g) {
        // The clip is set to the whole canvas before any view draws.
        g.setClip(0, 0, getWidth(), getHeight());
        int state = screenState;
        // States 7, FILES and CAMERA take the whole screen. If their view is not made yet, the
        // tabbed layout is drawn instead.
        if (state == 7 && picker != null) {
            picker.paint(g);
        } else if (state == FILES && files != null) {
            files.paint(g);
        } else if (state == CAMERA && camera != null) {
            camera.paint(g);
        } else {
            // The header background in resource colour 3 fills the area down to contentTop, behind
            // the tabs and the label.
            g.setColor(GraphicsUtil.getResourceInt(3));
            g.fillRect(0, 0, screenWidth, contentTop);
            tabs.paint(g);
            g.setFont(titleFont);
            g.setColor(GraphicsUtil.getResourceInt(17));
            tabs.paintSelectedLabel(g);
            // The clip is set back to the whole screen before the view draws.
            g.setClip(0, 0, screenWidth, screenHeight);
            if (state == 10) {
                list.paint(g, false);
                // A scroll tick paints the list a second time with true and then clears tick, so
                // each tick adds exactly one such paint.
                if (tick) {
                    tick = false;
                    list.paint(g, true);
                }
            } else if (state == 50 && rooms != null) {
                rooms.paint(g);
            } else if (state == 6) {
                // State 6 draws the view of the selected tab, so that tab must hold a
                // conversation.
                conversation().view.paint(g);
            } else if (state == 48 && web != null) {
                web.paint(g, false);
            } else if (state == 55 && feed != null) {
                feed.paint(g);
            } else {
                // Any other state, or a view not made yet, shows an empty frame.
                GraphicsUtil.drawFrameBackground(g, 0, contentTop, 2, screenWidth, contentHeight);
                GraphicsUtil.drawCornerMarks(g, 0, contentTop, 2, screenWidth, contentHeight);
            }
        }
        // The menu is drawn last so that it lies over the view.
        if (menu != null) {
            menu.paint(g, 2, 0);
        }
    }

    private ActionHandler conversation() {
        return tabs.getItem(tabs.selectedIndex);
    }

    // ---------------------------------------------------------------- keys

    protected void keyRepeated(int keyCode) {
        // A repeat acts as a press, so holding a key keeps moving.
        keyPressed(keyCode);
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        int state = screenState;
        // The menu is cleared before choose runs, so a menu that choose puts up (a page's menu)
        // stays open.
        if (menu != null) {
            if (action == UP) {
                menu.moveUp();
            } else if (action == DOWN) {
                menu.moveDown();
            } else if (action == FIRE) {
                ScrollableMenu chosen = menu;
                menu = null;
                choose(chosen);
            }
        } else if (state == 7) {
            if (action == LEFT) {
                picker.selectPrevious();
            } else if (action == RIGHT) {
                picker.selectNext();
            } else if (action == UP) {
                picker.pageBack();
            } else if (action == DOWN) {
                picker.pageForward();
            } else if (action == FIRE && ThumbnailGrid2.keys.size() > 0) {
                // Fire inserts the key at the caret only when keys exist, then returns to the
                // earlier state and the text box.
                input.insert(picker.currentKey(), input.getCaretPosition());
                screenState = returnState;
                display.setCurrent(input);
            }
        } else if (state == FILES) {
            filesKey(action);
        } else if (state == CAMERA) {
            // Capture works only while camera.state is 2.
            if (action == FIRE && camera.state == 2) {
                usePicture(camera.snapshot);
            }
        } else if (action == LEFT || action == RIGHT) {
            selectOpen = false;
            // Left gives 1 and right gives 2. screenState is read after the move, so the directory
            // page is requested when the new tab is the directory.
            tabs.moveSelection(action == LEFT ? 1 : 2);
            if (screenState == 50) {
                session.send(packet(50, 96, roomPage));
            }
        } else if (state == 10) {
            contactsKey(action);
        } else if (state == 50 && rooms != null) {
            roomsKey(action);
        } else if (state == 6 || state == 55) {
            // The conversation and updates views share the same MessageView navigation.
            MessageView view = state == 6 ? conversation().view : feed;
            if (action == UP) {
                view.movePrevious();
            } else if (action == DOWN) {
                view.moveNext();
            } else if (action == FIRE) {
                String link = null;
                try {
                    // Only a selected message that has links has a selected link.
                    link = view.selectedMessage < 0 ? null : view.getSelectedLink();
                } catch (RuntimeException e) {
                }
                // Fire opens a link in the web tab. Without a link, fire in a conversation opens
                // chat input titled with the conversation's text.
                if (link != null) {
                    openPage(link, null);
                } else if (state == 6) {
                    showTextInput(conversation().getText(), "", 320, TextField.ANY, CHAT_INPUT);
                }
            }
        } else if (state == 48 && web != null) {
            webKey(action);
        }
        repaint();
    }

    private void contactsKey(int action) {
        if (action == UP) {
            list.moveUp();
        } else if (action == DOWN) {
            list.moveDown();
        } else if (action == FIRE) {
            int index = MenuList2.getSelectedIndex();
            ListElement row = MenuList2.itemAt(index);
            // Kind 0 is a group row: fire remembers it and calls trySelect with the opposite of
            // its checked flag.
            if (row.kind == 0) {
                selectedGroup = row;
                list.trySelect(!row.checked, index);
            } else if (row.kind == 1) {
                // The type comes from the first field that is set: hint gives 1, url 4, value 6,
                // type 5, otherwise 8. A row with no hint but a url gives 4.
                int type = row.hint != null ? 1 : row.url != null ? 4 : row.value != null ? 6 : row.type != null ? 5 : 8;
                tabs.addOrUpdateItem(row, type, index);
            } else if (row.kind == 8) {
                showTextInput(text(413), statusMessage, 320, TextField.ANY, STATUS_INPUT);
            }
        }
    }

    private void roomsKey(int action) {
        if (action == UP) {
            rooms.movePrevious();
        } else if (action == DOWN) {
            rooms.moveNext();
        } else if (action == FIRE && rooms.selectedIndex >= 0) {
            MessageItem row = rooms.getItem(rooms.selectedIndex);
            // A type-1 row sends packet 52 with that room's id from roomIds.
            if (row.type == 1) {
                session.send(packet(52, 98, ((Integer) roomIds.elementAt(roomRow(rooms.selectedIndex))).intValue()));
            } else if (row.type == 3) {
                // A type-3 row asks for the next page when its text is string 205 and for the
                // previous page otherwise, which matches the rows roomCommands adds.
                session.send(packet(50, 96, row.text.equals(text(205)) ? roomPage + 1 : roomPage - 1));
            }
        }
    }

    /** The room of a directory row: rooms and their description lines alternate as added. */
    private int roomRow(int index) {
        // This counts type-1 rows up to and including index, minus one. For rows [room, text,
        // room, text], index 3 gives 1, the second room.
        int room = -1;
        for (int i = 0; i <= index; i++) {
            if (rooms.getItem(i).type == 1) {
                room++;
            }
        }
        return room;
    }

    /** A packet with one number field. */
    private static ImageRequest packet(int type, int key, int value) {
        // The type and key are narrowed to short.
        ImageRequest packet = new ImageRequest((short) type);
        packet.add(new RequestParam((short) key, value));
        return packet;
    }

    private void webKey(int action) {
        // While a selection is open, fire resets it and closes it. GAME_A and GAME_B scroll only
        // when no selection is open.
        if (selectOpen) {
            if (action == UP) {
                web.focusPrevious();
            } else if (action == DOWN) {
                web.focusNext();
            } else if (action == FIRE) {
                web.resetSelection();
                selectOpen = false;
            }
        } else if (action == UP) {
            web.focusPrevious();
        } else if (action == DOWN) {
            web.focusNext();
        } else if (action == GAME_A) {
            web.scrollUp();
        } else if (action == GAME_B) {
            web.scrollDown();
        } else if (action == FIRE && PageView.selectedIndex >= 0) {
            // Needs a focused element. Index 1 of the result goes to openPage as the URL and index
            // 2 as the body; null does nothing.
            String[] request = web.activateSelected();
            if (request != null) {
                openPage(request[1], request[2]);
            }
        }
    }

    private void filesKey(int action) {
        // In mode 1, left and right scroll and fire uses imageData as the own picture. In other
        // modes the keys move through the list and open the selection.
        if (files.mode == 1) {
            if (action == LEFT) {
                files.scrollLeft();
            } else if (action == RIGHT) {
                files.scrollRight();
            } else if (action == FIRE && files.imageData != null) {
                usePicture(files.imageData);
            }
        } else if (action == UP) {
            files.moveUp();
        } else if (action == DOWN) {
            files.moveDown();
        } else if (action == FIRE) {
            files.openSelected();
        }
    }

    // ---------------------------------------------------------------- commands and menu

    public void commandAction(Command command, Displayable displayable) {
        if (command == signInCommand) {
            // The two fields are read in the order signInForm appends them. The entries are stored
            // before signIn is called.
            String name = ((TextField) signInForm.get(0)).getString();
            String password = ((TextField) signInForm.get(1)).getString();
            Resources.entries = new String[] {name, password};
            session.signIn(name, password);
        } else if (command == exitCommand) {
            quit();
        } else if (command == okCommand || command == cancelCommand) {
            // The canvas is shown first, then only OK hands the text on. Both OK and Cancel drop
            // the box.
            display.setCurrent(this);
            if (command == okCommand) {
                textEntered(input.getString());
            }
            input = null;
        } else if (command == emoticonsCommand) {
            openPicker();
        } else if (command == captureCommand) {
            camera.start();
        } else if (command == backCommand) {
            back(displayable);
        } else if (command == optionsCommand) {
            openMenu();
        }
        repaint();
    }

    private void back(Displayable displayable) {
        // Closes the innermost open thing, in this order: the menu, the camera form, the picker
        // (back to the text box), the file view, the full-screen view, the web history, then the
        // page selection.
        if (menu != null) {
            menu = null;
        } else if (displayable == cameraForm) {
            // The player is closed before the camera form is left.
            camera.closePlayer();
            screenState = returnState;
            display.setCurrent(this);
        } else if (screenState == 7) {
            screenState = returnState;
            display.setCurrent(input);
        } else if (screenState == FILES && files.mode == 1) {
            files.mode = 0;
        } else if (screenState == FILES || screenState == CAMERA) {
            screenState = returnState;
        } else if (screenState == 48) {
            // Goes to the previous page in the history. With no page left, it returns to the first
            // tab.
            String[] previous = PageView.popHistory();
            if (previous != null) {
                openPage(previous[0], null);
            } else {
                tabs.moveSelection(0);
                tabs.selectItem(0);
            }
        } else if (selectOpen) {
            selectOpen = false;
        }
    }

    private void openMenu() {
        // Menu id 0 marks the main menu. choose reads item ids for it and the item's right text
        // for any other menu.
        ScrollableMenu menu = new ScrollableMenu(0, text(400));
        int state = screenState;
        // The item that opens a contact (id 8) appears only on a kind-1 row.
        if (state == 10 && MenuList2.itemAt(MenuList2.getSelectedIndex()).kind == 1) {
            menu.addItem(-1, text(419), (byte) 1, null, 8, false, null);
        }
        if (state == 6) {
            menu.addItem(-1, text(407), (byte) 1, null, 1, false, null);
        }
        if (state == 6 || state == 48) {
            menu.addItem(-1, text(408), (byte) 1, null, 2, false, null);
        }
        if (state == 48 && PageView.menus != null && PageView.menus.size() > 0) {
            menu.addItem(-1, ((ScrollableMenu) PageView.menus.elementAt(0)).getTitle(), (byte) 1, null, 3, false, null);
        }
        // The presence items use icons 8, 10, 9 and 11 for values 1, 3, 4 and 99, with strings 409
        // to 412 and ids 11, 13, 14 and 109. The current presence gets state 2.
        int[] icons = {8, 10, 9, 11};
        int[] values = {1, 3, 4, 99};
        for (int i = 0; i < 4; i++) {
            menu.addItem(icons[i], text(409 + i), presence == values[i] ? (byte) 2 : (byte) 1, null, 10 + values[i], false, null);
        }
        menu.addItem(-1, text(413), (byte) 1, null, 4, false, null);
        // The file and camera items appear only where the platform supports them.
        if (GraphicsUtil.supportsFileConnection()) {
            menu.addItem(-1, text(414), (byte) 1, null, 5, false, null);
        }
        if (GraphicsUtil.supportsVideoCapture()) {
            menu.addItem(-1, text(415), (byte) 1, null, 6, false, null);
        }
        menu.addItem(-1, text(19), (byte) 1, null, 7, false, null);
        menu.resetSelection();
        this.menu = menu;
    }

    private void choose(ScrollableMenu chosen) {
        // A menu that is not the main one, such as a page menu given id 1, opens the selected
        // item's right text as a link resolved against PageView.baseUrl.
        if (chosen.menuId != 0) {
            String link = chosen.getItemRightText(chosen.selected);
            if (link != null) {
                openPage(GraphicsUtil.resolveUrl(link, PageView.baseUrl), null);
            }
            return;
        }
        int id = chosen.getItemId(chosen.selected);
        if (id == 1) {
            showTextInput(conversation().getText(), "", 320, TextField.ANY, CHAT_INPUT);
        } else if (id == 2) {
            closeTab();
        } else if (id == 3) {
            // Shows the page's first menu in place. Setting menuId to 1 sends its choice to the
            // link branch.
            menu = (ScrollableMenu) PageView.menus.elementAt(0);
            menu.menuId = 1;
            menu.resetSelection();
        } else if (id == 4) {
            showTextInput(text(413), statusMessage, 320, TextField.ANY, STATUS_INPUT);
        } else if (id == 5) {
            // Remembers the state and starts the browser thread on first use. It then sets task 0
            // and calls notify while holding the browser's lock, as notify requires.
            returnState = screenState;
            screenState = FILES;
            if (files == null) {
                files = new FileBrowser3(this);
                files.start();
            }
            files.mode = 0;
            synchronized (files) {
                files.task = 0;
                files.notify();
            }
        } else if (id == 6) {
            openCamera();
        } else if (id == 7) {
            quit();
        } else if (id == 8) {
            // Does the same as fire on the contact row.
            contactsKey(FIRE);
        } else if (id > 10) {
            setOwnPresence(id - 10, statusMessage);
        }
    }

    private void closeTab() {
        int index = tabs.selectedIndex;
        // Tabs 0 to 2 are never closed.
        if (index < 3) {
            return;
        }
        ActionHandler closed = tabs.getItem(index);
        // A room tab first sends packet 56 with the room id, and then its tab is removed.
        if (closed != null && closed.label != null && roomNames.get(closed.label) != null) {
            session.send(packet(56, 98, ((Integer) roomNames.get(closed.label)).intValue()));
        }
        tabs.removeItemAt(index);
    }

    private void openPicker() {
        returnState = screenState;
        screenState = 7;
        if (picker == null) {
            // When no keys are known, it collects them from record stores named "e" plus a key
            // whose stored entry has that same key.
            if (ThumbnailGrid2.keys.size() == 0) {
                String[] stores = CalraRel.listRecordStores("com.quavovia.Roshan.MainCanvas");
                for (int i = 0; stores != null && i < stores.length; i++) {
                    // The first character is cut from every name. Names that do not start with "e"
                    // give a null entry and are skipped.
                    String key = stores[i].substring(1);
                    unnamed.MediaItem2 entry = stores[i].startsWith("e") ? ThumbnailGrid2.get(key) : null;
                    if (entry != null && key.equals(entry.key)) {
                        ThumbnailGrid2.keys.addElement(key);
                    }
                }
            }
            picker = new ThumbnailGrid2(this);
            picker.start();
            // Packet 60 is sent only once, together with the first picker.
            session.send(new ImageRequest((short) 60));
        }
        display.setCurrent(this);
    }

    private void openCamera() {
        returnState = screenState;
        cameraForm = new Form(text(415));
        cameraForm.addCommand(captureCommand);
        cameraForm.addCommand(backCommand);
        cameraForm.setCommandListener(this);
        // Any Throwable while the view is built, errors included, is shown as an alert.
        // screenState then stays as it was, though returnState is already set.
        try {
            camera = new CameraView(this);
        } catch (Throwable e) {
            showAlert(e.toString(), errorAlertType, text(113), screenState, 2);
            return;
        }
        screenState = CAMERA;
        display.setCurrent(cameraForm);
    }

    /** Makes a picture the own display picture and sends it to the server. */
    private void usePicture(byte[] data) {
        // Bad image data returns early and changes nothing. Otherwise the scaled copy is stored
        // under the own name, so the picture shows at once.
        try {
            images.put(imageKey(Resources.entries[0]), scaled(Image.createImage(data, 0, data.length)));
        } catch (Exception e) {
            return;
        }
        displayPicture = Resources.entries[0];
        ImageRequest picture = new ImageRequest((short) 12);
        // Field 93 carries the full, unscaled bytes.
        picture.add(new RequestParam((short) 93, data));
        session.send(picture);
        screenState = 10;
        tabs.selectItem(0);
    }

    private void setOwnPresence(int value, String status) {
        // The local values change before the packet is sent, and a null status is sent as an empty
        // string.
        presence = value;
        statusMessage = status;
        ImageRequest request = new ImageRequest((short) 10);
        request.add(new RequestParam((short) 69, value));
        request.add(new RequestParam((short) 2, status == null ? "" : status));
        session.send(request);
    }

    private void quit() {
        // The session is closed and list scrolling stopped before the MIDlet quits.
        session.close();
        list.stopScroll();
        midlet.quitApp();
    }

    // ---------------------------------------------------------------- alerts and text input

    /**
     * Shows an alert over the current screen; type 43 is information, errorAlertType an error.
     * The screen state becomes returnTo; mode 1 closes the alert by itself, 2 waits for the user.
     */
    public void showAlert(String text, int type, String title, int returnTo, int mode) {
        // Display.setCurrent(alert, next) rejects an Alert as next, so an alert on screen or no
        // screen at all falls back to this canvas.
        Displayable current = display.getCurrent();
        screenState = returnTo;
        alert(text, type, title, mode, current instanceof Alert || current == null ? this : current);
    }

    private void alert(String text, int type, String title, int mode, Displayable next) {
        Alert alert = new Alert(title, text, null, type == 43 ? AlertType.INFO : AlertType.ERROR);
        // Mode 1 closes after 2000 ms; any other mode stays until dismissed.
        alert.setTimeout(mode == 1 ? 2000 : Alert.FOREVER);
        display.setCurrent(alert, next);
    }

    /** Opens a text box; its text goes to the target: a page field (47), a chat or the status. */
    public void showTextInput(String title, String text, int maxSize, int constraints, int target) {
        // The new box replaces any open one, and only chat input gets the emoticons command.
        input = new TextBox(title, text, maxSize, constraints);
        input.addCommand(okCommand);
        input.addCommand(cancelCommand);
        if (target == CHAT_INPUT) {
            input.addCommand(emoticonsCommand);
        }
        input.setCommandListener(this);
        inputTarget = target;
        display.setCurrent(input);
    }

    private void textEntered(String text) {
        // Empty chat text sends nothing.
        if (inputTarget == FIELD_INPUT) {
            web.setInputValue(text);
        } else if (inputTarget == STATUS_INPUT) {
            setOwnPresence(presence, text);
        } else if (inputTarget == CHAT_INPUT && text.length() > 0) {
            ActionHandler chat = conversation();
            // A null label becomes an empty key, because Hashtable.get rejects null.
            Integer room = (Integer) roomNames.get(chat.label == null ? "" : chat.label);
            ImageRequest message;
            // A tab with no item and a known room sends packet 54 with the room id. Otherwise it
            // sends packet 20 addressed by the chat's type and key, and shows the message in the
            // tab at once.
            if (chat.item == null && room != null) {
                message = packet(54, 98, room.intValue());
            } else {
                message = new ImageRequest((short) 20);
                message.add(new RequestParam((short) 94, chat.getType()));
                message.add(new RequestParam((short) 95, chat.getKey()));
                chat.update(1, Resources.entries[0], text, null, (short) 1);
            }
            // Text field 2 is added to both kinds of packet.
            message.add(new RequestParam((short) 2, text));
            session.send(message);
        }
    }

    // ---------------------------------------------------------------- pages and images

    /** Opens a page in the web tab, POSTing body when it is not null. */
    public void openPage(String url, String body) {
        // Selects the existing web tab, or adds a type-7 tab when there is none.
        int index = tabs.findTypingItem();
        if (index < 0) {
            tabs.addItem(7, null, true);
        } else {
            tabs.selectItem(index);
        }
        // A view exists while the page loads so its timer can run. onPage replaces it once the
        // page arrives.
        if (web == null) {
            web = new PageView(this, session);
        }
        web.startTimer(false);
        session.fetchPage(url, body);
    }

    /** A fetched page: split into the page view's source lines and laid out. */
    void onPage(String url, byte[] data) {
        if (web != null) {
            web.stopTimer();
        }
        // Null data means the fetch failed, and the alert shows the URL.
        if (data == null) {
            showAlert(url, errorAlertType, text(113), screenState, 2);
            return;
        }
        String markup;
        try {
            // Decodes as UTF-8, and falls back to the platform's default encoding.
            markup = new String(data, "UTF-8");
        } catch (Exception e) {
            markup = new String(data);
        }
        // Each page gets a new view. Base URL, raw lines and history are static PageView state
        // shared across views.
        web = new PageView(this, session);
        PageView.baseUrl = GraphicsUtil.parentUrl(url);
        Vector lines = HtmlSplitter.split(markup);
        for (int i = 0; i < lines.size(); i++) {
            PageView.rawLines.addElement(lines.elementAt(i));
        }
        // Layout runs on an offscreen Graphics, then the history entry is pushed, so it records
        // this page's title.
        web.layoutPage(Image.createImage(1, 1).getGraphics());
        PageView.pushHistory(url, PageView.pageTitle);
        repaint();
    }

    void onPageImage(byte[] data, int index) {
        if (web != null) {
            web.onImageLoaded(data, index);
            repaint();
        }
    }

    /** A display picture arrived (or is missing: data null). */
    void onPicture(String name, byte[] data) {
        // Null data throws inside the try, so a missing or bad picture stores FALSE. requestImage
        // then does not ask again, and cachedImage returns null.
        Object picture = Boolean.FALSE;
        try {
            picture = scaled(Image.createImage(data, 0, data.length));
        } catch (Exception e) {
        }
        images.put(imageKey(name), picture);
        repaint();
    }

    private static Image scaled(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // A picture that fits iconSize in both directions is kept as it is.
        if (w <= iconSize && h <= iconSize) {
            return image;
        }
        int[] source = new int[w * h];
        image.getRGB(source, 0, w, 0, 0, w, h);
        int[] target = new int[iconSize * iconSize];
        for (int y = 0; y < iconSize; y++) {
            for (int x = 0; x < iconSize; x++) {
                // Nearest neighbour: target (x, y) reads source (x*w/iconSize, y*h/iconSize). A
                // 48x48 picture at iconSize 24 takes every second pixel.
                target[y * iconSize + x] = source[(y * h / iconSize) * w + x * w / iconSize];
            }
        }
        return Image.createRGBImage(target, iconSize, iconSize, true);
    }

    public static String imageKey(String name) {
        return "pic:" + name;
    }

    /** The cached picture, or null while it is not here. */
    public static Image cachedImage(String key, boolean picture) {
        // A missing entry or FALSE both give null.
        Object image = images.get(key);
        return image instanceof Image ? (Image) image : null;
    }

    /** Asks once for a picture by name, or for a page's image (page true). */
    public void requestImage(String name, int index, boolean page) {
        // Page images are always requested. Pictures are requested once, marked FALSE until
        // onPicture stores the result.
        if (page) {
            session.requestImage(name, index, true);
        } else if (!images.containsKey(imageKey(name))) {
            images.put(imageKey(name), Boolean.FALSE);
            session.requestImage(name, index, false);
        }
    }

    /** Asks the server once for an emoticon's image. */
    public void requestImage(String key) {
        // Hashtable.put returns the previous value, which is null only the first time a key is
        // put.
        if (emoticonsAsked.put(key, key) == null) {
            ImageRequest request = new ImageRequest((short) 62);
            request.add(new RequestParam((short) 102, key));
            session.send(request);
        }
    }

    /** The contact list computed a contact's presence: its conversation shows the change. */
    public void setPresence(int id, int value) {
        tabs.setItemStatus(id, value);
    }

    // ---------------------------------------------------------------- packets

    void onConnectionLost(String reason) {
        // A lost connection is reported only while not signed in. String 306 is used when there is
        // no reason.
        if (!signedIn) {
            showAlert(reason == null ? text(306) : reason, errorAlertType, text(113), screenState, 2);
        }
        signedIn = false;
    }

    /** A packet from the server (protocol in Resources). */
    void onPacket(ImageRequest p) {
        switch (p.type) {
        case 2:
            // Saves the name the server returns together with the password in use.
            signedIn = true;
            Resources.save(p.getString((short) 4), Resources.entries[1]);
            presence = p.getInt((short) 69);
            statusMessage = p.getString((short) 2);
            displayPicture = p.getString((short) 90);
            balance = p.getString((short) 91);
            pendingCount = p.getInt((short) 92);
            MenuList2.resetItems();
            // Leaves the sign-in form only if it is on screen, so a sign-in from a stored name
            // does not change the screen.
            if (display.getCurrent() == signInForm) {
                display.setCurrent(this);
            }
            break;
        case 3:
            // Closes the session, clears the saved entries and shows the error in front of the
            // sign-in form.
            session.close();
            Resources.save(null, null);
            alert(p.getString((short) 2), errorAlertType, text(113), 2, signInForm());
            break;
        case 30: {
            ListElement group = new ListElement(p.getString((short) 55), p.getInt((short) 54), false, 0);
            // The group row is added only when no header exists for its index, but it is saved in
            // every case.
            if (list.indexOfHeader(group.endIndex) < 0) {
                list.addItem(group, false, false);
            }
            MenuList2.saveChild(group);
            break;
        }
        case 31: {
            ListElement contact = new ListElement(null, 99, -1, 0);
            // Every field becomes a property; numbers become their decimal text.
            for (int i = 0; i < p.size(); i++) {
                RequestParam field = p.elementAt(i);
                contact.setProperty(field.key, field.text != null ? field.text : String.valueOf(field.number));
            }
            list.addItem(contact, false, false);
            MenuList2.saveItem(contact);
            break;
        }
        case 32:
            list.updateFields(p.getInt((short) 53), p.getInt((short) 58), p.getInt((short) 60), p.getInt((short) 76),
                    p.getInt((short) 78), p.getInt((short) 80));
            break;
        case 33:
            list.setItemText(p.getInt((short) 53), p.getString((short) 2));
            break;
        case 34:
            // Dropping the cached picture lets requestImage ask for the new one.
            images.remove(imageKey(p.getString((short) 90)));
            list.setItemNote(p.getInt((short) 53), p.getString((short) 90));
            break;
        case 35:
            list.refreshType(p.getInt((short) 94));
            break;
        case 36:
            balance = p.getString((short) 91);
            pendingCount = p.getInt((short) 92);
            break;
        case 40:
            tabs.addOrUpdateMessage(1, p.getInt((short) 53), p.getString((short) 2), p.getInt((short) 94), p.getString((short) 95),
                    p.getString((short) 4), 1, null, null, (short) 1);
            break;
        case 41: {
            String room = p.getString((short) 1);
            int members = p.getInt((short) 99);
            // The member count is raised to at least 2.
            tabs.addOrUpdateMessage(1, -1, p.getString((short) 2), 1, p.getString((short) 4), p.getString((short) 4),
                    members > 2 ? members : 2, room, null, (short) 1);
            break;
        }
        case 51:
            // A new directory page empties the rows and ids. With 0 rows, the command rows are
            // added straight away.
            roomPage = p.getInt((short) 96);
            roomPages = p.getInt((short) 97);
            rooms = new MessageListView2();
            roomIds.removeAllElements();
            roomRows = p.getInt((short) 92);
            if (roomRows == 0) {
                roomCommands();
            }
            break;
        case 52:
            roomIds.addElement(new Integer(p.getInt((short) 98)));
            // Each room adds two rows: its name with "(a/b)" taken from fields 99 and 100, then
            // its description.
            rooms.addItem(1, p.getString((short) 4), "(" + p.getInt((short) 99) + "/" + p.getInt((short) 100) + ")");
            rooms.addItem(2, p.getString((short) 2), null);
            // The first room gets selected; later rooms only recompute the visible end.
            if (rooms.selectedIndex < 0) {
                rooms.moveNext();
            } else {
                rooms.computeVisibleEnd();
            }
            // With roomRows 3, the command rows are added when the third 52 arrives.
            if (roomIds.size() == roomRows) {
                roomCommands();
            }
            break;
        case 53: {
            String name = p.getString((short) 1);
            // Stores the room id by name, opens a type-5 tab whose count is at least 3 (2 members
            // give 3), and asks for the directory page again.
            roomNames.put(name, new Integer(p.getInt((short) 98)));
            int members = p.getInt((short) 99);
            tabs.addItem(5, new ActionHandler(null, 1, name, members > 2 ? members : 3, this), true);
            session.send(packet(50, 96, roomPage));
            break;
        }
        case 61: {
            String key = p.getString((short) 102);
            // A key is never added twice, and its aliases and description go into emoticons.
            if (!ThumbnailGrid2.keys.contains(key)) {
                ThumbnailGrid2.keys.addElement(key);
            }
            emoticons.put(key, new String[] {p.getString((short) 103), p.getString((short) 104)});
            break;
        }
        case 63: {
            String key = p.getString((short) 102);
            // When the key has no entry, it gets no aliases and uses the key itself as its
            // description.
            String[] about = (String[]) emoticons.get(key);
            ThumbnailGrid2.store(key, about == null ? null : about[0], about == null ? key : about[1], p.getBytes((short) 93));
            break;
        }
        case 71:
            // Feed items that arrive before the feed exists are dropped.
            if (feed != null) {
                feed.addMessage(p.getInt((short) 105), (byte) 1, p.getString((short) 4), p.getString((short) 2));
            }
            break;
        default:
            break;
        }
        repaint();
    }

    /** The directory's command rows: next and previous page where there is one. */
    private void roomCommands() {
        // With 3 pages, page 0 gets only "next" and page 2 gets only "previous".
        if (roomPage + 1 < roomPages) {
            rooms.addItem(3, text(205), null);
        }
        if (roomPage > 0) {
            rooms.addItem(3, text(85), null);
        }
    }

    // ---------------------------------------------------------------- sign-in

    protected void showNotify() {
        // Each time the canvas is shown while not signed in and with no stored name, the sign-in
        // form takes over.
        if (!signedIn && Resources.entries[0] == null) {
            display.setCurrent(signInForm());
        }
    }

    private Form signInForm() {
        // Built once. commandAction reads field 0 as the name and field 1 as the password.
        if (signInForm == null) {
            signInForm = new Form(text(404));
            signInForm.append(new TextField(text(405), "", 64, TextField.ANY));
            signInForm.append(new TextField(text(406), "", 64, TextField.PASSWORD));
            signInForm.addCommand(signInCommand);
            signInForm.addCommand(exitCommand);
            signInForm.setCommandListener(this);
        }
        return signInForm;
    }

    // ---------------------------------------------------------------- settings and tables

    public static int getSetting(int id) {
        RecordStore store = null;
        try {
            store = CalraRel.openRecordStore("32", false, "com.quavovia.Roshan.MainCanvas");
            // RMS record ids start at 1, so ids up to the record count are read as decimal text. A
            // missing store or record, or a bad number, gives 0.
            return store.getNumRecords() >= id ? Integer.parseInt(new String(store.getRecord(id))) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            closeStore(store);
        }
    }

    public static String loadSavedLanguageCode() {
        RecordStore store = null;
        try {
            store = CalraRel.openRecordStore("lang", false, "com.quavovia.Roshan.MainCanvas");
            // Reads record 1 as UTF-8; a missing store gives null.
            return new String(store.getRecord(1), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            closeStore(store);
        }
    }

    public static void saveLanguageCode(String code) {
        RecordStore store = null;
        try {
            store = CalraRel.openRecordStore("lang", true, "com.quavovia.Roshan.MainCanvas");
            byte[] data = code.getBytes("UTF-8");
            // The first save adds record 1, and later saves overwrite it. Errors are ignored.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            closeStore(store);
        }
    }

    /**
     * Takes null, ignores close errors, and is called from every finally block here.
     */
    public static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /** The height of the font g holds. */
    public static int textHeight(Graphics g) {
        return g.getFont().getHeight();
    }

    /** Cuts text to fit width pixels in g's font, ending it with "..." when cut. */
    public static String truncateText(String text, int width, Graphics g) {
        // Null text gives an empty string.
        if (text == null) {
            return "";
        }
        Font font = g.getFont();
        if (font.stringWidth(text) <= width) {
            return text;
        }
        int end = text.length();
        // Drops one character at a time until the text plus "..." fits. If even "..." is too wide,
        // it returns just "...".
        while (end > 0 && font.stringWidth(text.substring(0, end) + "...") > width) {
            end--;
        }
        return text.substring(0, end) + "...";
    }

    /**
     * Reads table "/lang/CODE.txt": one "id=text" line per string. Null when there is no such
     * table.
     */
    public static ImageRequest loadLanguage(String code) {
        Vector lines = entries("/lang/" + code + ".txt");
        if (lines == null) {
            return null;
        }
        ImageRequest strings = new ImageRequest((short) 0);
        for (int i = 0; i < lines.size(); i++) {
            String[] line = (String[]) lines.elementAt(i);
            strings.add(new RequestParam(Short.parseShort(line[0]), GraphicsUtil.replaceAll(line[1], "\\n", "\n")));
        }
        return strings;
    }

    /**
     * Reads the resource pack "/res/pack.txt": "id=value" lines, where the value is a decimal or
     * 0x-hex int, or "@file" for the bytes of "/res/file". The app ships one pack, so the flag has
     * no use here.
     */
    public static ImageRequest loadResourcePack(boolean reload) {
        ImageRequest pack = new ImageRequest((short) 0);
        Vector lines = entries("/res/pack.txt");
        // A missing pack gives an empty table.
        for (int i = 0; lines != null && i < lines.size(); i++) {
            String[] line = (String[]) lines.elementAt(i);
            short id = Short.parseShort(line[0]);
            String value = line[1].trim();
            if (value.startsWith("@")) {
                // A missing "@" file stores null bytes.
                pack.add(new RequestParam(id, readBytes("/res/" + value.substring(1))));
            } else if (value.startsWith("0x")) {
                // Hex is parsed as a long and cut to an int, so 0xFFFFFFFF becomes -1.
                pack.add(new RequestParam(id, (int) Long.parseLong(value.substring(2), 16)));
            } else {
                pack.add(new RequestParam(id, Integer.parseInt(value)));
            }
        }
        return pack;
    }

    /** The "id=value" lines of a text resource as {id, value}; "#" starts a comment line. */
    private static Vector entries(String name) {
        String table = readText(name);
        if (table == null) {
            return null;
        }
        Vector entries = new Vector();
        int start = 0;
        while (start < table.length()) {
            // Lines are split on \n only, so a \r before it stays at the end of the value.
            int end = table.indexOf('\n', start);
            if (end < 0) {
                end = table.length();
            }
            String line = table.substring(start, end);
            int eq = line.indexOf('=');
            // eq > 0 skips lines with no "=" or with an empty id. The id is trimmed but the value
            // is not.
            if (eq > 0 && !line.startsWith("#")) {
                entries.addElement(new String[] {line.substring(0, eq).trim(), line.substring(eq + 1)});
            }
            start = end + 1;
        }
        return entries;
    }

    private static byte[] readBytes(String name) {
        // getResourceAsStream returns null for a missing resource, and this gives null too.
        InputStream in = MainCanvas.class.getResourceAsStream(name);
        try {
            return in == null ? null : readAll(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads a stream to its end and closes it. */
    static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // read returns -1 at the end, and a 0-byte read also stops the loop. The stream is closed
        // only when reading succeeds.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String readText(String name) {
        byte[] data = readBytes(name);
        try {
            return data == null ? null : new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static void staticClinitSuperClone() {
        // Repeats the static block, then loads fonts and tables.
        CalraRel.classLoaded("com.quavovia.Roshan.MainCanvas");
        screenState = 10;
        presence = 99;
        maxMessages = 25;
        errorAlertType = 44;
        images = new Hashtable();
        // init runs first, because canvases built later read its fonts and heights.
        init();
        // As at a first start, the views that load next find the tables the MIDlet loads.
        resourcePack = loadResourcePack(false);
        languageCode = loadSavedLanguageCode();
        language = languageCode == null ? null : loadLanguage(languageCode);
    }

    public static void staticSuperCleaningRoutine() {
        // Clears the tables, state and cached pictures. Layout values and every font except
        // fontSource keep their values until init runs again.
        resourcePack = null;
        language = null;
        languageCode = null;
        // screenState is 0 here and becomes 10 again after staticClinitSuperClone.
        screenState = 0;
        selectOpen = false;
        hasUnread = false;
        imageCount = 0;
        imageIndex = 0;
        presence = 0;
        statusMessage = null;
        displayPicture = null;
        balance = null;
        pendingCount = 0;
        images = null;
        fontSource = null;
    }
}
