/**
 * Packs images into a rectangle using a binary tree of free regions. add walks the tree depth
 * first, and a childless node whose region fits the image places the image at the node's corner,
 * then splits the leftover space into two child regions. A node with children takes no image
 * itself, so only leaves hold free space. resize clears the tree so the root covers a new
 * rectangle at the origin.
 */
public class TreeNode {
    private int x;
    private int y;

    private int width;
    private int height;

    private TreeNode leaf1 = null;
    private TreeNode leaf2 = null;

    private String fileName;
    
    public TreeNode(int xpos, int ypos, int wid, int hgt, String file_name) {
        this.x = xpos;
        this.y = ypos;
        this.width = wid;
        this.height = hgt;
        this.fileName = file_name;
    }
    
    public void resize(int wid, int hgt) {
        this.x = 0;
        this.y = 0;
        this.width = wid;
        this.height = hgt;
        this.fileName = ""; 
        this.leaf1 = null;
        this.leaf2 = null;
    }
    /**
     * Given the image to fit into this tree branch, split in a logical way to prepare for
     * then next image to go into the 2 sub-branches.
     * @param image The image placed at this node's position.
     */
    public void createBranches(final AtlasImage image) {
        // find which way to split
        final int dx = this.width - image.getWidth();
        final int dy = this.height - image.getHeight();
        
        // Splits along the side with less spare room, so the larger leftover stays in one piece.
        // For example, a 100x60 node holding a 30x50 image has dx 70 and dy 10, so leaf1 is the
        // 30x10 strip below the image and leaf2 is the 70x60 region to its right.
        if (dx < dy) {
            this.leaf1 = new TreeNode(this.x + image.getWidth(), this.y, this.width - image.getWidth(), image.getHeight(), image.getFileName());
            this.leaf2 = new TreeNode(this.x, this.y + image.getHeight(), this.width, this.height - image.getHeight(), image.getFileName());
        } else {
            this.leaf1 = new TreeNode(this.x, this.y + image.getHeight(), image.getWidth(), this.height - image.getHeight(), image.getFileName());
            this.leaf2 = new TreeNode(this.x + image.getWidth(), this.y, this.width - image.getWidth(), this.height, image.getFileName());
        }
    }
    
    public boolean add(AtlasImage image) {
        if (this.empty()) {
            if (true == this.fits(image)) {
                createBranches(image);
                image.setXY(this.x, this.y);
                return true;
            }
            return false;
        } else {
            // Tries leaf1 before leaf2, so the first region found in that order takes the image.
            if (this.leaf1.add(image) == true) {
                return true;
            } 
            if (this.leaf2.add(image) == true) {
                return true;
            }
            return false;
        }
    }
    
    public boolean fits(AtlasImage image) {
        if (image.getWidth() <= this.width && image.getHeight() <= this.height) {
            return true;
        }
        return false;
    }
    
    public boolean empty() {
        if (this.leaf1 == null && this.leaf2 == null) {
            return true;
        }
        return false;
    }
}
