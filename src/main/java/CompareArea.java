import java.util.Comparator;

/**
 * CompareArea
 * Used to order AtlasImages based on size score (area, with a bias for aspect ratio)
 */
public class CompareArea implements Comparator<AtlasImage>
{ 
	/**
	 * Comparator for images, based on size score
	 * @param ai1 image1
	 * @param ai2 image2
	 * @return 0 = same, negative = ai1 < ai2, positive = ai1 > ai2
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
    @Override
    public int compare(AtlasImage ai1, AtlasImage ai2)
    {
        // Ascending by score, so a sorted list ends with the highest score.
        return ai1.getSizeScore() - ai2.getSizeScore(); 
    }
}
