// Stand-in for Minecraft's EntityType: id, size and factory of the entity kinds the stand-in has.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = new EntityType<>("lightning_bolt", 0.0f, 0.0f, LightningBolt::new);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", 0.25f, 0.25f, (type, level) -> new ItemEntity(level, 0, 0, 0, ItemStack.EMPTY));
    public static final EntityType<Player> PLAYER = new EntityType<>("player", 0.6f, 1.8f, null);

    private final String id;
    private final float width;
    private final float height;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String id, float width, float height, @Nullable BiFunction<EntityType<T>, Level, T> factory) {
        this.id = "minecraft:" + id;
        this.width = width;
        this.height = height;
        this.factory = factory;
    }

    /** A new entity of this type in the level, or null for types that can't be made this way (players). */
    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return id;
    }
}
