/*
 * Stores a dying player's inventory and kept XP as a Grave at a chosen spot, can turn the killing
 * mob into a tagged, strengthened Grudge that guards it, and hands everything back when the owner
 * reaches the grave or beats that Grudge. onDie records the fatal damage and routes deaths: a
 * Grudge killing its owner goes to tire, and a Grudge's own death goes to grudgeDied. capture
 * builds the grave and calls makeGrudge. tick drives the periodic passes: touch every 10 calls,
 * then ground tracking, guards, compasses and cleanup every 20. Grudge state lives in entity tags
 * (owner, grave id, fall count), while lastGround, missingGuard, saidGuarded and the last death
 * record live only in static memory that forget clears. Every recovery goes through recover, which
 * ends in finish, either removing the grave or marking it collected for cleanup.
 */
package dev.brilemex.graves;

import dev.brilemex.graves.core.GraveConfig;
import dev.brilemex.graves.core.GrudgeRules;
import dev.brilemex.graves.core.SafeSpot;
import dev.brilemex.graves.core.SlotPlan;
import dev.brilemex.graves.core.XpMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

// A dead player's inventory and part of their XP go into a grave. The mob
// that killed them may stay as its Grudge and guard it until beaten.
public final class Graves {

    public static final String TAG_ANCHOR = "brilemex_graves.grave";
    public static final String TAG_PIECE = "brilemex_graves.piece";
    public static final String TAG_PIECE_OF = "brilemex_graves.piece.";
    /** Marks a mob as a Grudge. */
    public static final String TAG_GRUDGE = "brilemex_graves.grudge";
    /** Prefix of the tag naming the owner's UUID. */
    public static final String TAG_OWNER = "brilemex_graves.owner.";
    /** The grave this Grudge guards. */
    public static final String TAG_OF_GRAVE = "brilemex_graves.of.";
    /** How many times the owner has been killed by this Grudge, kept as a tag so it survives a restart. */
    public static final String TAG_FALLS = "brilemex_graves.falls.";
    /** It gave up. It can never become a Grudge again. */
    public static final String TAG_GAVE_UP = "brilemex_graves.gave_up";
    /** The glass helmet was put on by us. */
    public static final String TAG_HELMET = "brilemex_graves.helmet";

    /**
     * Custom data key under which compass writes the grave id and isCompassOf reads it back.
     */
    static final String COMPASS_KEY = "brilemex_graves_grave";

    /**
     * Horizontal reach in blocks for touch; it is compared squared, so the limit is 1.96.
     */
    static final double TOUCH = 1.4;

    // Last ground position per player, and how many checks in a row a
    // Grudge was not found.
    private static final Map<UUID, GlobalPos> lastGround = new HashMap<>();
    /**
     * Keyed by grave id, not by player; an entry goes when the Grudge is found alive or the grave
     * is freed.
     */
    private static final Map<UUID, Integer> missingGuard = new HashMap<>();

    /**
     * Counts calls to tick; it drives the 10- and 20-call schedules and sayGuarded's cooldown.
     */
    private static int tick;

    private Graves() {}

    /**
     * Reads the current config on each call, so changes take effect on the next use.
     */
    private static GraveConfig cfg() {
        return GrudgeGraves.config();
    }

    static void forget() {
        // Drops the per-player and per-grave memory and the last death record; the tick counter
        // and the Cairn lookup are kept.
        lastGround.clear();
        missingGuard.clear();
        saidGuarded.clear();
        fatalSource = null;
        fatalVictim = null;
    }

    /**
     * Deaths on a client level return at once. For a player this only records the damage, and it
     * calls tire when the killer carries both the Grudge tag and this player's owner tag. The
     * return keeps players out of the mob branch below, where a mob with the Grudge tag goes to
     * grudgeDied.
     */
    public static void onDie(LivingEntity entity, DamageSource damage) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        if (entity instanceof ServerPlayer player) {
            // Recorded so makeGrudge can use this exact source when capture runs for the same
            // player; it stays until the next player death or forget.
            fatalSource = damage;
            fatalVictim = player.getUUID();
            // Killed by their own Grudge: it tires, or gives up.
            if (damage.getEntity() instanceof Mob g
                    && g.entityTags().contains(TAG_GRUDGE)
                    && g.entityTags().contains(TAG_OWNER + player.getUUID())) {
                tire(level, g, player);
            }
            return;
        }

        if (entity instanceof Mob m && m.entityTags().contains(TAG_GRUDGE)) {
            grudgeDied(level, m, damage);
        }
    }

    // ---------------------------------------------------------------------
    // Graves
    // ---------------------------------------------------------------------

    public static void capture(ServerPlayer player) {
        // The steps run in a fixed order: snapshot, empty check, spot, anchor, clearing, Grave,
        // Grudge, store, messages. The empty check returns before anything is cleared, so a player
        // with nothing to keep loses nothing to a grave.
        var config = cfg();
        if (!config.graves || player.isSpectator() || worldCairnActive()) return;
        ServerLevel level = player.level();
        Inventory inv = player.getInventory();

        List<ItemStack> items = new ArrayList<>();
        int stacks = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            // Every slot is copied, empties included, so each list index stays the inventory slot
            // it came from; give later hands these indices to SlotPlan as stored positions.
            items.add(stack.copy());
            if (!stack.isEmpty()) stacks++;
        }
        // XpMath turns level and progress into total points and keeps the configured percent of
        // them; only that share goes into the grave.
        int total = XpMath.totalPoints(player.experienceLevel, player.experienceProgress);
        int xp = XpMath.kept(total, config.keepXpPercent);

        // With no stacks and no kept XP, no grave, anchor or Grudge is made.
        if (stacks == 0 && xp == 0) return;

        Vec3 spot = spot(level, player);

        // The anchor's UUID becomes the grave's id; without one a random id is used.
        Interaction anchor = Visuals.build(level, spot, config.beam);
        // A grave with a random id has no anchor that clicked can look up, so it can only be
        // recovered by walking into it or by beating its Grudge.
        UUID id = anchor != null ? anchor.getUUID() : UUID.randomUUID();

        // Everything goes into the grave, armor included.
        for (int i = 0; i < inv.getContainerSize(); i++) inv.setItem(i, ItemStack.EMPTY);

        // XP is cleared only when some of it is kept in the grave.
        if (config.keepXpPercent > 0) {
            player.experienceLevel = 0;
            player.experienceProgress = 0f;
            player.totalExperience = 0;
        }

        // The grave starts unguarded and not collected, with the Grudge fields unset;
        // compassPending takes the graveCompass setting, and the compasses pass delivers the
        // compass once the owner is alive again.
        Grave grave = new Grave(id, player.getUUID(), player.getName().getString(),
                level.dimension(), spot.x, spot.y, spot.z,
                items, xp, Optional.empty(), "",
                System.currentTimeMillis(),
                config.graveCompass,
                false);

        if (anchor != null) anchor.addTag(TAG_OWNER + player.getUUID());

        // Runs before the grave is stored, so the Grudge id and type that makeGrudge writes onto
        // this Grave object are part of what GraveStore keeps.
        Mob grudge = makeGrudge(level, player, grave);

        GraveStore.add(level.getServer(), grave);

        // Coordinates are floored to block numbers: a grave at x -3.5 is reported as -4.
        player.sendSystemMessage(Component.translatableWithFallback(
                        "brilemex_graves.died",
                        "Your grave is at %s %s %s (%s): %s stacks, %s XP.",
                        (int) Math.floor(spot.x), (int) Math.floor(spot.y), (int) Math.floor(spot.z),
                        dimensionName(level.dimension()), stacks, xp)
                .withStyle(ChatFormatting.GRAY));
        if (grudge != null) {
            player.sendSystemMessage(Component.translatableWithFallback(
                            "brilemex_graves.died.grudge",
                            "The %s that killed you stays to guard it. Beat it yourself and everything comes back to your hands.",
                            grudge.getType().getDescription())
                    .withStyle(ChatFormatting.RED));
        } else {
            player.sendSystemMessage(Component.translatableWithFallback(
                            "brilemex_graves.died.free",
                            "Walk into it (or right-click it) to get everything back.")
                    .withStyle(ChatFormatting.GRAY));
        }

        // The guard suffix names the Grudge's entity type only when one was made.
        GrudgeGraves.LOG.info("[grudge-graves] {} died: grave {} at {} {} with {} stack(s) and {} XP{}",
                player.getName().getString(), id, level.dimension().identifier(), spot, stacks, xp,
                grudge == null ? "" : ", guarded by " + grave.grudgeType);
    }

    // The world mod's Cairn handles deaths while it is installed, unless the
    // vitralmundo.cairn property is "false". Whether it is installed is looked
    // up once; the property is read on every call.
    private static Boolean worldCairn;

    static boolean worldCairnActive() {
        if (worldCairn == null) {
            boolean present;
            try {
                // Passing false skips static initialisation; only whether the class resolves
                // matters. A LinkageError also counts as absent, so a class that is present but
                // cannot be linked does not switch graves off.
                Class.forName("dev.brilemex.mundo.sistemas.Cairn", false, Graves.class.getClassLoader());
                present = true;
            } catch (ClassNotFoundException | LinkageError e) {
                present = false;
            }
            worldCairn = present;
            if (present) GrudgeGraves.LOG.info(
                    "[grudge-graves] the Brilemex Partido world mod is installed: its Cairn owns deaths while it is on");
        }
        return Boolean.TRUE.equals(worldCairn)
                && !"false".equals(System.getProperty("vitralmundo.cairn"));
    }

    /** Where the grave goes: the death spot out of fluid, the column top, the last ground, or spawn. */
    static Vec3 spot(ServerLevel level, ServerPlayer player) {
        Vec3 p = player.position();
        int minY = level.getMinY();

        // The heightmap gives the first free position above the highest motion-blocking block,
        // ignoring leaves.
        BlockPos columnTop = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.containing(p));
        // A top at or below the world's minimum height means the column has no ground, and
        // Integer.MIN_VALUE is passed in its place.
        int top = columnTop.getY() > minY ? columnTop.getY() : Integer.MIN_VALUE;

        GlobalPos last = lastGround.get(player.getUUID());
        // Last ground counts only if it was recorded in this dimension; a position from another
        // dimension would place the grave in the wrong world.
        boolean followed = last != null && last.dimension().equals(level.dimension());

        // SafeSpot picks the case from the death height, the minimum height, the column top and
        // whether last ground is usable. Any other result keeps the death spot, centred on its
        // block and lifted out of fluid.
        return switch (SafeSpot.choose(p.y, minY, top, followed)) {
            case COLUMN_TOP -> Vec3.atBottomCenterOf(columnTop);
            case LAST_GROUND -> Vec3.atBottomCenterOf(last.pos());
            case SPAWN -> {
                // The End has a fixed spawn point; other dimensions use the level's respawn data.
                BlockPos home = level.dimension() == Level.END
                        ? ServerLevel.END_SPAWN_POINT
                        : level.getRespawnData().pos();
                yield Vec3.atBottomCenterOf(home);
            }
            // For a death at x = -3.7 the floor is -4, giving -3.5, the centre of that block.
            default -> new Vec3(Math.floor(p.x) + 0.5, snap(level, p), Math.floor(p.z) + 0.5);
        };
    }

    /** Up out of lava or water, at most 24 blocks. */
    private static double snap(ServerLevel level, Vec3 p) {
        // Starts in the block holding the death spot and steps up one block while that block holds
        // fluid. It stops at the first block without fluid or after SafeSpot.MAX_LIFT steps, and
        // it returns that block's bottom y whatever the block holds.
        BlockPos pos = BlockPos.containing(p);
        for (int i = 0; i < SafeSpot.MAX_LIFT; i++) {
            if (!level.getFluidState(pos).isEmpty()) {
                pos = pos.above();
                continue;
            }
            break;
        }
        return pos.getY();
    }

    // ---------------------------------------------------------------------
    // The Grudge
    //
    // The mob that killed the player, if GrudgeRules allow it, is marked to
    // guard the grave. Otherwise the grave is free from the start.
    // ---------------------------------------------------------------------

    static Mob makeGrudge(ServerLevel level, ServerPlayer player, Grave grave) {
        // Returns the marked mob, or null when there is no mob killer or GrudgeRules refuse; on
        // null, capture tells the player the grave is free.
        GraveConfig config = cfg();

        // Prefer the source recorded in onDie for this player's death.
        DamageSource source = player.getUUID().equals(fatalVictim) && fatalSource != null
                ? fatalSource
                : player.getLastDamageSource();
        // Only a Mob killer qualifies; a null source, a source without an entity, or a non-mob
        // entity returns null here.
        Entity killer = source == null ? null : source.getEntity();
        if (!(killer instanceof Mob mob)) return null;

        String type = EntityType.getKey(mob.getType()).toString();
        // Tamed animals are reported to GrudgeRules through this flag.
        boolean yours = mob instanceof TamableAnimal tame && tame.isTame();
        boolean alreadyOne = false;
        // Scans this player's stored graves; the new grave is not stored yet, so only earlier
        // graves can set this.
        for (Grave o : GraveStore.of(level.getServer(), player.getUUID()))
            if (o.guarded()) alreadyOne = true;

        // The killer must still be in the level where the player died. GrudgeRules then weighs the
        // config switch, whether the mob is alive, the blacklist, a custom name, tameness, an
        // existing guarded grave and a past give-up.
        boolean worthy = mob.level() == level && GrudgeRules.mayBecomeGrudge(
                config.grudge, true, mob.isAlive(),
                config.grudgeBlacklist.contains(type),
                mob.hasCustomName(), yours,
                alreadyOne, mob.entityTags().contains(TAG_GAVE_UP));
        if (!worthy) return null;

        // Persistence keeps the mob from despawning while it guards.
        mob.setPersistenceRequired();
        mob.setCustomName(Component.translatableWithFallback("brilemex_graves.grudge_name",
                "%s's Grudge", player.getName().getString())
                .withStyle(ChatFormatting.DARK_RED));
        mob.setCustomNameVisible(true);

        mob.addTag(TAG_GRUDGE);
        mob.addTag(TAG_OWNER + player.getUUID());
        // The grave id tag is what graveOf reads to find this grave again, both on the Grudge's
        // death and on its give-up.
        mob.addTag(TAG_OF_GRAVE + grave.id);

        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        // The hasModifier check keeps a mob that already carries the bonus from getting it twice.
        // ADD_MULTIPLIED_BASE adds the base times the bonus: a base of 20 with a bonus of 0.5
        // gives 30.
        if (health != null && config.grudgeHealthBonus > 0
                && !health.hasModifier(GrudgeGraves.id("grudge_health"))) {
            health.addPermanentModifier(new AttributeModifier(
                    GrudgeGraves.id("grudge_health"),
                    config.grudgeHealthBonus,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        // Refills health to the raised maximum, so the Grudge starts at full strength.
        mob.setHealth(mob.getMaxHealth());

        // A light gray glass helmet marks the Grudge when its head is bare; it never drops.
        if (mob.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
            mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.STAINED_GLASS.lightGray()));
            mob.setDropChance(EquipmentSlot.HEAD, 0f);
            // Records that the helmet was added here, as opposed to gear the mob already wore.
            mob.addTag(TAG_HELMET);
        }

        // Dropping the target stops it from pursuing whatever it was fighting; from here guards
        // keeps it near the grave.
        mob.setTarget(null);

        // These two fields are what guard and the guarded checks read later.
        grave.grudge = mob.getUUID();
        grave.grudgeType = type;
        return mob;
    }

    // ---------------------------------------------------------------------
    // Mortality
    // ---------------------------------------------------------------------

    /** A Grudge died: beaten by its owner, the grave is recovered; otherwise the grave is freed. */
    static void grudgeDied(ServerLevel level, Mob grudge, DamageSource source) {
        // A Grudge whose tag names no stored grave is ignored.
        Grave grave = graveOf(level.getServer(), grudge);
        if (grave == null) return;

        // getPlayer gives null for an offline owner, which frees the grave in the branch below.
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(grave.owner);

        // Killed by someone or something other than the online owner: the grave is free.
        if (owner == null || source.getEntity() != owner) {
            // Only the Grudge link is cleared; items and XP stay in the grave for the owner to
            // collect by touch or click. The true argument sends the notice to the action bar.
            grave.grudge = null;
            GraveStore.save(level.getServer());
            if (owner != null) {
                owner.sendSystemMessage(Component.translatableWithFallback(
                        "brilemex_graves.grudge_gone",
                        "Your Grudge is gone. The grave is free: walk into it."), true);
            }
            return;
        }

        // The dead Grudge is passed as beaten, so recover also hands out the keepsake note.
        recover(owner, grave, grudge);
    }

    /** The Grudge killed its owner again: it tires, or gives up for good. */
    static void tire(ServerLevel level, Mob grudge, ServerPlayer owner) {
        // Reads the fall count from the TAG_FALLS tag, and no tag means 0. Tags are iterated on a
        // copy because the loop removes them, so at most one count tag is written back below.
        int fallen = 0;
        for (String tag : List.copyOf(grudge.entityTags()))
            if (tag.startsWith(TAG_FALLS)) {
                fallen = Integer.parseInt(tag.substring(TAG_FALLS.length()));
                grudge.removeTag(tag);
            }

        grudge.setTarget(null);

        // GrudgeRules decides from the count before this death whether the Grudge gives up now.
        if (GrudgeRules.ownerKilled(fallen) == GrudgeRules.AfterOwnerKilled.GAVE_UP) {
            giveUp(level, grudge);
            owner.sendSystemMessage(Component.translatableWithFallback(
                    "brilemex_graves.gave_up",
                    "Your Grudge gave up. The grave is free: walk into it."
            ).withStyle(ChatFormatting.GRAY));
            return;
        }

        // First owner kill: count 0 becomes the tag ending in 1. The next kill reads 1 and asks
        // GrudgeRules again.
        grudge.addTag(TAG_FALLS + (fallen + 1));

        // It loses its health bonus and a quarter of its attack.
        AttributeInstance health = grudge.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(GrudgeGraves.id("grudge_health"));
            // Removing the bonus lowers the maximum, so health above it is clamped: 30 of 30
            // becomes 20 when the base is 20.
            if (grudge.getHealth() > grudge.getMaxHealth()) grudge.setHealth(grudge.getMaxHealth());
        }

        AttributeInstance attack = grudge.getAttribute(Attributes.ATTACK_DAMAGE);
        // ADD_MULTIPLIED_TOTAL at -0.25 multiplies the final attack by 0.75, turning 4 into 3. The
        // hasModifier check keeps it from stacking on a later fall.
        if (attack != null && !attack.hasModifier(GrudgeGraves.id("grudge_tired")))
            attack.addPermanentModifier(new AttributeModifier(
                    GrudgeGraves.id("grudge_tired"), -0.25,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

        // Same name as before, now gray instead of dark red, showing the tired state.
        grudge.setCustomName(Component.translatableWithFallback("brilemex_graves.grudge_name",
                "%s's Grudge", owner.getName().getString()).withStyle(ChatFormatting.GRAY));

        level.sendParticles(ParticleTypes.LARGE_SMOKE,
                grudge.getX(), grudge.getY() + grudge.getBbHeight(), grudge.getZ(),
                12, 0.3, 0.3, 0.3, 0.01);
        owner.sendSystemMessage(Component.translatableWithFallback(
                        "brilemex_graves.tired",
                        "Your Grudge is tired: weaker now. One more fall and it gives up.")
                .withStyle(ChatFormatting.GRAY));
    }

    /** The Grudge gives up: its grave is freed and it becomes an ordinary mob. */
    static void giveUp(ServerLevel level, Mob grudge) {
        // Looked up before the tags are stripped, since graveOf reads the grave id tag.
        Grave grave = graveOf(level.getServer(), grudge);

        // Free the grave and strip every tag of ours; the gave-up tag keeps
        // it from becoming a Grudge again.
        if (grave != null) {
            grave.grudge = null;
            GraveStore.save(level.getServer());
        }
        // Removes every tag with the mod's prefix, among them the Grudge, owner, grave, falls and
        // helmet tags, before the gave-up tag is added back.
        for (String tag : List.copyOf(grudge.entityTags()))
            if (tag.startsWith("brilemex_graves.")) grudge.removeTag(tag);
        grudge.addTag(TAG_GAVE_UP);

        AttributeInstance health = grudge.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(GrudgeGraves.id("grudge_health"));
            if (grudge.getHealth() > grudge.getMaxHealth()) grudge.setHealth(grudge.getMaxHealth());
        }

        AttributeInstance attack = grudge.getAttribute(Attributes.ATTACK_DAMAGE);
        // Undoes any weakening from tire, so the mob returns to its normal attack.
        if (attack != null) attack.removeModifier(GrudgeGraves.id("grudge_tired"));

        grudge.setCustomName(null);
        grudge.setCustomNameVisible(false);
        // The helmet is recognised by the item itself, because its tag was stripped above; any
        // light gray glass on the head is removed.
        if (grudge.getItemBySlot(EquipmentSlot.HEAD).is(Items.STAINED_GLASS.lightGray()))
            grudge.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);

        level.sendParticles(ParticleTypes.LARGE_SMOKE,
                grudge.getX(), grudge.getY() + grudge.getBbHeight(), grudge.getZ(),
                20, 0.4, 0.4, 0.4, 0.02);
        level.playSound(null, grudge.getX(), grudge.getY(), grudge.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1f, 0.8f);
    }

    /** The last player death seen in onDie, and what caused it. */
    private static DamageSource fatalSource;
    private static UUID fatalVictim;

    /** The grave a Grudge guards, read from its tag. */
    static Grave graveOf(MinecraftServer server, Entity grudge) {
        // The first grave id tag found decides; a malformed UUID in it yields null instead of an
        // exception.
        for (String tag : grudge.entityTags())
            if (tag.startsWith(TAG_OF_GRAVE)) {
                try {
                    return GraveStore.byId(server, UUID.fromString(tag.substring(TAG_OF_GRAVE.length())));
                } catch (IllegalArgumentException ignored) {
                    return null;
                }
            }
        return null;
    }

    // ---------------------------------------------------------------------
    // Guarding
    // ---------------------------------------------------------------------

    /** The grave's Grudge if it is found alive, otherwise null. */
    static Mob guard(MinecraftServer server, Grave grave) {
        // Null also when the dimension is missing, or when the entity is not loaded, is dead or is
        // not a mob. Callers treat null as not guarded at this moment.
        if (grave.grudge == null) return null;
        ServerLevel level = server.getLevel(grave.dimension);
        if (level == null) return null;
        Entity entity = level.getEntity(grave.grudge);
        return entity instanceof Mob m && m.isAlive() ? m : null;
    }

    public static void clicked(ServerPlayer player, Interaction anchor) {
        // The anchor's UUID is the grave id, as capture set it.
        MinecraftServer server = ((ServerLevel) anchor.level()).getServer();
        Grave grave = GraveStore.byId(server, anchor.getUUID());
        // Collected graves also lose their anchor here, so it cannot be clicked again.
        if (grave == null || grave.collected) {
            // An anchor with no grave behind it is removed.
            Visuals.remove((ServerLevel) anchor.level(), anchor.getUUID(), anchor.position());
            return;
        }
        // Anyone but the owner gets only an action bar notice; nothing is taken.
        if (!player.getUUID().equals(grave.owner)) {
            player.sendSystemMessage(Component.translatableWithFallback(
                            "brilemex_graves.not_yours", "This is %s's grave.", grave.ownerName),
                    true);
            return;
        }
        // A grave marked guarded whose Grudge is not found loaded and alive is handed over at
        // once; guards clears the link itself only after repeated misses.
        if (grave.guarded() && guard(server, grave) != null) {
            sayGuarded(player, grave);
            return;
        }
        recover(player, grave, null);
    }

    // At most once every 60 ticks per player, on the action bar.
    private static final Map<UUID, Integer> saidGuarded = new HashMap<>();

    private static void sayGuarded(ServerPlayer player, Grave grave) {
        // A notice at tick 100 blocks further notices until tick 160, since 159 - 100 = 59 is
        // below 60. The key is the player, so one cooldown covers all of their graves.
        Integer last = saidGuarded.get(player.getUUID());
        if (last != null && tick - last < 60) return;
        saidGuarded.put(player.getUUID(), tick);
        player.sendSystemMessage(Component.translatableWithFallback(
                "brilemex_graves.guarded", "Your Grudge guards this grave. Beat it first."), true);
    }

    static void recover(ServerPlayer player, Grave grave, Entity beaten) {
        // Serves touch, click and an owner kill alike: it hands back items and then XP, removes
        // this grave's compasses from the player, empties the grave and ends it through finish.
        MinecraftServer server = player.level().getServer();

        int stacks = give(player, grave.items);
        if (grave.xp > 0) player.giveExperiencePoints(grave.xp);

        // The XP is copied before the grave is zeroed, so the message can still report it.
        int xp = grave.xp;
        removeCompasses(player, grave.id);

        // Emptying the grave before finish matters when its chunk is unloaded: the grave then
        // stays stored as collected, holding nothing left to hand out.
        grave.items = new ArrayList<>();
        grave.xp = 0;
        grave.grudge = null;
        finish(server, grave);

        ServerLevel level = server.getLevel(grave.dimension);
        if (level != null) {
            // Effects play at the grave, not at the player, and only while its dimension exists.
            level.sendParticles(ParticleTypes.END_ROD, grave.x, grave.y + 0.8, grave.z,
                    24, 0.4, 0.6, 0.4, 0.02);
            level.playSound(null, grave.x, grave.y, grave.z,
                    SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1f, 1f);
        }

        // stacks is the number of planned moves returned by give, not a count of items.
        player.sendSystemMessage(Component.translatableWithFallback(
                        "brilemex_graves.recovered", "Recovered %s stacks and %s XP.", stacks, xp),
                true);

        if (beaten != null) {
            // A keepsake naming the beaten Grudge.
            ItemStack note = new ItemStack(Items.PAPER);
            note.set(DataComponents.ITEM_NAME, Component.translatableWithFallback(
                    "item.brilemex_graves.grudge_notes",
                    "Grudge Notes: %s", beaten.getType().getDescription()));
            note.set(DataComponents.LORE, new ItemLore(List.of(
                    Component.translatableWithFallback("item.brilemex_graves.grudge_notes.lore",
                                    "It killed %s. It did not get to keep anything.",
                                    player.getName().getString())
                            .withStyle(ChatFormatting.GRAY))));
            note.set(DataComponents.RARITY, Rarity.UNCOMMON);
            // The note goes through give as a one-stack list, like the grave items.
            give(player, List.of(note));

            player.sendSystemMessage(Component.translatableWithFallback(
                    "brilemex_graves.beaten", "Grudge settled. Everything is back where it was."
            ).withStyle(ChatFormatting.GOLD));
        }

        GrudgeGraves.LOG.info("[grudge-graves] {} recovered grave {}: {} stack(s), {} XP{}",
                player.getName().getString(), grave.id, stacks, xp,
                beaten == null ? "" : " (beat the Grudge)");
    }

    /**
     * Puts the stored stacks back into slots as SlotPlan decides. Stacks
     * without a slot, and any they displace, go into the inventory or drop
     * at the player's feet. Returns how many moves the plan made.
     */
    static int give(ServerPlayer player, List<ItemStack> stored) {
        Inventory inv = player.getInventory();

        // filled marks which stored positions hold a stack.
        boolean[] filled = new boolean[stored.size()];
        for (int i = 0; i < filled.length; i++) filled[i] = !stored.get(i).isEmpty();

        // Slot occupancy is only gathered when more than one stack is stored; for a single stack
        // the plan gets an empty array.
        boolean[] occupied = new boolean[stored.size() > 1 ? inv.getContainerSize() : 0];
        for (int i = 0; i < occupied.length; i++) occupied[i] = !inv.getItem(i).isEmpty();

        List<ItemStack> spill = new ArrayList<>();
        // Each Move names a stored index, a target slot (negative for none) and whether the slot's
        // current stack has to make room.
        List<SlotPlan.Move> moves = SlotPlan.plan(filled, occupied);

        for (SlotPlan.Move m : moves) {
            // Copies are placed, so the stored list itself is left unchanged here.
            ItemStack s = stored.get(m.stored()).copy();
            if (m.slot() < 0) {
                spill.add(s);
                continue;
            }
            // The occupant is copied into spill before it is overwritten, so it is not lost.
            if (m.displacesOccupant()) spill.add(inv.getItem(m.slot()).copy());
            inv.setItem(m.slot(), s);
        }

        // Whatever the inventory cannot take drops at the player's feet.
        for (ItemStack s : spill) {
            // Inventory.add merges what fits into matching or free slots and shrinks s by that
            // amount; only the leftover is dropped.
            inv.add(s);
            if (!s.isEmpty()) player.spawnAtLocation(player.level(), s);
        }
        // Marks the inventory changed after all the direct setItem calls.
        inv.setChanged();
        return moves.size();
    }

    /** Removes the grave and its visuals, or marks it collected if its chunk is not loaded. */
    static void finish(MinecraftServer server, Grave grave) {
        ServerLevel level = server.getLevel(grave.dimension);
        if (level != null && level.isLoaded(grave.blockPos())) {
            // The visuals go together with the store entry, so no anchor is left to be clicked
            // afterwards.
            Visuals.remove(level, grave.id, grave.pos());
            GraveStore.remove(server, grave);
        } else {
            // Its chunk is not loaded; mark it collected and let the
            // cleanup pass remove it once the chunk is loaded.
            grave.collected = true;
            GraveStore.save(server);
        }
    }

    // ---------------------------------------------------------------------
    // Compass
    // ---------------------------------------------------------------------

    /** A compass pointing at the grave, tagged with the grave's id. */
    static ItemStack compass(Grave grave) {
        ItemStack stack = new ItemStack(Items.COMPASS);
        // Passing false for tracking makes the needle point at the stored position without needing
        // a lodestone block there.
        stack.set(DataComponents.LODESTONE_TRACKER,
                new LodestoneTracker(Optional.of(grave.globalPos()), false));
        stack.set(DataComponents.ITEM_NAME, Component.translatableWithFallback(
                "item.brilemex_graves.grave_compass", "Grave Compass"));
        // A grave at x 12.5, y 64.0, z -7.5 in the overworld reads "12 64 -8 · Overworld".
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal((int) Math.floor(grave.x) + " " + (int) Math.floor(grave.y) + " "
                        + (int) Math.floor(grave.z)
                        + " · " + dimensionName(grave.dimension)).withStyle(ChatFormatting.GRAY))));

        // The grave id under COMPASS_KEY is what isCompassOf matches to clear the compass on
        // recovery.
        CompoundTag tag = new CompoundTag();
        tag.putString(COMPASS_KEY, grave.id.toString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    static boolean isCompassOf(ItemStack stack, UUID grave) {
        // Only compasses with custom data are checked; the stored text is compared with the grave
        // id's string form.
        if (!stack.is(Items.COMPASS)) return false;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return false;
        return grave.toString().equals(data.copyTag().getStringOr(COMPASS_KEY, ""));
    }

    static void removeCompasses(ServerPlayer player, UUID grave) {
        Inventory inv = player.getInventory();
        // Scans every slot the inventory exposes and clears each compass of this grave; compasses
        // for other graves stay.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (isCompassOf(inv.getItem(i), grave)) inv.setItem(i, ItemStack.EMPTY);
        }
    }

    // ---------------------------------------------------------------------
    // The loop
    // ---------------------------------------------------------------------

    static void tick(MinecraftServer server) {
        // The counter advances before the config check, so it keeps counting while graves are off.
        tick++;
        var config = cfg();
        if (!config.graves) return;

        // Walking into a grave is checked every 10 ticks.
        if (tick % 10 == 0) touch(server);

        if (tick % 20 == 0) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (!player.isAlive() || player.isSpectator()) continue;
                // Only dry footing is recorded, so a LAST_GROUND fallback points at a place where
                // the player stood on ground outside lava and water.
                if (player.onGround() && !player.isInLava() && !player.isInWater())
                    lastGround.put(player.getUUID(), GlobalPos.of(
                            player.level().dimension(), player.blockPosition()));
            }
            // guards and compasses skip collected graves, and cleanup removes those once their
            // chunk is loaded.
            guards(server);
            compasses(server);
            cleanup(server);
        }
    }

    private static void touch(MinecraftServer server) {
        // One read of the store serves all players in this pass.
        List<Grave> graves = GraveStore.all(server);
        if (graves.isEmpty()) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.isAlive() || player.isSpectator()) continue;
            // Iterates a copy because recover can remove graves from the store during the loop.
            for (Grave grave : List.copyOf(graves)) {
                if (grave.collected || !grave.owner.equals(player.getUUID())) continue;
                if (player.level().dimension() != grave.dimension) continue;

                // With TOUCH at 1.4, dx = 1 and dz = 1 give 2, which is above 1.96, so a diagonal
                // step of one block is already too far.
                double dx = player.getX() - grave.x;
                double dz = player.getZ() - grave.z;
                // Within TOUCH horizontally, and from 1.5 below to 2 above the grave.
                if (dx * dx + dz * dz > TOUCH * TOUCH) continue;
                double dy = player.getY() - grave.y;
                // Standing one block below (dy = -1) counts; 2.5 above does not.
                if (dy < -1.5 || dy > 2.0) continue;

                // Same rule as a click: a live, loaded Grudge blocks recovery, and anything else
                // hands the grave over.
                if (grave.guarded() && guard(server, grave) != null) {
                    sayGuarded(player, grave);
                    continue;
                }
                recover(player, grave, null);
            }
        }
    }

    /** Keeps each Grudge near its grave, and frees the grave when the Grudge is gone. */
    private static void guards(MinecraftServer server) {
        var config = cfg();
        boolean dirty = false;

        // Graves without a Grudge, or already collected, need no guarding.
        for (Grave grave : GraveStore.all(server)) {
            if (grave.grudge == null || grave.collected) continue;
            ServerLevel level = server.getLevel(grave.dimension);
            if (level == null) continue;

            Entity entity = level.getEntity(grave.grudge);
            if (!(entity instanceof Mob guard) || !guard.isAlive()) {
                // `getEntity` only finds loaded entities. A miss counts only
                // while the grave's chunk is loaded and a player is within 48
                // blocks; after 60 misses the grave is freed.
                if (!level.isLoaded(grave.blockPos())) continue;

                if (level.getNearestPlayer(grave.x, grave.y, grave.z, 48, false) != null) {
                    // The count is cleared only when the Grudge is found alive or the grave is
                    // freed; skipped checks leave it as it is. Sixty misses need 60 runs of this
                    // pass, which tick makes every 20th call, so at least 1200 calls of tick.
                    int misses = missingGuard.merge(grave.id, 1, Integer::sum);
                    if (misses >= 60) {
                        missingGuard.remove(grave.id);
                        grave.grudge = null;
                        dirty = true;
                        GrudgeGraves.LOG.info(
                                "[grudge-graves] the Grudge of grave {} is gone; the grave is free",
                                grave.id);
                    }
                }
                continue;
            }
            // Found alive, so any earlier misses for this grave are forgotten.
            missingGuard.remove(grave.id);

            // Straight-line distance in blocks from the grave point.
            double distance = Math.sqrt(guard.distanceToSqr(grave.x, grave.y, grave.z));
            // GrudgeRules chooses from the distance, whether the Grudge has a target, and the
            // leash, chase and leash-max settings; the default case leaves it alone.
            switch (GrudgeRules.leash(distance, guard.getTarget() != null, config.leash, config.chase, config.leashMax)) {
                case TELEPORT_BACK -> {
                    // The target is dropped first so it does not chase straight back out after the
                    // teleport.
                    guard.setTarget(null);
                    guard.teleportTo(grave.x, grave.y, grave.z);
                }
                case DROP_TARGET_AND_WALK_BACK -> {
                    guard.setTarget(null);
                    // Walks back at the mob's normal navigation speed.
                    guard.getNavigation().moveTo(grave.x, grave.y, grave.z, 1.0);
                }
                case WALK_BACK -> guard.getNavigation().moveTo(grave.x, grave.y, grave.z, 1.0);
                default -> {}
            }
        }
        // The store is saved once per pass, and only if a grave was freed.
        if (dirty) GraveStore.save(server);
    }

    private static void compasses(MinecraftServer server) {
        boolean dirty = false;
        for (Grave grave : GraveStore.all(server)) {
            if (!grave.compassPending || grave.collected) continue;

            ServerPlayer player = server.getPlayerList().getPlayer(grave.owner);
            // An absent or dead owner keeps the compass pending; it is given on the first pass
            // after they are online and alive.
            if (player == null || !player.isAlive() || player.isDeadOrDying()) continue;

            // Cleared before handing out, so each grave yields at most one compass, even when it
            // ends up dropped.
            grave.compassPending = false;
            dirty = true;

            ItemStack compass = compass(grave);
            // add returns false when nothing fits and shrinks the stack by what does fit; in
            // either case the leftover drops at the player.
            if (!player.getInventory().add(compass) || !compass.isEmpty())
                player.spawnAtLocation(player.level(), compass);
        }
        if (dirty) GraveStore.save(server);
    }

    /** A collected grave is removed, with its visuals, once its chunk is loaded. */
    private static void cleanup(MinecraftServer server) {
        // Iterates a copy because GraveStore.remove runs inside the loop; graves in unloaded
        // chunks or missing dimensions wait for a later pass.
        for (Grave grave : List.copyOf(GraveStore.all(server))) {
            if (!grave.collected) continue;
            ServerLevel level = server.getLevel(grave.dimension);
            if (level == null || !level.isLoaded(grave.blockPos())) continue;
            Visuals.remove(level, grave.id, grave.pos());
            GraveStore.remove(server, grave);
        }
    }

    static String dimensionName(ResourceKey<Level> dimension) {
        // Only the path is matched, so the three vanilla dimensions get short names and any other
        // dimension shows its full identifier.
        return switch (dimension.identifier().getPath()) {
            case "overworld" -> "Overworld";
            case "the_nether" -> "Nether";
            case "the_end" -> "End";
            default -> dimension.identifier().toString();
        };
    }

}
