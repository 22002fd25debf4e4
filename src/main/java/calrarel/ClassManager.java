package calrarel;

import com.quavovia.Roshan.GraphicsUtil;
import com.quavovia.Roshan.LanguageMidlet;
import com.quavovia.Roshan.MainCanvas;
import com.quavovia.Roshan.PollingTask;
import com.quavovia.Roshan.Resources;

import unnamed.ItemList2;
import unnamed.TextStyle;
import unnamed.MessageRecord2;
import unnamed.MessageView;
import unnamed.CameraView;
import unnamed.DivBox;
import unnamed.TextPiece;
import unnamed.MediaLinkPlayer;
import unnamed.FileBrowser3;
import unnamed.MediaItem2;
import unnamed.ScrollableMenu;
import unnamed.ToggleSlot;
import unnamed.LabelValue;
import unnamed.ThumbnailGrid2;
import unnamed.GradientLabel;
import unnamed.HistoryEntry;
import unnamed.PageView;
import unnamed.MessageListView2;
import unnamed.ListElement;
import unnamed.MenuList2;
import unnamed.RecordMatcher;

/**
 * Re-initializes or cleans the static state of an application class,
 * selected by its runtime class name.
 */
public abstract class ClassManager {
  /**
   * The class is abstract and has no instance state, so this constructor runs only through a
   * subclass; callers use the two static methods directly.
   */
  public ClassManager() {
  }

  /**
   * Calls staticClinitSuperClone on the one class whose key equals classCode. The match is exact
   * and case-sensitive, and the first matching branch wins. A key with no branch, including "" and
   * any name not listed, does nothing and reports nothing, so a misspelled key fails silently. A
   * null classCode throws NullPointerException at the first equals call. The chain tests every key
   * in order, so an unknown key pays for every comparison before falling through. The key set
   * and its order are mirrored in cleanClass; a class added to or removed from one method must be
   * changed in the other too.
   */
  public static void reinitClass(String classCode) {
    // Keys come in two forms. A bare name such as "Main" or "e" selects the class of that name in
    // package unnamed. A name starting with "com.quavovia.Roshan." selects the class of that
    // simple name in that package. "Main" and "com.quavovia.Roshan.Main" therefore reach two
    // different classes.
    if (classCode.equals("da")) {
      ItemList2.staticClinitSuperClone();
    } else if (classCode.equals("dc")) {
      TextStyle.staticClinitSuperClone();
    } else if (classCode.equals("dd")) {
      MessageRecord2.staticClinitSuperClone();
    } else if (classCode.equals("fs")) {
      MessageView.staticClinitSuperClone();
    } else if (classCode.equals("fy")) {
      CameraView.staticClinitSuperClone();
    } else if (classCode.equals("fz")) {
      DivBox.staticClinitSuperClone();
    } else if (classCode.equals("ga")) {
      TextPiece.staticClinitSuperClone();
    } else if (classCode.equals("gb")) {
      MediaLinkPlayer.staticClinitSuperClone();
    } else if (classCode.equals("gg")) {
      FileBrowser3.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.bk")) {
      PollingTask.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.bl")) {
      GraphicsUtil.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.bm")) {
      LanguageMidlet.staticClinitSuperClone();
    } else if (classCode.equals("gi")) {
      MediaItem2.staticClinitSuperClone();
    } else if (classCode.equals("gj")) {
      ScrollableMenu.staticClinitSuperClone();
    } else if (classCode.equals("gk")) {
      ToggleSlot.staticClinitSuperClone();
    } else if (classCode.equals("gm")) {
      LabelValue.staticClinitSuperClone();
    } else if (classCode.equals("gn")) {
      ThumbnailGrid2.staticClinitSuperClone();
    } else if (classCode.equals("gp")) {
      GradientLabel.staticClinitSuperClone();
    } else if (classCode.equals("gq")) {
      HistoryEntry.staticClinitSuperClone();
    } else if (classCode.equals("gr")) {
      PageView.staticClinitSuperClone();
    } else if (classCode.equals("gs")) {
      MessageListView2.staticClinitSuperClone();
    } else if (classCode.equals("gv")) {
      ListElement.staticClinitSuperClone();
    } else if (classCode.equals("hb")) {
      MenuList2.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.MainCanvas")) {
      MainCanvas.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.Resources")) {
      Resources.staticClinitSuperClone();
    } else if (classCode.equals("RecordMatcher")) {
      RecordMatcher.staticClinitSuperClone();
    }
  }

  /**
   * Calls staticSuperCleaningRoutine on the one class whose key equals classCode. This uses the
   * same keys, in the same order and with the same package rules, as reinitClass. A key with no
   * branch does nothing, and a null classCode throws NullPointerException. Keeping both chains
   * aligned means any key accepted by one method is accepted by the other. A mismatch would let a
   * class be cleaned but never reinitialized, or the reverse, with no error.
   */
  public static void cleanClass(String classCode) {
    // Bare keys select classes in package unnamed; keys with the "com.quavovia.Roshan." prefix
    // select that package. The two forms never collide, so each key reaches at most one branch.
    if (classCode.equals("da")) {
      ItemList2.staticSuperCleaningRoutine();
    } else if (classCode.equals("dc")) {
      TextStyle.staticSuperCleaningRoutine();
    } else if (classCode.equals("dd")) {
      MessageRecord2.staticSuperCleaningRoutine();
    } else if (classCode.equals("fs")) {
      MessageView.staticSuperCleaningRoutine();
    } else if (classCode.equals("fy")) {
      CameraView.staticSuperCleaningRoutine();
    } else if (classCode.equals("fz")) {
      DivBox.staticSuperCleaningRoutine();
    } else if (classCode.equals("ga")) {
      TextPiece.staticSuperCleaningRoutine();
    } else if (classCode.equals("gb")) {
      MediaLinkPlayer.staticSuperCleaningRoutine();
    } else if (classCode.equals("gg")) {
      FileBrowser3.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.bk")) {
      PollingTask.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.bl")) {
      GraphicsUtil.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.bm")) {
      LanguageMidlet.staticSuperCleaningRoutine();
    } else if (classCode.equals("gi")) {
      MediaItem2.staticSuperCleaningRoutine();
    } else if (classCode.equals("gj")) {
      ScrollableMenu.staticSuperCleaningRoutine();
    } else if (classCode.equals("gk")) {
      ToggleSlot.staticSuperCleaningRoutine();
    } else if (classCode.equals("gm")) {
      LabelValue.staticSuperCleaningRoutine();
    } else if (classCode.equals("gn")) {
      ThumbnailGrid2.staticSuperCleaningRoutine();
    } else if (classCode.equals("gp")) {
      GradientLabel.staticSuperCleaningRoutine();
    } else if (classCode.equals("gq")) {
      HistoryEntry.staticSuperCleaningRoutine();
    } else if (classCode.equals("gr")) {
      PageView.staticSuperCleaningRoutine();
    } else if (classCode.equals("gs")) {
      MessageListView2.staticSuperCleaningRoutine();
    } else if (classCode.equals("gv")) {
      ListElement.staticSuperCleaningRoutine();
    } else if (classCode.equals("hb")) {
      MenuList2.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.MainCanvas")) {
      MainCanvas.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.Resources")) {
      Resources.staticSuperCleaningRoutine();
    } else if (classCode.equals("RecordMatcher")) {
      RecordMatcher.staticSuperCleaningRoutine();
    }
  }
}
