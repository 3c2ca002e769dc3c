// Stand-in for FML's FMLPaths: the config folder, chosen by the start or a test.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR(Path.of("config"));

    private Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path;
    }

    public void set(Path path) {
        this.path = path;
    }
}
