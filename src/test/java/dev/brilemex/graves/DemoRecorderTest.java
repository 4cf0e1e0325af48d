/*
 * Checks that the Fabric and NeoForge client start entries leave the demo recorder off when its
 * property is not set, and that a tick with no client does not throw.
 */
package dev.brilemex.graves;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;

import host.FabricStart;
import host.NeoForgeStart;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DemoRecorderTest {
    @TempDir Path dir;

    @Test
    void theClientEntriesLeaveTheDemoOffWithoutTheProperty() {
        assertFalse(DemoRecorder.enabled());
        FabricStart.start(dir, true);
        NeoForgeStart.start(dir, true);
        // Installed, its first step would read the client that is not there.
        assertDoesNotThrow(() -> DemoRecorder.tick(null));
    }
}
