/*
 * Plain holder for a name, path, description and icon image; the four-argument constructor fills
 * every field, and the empty constructor leaves them null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class MediaItem {
	
	public String name;
	public String path;
	public String description;
	public Image icon;
	
	static {
		CalraRel.classLoaded("bs");
	}
	
	public MediaItem() { }
	
	public MediaItem(String name,String path,String description,Image icon) {
		this.name=name;
		this.path=path;
		this.description=description;
		this.icon=icon;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bs");
	}

	public static void staticSuperCleaningRoutine() {}

}
