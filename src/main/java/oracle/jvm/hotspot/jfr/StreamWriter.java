/*
 * Mirrors a native stream-writer object in a target VM through the serviceability agent, copying
 * its buffered bytes into a local file and tracking how far that file has been written. Field
 * handles are resolved from the VM type database when the VM reports initialization, so instances
 * must be created after that because the constructor reads bufPosField. setFilePath must run
 * before any write or seek, since they all use the file it opens. Each write advances streamPos by
 * the bytes it emits, and getCurrentPos adds the not-yet-flushed native buffer count to it.
 */
package oracle.jvm.hotspot.jfr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.Observable;
import java.util.Observer;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.types.AddressField;
import sun.jvm.hotspot.types.CIntegerField;
import sun.jvm.hotspot.types.Field;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

public class StreamWriter extends VMObject
{
    private static AddressField bufferField;
    private static CIntegerField bufferSizeField;
    private static CIntegerField bufPosField;
    private static Field streamPosField;

    static {
        // Resolution waits for the VM-initialized notification, when the type database can be
        // read; the static fields stay null until then.
        VM.registerVMInitializedObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                initialize(VM.getVM().getTypeDataBase());
            }
        });
    }

    private long streamPos;
    private long bufPos;
    private String path;
    private RandomAccessFile out;

    public StreamWriter(Address addr) {
        super(addr);
        // A snapshot of the native _buf_pos taken once; later changes in the target are not seen,
        // and flush_buffer resets only this copy.
        bufPos = bufPosField.getValue(addr);
        // Counts bytes written to the local file, not the native _stream_pos.
        streamPos = 0L;
    }

    private static synchronized void initialize(TypeDataBase db)
    {
        Type type = db.lookupType("streamwriter");
        bufferField = type.getAddressField("_buffer");
        bufferSizeField = type.getCIntegerField("_buffer_size");
        bufPosField = type.getCIntegerField("_buf_pos");
        streamPosField = type.getField("_stream_pos");
    }

    public void setFilePath(String pathName) {
        this.path = pathName;
        try {
            File f = new File(this.path);
            // RandomAccessFile does not truncate, so deleting first keeps stale bytes from an
            // earlier file from surviving past the new end.
            if (f.exists()) {
                f.delete();
            }
            this.out = new RandomAccessFile(this.path, "rwd");
        }
        catch (FileNotFoundException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public long getBufferSize() { return bufferSizeField.getValue(addr); }

    public long getBufferPos() { return bufPos; }

    public long getStreamPos() { return streamPos; }

    /**
     * For example, 100 bytes written locally plus 20 buffered natively gives 120.
     */
    public long getCurrentPos() { return streamPos + bufPos; }

    public void setStreamPos(long pos) { streamPos = pos; }

    public byte[] getBuffer() {
        // Only the first bufPos bytes are copied, read one at a time from target memory.
        int size = (int)getBufferPos();
        Address buf = bufferField.getValue(addr);
        byte[] buffer = new byte[size];
        for (int i = 0; i < size; ++i)
            buffer[i] = buf.getJByteAt(i);
        return buffer;
    }

    public void flush_buffer() {
        byte[] buffer = getBuffer();
        write(buffer);
        // After this, getCurrentPos equals streamPos until a new writer snapshot is taken.
        bufPos = 0;
    }

    public void write(byte[] bytes) {
        try {
            out.write(bytes, 0, bytes.length);
            streamPos += bytes.length;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public void write(boolean b) {
        try {
            out.writeBoolean(b);
            ++streamPos;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public void write(byte b) {
        try {
            out.writeByte(b);
            ++streamPos;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public void write(char c) {
        try {
            // writeChar emits two bytes, high byte first, like writeShort.
            out.writeChar(c);
            streamPos += 2;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public void write(short b) {
        try {
            out.writeShort(b);
            streamPos += 2;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public void write(int b) {
        try {
            out.writeInt(b);
            streamPos += 4;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public void write(long b) {
        try {
            out.writeLong(b);
            streamPos += 8;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    // Writes a 2-byte length prefix followed by the encoded string bytes.
    public void writeString(String str) {
        try {
            // Uses the platform default charset; "abc" in a single-byte charset writes 0x0003 then
            // three bytes, advancing streamPos by 5.
            byte[] bytes = str.getBytes();
            out.writeShort(bytes.length);
            out.write(bytes);
            streamPos += bytes.length + 2;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public void seek(long pos) {
        try {
            out.seek(pos);
            // Sets the position absolutely, so later writes count up from the new offset.
            streamPos = pos;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public void close()
    {
        try {
            // Failures while closing are ignored.
            out.close();
        }
        catch (IOException e)
        {
        }
    }
}
