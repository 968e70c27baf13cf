/**
 * This manages the texture which can be any size.
 */
public class TextureSizeNPOT extends TextureSize {
   /** Index to size. */
	protected int ixSize;

   /**
    * Constructor.
    * @param size Maximum texture size.
    */
   public TextureSizeNPOT(int size) {
		super(size);
	}

	public static int STEP_SIZE=64;

	@Override
	public void inc(){
		// Grows the shorter side; on a tie height grows, and checkMax then clamps both sides.
		if (height>width){
         width+=STEP_SIZE;
		} else {
         height+=STEP_SIZE;
      }
      checkMax();
	}

	@Override
	public void dec(){
		if (height<width){
         width-=STEP_SIZE;
		} else {
         height-=STEP_SIZE;
      }
      checkMin();
	}

	@Override
	public void getNextSizeFits(int pixelsReq, int maxWidth, int maxHeight) {
		ixSize=0;
		// Starts from a square side near the root of pixelsReq, at least minSize. For example,
		// 10000 pixels with maxWidth 300 gives size 100, width 300 and height 10000/300+1 = 34,
		// but height becomes 100 unless maxHeight exceeds 100.
		int size = (int)Math.round(Math.sqrt(pixelsReq));
		if (size < minSize){
			size = minSize;
		}
		if (maxWidth > size) {
			width = maxWidth;
			height = (pixelsReq/width) + 1;
		} else {
			width = size;
		}

		if (maxHeight > size) {
			height = maxHeight;
			width = Math.max(width, (pixelsReq/height) + 1);
		} else {
			height =  size;
		}
		checkMax();
	}

	@Override
	public boolean isNPOT() {
		return true;
	}
}
