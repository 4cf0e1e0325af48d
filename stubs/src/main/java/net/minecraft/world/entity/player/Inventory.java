// Stand-in for the game's player Inventory: 41 slots, 0-35 main (0-8 hotbar), 36-39 armour (feet to head), 40 offhand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final Player player;
    private final ItemStack[] items = new ItemStack[41];

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    /**
     * Does nothing here; the game's inventory counts each change so that watchers can tell it was
     * modified.
     */
    public void setChanged() {}

    /** Tops up matching stacks, then fills empty main slots; the stack shrinks by what was taken. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        // Only main slots 0 to 35 are topped up, in index order; the game's inventory first tries
        // the selected hotbar slot and then the offhand.
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack s = items[i];
            if (s.isEmpty() || !ItemStack.isSameItemSameComponents(s, stack)) continue;
            int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
            if (n <= 0) continue;
            s.setCount(s.getCount() + n);
            stack.shrink(n);
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            if (!items[i].isEmpty()) continue;
            int n = Math.min(stack.getCount(), stack.getMaxStackSize());
            items[i] = stack.copy();
            items[i].setCount(n);
            stack.shrink(n);
        }
        return stack.getCount() < before;
    }

    /** Everything drops where the player stands. */
    public void dropAll() {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isEmpty() && player.level() instanceof ServerLevel level) player.spawnAtLocation(level, items[i]);
            items[i] = ItemStack.EMPTY;
        }
    }
}
