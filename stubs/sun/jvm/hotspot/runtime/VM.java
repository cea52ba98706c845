// Stand-in for the agent's VM: the target VM, set up by the host with its type database.
package sun.jvm.hotspot.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import sun.jvm.hotspot.types.TypeDataBase;

public class VM {
    private static final List<Observer> observers = new ArrayList<>();
    private static VM soleVM;
    private final TypeDataBase db;

    private VM(TypeDataBase db) { this.db = db; }

    public static void initialize(TypeDataBase db) {
        // Calling again replaces the VM; the agent's throws.
        soleVM = new VM(db);
        for (Observer o : observers)
            o.update(null, null);
    }

    public static void registerVMInitializedObserver(Observer o) {
        observers.add(o);
        if (soleVM != null)
            o.update(null, null);
    }

    public static VM getVM() { return soleVM; }

    public TypeDataBase getTypeDataBase() { return db; }
}
