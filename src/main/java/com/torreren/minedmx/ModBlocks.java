/*
 * Declares the blocks of the "minedmx" namespace, each as a holder whose supplier constructs the
 * block with its physical properties when the block registry fires. The block entity types in
 * ModBlockEntities look these holders up inside their own suppliers, and FLOOD_WATER in turn looks
 * up the fluid from ModFluids, so each lookup relies on its registry having been filled first.
 * Most blocks differ only in class and hardness, while the residue block keeps default properties.
 */
package com.torreren.minedmx;

import com.torreren.minedmx.block.AccentLightBlock;
import com.torreren.minedmx.block.BackupLightBlock;
import com.torreren.minedmx.block.BarLightBlock;
import com.torreren.minedmx.block.ChoirRiserBlock;
import com.torreren.minedmx.block.DMXControllerBlock;
import com.torreren.minedmx.block.FloodAlarmBlock;
import com.torreren.minedmx.block.FloodResidueBlock;
import com.torreren.minedmx.block.GeneratorBlock;
import com.torreren.minedmx.block.HouseLightBlock;
import com.torreren.minedmx.block.HydrothermalGeneratorBlock;
import com.torreren.minedmx.block.LaserBlock;
import com.torreren.minedmx.block.MovingHeadBlock;
import com.torreren.minedmx.block.SolarPanelBlock;
import com.torreren.minedmx.block.StreetLightBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    /**
     * Each register call adds an entry with the id "minedmx:<name>", so a name may be used only
     * once on this register.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "minedmx");

    /**
     * The DMX controller has no noOcclusion call, so it is treated as a full opaque cube that
     * hides its neighbours' faces, unlike the fixture blocks below. strength(1.5f) sets both
     * destroy time and blast resistance to 1.5.
     */
    public static final DeferredHolder<Block, DMXControllerBlock> DMX_CONTROLLER = BLOCKS.register("dmx_controller",
            () -> new DMXControllerBlock(BlockBehaviour.Properties.of().strength(1.5f)));
    
    /**
     * noOcclusion stops the fixture from culling the faces of adjacent blocks and from being
     * treated as a solid cube for lighting.
     */
    public static final DeferredHolder<Block, MovingHeadBlock> MOVING_HEAD = BLOCKS.register("moving_head",
            () -> new MovingHeadBlock(BlockBehaviour.Properties.of().noOcclusion().strength(1.5f)));

    public static final DeferredHolder<Block, LaserBlock> LASER = BLOCKS.register("laser",
            () -> new LaserBlock(BlockBehaviour.Properties.of().noOcclusion().strength(1.5f)));

    public static final DeferredHolder<Block, HouseLightBlock> HOUSE_LIGHT = BLOCKS.register("house_light",
            () -> new HouseLightBlock(BlockBehaviour.Properties.of().noOcclusion().strength(1.5f)));

    public static final DeferredHolder<Block, BarLightBlock> BAR_LIGHT = BLOCKS.register("bar_light",
            () -> new BarLightBlock(BlockBehaviour.Properties.of().noOcclusion().strength(1.5f)));

    public static final DeferredHolder<Block, AccentLightBlock> ACCENT_LIGHT = BLOCKS.register("accent_light",
            () -> new AccentLightBlock(BlockBehaviour.Properties.of().noOcclusion().strength(1.5f)));

    /**
     * At 1.2 the backup light breaks slightly faster than the 1.5 fixtures around it.
     */
    public static final DeferredHolder<Block, BackupLightBlock> BACKUP_LIGHT = BLOCKS.register("backup_light",
            () -> new BackupLightBlock(BlockBehaviour.Properties.of().noOcclusion().strength(1.2f)));
    public static final DeferredHolder<Block, GeneratorBlock> GENERATOR = BLOCKS.register("generator",
            () -> new GeneratorBlock(BlockBehaviour.Properties.of().noOcclusion().strength(2.5f)));
    public static final DeferredHolder<Block, StreetLightBlock> STREET_LIGHT = BLOCKS.register("street_light",
            () -> new StreetLightBlock(BlockBehaviour.Properties.of().noOcclusion().strength(2.0f)));
    public static final DeferredHolder<Block, SolarPanelBlock> SOLAR_PANEL = BLOCKS.register("solar_panel",
            () -> new SolarPanelBlock(BlockBehaviour.Properties.of().noOcclusion().strength(1.5f)));
    /**
     * At 3.0 this is the hardest block declared here, ahead of the generator and choir riser at
     * 2.5 and the street light at 2.0.
     */
    public static final DeferredHolder<Block, HydrothermalGeneratorBlock> HYDROTHERMAL_GENERATOR = BLOCKS.register("hydrothermal_generator",
            () -> new HydrothermalGeneratorBlock(BlockBehaviour.Properties.of().noOcclusion().strength(3.0f)));
    /**
     * ModFluids.FLOOD is resolved only when the registry runs. noCollission and replaceable let
     * entities pass through and blocks be placed into the water.
     */
    public static final DeferredHolder<Block, LiquidBlock> FLOOD_WATER = BLOCKS.register("flood_water",
            () -> new LiquidBlock(ModFluids.FLOOD.get(), BlockBehaviour.Properties.of().noCollission().replaceable()));
    /**
     * With no strength call the residue keeps the default hardness and resistance, and without
     * noOcclusion it occludes like a full block.
     */
    public static final DeferredHolder<Block, FloodResidueBlock> FLOOD_RESIDUE = BLOCKS.register("flood_residue",
            () -> new FloodResidueBlock(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Block, FloodAlarmBlock> FLOOD_ALARM = BLOCKS.register("flood_alarm",
            () -> new FloodAlarmBlock(BlockBehaviour.Properties.of().noOcclusion().strength(1.5f)));
    /**
     * sound(SoundType.WOOD) gives the riser wooden step, place and break sounds; it is the only
     * block here that sets a sound type.
     */
    public static final DeferredHolder<Block, ChoirRiserBlock> CHOIR_RISER = BLOCKS.register("choir_riser",
            () -> new ChoirRiserBlock(BlockBehaviour.Properties.of().strength(2.5f).sound(SoundType.WOOD)));
}
