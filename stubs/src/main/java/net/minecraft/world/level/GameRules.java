// Stand-in for the game's GameRules: boolean rules by name, all off unless set.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public final class GameRules {
    public static final String KEEP_INVENTORY = "keep_inventory";
    private final Map<String, Boolean> rules = new HashMap<>();

    public boolean getBoolean(String rule) {
        return rules.getOrDefault(rule, false);
    }

    public void set(String rule, boolean value) {
        rules.put(rule, value);
    }
}
