import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TargaWriter 
{
	private static final int COLOR_MAP_ABSENT      = 0;
	private static final int IMAGE_TYPE_BGR_RLE    = 10;
	private static final int T_TO_B_BIT            = (1 << 5);


	//-----------------------------------------------------
	public static void write(BufferedImage im, File output, int format, boolean transparent) throws IOException 
	{
		FileOutputStream fileOutput = new FileOutputStream(output);
		try (DataOutputStream dataOut = new DataOutputStream(fileOutput))
		{
			// has 18 byte header
			dataOut.writeByte(0);	// identification strlen, size of ID string that follows the 18 byte header (0 usually)
			dataOut.writeByte(COLOR_MAP_ABSENT);   // color map type
			dataOut.writeByte(IMAGE_TYPE_BGR_RLE);                   // image type code
			writeShort(dataOut, 0);                // color map start if color map present
			writeShort(dataOut, 0);                // color map length
			dataOut.writeByte(0);                   // color map depth
			writeShort(dataOut, 0);                // x offset
			writeShort(dataOut, 0);                // y offset
			writeShort(dataOut, im.getWidth(null));
			writeShort(dataOut, im.getHeight(null));
			if (format == ImageFormat.TARGA_TRUE_COLOR)
			{
				if (transparent)
					dataOut.writeByte(32);                  // bits per pixel
				else
					dataOut.writeByte(24);                  // bits per pixel
			}
			else
			{
				dataOut.writeByte(16);                  // bits per pixel
			}
			dataOut.writeByte(T_TO_B_BIT | 0);      // image descriptor bits (vh flip bits)

			// pixels
			int data[]  = new int[im.getWidth(null) * im.getHeight(null)];
			im.getRGB(0, 0, im.getWidth(null), im.getHeight(null), data, 0, im.getWidth(null));
			writeRLE(dataOut, data, format, transparent);

			dataOut.writeBytes("");
		}
	}

	
	//-----------------------------------------------------
	private static void writeRLE(DataOutputStream dataOut, int data[], int format, boolean transparent) throws IOException 
	{

		int   indexIn    = 0;
		int   startPacket;
		int   packetHeader;
		
		int maxPackSize = (data.length * 4) + 
						  ((data.length * 4) / 100);

		byte[] dest     = new byte[maxPackSize];
		int    indexOut = 0;
		do 
		{
			startPacket = indexIn;

			// find repeat count starting from current pixel
			while (indexIn + 1 < data.length && data[indexIn] == data[indexIn + 1] && ((indexIn - startPacket) < 127)) 
			{
				indexIn++;
			}

			if (((indexIn - startPacket) < 2)) 
			{
				// find raw count starting from current pixel
				while ((indexIn + 2 < data.length &&
					   (data[indexIn] != data[indexIn + 1] || data[indexIn] != data[indexIn + 2])) &&
					   (indexIn - startPacket) < 127) 
				{
					indexIn++;
				}
				if ((indexIn + 2 >= data.length) && (indexIn - startPacket) < 127) 
				{
					indexIn = data.length;
				}
				packetHeader = indexIn - startPacket - 1;
				dest[indexOut] = (byte)(packetHeader & 0xFF);
				indexOut++;
				for (int n = startPacket; n < indexIn; n++) 
				{
					indexOut = outData(dest, indexOut, data[n], format, transparent);
				}
			}
			else
			{
				if (indexIn + 1 >= data.length)
					indexIn = data.length - 1;
				packetHeader = 0x80 | (indexIn - startPacket);
				dest[indexOut] = (byte)(packetHeader & 0xFF);
				indexOut++;
				indexOut  = outData(dest, indexOut, data[indexIn], format, transparent);
				indexIn++; // go to next pixel
			}
		} while (indexIn < data.length);	
		dataOut.write(dest, 0, indexOut);
	}



	//-----------------------------------------------------
	private static void writeShort(DataOutputStream dataOut, int v) throws IOException
	{
		dataOut.writeByte(v & 0xFF);
		dataOut.writeByte((v >> 8) & 0xFF);
	}
	//-----------------------------------------------------
	private static int outData(byte[] dest, int indexOut, int v, int format, boolean transparent)
	{
		if (format == ImageFormat.TARGA_TRUE_COLOR)
		{
			dest[indexOut] = (byte)(v & 0xFF);          // blue
			indexOut++;
			dest[indexOut] = (byte)((v >> 8) & 0xFF);	// green
			indexOut++;
			dest[indexOut] = (byte)((v >> 16) & 0xFF);	// red
			indexOut++;
			if (transparent)
			{
				dest[indexOut] = (byte)((v >> 24) & 0xFF);    // alpha
				indexOut++;
			}
		}
		else
		{
			if (transparent)
			{
				int nBlue   = (v        & 0xFF) >> 4;
				int mBlue   = (v        & 0x0F);
				if (mBlue > 8 && nBlue < 0x0F)
				{
					nBlue++;
				}
				int nGreen  = ((v >> 8) & 0xFF) >> 4;
				int mGreen  = ((v >> 8) & 0x0F);
				if (mGreen > 8 && nGreen < 0x0F)
				{
					nGreen++;
				}
				int nRed    = ((v >> 16) & 0xFF) >> 4;
				int mRed    = ((v >> 16) & 0x0F);
				if (mRed > 8 && nRed < 0x0F)
				{
					nRed++;
				}
				int nAlpha   = ((v >> 24) & 0xFF) >> 4;
				int mAlpha   = ((v >> 24) & 0x0F);
				if (mAlpha > 8 && nAlpha < 0x0F)
				{
					nAlpha++;
				}
				dest[indexOut] = (byte)(nBlue << 4 |  nAlpha);              // low byte: blue in the high nibble, alpha in the low nibble
				indexOut++;
				dest[indexOut] = (byte)(nRed << 4 |  nGreen);             // high byte: red in the high nibble, green in the low nibble
				indexOut++;

			}
			else
			{
				int nBlue   = (v        & 0xFF) >> 3;
				int mBlue   = (v        & 0x07);
				if (mBlue > 3 && nBlue < 0x1F)
				{
					nBlue++;
				}
				int nGreen  = ((v >> 8) & 0xFF) >> 2;
				int mGreen  = ((v >> 8) & 0x03);
				if (mGreen > 1 && nGreen < 0x3F)
				{
					nGreen++;
				}
				int nRed    = ((v >> 16) & 0xFF) >> 3;
				int mRed    = ((v >> 16) & 0x07);
				if (mRed > 3 && nRed < 0x1F)
				{
					nRed++;
				}
				int nGreenHigh = nGreen >> 3;
				int nGreenLow = nGreen & 0x07;
				dest[indexOut] = (byte)(nGreenLow << 5 | nBlue);               // low byte (bits 0-4) is blue, (bits 5-7) are the lower green bits
				indexOut++;
				dest[indexOut] = (byte)(nRed << 3 | nGreenHigh);              // high byte (bits 0-2) are the upper green bits, (bits 3-7) is red
				indexOut++;
			}
		}
		return(indexOut);
			
	}
}
