package com.quavovia.Roshan;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

import unnamed.ImageRequest;
import unnamed.RequestParam;

/**
 * The app's one screen. Holds the layout values, tables and shared state the views read, loads
 * the language tables and the resource pack, and draws the current view.
 */
public final class MainCanvas extends Canvas implements CommandListener {
    public static int screenWidth;
    public static int screenHeight;
    public static int contentTop;
    public static int contentHeight;
    /** Height of the tab strip. */
    public static int canvasHeight;
    public static int fontHeight;
    public static int fontAscent;
    public static int iconSize;
    /** Offscreen Graphics whose font is the views' text font. */
    public static Graphics fontSource;
    public static Font itemFont;
    public static Font titleFont;
    public static Font selectedFont;

    public static ImageRequest resourcePack;
    public static ImageRequest language;
    public static String languageCode;

    public static int screenState;
    public static String platform;

    public final Display display;
    private final LanguageMidlet midlet;
    private final Command exitCommand;

    static {
        CalraRel.classLoaded("com.quavovia.Roshan.MainCanvas");
        screenState = 10;
    }

    public MainCanvas(LanguageMidlet midlet) {
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
        if (language == null && languageCode != null) {
            language = loadLanguage(languageCode);
        }
        layout(getWidth(), getHeight());
        exitCommand = new Command(text(19, "Exit"), Command.EXIT, 1);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    /** Fonts and platform facts; the screen size follows with the first canvas. */
    public static void init() {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontSource = Image.createImage(1, 1).getGraphics();
        fontSource.setFont(font);
        itemFont = font;
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        selectedFont = titleFont;
        fontHeight = font.getHeight();
        fontAscent = font.getBaselinePosition();
        canvasHeight = (fontHeight > 12 ? fontHeight : 12) + 6;
        iconSize = 24;
        platform = System.getProperty("microedition.platform");
        if (platform == null) {
            platform = "";
        }
    }

    private static void layout(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        contentTop = canvasHeight + fontHeight + 2;
        contentHeight = screenHeight - contentTop;
    }

    /** A string of the loaded language, or the fallback while none is loaded. */
    private static String text(int id, String fallback) {
        String s = GraphicsUtil.getLocalizedString(id);
        return s == null ? fallback : s;
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(GraphicsUtil.getResourceInt(3));
        g.fillRect(0, 0, getWidth(), contentTop);
        GraphicsUtil.drawFrameBackground(g, 0, contentTop, 2, screenWidth, contentHeight);
        g.setClip(0, 0, getWidth(), getHeight());
        g.setFont(titleFont);
        g.setColor(GraphicsUtil.getResourceInt(17));
        g.drawString(text(125, ""), screenWidth / 2, 3, Graphics.TOP | Graphics.HCENTER);
    }

    /** Asks for a repaint; the mask tells which part changed (Integer.MAX_VALUE: everything). */
    public void requestRepaint(int mask) {
        repaint();
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            midlet.quitApp();
        }
    }

    public static int getSetting(int id) {
        RecordStore store = null;
        try {
            store = CalraRel.openRecordStore("32", false, "com.quavovia.Roshan.MainCanvas");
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

    public static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads table "/lang/CODE.txt": one "id=text" line per string. Null when there is no such
     * table.
     */
    public static ImageRequest loadLanguage(String code) {
        String table = readText("/lang/" + code + ".txt");
        if (table == null) {
            return null;
        }
        ImageRequest strings = new ImageRequest((short) 0);
        int start = 0;
        while (start < table.length()) {
            int end = table.indexOf('\n', start);
            if (end < 0) {
                end = table.length();
            }
            String line = table.substring(start, end);
            int eq = line.indexOf('=');
            if (eq > 0) {
                strings.add(new RequestParam(Short.parseShort(line.substring(0, eq).trim()),
                        GraphicsUtil.replaceAll(line.substring(eq + 1), "\\n", "\n")));
            }
            start = end + 1;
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
        String table = readText("/res/pack.txt");
        int start = 0;
        while (table != null && start < table.length()) {
            int end = table.indexOf('\n', start);
            if (end < 0) {
                end = table.length();
            }
            String line = table.substring(start, end).trim();
            int eq = line.indexOf('=');
            if (eq > 0 && !line.startsWith("#")) {
                short id = Short.parseShort(line.substring(0, eq).trim());
                String value = line.substring(eq + 1).trim();
                if (value.startsWith("@")) {
                    pack.add(new RequestParam(id, readBytes("/res/" + value.substring(1))));
                } else if (value.startsWith("0x")) {
                    pack.add(new RequestParam(id, (int) Long.parseLong(value.substring(2), 16)));
                } else {
                    pack.add(new RequestParam(id, Integer.parseInt(value)));
                }
            }
            start = end + 1;
        }
        return pack;
    }

    private static byte[] readBytes(String name) {
        InputStream in = MainCanvas.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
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
        CalraRel.classLoaded("com.quavovia.Roshan.MainCanvas");
        screenState = 10;
    }

    public static void staticSuperCleaningRoutine() {
        resourcePack = null;
        language = null;
        languageCode = null;
        screenState = 0;
    }
}
