/*
 * Gives strings as UTF-8 bytes and computes a table-driven 64-bit CRC over bytes. The static block
 * fills 256 entries by shifting each byte value eight times, XORing the polynomial whenever the
 * low bit is set.
 */
package com.aviary.android.feather.headless.utils;

import java.nio.charset.Charset;

public class StringUtils {

	private static final Charset UTF8 = Charset.forName( "UTF-8" );

	/** ECMA-182 polynomial, bit-reversed */
	private static final long POLY64REV = 0xC96C5795D7870F42L;

	private static final long[] CRC_TABLE = new long[256];

	static {
		for ( int i = 0; i < 256; i++ ) {
			long part = i;
			for ( int j = 0; j < 8; j++ ) {
				part = ( part & 1 ) != 0 ? ( part >>> 1 ) ^ POLY64REV : part >>> 1;
			}
			CRC_TABLE[i] = part;
		}
	}

	public static byte[] getBytes( String in ) {
		return in.getBytes( UTF8 );
	}

	/**
	 * 64-bit CRC of the given bytes
	 */
	public static long crc64Long( byte[] buffer ) {
		// The register starts as all ones and is inverted at the end; the index masks the XOR to
		// 0-255, so negative bytes still fit.
		long crc = -1L;
		for ( byte b : buffer ) {
			crc = CRC_TABLE[(int) ( crc ^ b ) & 0xff] ^ ( crc >>> 8 );
		}
		return ~crc;
	}
}
