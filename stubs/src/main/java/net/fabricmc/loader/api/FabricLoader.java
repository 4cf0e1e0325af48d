// Stand-in for Fabric Loader's FabricLoader: the running loader, which gives the config folder.
package net.fabricmc.loader.api;

import host.Loader;

import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return (FabricLoader) Loader.current;
    }

    Path getConfigDir();
}
