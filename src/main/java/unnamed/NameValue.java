/*
 * Holds a mutable name and value string pair with a marked flag that starts false; loading the
 * class calls CalraRel.classLoaded.
 */
package unnamed;

import calrarel.CalraRel;

public final class NameValue 
{
	public String name;
	public String value;
	public boolean marked = false;
	
	static
	{
		CalraRel.classLoaded("ey");
	}
	
	public NameValue(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("ey");
	}
	
	public static void staticSuperCleaningRoutine() {}
}
