package crypto.winternitz;

import org.bouncycastle.crypto.Digest;

/**
 * Completes Winternitz signature hash chains and hashes the chain ends into one value.
 */
public class Winternitz 
{
	private Digest digest;
	/**
	 * Block width in bits; a block value runs from 0 to 2^w - 1.
	 */
	private int w; // bits per signature block
	
	/**
	 * Constructor
	 * @param digest hash function of the chains
	 * @param w bits per signature block
	 */
	public Winternitz(Digest digest, int w) 
	{
		this.w = w;
		this.digest = digest;
	}

	/**
	 * Completes the hash chains of a signature over the given data
	 * @param indexedData indexed data
	 * @param sig signature
	 * @return the computed top hash or null if signature is the wrong length
	 */
	public byte[] compute(
			byte[] indexedData,
			byte[] sig) 
	{
		int outLen = digest.getDigestSize();
		byte[] result = new byte[outLen];
		
		int m = 8 * outLen;
		digest.update(indexedData, 0, indexedData.length);
		
		outLen = digest.getDigestSize();
		byte[] S = new byte[outLen];
		digest.doFinal(S, 0);

		// Example, with a 32-byte digest and w = 4: m = 256, l1 = 64 message blocks, l2 =
		// ceilLog2(1025) = 11 checksum bits, 3 checksum blocks, t = 67, and a 2144-byte signature.
		int l1 = (m + w - 1) / w;
		int l2 = ceilLog2((l1 << w) + 1);

		int n = outLen;
		int t = l1 + ((l2 + w - 1) / w);

		// sig must equal signatureLength(); any other length returns null before any chain is
		// hashed.
		if (t * n != sig.length) 
		{
			// signature length does not match
			return null;
		}

		// signature blocks after completing their hash chains
		byte[] retsig = new byte[t*n]; 		

		// For w of 1, 2, 4 or 8, each byte holds whole blocks, read from its least significant
		// bits up.
		if(8%w == 0) 
		{
			int k = 8/w; 			// blocks per byte
			int mask = (1<<w) - 1; 	// we need mask to filter lowest w bits

			int off = 0;
			int off2 = 0;
			
			int S_insert = 0;
			
			byte[] u_i = new byte[n];
			int d0 = 0; 				// sum of the message block values
			
			for(; off < S.length; ++off) 
			{
				for(int j = 0; j < k; ++j) 
				{ 
					int d0i = S[off] & mask;
					d0 += d0i;
					S_insert = off2 * n;
					
					System.arraycopy(sig, S_insert, u_i, 0, n); 
					
					// A block of value d is hashed mask - d more times. A block equal to mask is
					// copied unchanged.
					for(int i = d0i; i < mask; ++i) 
					{
						digest.update(u_i, 0, u_i.length);
						u_i = new byte[digest.getDigestSize()];
						digest.doFinal(u_i, 0);
					}
					System.arraycopy(u_i, 0, retsig, S_insert, n); 
					// Shifts S in place, so this loop consumes S.
					S[off]>>>=w;
					++off2;
				}
			}

			// checksum blocks
			int c = (l1<<w) - d0;
			// The checksum is (l1 << w) minus the sum of block values, split into w-bit blocks,
			// low bits first.
			for(int i = 0; i < l2; i += w) 
			{
				int ci = c & mask;
				S_insert = off2 * n;

				System.arraycopy(sig, S_insert, u_i, 0, n); 

				for(; ci < mask; ++ci) 
				{
					digest.update(u_i, 0, u_i.length);
					u_i = new byte[digest.getDigestSize()];
					digest.doFinal(u_i, 0);
				}
				System.arraycopy(u_i, 0, retsig, S_insert, n); 
				c = c>>>w;
				++off2;
			}
		} 
		else if(w < 8) 
		{
			// For w of 3, 5, 6 or 7, w bytes are read little-endian into one long, which holds
			// exactly 8 blocks.
			int k = outLen/w;
			int mask = (1<<w) - 1; 	// 000...11
			int off = 0;
			int off2 = 0;
			int d0 = 0;

			int S_insert = 0;
			byte[] u_i = new byte[n];
			
			long d_loop;
			for(int i=0; i<k; ++i) 
			{
				d_loop = 0;

				// w bytes give 8 blocks of w bits
				for(int j = 0; j < w; ++j) 
				{
					d_loop ^= ((long) (S[off] & 0xff)) << (j<<3);
					++off;
				}
				for(int j = 0; j < 8; ++j) 
				{ 
					int d0i = (int) (d_loop & mask);
					d0 += d0i;
					S_insert = off2 * n;
					
					System.arraycopy(sig, S_insert, u_i, 0, n); 
					
					for(int idi = d0i; idi < mask; ++idi) 
					{
						digest.update(u_i, 0, u_i.length);
						u_i = new byte[digest.getDigestSize()];
						digest.doFinal(u_i, 0);
					}
					System.arraycopy(u_i, 0, retsig, S_insert, n); 
					d_loop = d_loop>>>w;
					++off2;
				}
			}

			// remaining bytes of the message digest
			int modulo = outLen%w;
			d_loop = 0;

			// Handles the digest bytes left over after the whole groups of w bytes.
			for(int j = 0; j < modulo; ++j) 
			{
				d_loop ^= ((long) (S[off] & 0xff)) << (j<<3);
				++off;
			}

			for(int j = 0; j < modulo<<3; j += w) 
			{ 
				int d0i = (int) (d_loop & mask);
				d0 += d0i;
				S_insert = off2 * n;
				
				System.arraycopy(sig, S_insert, u_i, 0, n); 
				for(int id0 = d0i; id0 < mask; ++id0) 
				{
					digest.update(u_i, 0, u_i.length);
					u_i = new byte[digest.getDigestSize()];
					digest.doFinal(u_i, 0);
				}
				System.arraycopy(u_i, 0, retsig, S_insert, n); 
				d_loop = d_loop>>>w;
				++off2;
			}

			// checksum blocks
			int c = (l1<<w) - d0;
			for(int i = 0; i < l2; i += w) 
			{
				int ci = c & mask;
				S_insert = off2 * n;

				System.arraycopy(sig, S_insert, u_i, 0, n); 

				for(; ci < mask; ++ci) 
				{
					digest.update(u_i, 0, u_i.length);
					u_i = new byte[digest.getDigestSize()];
					digest.doFinal(u_i, 0);
				}
				System.arraycopy(u_i, 0, retsig, S_insert, n); 
				c = c>>>w;
				++off2;
			}
		} 
		else if(w < 57) 
		{
			// For larger w, a block starts at bit i and may straddle bytes. The bytes up to the
			// one holding bit i + w - 1 are gathered little-endian, then shifted by the bit offset
			// within the first byte.
			int k = m - w;
			int mask = (1<<w) - 1;
			int d0 = 0;

			int off = 0;
			int off2 = 0;

			int nf = 0;		
			int S_insert = 0;
			byte[] u_i = new byte[n];
			
			long d_loop = 0;
			
			int i=0;
			while(i <= k) 
			{
				off = i>>>3;
				int deplace = i % 8;
				
				i+=w;
				int last = (i+7)>>> 3;
				
				nf = 0;
				d_loop = 0;

				while(off < last) 
				{
					d_loop ^= ((long) (S[off] & 0xff))<<(nf<<3);
					++off;
					++nf;
				}

				long d0i = (d_loop>>>deplace) & mask; 

				d0 += d0i;
				S_insert = off2 * n;
				
				System.arraycopy(sig, S_insert, u_i, 0, n); 
				for(; d0i < mask; ++d0i) 
				{
					digest.update(u_i, 0, u_i.length);
					u_i = new byte[digest.getDigestSize()];
					digest.doFinal(u_i, 0);
				}
				System.arraycopy(u_i, 0, retsig, S_insert, n); 
				++off2;
			}
			
			// remaining bits of the message digest
			off=i>>>3;
			// Leftover bits at the end of the digest form one shorter block.
			if(off < outLen)
			{
				int deplace = i % 8;
			
				nf = 0;
				d_loop = 0;

				while(off < outLen) 
				{
					d_loop ^= ((long) (S[off] & 0xff))<<(nf<<3);
					++off;
					++nf;
				}

				long d0i = (d_loop>>>deplace) & mask;

				d0 += d0i;
				S_insert = off2 * n;

				System.arraycopy(sig, S_insert, u_i, 0, n); 
				for(; d0i < mask; ++d0i) 
				{
					digest.update(u_i, 0, u_i.length);
					u_i = new byte[digest.getDigestSize()];
					digest.doFinal(u_i, 0);
				}
				System.arraycopy(u_i, 0, retsig, S_insert, n); 
				++off2;
			}

			// checksum blocks
			int c = (l1<<w) - d0;
			for(int j = 0; j < l2; j += w) 
			{
				long ci = c & mask;
				S_insert = off2 * n;

				System.arraycopy(sig, S_insert, u_i, 0, n); 

				for(; ci < mask; ++ci) 
				{
					digest.update(u_i, 0, u_i.length);
					u_i = new byte[digest.getDigestSize()];
					digest.doFinal(u_i, 0);
				}
				System.arraycopy(u_i, 0, retsig, S_insert, n); 
				c = c>>>w;
				++off2;
			}
		}

		byte[] C = new byte[digest.getDigestSize()];
		// The result is the digest of all t completed chain ends, in order. doFinal leaves the
		// digest reset for the next call.
		digest.update(retsig, 0, t*n);
		digest.doFinal(result, 0);
	   
		return result;
	}

	/**
	 * Same as ByteUtils.ceilLog2: returns the smallest r >= 1 with 2^r >= x.
	 */
	public int ceilLog2(int x) 
	{
		int res = 1;
		int k = 2;

		while(k < x) 
		{
			k = k<<1;
			res++;
		}

		return res;
	}

	/**
	 * Calculates the length of the winternitz signature
	 * @return the length of the signature
	 */
	public int signatureLength() 
	{
		int n = digest.getDigestSize();					//hash length 
		int m = 8 * n;								//length of the message digest in bits
		int l1 = (m + w -1)/w;								//dimension of the message fragment (l_1)
		int l2 = ceilLog2((l1 << w) + 1) ;		//dimension of the checksum fragment (l_2)

		// This is the same t * n that compute requires of sig.
		return n * (l1 + ((l2 + w - 1)/w)); 				//total sig length 
	}
}
