package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Special form for logging
 */
public final class LogForm2 extends Form {
  public TextField input = new TextField("", "", 100, TextField.ANY);
  public boolean logEnabled = true;
  public int maxEntries = 10;

  public LogForm2(String title) {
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

  public final void setInput(String text) {
    input.setString(text);
  }

  public final String getInput() {
    return input.getString();
  }

}
