import java.util.Comparator;

/**
 * CompareWidth
 * Used to order AtlasImages based on widest width
 */
public class CompareWidth implements Comparator<AtlasImage>
{ 
    @Override
    public int compare(AtlasImage ai1, AtlasImage ai2)
    {
        // Descending by image width, without border.
        return ai2.getImage().getWidth() - ai1.getImage().getWidth(); 
    }
}
