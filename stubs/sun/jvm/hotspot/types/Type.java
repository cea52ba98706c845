// Stand-in for the agent's Type: a target type that knows its fields' offsets.
package sun.jvm.hotspot.types;

import java.util.HashMap;
import java.util.Map;

public class Type {
    private final Map<String, Long> offsets = new HashMap<>();

    public Type addField(String name, long offset) {
        offsets.put(name, offset);
        return this;
    }

    private long offsetOf(String name) { return offsets.get(name); }

    public Field getField(String name) { return new Field(offsetOf(name)); }

    public AddressField getAddressField(String name) { return new AddressField(offsetOf(name)); }

    public CIntegerField getCIntegerField(String name) { return new CIntegerField(offsetOf(name)); }
}
