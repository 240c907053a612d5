/*
 * Exercises ByteTools packing. Each insert writes a value at an offset and returns the offset just
 * past it. Each get reads back from an offset and gives a default when the read would pass the
 * array's end.
 */
package com.bf.sgs.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteToolsTest {
	@Test
	public void packedValuesReadBackAndOutOfRangeReadsGiveDefaults() {
		byte[] pack = new byte[40];
		int offset = ByteTools.insertIntToPack(-123456, pack, 0);
		offset = ByteTools.insertShortToPack((short) 0x1234, pack, offset);
		offset = ByteTools.insertLongToPack(0x0102030405060708L, pack, offset);
		offset = ByteTools.insertShortArray(new short[]{-2, 300}, pack, offset);
		// The offsets trace as follows: the int takes 0 to 4, the short 4 to 6, the long 6 to 14
		// and the two shorts 14 to 18. The 10-byte string field then ends at 28.
		assertEquals(18, offset);
		assertEquals(28, ByteTools.insertStringToPack("三国", 10, pack, offset));

		assertEquals(-123456, ByteTools.getIntFromPack(pack, 0));
		assertEquals(-123456, ByteTools.readInt(pack, 0));
		// The low byte 0x34 sits first, so shorts are stored little-endian.
		assertEquals(0x34, pack[4]);
		assertEquals((short) 0x1234, ByteTools.getShortFromPack(pack, 4));
		assertEquals(0x0102030405060708L, ByteTools.getLongFromPack(pack, 6));
		assertArrayEquals(new short[]{-2, 300}, ByteTools.getShortArrayFromPack(new short[2], pack, 14, (byte) 2));
		assertEquals("三国", ByteTools.getStringFromPack(pack, 10, 18));

		// Reading 4 bytes at 38, 2 at 39 or 8 at 36 each passes the 40-byte end, so the defaults
		// come back. The same holds for the bool at 40 and the 10-byte string at 35.
		assertEquals(0, ByteTools.getIntFromPack(pack, 38));
		assertEquals(0, ByteTools.getShortFromPack(pack, 39));
		assertEquals(0L, ByteTools.getLongFromPack(pack, 36));
		assertEquals(false, ByteTools.getBoolFromPack(pack, 40));
		assertEquals("", ByteTools.getStringFromPack(pack, 10, 35));
	}

	@Test
	public void aStringLongerThanItsFieldIsCutToTheField() {
		byte[] pack = new byte[8];
		ByteTools.insertIntToPack(7, pack, 4);
		// The field is 4 bytes and each of these characters takes two bytes here, so only two of
		// them fit. The int written at offset 4 stays 7, so the write stops at the field's end.
		assertEquals(4, ByteTools.insertStringToPack("诸葛亮", 4, pack, 0));
		assertEquals("诸葛", ByteTools.getStringFromPack(pack, 4, 0));
		assertEquals(7, ByteTools.getIntFromPack(pack, 4));
	}
}
