/*
 * Mutable holder for a key and value string plus a checked flag that starts false; its static
 * initializer reports the class to CalraRel when it loads.
 */
package unnamed;

import calrarel.CalraRel;

public final class KeyValue {

	public String key;
	public String value;

	public boolean checked = false;

	public KeyValue( String key, String value )
	{
		this.key = key;
		this.value = value;
	}


    public static void staticClinitSuperClone()
    {
		CalraRel.classLoaded( "bw" );
    }

    public static void staticSuperCleaningRoutine()
    {
    }
    static
    {
    	staticClinitSuperClone();
    }
}
