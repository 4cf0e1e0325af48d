// Stand-in for the game's LivingEntity: health, attributes, equipment, damage and death with its drops.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    protected boolean dead;
    public int deathTime;
    private float health;
    private DamageSource lastDamageSource;
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        attributes = Map.of(Attributes.MAX_HEALTH, new AttributeInstance(type.maxHealth),
                Attributes.ATTACK_DAMAGE, new AttributeInstance(type.attackDamage));
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        return attributes.get(attribute).getValue();
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(getMaxHealth(), health));
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    public Collection<Object> getActiveEffects() {
        // Always empty here; the game lists the effects on the entity.
        return List.of();
    }

    /** Damage as the game deals it: health that reaches 0 means death. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || dead || isDeadOrDying()) return false;
        lastDamageSource = source;
        // The whole amount comes off health here: no armour, effects or post-hit invulnerability
        // as in the game.
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        dropEquipment(level);
        dropExperience(level, source.getEntity());
    }

    protected void dropEquipment(ServerLevel level) {}

    protected void dropExperience(ServerLevel level, Entity killer) {
        int xp = getExperienceReward();
        if (xp > 0) level.addFreshEntity(new ExperienceOrb(level, getX(), getY(), getZ(), xp));
    }

    protected int getExperienceReward() {
        // Always 0 here, so no orb drops; in the game mobs such as zombies give experience on
        // death.
        return 0;
    }

    /** The dead are removed after 20 ticks; players wait for their respawn instead. */
    @Override
    public void tick() {
        if (isDeadOrDying() && ++deathTime >= 20 && getType() != EntityTypes.PLAYER) discard();
    }
}
