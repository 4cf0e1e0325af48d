/*
 * Runs the /graves commands on a NeoForge test world and checks the chat lines they write, then
 * checks how the config parser clamps, defaults and normalises values. Chat lists are cleared
 * before a command so each assertion sees only that command's replies. The death setups come from
 * RecoveryTest.died, which leaves Steve with one six-stack, 1395 XP grave at 3 64 4.
 */
package dev.brilemex.graves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.brilemex.graves.core.GraveConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    @TempDir Path dir;

    /**
     * Turns each message into plain text so tests compare wording only; colour is checked
     * separately on the Component itself.
     */
    private static List<String> lines(List<Component> messages) {
        return messages.stream().map(Component::getString).toList();
    }

    @Test
    void gravesListsTheCallersOwnGraves() throws Exception {
        try (TestWorld world = TestWorld.neoForge(dir)) {
            RecoveryTest.died(world, world.spawn(EntityTypes.ZOMBIE, 3.5, 64, 8.5));
            ServerPlayer steve = world.player("Steve");
            // Clears the death notice and compass messages that died left in the chat, so the list
            // below holds only the command's reply.
            steve.chat.clear();
            world.run(steve, "graves");
            assertEquals(List.of("#1 3 64 4 (Overworld) · 6 stacks · 1395 XP · guarded by zombie"), lines(steve.chat));
            assertEquals(ChatFormatting.RED, steve.chat.get(0).getStyle().getColor());

            ServerPlayer alex = world.join("Alex");
            world.run(alex, "graves");
            assertEquals(List.of("You have no graves."), lines(alex.chat));

            // Runs from the server console source, which has no player, so the player-only command
            // answers with the vanilla error instead.
            world.server.getCommands().performPrefixedCommand(world.server.createCommandSourceStack(), "graves");
            assertEquals(List.of("A player is required to run this command here"), lines(world.server.console));
        }
    }

    @Test
    void gravesAllNeedsThePermission() throws Exception {
        // With grudge=false the grave has no guard, so the listing below ends in "free" rather
        // than "guarded by".
        try (TestWorld world = TestWorld.neoForge(dir, "grudge=false")) {
            ServerPlayer op = world.join("Op");
            world.run(op, "graves all");
            assertEquals(List.of("No graves on this server."), lines(op.chat));

            RecoveryTest.died(world, null);
            op.chat.clear();
            world.run(op, "graves all");
            assertEquals(List.of("#1 Steve · 3 64 4 (Overworld) · 6 stacks · 1395 XP · free"), lines(op.chat));

            // Joined without operator rights, the guest cannot see the subcommand at all, so the
            // dispatcher reports an unknown command rather than a permission message.
            ServerPlayer guest = world.join("Guest", false);
            world.run(guest, "graves all");
            assertEquals(List.of("Unknown or incomplete command"), lines(guest.chat));
        }
    }

    @Test
    void gravesRestoreGivesTheNewestGraveBack() throws Exception {
        try (TestWorld world = TestWorld.neoForge(dir, "grudge=false")) {
            RecoveryTest.died(world, null);
            ServerPlayer steve = world.player("Steve");
            steve.chat.clear();
            // Restore empties the grave list and brings the level back to 30, the level the kit
            // set before death.
            world.run(steve, "graves restore @s");
            assertTrue(world.graves().isEmpty());
            assertEquals(30, steve.experienceLevel);
            world.run(steve, "graves restore Steve");
            world.run(steve, "graves restore Nobody");
            // The second reply is an error shown in red; the third is the vanilla message for a
            // player selector that matches nobody.
            assertEquals(List.of("Restored the newest grave of Steve", "Steve has no graves.", "No player was found"),
                    lines(steve.chat));
            assertEquals(ChatFormatting.RED, steve.chat.get(1).getStyle().getColor());
        }
    }

    @Test
    void gravesReloadReadsTheConfigAgain() throws Exception {
        try (TestWorld world = TestWorld.neoForge(dir)) {
            ServerPlayer steve = world.join("Steve");
            // Overwrites the file the world wrote at start; nothing changes until reload runs, and
            // afterwards the death below drops its items on the ground at the player's spot
            // instead of making a grave.
            Files.writeString(dir.resolve("config/grudge-graves.properties"), "graves=false");
            world.run(steve, "graves reload");
            assertEquals("Grudge Graves: config reloaded", TestWorld.told(steve));
            DeathTest.kit(steve);
            TestWorld.kill(steve, null);
            assertTrue(world.graves().isEmpty());
            assertFalse(world.around(ItemEntity.class, 0.5, 64, 0.5).isEmpty());
        }
    }

    @Test
    void configParseRules() {
        // Worked cases: Off and 0 read as false, YES as true, an unknown word like maybe leaves
        // grudge on, a comma decimal 0,5 reads as 0.5, 50.9 truncates to 50, and blacklist entries
        // are trimmed, blanks are dropped and a bare name is lowercased with the minecraft
        // namespace added.
        GraveConfig c = GraveConfig.parse(String.join("\n", "graves=Off", "grudge=maybe", "beam=0", "grave_compass=YES",
                "grudge_health_bonus=0,5", "grudge_leash=40", "grudge_chase=10", "grudge_leash_max=NaN",
                "keep_xp_percent=50.9", "grudge_blacklist= Zombie , ,modded:thing"));
        assertEquals(List.of(false, true, false, true), List.of(c.graves, c.grudge, c.beam, c.graveCompass));
        assertEquals(0.5, c.grudgeHealthBonus);
        // A chase of 10 and a NaN maximum both end at 40, the leash value, so neither distance is
        // left below the leash.
        assertEquals(List.of(40.0, 40.0, 40.0), List.of(c.leash, c.chase, c.leashMax));
        assertEquals(50, c.keepXpPercent);
        assertEquals(List.of("minecraft:zombie", "modded:thing"), c.grudgeBlacklist);

        GraveConfig d = GraveConfig.parse("grudge_leash=1\ngrudge_chase=Infinity\ngrudge_leash_max=500\nkeep_xp_percent=-3\ngrudge_health_bonus=x");
        // Out-of-range and unreadable values: 1 rises to 2, Infinity and x fall back to 18 and
        // 0.25, 500 is cut to 128, and -3 becomes 0.
        assertEquals(List.of(2.0, 18.0, 128.0, 0.25), List.of(d.leash, d.chase, d.leashMax, d.grudgeHealthBonus));
        assertEquals(0, d.keepXpPercent);
    }

    @Test
    void loadingNeverThrows(@TempDir Path config) throws Exception {
        // Puts a directory where the config file should be, so reading it fails; load must still
        // return the defaults.
        Files.createDirectories(config.resolve(GraveConfig.FILE));
        assertEquals(new GraveConfig().defaultsText(), GraveConfig.load(config).defaultsText());
    }
}
