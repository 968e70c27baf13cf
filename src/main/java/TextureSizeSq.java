/**
 * Manages a texture whose width and height are doubled or halved together.
 * 
 */
public class TextureSizeSq extends TextureSize {    
   public TextureSizeSq(int maxSize) {
		super(maxSize);
	}

	@Override
   public void getNextSizeFits(int pixelsReq, int maxWidth, int maxHeight){
      width = minSize;
      height = minSize;

      // Doubles both sides from minSize until the area holds pixelsReq and covers the widest and
      // tallest image, or both sides equal maxSize; for example, 5000 pixels goes 32, 64, then
      // 128x128.
      while (((width * height) < pixelsReq || width < maxWidth || height < maxHeight) && isMaxSize() == false) {
         inc();
      }
   }

   @Override
   public void inc() {
      height *= 2;
      width *= 2;      
   }

   @Override
	public void dec(){
      height /= 2;
      width /= 2;      
	}

	@Override
	public boolean isNPOT() {
		return false;
	}

}
