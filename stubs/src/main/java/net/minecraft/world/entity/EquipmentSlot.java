// Stand-in for the game's EquipmentSlot, with the player inventory slot each one shows.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(0), OFFHAND(40), FEET(36), LEGS(37), CHEST(38), HEAD(39);

    private final int inventorySlot;

    EquipmentSlot(int inventorySlot) {
        this.inventorySlot = inventorySlot;
    }

    public int inventorySlot() {
        return inventorySlot;
    }
}
