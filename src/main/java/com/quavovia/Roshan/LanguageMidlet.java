/*
 * Picks the interface language at startup, then hands the display to MainCanvas. The constructor
 * reads the saved language code, initialises MainCanvas and loads the resource pack and Resources.
 * If a code was saved and Resources.entries[0] is loaded, MainCanvas is shown at once. Otherwise
 * it reads table "l" into a List of language names. Select stores the chosen code in
 * MainCanvas.languageCode, loads and saves it, and shows a new MainCanvas, while Exit destroys the
 * MIDlet.
 */
package com.quavovia.Roshan;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

import unnamed.ImageRequest;

public class LanguageMidlet extends FakeMIDlet implements CommandListener {
    public static int readyState;
    public static int pendingState;
    public static int currentState;

    private static String[] languageNames;
    public static String appVersion;
    private FakeDisplay display;
    private List languageList = null;
    private Command exitCommand;
    private Command selectCommand;
    private ImageRequest languageTable = null;

    static {
        CalraRel.classLoaded("com.quavovia.Roshan.bm");
        readyState = 1;
        pendingState = 2;
        currentState = 2;
        languageNames = null;
    }

    public LanguageMidlet() {
        appVersion = getAppProperty("MIDlet-Version");
        MainCanvas.languageCode = MainCanvas.loadSavedLanguageCode();
        // currentState starts at 2 and becomes readyState (1) only when setting 10 equals 1.
        if (MainCanvas.getSetting(10) == readyState) {
            currentState = readyState;
        }
        MainCanvas.init();
        MainCanvas.resourcePack = MainCanvas.loadResourcePack(false);
        Resources.load();
        if (MainCanvas.languageCode != null && Resources.entries[0] != null) {
            MainCanvas canvas = new MainCanvas(this);
            this.display = FakeDisplay.getDisplay(this);
            this.display.setCurrent(canvas);
            return;
        }
        this.display = FakeDisplay.getDisplay(this);
        this.languageTable = MainCanvas.loadLanguage("l");
        if (this.languageTable != null) {
            int count = this.languageTable.size();
            // Half the entry count: with 6 entries the loop fills slots 0 to 2 from keys 2, 4 and
            // 6, and an odd count such as 5 still fits, filling slots 0 and 1.
            languageNames = new String[(count / 2)];
            // odd keys hold language codes, even keys their display names
            for (int i = 0; i < count; i++) {
                if (i % 2 == 1) {
                    languageNames[i / 2] = this.languageTable.getString((short) (i + 1));
                }
            }
            this.languageList = new List("Choose Language", List.IMPLICIT, languageNames, null);
            this.selectCommand = new Command("Select", Command.OK, 1);
            // The select command is created only here, so the empty fallback list never reaches
            // the Select branch of commandAction.
            this.languageList.setSelectCommand(this.selectCommand);
        } else {
            this.languageList = new List("Choose Language", List.IMPLICIT, new String[0], null);
        }
        this.exitCommand = new Command("Exit", Command.EXIT, 1);
        this.languageList.addCommand(this.exitCommand);
        this.languageList.setCommandListener(this);
        this.display.setCurrent(this.languageList);
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean z2) {
    }

    public final void quitApp() {
        notifyDestroyed();
    }

    public void commandAction(Command command, Displayable displayable) {
        // A command is handled here only when CalraRel.previewCommandAction returns false.
        if (!CalraRel.previewCommandAction(this, command, displayable)) {
            if (command == this.selectCommand) {
                // List index 1 reads key 3, the code paired with the name that came from key 4.
                MainCanvas.languageCode = this.languageTable.getString((short) ((this.languageList.getSelectedIndex() * 2) + 1));
                MainCanvas.language = MainCanvas.loadLanguage(MainCanvas.languageCode);
                MainCanvas.saveLanguageCode(MainCanvas.languageCode);
                this.display.setCurrent(new MainCanvas(this));
            } else if (command == this.exitCommand) {
                notifyDestroyed();
            }
        }
    }

    /**
     * Repeats the static initializer's assignments, putting the state back to its load-time
     * values.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.quavovia.Roshan.bm");
        readyState = 1;
        pendingState = 2;
        currentState = 2;
        languageNames = null;
    }

    /**
     * Zeroes the three states and clears appVersion and the names, which differs from the
     * initializer's values.
     */
    public static void staticSuperCleaningRoutine() {
        readyState = 0;
        pendingState = 0;
        currentState = 0;
        appVersion = null;
        languageNames = null;
    }
}
