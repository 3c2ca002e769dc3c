// Stand-in for Minecraft's EntityDataSerializers: the serializers this mod uses for synced entity data.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() { };

    private EntityDataSerializers() {
    }
}
