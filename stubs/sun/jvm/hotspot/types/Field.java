// Stand-in for the agent's Field: a field at an offset within its type, holding 8 bytes.
package sun.jvm.hotspot.types;

public class Field {
    protected final long offset;

    public Field(long offset) { this.offset = offset; }
}
