package priravia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class is used to scan binary files.  It is used to recover the title of
 * an album, given its persistent ID, from a binary file that was loaded
 * before.
 */
public final class BinaryFileScanner extends Object
{
	/**
	 * Loads the binary file into a byte buffer.
	 *
	 * @param	file	    pointer to the file that is to be loaded
	 */
	public static void loadFile(File file)
	{
		// Forget the file loaded before.
		fileBytes = null;
		// Determine the size of the file.
		int length = (int) file.length();
		// An empty file leaves fileBytes null, so extractString returns null. A missing file also
		// has length 0.
		if(length == 0)
			return;
		// Allocate a buffer of the correct size.
		fileBytes = new byte[length];

		int totalBytesRead = 0;
		FileInputStream is = null;
		try
		{
			// Open the input stream associated with the file.
			is = new FileInputStream(file);
			while(totalBytesRead != length)
			{
				// Read the file into the buffer.  The while-loop is necessary
				// because a single InputStream.read operation can read fewer
				// bytes than requested.
				int bytesRead = is.read(fileBytes, totalBytesRead, length - totalBytesRead);
				if(bytesRead > 0)
					totalBytesRead = totalBytesRead + bytesRead;
				// read returns -1 at end of stream. Stopping on any non-positive count means a
				// file that shrank after its length was taken cannot loop forever.
				if(bytesRead <= 0)
					break;
			}			
		}
		catch(FileNotFoundException e)
		{
			// Any failure to load leaves fileBytes null, so extractString never scans a partial
			// buffer.
			e.printStackTrace();
			fileBytes = null;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			fileBytes = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			fileBytes = null;
		}
		finally
		{
			// Close the InputStream.
			if(is != null)
			{
				// A failed close is ignored because the bytes have already been read.
				try
				{
				is.close();
				} catch(IOException e) {}
			}
		}
		
		
	}
	
	/**
	 * This method extracts the title of the album with the given Persistent ID.
	 *
	 * @param	persistentID	    persistent ID of the album
	 * @return the extracted album title, or null if it cannot be found
	 */
	public static String extractString(String persistentID)
	{
		// Make sure the file was loaded.
		if(fileBytes == null)
			return null;
		// Parse the persistent album ID, so we can look it up in the binary
		// file.
		int parsedID;
		try
		{
			// Only decimal input is accepted, with an optional leading minus sign. Anything else,
			// including null, gives a null title.
			parsedID = Integer.parseInt(persistentID);
		} catch(Exception e) {
			// This happens when persistentID is not a valid number.
			return null;
		}
		// Re-encode the parsed persistent album ID to a byte buffer.  It is
		// encoded as a 64-bit number.
		byte[] albumID;
		// The ID is stored as 4 big-endian bytes followed by 4 zero bytes. For example, 258
		// becomes 00 00 01 02 00 00 00 00. A negative ID is written in two's complement.
		albumID = new byte[8];
		albumID[0] = (byte) (parsedID >>> 24);
		albumID[1] = (byte) (parsedID >> 16);
		albumID[2] = (byte) (parsedID >> 8);
		albumID[3] = (byte) (parsedID);
		albumID[4] = 0;
		albumID[5] = 0;
		albumID[6] = 0;
		albumID[7] = 0;

		// Scan the binary file to find the encoded album ID.
		boolean found;
		int foundPosition;
		found = false;
		foundPosition = -1;
		int i, k;
		// The scan stops at the first match, so the earliest occurrence in the file wins.
		for(i = 0; i < fileBytes.length - albumID.length; i++)
		{
			found = true;
			for(k = 0; k < albumID.length; k++)
			{
				if(fileBytes[i + k] != albumID[k])
				{
					found = false;
					break;
				}
			}
			// When the album ID was found, store it's location in the
			// foundPosition variable.
			if(found == true)
			{
				foundPosition = i;
				break;
			}
		}

		// Album ID was not found at all!
		if(foundPosition == -1)
			return null;

		// Album ID was found; skip the two strings that follow the found
		// position, each preceded by its 16-bit length.  The string after
		// them is the title of the album.
		int secondString;
		// Each string's big-endian 16-bit length sits in the two bytes just before it. For an ID
		// at p, the first length is at p+58 and its string starts at p+60. If that length is 10,
		// the next length is at p+80 and the next string starts at p+82.
		int titlePosition;
		int titleLength;
		// Skip 60 bytes beyond the found position
		i = foundPosition + 60;
		// Skip the first string
		i = i + readUnsignedShort(fileBytes, i - 2) + 12;
		// Skip the second string to find the start of the title
		secondString = i + readUnsignedShort(fileBytes, i - 2) + 12;
		// Extract the length of the title
		titlePosition = secondString;
		titleLength = readUnsignedShort(fileBytes, titlePosition - 2);
		String title;
		// The last byte of the stored length is not taken into the title. A length of 0 or an
		// out-of-range position throws here and yields null. Bytes are decoded with the platform
		// default charset.
		try
		{
			// Translate the location and length to a Java string.
			title = new String(fileBytes, secondString, titleLength - 1);
		} catch(Exception e) {
			title = null;
		}
		// Return the extracted album title.
		return title;
	}

	/**
	 * Reads in a 16-bit value from the buffer.
	 *
	 * @param	data	    the buffer to read from.
	 * @param	offset	    the offset in the buffer at which to start
	 * 			    reading.
	 * @return the 16-bit value read from the buffer.
	 */
	private static final int readUnsignedShort(byte[] data, int offset)
	{
		// Masking with 0xff stops the sign of a byte from spreading into the int, so the result is
		// in 0..65535.
		int byte1 = data[offset] & 0xff;
		int byte2 = data[offset + 1] & 0xff;
		return (byte1 << 8) + byte2;
	}

	/**
	 * Buffer containing the complete binary file.
	 */
	private static byte[] fileBytes = null;
}
