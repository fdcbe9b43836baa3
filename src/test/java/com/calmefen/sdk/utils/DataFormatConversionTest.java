/*
 * Checks that DataFormatConversion.writeWord lays out an int as a two-byte little-endian word, low
 * byte first.
 */
package com.calmefen.sdk.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataFormatConversionTest {

	@Test
	public void palabraEnOrdenLittleEndian() {
		assertArrayEquals(new byte[]{0x34, 0x12}, DataFormatConversion.writeWord(0x1234));
		// 0x100FF keeps only its low 16 bits, 0x00FF, so the 0x1 above them is dropped.
		assertArrayEquals(new byte[]{(byte) 0xFF, 0x00}, DataFormatConversion.writeWord(0x100FF));
	}
}
