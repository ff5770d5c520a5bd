/*
 * Holds the fields of a frame header and turns them into one little-endian byte array: a 52-byte
 * fixed block followed by the UTF-8 name and metadata. create fills only sequence, type and count,
 * leaving the other numbers zero and both strings empty.
 */
package com.tapsdk.tapad.internal.runtime;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * 以 "DRAF" 魔数开头、小端序列化的帧头。
 */
public final class FrameHeader {
    private static final byte[] MAGIC = new byte[]{'D', 'R', 'A', 'F'};
    private static final short VERSION = 1;
    /**
     * Sum of the fixed fields in write order: magic, version, type, a zero pad byte, sequence,
     * count, rank, slot, both times and the two length prefixes, 52 bytes in total.
     */
    private static final int FIXED_SIZE = 4 + 2 + 1 + 1 + 8 + 4 + 4 + 4 + 8 + 8 + 4 + 4;

    public final int type;
    public final long sequence;
    public final int count;
    public final int rank;
    public final int slot;
    public final long startTime;
    public final long endTime;
    public final String name;
    public final String metadata;

    public FrameHeader(int type, long sequence, int count, int rank, int slot, long startTime, long endTime, String name, String metadata) {
        this.type = type;
        this.sequence = sequence;
        // Negative counts are stored as 0.
        this.count = Math.max(0, count);
        this.rank = rank;
        this.slot = slot;
        this.startTime = startTime;
        this.endTime = endTime;
        this.name = name;
        this.metadata = metadata;
    }

    public static FrameHeader create(long sequence, int type, int count) {
        return new FrameHeader(type, sequence, count, 0, 0, 0L, 0L, "", "");
    }

    public final byte[] toBytes() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] metadataBytes = metadata.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(FIXED_SIZE + nameBytes.length + metadataBytes.length)
                .order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(MAGIC).putShort(VERSION);
        // Only the low 8 bits of type are written, so a type of 300 is stored as 44.
        buffer.put((byte) type).put((byte) 0);
        buffer.putLong(sequence).putInt(count).putInt(rank).putInt(slot);
        buffer.putLong(startTime).putLong(endTime);
        // The prefixes are UTF-8 byte counts, so name "ab" with empty metadata gives 52 + 2 = 54
        // bytes in all.
        buffer.putInt(nameBytes.length).putInt(metadataBytes.length);
        buffer.put(nameBytes).put(metadataBytes);
        return buffer.array();
    }
}
