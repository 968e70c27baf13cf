import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * AtlasImage. Describes a single image within an atlas.
 * Loads/stores image, and related state (position, offsets, etc)
 * Handles cropping of transparent edges (get rid of unnecessary area).
 * Also setup for XML export.
 */

public class AtlasImage {
	private int xBorder = 0;
	private int yBorder = 0;
	private int x, y;										// location within atlas texture image
	private int xOffset, yOffset;							// offset from actual image non-transparent pixels to where they should draw
	private int transWidth, transHeight;					// original size, before crop-transparent
	private boolean transparent;							// was at least one pixel not fully opaque?
	private BufferedImage image;
	private String fileName;								// image filename without .png extension
	
	/**
	 * setXBorder
	 * Add border when space available.
	 * @param xBorder
	 */
	public void setXBorder(int xBorder) {
		this.xBorder = xBorder;
	}

	/**
	 * setYBorder
	 * Add border when space available.
	 * @param yBorder
	 */
	public void setYBorder(int yBorder) {
		this.yBorder = yBorder;
	}

	/**
	 * isTransparent
	 * @return does image have alpha transparency?
	 */
	public boolean isTransparent() { return transparent; }
	
	/**
	 * Load
	 * @param strDir
	 * @param fileName
	 */
	public void Load(String strDir, String fileName) throws IOException {
	    // ImageIO.read returns null when no registered reader accepts the file, and later calls
	    // then throw on the null image.
	    File file = new File(strDir + File.separator + fileName);
	    image = ImageIO.read(file);
		// Drops the last four characters whatever they are, so "a.png" becomes "a"; a name shorter
		// than four characters throws.
		this.fileName = fileName.substring(0, fileName.length() - 4);			// remove .png/etc
	}

	/**
	 * getImage
	 * @return the image
	 */
	public BufferedImage getImage() { return image; }

	/**
	 * getNumPixels
	 * @return number of image pixels
	 */
	public int getNumPixels() {
		// Area includes any border set for this image.
		return getWidth() * getHeight();
	}
	
	/**
	 * getSizeScore
	 * returns a number equivalent to image area, but also favoring taller or wider.
	 * This favors bigger images, and longer shapes when both have same area.
	 * @return score, where bigger = more preferable 
	 */
	public int getSizeScore() {
		// Width and height include borders, so the score is based on the bordered size.
		int width = getWidth();
		int height = getHeight();
		double aspectRatio;
		if (width > height)
			aspectRatio = (double)width * width / height;
		else
			aspectRatio = (double)height * height / width;
		// Area plus a tenth of long side squared over short side. 40x10: 400 + (int)(160 * .1) =
		// 416; 20x20: 400 + 2 = 402.
		return (height * width) + (int)(aspectRatio * .1);
	}
	
	/**
	 * pointInside
	 * @return true if given point is inside this image
	 */
	public boolean pointInside (int xTest, int yTest) {
		// The left and top edges are inside; the right and bottom edges lie one past the image.
		if (xTest >= x && xTest < x + getWidth() && yTest >= y && yTest < y + getHeight())
			return true;
		else
			return false;
	}
	
	/**
	 * Width and height include the border and are used for packing; getBottom and getRight below
	 * use the bare image size.
	 */
	public int getHeight() { return image.getHeight() + yBorder; }
	public int getWidth() { return image.getWidth() + xBorder; }
	public int getBottom() { return y + image.getHeight(); }
	public int getRight() { return x + image.getWidth(); }

	/**
	 * setImage
	 * @param image
	 */
	public void setImage(BufferedImage image) {
		this.image = image;
	}

	/**
	 * draw
	 * @param g
	 */
	public void draw(Graphics2D g)
	{
		g.drawImage(image, null, x, y);
	}
	
	/**
	 * drawWithBorder
	 * @param g
	 */
	public void drawWithBorder(Graphics2D g)
	{
		g.drawImage(image, null, x, y);
		// Subtracting the border outlines only the image pixels; the -1 makes a w-wide rect cover
		// exactly w pixels.
		g.drawRect(x, y, getWidth() - 1 - xBorder, getHeight() - 1 - yBorder);
	}

	/**
	 * getX 
	 * @return x
	 */
	public int getX() {
		return x;
	}

	/**
	 * setX 
	 * @param x
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * getY 
	 * @return y
	 */
	public int getY() {
		return y;
	}

	/**
	 * setY
	 * @param y
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * setXY
	 * @param x
	 * @param y
	 */
	public void setXY(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * CropTransparent
	 * Crop transparent pixels from edges of image 
	 * @param alphaThresh max alpha level to still call edge pixel transparent (fully opaque = 255)
	 * @return true on success
	 */
	public boolean CropTransparent(int alphaThresh) {
		// Stored before cropping so GetSerialize and getStats can report the original size.
		transWidth = image.getWidth(null);
		transHeight = image.getHeight(null);
		if (transWidth == 0 || transHeight == 0)
			return false;

		int[] srcPixels;
		try {
			srcPixels = new int[transWidth * transHeight];
		} catch (OutOfMemoryError e) {
			// Leaves the image uncropped at full size with zero offsets and still reports success.
			return true; 			// couldn't allocate memory for some reason (really big image likely)
		}
        image.getRGB(0, 0, transWidth, transHeight, srcPixels, 0, transWidth);
        
        // walk through image, finding non-transparent edges
        int xFirst = transWidth + 1;
        // Bounds start outside the image so the first opaque pixel replaces all four; if none is
        // found, the width below goes negative (w = 10: -1 - 11 + 1 = -11).
        int xLast = -1;
        int yFirst = transHeight + 1;
        int yLast = -1;
		transparent = false;
        int alpha;
		int srcX, srcY;
		for (srcY = 0; srcY < transHeight; srcY++)
		{
			for (srcX = 0; srcX < transWidth; srcX++)
			{
				// Top byte of an ARGB int is alpha, e.g. 0x80FFFFFF gives 128.
				alpha = (srcPixels[srcX + srcY * transWidth] >> 24) & 255;
				
		        // Only pixels above the threshold count toward the kept region.
		        if (alpha > alphaThresh) {
					if (xLast < srcX) xLast = srcX;
					if (xFirst > srcX) xFirst = srcX;
					if (yLast < srcY) yLast = srcY;
					if (yFirst > srcY) yFirst = srcY;
		        }
		        // Independent of the threshold: any pixel below 255 marks the image as
		        // transparent.
		        if (alpha < 255)
		        	transparent = true;
			}	
		}
        
        // now crop image so we remove transparent edges
		int opaqueWidth = xLast - xFirst + 1;
		int opaqueHeight = yLast - yFirst + 1;

        // No pixel passed the threshold; the image is kept as is and the caller reports it.
        if (opaqueWidth < 1 || opaqueHeight < 1) {
            xOffset = 0;
            yOffset = 0;
            opaqueWidth = 1;
            opaqueHeight = 1;
            System.out.println("Warning: image with no opaque pixels!" + fileName);
        	return false;
        }
        
        // Offsets are the trimmed left and top margins. A 100x80 image opaque in x 10..59, y 5..34
        // becomes 50x30 with offsets 10,5.
        xOffset = xFirst;
        yOffset = yFirst;
        
        // create new image that's trimmed down to just the opaque region
        BufferedImage imageCut = new BufferedImage(opaqueWidth, opaqueHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = imageCut.createGraphics();
        // Drawing at negative offsets moves the opaque region to the new image's origin.
        g.drawImage(image, null, -xOffset, -yOffset);
        g.dispose();
		this.image = imageCut;
		
		return true;
	}

	/**
	 * GetSerialize
	 * @return string value of AtlasImage, suitable for saving as XML
	 */
	public String GetSerialize() {
		// Each optional attribute starts by closing the previous value's quote; the final quote is
		// added at the end.
		String str = "    <image name=\"" + fileName + "\" x=\"" + x + "\" y=\"" + y + "\" width=\"" + image.getWidth() + "\" height=\"" + image.getHeight();
    	if (xOffset != 0)
    		str += "\" xOffset=\"" + xOffset;
    	if (yOffset != 0)
    		str += "\" yOffset=\"" + yOffset;
    	// Original size is written only when cropping changed it.
    	if (image.getWidth() != transWidth)
    		str += "\" transWidth=\"" + transWidth;
    	if (image.getHeight() != transHeight)
    		str += "\" transHeight=\"" + transHeight;
    	// The trans attribute is written only for fully opaque images.
    	if (transparent == false)
    		str += "\" trans=\"" + transparent;
		str += "\"/>\n";
		return str;
	}

	/**
	 * GetSerializePlist
	 * @return string value of AtlasImage, suitable for saving as Plist (XML)
	 */
	public String GetSerializePlist() {
		String str = "";
		str += "\t\t\t\t<key>" + fileName + ".png</key>\n";
		str += "\t\t\t\t<dict>\n" +
			   "\t\t\t\t\t<key>frame</key>\n";
		// Frame uses the cropped size without border.
		str += "\t\t\t\t\t<string>{{" + x + "," + y + "},{" + image.getWidth() + "," + image.getHeight() + "}}</string>\n";
		if (xOffset == 0 && yOffset == 0)
			str += "\t\t\t\t\t<key>offset</key>\n" + 
			   		 "\t\t\t\t\t<string>{0,0}</string>\n";
		else
			str += "\t\t\t\t\t<key>offset</key>\n" + 
				   "\t\t\t\t\t<string>{" + xOffset + "," + yOffset + "}</string>\n";
		str += "\t\t\t\t\t<key>rotated</key>\n" + 
			   "\t\t\t\t\t<false />\n";
		str += "\t\t\t\t\t<key>sourceColorRect</key>\n" + 
			   "\t\t\t\t\t<string>{{0,0},{" + image.getWidth() + "," + image.getHeight() + "}}</string>\n";
		// sourceSize is the cropped size, not transWidth and transHeight.
		str += "\t\t\t\t\t<key>sourceSize</key>\n" + 
			   "\t\t\t\t\t<string>{" + image.getWidth() + "," + image.getHeight() + "}</string>\n";
		str += "\t\t\t\t</dict>\n";
		return str;
	}

	/**
	 * getFileName
	 * @return filename without extension.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * getStats
	 * @return filename, original size, etc.
	 */
	public String getStats() {
		// Reports the size before cropping.
		return fileName + ".png (" + transWidth + "x" + transHeight + ")";
	}
}
