/*
 * Follows the grudge, the killer mob that guards a grave, through its endings on a Fabric test
 * world: beaten by the owner, killed by someone else or while the owner is offline, tired and then
 * giving up after killing its owner again, held near the grave by the leash, and freed after a
 * minute out of sight. Setups use RecoveryTest.died with a zombie placed four blocks from the
 * grave, and restarts check that the freed state is saved. The last test calls the GrudgeRules
 * decisions directly with fixed distances.
 */
package dev.brilemex.graves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.brilemex.graves.core.GrudgeRules;
import dev.brilemex.graves.core.GrudgeRules.AfterOwnerKilled;
import dev.brilemex.graves.core.GrudgeRules.Leash;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GrudgeTest {
    @TempDir Path dir;

    @Test
    void beatingTheGrudgeGivesTheGraveBackWithItsNotes() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir)) {
            Mob zombie = world.spawn(EntityTypes.ZOMBIE, 3.5, 64, 8.5);
            RecoveryTest.died(world, zombie);
            ServerPlayer steve = world.player("Steve");
            // When the owner beats the grudge, everything comes back at once, with no walk to the
            // grave.
            TestWorld.kill(zombie, steve);

            assertTrue(world.graves().isEmpty());
            var inv = steve.getInventory();
            assertTrue(inv.getItem(39).is(Items.DIAMOND_HELMET) && inv.getItem(0).is(Items.DIAMOND_SWORD));
            // Slot 1 was empty in the kit, so the notes paper lands there.
            ItemStack notes = inv.getItem(1);
            assertTrue(notes.is(Items.PAPER));
            assertEquals("Grudge Notes: Zombie", notes.get(DataComponents.ITEM_NAME).getString());
            assertEquals(Rarity.UNCOMMON, notes.get(DataComponents.RARITY));
            assertEquals("It killed Steve. It did not get to keep anything.",
                    notes.get(DataComponents.LORE).lines().get(0).getString());
            assertTrue(TestWorld.told(steve).contains("Grudge settled. Everything is back where it was."));
        }
    }

    @Test
    void aGrudgeKilledOtherwiseFreesTheGrave() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir)) {
            Mob zombie = world.spawn(EntityTypes.ZOMBIE, 3.5, 64, 8.5);
            Grave grave = RecoveryTest.died(world, zombie);
            // A different player kills it, so the grave stays but opens for its owner.
            TestWorld.kill(zombie, world.join("Alex"));
            assertFalse(grave.guarded());
            assertTrue(TestWorld.told(world.player("Steve")).contains("Your Grudge is gone. The grave is free: walk into it."));

            // The owner offline: freed all the same, and the file says so.
            Mob husk = world.spawn(EntityTypes.HUSK, -3.5, 64, 8.5);
            ServerPlayer kim = world.join("Kim");
            DeathTest.kit(kim);
            TestWorld.kill(kim, husk);
            // Kim respawns and then leaves, so the husk dies while its owner is offline.
            world.tick(20);
            world.server.getPlayerList().remove(world.player("Kim"));
            // A null killer stands for a death with no attacker.
            TestWorld.kill(husk, null);
            try (TestWorld next = world.restart()) {
                assertTrue(next.graves().stream().noneMatch(Grave::guarded));
            }
        }
    }

    @Test
    void killingItsOwnerAgainTiresItThenItGivesUp() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir)) {
            Mob zombie = world.spawn(EntityTypes.ZOMBIE, 3.5, 64, 8.5);
            RecoveryTest.died(world, zombie);

            ServerPlayer steve = world.player("Steve");
            // One bread gives this death something to keep, so it makes a second, unguarded grave.
            steve.getInventory().setItem(3, new ItemStack(Items.BREAD));
            TestWorld.kill(steve, zombie);
            assertTrue(zombie.entityTags().contains(Graves.TAG_FALLS + 1));
            // Tired brings health back from 25 to the zombie's base of 20 and cuts attack damage
            // from 3 to 2.25, three quarters of it.
            assertEquals(20.0, zombie.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
            assertEquals(20f, zombie.getHealth());
            assertEquals(2.25, zombie.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
            assertEquals(ChatFormatting.GRAY, zombie.getName().getStyle().getColor());
            assertTrue(TestWorld.told(steve).contains("Your Grudge is tired: weaker now. One more fall and it gives up."));
            // The first grave stays guarded; the new one is free.
            assertEquals(List.of(true, false), world.graves().stream().map(Grave::guarded).toList());

            world.tick(20);
            steve = world.player("Steve");
            steve.getInventory().setItem(3, new ItemStack(Items.BREAD));
            TestWorld.kill(steve, zombie);
            // Giving up removes every tag but the gave-up one, takes away the name and the glass
            // helmet, and restores attack to 3.
            assertEquals(List.of(Graves.TAG_GAVE_UP), List.copyOf(zombie.entityTags()));
            assertFalse(zombie.hasCustomName());
            assertTrue(zombie.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
            assertEquals(3.0, zombie.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
            assertTrue(world.graves().stream().noneMatch(Grave::guarded));
            assertTrue(TestWorld.told(steve).contains("Your Grudge gave up. The grave is free: walk into it."));
        }
    }

    @Test
    void theLeashKeepsTheGrudgeNearItsGrave() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir)) {
            Mob zombie = world.spawn(EntityTypes.ZOMBIE, 3.5, 64, 8.5);
            Grave grave = RecoveryTest.died(world, zombie);
            ServerPlayer steve = world.player("Steve");

            // Fifteen blocks from the grave with no target is past the walk-back distance but
            // inside the teleport one.
            zombie.setPos(3.5, 64, 4.5 + 15);
            world.tick(20);
            assertEquals(grave.blockPos(), zombie.getNavigation().getTargetPos());

            // The stray path and the target on the owner are both cleared at 20 blocks: the target
            // is dropped and the path points at the grave again.
            zombie.getNavigation().moveTo(0, 0, 0, 1);
            zombie.setTarget(steve);
            zombie.setPos(3.5, 64, 4.5 + 20);
            world.tick(20);
            assertNull(zombie.getTarget());
            assertEquals(grave.blockPos(), zombie.getNavigation().getTargetPos());

            // At 40 blocks it is past the maximum and is teleported exactly onto the grave
            // position.
            zombie.setPos(3.5, 64, 4.5 + 40);
            world.tick(20);
            assertEquals(grave.pos().toString(), zombie.position().toString());
        }
    }

    @Test
    void aGrudgeMissingForAMinuteFreesItsGrave() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir)) {
            Mob zombie = world.spawn(EntityTypes.ZOMBIE, 3.5, 64, 8.5);
            Grave grave = RecoveryTest.died(world, zombie);
            BlockPos away = new BlockPos(100, 64, 100);
            zombie.setPos(100, 64, 100);
            // Marking the chunk unloaded makes the grudge missing; 59 seconds is just under the
            // minute.
            world.level.setChunkLoaded(away, false);
            world.tick(59 * 20);
            // Seen again (and put back at its grave): the count starts over.
            world.level.setChunkLoaded(away, true);
            // One second with the chunk loaded lets the tick see the grudge and reset the count.
            world.tick(20);
            zombie.setPos(100, 64, 100);
            world.level.setChunkLoaded(away, false);
            world.tick(59 * 20);
            assertTrue(grave.guarded());
            // The sixtieth second since it was last seen frees the grave.
            world.tick(20);
            assertFalse(grave.guarded());
            try (TestWorld next = world.restart()) {
                assertFalse(next.graves().get(0).guarded());
            }
        }
    }

    @Test
    void leashAndFallRules() {
        // The arguments are the distance, whether it has a target, then leash, chase and maximum:
        // 33 passes 32, 20 with a target passes 18, 13 without one passes 12, and 15 with a target
        // is within 18.
        assertEquals(Leash.TELEPORT_BACK, GrudgeRules.leash(33, false, 12, 18, 32));
        assertEquals(Leash.DROP_TARGET_AND_WALK_BACK, GrudgeRules.leash(20, true, 12, 18, 32));
        assertEquals(Leash.WALK_BACK, GrudgeRules.leash(13, false, 12, 18, 32));
        assertEquals(Leash.STAY, GrudgeRules.leash(15, true, 12, 18, 32));
        // The argument is the count of earlier falls: none means tired, one means gave up.
        assertEquals(AfterOwnerKilled.TIRED, GrudgeRules.ownerKilled(0));
        assertEquals(AfterOwnerKilled.GAVE_UP, GrudgeRules.ownerKilled(1));
    }
}
