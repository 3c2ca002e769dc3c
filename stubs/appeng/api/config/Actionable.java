// Stand-in for AE2's Actionable: really do it (MODULATE) or only ask (SIMULATE).
package appeng.api.config;

public enum Actionable {
    MODULATE,
    SIMULATE
}
