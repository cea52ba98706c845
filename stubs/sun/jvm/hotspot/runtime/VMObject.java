// Stand-in for the agent's VMObject: an object of the target VM at an address.
package sun.jvm.hotspot.runtime;

import sun.jvm.hotspot.debugger.Address;

public class VMObject {
    protected Address addr;

    public VMObject(Address addr) { this.addr = addr; }
}
