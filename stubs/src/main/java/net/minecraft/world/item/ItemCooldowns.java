// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns measured in the level's game time.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.LongSupplier;

/**
 * Times cooldowns by the given clock, whereas the game's counts its own ticks.
 */
public class ItemCooldowns {
    private final Map<Item, Long> endTimes = new HashMap<>();
    private final LongSupplier clock;

    public ItemCooldowns(LongSupplier clock) {
        this.clock = clock;
    }

    public void addCooldown(Item item, int ticks) {
        endTimes.put(item, clock.getAsLong() + ticks);
    }

    public boolean isOnCooldown(Item item) {
        return endTimes.getOrDefault(item, Long.MIN_VALUE) > clock.getAsLong();
    }
}
