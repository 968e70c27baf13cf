import java.util.ArrayList;
import java.util.Collections;

/**
 * BinPacker
 * Bin-Pack the texture images into a texture.
 */
public class BinPacker {
	private TreeNode treeNode;
	private TexturePiece texturePiece;		// output texture
	
	/**
	 * getTexturePiece
	 * @return texture piece data
	 */
	public TexturePiece getTexturePiece() { return texturePiece; }
	
	/**
	 * constructor
	 */
	public BinPacker(int width, int height) {
		treeNode = new TreeNode(0, 0, width, height, "");
		texturePiece = new TexturePiece(width, height);
	}

	/**
	 * add
	 * Add an image to the texture.  If its too big, return false.
	 * When full, return false.
	 * @return true if added, false if not
	 */
	public boolean add(AtlasImage image) {
		boolean added = treeNode.add(image);
		if (added)
			texturePiece.add(image);
		return added;
	}

	/**
	 * pack as many as possible from list into this texture
	 */
	public void pack(ArrayList<AtlasImage> listImage) {
		// Walks from the end so the largest images go first and removal keeps lower indices valid.
		for (int ixImage = listImage.size() - 1; ixImage >= 0; ixImage--) {
			if (add(listImage.get(ixImage)) == false)
				return;
			listImage.remove(ixImage);
		}
	}

	/**
	 * resize to new width/height
	 */
	public void resize(int width, int height, ArrayList<AtlasImage> listImage) {
		// Sorted after removal so the largest images sit at the end, where pack starts.
		texturePiece.remove(listImage);

		// Sort the list (so bigger ones are first)
		Collections.sort(listImage, new CompareArea());
		
		// Ressize the TreeNodes tree to fit
		treeNode.resize(width, height);

		// update size of texture to fit new
		texturePiece.resize(width, height);
	}
}
