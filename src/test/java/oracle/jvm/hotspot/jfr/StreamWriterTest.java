/*
 * Tests StreamWriter against an in-memory image of a target streamwriter object. Each test builds
 * the image and type database through target, writes through the writer to target/test.bin, and
 * checks the bytes read back by written() along with the positions the writer reports.
 */
package oracle.jvm.hotspot.jfr;

import static org.junit.Assert.*;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

public class StreamWriterTest {
    private final File file = new File("target/test.bin");

    // A streamwriter at 0 whose buffer, at 32, holds size bytes, the given ones filled; opened on file.
    private StreamWriter target(int size, byte... filled) {
        // The image holds four 8-byte fields at offsets 0, 8, 16 and 24 (buffer pointer, size,
        // fill level, stream position), then the buffer at 32. If filled is longer than size, put
        // overflows.
        ByteBuffer image = ByteBuffer.allocate(32 + size);
        image.putLong(32).putLong(size).putLong(filled.length).putLong(0).put(filled);
        TypeDataBase db = new TypeDataBase();
        db.addType("streamwriter", new Type().addField("_buffer", 0).addField("_buffer_size", 8)
                .addField("_buf_pos", 16).addField("_stream_pos", 24));
        // Each call replaces the single VM, so each test starts from its own type database.
        VM.initialize(db);
        StreamWriter w = new StreamWriter(new Address(image, 0));
        w.setFilePath(file.getPath());
        return w;
    }

    private byte[] written() throws Exception { return Files.readAllBytes(file.toPath()); }

    @Test
    public void mirrorsTargetFillLevelAndBuffer() {
        StreamWriter w = target(8, (byte)1, (byte)2, (byte)3);
        assertEquals(8, w.getBufferSize());
        assertEquals(3, w.getBufferPos());
        assertArrayEquals(new byte[] {1, 2, 3}, w.getBuffer());
    }

    @Test
    public void setFilePathLeavesNoOldBytes() throws Exception {
        // Ten stale bytes are written first, so the one-byte result shows that opening the path
        // drops the old contents.
        Files.write(file.toPath(), new byte[10]);
        StreamWriter w = target(0);
        w.write((byte)7);
        w.close();
        assertArrayEquals(new byte[] {7}, written());
    }

    @Test
    public void writesBigEndianAndCountsBytes() throws Exception {
        StreamWriter w = target(0);
        w.write(true);
        w.write('A');
        w.write((short)3);
        w.write(4);
        w.write(5L);
        w.write(new byte[] {6});
        w.writeString("hé");
        w.close();
        byte[] text = "hé".getBytes();
        // The 20 fixed bytes are 1 boolean, 2 char, 2 short, 4 int, 8 long, 1 array byte and a
        // 2-byte string length.
        ByteBuffer expected = ByteBuffer.allocate(20 + text.length).put((byte)1).putChar('A')
                .putShort((short)3).putInt(4).putLong(5).put((byte)6).putShort((short)text.length).put(text);
        assertArrayEquals(expected.array(), written());
        assertEquals(expected.capacity(), w.getStreamPos());
    }

    @Test
    public void flushWritesFilledPartOfTargetBuffer() throws Exception {
        StreamWriter w = target(8, (byte)1, (byte)2, (byte)3);
        w.flush_buffer();
        w.close();
        assertArrayEquals(new byte[] {1, 2, 3}, written());
        assertEquals(3, w.getStreamPos());
        assertEquals(w.getStreamPos(), w.getCurrentPos());
    }

    @Test
    public void seekOverwritesAndCountsOnFromPos() throws Exception {
        StreamWriter w = target(32, new byte[24]);
        w.setStreamPos(100);
        // The current position is the stream position plus the target's fill level: 100 + 24 =
        // 124.
        assertEquals(124, w.getCurrentPos());
        w.write(1);
        w.write(2);
        // After seek(0), the write overwrites the first int and counting resumes from 0, giving 4.
        // The 24 buffered bytes never reach the file because the buffer is not flushed.
        w.seek(0);
        w.write(7);
        assertEquals(4, w.getStreamPos());
        w.close();
        assertArrayEquals(new byte[] {0, 0, 0, 7, 0, 0, 0, 2}, written());
    }

    @Test
    public void failedOpenOrWriteThrows() {
        StreamWriter w = target(0);
        w.write(1);
        w.close();
        assertThrows(UncheckedIOException.class, () -> w.write(new byte[2]));
        // The failed write after close leaves the count at 4.
        assertEquals(4, w.getStreamPos());
        assertThrows(UncheckedIOException.class, () -> w.setFilePath("target/none/x.bin"));
    }
}
