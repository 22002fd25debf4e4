/*
 * Holds a media entry's key, aliases, label and image as public fields, with no behaviour of
 * its own beyond the static hooks.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class MediaItem2 
{


	public String key;
	public String label;
	public Image image;
	public String aliases;
	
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
	 * Takes aliases before label, unlike the field order.
	 */
	public MediaItem2(String key, String aliases, String label, Image image)
	{
		this.key = key;
		this.aliases = aliases;
		this.label = label;
		this.image = image;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("gi");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
	
}
