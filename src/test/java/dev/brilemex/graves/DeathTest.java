/*
 * Drives player deaths on a Fabric test world and checks what the grave capture produces: the
 * stored grave, its display pieces and anchor, the save file, the chat notices and the killer
 * turned into a guarding grudge. Other cases cover where a grave goes when the death spot is
 * unsafe, when the game's own drops are left alone, how much XP the grave keeps and which killers
 * are refused as grudges. kit and the private helpers give each case a known inventory, so counts
 * such as six stacks and 1395 XP stay fixed.
 */
package dev.brilemex.graves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeathTest {
    @TempDir Path dir;

    /** Armour, shield, hotbar and main stacks, and 30 levels. */
    static void kit(ServerPlayer player) {
        // Slots 36 to 39 are armour, with 39 the helmet and 36 the boots; 40 is the offhand and 0
        // to 8 the hotbar, giving six stacks in all.
        var inv = player.getInventory();
        inv.setItem(39, new ItemStack(Items.DIAMOND_HELMET));
        inv.setItem(36, new ItemStack(Items.DIAMOND_BOOTS));
        inv.setItem(40, new ItemStack(Items.SHIELD));
        inv.setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        inv.setItem(8, new ItemStack(Items.BREAD, 8));
        inv.setItem(20, new ItemStack(Items.TORCH, 48));
        // Level 30 with no progress comes to 1395 experience points by the vanilla formula, the
        // figure the graves report.
        player.experienceLevel = 30;
    }

    @Test
    void deathByAZombieMakesAGraveItGuards() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir)) {
            ServerPlayer steve = world.join("Steve");
            kit(steve);
            // The grave snaps to the centre of the block, so 3.3 and 4.7 become 3.5 and 4.5.
            steve.setPos(3.3, 64, 4.7);
            Mob zombie = world.spawn(EntityTypes.ZOMBIE, 3.5, 64, 6.5);
            TestWorld.kill(steve, zombie);

            assertEquals(1, world.graves().size());
            Grave grave = world.graves().get(0);
            assertEquals(List.of(3.5, 64.0, 4.5), List.of(grave.x, grave.y, grave.z));
            // Forty-one entries, one per inventory slot (36 main, four armour, one offhand), kept
            // by index so each item can return to its own slot.
            assertEquals(41, grave.items.size());
            assertTrue(grave.items.get(39).is(Items.DIAMOND_HELMET) && grave.items.get(36).is(Items.DIAMOND_BOOTS)
                    && grave.items.get(40).is(Items.SHIELD) && grave.items.get(0).is(Items.DIAMOND_SWORD)
                    && grave.items.get(20).is(Items.TORCH) && grave.items.get(8).getCount() == 8);
            assertEquals(1395, grave.xp);
            assertEquals(0, steve.experienceLevel);
            // Nothing is dropped: every stack and all the experience went into the grave.
            assertTrue(world.around(ItemEntity.class, 3, 64, 4).isEmpty());
            assertTrue(world.around(ExperienceOrb.class, 3, 64, 4).isEmpty());

            var pieces = world.around(Display.BlockDisplay.class, 3, 64, 4);
            // Seven block displays carry the piece tag with this grave's id; the grave id is also
            // the anchor entity's UUID.
            assertEquals(7, pieces.stream().filter(d -> d.entityTags().contains(Graves.TAG_PIECE_OF + grave.id)).count());
            assertTrue(pieces.stream().anyMatch(d -> d.getBlockState().getBlock() == Blocks.STAINED_GLASS.lightGray()));
            var anchor = (Interaction) world.level.getEntity(grave.id);
            assertTrue(anchor.entityTags().containsAll(List.of(Graves.TAG_ANCHOR, Graves.TAG_OWNER + steve.getUUID())));
            assertTrue(Files.exists(dir.resolve("world/data/grudge_graves.dat")));
            assertTrue(TestWorld.told(steve).contains("Your grave is at 3 64 4 (Overworld): 6 stacks, 1395 XP."));

            assertEquals("Steve's Grudge", zombie.getName().getString());
            assertTrue(zombie.entityTags().containsAll(List.of(Graves.TAG_GRUDGE,
                    Graves.TAG_OWNER + steve.getUUID(), Graves.TAG_OF_GRAVE + grave.id)));
            // The zombie's base health of 20, raised by the default 0.25 health bonus, gives 25,
            // and current health is filled up to the new maximum.
            assertEquals(25.0, zombie.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
            assertEquals(25f, zombie.getHealth());
            assertTrue(zombie.isPersistenceRequired());
            // The grudge wears a light gray stained glass head as its mark; the last check shows
            // that this glass never drops when it dies.
            assertTrue(zombie.getItemBySlot(EquipmentSlot.HEAD).is(Items.STAINED_GLASS.lightGray()));
            assertEquals(grave.grudge, zombie.getUUID());
            assertTrue(TestWorld.told(steve).contains("The Zombie that killed you stays to guard it."));

            // The glass never drops.
            TestWorld.kill(zombie, world.join("Alex"));
            assertTrue(world.around(ItemEntity.class, 3.5, 64, 6.5).isEmpty());
        }
    }

    @Test
    void theGraveGoesToASafeSpot() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir, "grudge=false")) {
            // In lava: on the first block above the fluid.
            world.level.setBlockAndUpdate(new BlockPos(10, 64, 10), Blocks.LAVA.defaultBlockState());
            world.level.setBlockAndUpdate(new BlockPos(10, 65, 10), Blocks.LAVA.defaultBlockState());
            // Lava at 64 and 65 puts the grave on 66, the first block above the fluid.
            assertEquals(66.0, diedAt(world, "Lava", 10.5, 64.2, 10.5).y);
            // Below the world with no last ground: the column top, else the spawn point.
            assertEquals(List.of(15.5, 64.0, 15.5), xyz(diedAt(world, "Column", 15.5, -140, 15.5)));
            // At x 15.5 the column top is ground at 64; at 100.5 the expected result is the spawn
            // point 0.5 64 0.5 instead.
            assertEquals(List.of(0.5, 64.0, 0.5), xyz(diedAt(world, "Spawn", 100.5, -140, 100.5)));
            // Below the world after standing on ground: that last ground.
            ServerPlayer fell = world.join("Fell");
            fell.setPos(-5.5, 64, 5.5);
            // Twenty ticks standing on ground at -5.5 5.5 record it as the last ground, which wins
            // over the column top and the spawn point below.
            world.tick(20);
            assertEquals(List.of(-5.5, 64.0, 5.5), xyz(diedAt(world, "Fell", 7.5, -140, 7.5)));
        }
    }

    private static Grave diedAt(TestWorld world, String name, double x, double y, double z) {
        // Reuses a player who is already online, so Fell keeps the ground it recorded above.
        ServerPlayer player = world.player(name) != null ? world.player(name) : world.join(name);
        // One bread gives the death something to keep; a death with an empty inventory makes no
        // grave.
        player.getInventory().setItem(0, new ItemStack(Items.BREAD));
        player.setPos(x, y, z);
        TestWorld.kill(player, null);
        // The newest grave is the last one in the store's list.
        return world.graves().get(world.graves().size() - 1);
    }

    private static List<Double> xyz(Grave grave) {
        return List.of(grave.x, grave.y, grave.z);
    }

    @Test
    void nothingToKeepOrGravesOffLeaveDeathToTheGame() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir)) {
            ServerPlayer empty = world.join("Empty");
            TestWorld.kill(empty, null);
            assertTrue(world.graves().isEmpty());
            // An empty player gets no grave and no message.
            assertEquals("", TestWorld.told(empty));

            ServerPlayer ghost = world.join("Ghost");
            // A spectator's death is left to the game, so the kit falls as six item entities.
            ghost.setGameMode(GameType.SPECTATOR);
            kit(ghost);
            TestWorld.kill(ghost, null);
            assertTrue(world.graves().isEmpty());
            assertEquals(6, world.around(ItemEntity.class, 0.5, 64, 0.5).size());
        }
        try (TestWorld world = TestWorld.fabric(dir.resolve("off"), "graves=false")) {
            ServerPlayer steve = world.join("Steve");
            kit(steve);
            TestWorld.kill(steve, null);
            assertTrue(world.graves().isEmpty());
            assertEquals(6, world.around(ItemEntity.class, 0.5, 64, 0.5).size());
            // The game drops at most 100 experience on death: 30 levels times 7 is 210, which is
            // cut to 100.
            assertEquals(100, world.around(ExperienceOrb.class, 0.5, 64, 0.5).get(0).getValue());
        }
    }

    @Test
    void theGraveKeepsItsShareOfTheXp() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir, "keep_xp_percent=50")) {
            ServerPlayer steve = world.join("Steve");
            kit(steve);
            TestWorld.kill(steve, null);
            // Half of 1395 is 697.5, rounded down to 697; the other half is not dropped as orbs.
            assertEquals(697, world.graves().get(0).xp);
            assertTrue(world.around(ExperienceOrb.class, 0.5, 64, 0.5).isEmpty());
        }
        try (TestWorld world = TestWorld.fabric(dir.resolve("none"), "keep_xp_percent=0")) {
            ServerPlayer steve = world.join("Steve");
            kit(steve);
            TestWorld.kill(steve, null);
            // At 0 percent the grave keeps no XP and the vanilla drop of 100 happens.
            assertEquals(0, world.graves().get(0).xp);
            assertEquals(100, world.around(ExperienceOrb.class, 0.5, 64, 0.5).get(0).getValue());
        }
    }

    @Test
    void onlyAFitKillerBecomesAGrudge() throws Exception {
        try (TestWorld world = TestWorld.fabric(dir)) {
            Mob named = world.spawn(EntityTypes.ZOMBIE, 0, 64, 0);
            named.setCustomName(Component.literal("Bob"));
            TamableAnimal wolf = world.spawn(EntityTypes.WOLF, 0, 64, 0);
            wolf.setTame(true, false);
            Mob tired = world.spawn(EntityTypes.ZOMBIE, 0, 64, 0);
            // A mob tagged as having given up may not become a grudge again.
            tired.addTag(Graves.TAG_GAVE_UP);
            ServerPlayer twice = world.join("Twice");
            kit(twice);
            // Twice is first killed by a zombie and respawns after 20 ticks; the later zombie kill
            // is the case that is refused.
            TestWorld.kill(twice, world.spawn(EntityTypes.ZOMBIE, 0, 64, 0));
            world.tick(20);
            twice = world.player("Twice");
            kit(twice);

            // Each pair is a victim and a killer the test expects to be refused: a warden, a
            // custom-named zombie, a tame wolf, a zombie that gave up, and a new zombie killing
            // Twice a second time.
            List<Object[]> cases = List.of(new Object[]{world.join("A"), world.spawn(EntityTypes.WARDEN, 0, 64, 0)},
                    new Object[]{world.join("B"), named}, new Object[]{world.join("C"), wolf},
                    new Object[]{world.join("D"), tired}, new Object[]{twice, world.spawn(EntityTypes.ZOMBIE, 0, 64, 0)});
            for (Object[] c : cases) {
                ServerPlayer victim = (ServerPlayer) c[0];
                kit(victim);
                TestWorld.kill(victim, (Mob) c[1]);
                Grave grave = world.graves().get(world.graves().size() - 1);
                assertFalse(grave.guarded(), victim.getName().getString());
                // A refused killer leaves a free grave, so the notice tells the player how to open
                // it.
                assertTrue(TestWorld.told(victim).contains("Walk into it (or right-click it) to get everything back."));
                assertFalse(((Mob) c[1]).entityTags().contains(Graves.TAG_GRUDGE));
            }
        }
        try (TestWorld world = TestWorld.fabric(dir.resolve("off"), "grudge=false")) {
            ServerPlayer steve = world.join("Steve");
            kit(steve);
            TestWorld.kill(steve, world.spawn(EntityTypes.ZOMBIE, 0, 64, 0));
            assertFalse(world.graves().get(0).guarded());
        }
    }
}
