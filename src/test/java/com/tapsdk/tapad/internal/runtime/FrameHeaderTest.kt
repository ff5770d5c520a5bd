/*
 * Checks FrameHeader's byte layout by reading the serialized array back through a little-endian
 * ByteBuffer at fixed offsets.
 */
package com.tapsdk.tapad.internal.runtime

import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class FrameHeaderTest {

    private fun le(bytes: ByteArray) = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)

    @Test
    fun createPutsSequenceBeforeTypeAndSerializesTheFixedHeader() {
        // create(7, 3, 2) must give 52 bytes, with 3 at byte 6, sequence 7 as a long at offset 8,
        // and the last argument as an int at offset 16.
        val bytes = FrameHeader.create(7L, 3, 2).toBytes()

        assertEquals(52, bytes.size)
        assertEquals(3, bytes[6].toInt())
        assertEquals(7L, le(bytes).getLong(8))
        assertEquals(2, le(bytes).getInt(16))
    }

    @Test
    fun toBytesWritesMagicLittleEndianFieldsLowTypeBitsAndUtf8Lengths() {
        // 0x1FF is passed as the type so the test can check that bytes 6 and 7 come out as FF 00,
        // meaning only the low byte is kept.
        val header = FrameHeader(0x1FF, 0x0102030405060708L, -5, 9, 10, 11L, 12L, "ab", "é")
        val bytes = header.toBytes()
        val buffer = le(bytes)

        // This constructor leaves count at 0, and offset 16 is checked to hold that 0.
        assertEquals(0, header.count)
        assertArrayEquals("DRAF".toByteArray(), bytes.copyOfRange(0, 4))
        assertArrayEquals(byteArrayOf(1, 0), bytes.copyOfRange(4, 6))
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0), bytes.copyOfRange(6, 8))
        assertArrayEquals(byteArrayOf(8, 7, 6, 5, 4, 3, 2, 1), bytes.copyOfRange(8, 16))
        assertEquals(0, buffer.getInt(16))
        assertEquals(9, buffer.getInt(20))
        assertEquals(10, buffer.getInt(24))
        assertEquals(11L, buffer.getLong(28))
        assertEquals(12L, buffer.getLong(36))
        // Lengths are UTF-8 byte counts: "ab" is 2 bytes and "é" is 2 bytes. The 52-byte fixed
        // part plus 4 string bytes gives 56.
        assertEquals(2, buffer.getInt(44))
        assertEquals(2, buffer.getInt(48))
        assertEquals(56, bytes.size)
        assertEquals("abé", String(bytes.copyOfRange(52, 56), Charsets.UTF_8))
    }
}
