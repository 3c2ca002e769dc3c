/*
 * Cancels SystemReport.putVirtualMemory at its head, so the report never fills in the virtual
 * memory data.
 */
package com.jalbevio.neotechendgame.mixin;

import net.minecraft.SystemReport;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import oshi.hardware.VirtualMemory;

@Mixin(SystemReport.class)
public abstract class SystemReportMixin {
    @Inject(method = "putVirtualMemory", at = @At("HEAD"), cancellable = true)
    private void neotechendgame$skipBrokenWindowsPagingFileQuery(VirtualMemory memory, CallbackInfo callbackInfo) {
        // The cancel is unconditional and applies on every operating system, not only when the
        // query would fail.
        callbackInfo.cancel();
    }
}
