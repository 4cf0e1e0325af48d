/*
 * Starts a test world on each loader in turn and checks the behaviour they share: the default
 * config file is written, a slash-prefixed command is answered, the tick hands out a compass a
 * grave still owes, and a restart reads the grave back as a new object with the same id.
 */
package dev.brilemex.graves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.brilemex.graves.core.GraveConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class LoaderStartTest {
    @TempDir Path dir;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void startsAnswersTicksAndStops(String loader) throws Exception {
        TestWorld world = loader.equals("fabric") ? TestWorld.fabric(dir) : TestWorld.neoForge(dir);
        assertEquals(new GraveConfig().defaultsText(), Files.readString(dir.resolve("config/grudge-graves.properties")));

        ServerPlayer steve = world.join("Steve");
        world.run(steve, "/graves");
        assertEquals("You have no graves.", TestWorld.told(steve));

        // The tick gives the compass a grave still owes.
        Grave grave = new Grave(UUID.randomUUID(), steve.getUUID(), "Steve", Level.OVERWORLD, 3.5, 64, 3.5,
                List.of(new ItemStack(Items.BREAD)), 10, Optional.empty(), "", 0L, true, false);
        GraveStore.add(world.server, grave);
        world.tick(20);
        // The compass goes into the first hotbar slot, which is empty here.
        assertTrue(Graves.isCompassOf(steve.getInventory().getItem(0), grave.id));

        try (TestWorld next = world.restart()) {
            Grave read = next.graves().get(0);
            assertNotSame(grave, read);
            assertEquals(grave.id, read.id);
        }
    }
}
