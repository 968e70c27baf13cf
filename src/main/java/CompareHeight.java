import java.util.Comparator;

/**
 * CompareHeight
 * Used to order AtlasImages based on largest height
 */
public class CompareHeight implements Comparator<AtlasImage>
{ 
    @Override
    public int compare(AtlasImage ai1, AtlasImage ai2)
    {
        // Descending by image height, without border.
        return ai2.getImage().getHeight() - ai1.getImage().getHeight(); 
    }
}
