// Stand-in for the game's Mob: a target, persistence, equipment drop chances and a navigation; no AI.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean persistenceRequired;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final PathNavigation navigation = new PathNavigation();

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    /** Each piece of equipment drops by its chance, 0.085 unless set. */
    @Override
    protected void dropEquipment(ServerLevel level) {
        // Here any death drops by the chance alone; the game needs a recent player hit for a
        // chance below one, counts looting, and damages such a dropped item.
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (!getItemBySlot(slot).isEmpty()
                    && ThreadLocalRandom.current().nextFloat() < dropChances.getOrDefault(slot, 0.085f))
                spawnAtLocation(level, getItemBySlot(slot));
    }
}
