/**
 * This class manages the texture image rectangle and keeps the sizes to only
 * Power of 2 sizes.
 * 
 */
public class TextureSizePOT extends TextureSize {
	/** Tracks current power of 2 index size. */
	protected int ixSize;

	/**
	 * Constructor.
	 * 
	 * @param size
	 *            Maximum texture size.
	 */
	public TextureSizePOT(int size) {
		super(size);
	}

	/**
	 * Used to find the next size for a texture which will hold pixelsReq taking
	 * into account the maximum width and height required of any of the images.
	 * 
	 * @param pixelsReq
	 *            Number of pixels in all images combined.
	 * @param maxWidth
	 *            The largest width of any of the images.
	 * @param maxHeight
	 *            The largest height of any of the images.
	 */
	@Override
	public void getNextSizeFits(int pixelsReq, int maxWidth, int maxHeight) {
		// Starts at 32x32 and doubles the smaller side, or height on a tie: 32x32, 32x64, 64x64.
		// The sides stay within a factor of two of each other.
		ixSize = 0;
		width = minSize;
		height = minSize;

		// Ends once the area and both largest image sides are covered, or at a maxSize square even
		// if that is still too small.
		while (((width * height) < pixelsReq || width < maxWidth || height < maxHeight) && !isMaxSize()) {
			if (height > width) {
				width *= 2;
			} else {
				height *= 2;
			}
			ixSize++;
		}
	}

	@Override
	public void inc() {
		if (height > width && (ixSize % 1) == 0) {
			int temp = height;
			height = width;
			width = temp;
		} else if (height > width) {
			width *= 2;
		} else {
			height *= 2;
		}
		ixSize++;
		checkMax();
	}

	@Override
	public void dec() {
		// Halves the longer side, or height on a tie, with integer division. checkMin then raises
		// it to at least 32.
		if (height < width) {
			width /= 2;
		} else {
			height /= 2;
		}
		checkMin();
	}

	@Override
	public boolean isNPOT() {
		return false;
	}
}
