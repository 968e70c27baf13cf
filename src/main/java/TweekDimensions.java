import java.util.ArrayList;

public class TweekDimensions 
{
   private int bestSavings;
   private int bestWidth; 
   private int bestHeight;
   private int origWidth;
   private int origHeight;

   /**
    * Shrinks the packed texture one pixel at a time and keeps the smallest size that still packed
    * every image. Images left in listImage after pack mean the pack failed.
    */
   public void run(BinPacker binPacker, ArrayList<AtlasImage> listImage)
   {
      // try reducing one dimension until we can't pack all the images in
      bestSavings = 0;
      int packedWidth = binPacker.getTexturePiece().getWidth();
      int packedHeight = binPacker.getTexturePiece().getHeight();
      binPacker.getTexturePiece().trim();
      origWidth = binPacker.getTexturePiece().getWidth();
      origHeight = binPacker.getTexturePiece().getHeight();
      bestWidth = origWidth;
      bestHeight = origHeight;

      // first try reducing the width
      tweekWidthHeight(binPacker, listImage, origWidth, origHeight, true);

      // tweekWidthHeight reads the current size from the texture piece, so the width trials are
      // undone first.
      binPacker.getTexturePiece().setSize(origWidth, origHeight); // restore original

      // next reduce the height
      tweekWidthHeight(binPacker, listImage, origWidth, origHeight, false);

      binPacker.resize(bestWidth, bestHeight, listImage);

      // Runs a further pass on the axis that was not reduced.
      if (origHeight > bestHeight)
         tweekWidthHeight(binPacker, listImage, bestWidth, bestHeight, true);
      else
         tweekWidthHeight(binPacker, listImage, bestWidth, bestHeight, false);

      // The last trial may have left a failed size in place, so the best size is rebuilt and
      // packed again.
      if ((bestWidth != binPacker.getTexturePiece().getWidth()) || (bestHeight != binPacker.getTexturePiece().getHeight()))
      {
         binPacker.resize(bestWidth, bestHeight, listImage);
         binPacker.pack(listImage);
      }
      // The tree lays images out by the size it is given, so the trimmed best size can leave some
      // out; the size that packed them all at the start then holds them again.
      if (listImage.size() != 0)
      {
         binPacker.resize(packedWidth, packedHeight, listImage);
         binPacker.pack(listImage);
      }
      assert(listImage.size() == 0);
	}

	private void tweekWidthHeight(BinPacker binPacker, ArrayList<AtlasImage> listImage,
										  int width, int height, boolean doWidth)
	{
		while (true)
		{
			int prevWidth = width;
			int prevHeight = height;
			if (doWidth)
				width = binPacker.getTexturePiece().getWidth() - 1;
			else
				height = binPacker.getTexturePiece().getHeight() - 1;

			binPacker.resize(width, height, listImage);
			binPacker.pack(listImage);

			// This size failed, so the previous size is the candidate. Savings are measured
			// against the original area.
			if (listImage.size() > 0)
			{
				int savings = origWidth*origHeight - prevWidth*prevHeight;
				if (bestSavings < savings)
				{
					bestSavings = savings;
					bestWidth = prevWidth;
					bestHeight = prevHeight;
				}
				break;
			}
			
			// Trims after a successful pack so the next step starts from the trimmed size.
			binPacker.getTexturePiece().trim();
		}
	}
}
