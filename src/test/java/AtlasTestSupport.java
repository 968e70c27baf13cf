import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;

/**
 * Shared steps of the tests: settings file, test images, finding and clicking widgets the way a
 * user does. The tests run in a working directory under target/, where the program keeps its
 * settings.
 */
public class AtlasTestSupport
{
	@After
	public void closeWindows()
	{
		for (Window window : Window.getWindows())
		{
			window.dispose();
		}
	}

	public static File newDir(String name) throws IOException
	{
		return Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "t").resolve(name).toFile();
	}

	/** Replaces the settings file with the given key, value pairs. */
	public static void writeSettings(String... keyValues) throws IOException
	{
		Properties properties = new Properties();
		for (int n = 0; n < keyValues.length; n += 2)
		{
			properties.setProperty(keyValues[n], keyValues[n + 1]);
		}
		properties.store(new FileOutputStream(AtlasFrame.savePlace), null);
	}

	public static Properties readSettings() throws IOException
	{
		Properties properties = new Properties();
		properties.load(new FileInputStream(AtlasFrame.savePlace));
		return properties;
	}

	/** A w x h transparent PNG with an opaque rgb block of ow x oh at x, y. */
	public static void writePng(File dir, String name, int w, int h, int x, int y, int ow, int oh, int rgb) throws IOException
	{
		dir.mkdirs();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int iy = y; iy < y + oh; iy++)
		{
			for (int ix = x; ix < x + ow; ix++)
			{
				image.setRGB(ix, iy, 0xFF000000 | rgb);
			}
		}
		ImageIO.write(image, "png", new File(dir, name));
	}

	public static <T extends Component> List<T> find(Container root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component component : root.getComponents())
		{
			if (type.isInstance(component))
			{
				found.add(type.cast(component));
			}
			if (component instanceof Container)
			{
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

	public static AbstractButton button(Container root, String text, int index)
	{
		List<AbstractButton> matches = new ArrayList<AbstractButton>();
		for (AbstractButton button : find(root, AbstractButton.class))
		{
			if (text.equals(button.getText()))
			{
				matches.add(button);
			}
		}
		return matches.get(index);
	}

	public static void click(AbstractButton button) throws Exception
	{
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/** The red message label, which the frame moves between the tabs and the Create button. */
	public static JLabel errorLabel(AtlasFrame frame)
	{
		return (JLabel) ((JPanel) frame.getContentPane()).getComponent(1);
	}

	/** Clicks a button that opens a file chooser, then picks the file in it as a user would. */
	public static void chooseWith(AbstractButton button, File file) throws Exception
	{
		SwingUtilities.invokeLater(button::doClick);
		JFileChooser chooser = null;
		for (int tries = 0; chooser == null && tries < 100; tries++)
		{
			Thread.sleep(100);
			for (Window window : Window.getWindows())
			{
				if (window.isShowing() && find(window, JFileChooser.class).size() > 0)
				{
					chooser = find(window, JFileChooser.class).get(0);
				}
			}
		}
		final JFileChooser shown = chooser;
		SwingUtilities.invokeAndWait(() ->
		{
			shown.setSelectedFile(file);
			shown.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Sets the atlas input folder and output file, then opens the program. */
	public static AtlasFrame openWith(File inputDir, File outFile, String... moreSettings) throws Exception
	{
		String[] keyValues = new String[4 + moreSettings.length];
		keyValues[0] = "lastDir";
		keyValues[1] = inputDir.getPath();
		keyValues[2] = "lastOutFile";
		keyValues[3] = outFile.getPath();
		System.arraycopy(moreSettings, 0, keyValues, 4, moreSettings.length);
		writeSettings(keyValues);
		return new AtlasFrame();
	}

	public static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
	}
}
