/*
 * Holds a text label and a checked flag, both set at construction, and reports its class tag when
 * loaded.
 */
package unnamed;

import calrarel.CalraRel;

final class CheckboxField
{
	public boolean flag = false;
	public String text;
	
	static
	{
		CalraRel.classLoaded("fa");
	}
	
	CheckboxField(String t, boolean f)
	{
		text = t;
		flag = f;
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("fa");
	}
	
	public static void staticSuperCleaningRoutine()
	{
	}
}
