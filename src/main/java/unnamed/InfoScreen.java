/*
 * Shows an image above a text. Item 0 holds the image and item 1 the text, which setInfoText
 * replaces with a new StringItem.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public final class InfoScreen extends Form {

    public ImageItem infoImage;

    public InfoScreen(String title, Image image, String info) {
        super(title);

        infoImage = new ImageItem(null, image, ImageItem.LAYOUT_LEFT | ImageItem.LAYOUT_NEWLINE_AFTER, null);
        this.append(infoImage);
        this.append(info);
    }

    public final void setInfoText(String info) {
        this.set(1, new StringItem(null, info));
    }
}
