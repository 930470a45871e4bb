package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Settings of the application: a MIDlet property (JAD or manifest attribute)
 * of the same name overrides the default value
 */
public final class Settings
{
  public static MIDlet     midlet;
  public static Hashtable  defaults = new Hashtable ();

  public static void setDefault (String name, String value)
  {
    defaults.put (name, value);
  }

  public static String getString (String name)
  {
    String value = midlet.getAppProperty (name);
    if (value == null)
    {
      value = (String) defaults.get (name);
    }
    return value;
  }

  public static int getInt (String name)
  {
    return Integer.parseInt (getString (name).trim ());
  }
}
