// Stand-in for Mekanism's Action: really do it or only ask.
package mekanism.api;

public enum Action {
    EXECUTE,
    SIMULATE
}
