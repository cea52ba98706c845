// Stand-in for the agent's TypeDataBase: the named types of the target, filled by the host.
package sun.jvm.hotspot.types;

import java.util.HashMap;
import java.util.Map;

public class TypeDataBase {
    private final Map<String, Type> types = new HashMap<>();

    public void addType(String name, Type type) { types.put(name, type); }

    /**
     * Unknown names give null; the agent's throws.
     */
    public Type lookupType(String name) { return types.get(name); }
}
