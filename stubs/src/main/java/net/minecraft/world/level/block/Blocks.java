// Stand-in for Minecraft's Blocks: the vanilla blocks this mod names, plus stone for the flat world.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import standin.Ids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().noCollission().replaceable()));
    public static final Block STONE = plain("stone");
    public static final Block GRASS_BLOCK = plain("grass_block");
    public static final Block DIRT = plain("dirt");
    public static final Block COBBLESTONE = plain("cobblestone");
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().noCollission().replaceable()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().noCollission().replaceable()));
    public static final Block GRAVEL = plain("gravel");
    public static final Block GLASS = register("glass", new Block(Properties.of().noOcclusion()));
    public static final Block SANDSTONE = plain("sandstone");
    public static final Block RED_SANDSTONE = plain("red_sandstone");
    public static final Block MOSSY_COBBLESTONE = plain("mossy_cobblestone");
    public static final Block STONE_BRICKS = plain("stone_bricks");
    public static final Block SMOOTH_STONE = plain("smooth_stone");
    public static final Block IRON_BARS = register("iron_bars", new Block(Properties.of().noOcclusion()));
    public static final Block CHAIN = register("chain", new Block(Properties.of().noOcclusion()));
    public static final Block CLAY = plain("clay");
    public static final Block TINTED_GLASS = register("tinted_glass", new Block(Properties.of().noOcclusion()));
    public static final Block DIRT_PATH = plain("dirt_path");
    public static final Block MAGMA_BLOCK = plain("magma_block");
    public static final Block LIGHT_GRAY_CONCRETE = plain("light_gray_concrete");
    public static final Block GRAY_CONCRETE = plain("gray_concrete");
    public static final Block BLACK_CONCRETE = plain("black_concrete");
    public static final Block CAMPFIRE = register("campfire", new Block(Properties.of().noOcclusion()));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block(Properties.of().noOcclusion()));
    public static final Block MOSS_BLOCK = plain("moss_block");
    public static final Block MUD = plain("mud");

    private Blocks() {
    }

    /**
     * Plain blocks get default properties, so unlike Minecraft's they have no hardness or distinct
     * sounds. Campfires, glass, iron bars and chain below are also bare Block instances, not
     * Minecraft's subclasses, so they lack those classes' state properties, shapes and light.
     */
    private static Block plain(String name) {
        return register(name, new Block(Properties.of()));
    }

    private static Block register(String name, Block block) {
        Ids.put(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
        return block;
    }
}
