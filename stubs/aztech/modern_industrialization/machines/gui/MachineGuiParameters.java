// Stand-in for Modern Industrialization's MachineGuiParameters: the layout a machine screen uses; the stand-in draws no screen, so it holds nothing.
package aztech.modern_industrialization.machines.gui;

public record MachineGuiParameters() {
}
