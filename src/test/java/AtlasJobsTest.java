/*
 * Checks the program's jobs through its main window, the way a user drives it. Each test either
 * deletes the shared settings file or rewrites it through openWith before it creates an
 * AtlasFrame. It then clicks buttons, picks files in choosers or dispatches mouse presses, always
 * on the Swing event thread. Results are read back from the widgets, from the settings file and
 * from the texture, XML and plist files written beside the input folder. The inherited @After step
 * disposes every window between tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** One test a job of the program, through the main window as a user drives it. */
public class AtlasJobsTest extends AtlasTestSupport
{
	/** A folder "sprites" with a 20x20 image opaque in a 10x8 block at 5,6 and an opaque 16x16. */
	private File sprites() throws Exception
	{
		// The two crops, 10x8 and 16x16, fit the 32 x 32 texture that the Targa test expects, and
		// a.png's crop offset of 5,6 reappears in the XML and plist checks.
		File dir = newDir("sprites");
		writePng(dir, "a.png", 20, 20, 5, 6, 10, 8, 0xFF0000);
		writePng(dir, "b.png", 16, 16, 0, 0, 16, 16, 0x0000FF);
		return dir;
	}

	/**
	 * Returns the first window of the given type that is showing, or null. Filtering on isShowing
	 * skips windows that are hidden or already disposed, which getWindows can still list.
	 */
	private <T extends Window> T window(Class<T> type)
	{
		for (Window window : Window.getWindows())
		{
			if (type.isInstance(window) && window.isShowing())
			{
				return type.cast(window);
			}
		}
		return null;
	}

	@Test
	public void startShowsSettingsAndRestoresThem() throws Exception
	{
		// With no settings file the frame starts from its defaults and has no input folder, so
		// Create Atlas must be disabled.
		new File(AtlasFrame.savePlace).delete();
		AtlasFrame frame = new AtlasFrame();
		JTabbedPane tabs = find(frame, JTabbedPane.class).get(0);
		assertTrue(frame.isShowing());
		assertEquals("Atlas Maker", frame.getTitle());
		assertEquals("Settings", tabs.getTitleAt(0));
		assertNotNull(tabs.getIconAt(0));
		// button throws IndexOutOfBoundsException when no button has the text, so a missing button
		// fails the test here.
		for (String text : new String[] {"Targa True Color", "16-bit Targa", "PNG", "PVR", "Options...", "About..."})
		{
			assertNotNull(button(frame, text, 0));
		}
		assertFalse(button(frame, "Create Atlas", 0).isEnabled());
		frame.dispose();

		File dir = sprites();
		// With lastDir stored, the frame shows the folder in the first text field and enables
		// Create Atlas without any choosing.
		frame = openWith(dir, new File(dir.getParentFile(), "atlas.xml"));
		assertEquals(dir.getPath(), find(frame, JTextField.class).get(0).getText());
		assertTrue(button(frame, "Create Atlas", 0).isEnabled());
	}

	@Test
	public void inputFolderChooserLoadsEverySubfolder() throws Exception
	{
		new File(AtlasFrame.savePlace).delete();
		File dir = newDir("art");
		// The tree should hold art, a, a/b, a/b/c and d: five nodes in all.
		new File(dir, "a/b/c").mkdirs();
		new File(dir, "d").mkdirs();
		AtlasFrame frame = new AtlasFrame();
		chooseWith(button(frame, "...", 0), dir);

		DefaultMutableTreeNode root = (DefaultMutableTreeNode) find(frame, JTree.class).get(0).getModel().getRoot();
		assertEquals("art", root.toString());
		// Five nodes prove that nested folders are loaded at every depth, not only the direct
		// children.
		assertEquals(5, Collections.list(root.breadthFirstEnumeration()).size());
		// getFirstLeaf follows first children downward, so it reaches c through a and b.
		assertEquals("c", root.getFirstLeaf().toString());
		// Choosing the folder stores it under lastDir at once, without creating an atlas.
		assertEquals(dir.getPath(), readSettings().getProperty("lastDir"));
		assertTrue(button(frame, "Create Atlas", 0).isEnabled());
	}

	@Test
	public void outputFileChooserSavesThePath() throws Exception
	{
		new File(AtlasFrame.savePlace).delete();
		File out = new File(newDir("out"), "atlas.xml");
		AtlasFrame frame = new AtlasFrame();
		// The second "..." button belongs to the output file field; the first belongs to the input
		// folder.
		chooseWith(button(frame, "...", 1), out);

		assertEquals(out.getPath(), find(frame, JTextField.class).get(1).getText());
		assertEquals(out.getPath(), readSettings().getProperty("lastOutFile"));
	}

	/**
	 * Selects the root when child is negative, and otherwise the root's child at that index. It
	 * runs through invokeAndWait so that the selection listeners have finished before the test
	 * reads the buttons.
	 */
	private void select(AtlasFrame frame, int child) throws Exception
	{
		JTree tree = find(frame, JTree.class).get(0);
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
		if (child >= 0)
		{
			node = (DefaultMutableTreeNode) node.getChildAt(child);
		}
		TreePath path = new TreePath(node.getPath());
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(path));
	}

	@Test
	public void folderFormatIsKeptPerFolderAcrossRestart() throws Exception
	{
		File dir = newDir("art");
		File ui = new File(dir, "ui");
		ui.mkdirs();
		AtlasFrame frame = openWith(dir, new File(dir, "atlas.xml"));
		select(frame, 0);
		click(button(frame, "PNG", 0));
		// The format is stored under the folder's absolute path, one key per folder.
		assertEquals("PNG", readSettings().getProperty(ui.getAbsolutePath()));
		frame.dispose();

		// The new frame reads the same settings, which still hold lastDir, so it shows the same
		// tree.
		frame = new AtlasFrame();
		select(frame, 0);
		assertTrue(button(frame, "PNG", 0).isSelected());
		select(frame, -1);
		// The root has no stored format, so the default Targa True Color is selected for it.
		assertTrue(button(frame, "Targa True Color", 0).isSelected());
	}

	@Test
	public void createAtlasWritesTargaTexturesXmlAndTabs() throws Exception
	{
		File dir = sprites();
		File out = new File(dir.getParentFile(), "atlas.xml");
		AtlasFrame frame = openWith(dir, out);
		click(button(frame, "Create Atlas", 0));

		// The texture is named after the input folder plus index 0 and is written in the output
		// file's folder.
		File texture = new File(dir.getParentFile(), "sprites0.tga");
		assertTrue(texture.isFile());
		byte[] header = Files.readAllBytes(texture.toPath());
		// In a Targa header, bytes 12 and 14 hold the low bytes of width and height and byte 16
		// holds bits per pixel, so this checks a 32x32 texture at 32 bits.
		assertEquals(32, header[12]);
		assertEquals(32, header[14]);
		assertEquals(32, header[16]);

		String xml = read(out);
		assertTrue(xml, xml.startsWith("<atlas numImages=\"2\">\n  <texture file=\"sprites0.tga\" trans=\"true\">\n"));
		// a.png's 20x20 source is cropped to 10x8 at offset 5,6.
		assertTrue(xml, xml.contains("name=\"a\" x=\"") && xml.contains("width=\"10\" height=\"8\" xOffset=\"5\" yOffset=\"6\" transWidth=\"20\" transHeight=\"20\"/>"));
		assertTrue(xml, xml.endsWith("</atlas>\n"));

		JTabbedPane tabs = find(frame, JTabbedPane.class).get(0);
		// Tab 0 is Settings; each texture adds one tab titled with its file name.
		assertEquals(2, tabs.getTabCount());
		assertEquals("sprites0.tga", tabs.getTitleAt(1));
		// The texture size is read from the titled outer part of the panel's compound border.
		CompoundBorder border = (CompoundBorder) ((JPanel) tabs.getComponentAt(1)).getBorder();
		assertEquals("32 x 32", ((TitledBorder) border.getOutsideBorder()).getTitle());
	}

	@Test
	public void smallNonPowerOfTwoTextureStillGetsItsTabAndXml() throws Exception
	{
		File dir = newDir("small");
		writePng(dir, "a.png", 10, 10, 0, 0, 10, 10, 0x00FF00);
		writePng(dir, "b.png", 8, 12, 0, 0, 8, 12, 0x00FF00);
		File out = new File(dir.getParentFile(), "atlas.xml");
		AtlasFrame frame = openWith(dir, out, "TextureSizeType", "NPOT");
		click(button(frame, "Create Atlas", 0));

		assertTrue(read(out).contains("<texture file=\"small0.tga\""));
		assertEquals(2, find(frame, JTabbedPane.class).get(0).getTabCount());
	}

	@Test
	public void cocos2dFormatWritesOnePlistPerTexture() throws Exception
	{
		File dir = sprites();
		File out = new File(dir.getParentFile(), "atlas.xml");
		AtlasFrame frame = openWith(dir, out, "XMLFormat", "Cocos2D");
		click(button(frame, "Create Atlas", 0));

		// The plist name is the output path with the texture index and .plist appended, so here it
		// is atlas.xml0.plist.
		String plist = read(new File(out.getPath() + "0.plist"));
		// Cocos2D keys keep the .png extension; {5,6} is a.png's crop offset.
		assertTrue(plist, plist.contains("<key>a.png</key>") && plist.contains("<string>{5,6}</string>"));
		assertTrue(plist, plist.contains("<key>textureFileName</key>\n\t\t\t\t<string>sprites0.tga</string>"));
		// In this format the XML file itself is not written.
		assertFalse(out.exists());
	}

	@Test
	public void pvrFolderIsConvertedByTheTool() throws Exception
	{
		File dir = sprites();
		File out = new File(dir.getParentFile(), "atlas.xml");
		// The stub tool path is resolved against the working directory and made canonical, so it
		// is absolute.
		String tool = new File("../../stubs/PVRTexTool").getCanonicalPath();
		// The last pair stores PVR as the format of the input folder, keyed by its path as in the
		// per-folder format test.
		AtlasFrame frame = openWith(dir, out, "TextToolPath", tool, "PVRBits", "4bit", dir.getPath(), "PVR");
		click(button(frame, "Options...", 0));
		OptionsDialog options = window(OptionsDialog.class);
		// Conversion is enabled inside the options dialog, and Close stores it before Create Atlas
		// runs.
		click(button(options, "Convert PVRs", 0));
		click(button(options, "Close", 0));
		click(button(frame, "Create Atlas", 0));

		assertTrue(new File(dir.getParentFile(), "sprites0.png").isFile());
		File pvr = new File(dir.getParentFile(), "sprites0.pvr");
		// 52 + 32 * 32 / 2 = 564 bytes: a 52-byte header plus 4 bits for each of 1024 pixels. The
		// loop polls up to 100 times at 100 ms, so for about ten seconds, until the file reaches
		// that length.
		for (int tries = 0; pvr.length() < 52 + 32 * 32 / 2 && tries < 100; tries++)
		{
			Thread.sleep(100);
		}
		byte[] header = Files.readAllBytes(pvr.toPath());
		assertEquals(52 + 32 * 32 / 2, header.length);
		assertEquals(32, header[4]);
		assertEquals(32, header[8]);
		assertEquals(0x19, header[16]);
		assertTrue(read(out).contains("<texture file=\"sprites0.pvr\""));
	}

	@Test
	public void optionsAreStoredOnCloseAndShownAgain() throws Exception
	{
		new File(AtlasFrame.savePlace).delete();
		AtlasFrame frame = new AtlasFrame();
		click(button(frame, "Options...", 0));
		OptionsDialog options = window(OptionsDialog.class);
		File tool = new File(newDir("bin"), "PVRTexTool");
		tool.getParentFile().mkdirs();
		tool.createNewFile();
		chooseWith(button(options, "...", 0), tool);
		SwingUtilities.invokeAndWait(() ->
		{
			// Formatted fields and the combo box are changed on the event thread. Index 1 of the
			// combo box is the Cocos2D format, as checked after the restore below.
			find(options, JFormattedTextField.class).get(0).setValue(2048);
			find(options, JFormattedTextField.class).get(1).setValue(10);
			find(options, JComboBox.class).get(0).setSelectedIndex(1);
		});
		click(button(options, "Non power-of-two", 0));
		click(button(options, "Convert PVRs", 0));
		click(button(options, "4 Bit", 0));
		// Close hides the dialog and writes every option to the settings file, which is the only
		// source for the restored dialog.
		click(button(options, "Close", 0));
		assertFalse(options.isVisible());

		OptionsDialog restored = new OptionsDialog(null, readSettings());
		assertEquals(2048, restored.getMaxSize());
		assertEquals(10, restored.getAlphaThresh());
		assertFalse(restored.isPOT());
		assertTrue(restored.isPVR4Bit());
		assertEquals(tool.getPath(), restored.getTextToolPath());
		assertEquals(OptionsDialog.XMLFORMAT_COCOS2D, restored.GetXMLFormat());
	}

	@Test
	public void clickOnTextureNamesTheSpriteUnderThePointer() throws Exception
	{
		File dir = sprites();
		File out = new File(dir.getParentFile(), "atlas.xml");
		AtlasFrame frame = openWith(dir, out);
		click(button(frame, "Create Atlas", 0));
		// The regular expression takes a.png's placed x and y from the XML the click wrote.
		Matcher matcher = Pattern.compile("name=\"a\" x=\"(\\d+)\" y=\"(\\d+)\"").matcher(read(out));
		assertTrue(matcher.find());
		int x = Integer.parseInt(matcher.group(1));
		int y = Integer.parseInt(matcher.group(2));

		JTabbedPane tabs = find(frame, JTabbedPane.class).get(0);
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
		JLabel image = (JLabel) find((JPanel) tabs.getComponentAt(1), JScrollPane.class).get(0).getViewport().getView();
		// The icon is centred vertically in the label, so its top lies half the spare height below
		// the label's top. The x coordinate gets no offset here.
		int yOffset = (image.getHeight() - image.getIcon().getIconHeight()) / 2;
		// Point x+5, y+4 lies inside a.png's 10x8 crop. The label names the file with its
		// uncropped 20x20 size.
		press(image, new Point(x + 5, y + 4 + yOffset));
		assertEquals("a.png (20x20)", errorLabel(frame).getText());
		// 31,31 is the last pixel of the 32x32 texture, where no sprite is expected; the label
		// then holds a single space.
		press(image, new Point(31, 31 + yOffset));
		assertEquals(" ", errorLabel(frame).getText());
	}

	private void press(JLabel label, Point point) throws Exception
	{
		// The MOUSE_PRESSED event is dispatched straight to the label with BUTTON1 and a click
		// count of 1, on the event thread.
		SwingUtilities.invokeAndWait(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, point.x, point.y, 1, false, MouseEvent.BUTTON1)));
	}

	@Test
	public void aboutShowsTheCopyrightPageAndCloses() throws Exception
	{
		new File(AtlasFrame.savePlace).delete();
		AtlasFrame frame = new AtlasFrame();
		click(button(frame, "About...", 0));
		AboutDialog about = window(AboutDialog.class);
		JEditorPane page = find(about, JEditorPane.class).get(0);
		// The page is polled up to 50 times at 100 ms, so for about five seconds, until its text
		// contains the program name.
		for (int tries = 0; !page.getText().contains("Atlas Maker") && tries < 50; tries++)
		{
			Thread.sleep(100);
		}
		assertTrue(page.getText(), page.getText().contains("Atlas Maker"));
		click(button(about, "Close", 0));
		assertFalse(about.isVisible());
	}
}
