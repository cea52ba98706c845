// Stand-in for the agent's AddressField: a field holding a pointer into the target's memory.
package sun.jvm.hotspot.types;

import sun.jvm.hotspot.debugger.Address;

public class AddressField extends Field {
    public AddressField(long offset) { super(offset); }

    public Address getValue(Address addr) { return addr.getAddressAt(offset); }
}
