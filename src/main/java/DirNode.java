import java.io.File;
import java.io.FilenameFilter;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * DirNode
 * Each node in the tree representing a directory of images.
 * Each node has info on what files to select, and where to output the images.
 *
 */
public class DirNode {
	private DefaultMutableTreeNode node;	// actual node in tree used for display in the included Swing dialog window
	private String name;					// name to show in tree
	private String fileSpec;
	private int imageFormat;
	
	public DefaultMutableTreeNode getNode() { return node; }
	
	/**
	 * constructor
	 */
	public DirNode(String name, String fileSpec, String strImageFormat) {
		node = new DefaultMutableTreeNode (name);
		this.name = name;
		this.fileSpec = fileSpec;
		// A name not in ImageFormat's short-name list maps to type 0.
		this.imageFormat = ImageFormat.getType(strImageFormat);		
	}
	
	/**
	 * imageFormat
	 */
	public void setImageFormat(int imageFormat) {
		this.imageFormat = imageFormat;
	}
	
	/**
	 * @return imageFormat (TARGA32, PNG, etc)
	 */
	public int getImageFormat() {
		return imageFormat;
	}
	
	/**
	 * @return imageFormat (TARGA32, PNG, etc) as a string
	 */
	public String getStrImageFormat() {
		return ImageFormat.getName(imageFormat);
	}
	
	/**
	 * @return true if image format is targa
	 */
	public boolean isTarga() {
		// PNG and PVR are not targa.
		if (imageFormat == ImageFormat.TARGA16 || imageFormat == ImageFormat.TARGA_TRUE_COLOR)
			return true;
		else
			return false;
	}
	
	/**
	 * getFiles
	 * @return entries in the directory whose names contain no '.'
	 */
	public File[] getFiles() {
		File dir = new File(fileSpec);
		File[] files = null;
		
		FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Accepts any entry without a dot, including extensionless files as well as
                // directories.
                if (name.indexOf('.') == -1)
                	return true;
                else
					return false;
            }
        };
		// Null when fileSpec is not a readable directory.
		files = dir.listFiles(filter);
        return files;
	}
	
	/**
	 * getName
	 */
	public String getName() {
		return name;
	}

	/**
	 * getFileSpec
	 */
	public String getFileSpec() {
		return fileSpec;
	}
}
