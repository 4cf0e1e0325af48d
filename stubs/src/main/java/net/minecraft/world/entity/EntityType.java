// Stand-in for the game's EntityType: an id, a factory, a height and the base attributes of a kind of entity.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final Identifier id;
    private final String name;
    private final Factory<T> factory;
    final float height;
    final double maxHealth, attackDamage;

    EntityType(String id, String name, Factory<T> factory, float height, double maxHealth, double attackDamage) {
        this.id = Identifier.withDefaultNamespace(id);
        this.name = name;
        this.factory = factory;
        this.height = height;
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
    }

    public T create(Level level, EntitySpawnReason reason) {
        // The spawn reason is ignored, and a type built with no factory throws a
        // NullPointerException; the game returns null for a type that is not enabled.
        return factory.create(this, level);
    }

    public static Identifier getKey(EntityType<?> type) {
        return type.id;
    }

    public Component getDescription() {
        return Component.translatableWithFallback("entity." + id.namespace() + "." + id.getPath(), name);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
