/**
 * ImageFormat
 * Lookup to convert back and forth between image format names and an integer type indicator.
 * Used by the app to support multiple output formats.
 */
public class ImageFormat {
	/**
	 * Values index the name arrays below, so both must keep the same order.
	 */
	public static final int TARGA_TRUE_COLOR = 0;
	public static final int TARGA16 = 1;
	public static final int PNG = 2;
	public static final int PVR = 3;
	
	private static final String name[] = {"TARGA32", "Targa16", "PNG", "PVR"};
	private static final String nameLong[] = {"Targa True Color", "16-bit Targa", "PNG", "PVR"};
 
	/**
	 * getNameLong
	 * @return descriptive image format name for user interface
	 */
	static String getNameLong(int index) {
		// An index outside 0..3 throws ArrayIndexOutOfBoundsException.
		return nameLong[index];
	}
	
	/**
	 * getName
	 * @return image format name
	 */
	static String getName(int index) {
		return name[index];
	}
	
	/**
	 * getType
	 * @return image format type index from name
	 */
	static int getType(String inName) {
		for (int n = 0; n < name.length; n++) {
			// Case-sensitive match on short names only; long names do not match.
			if (name[n].equals(inName)) {
				return n;
			}
		}
		// Unknown names fall back to TARGA_TRUE_COLOR.
		return 0;
	}
	
}
