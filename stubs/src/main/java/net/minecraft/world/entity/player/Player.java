// Stand-in for the game's Player: inventory, experience, and a death that drops both unless keep_inventory is on.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;

    public Player(Level level, String name) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    /**
     * Always false, so a spectator still drops experience; the game's player answers from its game
     * mode.
     */
    public boolean isSpectator() {
        return false;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getItem(slot.inventorySlot());
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setItem(slot.inventorySlot(), stack);
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** Adds points, levelling up as each level fills. */
    public void giveExperiencePoints(int points) {
        totalExperience += points;
        // Negative points only lower totalExperience here; the game's player also takes back
        // progress and levels and keeps the total at zero or above.
        while (points > 0) {
            int need = getXpNeededForNextLevel() - Math.round(experienceProgress * getXpNeededForNextLevel());
            if (points < need) {
                experienceProgress += (float) points / getXpNeededForNextLevel();
                return;
            }
            points -= need;
            experienceLevel++;
            experienceProgress = 0;
        }
    }

    private boolean keepInventory() {
        return level() instanceof ServerLevel level && level.getGameRules().getBoolean(GameRules.KEEP_INVENTORY);
    }

    @Override
    protected void dropEquipment(ServerLevel level) {
        // The game's player first destroys items with the curse of vanishing; here every item
        // drops.
        if (!keepInventory()) inventory.dropAll();
    }

    /** 7 points a level, at most 100. */
    @Override
    protected int getExperienceReward() {
        return keepInventory() || isSpectator() ? 0 : Math.min(experienceLevel * 7, 100);
    }
}
