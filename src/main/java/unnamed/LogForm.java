package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Special form for logging
 */
public final class LogForm extends Form {
  /** The log screen of the application */
  public static LogForm logForm = new LogForm("Log");

  public TextField input = new TextField("", "", 100, TextField.ANY);
  public boolean logEnabled = true;
  public int maxEntries = 10;

  public LogForm(String title) {
    super(title);
    append(input);
  }

  public final void clearLog() {
// Delete the strings
    int items = size();
    for (int i = 1; i < items; i++)
      delete(1);
  }

  public final void addEntry(String sender, String line) {

    // Add new formatted log entry
    if (logEnabled) {
      insert(1, new StringItem(sender+":", line+"\n"));
      // Trim log
      if (size() > maxEntries + 1)
        delete(size() - 1);
    }
  }

  /** Adds a line to the log screen */
  public static void log(String line) {
    logForm.addEntry("Log", line);
  }

  public final void setInput(String text) {
    input.setString(text);
  }

  public final String getInput() {
    return input.getString();
  }

}
