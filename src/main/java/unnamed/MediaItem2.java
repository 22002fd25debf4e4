/*
 * Holds a media entry's title, description, path and icon as public fields, with no behaviour of
 * its own beyond the static hooks.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class MediaItem2 
{


	public String title;
	public String path;
	public Image icon;
	public String description;
	
	static
	{
		CalraRel.classLoaded("gi");
	}

	/**
	 * Default constructor.
	 */
	public MediaItem2() 
	{
	}


	/**
	 * Takes description before path, unlike the field order.
	 */
	public MediaItem2(String title, String description, String path, Image icon)
	{
		this.title = title;
		this.description = description;
		this.path = path;
		this.icon = icon;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("gi");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
	
}
