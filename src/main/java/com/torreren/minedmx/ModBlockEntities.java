/*
 * Registers the block entity types of the "minedmx" namespace, each pairing a block entity
 * constructor with one block from ModBlocks that may host it. Every type is built inside a
 * supplier, so it is created only when the block entity type registry fires, after the blocks it
 * refers to have been registered. Other code reaches a type through these static holders once
 * registration has run; reading a holder before it is bound fails.
 */
package com.torreren.minedmx;

import com.torreren.minedmx.block.entity.AccentLightBlockEntity;
import com.torreren.minedmx.block.entity.BackupLightBlockEntity;
import com.torreren.minedmx.block.entity.BarLightBlockEntity;
import com.torreren.minedmx.block.entity.DMXControllerBlockEntity;
import com.torreren.minedmx.block.entity.FloodAlarmBlockEntity;
import com.torreren.minedmx.block.entity.FloodResidueBlockEntity;
import com.torreren.minedmx.block.entity.GeneratorBlockEntity;
import com.torreren.minedmx.block.entity.HouseLightBlockEntity;
import com.torreren.minedmx.block.entity.HydrothermalGeneratorBlockEntity;
import com.torreren.minedmx.block.entity.LaserBlockEntity;
import com.torreren.minedmx.block.entity.MovingHeadBlockEntity;
import com.torreren.minedmx.block.entity.SolarPanelBlockEntity;
import com.torreren.minedmx.block.entity.StreetLightBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    /**
     * Entries declared on this register take effect only once the register itself is attached to
     * the mod event bus. Each register call adds an id under "minedmx", for example
     * "minedmx:dmx_controller", so a name can be used only once here.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "minedmx");

    /**
     * Builder.of takes the factory the game calls to create the entity for a placed block, plus
     * the blocks allowed to carry it. build(null) supplies no data-fixer type for this entity's
     * saved data.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DMXControllerBlockEntity>> DMX_CONTROLLER_BE =
            BLOCK_ENTITIES.register("dmx_controller", () -> BlockEntityType.Builder.of(DMXControllerBlockEntity::new, ModBlocks.DMX_CONTROLLER.get()).build(null));

    /**
     * ModBlocks.MOVING_HEAD.get() is called inside the lambda rather than outside it, which keeps
     * the block lookup deferred until the block registry is filled; resolving it while this class
     * loads would hit an unbound holder.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MovingHeadBlockEntity>> MOVING_HEAD_BE =
            BLOCK_ENTITIES.register("moving_head", () -> BlockEntityType.Builder.of(MovingHeadBlockEntity::new, ModBlocks.MOVING_HEAD.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LaserBlockEntity>> LASER_BE =
            BLOCK_ENTITIES.register("laser", () -> BlockEntityType.Builder.of(LaserBlockEntity::new, ModBlocks.LASER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HouseLightBlockEntity>> HOUSE_LIGHT_BE =
            BLOCK_ENTITIES.register("house_light", () -> BlockEntityType.Builder.of(HouseLightBlockEntity::new, ModBlocks.HOUSE_LIGHT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BarLightBlockEntity>> BAR_LIGHT_BE =
            BLOCK_ENTITIES.register("bar_light", () -> BlockEntityType.Builder.of(BarLightBlockEntity::new, ModBlocks.BAR_LIGHT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AccentLightBlockEntity>> ACCENT_LIGHT_BE =
            BLOCK_ENTITIES.register("accent_light", () -> BlockEntityType.Builder.of(AccentLightBlockEntity::new, ModBlocks.ACCENT_LIGHT.get()).build(null));
    /**
     * The block list names only BACKUP_LIGHT, so this type is valid only at positions holding that
     * block, and the same one-block pairing holds for every type in this class.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BackupLightBlockEntity>> BACKUP_LIGHT_BE =
            BLOCK_ENTITIES.register("backup_light", () -> BlockEntityType.Builder.of(BackupLightBlockEntity::new, ModBlocks.BACKUP_LIGHT.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GeneratorBlockEntity>> GENERATOR_BE =
            BLOCK_ENTITIES.register("generator", () -> BlockEntityType.Builder.of(GeneratorBlockEntity::new, ModBlocks.GENERATOR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StreetLightBlockEntity>> STREET_LIGHT_BE =
            BLOCK_ENTITIES.register("street_light", () -> BlockEntityType.Builder.of(StreetLightBlockEntity::new, ModBlocks.STREET_LIGHT.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SolarPanelBlockEntity>> SOLAR_PANEL_BE =
            BLOCK_ENTITIES.register("solar_panel", () -> BlockEntityType.Builder.of(SolarPanelBlockEntity::new, ModBlocks.SOLAR_PANEL.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HydrothermalGeneratorBlockEntity>> HYDROTHERMAL_GENERATOR_BE =
            BLOCK_ENTITIES.register("hydrothermal_generator", () -> BlockEntityType.Builder.of(HydrothermalGeneratorBlockEntity::new, ModBlocks.HYDROTHERMAL_GENERATOR.get()).build(null));
    /**
     * FLOOD_WATER and CHOIR_RISER from ModBlocks are the two blocks with no type registered here.
     * Each of the other thirteen blocks gets exactly one type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FloodResidueBlockEntity>> FLOOD_RESIDUE_BE =
            BLOCK_ENTITIES.register("flood_residue", () -> BlockEntityType.Builder.of(FloodResidueBlockEntity::new, ModBlocks.FLOOD_RESIDUE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FloodAlarmBlockEntity>> FLOOD_ALARM_BE =
            BLOCK_ENTITIES.register("flood_alarm", () -> BlockEntityType.Builder.of(FloodAlarmBlockEntity::new, ModBlocks.FLOOD_ALARM.get()).build(null));
}
