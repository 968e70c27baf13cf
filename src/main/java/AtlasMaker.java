import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

public class AtlasMaker {
	private String strErr;
	
	/**
	 * create
	 * @param dirNode directory node, containing info about what images were selected
	 * @param strOutFile output filename (minus .png)
	 * @param listReturn list of texture pieces that were successfully output in this directory
	 * @param optionsDialog preferences
	 * @return true on no error
	 */
	public boolean create(DirNode dirNode, String strOutFile, ArrayList<TexturePiece> listReturn, OptionsDialog optionsDialog) {
		// Each later error overwrites the earlier one, so only the last is kept.
		strErr = "";
		
		File dir = new File(dirNode.getFileSpec());
		File[] files = null;
		
		FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Case-sensitive, so ".PNG" files are skipped.
                return name.endsWith(".png");
            }
        };

		// listFiles returns null when the path is not a readable directory.
		files = dir.listFiles(filter);
		
		int maxSize = optionsDialog.getMaxSize();

		if (files == null || files.length == 0)
			return false;	// no images, no output
		
		// If format is PVR, make sure the dimension are square
		TextureSize textureSize;
		// PVR takes precedence over the POT option.
		if (dirNode.getImageFormat() == ImageFormat.PVR) {
			textureSize = new TextureSizeSq(maxSize);
		} else if (optionsDialog.isPOT()) {
			textureSize = new TextureSizePOT(maxSize);	
		} else {
			textureSize = new TextureSizeNPOT(maxSize);
		}
		
		AtlasImage atlasImage = null;
		
		// load images into array lists
		ArrayList<AtlasImage> listImage = new ArrayList<AtlasImage>();
		int borderWidth = 2;
		
		try {
			for(int n = 0; n < files.length; n++)
			{
				atlasImage = new AtlasImage();
				atlasImage.Load(dirNode.getFileSpec(), files[n].getName());
				
				// crop transparent edges
				if (atlasImage.CropTransparent(optionsDialog.getAlphaThresh()) == false) {
					strErr = "image with no opaque pixels: " + atlasImage.getFileName();
				} else {
					
					// If format is PVR, add a border to the images when there is room for it.
					if (dirNode.getImageFormat() == ImageFormat.PVR) {
						// The border is added only when the bordered size stays below maxSize.
						if (atlasImage.getWidth() < maxSize - borderWidth) {
							atlasImage.setXBorder(borderWidth);
						}
						if (atlasImage.getHeight() < maxSize - borderWidth) {
							atlasImage.setYBorder(borderWidth);
						}
					}
					
					// leave out images too big to ever fit in texture (won't bother trying to break up gigantic images)
					if (atlasImage.getWidth() > maxSize || atlasImage.getHeight() > maxSize) {	
						strErr = "image too big to fit in texture: " + atlasImage.getFileName();
					} else {
						listImage.add(atlasImage);
					}
				}
			}
		} catch(Exception e) {
			// Any load or crop failure stops the whole directory; an undecodable file throws here
			// through its null image.
			strErr = "error: " + atlasImage.getFileName() + ": " + e.toString();
			return false;
		}

		if (listImage.size() == 0)
			return false;
		
		// sort list in order of bottom(smallest) to top (largest) area
		Collections.sort(listImage, new CompareArea());

		// Bin pack the images
		BinPackerList binPackerList = new BinPackerList();
		binPack(binPackerList, textureSize, listImage);
		
		if (textureSize.isNPOT()) {
			TweekDimensions tweekDimensions = new TweekDimensions();
			// Only the last texture is passed.
			tweekDimensions.run(binPackerList.get(binPackerList.size() - 1), listImage);
		}

		// Create the output files
		for (int n = 0; n < binPackerList.size(); n++) {
			// crop to minimal size
			if (textureSize.isNPOT()) {
				binPackerList.get(n).getTexturePiece().trim();
			}
			binPackerList.get(n).getTexturePiece().createStuff(dirNode, strOutFile, n, optionsDialog);
			listReturn.add(binPackerList.get(n).getTexturePiece());
		}
		
		return true;
	}
	
	/** binPack
	* Bin pack
	* Packs the images into as many textures as needed. Each texture is grown
	* until the remaining images fit or the maximum size is reached, in which
	* case another texture is started. When more than one texture is used, the
	* last one is shrunk to the smallest size that still holds its images.
	*/
	private void binPack(BinPackerList binPackerList, TextureSize textureSize, ArrayList<AtlasImage> listImage) {
		// A continue to this label in a do-while jumps to the loop condition; images remain, so a
		// new texture is started.
		nextTexture:
		do {
			// work out minimum size we need to fit this
			int maxWidth = 0;
			int maxHeight = 0;
			int pixelsReq = 0;
			for(int n = 0; n < listImage.size(); n++)
			{
				AtlasImage atlasImage = listImage.get(n); 
				if (maxWidth < atlasImage.getWidth())
					maxWidth = atlasImage.getWidth();
				if (maxHeight < atlasImage.getHeight())
					maxHeight = atlasImage.getHeight();
				pixelsReq += atlasImage.getNumPixels();
			}

			// Picks a size from the total area and the widest and tallest image still unplaced.
			textureSize.getNextSizeFits(pixelsReq, maxWidth, maxHeight);
			
			BinPacker binPacker = new BinPacker(textureSize.getWidth(), textureSize.getHeight());
			binPackerList.add(binPacker);

			// try to fit maximum number of images into texture at this size
			binPackerList.pack(listImage);

			if (listImage.size() != 0) {
				// ok, didn't fit, step up until we find a texture big enough
				do {
					if (textureSize.isMaxSize())
						continue nextTexture;
					textureSize.inc();
					binPacker.resize(textureSize.getWidth(), textureSize.getHeight(), listImage);
					binPackerList.pack(listImage);
				} while (listImage.size() != 0);

				// Everything fit after growing, so packing ends here.
				return;
			}

			// if we have multiple textures, and can still remove step the current one down, to see
			// if we can fit the images in a previous (smaller) texture to replace the current texture
			if (binPackerList.size() > 1 && textureSize.isMinSize() == false) {
				int prevWidth, prevHeight;
				do {
					// delete all previous additions
					prevWidth = textureSize.getWidth();
					prevHeight = textureSize.getHeight();
					textureSize.dec();
					binPacker.resize(textureSize.getWidth(), textureSize.getHeight(), listImage);
					binPackerList.pack(listImage);
				} while (listImage.size() == 0 && textureSize.isMinSize() == false);

				// if we couldn't fit these last images in the new texture size, back up
				if (listImage.size() != 0) {
					binPacker.resize(prevWidth, prevHeight, listImage);
					binPackerList.pack(listImage);
				}
				assert(listImage.size() == 0);
			}

			// if we still have images left to start on, then start another texture
		} while (listImage.size() != 0);
	}

	/**
	 * getStrErr
	 * @return error found during create()
	 */
	public String getStrErr() {
		return strErr;
	}
}
