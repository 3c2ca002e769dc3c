// Stand-in for Mekanism's AutomationType: who moves the contents (a pipe, the machine itself, a player).
package mekanism.api;

public enum AutomationType {
    EXTERNAL,
    INTERNAL,
    MANUAL
}
