package crypto.winternitz;

/**
 * interprets bytes in little endian
 */
public class ByteUtils 
{
	/**
	 * converts first four bytes to an integer
	 * @param bytes array containing the bytes
	 * @return int as little endian interpretation of the first four bytes of the input
	 */
	public int readInt(byte[] bytes) 
	{
		int res = 0;

		// Needs at least four bytes. Example: {0x01, 0x02, 0x00, 0x00} gives 0x0201, or 513. A
		// last byte of 0x80 or more gives a negative int.
		res |= (bytes[0] & 0xff);
		res |= (bytes[1] & 0xff) << 8;
		res |= (bytes[2] & 0xff) << 16;
		res |= (bytes[3] & 0xff) << 24;

		return res;
	}

	/**
	 * converts four bytes starting at an offset to an integer
	 * @param bytes array containing the bytes
	 * @param offset index of the first byte
	 * @return int as little endian interpretation of the four bytes at the offset
	 */
	public int readIntAt(byte[] bytes, int offset) 
	{
		int res = 0;

		// Indexes offset through offset + 3 must lie inside the array.
		res |= (bytes[offset] & 0xff);
		res |= (bytes[offset + 1] & 0xff) << 8;
		res |= (bytes[offset + 2] & 0xff) << 16;
		res |= (bytes[offset + 3] & 0xff) << 24;

		return res;
	}

	/**
	 * copies the elements from an array of elements into one bytearray, in the order of the elements in the array
	 * @param array the array of byte elements to concatenate
	 * @return the concatenated bytearray
	 */
	public byte[] concat(byte[][] array) 
	{
		// The result is sized from the first element, so the array must be non-empty and every
		// element exactly as long as the first.
		byte[] result = new byte[array.length * array[0].length];
		int pos = 0;

		for(int i=0; i<array.length; i++) 
		{
			System.arraycopy(array[i], 0, result, pos, array[i].length);
			pos += array[i].length;
		}

		return result;
	}

	/**
	 * @param x some positive number 
	 * @return the smallest integer <i>r &gt;= 1</i> with <i>2^r &gt;= x</i>
	 */
	public int ceilLog2(int x)
	{
		int res = 1;
		int k = 2;

		// Example: x = 5 doubles k to 4 then 8, giving 3. Any x of 2 or less gives 1.
		while(k < x) 
		{
			k = k<<1;
			res++;
		}

		return res;
	}

	/**
	 * Converts an integer to four bytes in little endian format
	 * @param x the integer
	 * @return the integer as four bytes little endian
	 */
	public byte[] toBytesLE(int x) 
	{
		byte[] res = new byte[4];

		// The shift is signed, but each byte is masked, so -1 gives four 0xFF bytes.
		res[0] = (byte) (x & 0xff);
		res[1] = (byte) ((x >> 8)  & 0xff);
		res[2] = (byte) ((x >> 16) & 0xff);
		res[3] = (byte) ((x >> 24) & 0xff);

		return res;
	}

	/**
	 * Prints the elements of an array of bytes
	 * @param s an optional additional string to mark the output
	 * @param arr an array of bytes
	 */
	public void printBytes(String s, byte[] arr)
	{
		System.out.println(s);
		int i=0;
		for(int j =0; j<arr.length; j++)
		{
			System.out.println(i+ "; "+arr[j]);
			i++;
		}
	}

	/**
	 * Prints the elements of a two-dimensional array of bytes
	 * @param s an optional additional string to mark the output
	 * @param arr a two-dimensional array of bytes
	 */
	public void printBytes2D(String s, byte[][] arr)
	{
		System.out.println(s);
		int i=0;
		for(int j =0; j<arr.length; j++)
		{
			// Assumes every row is as long as the first.
			for(int k = 0; k < arr[0].length; k++)
			{
				System.out.println(i+ "; "+arr[j][k]);
				i++;
			}
		}
	}

	/**
	 * calculates whether a number is a power of two
	 * @param a integer
	 * @return true if a is a power of 2
	 */
	public boolean isPowerOfTwo(int a)
	{
		int i = 1;

		while(i < a) 
		{
			i = i<<1;
		}

		// Returns false for zero and negatives, and true for 1.
		return( i == a );
	}
}
