package dev.brilemex.graves;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

/** The scripted demo: a chain of steps, one advanced per client tick, that takes screenshots and
 *  runs checks on the server thread, logged as PASSED/FAILED.
 *
 *  The storyline, each file a demo-NN-x.png in the game directory:
 *  01 grave + zombie guarding it · 02 compass pointing at the grave · 03 guarded grave stays shut ·
 *  04 everything back · 05 free grave in lava · 06 restored by walking in ·
 *  gif-000..100 orbiting the guarded grave.
 *  Afterwards it checks the void grave, the operator's /graves restore and a Grudge that gets
 *  tired and gives up after killing its owner again. */
public final class DemoRecorder {

    /**
     * The chain polls the head step on every client tick until it returns true, so at most one
     * step finishes per tick.
     */
    private interface Step { boolean tick(Minecraft client); } // true = done, move on

    private static final Deque<Step> steps = new ArrayDeque<>();
    /**
     * Tick counter shared by wait() and untilServer(). It is reset only when a step finishes, so
     * each waiting step counts from 0.
     */
    private static int waited;
    private static int ox, oy, oz; // where the player stood when the demo started
    private static final List<String> results = new ArrayList<>();
    private static int passed, failed;
    /**
     * The one check in flight. Only the head step runs, so checks never overlap and one field is
     * enough.
     */
    private static CompletableFuture<Boolean> pending;

    private DemoRecorder() {}

    /**
     * True only when the system property brilemex_graves.demo is "true", ignoring case. Any other
     * value or no property leaves the demo off.
     */
    public static boolean enabled() {
        return Boolean.getBoolean("brilemex_graves.demo");
    }

    /**
     * An empty queue means the demo has finished or was never installed, and every call does
     * nothing.
     */
    public static void tick(Minecraft client) {
        Step step = steps.peek();
        if (step == null) return;
        if (step.tick(client)) {
            steps.poll();
            waited = 0;
        }
    }

    public static void install() {
        // wait until the world is loaded, no overlay is up and the integrated server runs
        steps.add(client -> client.player != null && client.gui.overlay() == null
                && client.getSingleplayerServer() != null);
        steps.add(wait(160));

        // then capture the starting spot
        steps.add(once(client -> {
            BlockPos b = client.player.blockPosition();
            // Later steps read ox/oy/oz when they run, not when they are queued. That is why every
            // coordinate is concatenated inside a lambda: at install() time these are still 0.
            ox = b.getX(); oy = b.getY(); oz = b.getZ();
        }));
        // graves persist with the world: clear the ones left by earlier runs
        check("old graves of earlier runs cleared", server -> {
            // Saved straight away, so the store on disk also starts empty for the later save-file
            // check.
            GraveStore.all(server).clear();
            GraveStore.save(server);
            return true;
        });
        // quiet stage: no weather, fixed time, no other mobs
        for (String c : new String[]{
                "gamerule advance_time false",
                "gamerule advance_weather false",
                "gamerule spawn_mobs false",
                "gamerule immediate_respawn true",
                "gamerule keep_inventory false",
                "gamerule show_death_messages false",
                "effect clear @s",
                "weather clear",
                "time set 13400",
                "difficulty easy",
                "kill @e[type=!player]"}) steps.add(command(c));

        // land to film in: four 10-wide bays of air over a grass floor
        for (int dx = -15; dx <= 15; dx += 10) {
            // dx runs -15, -5, 5, 15, so the bays cover x from ox-15 to ox+24 with z ±15. The copy
            // is needed because the lambda can only capture an effectively final local.
            int x0 = dx;
            steps.add(once(client -> cmd(client, "fill " + (ox + x0) + " " + oy + " " + (oz - 15) + " " + (ox + x0 + 9) + " " + (oy + 12) + " " + (oz + 15) + " minecraft:air")));
            steps.add(once(client -> cmd(client, "fill " + (ox + x0) + " " + (oy - 1) + " " + (oz - 15) + " " + (ox + x0 + 9) + " " + (oy - 1) + " " + (oz + 15) + " minecraft:grass_block")));
        }
        // a 4x4 lava pool for the free grave of scenario 05
        steps.add(once(client -> cmd(client, "fill " + (ox + 8) + " " + (oy - 1) + " " + (oz - 2) + " " + (ox + 11) + " " + (oy - 1) + " " + (oz + 1) + " minecraft:lava")));
        // The spawn point sits 10 blocks away from both the grave spot and the lava pool, which
        // spans x ox+8..ox+11 and z oz-2..oz+1.
        steps.add(once(client -> cmd(client, "spawnpoint @s " + ox + " " + oy + " " + (oz - 10))));
        steps.add(command("gamemode survival @s"));
        steps.add(wait(20));
        kit(true);

        // footage 1: grave guarded by its zombie
        steps.add(once(client -> cmd(client, "tp @s " + (ox + 0.5) + " " + oy + " " + (oz + 0.5) + " 0 0")));
        // Two blocks in front of the player, rotated to face him. NoAI keeps it on the same spot
        // for every frame of the orbit.
        steps.add(once(client -> cmd(client, "summon zombie " + (ox + 0.5) + " " + oy + " " + (oz + 2.5)
                + " {NoAI:1b,PersistenceRequired:1b,Rotation:[180f,0f],Tags:[\"killer\"]}")));
        steps.add(command("gamemode survival @s"));
        steps.add(wait(30));

        check("the player is in survival with no effects (a test world may carry resistance)",
                s -> player(s).gameMode().isSurvival() && player(s).getActiveEffects().isEmpty());

        // lethal hit attributed to the zombie, so it becomes the Grudge
        steps.add(command("kill @e[type=item]")); // clears the ground before the "no items" check
        steps.add(command("kill @e[type=experience_orb]"));
        // The damage source names the zombie as the attacker, which is what ties the death to it.
        steps.add(command("damage @s 1000 minecraft:mob_attack by @e[type=zombie,tag=killer,limit=1]"));
        steps.add(wait(60)); // death and respawn play out

        // checks on the server: the grave, the Grudge, the ground, the compass, the save file
        check("grave made with the items and the XP", server -> {
            var gs = GraveStore.all(server);
            // The loaded kit puts 12 stacks in the inventory, and at least 9 must reach the grave.
            // Thirty levels at 0 points are 1395 XP: 2.5·30² − 40.5·30 + 360.
            return gs.size() == 1 && gs.get(0).stacks() >= 9 && gs.get(0).xp >= 1395;
        });
        check("the zombie is the Grudge: named, +25% health, glass on its head", server -> {
            // A zombie's base max health is 20, so +25% gives 25.0. The tolerance absorbs
            // floating-point error.
            var z = zombie(server);
            return z != null
                    && z.entityTags().contains(Graves.TAG_GRUDGE)
                    && z.hasCustomName()
                    && Math.abs(z.getAttributeValue(Attributes.MAX_HEALTH) - 25.0) < 0.01
                    && z.getItemBySlot(EquipmentSlot.HEAD).is(Items.STAINED_GLASS.lightGray());
        });
        // Searches a box ±20 around the start that takes in every bay, so a drop anywhere in the
        // filmed land fails the check.
        check("no items or XP orbs on the ground", server ->
                server.overworld().getEntities((Entity) null,
                        new AABB(ox - 20, oy - 5, oz - 20, ox + 20, oy + 20, oz + 20),
                        e -> e instanceof ItemEntity
                                || e instanceof ExperienceOrb).isEmpty());
        check("respawned with the grave compass", server -> hasCompass(player(server)));
        check("grave saved to data/grudge_graves.dat", server -> {
            // Dropping the cache makes the store read the file again: the grave must come back from it.
            GraveStore.forget(server);
            return GraveStore.all(server).size() == 1;
        });

        // flight 1: 101 frames orbiting the guarded grave, 1.6° apart, radius 6.2 down to 5.0.
        // Chat cleared: the flight wants no obstructions.
        steps.add(once(client -> client.gui.hud.getChat().clearMessages(false)));
        // The angle runs from 200° to 360° (200 + 100·1.6). The radius shrinks from 6.2 to 5.0
        // (6.2 − 0.012·100). The camera looks at oz+1.5, midway between the grave and the zombie.
        for (int i = 0; i <= 100; i++) {
            double a = Math.toRadians(200 + i * 1.6);
            double r = 6.2 - 0.012 * i;
            int n = i;
            // Locale.ROOT keeps the decimal point a dot, which the command parser needs whatever
            // the system locale.
            steps.add(once(client -> cmd(client, String.format(Locale.ROOT,
                    "tp @s %.3f %.3f %.3f facing %.3f %.3f %.3f",
                    ox + 0.5 + Math.sin(a) * r, oy + 0.3, oz + 1.5 - Math.cos(a) * r,
                    ox + 0.5, oy + 1.0, oz + 1.5))));
            steps.add(wait(1)); // the server's tp needs a tick to reach the client before the grab
            steps.add(shot(String.format("gif-%03d", n)));
        }
        steps.add(wait(10));
        steps.add(shot("01-tumulo-e-rancor"));

        // the compass, seen from a distance
        steps.add(hud(true));
        steps.add(once(client -> cmd(client, "tp @s " + (ox - 6.5) + " " + oy + " " + (oz - 9.5) + " facing " + (ox + 0.5) + " " + (oy + 2) + " " + (oz + 0.5))));
        steps.add(wait(30));
        steps.add(shot("02-bussola"));
        steps.add(once(client -> client.gui.hud.getChat().clearMessages(false)));

        // walking into the guarded grave must not open it while the Grudge lives
        steps.add(once(client -> cmd(client, "tp @s " + (ox + 1.4) + " " + oy + " " + (oz + 0.2) + " facing " + (ox + 0.5) + " " + (oy + 0.7) + " " + (oz + 2.5))));
        steps.add(wait(24));
        steps.add(shot("03-guardado"));
        check("walking into a guarded grave does not open it",
                s -> GraveStore.all(s).size() == 1);

        // the player kills the Grudge
        steps.add(once(client -> cmd(client, "tp @s " + (ox + 0.5) + " " + oy + " " + (oz - 2.5) + " facing " + (ox + 0.5) + " " + (oy + 1) + " " + (oz + 3))));
        steps.add(wait(10));
        // The player is named as the attacker, so the Grudge dies by the owner's hand.
        steps.add(command("damage @e[tag=brilemex_graves.grudge,limit=1] 1000 minecraft:player_attack by @s"));
        steps.add(wait(30));
        check("beating the Grudge opens the grave", s -> GraveStore.all(s).isEmpty());
        check("armor back on, sword back in its slot", s -> {
            var p = player(s);
            return p.getItemBySlot(EquipmentSlot.HEAD).is(Items.DIAMOND_HELMET)
                    && p.getItemBySlot(EquipmentSlot.FEET).is(Items.DIAMOND_BOOTS)
                    && p.getInventory().getItem(0).is(Items.DIAMOND_SWORD)
                    && p.getInventory().getItem(1).is(Items.BOW);
        });
        check("the XP is back (30 levels)", s -> player(s).experienceLevel >= 30);
        // count() counts slots, not items, so the paper must sit in exactly one slot.
        check("the compass is gone, the souvenir is there", s ->
                !hasCompass(player(s)) && count(player(s), Items.PAPER) == 1);
        steps.add(once(client -> client.gui.hud.getChat().clearMessages(false)));
        steps.add(once(client -> client.gui.setScreen(new InventoryScreen(client.player))));
        steps.add(wait(20));
        steps.add(shot("04-tudo-de-volta"));
        steps.add(once(client -> client.gui.setScreen(null)));
        // fresh iron kit for the next death
        kit(false);

        // ── second footage: free grave in the lava ──
        steps.add(once(client -> cmd(client, "tp @s " + (ox + 9.5) + " " + oy + " " + (oz + 0.5))));
        // wait for the grave to appear, at most 600 ticks
        steps.add(untilServer(s -> !GraveStore.all(s).isEmpty(), 600));
        steps.add(wait(40));
        check("lava: a free grave, standing above the lava", s -> {
            var gs = GraveStore.all(s);
            // The grave's block must hold no fluid, meaning it was placed out of the lava and not
            // where the player sank.
            return gs.size() == 1 && !gs.get(0).guarded()
                    && s.overworld().getFluidState(gs.get(0).blockPos()).isEmpty();
        });
        steps.add(hud(false)); // film the world, without the HUD
        steps.add(once(client -> cmd(client, "tp @s " + (ox + 4.5) + " " + (oy + 1) + " " + (oz - 4.5) + " facing " + (ox + 9.5) + " " + (oy + 1) + " " + (oz + 0.5))));
        steps.add(wait(20));
        steps.add(shot("05-tumulo-livre"));

        // turn the lava into glass before walking to the grave; hidden chat too
        steps.add(hud(true));
        steps.add(once(client -> client.gui.hud.getChat().clearMessages(false)));
        steps.add(once(client -> cmd(client, "fill " + (ox + 8) + " " + (oy - 1) + " " + (oz - 2) + " " + (ox + 11) + " " + (oy - 1) + " " + (oz + 1) + " minecraft:glass")));
        // the player's own /graves command
        steps.add(once(client -> client.player.connection.sendCommand("graves")));
        steps.add(wait(10));
        // walk into the grave, if there is one
        steps.add(once(client -> {
            MinecraftServer s = client.getSingleplayerServer();
            // The store is the server's: it is read on the server thread, the client waiting for it.
            Grave g = s.submit(() -> GraveStore.all(s).isEmpty() ? null : GraveStore.all(s).get(0)).join();
            // With no grave there is no teleport, and the check below fails.
            if (g != null) cmd(client, String.format(Locale.ROOT, "tp @s %.2f %.2f %.2f",
                    g.x, g.y, g.z - 0.4));
        }));
        steps.add(wait(24));
        steps.add(shot("06-recuperado")); // the grave opened by walking into it
        check("walking into a free grave gives everything back", s ->
                GraveStore.all(s).isEmpty()
                        && player(s).getItemBySlot(EquipmentSlot.CHEST)
                        .is(Items.IRON_CHESTPLATE));
        kit(false);

        // ── void: stand on ground, then fall out of the world ──
        steps.add(once(client -> cmd(client, "tp @s " + (ox - 5.5) + " " + oy + " " + (oz + 5.5))));
        steps.add(wait(50));
        // This lands 70 blocks below the world's minimum Y, so the player dies in the void.
        steps.add(once(client -> cmd(client, "tp @s " + (ox - 5.5) + " " + (client.level.getMinY() - 70) + " " + (oz + 5.5))));
        steps.add(wait(80));
        check("void: the grave is on the last ground, not in the void", s -> {
            var gs = GraveStore.all(s);
            // The grave must sit at least one block above the minimum Y and within 1.1 blocks in x
            // of the column where the player last stood.
            return gs.size() == 1 && gs.get(0).y >= s.overworld().getMinY() + 1
                    && Math.abs(gs.get(0).x - (ox - 5.5)) < 1.1;
        });
        // an operator restores the grave by command
        steps.add(command("graves restore @s"));
        steps.add(wait(10));
        check("an operator restores the grave with /graves restore", s ->
                GraveStore.all(s).isEmpty()
                        && player(s).getItemBySlot(EquipmentSlot.CHEST)
                        .is(Items.IRON_CHESTPLATE));
        kit(false);

        // ── the same husk kills its owner three times: it tires, then gives up ──
        steps.add(once(client -> cmd(client, "tp @s " + (ox + 0.5) + " " + oy + " " + (oz + 0.5) + " 0 0")));
        steps.add(once(client -> cmd(client, "summon husk " + (ox + 0.5) + " " + oy + " " + (oz + 2.5)
                + " {NoAI:1b,PersistenceRequired:1b,Rotation:[180f,0f],Tags:[\"killer2\"]}")));
        steps.add(wait(20));
        steps.add(command("damage @s 1000 minecraft:mob_attack by @e[type=husk,tag=killer2,limit=1]"));
        steps.add(wait(40));
        // The first death emptied the inventory, so this gives the next death an item to leave
        // behind. The teleport puts that death at a different spot from the first grave.
        steps.add(command("give @s minecraft:bread 1"));
        steps.add(once(client -> cmd(client, "tp @s " + (ox - 3.5) + " " + oy + " " + (oz + 0.5))));
        steps.add(wait(2));
        steps.add(command("damage @s 1000 minecraft:mob_attack by @e[type=husk,tag=killer2,limit=1]"));
        steps.add(wait(40));
        // 20.0 is the husk's base max health, so a value above it would mean the Grudge bonus is
        // still applied.
        check("killed its owner once more: tired (no bonus health), and the new grave is free", s -> {
            Mob h = husk(s);
            var gs = GraveStore.all(s);
            return h != null && h.entityTags().contains(Graves.TAG_FALLS + 1)
                    && Math.abs(h.getAttributeValue(
                    Attributes.MAX_HEALTH) - 20.0) < 0.01
                    && gs.size() == 2 && gs.stream().filter(Grave::guarded).count() == 1;
        });
        steps.add(command("give @s minecraft:bread 1"));
        steps.add(once(client -> cmd(client, "tp @s " + (ox + 4.5) + " " + oy + " " + (oz + 0.5))));
        steps.add(wait(2));
        steps.add(command("damage @s 1000 minecraft:mob_attack by @e[type=husk,tag=killer2,limit=1]"));
        steps.add(wait(40));
        check("twice: it gave up, nothing guards any grave", s -> {
            Mob h = husk(s);
            return h != null && h.entityTags().contains(Graves.TAG_GAVE_UP)
                    && !h.hasCustomName()
                    && GraveStore.all(s).stream().noneMatch(Grave::guarded);
        });

        steps.add(once(client -> {
            // PASSED only when no check failed. The counts cover every check that ran.
            String line = "[grudge-graves-demo] " + (failed == 0 ? "PASSED" : "FAILED") + " " + passed + "/" + (passed + failed);
            GrudgeGraves.LOG.info(line);
            for (String r : results) GrudgeGraves.LOG.info("[grudge-graves-demo]   {}", r);
        }));
        steps.add(wait(20));
        // The wait gives the log lines time to be written before the client shuts down.
        steps.add(once(Minecraft::stop));
    }

    // loaded: diamond gear, 30 levels and extra loot; otherwise iron gear and 5 levels
    private static void kit(boolean loaded) {
        // The inventory and XP are cleared first, and XP is set to 0 points before setting levels,
        // so each death starts from exactly this kit and whole levels.
        steps.add(command("clear @s"));
        steps.add(command("xp set @s 0 points"));
        steps.add(command("xp set @s " + (loaded ? 30 : 5) + " levels"));
        String m = loaded ? "diamond" : "iron";
        steps.add(command("item replace entity @s armor.head with minecraft:" + m + "_helmet"));
        steps.add(command("item replace entity @s armor.chest with minecraft:" + m + "_chestplate"));
        steps.add(command("item replace entity @s armor.legs with minecraft:" + m + "_leggings"));
        steps.add(command("item replace entity @s armor.feet with minecraft:" + m + "_boots"));
        steps.add(command("item replace entity @s hotbar.0 with minecraft:" + m + "_sword"));
        if (loaded) {
            steps.add(command("item replace entity @s hotbar.1 with minecraft:bow"));
            // food, light, wood, ingots, shield: the inventory screenshots must not look empty
            steps.add(command("item replace entity @s hotbar.2 with minecraft:cooked_beef 24"));
            steps.add(command("item replace entity @s hotbar.3 with minecraft:torch 48"));
            steps.add(command("item replace entity @s inventory.4 with minecraft:oak_log 64"));
            steps.add(command("item replace entity @s inventory.10 with minecraft:iron_ingot 17"));
            steps.add(command("item replace entity @s weapon.offhand with minecraft:shield"));
        }
        steps.add(command("item replace entity @s hotbar.8 with minecraft:bread 8"));
        steps.add(wait(10));
    }

    private static ServerPlayer player(MinecraftServer server) {
        // This takes the first online player, the lone singleplayer player. With nobody online,
        // get(0) throws, which inside a check counts as a failure.
        return server.getPlayerList().getPlayers().get(0);
    }

    private static Mob zombie(MinecraftServer server) {
        return first(server, e -> e.getType()
                == EntityTypes.ZOMBIE);
    }

    private static Mob husk(MinecraftServer server) {
        return first(server, e -> e.getType()
                == EntityTypes.HUSK);
    }

    private static Mob first(MinecraftServer server,
                             Predicate<Mob> filter) {
        ServerLevel level = server.overworld();
        // The search box is ±40 horizontally and from 10 below to 30 above the start. A mob
        // outside it is not found.
        List<? extends Mob> found = level.getEntitiesOfClass(
                Mob.class,
                new AABB(ox - 40, oy - 10, oz - 40, ox + 40, oy + 30, oz + 40),
                filter);
        // Returns null when nothing matches, and the first match when several do.
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean hasCompass(ServerPlayer player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            // Only a compass with a lodestone tracker counts, so a plain compass is not taken for
            // the grave compass.
            if (s.is(Items.COMPASS)
                    && s.has(DataComponents.LODESTONE_TRACKER)) return true;
        }
        return false;
    }

    private static int count(ServerPlayer player, Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (player.getInventory().getItem(i).is(item)) n++;
        return n;
    }

    /** Waits until a condition on the server is met, checked every 5 ticks, giving up after max ticks. */
    private static Step untilServer(Predicate<MinecraftServer> test, int max) {
        return client -> {
            // When max ticks are reached the step finishes without passing its test. The server is
            // asked only on every 5th tick.
            if (++waited >= max) return true;
            if (waited % 5 != 0) return false;
            MinecraftServer server = client.getSingleplayerServer();
            try {
                // get() blocks the client thread until the server has run the test. Any exception,
                // including an interrupt or a missing server, counts as "not yet".
                return server.submit(() -> test.test(server)).get();
            } catch (Exception e) {
                return false;
            }
        };
    }

    /** Asynchronous assertion: the check always runs on the server thread (graves, entities, inventories),
     *  and the chain waits for the result while the ticks keep going. */
    private static void check(String name, Predicate<MinecraftServer> test) {
        steps.add(client -> {
            // On the first tick the test is sent to the server and the step stays. Later ticks
            // only poll the future, so the client never blocks.
            if (pending == null) {
                MinecraftServer server = client.getSingleplayerServer();
                pending = server.submit(() -> {
                    try {
                        return test.test(server);
                    } catch (RuntimeException e) {
                        GrudgeGraves.LOG.error("[grudge-graves-demo] check '{}' threw", name, e);
                        return false;
                    }
                });
                return false;
            }
            // join() below cannot block here, and an exception from the test was already turned
            // into false.
            if (!pending.isDone()) return false;
            boolean ok = pending.join();
            pending = null;
            if (ok) passed++; else failed++;
            results.add((ok ? "ok    " : "FAIL  ") + name);
            GrudgeGraves.LOG.info("[grudge-graves-demo] {} {}", ok ? "ok  " : "FAIL", name);
            return true;
        });
    }

    private static void cmd(Minecraft client, String command) {
        client.player.connection.sendCommand(command);
    }

    /** Shows or hides the HUD for the next shots. */
    private static Step hud(boolean visible) {
        return once(client -> {
            // The HUD is toggled only when its current state differs from the one wanted, so
            // calling this twice in a row is harmless.
            if (client.gui.hud.isHidden() == visible) {
                client.gui.hud.toggle();
            }
        });
    }

    private static Step wait(int ticks) {
        // This finishes on the tick where the shared counter reaches ticks, so wait(1) ends on its
        // first tick.
        return client -> ++waited >= ticks;
    }

    private static Step once(Consumer<Minecraft> action) {
        return client -> {
            action.accept(client);
            return true;
        };
    }

    private static Step command(String command) {
        return once(client -> cmd(client, command));
    }

    private static Step shot(String name) {
        // Written as demo-<name>.png in the game directory, from the main render target at scale
        // 1. The message callback is ignored.
        return once(client -> Screenshot.grab(client.gameDirectory, "demo-" + name + ".png",
                client.gameRenderer.mainRenderTarget(), 1, message -> {}));
    }
}
