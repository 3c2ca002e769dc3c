// Stand-in for Modern Industrialization's CableTier: the cable tiers, lowest first.
package aztech.modern_industrialization.api.energy;

public enum CableTier {
    LV,
    MV,
    HV,
    EV,
    SUPERCONDUCTOR
}
