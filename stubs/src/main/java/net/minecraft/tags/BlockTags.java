// Stand-in for Minecraft's BlockTags: the tags this mod checks, with the stand-in's own members.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Members are fixed here: base_stone_overworld holds only stone, dirt four blocks, and any other
 * tag none, so checks on it fail; Minecraft fills tags from data packs, with more blocks.
 */
public final class BlockTags {
    private static final Map<TagKey<Block>, Set<Block>> MEMBERS = new HashMap<>();

    public static final TagKey<Block> BASE_STONE_OVERWORLD = tag("base_stone_overworld", Blocks.STONE);
    public static final TagKey<Block> BEDS = tag("beds");
    public static final TagKey<Block> DIRT = tag("dirt", Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.MUD, Blocks.MOSS_BLOCK);
    public static final TagKey<Block> DOORS = tag("doors");
    public static final TagKey<Block> FENCES = tag("fences");
    public static final TagKey<Block> FLOWERS = tag("flowers");
    public static final TagKey<Block> LEAVES = tag("leaves");
    public static final TagKey<Block> LOGS = tag("logs");
    public static final TagKey<Block> PLANKS = tag("planks");
    public static final TagKey<Block> SAND = tag("sand");
    public static final TagKey<Block> TERRACOTTA = tag("terracotta");
    public static final TagKey<Block> TRAPDOORS = tag("trapdoors");
    public static final TagKey<Block> WALLS = tag("walls");
    public static final TagKey<Block> WOODEN_SLABS = tag("wooden_slabs");
    public static final TagKey<Block> WOODEN_STAIRS = tag("wooden_stairs");
    public static final TagKey<Block> WOOL = tag("wool");
    public static final TagKey<Block> WOOL_CARPETS = tag("wool_carpets");

    private BlockTags() {
    }

    private static TagKey<Block> tag(String name, Block... members) {
        TagKey<Block> key = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
        MEMBERS.put(key, Set.of(members));
        return key;
    }

    /** Whether the block is in the tag (used by BlockState.is). */
    public static boolean contains(TagKey<Block> tag, Block block) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(block);
    }
}
