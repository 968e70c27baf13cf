import java.util.Comparator;

/**
 * CompareName
 * Used to alpha sort AtlasImages based on filename minus extension
 */
public class CompareName implements Comparator<AtlasImage>
{ 
    @Override
    public int compare(AtlasImage ai1, AtlasImage ai2)
    {
        // Case-insensitive, so names differing only in case compare equal.
        return ai1.getFileName().compareToIgnoreCase(ai2.getFileName()); 
    }
}
