// Stand-in for Modern Industrialization's EnergyComponent: the EU buffer of a machine or hatch.
package aztech.modern_industrialization.machines.components;

import aztech.modern_industrialization.util.Simulation;

public class EnergyComponent {
    private final long capacity;
    private long storedEu;

    public EnergyComponent(long capacity) {
        this.capacity = capacity;
    }

    public long getEu() {
        return storedEu;
    }

    public long getCapacity() {
        return capacity;
    }

    // Returns how much EU fits (and, when acting, was added).
    public long insertEu(long max, Simulation simulation) {
        long inserted = Math.max(0L, Math.min(max, capacity - storedEu));
        if (simulation.isActing()) {
            storedEu += inserted;
        }
        return inserted;
    }

    // Returns how much EU is available (and, when acting, was removed).
    public long consumeEu(long max, Simulation simulation) {
        long consumed = Math.max(0L, Math.min(max, storedEu));
        if (simulation.isActing()) {
            storedEu -= consumed;
        }
        return consumed;
    }
}
