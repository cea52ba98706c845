// Plays the host's part over the stand-in in stubs/, then runs the jobs. Usage: Example TEXT PATH
import java.io.File;
import java.nio.ByteBuffer;

import oracle.jvm.hotspot.jfr.StreamWriter;
import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

public class Example {
    public static void main(String[] args) {
        // The streamwriter at 0; its buffer at 32, 16 bytes larger than the text that fills it.
        byte[] text = args[0].getBytes();
        ByteBuffer image = ByteBuffer.allocate(48 + text.length);
        // Header longs in type-database order: buffer pointer 32, buffer size 16 + n, fill level
        // n, stream position 0; then the n text bytes fill the buffer.
        image.putLong(32).putLong(16 + text.length).putLong(text.length).putLong(0).put(text);
        TypeDataBase db = new TypeDataBase();
        db.addType("streamwriter", new Type().addField("_buffer", 0).addField("_buffer_size", 8)
                .addField("_buf_pos", 16).addField("_stream_pos", 24));
        VM.initialize(db);

        StreamWriter w = new StreamWriter(new Address(image, 0));
        System.out.println("buffer size " + w.getBufferSize() + ", fill level " + w.getBufferPos());
        w.setFilePath(args[1]);
        w.write(0L); // the length, patched below
        w.writeString(args[0]);
        // For "ab", stream is 12 (8-byte length, 2-byte count, 2 bytes) and current adds the fill
        // level 2, giving 14.
        System.out.println("current " + w.getCurrentPos() + ", stream " + w.getStreamPos());
        // Flushing first makes the stream position the real end. The later seek(end) restores it,
        // since writes after a seek count on from the sought position.
        w.flush_buffer();
        long end = w.getStreamPos();
        w.seek(0);
        w.write(end);
        w.seek(end);
        w.close();
        // Both should agree, 14 for "ab".
        System.out.println("stream " + w.getStreamPos() + ", file length " + new File(args[1]).length());
    }
}
