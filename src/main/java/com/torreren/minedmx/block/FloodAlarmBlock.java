/*
 * Runs a flood alarm block that blinks, sparks and sounds while flood water is near it, and lets
 * players link alarms into groups that go off together. A sneak-click stores an alarm's link group
 * per player in a static map, and a later plain click writes that group into another alarm's block
 * entity. activate starts one alarm, or every loaded alarm of its group inside a scan box, by
 * marking it alarming and scheduling a tick. From then on, each alarm reschedules itself every
 * tick, renews its hold while flood water stays in range, and stops on its own once the hold runs
 * out. The alarm sound is rate-limited through a static map of last-play ticks, keyed per alarm or
 * per group.
 */
package com.torreren.minedmx.block;

import com.mojang.serialization.MapCodec;
import com.torreren.minedmx.ModBlocks;
import com.torreren.minedmx.ModSounds;
import com.torreren.minedmx.block.entity.FloodAlarmBlockEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class FloodAlarmBlock extends Block implements EntityBlock {
    public static final MapCodec<FloodAlarmBlock> CODEC = simpleCodec(FloodAlarmBlock::new);
    /**
     * Lit flag, false at rest. Activation sets it, and tick toggles it every half pulse to make
     * the blink.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    private static final VoxelShape SHAPE = Block.box(2.0, 1.0, 2.0, 14.0, 15.0, 14.0);
    /**
     * Horizontal half-width of the box searched for linked alarms. The vertical half-height is
     * fixed at 24 in forEachLinkedAlarm, so the box is 161 by 49 by 161, about 1.27 million
     * positions.
     */
    private static final int LINK_RADIUS = 80;
    /**
     * Horizontal radius of the disc searched for flood water, which reaches 5 blocks up and down.
     */
    private static final int WATER_RADIUS = 16;
    private static final int PULSE_TICKS = 20;
    /**
     * Minimum gap between two plays of the alarm sound under one key, equal to 24 blink pulses of
     * 20 ticks.
     */
    private static final int SOUND_PULSE_TICKS = 480;
    /**
     * Ticks an alarm keeps going after the last tick on which flood water was seen near it.
     */
    private static final int FLOOD_HOLD_TICKS = 240;
    /**
     * Link group each player last copied with a sneak-click. It is held in memory only, shared
     * across all levels, and replaced only when that player copies another group.
     */
    private static final Map<UUID, String> HELD_LINKS = new HashMap<>();
    /**
     * Last game tick the alarm sound played, keyed by soundKey for single alarms or by "group:"
     * plus the group name.
     */
    private static final Map<String, Long> LAST_GROUP_SOUND_TICK = new HashMap<>();

    public FloodAlarmBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FloodAlarmBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // The client just reports success. Linking, messages and sounds happen on the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(pos) instanceof FloodAlarmBlockEntity alarm)) {
            return InteractionResult.PASS;
        }

        UUID playerId = player.getUUID();
        if (player.isShiftKeyDown()) {
            String group = alarm.ensureLinkGroup();
            // Whatever group the alarm returns is stored for this player, replacing any earlier
            // one.
            HELD_LINKS.put(playerId, group);
            player.displayClientMessage(Component.literal("Copied flood alarm link group. Click other flood alarms to link them."), true);
            level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.8f, 1.25f);
            return InteractionResult.SUCCESS;
        }

        String held = HELD_LINKS.get(playerId);
        // A held group is written into every alarm the player plain-clicks, including the one it
        // came from, until they copy a different group.
        if (held != null && !held.isBlank()) {
            alarm.setLinkGroup(held);
            player.displayClientMessage(Component.literal("Flood alarm linked to this group."), true);
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 0.9f, 1.5f);
            return InteractionResult.SUCCESS;
        }

        if (alarm.isLinked()) {
            player.displayClientMessage(Component.literal("Flood alarm linked. Sneak-click to copy its link group."), true);
        } else {
            player.displayClientMessage(Component.literal("Sneak-click to create/copy a flood alarm link group."), true);
        }
        return InteractionResult.SUCCESS;
    }

    public static void activate(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockState(pos).getBlock() instanceof FloodAlarmBlock)) {
            return;
        }
        // With no block entity the group is empty, so the alarm is handled as unlinked.
        FloodAlarmBlockEntity alarm = level.getBlockEntity(pos) instanceof FloodAlarmBlockEntity be ? be : null;
        String group = alarm == null ? "" : alarm.linkGroup();
        if (group.isBlank()) {
            activateOne(level, pos, true);
        } else {
            // The group sound plays once here at the origin, so members are activated with
            // startupSound false and don't each try their own.
            playLinkedGroupSound(level, pos, group);
            // The scan also covers the origin, so it is activated like any other member.
            forEachLinkedAlarm(level, pos, group, linked -> activateOne(level, linked, false));
        }
    }

    private static void activateOne(ServerLevel level, BlockPos pos, boolean startupSound) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof FloodAlarmBlock block)) {
            return;
        }
        // Read before setAlarming so the startup sound only plays when this call is the one that
        // starts the alarm.
        boolean alreadyAlarming = false;
        if (level.getBlockEntity(pos) instanceof FloodAlarmBlockEntity alarm) {
            alreadyAlarming = alarm.isAlarming();
            alarm.setAlarming(true);
            // Starting the hold from now stops tick from ending the alarm at once, even when no
            // flood water is in range.
            alarm.markFloodSeen(level.getGameTime());
        }
        if (!state.getValue(ACTIVE)) {
            level.setBlock(pos, state.setValue(ACTIVE, true), Block.UPDATE_ALL);
        }
        if (startupSound && !alreadyAlarming) {
            playAlarmSound(level, pos, soundKey(level, pos));
        }
        // Starts the one-tick loop in tick. Without a block entity that tick returns at once and
        // the loop never runs.
        level.scheduleTick(pos, block, 1);
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Returning without scheduling another tick is what ends the loop.
        if (!(level.getBlockEntity(pos) instanceof FloodAlarmBlockEntity alarm) || !alarm.isAlarming()) {
            return;
        }

        String group = alarm.linkGroup();
        long gameTime = level.getGameTime();
        if (floodWaterNearby(level, pos, WATER_RADIUS)) {
            alarm.markFloodSeen(gameTime);
        }
        // Keep alarming until no flood water has been seen for the hold period
        boolean shouldContinue = gameTime - alarm.lastFloodSeenTick() <= FLOOD_HOLD_TICKS;
        // For example, water last seen at tick 1000 keeps the alarm going through tick 1240. At
        // 1241 the gap is 241 and the alarm stops.
        if (!shouldContinue) {
            // Each alarm checks its own water and hold, so members of a linked group can stop at
            // different times.
            stopOne(level, pos);
            return;
        }
        // Blink: lit for the first half of each pulse
        long phase = Math.floorMod(gameTime, PULSE_TICKS);
        // With 20-tick pulses, phases 0 to 9 are lit and 10 to 19 are dark.
        boolean lit = phase < PULSE_TICKS / 2L;
        // The block is only written when the lit state changes, not every tick.
        if (state.getValue(ACTIVE) != lit) {
            level.setBlock(pos, state.setValue(ACTIVE, lit), Block.UPDATE_ALL);
        }
        // This runs once per pulse. playAlarmSound still enforces its 480-tick gap, so sound comes
        // at most every 24th pulse, while sparks show on every pulse.
        if (phase == 0L) {
            if (group.isBlank()) {
                playAlarmSound(level, pos, soundKey(level, pos));
            } else {
                // All alarms in a group share one key, so within each gap only the first alarm to
                // get here plays the sound, at its own position.
                playLinkedGroupSound(level, pos, group);
            }
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5, pos.getY() + 0.72, pos.getZ() + 0.5,
                    5, 0.25, 0.25, 0.25, 0.02);
        }
        level.scheduleTick(pos, this, 1);
    }

    /**
     * No tick is scheduled after this, so the alarm stays quiet until activateOne runs for it
     * again.
     */
    private static void stopOne(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof FloodAlarmBlock)) {
            return;
        }
        if (level.getBlockEntity(pos) instanceof FloodAlarmBlockEntity alarm) {
            alarm.setAlarming(false);
        }
        if (state.getValue(ACTIVE)) {
            level.setBlock(pos, state.setValue(ACTIVE, false), Block.UPDATE_ALL);
        }
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.5f, 0.65f);
    }

    private static void playLinkedGroupSound(ServerLevel level, BlockPos origin, String group) {
        playAlarmSound(level, origin, "group:" + group);
    }

    // Plays the alarm sound at most once per sound pulse for each key
    private static void playAlarmSound(ServerLevel level, BlockPos origin, String key) {
        long gameTime = level.getGameTime();
        Long last = LAST_GROUP_SOUND_TICK.get(key);
        // A key never seen plays at once. After a play at tick 1000, a call at 1479 is skipped
        // (gap 479) and one at 1480 plays.
        if (last != null && gameTime - last < SOUND_PULSE_TICKS) {
            return;
        }
        LAST_GROUP_SOUND_TICK.put(key, gameTime);
        level.playSound(null, origin, ModSounds.FLOOD_ALARM.get(), SoundSource.BLOCKS, 1.9f, 1.0f);
    }

    private static String soundKey(ServerLevel level, BlockPos pos) {
        // Dimension id plus packed position, so the same coordinates in two dimensions keep
        // separate gaps. Group keys carry no dimension, so one group shares its gap across
        // dimensions.
        return level.dimension().location() + ":" + pos.asLong();
    }

    private static void forEachLinkedAlarm(ServerLevel level, BlockPos origin, String group, Consumer<BlockPos> consumer) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -LINK_RADIUS; dx <= LINK_RADIUS; dx++) {
            for (int dy = -24; dy <= 24; dy++) {
                for (int dz = -LINK_RADIUS; dz <= LINK_RADIUS; dz++) {
                    cursor.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    // Positions in chunks that aren't loaded are skipped, so alarms there are
                    // neither read nor activated.
                    if (!level.hasChunkAt(cursor)) {
                        continue;
                    }
                    if (level.getBlockEntity(cursor) instanceof FloodAlarmBlockEntity alarm
                            && group.equals(alarm.linkGroup())) {
                        // The position is copied because cursor is reused for the next position,
                        // while the consumer keeps it for a scheduled tick.
                        consumer.accept(cursor.immutable());
                    }
                }
            }
        }
    }

    private static boolean floodWaterNearby(Level level, BlockPos center, int radius) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int radiusSq = radius * radius;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -5; dy <= 5; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Limits the search to a disc. With radius 16, dx 10 and dz 13 give 269, which
                    // is above 256, so that column is skipped.
                    if (dx * dx + dz * dz > radiusSq) {
                        continue;
                    }
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (level.getBlockState(cursor).is(ModBlocks.FLOOD_WATER.get())) {
                        // Stops at the first flood water block found.
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
