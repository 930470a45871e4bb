/*
 * Holds the game's images as shared static fields, loaded from the jar when the class initializes.
 * loadScaledImages loads thirty number images and measures a blank canvas to fit the BoardGrid
 * columns and rows below a top margin. It then sets Tile.cellSize and swaps the cell images for
 * copies scaled to that size. Icon-sized copies use BoardCanvas2.textHeight minus 2. Until it
 * runs, the scaled fields point at the unscaled originals.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class GameImages {

	public static Image hitRedImage = ImageUtil.loadImage("/hu/allario/mobile/games/memorygame/icons/hitr.png");
	public static Image hitYellowImage = ImageUtil.loadImage("/hu/allario/mobile/games/memorygame/icons/hity.png");
	public static Image missImage = ImageUtil.loadImage("/hu/allario/mobile/games/memorygame/icons/miss.png");

	public static Image seaImage = ImageUtil.loadImage("/hu/allario/mobile/games/memorygame/icons/sea.png");
	public static Image shipImage = ImageUtil.loadImage("/hu/allario/mobile/games/memorygame/icons/ship.png");
	public static Image[] numberImages = null;
	public static Image shipRedImage = ImageUtil.loadImage("/hu/allario/mobile/games/memorygame/icons/shipr2.png");
	public static Image shipGreenImage = ImageUtil.loadImage("/hu/allario/mobile/games/memorygame/icons/shipg2.png");
	public static Image splashImage = ImageUtil.loadImage("/hu/allario/mobile/games/memorygame/icons/memorysplash.png");
	public static Image targetImage = ImageUtil.loadImage("/hu/allario/mobile/games/memorygame/icons/target.png");
	public static Image shotWaitImage = ImageUtil.loadImage("/hu/allario/mobile/games/memorygame/icons/shot_wait.png");

	/**
	 * These start as aliases of the originals so that drawing works before scaling.
	 * loadScaledImages reassigns them.
	 */
	public static Image seaScaled = seaImage;

	public static Image targetScaled = targetImage;
	public static Image seaSmall = seaImage;
	public static Image shipGreenSmall = shipGreenImage;
	public static Image shipRedSmall = shipRedImage;
	public static Image shotWaitScaled = shotWaitImage;
	public static Image[] numberScaled = null;
	/**
	 * Pixels kept free above the grid, subtracted from the canvas height before the rows are
	 * fitted.
	 */
	public static int topMargin = 18;

	public GameImages() {
		Images.tileImage = shipImage;
		Images.selectionImage = shipImage;
	}

	public static void loadScaledImages() {
		numberImages = new Image[30];
		for (int i = 0; i < numberImages.length; i++) {
			numberImages[i] = ImageUtil
					.loadImage("/hu/allario/mobile/games/memorygame/icons/"
							+ i + ".png");
		}

		// The canvas is created only to read the usable screen size.
		Displayable test = new BlankCanvas();
		int width = test.getWidth();
		int height = test.getHeight();
		int rectHeight = height - topMargin;
		// Each axis takes its length minus 3, divides by the cell count and subtracts the gap. The
		// smaller result wins so cells stay square. For example, width 240 with 10 columns and gap
		// 1 gives 237 / 10 - 1 = 22.
		Tile.cellSize = Math.min((width - 3) / BoardGrid.columns
				- BoardCanvas2.gap, (rectHeight - 3) / BoardGrid.rows
				- BoardCanvas2.gap);
		// This runs before hitRedImage is scaled, so the cell size drops by one only when it
		// exceeds that image's original height.
		if (Tile.cellSize > hitRedImage.getHeight()) {
			Tile.cellSize--;
		}
		// The floor of 5 pixels also covers zero or negative results, for example when the height
		// is below topMargin.
		if (Tile.cellSize < 5) {
			Tile.cellSize = 5;
		}
		// These assignments replace the originals for the hit, miss and ship images. seaImage,
		// targetImage and shotWaitImage stay unscaled and feed their separate scaled fields.
		hitRedImage = ImageUtil.scaleImage(hitRedImage, Tile.cellSize, Tile.cellSize, 0);
		hitYellowImage = ImageUtil.scaleImage(hitYellowImage, Tile.cellSize, Tile.cellSize, 0);
		missImage = ImageUtil.scaleImage(missImage, Tile.cellSize, Tile.cellSize, 0);
		shipImage = ImageUtil.scaleImage(shipImage, Tile.cellSize, Tile.cellSize, 0);
		shipRedImage = ImageUtil.scaleImage(shipRedImage, Tile.cellSize, Tile.cellSize, 0);
		shipGreenImage = ImageUtil.scaleImage(shipGreenImage, Tile.cellSize, Tile.cellSize, 0);
		seaScaled = ImageUtil.scaleImage(seaImage, Tile.cellSize,
				Tile.cellSize, 0);
		shotWaitScaled = ImageUtil.scaleImage(shotWaitImage, Tile.cellSize, Tile.cellSize, 0);
		targetScaled = ImageUtil.scaleImage(targetImage,
				BoardCanvas2.textHeight - 2, BoardCanvas2.textHeight - 2, 0);
		seaSmall = ImageUtil.scaleImage(seaImage, BoardCanvas2.textHeight - 2,
				BoardCanvas2.textHeight - 2, 0);
		// Built from shipGreenImage after it was already scaled to cell size, so this is a second
		// rescale. shipRedSmall works the same way.
		shipGreenSmall = ImageUtil.scaleImage(shipGreenImage,
				BoardCanvas2.textHeight - 2, BoardCanvas2.textHeight - 2, 0);
		shipRedSmall = ImageUtil.scaleImage(shipRedImage,
				BoardCanvas2.textHeight - 2, BoardCanvas2.textHeight - 2, 0);
		numberScaled = new Image[numberImages.length];
		// Each number image is scaled to cell size into a parallel array at the same index.
		for (int i = 0; i < numberImages.length; i++) {
			numberScaled[i] = ImageUtil.scaleImage(numberImages[i],
					Tile.cellSize, Tile.cellSize, 0);
		}
	}

}
