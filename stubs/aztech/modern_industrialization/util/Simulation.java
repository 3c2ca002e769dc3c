// Stand-in for Modern Industrialization's Simulation: whether a transfer only asks or really happens.
package aztech.modern_industrialization.util;

public enum Simulation {
    SIMULATE,
    ACT;

    public boolean isActing() {
        return this == ACT;
    }
}
