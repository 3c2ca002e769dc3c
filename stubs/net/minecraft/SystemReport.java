// Stand-in for Minecraft's SystemReport: named report details; the virtual-memory section is skipped as the mod's SystemReportMixin makes it.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import oshi.hardware.VirtualMemory;

public class SystemReport {
    private final Map<String, String> details = new LinkedHashMap<>();

    public void setDetail(String name, String value) {
        details.put(name, value);
    }

    // The mixin cancels this at its head, so no virtual-memory detail is ever written.
    public void putVirtualMemory(VirtualMemory memory) {
    }

    public String toLineSeparatedString() {
        StringBuilder text = new StringBuilder();
        details.forEach((name, value) -> text.append(name).append(": ").append(value).append('\n'));
        return text.toString();
    }
}
