/*
 * Main window of a tool that builds texture atlases from a folder tree. Choosing an input folder
 * makes LoadTree walk it into a JTree and a flat list of DirNode objects, one per directory. Each
 * directory's output format is picked with radio buttons and saved under its path in a properties
 * file. Create runs AtlasMaker once per directory, collects the resulting TexturePiece objects,
 * shows one tab per atlas and writes either a single XML file or one plist per atlas. Clicking an
 * atlas image shows the stats of the image under the cursor.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class AtlasFrame extends JFrame implements ActionListener, MouseListener, TreeSelectionListener
{
	private static final long serialVersionUID = 4523664995494187059L;
	private JTextField textInputDir;
	private JTextField textOutFile;
	
	private JButton btnSelInputDir;
	private JButton btnSelOutFile;
		
	//a file chooser
	private JFileChooser fc = null;

	//layout panels
	private JPanel panelInputDir;
	private JPanel panelOutput;
	private JPanel panelCreate;
	
	private JPanel panelMain;
	private JPanel panelSettings;
	
	private JTree tree;
	private DefaultTreeModel treeModel;
	private JPanel panelOptions;
	
	private JTabbedPane tabbedPane;

	private JButton btnCreate;
	private JButton btnOptions;
	private JButton btnAbout;	
	
	private JLabel labelError = null;
	
	private JPanel panelImageFormat;
	private JRadioButton [] btnImageFormat;
	private ButtonGroup buttonGroup;
	
	/**
	 * Filled during MakeAtlas by AtlasMaker.create. Tab n+1 shows listTexture.get(n), because tab
	 * 0 is always the Settings tab.
	 */
	private ArrayList<TexturePiece> listTexture;
	/**
	 * Every directory in the tree, with the root first. LoadTree rebuilds it, and
	 * getSelectedDirNode searches it by tree-node identity.
	 */
	private ArrayList<DirNode> listDir;
		
	private OptionsDialog optionsDialog;
	private AboutDialog aboutDialog;
	 
	private Properties properties;

	private AtlasMaker atlasMaker;
	
	/**
	 * A relative path, so the file lives in the process working directory. Keys are lastDir,
	 * lastOutFile and directory paths mapped to each directory's format string.
	 */
	public static final String savePlace = "atlasMaker.properties";
	
		
	public AtlasFrame() 
	{
		super("Atlas Maker");
		
		properties = new Properties();
		atlasMaker = new AtlasMaker();
		listDir = new ArrayList<DirNode>();
		
		// One radio button per format index 0 to 3. valueChanged indexes this array with
		// DirNode.getImageFormat(), so that value has to stay below the array length.
		btnImageFormat = new JRadioButton[4];
		
		listTexture = new ArrayList<TexturePiece>();
		fc = new JFileChooser(".");
		
		// On a first run the missing file lands in the catch and leaves properties empty. Loading
		// has to come before addWidgets, which reads lastDir and lastOutFile.
		try (FileInputStream fileInput = new FileInputStream(savePlace))
		{
			properties.load(fileInput);
		} 
		catch (IOException e1) 
		{
			System.out.println("error: " + e1.toString());
		}
		
		// Create and set up the window.
		addWidgets();

		// The options dialog gets the same Properties object this frame loads and saves.
		optionsDialog = new OptionsDialog(this, properties);	 
		aboutDialog = new AboutDialog(this);
	
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// LoadTree reads textInputDir and toggles btnCreate, so it has to run after addWidgets has
		// created them.
		LoadTree();
		pack();
		
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = this.getSize().width;
		int h = this.getSize().height;
		// Centres the packed window on screen; for example a 600x400 window on a 1920x1080 screen
		// goes to (660, 340).
		int x = (dim.width-w)/2;
		int y = (dim.height-h)/2;
		this.setLocation(x, y);
				
		this.setVisible(true);		
		
		URL imgURL = AtlasFrame.class.getResource("icon.png");
		
		if (imgURL != null)
		{
			Toolkit kit = Toolkit.getDefaultToolkit();
			Image img = kit.createImage(imgURL);
			setIconImage(img);
		
		}
				
		//Display the window.
		pack();
	}

	public static void main(String[] args)
	{
		new AtlasFrame();
	}

	private void addWidgets()
	{
		tabbedPane = new JTabbedPane();
		
		panelInputDir = new JPanel();
		panelOutput = new JPanel();
		panelOptions = new JPanel();
		panelCreate = new JPanel();
		panelImageFormat = new JPanel();
		
		addInputStuff();
		
		//add widgets
		textOutFile = new JTextField(30);
		btnSelOutFile = new JButton("...");

		// Disabled so the path changes only through the file chooser, which also saves it to the
		// properties.
		textOutFile.setEnabled(false);
		
		String last = properties.getProperty("lastOutFile");
		
		if (last != null)
		{
			textOutFile.setText(last);
		}
				
		btnSelOutFile.addActionListener(this);

		panelOutput.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Select output file"),
				BorderFactory.createEmptyBorder(5,5,5,5)));	
		
		panelOutput.add(textOutFile);
		panelOutput.add(btnSelOutFile);
		
		btnOptions = new JButton("Options...");
		btnOptions.addActionListener(this);
		
		btnAbout = new JButton("About...");
		btnAbout.addActionListener(this);
		
		panelOptions.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(""),
				BorderFactory.createEmptyBorder(5,5,5,5)));		
		
		panelOptions.add(btnOptions);
		panelOptions.add(btnAbout);
		
		labelError = new JLabel();
		labelError.setText(" ");
		labelError.setAlignmentX(CENTER_ALIGNMENT);	
		labelError.setForeground(new Color(0x821B0D));
				
		btnCreate = new JButton("Create Atlas");
		btnCreate.addActionListener(this);
		
		panelCreate.add(labelError);
		panelCreate.add(btnCreate);
		
		panelSettings = new JPanel();
		panelSettings.setLayout(new BoxLayout(panelSettings, javax.swing.BoxLayout.PAGE_AXIS));
		panelSettings.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		panelSettings.add(panelInputDir);
		panelSettings.add(panelImageFormat);
		panelSettings.add(panelOutput);
		panelSettings.add(panelOptions);
		
		ImageIcon icon = null;
		
		//tab
		URL imgURL = AtlasFrame.class.getResource("settings.png");
		
		if (imgURL != null)
		{
			icon = new ImageIcon(imgURL);
		}
		
		tabbedPane.addTab("Settings", icon, panelSettings, "");
		
		panelMain = new JPanel();
		panelMain.setLayout(new BoxLayout(panelMain, javax.swing.BoxLayout.PAGE_AXIS));
		panelMain.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				
		panelMain.add(tabbedPane);			
		// A Swing component has only one parent, so adding labelError here moves it out of
		// panelCreate and places it between the tabs and the Create button.
		panelMain.add(labelError);
		panelMain.add(panelCreate);
		
		setContentPane(panelMain);   		
	}	
	
	private void addInputStuff()
	{
		textInputDir = new JTextField(30);
		
		String last = properties.getProperty("lastDir");
		
		if (last != null)
		{
			textInputDir.setText(last);
		}
		
		textInputDir.setEnabled(false);
		btnSelInputDir = new JButton("...");
		
		btnSelInputDir.addActionListener(this);
		
		panelInputDir.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Select input folder"),
				BorderFactory.createEmptyBorder(5,5,5,5)));		
			
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("");
		treeModel = new DefaultTreeModel(rootNode);
		
		tree = new JTree(treeModel);
		// Single selection, so getSelectedDirNode has at most one node to match.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);			
		tree.addTreeSelectionListener(this);	
		
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		// Every node is a directory, so leaves get the closed-folder icon too.
		renderer.setLeafIcon(renderer.getClosedIcon());

		tree.setCellRenderer(renderer);		

		JScrollPane scrollPane = new JScrollPane(tree);	
		scrollPane.setPreferredSize(new Dimension(100, 100));

		panelImageFormat.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Output Format"),
				BorderFactory.createEmptyBorder(5,5,5,5)));		
		
		buttonGroup = new ButtonGroup();
		
		for (int n = 0; n < btnImageFormat.length; n++)
		{
			btnImageFormat[n] = new JRadioButton(ImageFormat.getNameLong(n));
			// Stays disabled until valueChanged sees a directory node selected.
			btnImageFormat[n].setEnabled(false);
			btnImageFormat[n].addActionListener(this);
			
			panelImageFormat.add(btnImageFormat[n]);
			buttonGroup.add(btnImageFormat[n]);
		}
		
		GroupLayout layout = new GroupLayout(panelInputDir);
		panelInputDir.setLayout(layout);		
		
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		
		//Links the groups together
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(textInputDir)
						.addComponent(scrollPane))
				.addComponent(btnSelInputDir)); 
		
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(textInputDir)
				.addComponent(btnSelInputDir))
				.addComponent(scrollPane)); 		
	}
	
	public void actionPerformed(ActionEvent event)
	{
		// A format button click stores the group's selected index in the selected DirNode and
		// saves it under that node's path. The early return keeps the other branches from running.
		for (int n = 0; n < btnImageFormat.length; n++)
		{
			if (event.getSource() == btnImageFormat[n])
			{
				DirNode dirNode = getSelectedDirNode();
				
				if (dirNode != null)
				{
					for (int f = 0; f < btnImageFormat.length; f++)
					{
						if (btnImageFormat[f].isSelected())
						{
							dirNode.setImageFormat(f);
						}
					}
					
					setProperty(dirNode.getFileSpec(), dirNode.getStrImageFormat());
				}
				
				return;
			}
		}
		
		if (event.getSource() == btnSelInputDir)
		{
			int returnVal;

			//Handle open button action.
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fc.setDialogType(JFileChooser.SAVE_DIALOG);

			File file = new File(textInputDir.getText());

			// Opens the chooser in the previous input folder if that folder still exists.
			if (file.isDirectory())
			{
				fc.setCurrentDirectory(file); //set current folder
			}

			fc.setDialogTitle("Select Input Directory");
			returnVal = fc.showOpenDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File dir = fc.getSelectedFile();
				
				textInputDir.setText(dir.getPath());
				setProperty("lastDir", dir.getPath());
				
				// Rebuilds the tree and listDir for the new folder; each directory's saved format
				// is read back from properties.
				LoadTree();
			}
		}
		else
		{
			if (event.getSource() == btnSelOutFile)
			{
				int returnVal;

				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setDialogType(JFileChooser.SAVE_DIALOG);
				fc.setDialogTitle("Select Output File");

				File file = new File(textOutFile.getText());

				// Preselects the previous output file only when it exists on disk.
				if (file.isFile())
				{
					fc.setSelectedFile(file);
				}

				returnVal = fc.showSaveDialog(this);

				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					File dir = fc.getSelectedFile();

					textOutFile.setText(dir.getPath());
					setProperty("lastOutFile", dir.getPath());
				}
			}
			else
			{
				if (event.getSource() == btnCreate)
				{
					MakeAtlas();
				}
				else
				{
					if (event.getSource() == btnOptions)
					{
						optionsDialog.setLocationRelativeTo(btnOptions);
						optionsDialog.setVisible(true);						
					}
					else
					{
						if (event.getSource() == btnAbout)
						{
							aboutDialog.setLocationRelativeTo(btnAbout);
							aboutDialog.setVisible(true);
						}
					}
				}
			}
		}
	}

	private void MakeAtlas()
	{
		labelError.setText(" ");
		
		String strOutFile = textOutFile.getText();
		
		// Needs at least 8 characters and a dot somewhere. For example "a.xml" (5 characters) is
		// rejected and "/tmp/out.xml" passes.
		int pos = strOutFile.indexOf('.');
		
		if ((strOutFile.length() < 8) || (pos == -1))
		{
			labelError.setText("Invalid Output file name");
			return;
		}
		
		String strOutDir = "";
		
		// strOutDir keeps the trailing separator. For example "/home/u/out/atlas.xml" gives
		// "/home/u/out/", which is put in front of each directory name and passed to
		// AtlasMaker.create.
		pos = strOutFile.lastIndexOf(File.separatorChar);
		
		if (pos != -1)
		{
			strOutDir = strOutFile.substring(0, pos+1);
		}
		
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Drops the atlases of the previous run; create is handed this list and fills it.
		listTexture.clear();

		for (int n = 0; n < listDir.size(); n++)
		{
			atlasMaker.create(listDir.get(n), strOutDir + listDir.get(n).getName(), listTexture, optionsDialog);
			
			// just report the last error
			if (atlasMaker.getStrErr() != "")
			{
				labelError.setText(atlasMaker.getStrErr());
			}
		}
		
		// Tabs are rebuilt before the empty check, so old atlas tabs disappear even when nothing
		// new was produced.
		CreateOutputTabs();
		
		if (listTexture.size() == 0)
		{
			labelError.setText("No PNG images found");
		}
		else
		{
			// The XML format writes one combined file at the chosen path; the other format writes
			// a separate plist per atlas.
			if (optionsDialog.GetXMLFormat() == OptionsDialog.XMLFORMAT_DEFAULT)
			{
				WriteXML();
			}
			else
			{
				WritePlist();
			}
		}
		
		this.setCursor(Cursor.getDefaultCursor());
	}
	
	private void CreateOutputTabs()
	{
		//clear tabs but not the settings tab
		for (int n = tabbedPane.getTabCount()-1; n > 0; n--)
		{
			tabbedPane.remove(n);
		} 
		
		for (int n = 0; n < listTexture.size(); n++)
		{
			JPanel panelDisplay = new JPanel();
			
			JLabel labelImage = new JLabel( );
			// The frame's mousePressed receives clicks on the atlas image and maps them to
			// individual images.
			labelImage.addMouseListener( this );
			
			BufferedImage bufferedImage = listTexture.get(n).getImageDisplay();			
			ImageIcon imageIcon = new ImageIcon( bufferedImage );   
			labelImage.setIcon( imageIcon );
			
			String strSize = imageIcon.getIconWidth() + " x " + imageIcon.getIconHeight();
			
			panelDisplay.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(strSize),
					BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			
			panelDisplay.setLayout(new BoxLayout(panelDisplay, javax.swing.BoxLayout.PAGE_AXIS));	
			
			// The view is the image plus a 20 px margin, capped at 1024x600. For example a
			// 2048x256 atlas gets a 1024x276 scroll pane.
			int xMax = imageIcon.getIconWidth()+20;
			
			if (xMax > 1024)
			{
				xMax = 1024;
			}
			
			int yMax = imageIcon.getIconHeight()+20;
			
			if (yMax > 600)
			{
				yMax = 600;
			}
			
			JScrollPane scrollPane = new JScrollPane(labelImage);
			scrollPane.setPreferredSize(new Dimension(xMax, yMax));
			panelDisplay.add(scrollPane);
			
			// The tab icon is the atlas's top-left corner, at most 16x16 and smaller for smaller
			// atlases, so getSubimage stays in bounds.
			ImageIcon icon = new ImageIcon(bufferedImage.getSubimage(0, 0, Math.min(16, bufferedImage.getWidth()), Math.min(16, bufferedImage.getHeight())));
								
			tabbedPane.addTab(listTexture.get(n).getName(), icon, panelDisplay, "");
		}
		
		this.pack();
	}

	private void WriteXML()
	{
		int numImages = 0;
		String strAtlasData = "";

		for (int n = 0; n < listTexture.size(); n++)
		{
			// numImages adds up the images of all atlases for the root attribute, while each
			// atlas's data is appended in list order.
			numImages += listTexture.get(n).getListImage().size();
			
			strAtlasData += listTexture.get(n).getStrAtlasData();
		}
				
		//Write the output file 
		File fileText = new File(textOutFile.getText());

		// Opening the stream replaces any existing file. On failure the error goes both to stdout
		// and to the label in the window.
		try (FileOutputStream fileTextOutput = new FileOutputStream(fileText);
			Writer dataTextOut = new OutputStreamWriter(fileTextOutput, StandardCharsets.UTF_8))
		{
			// UTF-8, which XML reads when no encoding is declared.
			dataTextOut.write("<atlas numImages=\"" + numImages + "\">\n");
			dataTextOut.write(strAtlasData);

			dataTextOut.write("</atlas>\n");

		} 
		catch (Exception e) 
		{
			System.out.println("error: " + e.toString());
			labelError.setText("error: " + e.toString());
		}	
	}
	
	private void WritePlist()
	{
		String strAtlasData = "";
		
		for (int n = 0; n < listTexture.size(); n++)
		{
			strAtlasData = "";
			//Write the output file 
			File fileText = new File(textOutFile.getText() + n + ".plist");

			strAtlasData += listTexture.get(n).getStrPlistData();

			try (FileOutputStream fileTextOutput = new FileOutputStream(fileText);
				Writer dataTextOut = new OutputStreamWriter(fileTextOutput, StandardCharsets.UTF_8))
			{
				dataTextOut.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
	        		"<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"+
	        		"\t<plist version=\"1.0\">\n"+				
						"\t\t<dict>\n"+
			        	"\t\t\t<key>frames</key>\n"+
			        	"\t\t\t<dict>\n");
				    dataTextOut.write(strAtlasData);

				    dataTextOut.write("\t\t</dict>\n"+
				    "</plist>");
			} 
			catch (Exception e) 
			{
				System.out.println("error: " + e.toString());
				labelError.setText("error: " + e.toString());
			}	
		}
	}

	private void LoadTree()
	{	
		// no input dir selected
		if (textInputDir.getText().length() < 5)
		{
			btnCreate.setEnabled(false);
		
			return;
		}

		btnCreate.setEnabled(true);
		
		String inDir = textInputDir.getText();
		// The atlas name is the last path component; for example "/home/u/sprites" gives
		// "sprites".
		int pos = inDir.lastIndexOf(File.separatorChar);
	
		String atlasName = inDir;
		
		if (pos != -1)
		{
			atlasName = inDir.substring(pos + 1);
		}
			
		File[] files = null;
		Stack<DirNode> stackNode = new Stack<DirNode>();
	
		// The root's saved format is keyed by the field's text, while subdirectories are keyed by
		// their absolute path.
		DirNode dirNode = new DirNode(atlasName, textInputDir.getText(), properties.getProperty(textInputDir.getText()));
		
		DefaultMutableTreeNode root = dirNode.getNode();

		stackNode.push(dirNode);	
		listDir.clear();
		listDir.add(dirNode);
		
		// A depth-first walk with an explicit stack. Each popped directory's subfolders become
		// child tree nodes and are pushed in turn, and listDir gets each directory as it is found.
		// Plain files are skipped here.
		do
		{
			dirNode = stackNode.pop();

			files = dirNode.getFiles();
			
			//put all sub directories onto the stack
			if (files != null)
			{
				for (int n = 0; n < files.length; n++)
				{
					if (files[n].isDirectory())
					{
						DirNode leaf = new DirNode(files[n].getName(), files[n].getAbsolutePath(), 
								properties.getProperty(files[n].getAbsolutePath()));
				
						dirNode.getNode().add(leaf.getNode());

						stackNode.push(leaf);
						listDir.add(leaf);
					}
				}
			}
		}
		while (stackNode.isEmpty() != true);
			
		// Swapping the root replaces the whole displayed tree, so the tree from the previous
		// folder is discarded.
		treeModel.setRoot(root);
		
		pack();
	}

	@Override
	public void mouseClicked(MouseEvent arg0)
	{
	}

	@Override	
	public void mouseEntered(MouseEvent arg0)
	{
	}

	@Override
	public void mouseExited(MouseEvent arg0)
	{
	}

	@Override
	public void mousePressed(MouseEvent mouseEvent)
	{
		// Only atlas tabs, index 1 and up, map to listTexture at index-1; clicks while Settings is
		// selected are ignored.
		int index = tabbedPane.getSelectedIndex();
		
		if (index < 1)
		{
			return;
		}
		
		ArrayList<AtlasImage> listImage = listTexture.get(index-1).getListImage();
		Point point = mouseEvent.getPoint();
		Component component = mouseEvent.getComponent();

		Dimension dimension = component.getSize();
		BufferedImage bufferedImage = listTexture.get(index-1).getImageDisplay();
		
		// the image is centred vertically inside the label
		int yOffset = (dimension.height - bufferedImage.getHeight())/2;
		
		for (int n = 0; n < listImage.size(); n++)
		{
			// The first image containing the point wins. If none matches, the label is reset to a
			// blank.
			if (listImage.get(n).pointInside(point.x, point.y - yOffset))
			{
				labelError.setText(listImage.get(n).getStats());
				
				return;
			}
		}
		
		labelError.setText(" ");
		
	}

	@Override
	public void mouseReleased(MouseEvent arg0)
	{	
	}

	private DirNode getSelectedDirNode()
	{
		// The result can be null or any tree node, and it is matched by reference against the
		// nodes LoadTree created.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode )tree.getLastSelectedPathComponent();
		
		for (int n = 0; n < listDir.size(); n++)
		{
			if (listDir.get(n).getNode() == node)
			{
				return listDir.get(n);
			}
		}
		
		return null;
	}
	
	@Override
	public void valueChanged(TreeSelectionEvent e)
	{
		DirNode dirNode = getSelectedDirNode();

		for (int n = 0; n < btnImageFormat.length; n++)
		{
			// With no matching node selected, all the format buttons are disabled.
			btnImageFormat[n].setEnabled(dirNode != null);
		}
		
		if (dirNode != null)
		{
			// Shows the node's stored format, and the ButtonGroup clears the others. setSelected
			// fires no ActionEvent, so selecting a node doesn't rewrite its property.
			btnImageFormat[dirNode.getImageFormat()].setSelected(true);
		}
	}
	
	public void setProperty(String key, String value)
	{
		// Each call rewrites the whole file. A failed write is only printed, and the value stays
		// in memory for this session.
		properties.setProperty(key, value);
	
		try (FileOutputStream fileOutput = new FileOutputStream(savePlace))
		{
			properties.store(fileOutput, null);
		} 
		catch (IOException e)
		{
			System.out.println("error: " + e.toString());
		}		
	}
}
