/*
 * Tests how a dead player gets a grave back: by walking into it, by right-clicking its anchor,
 * through the compass that points at it, by recovery while its chunk is unloaded, and by saving
 * across restarts. died is the shared setup the other test classes also use; it kills Steve with
 * the kit at a fixed spot and ticks until the respawn and the compass have happened. The last test
 * checks SlotPlan, the step that decides which slot each stored stack returns to.
 */
package dev.brilemex.graves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.brilemex.graves.core.SlotPlan;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecoveryTest {
    @TempDir Path dir;

    /** Steve dies at 3.5 64 4.5 with the kit, to a zombie, and respawns at 0.5 64 0.5. */
    static Grave died(TestWorld world, Mob killer) {
        ServerPlayer steve = world.join("Steve");
        DeathTest.kit(steve);
        steve.setPos(3.5, 64, 4.5);
        // With a null killer the grave is free; a zombie killer makes it guarded by a grudge.
        TestWorld.kill(steve, killer);
        // The respawn takes 20 ticks, and the compass comes on a later check, once a second.
        world.tick(40);
        return world.graves().get(0);
    }

    @Test
    void walkingIntoTheGraveGivesEverythingBack() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir, "grudge=false")) {
            Grave grave = died(world, null);
            ServerPlayer alex = world.join("Alex");
            alex.setPos(3.5, 64, 4.5);
            // Alex stands on the grave for a full second and it stays, so only its owner opens it.
            world.tick(20);
            assertEquals(1, world.graves().size());

            ServerPlayer steve = world.player("Steve");
            // The compass went into slot 0, which the sword had left empty on death.
            assertTrue(Graves.isCompassOf(steve.getInventory().getItem(0), grave.id));
            steve.getInventory().setItem(8, new ItemStack(Items.PAPER));
            // 1.3 across and 1.4 down from the grave centre is still close enough for the walk-in
            // pickup.
            steve.setPos(3.5 + 1.3, 64 - 1.4, 4.5);
            world.tick(10);

            assertTrue(world.graves().isEmpty());
            var inv = steve.getInventory();
            // The sword and the bread take back their slots; the compass and the paper they displaced
            // move on, and the compass is then taken away.
            assertTrue(inv.getItem(39).is(Items.DIAMOND_HELMET) && inv.getItem(0).is(Items.DIAMOND_SWORD)
                    && inv.getItem(8).is(Items.BREAD) && inv.getItem(1).isEmpty() && inv.getItem(2).is(Items.PAPER));
            assertEquals(30, steve.experienceLevel);
            // The anchor shares the grave id, so finding no entity by that id means it was
            // removed.
            assertNull(world.level.getEntity(grave.id));
            assertTrue(world.around(Display.BlockDisplay.class, 3.5, 64, 4.5).isEmpty());
            // The last action bar line holds the recovery summary; six stacks and 1395 XP match
            // the kit.
            assertEquals("Recovered 6 stacks and 1395 XP.", steve.actionBar.get(steve.actionBar.size() - 1).getString());
            try (TestWorld next = world.restart()) {
                // The removal was saved, so a restart finds no grave.
                assertTrue(next.graves().isEmpty());
            }
        }
    }

    @Test
    void aLiveGrudgeKeepsTheGraveShut() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir)) {
            died(world, world.spawn(EntityTypes.ZOMBIE, 3.5, 64, 8.5));
            ServerPlayer steve = world.player("Steve");
            steve.setPos(3.5, 64, 4.5);
            // Five seconds standing on the grave give only two notices, not one per tick.
            world.tick(100);
            assertEquals(1, world.graves().size());
            assertEquals(List.of("Your Grudge guards this grave. Beat it first.",
                    "Your Grudge guards this grave. Beat it first."), steve.actionBar.stream().map(c -> c.getString()).toList());
        }
    }

    @Test
    void rightClickingTheAnchor() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir, "grudge=false")) {
            Grave grave = died(world, null);
            var anchor = (Interaction) world.level.getEntity(grave.id);
            ServerPlayer steve = world.player("Steve");
            ServerPlayer alex = world.join("Alex");

            // A stranger's click succeeds but only names the owner.
            assertSame(InteractionResult.SUCCESS, anchor.interact(alex, InteractionHand.MAIN_HAND, Vec3.atBottomCenterOf(steve.blockPosition())));
            assertEquals("This is Steve's grave.", TestWorld.told(alex));
            // The offhand click is consumed without opening, so the grave stays; the main-hand
            // click below opens it.
            assertSame(InteractionResult.SUCCESS, anchor.interact(steve, InteractionHand.OFF_HAND, null));
            assertEquals(1, world.graves().size());
            anchor.interact(steve, InteractionHand.MAIN_HAND, null);
            assertTrue(world.graves().isEmpty());
            assertTrue(steve.getInventory().getItem(39).is(Items.DIAMOND_HELMET));

            // An anchor with no grave behind it goes; one that is not a grave's is left to the game.
            Interaction orphan = EntityTypes.INTERACTION.create(world.level, null);
            orphan.addTag(Graves.TAG_ANCHOR);
            Interaction plain = EntityTypes.INTERACTION.create(world.level, null);
            world.level.addFreshEntity(orphan);
            world.level.addFreshEntity(plain);
            orphan.interact(steve, InteractionHand.MAIN_HAND, null);
            assertTrue(orphan.isRemoved());
            assertSame(InteractionResult.PASS, plain.interact(steve, InteractionHand.MAIN_HAND, null));
        }
    }

    @Test
    void theCompassIsGivenOnceAndDropsWhenFull() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir, "grudge=false")) {
            Grave grave = died(world, null);
            ServerPlayer steve = world.player("Steve");
            ItemStack compass = steve.getInventory().getItem(0);
            // The lodestone tracker targets the grave's dimension and block.
            assertEquals(grave.globalPos(), compass.get(DataComponents.LODESTONE_TRACKER).target().orElseThrow());
            assertEquals("Grave Compass", compass.get(DataComponents.ITEM_NAME).getString());
            assertEquals("3 64 4 · Overworld", compass.get(DataComponents.LORE).lines().get(0).getString());
            steve.getInventory().setItem(0, ItemStack.EMPTY);
            // The compass is not given again, not even after the restart below, so its given state
            // is saved.
            world.tick(40);
            assertTrue(steve.getInventory().getItem(0).isEmpty());
            try (TestWorld next = world.restart()) {
                ServerPlayer again = next.join("Steve");
                next.tick(40);
                assertTrue(again.getInventory().getItem(0).isEmpty());

                // Filling all 36 main slots leaves no room, so the owed compass drops at the
                // player's feet at the spawn point.
                for (int i = 0; i < 36; i++) again.getInventory().setItem(i, new ItemStack(Items.BOW));
                Grave owed = new Grave(UUID.randomUUID(), again.getUUID(), "Steve", Level.OVERWORLD, 9.5, 64, 9.5,
                        List.of(new ItemStack(Items.BREAD)), 0, Optional.empty(), "", 0L, true, false);
                GraveStore.add(next.server, owed);
                next.tick(20);
                assertTrue(Graves.isCompassOf(next.around(ItemEntity.class, 0.5, 64, 0.5).get(0).getItem(), owed.id));
            }
        }
    }

    @Test
    void aGraveRecoveredOutOfLoadedChunksIsCleanedUpLater() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir, "grudge=false")) {
            Grave grave = died(world, null);
            // Unloading the chunk puts the anchor and displays out of reach during recovery.
            world.level.setChunkLoaded(grave.blockPos(), false);
            Graves.recover(world.player("Steve"), grave, null);
            assertTrue(grave.collected);
            // Recovery marks the grave collected and takes it off the owner's list at once, but
            // the store keeps it until its entities can be removed.
            assertTrue(GraveStore.of(world.server, grave.owner).isEmpty());
            assertEquals(1, world.graves().size());

            world.level.setChunkLoaded(grave.blockPos(), true);
            world.tick(20);
            // With the chunk loaded again, the next tick removes the anchor and pieces and drops
            // the grave.
            assertTrue(world.graves().isEmpty());
            assertNull(world.level.getEntity(grave.id));
            assertTrue(world.around(Display.BlockDisplay.class, 3.5, 64, 4.5).isEmpty());
        }
    }

    @Test
    void gravesLastAcrossRestarts() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir)) {
            Grave grave = died(world, world.spawn(EntityTypes.ZOMBIE, 3.5, 64, 8.5));
            ItemStack note = new ItemStack(Items.PAPER, 3);
            note.set(DataComponents.RARITY, Rarity.UNCOMMON);
            // Puts a compass and an uncommon paper stack into the grave to check that item
            // components survive the save.
            grave.items.set(5, Graves.compass(grave));
            grave.items.set(6, note);
            grave.collected = true;
            GraveStore.save(world.server);
            // Saving writes a temporary file first, and none is left behind.
            assertFalse(Files.exists(dir.resolve("world/data/grudge_graves.dat.tmp")));

            try (TestWorld next = world.restart()) {
                Grave read = next.graves().get(0);
                assertEquals(List.of(grave.owner, grave.ownerName, grave.dimension, grave.xp, grave.grudge,
                                grave.grudgeType, grave.created, grave.compassPending, grave.collected),
                        List.of(read.owner, read.ownerName, read.dimension, read.xp, read.grudge,
                                read.grudgeType, read.created, read.compassPending, read.collected));
                assertEquals(grave.stacks(), read.stacks());
                ItemStack compass = read.items.get(5);
                assertTrue(Graves.isCompassOf(compass, grave.id));
                assertEquals(grave.globalPos(), compass.get(DataComponents.LODESTONE_TRACKER).target().orElseThrow());
                assertEquals("3 64 4 · Overworld", compass.get(DataComponents.LORE).lines().get(0).getString());
                assertEquals("Grave Compass", compass.get(DataComponents.ITEM_NAME).getString());
                assertEquals(Rarity.UNCOMMON, read.items.get(6).get(DataComponents.RARITY));
                assertEquals(3, read.items.get(6).getCount());
                assertTrue(read.items.get(39).is(Items.DIAMOND_HELMET));
            }
        }
        // An unreadable file is logged and the world still loads; the next save keeps it aside.
        Files.writeString(dir.resolve("world/data/grudge_graves.dat"), "not a grave file");
        try (TestWorld world = TestWorld.fabric(dir)) {
            assertTrue(world.graves().isEmpty());
            // The first death saves, and the bad file is moved to the unreadable name rather than
            // overwritten.
            died(world, world.spawn(EntityTypes.ZOMBIE, 3.5, 64, 8.5));
            assertEquals("not a grave file", Files.readString(dir.resolve("world/data/grudge_graves.dat.unreadable")));
        }
    }

    @Test
    void slotPlanPutsEachStackBackOrSpillsIt() {
        // Grave slots 0, 2 and 3 hold stacks and slot 1 holds none, so slot 1 gets no move.
        // Against the three-entry second array, slots 0 and 2 return to their own index with a
        // flag equal to that array's entry (true and false), and slot 3 has no entry there, so it
        // gets -1 and spills.
        assertEquals(List.of(new SlotPlan.Move(0, 0, true), new SlotPlan.Move(2, 2, false), new SlotPlan.Move(3, -1, false)),
                SlotPlan.plan(new boolean[]{true, false, true, true}, new boolean[]{true, true, false}));
    }
}
