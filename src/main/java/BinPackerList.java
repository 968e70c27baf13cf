import java.util.ArrayList;

/**
 * BinPackerList
 * Bin-Pack the images into multiple textures.
 */
public class BinPackerList {
	ArrayList<BinPacker> listBinPacker;		// full list of textures
	
	/**
	 * constructor
	 */
	public BinPackerList() {
		listBinPacker = new ArrayList<BinPacker>();
	}

	/**
	 * add
	 * @param binPacker
	 */
	void add (BinPacker binPacker) {
		listBinPacker.add(binPacker);
	}

	/**
	 * get
	 * @param index
	 * @return BinPacker from list
	 */
	BinPacker get(int index) {
		return listBinPacker.get(index);
	}
	
	/**
	 * size
	 * @return size of list
	 */
	int size() {
		return listBinPacker.size();
	}

	/**
	 * pack
	 * pack as many as possible from list into the textures of this list
	 */
	public void pack(ArrayList<AtlasImage> listImage) {
		// Walks from the end so the largest images go first; removing at the current index keeps
		// lower indices valid.
		for (int ixImage = listImage.size() - 1; ixImage >= 0; ixImage--) {
			boolean added = false;
			for (int n = 0; n < listBinPacker.size(); n++) {
				// Each image goes into the first texture that accepts it, earlier textures first.
				if (listBinPacker.get(n).add(listImage.get(ixImage))) {
					added = true;
					listImage.remove(ixImage);
					break;
				}
			}
			// Stops at the first image no texture accepts; the smaller images before it stay in
			// the list.
			if (!added)
				return;
		}
	}

}
