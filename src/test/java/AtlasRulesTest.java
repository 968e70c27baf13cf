/*
 * Checks the rules beneath the jobs. These are AtlasImage cropping at an alpha threshold,
 * AtlasMaker packing into TexturePieces under power-of-two, non-power-of-two, size-limit and PVR
 * settings, and TargaWriter output decoded by a small run-length reader. They also cover the
 * OptionsDialog clamps and the error label's messages. Packing runs with options built from
 * key/value pairs that use the settings file's keys. Only the error test goes through the main
 * window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JFormattedTextField;

import org.junit.Test;

/** The rules that the jobs rest on: cropping, packing, the Targa writer, the option clamps and the error messages. */
public class AtlasRulesTest extends AtlasTestSupport
{
	/**
	 * Loads a.png from dir and checks that CropTransparent reports whether any pixel passed the
	 * threshold.
	 */
	private AtlasImage load(File dir, int alphaThresh, boolean opaqueFound) throws Exception
	{
		AtlasImage atlasImage = new AtlasImage();
		atlasImage.Load(dir.getPath(), "a.png");
		assertEquals(opaqueFound, atlasImage.CropTransparent(alphaThresh));
		return atlasImage;
	}

	@Test
	public void cropKeepsOnlyPixelsAboveTheAlphaThreshold() throws Exception
	{
		File dir = newDir("crop");
		dir.mkdirs();
		BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
		// Two nearly transparent corner pixels (alpha 2 and 3) and an opaque 4x3 block at 5,2.
		image.setRGB(0, 0, 0x02FFFFFF);
		image.setRGB(19, 9, 0x03FFFFFF);
		image.setRGB(5, 2, 4, 3, new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, 0, 4);
		ImageIO.write(image, "png", new File(dir, "a.png"));

		// At threshold 2, only pixels above 2 count: the alpha-3 pixel at 19,9 stays and the
		// alpha-2 pixel at 0,0 drops. The bounds run x 5..19 and y 2..9, giving 15x8 at offset
		// 5,2.
		AtlasImage atlasImage = load(dir, 2, true);
		assertEquals(15, atlasImage.getWidth());
		assertEquals(8, atlasImage.getHeight());
		assertTrue(atlasImage.GetSerialize().contains("width=\"15\" height=\"8\" xOffset=\"5\" yOffset=\"2\" transWidth=\"20\" transHeight=\"10\"/>"));

		// At threshold 3 both corner pixels drop, leaving only the 4x3 block.
		atlasImage = load(dir, 3, true);
		assertEquals(4, atlasImage.getWidth());
		assertEquals(3, atlasImage.getHeight());

		// No alpha exceeds 255, so nothing is found and CropTransparent returns false.
		load(dir, 255, false);
	}

	/**
	 * Builds options from key/value pairs, packs dir in the given format and returns the textures
	 * that create fills in.
	 */
	private ArrayList<TexturePiece> pack(File dir, String format, String... settings) throws Exception
	{
		Properties properties = new Properties();
		for (int n = 0; n < settings.length; n += 2)
		{
			properties.setProperty(settings[n], settings[n + 1]);
		}
		ArrayList<TexturePiece> textures = new ArrayList<TexturePiece>();
		DirNode dirNode = new DirNode(dir.getName(), dir.getPath(), format);
		assertTrue(new AtlasMaker().create(dirNode, dir.getPath(), textures, new OptionsDialog(null, properties)));
		return textures;
	}

	/** Every image lies inside its texture, and no two (with their borders) overlap. */
	private int checkPlaced(TexturePiece texture)
	{
		ArrayList<Rectangle> placed = new ArrayList<Rectangle>();
		for (AtlasImage image : texture.getListImage())
		{
			// The rectangle uses the placed width and height, which for PVR already include the
			// image border. Rectangle.intersects is false for rectangles that only share an edge.
			Rectangle rect = new Rectangle(image.getX(), image.getY(), image.getWidth(), image.getHeight());
			assertTrue(rect.x >= 0 && rect.y >= 0 && image.getRight() <= texture.getWidth() && image.getBottom() <= texture.getHeight());
			for (Rectangle other : placed)
			{
				assertFalse(rect.intersects(other));
			}
			placed.add(rect);
		}
		return placed.size();
	}

	private File threeImages(String name) throws Exception
	{
		File dir = newDir(name);
		// All three images are fully opaque, so cropping leaves them 40x30, 20x20 and 10x50.
		writePng(dir, "a.png", 40, 30, 0, 0, 40, 30, 0x112233);
		writePng(dir, "b.png", 20, 20, 0, 0, 20, 20, 0x445566);
		writePng(dir, "c.png", 10, 50, 0, 0, 10, 50, 0x778899);
		return dir;
	}

	@Test
	public void packsIntoOnePowerOfTwoTexture() throws Exception
	{
		ArrayList<TexturePiece> textures = pack(threeImages("pot"), "TARGA32");
		assertEquals(1, textures.size());
		assertEquals(3, checkPlaced(textures.get(0)));
		// A power of two has exactly one set bit, so each positive power-of-two side adds one to
		// the sum.
		assertEquals(0, Integer.bitCount(textures.get(0).getWidth()) + Integer.bitCount(textures.get(0).getHeight()) - 2);
	}

	@Test
	public void startsAnotherTextureWhenTheMaximumSizeIsFull() throws Exception
	{
		File dir = newDir("many");
		for (int n = 0; n < 3; n++)
		{
			writePng(dir, n + ".png", 300, 300, 0, 0, 300, 300, 0x00FF00);
		}
		// Two 300x300 images cannot share a 512x512 texture: side by side or stacked they need
		// 600. So each texture holds one image, and 300 rounds up to 512.
		ArrayList<TexturePiece> textures = pack(dir, "PNG", "MaxSize", "512");
		assertEquals(3, textures.size());
		for (TexturePiece texture : textures)
		{
			assertEquals(1, checkPlaced(texture));
			assertEquals(512, texture.getWidth());
			assertEquals(512, texture.getHeight());
		}
	}

	@Test
	public void nonPowerOfTwoTextureIsTrimmedToItsImages() throws Exception
	{
		ArrayList<TexturePiece> textures = pack(threeImages("npot"), "PNG", "TextureSizeType", "NPOT");
		assertEquals(1, textures.size());
		TexturePiece texture = textures.get(0);
		assertEquals(3, checkPlaced(texture));
		int right = 0;
		int bottom = 0;
		for (AtlasImage image : texture.getListImage())
		{
			right = Math.max(right, image.getRight());
			bottom = Math.max(bottom, image.getBottom());
		}
		// A non-power-of-two texture is exactly as wide and as tall as the farthest image edges.
		assertEquals(right, texture.getWidth());
		assertEquals(bottom, texture.getHeight());
		// The images cover 1200 + 400 + 500 = 2100 pixels, so the trimmed texture must be smaller
		// than the 4096 of a 64x64 square.
		assertTrue(texture.getWidth() * texture.getHeight() < 64 * 64);

		// The first size tried holds the widest image, also when the tallest one sets its height.
		TextureSizeNPOT size = new TextureSizeNPOT(1024);
		size.getNextSizeFits(1250, 50, 100);
		assertTrue(size.getWidth() >= 50 && size.getHeight() >= 100);
	}

	@Test
	public void pvrTexturesAreSquaresWithBorderedImages() throws Exception
	{
		File dir = threeImages("pvr");
		ArrayList<TexturePiece> textures = pack(dir, "PVR");
		TexturePiece texture = textures.get(0);
		assertEquals(3, checkPlaced(texture));
		assertEquals(texture.getWidth(), texture.getHeight());
		for (AtlasImage image : texture.getListImage())
		{
			// Each placed PVR image is two pixels larger than its source image in each direction.
			assertEquals(image.getImage().getWidth() + 2, image.getWidth());
			assertEquals(image.getImage().getHeight() + 2, image.getHeight());
		}
		// The intermediate PNG is named after the folder path plus index 0 and has the texture's
		// width.
		BufferedImage png = ImageIO.read(new File(dir.getPath() + "0.png"));
		assertEquals(texture.getWidth(), png.getWidth());
	}

	/** Reads the writer's run-length packets back: BGR(A) bytes, or 5-6-5 bits in 16-bit files. */
	private int[] readTarga(File file) throws Exception
	{
		byte[] b = Files.readAllBytes(file.toPath());
		// Byte 2 is the Targa image type; 10 is run-length true color.
		assertEquals(10, b[2]);
		// Bytes 12..15 hold width and height little-endian, byte 16 holds bits per pixel, and
		// pixel data starts after the 18-byte header.
		int bytes = b[16] / 8;
		int[] pixels = new int[(b[12] & 255 | (b[13] & 255) << 8) * (b[14] & 255 | (b[15] & 255) << 8)];
		int pos = 18;
		for (int n = 0; n < pixels.length;)
		{
			// Each packet header holds a count in its low 7 bits plus one, so 1..128 pixels. With
			// the high bit set, one pixel value repeats; otherwise each pixel is stored. For
			// example, 0x83 repeats one value 4 times and 0x02 stores 3 pixels.
			int header = b[pos++] & 255;
			for (int count = (header & 127) + 1; count > 0; count--)
			{
				int v;
				if (bytes == 2)
				{
					int c = b[pos] & 255 | (b[pos + 1] & 255) << 8;
					// 5-6-5 bits are shifted to the top of each 8-bit channel, so red 31 becomes
					// 248. Alpha is set to full.
					v = 0xFF000000 | (c >> 11) << 19 | (c >> 5 & 63) << 10 | (c & 31) << 3;
				}
				else
				{
					v = (b[pos + 2] & 255) << 16 | (b[pos + 1] & 255) << 8 | b[pos] & 255 | (bytes == 4 ? b[pos + 3] << 24 : 0xFF000000);
				}
				pixels[n++] = v;
				// A run packet reads its single value once and moves past it only after the last
				// repeat.
				if (header < 128 || count == 1)
				{
					pos += bytes;
				}
			}
		}
		// Every byte must be consumed, so a miscounted packet or trailing data fails.
		assertEquals(b.length, pos);
		return pixels;
	}

	private void assertTargaReadsBack(BufferedImage image, int format, boolean transparent, int tolerance) throws Exception
	{
		File file = new File(newDir("tga").getPath() + ".tga");
		TargaWriter.write(image, file, format, transparent);
		// Linux lists the files this process holds open in /proc/self/fd.
		for (File fd : new File("/proc/self/fd").listFiles())
		{
			assertFalse(fd.getCanonicalFile().equals(file.getCanonicalFile()));
		}
		int[] read = readTarga(file);
		for (int n = 0; n < read.length; n++)
		{
			// Non-transparent output is compared as fully opaque, since the writer stores no alpha
			// for it.
			int expected = image.getRGB(n % image.getWidth(), n / image.getWidth()) | (transparent ? 0 : 0xFF000000);
			for (int shift = 0; shift < 32; shift += 8)
			{
				assertEquals("pixel " + n, expected >> shift & 255, read[n] >> shift & 255, tolerance);
			}
		}
	}

	@Test
	public void targaRunLengthPacketsReadBackToTheSamePixels() throws Exception
	{
		Random random = new Random(1);
		BufferedImage noise = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		BufferedImage runs = new BufferedImage(40, 10, BufferedImage.TYPE_INT_ARGB);
		for (int n = 0; n < 400; n++)
		{
			if (n < 256)
			{
				noise.setRGB(n % 16, n / 16, random.nextInt());
			}
			// The first five columns and every seventh pixel get distinct values, and the rest
			// repeat 0xFF102030, producing both raw and run packets. The seeded noise image gives
			// mostly raw packets.
			runs.setRGB(n % 40, n / 40, n % 40 < 5 || n % 7 == 0 ? 0xFF204080 + n : 0xFF102030);
		}
		assertTargaReadsBack(noise, ImageFormat.TARGA_TRUE_COLOR, true, 0);
		assertTargaReadsBack(runs, ImageFormat.TARGA_TRUE_COLOR, false, 0);
		// 16-bit output drops the low 3 bits of red and blue, so each channel may be off by up to
		// 7.
		assertTargaReadsBack(runs, ImageFormat.TARGA16, false, 7);
	}

	@Test
	public void optionsHoldMaximumSizeAndAlphaThresholdInRange() throws Exception
	{
		OptionsDialog options = new OptionsDialog(null, new Properties());
		JFormattedTextField maxSize = find(options.getContentPane(), JFormattedTextField.class).get(0);
		JFormattedTextField alphaThresh = find(options.getContentPane(), JFormattedTextField.class).get(1);
		// Each case is {max size set, expected, alpha set, expected}: 100 rises to 512, 5000 falls
		// to 4096, -5 rises to 0, 200 falls to 128, and 2048 and 64 stay.
		int[][] cases = {{100, 512, -5, 0}, {5000, 4096, 200, 128}, {2048, 2048, 64, 64}};
		for (int[] c : cases)
		{
			maxSize.setValue(c[0]);
			alphaThresh.setValue(c[2]);
			assertEquals(c[1], options.getMaxSize());
			assertEquals(c[3], options.getAlphaThresh());
		}
	}

	private String errorAfterCreate(File dir, String outFile, String... settings) throws Exception
	{
		dir.mkdirs();
		// Each call writes fresh settings, opens a new frame, reads the label after Create Atlas
		// and disposes the frame.
		AtlasFrame frame = openWith(dir, new File(outFile), settings);
		click(button(frame, "Create Atlas", 0));
		String text = errorLabel(frame).getText();
		frame.dispose();
		return text;
	}

	@Test
	public void createAtlasReportsMistakesInTheLabel() throws Exception
	{
		File dir = newDir("errors");
		String out = dir.getParent() + File.separator + "atlas.xml";
		// A bare file name with no folder is rejected before any image is read.
		assertEquals("Invalid Output file name", errorAfterCreate(dir, "a.xml"));
		assertEquals("No PNG images found", errorAfterCreate(dir, out));

		writePng(dir, "ok.png", 8, 8, 0, 0, 8, 8, 0xFFFFFF);
		// An empty opaque block leaves blank.png fully transparent; the message names it without
		// its extension.
		writePng(dir, "blank.png", 8, 8, 0, 0, 0, 0, 0);
		assertEquals("image with no opaque pixels: blank", errorAfterCreate(dir, out));

		new File(dir, "blank.png").delete();
		writePng(dir, "big.png", 600, 600, 0, 0, 600, 600, 0xFFFFFF);
		assertEquals("image too big to fit in texture: big", errorAfterCreate(dir, out, "MaxSize", "512"));
		// The output file still exists after the size error, as the test requires.
		assertTrue(new File(out).isFile());
	}
}
