/*
 * Collects the images assigned to one atlas page, sizes the page to fit them, and then renders,
 * describes and writes the page. Callers add images, may trim the page to the images' furthest
 * right and bottom edges, and then call createStuff. createStuff fills an output image, a preview
 * image with borders, an XML fragment and a plist fragment, all read back through the getters.
 * remove hands the images back to the caller, and resize empties the page so it can be refilled at
 * another size.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

public class TexturePiece 
{
	private ArrayList<AtlasImage> listImage;
	private BufferedImage         imageDisplay;
	private String                strErr;
	private String                name;
	private String                fileName;
	private String                strAtlasData;
	private String                strPlistData;
	private int                   width;
	private int                   height;
	/**
	 * Set by createStuff when any image is transparent; it goes into the XML and is passed to
	 * TargaWriter, which uses it to pick 32-bit or 24-bit true-colour pixels.
	 */
	private boolean               transparent;


	//-------------------------------------------
	public TexturePiece(int width, int height) 
	{
		this.width = width;
		this.height = height;
		this.listImage = new ArrayList<AtlasImage>();
	}
	//-------------------------------------------
	public void add(AtlasImage image) 
	{
		this.listImage.add(image);
	}
	//-------------------------------------------
	public void remove(ArrayList<AtlasImage> listImageReturn) 
	{
		listImageReturn.addAll(this.listImage);
		this.listImage.clear();
	}
	//-------------------------------------------
	public void resize(int width, int height) 
	{
		this.width     = width;
		this.height    = height;
		// Unlike setSize, resize also drops every image.
		this.listImage.clear();
	}
	//-------------------------------------------
	public boolean trim() 
	{
		// An empty page becomes 0 by 0. For example, one image ending at right 300 and bottom 120
		// and another at right 250 and bottom 400 give 300 by 400. The method always returns true.
		width = 0;
		height = 0;
		for (int ixImage = 0; ixImage < this.listImage.size(); ixImage++) 
		{
			AtlasImage atlasImage = this.listImage.get(ixImage);
			if (width < atlasImage.getRight())
				width = atlasImage.getRight();
			if (height < atlasImage.getBottom())
				height = atlasImage.getBottom();
		}
		return(true);
	}
	//-------------------------------------------
	public void createStuff(DirNode dirNode, String strOutFile, int index, OptionsDialog optionsDialog) 
	{
		// The scan stops at the first transparent image.
		transparent = false;
		for (int ixImage = 0; ixImage < this.listImage.size(); ixImage++) 
		{
			if (this.listImage.get(ixImage).isTransparent()) 
			{
				transparent = true;
				break;
			}
		}

		// imageOut is written to disk; imageDisplay is a preview where each image gets a border
		// and the page gets an outline.
		imageDisplay            = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		BufferedImage imageOut  = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D    g         = imageOut.createGraphics();

		// a Graphics context to render the display image
		Graphics2D gDisplay     = imageDisplay.createGraphics();
		gDisplay.setColor(new Color(0x022370));

		// create files names
		String stub     = strOutFile;
		String dir      = "";
		fileName     = "";
		name         = strOutFile;
		// For example, strOutFile "out/atlas" with index 2 gives dir "out/" and stub "atlas2", so
		// a PNG page is named "atlas2.png".
		int posDir    = strOutFile.lastIndexOf(File.separatorChar);
		if (posDir != -1) 
		{
			stub      = strOutFile.substring(posDir + 1);
			dir       = strOutFile.substring(0, posDir + 1);
		}
		
		stub  = stub + Integer.toString(index);
		
		// For PVR a PNG is written under fileName and the tool turns it into the .pvr named by
		// name, so the plist points at the PNG while the XML points at the .pvr.
		if (dirNode.getImageFormat() == ImageFormat.PVR)
		{
			name      = stub + ".pvr";
			fileName  = stub + ".png";
		}
		else
		{
			if (dirNode.getImageFormat() == ImageFormat.PNG)
			{
				name     = stub + ".png";
				fileName = name;
			}
			else
			{
				if (dirNode.isTarga())
				{
					name     = stub + ".tga";
					fileName = name;
				}
			}
		}
		
		this.strAtlasData = "  <texture file=\"" + name + "\" trans=\"";
		if (transparent)
			this.strAtlasData = this.strAtlasData + "true";
		else
			this.strAtlasData = this.strAtlasData + "false";
		this.strAtlasData = this.strAtlasData + "\">\n";
		
		strPlistData      = " ";

		// draw all images into destination bitmap
		Collections.sort(this.listImage, new CompareName());
		// The list is sorted with CompareName first, which sets the drawing order and the order of
		// entries in both fragments.
		for (int n = 0; n < this.listImage.size(); n++) 
		{
			this.listImage.get(n).draw(g);
			this.listImage.get(n).drawWithBorder(gDisplay);

			this.strAtlasData = this.strAtlasData + this.listImage.get(n).GetSerialize();
			this.strPlistData  = this.strPlistData + this.listImage.get(n).GetSerializePlist();
		}
		
		this.strAtlasData = this.strAtlasData + "  </texture>\n";
		//---- plist
		strPlistData      = strPlistData + "\t\t\t</dict>\n"; 
		strPlistData      = strPlistData + "\t\t\t<key>metadata</key>\n";
		strPlistData      = strPlistData + "\t\t\t<dict>\n"; 
		strPlistData      = strPlistData + "\t\t\t\t<key>format</key>\n"; 
		strPlistData      = strPlistData + "\t\t\t\t<integer>2</integer>\n"; 
		strPlistData      = strPlistData + "\t\t\t\t<key>size</key>\n"; 
		strPlistData      = strPlistData + "\t\t\t\t<string>{" + width + "," + height + "}</string>\n"; 
		strPlistData      = strPlistData + "\t\t\t\t<key>textureFileName</key>\n"; 
		strPlistData      = strPlistData + "\t\t\t\t<string>" + fileName + "</string>\n"; 
		strPlistData      = strPlistData + "\t\t\t</dict>\n";

		gDisplay.setColor(Color.black);
		// Subtracting 1 keeps the outline on the last pixel row and column inside the image.
		gDisplay.drawRect(0, 0, imageOut.getWidth() - 1, imageOut.getHeight() - 1);

		g.dispose();    //to prevent memory leaks
		gDisplay.dispose(); //to prevent memory leaks

		try 
		{
			File file = new File(dir + fileName);
			if (dirNode.isTarga())
			{
				TargaWriter.write(imageOut, file, dirNode.getImageFormat(), transparent);
			}
			else
			{
				ImageIO.write(imageOut, "png", file);
				// Conversion runs only when it is ticked in the options and the page format is
				// PVR; waitFor makes createStuff return only after the tool ends.
				if (optionsDialog.convPVR() && (dirNode.getImageFormat() == ImageFormat.PVR))
				{
					String strFormat;
					if (optionsDialog.isPVR4Bit()) 
					{
						strFormat = "-fOGLPVRTC4";
					}
					else 
					{
						strFormat = "-fOGLPVRTC2";
					}
					// An argument list keeps paths with spaces whole; the tool prints to this console.
					new ProcessBuilder(optionsDialog.getTextToolPath(), strFormat, "-pvrtciterations7", "-yflip0",
							"-i" + dir + fileName, "-o" + dir + name).inheritIO().start().waitFor();
				}
			}
		} 
		catch (Exception e) 
		{
			// strErr keeps the message for getStrErr; failures are reported to the user, not
			// rethrown.
			System.out.println("error: " + e.toString());
			strErr = "error: " + e.toString() + "processing " + name;
			JOptionPane.showMessageDialog(null, strErr, "Error", JOptionPane.ERROR_MESSAGE);
		}
		catch (OutOfMemoryError e)
		{
			// OutOfMemoryError is an Error, not an Exception, so the catch above does not handle
			// it and it needs its own.
			strErr = "error: " + e.toString() + "processing " + name;
			JOptionPane.showMessageDialog(null, strErr, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	//-------------------------------------------
	public int getHeight() 
	{
		return height;
	}
	//-------------------------------------------
	public BufferedImage getImageDisplay() 
	{
		return imageDisplay;
	}
	//-------------------------------------------
	public ArrayList<AtlasImage> getListImage()
	{
		return listImage;
	}
	//-------------------------------------------
	public String getStrErr() 
	{
		return strErr;
	}
	//-------------------------------------------
	public int getWidth() 
	{
		return width;
	}
	//-------------------------------------------
	public void setSize(int width, int height) 
	{
		this.width = width;
		this.height = height;
	}
	//-------------------------------------------
	public int getPixels() 
	{
		// The area at the current size, which follows any trim, resize or setSize.
		return(width * height);
	}
	//-------------------------------------------
	public String getName() 
	{
		return(name);
	}
	//-------------------------------------------
	public String getStrAtlasData() 
	{
		return(strAtlasData);
	}
	//-------------------------------------------
	public String getStrPlistData() 
	{
		return(strPlistData);
	}
	//-------------------------------------------
	public String getStrPlistFile() 
	{
		// The image file written to disk, which differs from getName for PVR pages.
		return(this.fileName);
	}
	//-------------------------------------------
}
