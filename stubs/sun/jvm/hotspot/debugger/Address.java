// Stand-in for the agent's Address: a place in an in-memory image of the target's memory.
package sun.jvm.hotspot.debugger;

import java.nio.ByteBuffer;

public class Address {
    private final ByteBuffer image;
    private final long offset;

    public Address(ByteBuffer image, long offset) {
        this.image = image;
        this.offset = offset;
    }

    public byte getJByteAt(long off) { return image.get((int)(offset + off)); }

    public long getJLongAt(long off) { return image.getLong((int)(offset + off)); }

    // A pointer stored in the image is an offset into the same image.
    public Address getAddressAt(long off) { return new Address(image, getJLongAt(off)); }
}
