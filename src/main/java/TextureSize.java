/**
 * Manages the {@link TexturePiece} width and height.
 */
public abstract class TextureSize {
	protected int width=0;
	protected int height=0;
	protected int maxSize;
   protected int minSize;

   public void setMaxSize(int size){
      this.maxSize=size;
   }

   /**
    * maxSize comes from the argument and minSize is fixed at 32. Width and height stay 0 until a
    * subclass sizes them.
    */
   public TextureSize(int size) {
      super();
      this.maxSize=size;
      this.minSize=32;
   }

   public int getNumPixels(){
      return width*height;
   }

   /**
    * True only when both sides equal maxSize. The growth loops in the subclasses stop on this
    * test.
    */
   public boolean isMaxSize(){
      if (width==maxSize && height==maxSize)
         return true;
      return false;
   }

   public boolean isMinSize(){
      if (width==minSize && height==minSize)
         return true;
      return false;
   }

   /**
    * Clamps each side on its own to maxSize, so the aspect ratio can change.
    */
   protected void checkMax(){
      if (width>maxSize)
         width=maxSize;
      if (height>maxSize)
         height=maxSize;
   }

   /**
    * Raises each side on its own to minSize (32).
    */
   protected void checkMin(){
      if (width<minSize)
         width=minSize;
      if (height<minSize)
         height=minSize;
   }

	/**
	 * Gets the height of the texture.
	 * @return The current texture height.
	 */
	public int getHeight(){
		return height;
	}

	public void setHeight(int height){
		this.height=height;
	}

	/**
	 * Sets the width and height of the texture.
	 * @param width The texture width.
	 * @param height The texture height.
	 */
	public void setSize(int width, int height){
		this.width=width;
		this.height=height;
	}

	/**
	 * Gets the width of the texture.
	 * @return The current texture width.
	 */
	public int getWidth(){
		return width;
	}

	public void setWidth(int width){
		this.width=width;
	}

	/**
	 * Increase the size (width or height) of the texture in the correct pattern.
	 */
	public abstract void inc();
	
	/**
	 * Decrease the size (width or height) of the texture in the correct pattern.
	 */
	public abstract void dec();

	/**
	 * Set the height and width of the texture to the next size which will fit the input conditions. 
	 * @param pixelsReq Number of pixels.
	 * @param maxWidth Image maximum width.
	 * @param maxHeight Image maximum height.
	 */
	public abstract void getNextSizeFits(int pixelsReq, int maxWidth, int maxHeight);

	/**
	 * Determine if texture may have sizes that are not powers of 2.
	 * @return True if not restricted to power of two sizes.
	 */
	public abstract boolean isNPOT();
}
