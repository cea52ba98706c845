// Stand-in for the agent's CIntegerField: a field holding an integer.
package sun.jvm.hotspot.types;

import sun.jvm.hotspot.debugger.Address;

public class CIntegerField extends Field {
    public CIntegerField(long offset) { super(offset); }

    /**
     * Always 8 bytes; the agent's honours size and sign.
     */
    public long getValue(Address addr) { return addr.getJLongAt(offset); }
}
