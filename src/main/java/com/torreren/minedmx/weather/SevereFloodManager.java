/*
 * Runs a server-side flood cycle from static state shared by every level passed in. serverTick
 * drives the phases INACTIVE, ACCUMULATING, STANDING_WAIT, DRAINING and back to INACTIVE: a storm
 * or startFlood begins it, and a flat water plane rises above the median ground height sampled
 * around players. Open-sky columns near players are filled up to that plane, and the flood then
 * spreads through connected spaces below it. After the storm or timer ends, a wait precedes a
 * top-down drain that turns soil under the water to grass. FLOOD_POSITIONS records every placed or
 * event-created source so draining can find them, and clearAll/restoreTerrain scan the ground
 * directly and reset everything at once.
 */
package com.torreren.minedmx.weather;

import com.torreren.minedmx.MineDMX;
import com.torreren.minedmx.ModBlocks;
import com.torreren.minedmx.ModFluids;
import com.torreren.minedmx.block.FloodAlarmBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.block.CreateFluidSourceEvent;

/**
 * The annotation registers the class so onCreateFluidSource receives CreateFluidSourceEvent; every
 * member is static, so all callers share one flood.
 */
@EventBusSubscriber(modid = "minedmx")
public class SevereFloodManager {

    /**
     * One shared generator feeds the storm start chance, the particle column offsets and the drip
     * sound chance and pitch.
     */
    private static final Random RANDOM = new Random();

    /**
     * serverTick moves ACCUMULATING to STANDING_WAIT through stopFlood and STANDING_WAIT to
     * DRAINING; finishDraining or restoreTerrain return the phase to INACTIVE.
     */
    public enum FloodPhase {
        INACTIVE,      // No flood active
        ACCUMULATING,  // Storm is active, flood source blocks accumulating on ground up to caps
        STANDING_WAIT, // Storm stopped, 10-second standing water window before rapid draining begins
        DRAINING       // Rapid block-clearing & ground-healing after standing window
    }

    /**
     * Read by both the event handler and serverTick; startFlood, stopFlood, serverTick,
     * finishDraining and restoreTerrain are the only writers.
     */
    private static FloodPhase currentPhase = FloodPhase.INACTIVE;
    /**
     * Set to 200 by stopFlood and counted down once per serverTick call while in STANDING_WAIT;
     * reaching zero builds the drain list.
     */
    private static int standingWaitTicksRemaining = 0;
    private static int wetCooldownTicks = 0; // ticks to show finishing droplets after flood completes

    // Memory lists & collections tracking flood blocks
    private static final Set<BlockPos> FLOOD_POSITIONS = Collections.synchronizedSet(new HashSet<>());
    /**
     * Snapshot of FLOOD_POSITIONS taken when the standing wait ends, ordered highest Y first and
     * consumed from the front by tickDraining; it is null outside draining.
     */
    private static List<BlockPos> sortedDrainList = null;
    /**
     * FIFO of flood blocks whose six neighbours have not yet been tried; it survives between
     * accumulation steps, so unfinished spreading resumes on the next step.
     */
    private static final ArrayDeque<BlockPos> FLOOD_FRONTIER = new ArrayDeque<>();
    /**
     * Mirror of the frontier's contents, used by enqueueFlood to keep a position from being queued
     * twice at once; entries are removed as they are dequeued.
     */
    private static final Set<BlockPos> QUEUED_FLOOD_POSITIONS = new HashSet<>();

    // Level water level tracking
    private static int baseGroundY = -1;
    /**
     * Highest Y flood water may occupy, and -1 when no flood is running; the event handler only
     * vetoes sources while this is above zero.
     */
    private static int currentFloodPlaneY = -1;
    /**
     * Always baseGroundY + configuredMaxDepth; tickAccumulation caps the rise through
     * configuredMaxDepth directly, which reaches the same Y.
     */
    private static int maxFloodPlaneY = -1;
    /**
     * Grows by 6 only on accumulation steps that actually run, so it counts game ticks spent
     * accumulating and drives the plane's rise.
     */
    private static int floodAgeTicks = 0;
    /**
     * Clamped to 1..12 by startFlood; it is both the rise cap and the peak depth above
     * baseGroundY.
     */
    private static int configuredMaxDepth = 6;
    /** Ticks a timed flood keeps accumulating; -1 for a storm flood, which stops with the storm. */
    private static int floodTicksRemaining = -1;
    /**
     * Alarm positions already activated during this flood; it only decides which alarms count as
     * new in the log, since activate is called on every alarm found.
     */
    private static final Set<BlockPos> ACTIVE_FLOOD_ALARMS = Collections.synchronizedSet(new HashSet<>());

    public static FloodPhase getPhase() {
        return currentPhase;
    }

    /**
     * True only while water is rising; the standing and draining phases report false even though
     * flood water is still present.
     */
    public static boolean isFloodActive() {
        return currentPhase == FloodPhase.ACCUMULATING;
    }

    public static int getCurrentFloodPlaneY() {
        return currentFloodPlaneY;
    }

    /**
     * Uses the default depth of 6; a durationTicks of -1 ties the flood to the storm instead of a
     * timer.
     */
    public static void startFlood(ServerLevel level, int durationTicks) {
        startFlood(level, durationTicks, 6);
    }

    /**
     * Resets the phase and the per-flood trackers but not FLOOD_POSITIONS, so positions still
     * recorded from an earlier flood stay listed for draining. Depth is clamped, e.g. 20 becomes
     * 12 and 0 becomes 1. A durationTicks of 0 acts like -1, because serverTick only counts down
     * positive values.
     */
    public static void startFlood(ServerLevel level, int durationTicks, int maxDepth) {
        currentPhase = FloodPhase.ACCUMULATING;
        standingWaitTicksRemaining = 0;
        sortedDrainList = null;
        floodAgeTicks = 0;
        configuredMaxDepth = Math.max(1, Math.min(12, maxDepth));
        floodTicksRemaining = durationTicks;
        FLOOD_FRONTIER.clear();
        QUEUED_FLOOD_POSITIONS.clear();
        ACTIVE_FLOOD_ALARMS.clear();

        // Calculate base ground Y and initialize max water plane height
        baseGroundY = calculateBaseGroundY(level);
        // With a median ground of 64 and depth 6, the plane starts at 65 and can reach 70.
        currentFloodPlaneY = baseGroundY + 1; // Water starts rising uniformly from 1 block above ground
        maxFloodPlaneY = baseGroundY + configuredMaxDepth; // Caps at configured severity (default 6 blocks)

        MineDMX.LOGGER.info("Severe flood started! Level water plane initial Y={}, peak Y={} (max depth {} blocks)", currentFloodPlaneY, maxFloodPlaneY, configuredMaxDepth);
    }

    /**
     * Acts only during ACCUMULATING, so repeated calls or calls in any other phase leave the
     * standing timer untouched.
     */
    public static void stopFlood(ServerLevel level) {
        if (currentPhase == FloodPhase.ACCUMULATING) {
            currentPhase = FloodPhase.STANDING_WAIT;
            // standing water window of 10 seconds (200 ticks)
            standingWaitTicksRemaining = 200;
            MineDMX.LOGGER.info("Flood storm ended. Standing water waiting 10s then rapidly draining...");
        }
    }

    /**
     * While draining, it refuses every source conversion so the water being removed cannot
     * regenerate. While accumulating, it refuses sources above the plane and records those allowed
     * at or below it, without checking which fluid is involved. In INACTIVE and STANDING_WAIT the
     * event is left unchanged.
     */
    @SubscribeEvent
    public static void onCreateFluidSource(CreateFluidSourceEvent event) {
        if (currentPhase == FloodPhase.DRAINING) {
            event.setCanConvert(false);
            return;
        }
        
        if (currentPhase == FloodPhase.ACCUMULATING) {
            // Block new source blocks above the current flood plane.
            if (currentFloodPlaneY > 0 && event.getPos().getY() > currentFloodPlaneY) {
                event.setCanConvert(false);
            } else if (event.canConvert()) {
                FLOOD_POSITIONS.add(event.getPos().immutable());
            }
        }
    }

    /**
     * The start or stop check runs first, then the wet-ground particles, then the phase action, so
     * a flood started here also gets its first accumulation attempt in the same call.
     */
    public static void serverTick(ServerLevel level, boolean stormActive) {
        // Automatically trigger flood development during severe storms
        if (stormActive && currentPhase == FloodPhase.INACTIVE) {
            // Chance to transition phase on each check.
            if (RANDOM.nextFloat() < 0.40f) { // 40% chance of starting a flood during a storm
                startFlood(level, -1);
            }
        } else if (currentPhase == FloodPhase.ACCUMULATING && (floodTicksRemaining > 0 ? --floodTicksRemaining == 0 : !stormActive)) {
            stopFlood(level);
        }

        // Display light dirt particle splashes indicating the ground is wet/soft for a cooldown period
        if (wetCooldownTicks > 0) {
            wetCooldownTicks--;
            // Runs on every fourth game tick, trying four random columns within ±15 blocks (a
            // 31×31 square) of each player.
            if (level.getGameTime() % 4 == 0) {
                for (ServerPlayer player : level.players()) {
                    // sample random terrain columns around each player
                    for (int i = 0; i < 4; i++) {
                        int dx = RANDOM.nextInt(31) - 15;
                        int dz = RANDOM.nextInt(31) - 15;
                        BlockPos p = player.blockPosition().offset(dx, 0, dz);
                        if (level.hasChunkAt(p)) {
                            // Only columns whose ground block carries the DIRT tag get splashes;
                            // the Y of +1.05 sits just above the block's top face.
                            BlockPos ground = findGroundPos(level, p);
                            if (ground != null && level.getBlockState(ground).is(BlockTags.DIRT)) {
                                level.sendParticles(ParticleTypes.SPLASH, 
                                    ground.getX() + 0.5, ground.getY() + 1.05, ground.getZ() + 0.5, 
                                    2, 0.25, 0.05, 0.25, 0.02);
                            }
                        }
                    }
                }
            }
        }

        // The switch sees the phase already updated above, so a flood stopped in this call goes
        // straight into its first standing-wait countdown.
        switch (currentPhase) {
            case INACTIVE -> {
                // Do nothing
            }
            case ACCUMULATING -> {
                tickAccumulation(level);
            }
            case STANDING_WAIT -> {
                // Wait 10 seconds before draining begins
                if (standingWaitTicksRemaining > 0) {
                    standingWaitTicksRemaining--;
                    if (standingWaitTicksRemaining <= 0) {
                        currentPhase = FloodPhase.DRAINING;
                        // Copies the set so the sort and later removals do not touch
                        // FLOOD_POSITIONS; e.g. positions at Y 66, 70 and 68 drain in the order
                        // 70, 68, 66.
                        List<BlockPos> list = new ArrayList<>(FLOOD_POSITIONS);
                        // Sort descending by Y so we peel off the top layers first (looks like gravitational water run-off)
                        list.sort((a, b) -> Integer.compare(b.getY(), a.getY()));
                        // Draining begins on the next call; this call only switches the phase and
                        // prepares the list.
                        sortedDrainList = Collections.synchronizedList(list);
                        MineDMX.LOGGER.info("Standing delay over: rapidly draining all flood water now!");
                    }
                }
            }
            case DRAINING -> {
                tickDraining(level);
            }
        }
    }

    /**
     * Samples a 9×9 grid at 5-block spacing from -20 to +20 around each player, which gives up to
     * 81 columns per player in loaded chunks. It returns the median ground Y, taking the upper
     * middle value for even counts: [62, 63, 64, 70] gives index 2, so 64. With no players it
     * returns 64, and with no usable samples it returns the first player's Y minus one.
     */
    public static int calculateBaseGroundY(ServerLevel level) {
        if (level.players().isEmpty()) return 64;
        
        List<Integer> sampledYs = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            BlockPos pPos = player.blockPosition();
            for (int dx = -20; dx <= 20; dx += 5) {
                for (int dz = -20; dz <= 20; dz += 5) {
                    BlockPos colPos = pPos.offset(dx, 0, dz);
                    if (level.hasChunkAt(colPos)) {
                        BlockPos ground = findGroundPos(level, colPos);
                        if (ground != null) {
                            sampledYs.add(ground.getY());
                        }
                    }
                }
            }
        }
        
        if (sampledYs.isEmpty()) {
            return level.players().get(0).blockPosition().getY() - 1;
        }
        
        Collections.sort(sampledYs);
        return sampledYs.get(sampledYs.size() / 2); // Return median ground plane level
    }

    /**
     * Null and air are rejected. Building parts, wood, wool, foliage, glass, bars and chains are
     * rejected next. Only the listed natural terrain tags and a few paving blocks count as ground,
     * so, for example, concrete other than gray, black and light gray makes a column unusable.
     */
    private static boolean isGroundBlock(BlockState state) {
        if (state == null || state.isAir()) return false;
        // Exclude stairs, slabs, fences, wooden doors, and interior wooden decorations
        if (state.getBlock() instanceof StairBlock ||
            state.getBlock() instanceof SlabBlock ||
            state.getBlock() instanceof FenceBlock ||
            state.getBlock() instanceof WallBlock ||
            state.getBlock() instanceof DoorBlock ||
            state.getBlock() instanceof TrapDoorBlock ||
            state.is(BlockTags.PLANKS) || state.is(BlockTags.WOODEN_SLABS) ||
            state.is(BlockTags.WOODEN_STAIRS) || state.is(BlockTags.WOOL) ||
            state.is(BlockTags.BEDS) || state.is(BlockTags.WOOL_CARPETS) ||
            state.getBlock() instanceof CarpetBlock ||
            state.is(BlockTags.LEAVES) || state.is(BlockTags.LOGS) ||
            state.is(BlockTags.FLOWERS) ||
            state.is(BlockTags.WALLS) || state.is(BlockTags.FENCES) ||
            state.is(BlockTags.DOORS) || state.is(BlockTags.TRAPDOORS)) {
            return false;
        }
        // Exclude windows and glass-blocks of any kind (normal & stained)
        if (state.is(Blocks.GLASS) ||
            state.is(Blocks.TINTED_GLASS) ||
            state.getBlock() instanceof StainedGlassBlock ||
            state.is(Blocks.IRON_BARS) ||
            state.is(Blocks.CHAIN)) {
            return false;
        }
        return state.is(BlockTags.DIRT) || state.is(BlockTags.SAND) ||
               state.is(BlockTags.TERRACOTTA) || state.is(BlockTags.BASE_STONE_OVERWORLD) ||
               state.is(Blocks.GRAVEL) || state.is(Blocks.CLAY) ||
               state.is(Blocks.MOSS_BLOCK) || state.is(Blocks.DIRT_PATH) ||
               state.is(Blocks.COBBLESTONE) || state.is(Blocks.MOSSY_COBBLESTONE) ||
               state.is(Blocks.SMOOTH_STONE) || state.is(Blocks.STONE_BRICKS) ||
               state.is(Blocks.SANDSTONE) || state.is(Blocks.RED_SANDSTONE) ||
               state.is(Blocks.GRAY_CONCRETE) || state.is(Blocks.BLACK_CONCRETE) ||
               state.is(Blocks.LIGHT_GRAY_CONCRETE);
    }

    /**
     * Looks up to 10 blocks under the candidate, and any air there means the candidate is treated
     * as a floor or roof over a hollow. Water and other non-air blocks do not count as hollow.
     * Reaching the build floor stops the search and counts as solid.
     */
    private static boolean isRoofOrCeiling(ServerLevel level, BlockPos pos) {
        for (int dy = 1; dy <= 10; dy++) {
            BlockPos check = pos.below(dy);
            if (check.getY() < level.getMinBuildHeight()) break;
            BlockState state = level.getBlockState(check);
            if (state.isAir()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts from the WORLD_SURFACE heightmap, which gives the Y just above the top block, and
     * descends through leaves, air, water, flood fluid, residue and replaceable blocks. The first
     * other block is returned only if it is ground with no hollow beneath, so a column topped by a
     * tree trunk or a roof yields null.
     */
    private static BlockPos findGroundPos(ServerLevel level, BlockPos colPos) {
        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, colPos.getX(), colPos.getZ());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(colPos.getX(), surfaceY, colPos.getZ());
        // Skip leaves and plants to hit solid dirt/terrain
        while (pos.getY() > level.getMinBuildHeight()) {
            BlockState state = level.getBlockState(pos);
            if (state.is(BlockTags.LEAVES) || state.isAir() ||
                state.is(Blocks.WATER) || isFloodWater(state) || state.is(ModBlocks.FLOOD_RESIDUE.get()) || state.canBeReplaced()) {
                pos.move(Direction.DOWN);
            } else {
                break;
            }
        }
        BlockState state = level.getBlockState(pos);
        if (isGroundBlock(state) && !isRoofOrCeiling(level, pos)) {
            return pos.immutable();
        }
        return null;
    }

    /**
     * Each step adds 6 to the age. With depth 6 the target offset is 1 for ages 0–114, 2 from 120,
     * and so on until it caps at 6 from age 600, one level per 20 steps. The plane is only ever
     * raised here, never lowered.
     */
    private static void tickAccumulation(ServerLevel level) {
        // Run only every 6 ticks (300ms) to respect server performance
        if (level.getGameTime() % 6 != 0 || level.players().isEmpty()) {
            return;
        }

        // Fallback init if the flood plane was never initialized
        if (currentFloodPlaneY <= level.getMinBuildHeight()) {
            baseGroundY = calculateBaseGroundY(level);
            currentFloodPlaneY = baseGroundY + 1;
            maxFloodPlaneY = baseGroundY + configuredMaxDepth;
        }

        floodAgeTicks += 6;

        // Increment water level up to max depth (gentle rise of 1 block level every 120 ticks / 6 seconds)
        int targetPlaneY = baseGroundY + Math.min(configuredMaxDepth, 1 + floodAgeTicks / 120);

        // Water rises up to peak depth.
        if (targetPlaneY > currentFloodPlaneY) {
            currentFloodPlaneY = targetPlaneY;
            MineDMX.LOGGER.info("Flood water rising uniformly to level plane Y={}", currentFloodPlaneY);
        }

        // The fill comes first so newly placed blocks are queued before the spread, which then
        // processes at most 512 frontier entries this step.
        fillFloodLayerAroundPlayers(level);
        spreadFloodIntoConnectedSpaces(level, 512);
    }

    /**
     * Visits each loaded column within a 44-block circle of every player, about 6,082 columns
     * each. A column is filled when it has ground below the plane and open sky at plane+1, so any
     * cover above the plane skips it. It fills from max(ground+1, base+1) up to the plane. With
     * base 64 and plane 67, ground 62 fills 65..67 and leaves 63..64 to the spread, while ground
     * 65 fills 66..67. Columns shared by overlapping player circles are visited again.
     */
    private static void fillFloodLayerAroundPlayers(ServerLevel level) {
        int radius = 44;
        int radiusSq = radius * radius;
        BlockPos.MutableBlockPos column = new BlockPos.MutableBlockPos();

        for (ServerPlayer player : level.players()) {
            BlockPos playerPos = player.blockPosition();
            int minX = playerPos.getX() - radius;
            int maxX = playerPos.getX() + radius;
            int minZ = playerPos.getZ() - radius;
            int maxZ = playerPos.getZ() + radius;

            for (int x = minX; x <= maxX; x++) {
                int dx = x - playerPos.getX();
                for (int z = minZ; z <= maxZ; z++) {
                    int dz = z - playerPos.getZ();
                    if (dx * dx + dz * dz > radiusSq) {
                        continue;
                    }

                    column.set(x, playerPos.getY(), z);
                    if (!level.hasChunkAt(column)) {
                        continue;
                    }

                    BlockPos groundPos = findGroundPos(level, column);
                    if (groundPos == null) {
                        continue;
                    }

                    int groundY = groundPos.getY();
                    if (groundY >= currentFloodPlaneY) {
                        continue;
                    }

                    BlockPos skyCheck = new BlockPos(x, currentFloodPlaneY + 1, z);
                    if (!level.canSeeSky(skyCheck)) {
                        continue;
                    }

                    int startY = Math.max(groundY + 1, baseGroundY + 1);
                    for (int y = startY; y <= currentFloodPlaneY; y++) {
                        placeFloodWater(level, new BlockPos(x, y, z));
                    }
                }
            }
        }
    }

    /**
     * Existing flood fluid is only recorded and re-queued. Anything else needs a replaceable state
     * and support underneath, and because the fill loop runs bottom-up, each layer rests on the
     * one placed just before it. Only a fresh placement triggers the alarm scan.
     */
    private static void placeFloodWater(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (isFloodWater(state)) {
            FLOOD_POSITIONS.add(pos.immutable());
            enqueueFlood(pos);
            return;
        }

        if (!canFloodReplace(state) || !hasFloodSupport(level, pos)) {
            return;
        }

        // UPDATE_ALL notifies neighbours and sends the change to clients.
        level.setBlock(pos, ModBlocks.FLOOD_WATER.get().defaultBlockState(), Block.UPDATE_ALL);
        FLOOD_POSITIONS.add(pos.immutable());
        enqueueFlood(pos);
        activateFloodAlarmsNear(level, pos);
    }

    /**
     * Scans a 16-block horizontal circle from 5 below to 8 above the new water, up to 33×14×33 =
     * 15,246 positions before the circle filter. Every alarm found is activated again on each
     * placement nearby, while only first-time activations are counted and logged.
     */
    private static void activateFloodAlarmsNear(ServerLevel level, BlockPos waterPos) {
        int radius = 16;
        int radiusSq = radius * radius;
        int activated = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -5; dy <= 8; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dz * dz > radiusSq) {
                        continue;
                    }

                    cursor.set(waterPos.getX() + dx, waterPos.getY() + dy, waterPos.getZ() + dz);
                    BlockState alarmState = level.getBlockState(cursor);
                    if (!alarmState.is(ModBlocks.FLOOD_ALARM.get())) {
                        continue;
                    }

                    BlockPos alarmPos = cursor.immutable();
                    FloodAlarmBlock.activate(level, alarmPos);
                    if (ACTIVE_FLOOD_ALARMS.add(alarmPos)) {
                        activated++;
                    }
                }
            }
        }

        if (activated > 0) {
            MineDMX.LOGGER.info(
                "Flood water reached occupied space near {}; activated {} flood alarm(s)",
                waterPos,
                activated
            );
        }
    }

    /**
     * Allows air, replaceable blocks, residue and flowing vanilla water; flood fluid never reaches
     * this check because placeFloodWater handles it first.
     */
    private static boolean canFloodReplace(BlockState state) {
        return state.isAir()
            || state.canBeReplaced()
            || state.is(ModBlocks.FLOOD_RESIDUE.get())
            || state.is(Blocks.WATER) && !state.getFluidState().isSource();
    }

    /**
     * Support is flood fluid, vanilla water, or a block whose top face is sturdy; air below means
     * nothing is placed.
     */
    private static boolean hasFloodSupport(ServerLevel level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        return isFloodWater(below)
            || below.is(Blocks.WATER)
            || below.isFaceSturdy(level, pos.below(), Direction.UP);
    }

    /**
     * The set keeps a position from being queued more than once at a time; once it is dequeued it
     * may be queued again.
     */
    private static void enqueueFlood(BlockPos pos) {
        BlockPos immutable = pos.immutable();
        if (QUEUED_FLOOD_POSITIONS.add(immutable)) {
            FLOOD_FRONTIER.addLast(immutable);
        }
    }

    /**
     * Breadth-first spread over all six neighbours, limited to loaded chunks between the build
     * floor and the plane. Upward moves are allowed only from plane-1 into the plane itself, so
     * elsewhere the water spreads sideways and down, including into covered spaces the fill
     * skipped. Stale entries that no longer hold flood fluid still use up budget. Neighbours that
     * already hold flood fluid are queued again, so the budget is what bounds the work per step.
     */
    private static void spreadFloodIntoConnectedSpaces(ServerLevel level, int budget) {
        int visited = 0;
        while (visited++ < budget && !FLOOD_FRONTIER.isEmpty()) {
            BlockPos source = FLOOD_FRONTIER.removeFirst();
            QUEUED_FLOOD_POSITIONS.remove(source);
            if (!isFloodWater(level.getBlockState(source))) {
                continue;
            }

            for (Direction direction : Direction.values()) {
                BlockPos target = source.relative(direction);
                if (target.getY() > currentFloodPlaneY || target.getY() < level.getMinBuildHeight() || !level.hasChunkAt(target)) {
                    continue;
                }
                if (direction == Direction.UP && (source.getY() != currentFloodPlaneY - 1 || target.getY() != currentFloodPlaneY)) {
                    continue;
                }
                placeFloodWater(level, target);
            }
        }
    }

    /**
     * Removes up to 16 entries per call from the highest remaining Y, counting entries that no
     * longer hold flood fluid, so 800 recorded positions take 50 calls. Each cleared block turns
     * dirt or mud below it into grass. Flowing vanilla water beside it is removed, and a drip
     * sound plays 8% of the time.
     */
    private static void tickDraining(ServerLevel level) {
        if (sortedDrainList == null || sortedDrainList.isEmpty()) {
            finishDraining(level);
            return;
        }
        
        // Rapidly drain & soak Water away with a much faster rate to show rapid regression.
        int drainedThisTick = 0;
        while (!sortedDrainList.isEmpty() && drainedThisTick < 16) {
            BlockPos pos = sortedDrainList.remove(0);
            FLOOD_POSITIONS.remove(pos);
            drainedThisTick++;
            
            BlockState state = level.getBlockState(pos);
            if (isFloodWater(state) || state.is(ModBlocks.FLOOD_RESIDUE.get())) {
                // Convert dirt directly below to grass block to show the water has soaked into the soil!
                BlockPos belowPos = pos.below();
                BlockState belowState = level.getBlockState(belowPos);
                if (belowState.is(Blocks.DIRT) || belowState.is(Blocks.MUD)) {
                    level.setBlock(belowPos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                }
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                
                // Immediately clear any decorative horizontally-flowing water directly adjacent to remove "floating water" visual artifacts
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    BlockPos adj = pos.relative(dir);
                    BlockState adjState = level.getBlockState(adj);
                    if (adjState.is(Blocks.WATER) && !level.getFluidState(adj).isSource()) {
                        level.setBlock(adj, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
                
                // Trigger occasional pointed dripstone dripping water sounds
                if (RANDOM.nextFloat() < 0.08f) {
                    level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                            SoundEvents.POINTED_DRIPSTONE_DRIP_WATER,
                            SoundSource.BLOCKS, 0.6f, 1.1f + RANDOM.nextFloat() * 0.3f);
                }
            }
        }
        
        // Finishes in the same call that empties the list, rather than waiting for the next call.
        if (sortedDrainList.isEmpty()) {
            finishDraining(level);
        }
    }
    
    /**
     * Sweeps whatever is still recorded: flood fluid or residue there becomes air, and dirt or mud
     * below any recorded position becomes grass even if that position held no water. It then
     * resets every tracker and starts a 500-tick wet-ground particle window.
     */
    private static void finishDraining(ServerLevel level) {
        // Ensure all remaining blocks are healed/removed
        for (BlockPos p : new ArrayList<>(FLOOD_POSITIONS)) {
            if (isFloodWater(level.getBlockState(p)) || level.getBlockState(p).is(ModBlocks.FLOOD_RESIDUE.get())) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
            BlockPos below = p.below();
            BlockState belowSt = level.getBlockState(below);
            if (belowSt.is(Blocks.DIRT) || belowSt.is(Blocks.MUD)) {
                level.setBlock(below, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        FLOOD_POSITIONS.clear();
        FLOOD_FRONTIER.clear();
        QUEUED_FLOOD_POSITIONS.clear();
        ACTIVE_FLOOD_ALARMS.clear();
        sortedDrainList = null;
        currentPhase = FloodPhase.INACTIVE;
        standingWaitTicksRemaining = 0;
        baseGroundY = -1;
        currentFloodPlaneY = -1;
        maxFloodPlaneY = -1;
        floodAgeTicks = 0;
        wetCooldownTicks = 500; // Keep ground damp & wet for 25s (500 ticks), and display particle splashes
        MineDMX.LOGGER.info("Flood draining complete! All water cleared and ground fully restored to green grass.");
    }

    /**
     * Restores an 80-block square around each player, or around the origin at Y 64 when no players
     * are present, and sums the changed block counts.
     */
    public static int clearAll(ServerLevel level) {
        int healed = 0;
        if (level.players().isEmpty()) {
            healed += restoreTerrain(level, new BlockPos(0, 64, 0), 80);
        } else {
            for (ServerPlayer player : level.players()) {
                healed += restoreTerrain(level, player.blockPosition(), 80);
            }
        }
        return healed;
    }

    /**
     * Scans terrain layers around a center position and instantly clears all lingering flood blocks,
     * and restores mud and exposed dirt back to grass blocks.
     */
    public static int restoreTerrain(ServerLevel level, BlockPos centerPos, int radius) {
        // Covers a square, not a circle: radius 80 gives 161×161 columns.
        int restoredCount = 0;
        int minX = centerPos.getX() - radius;
        int maxX = centerPos.getX() + radius;
        int minZ = centerPos.getZ() - radius;
        int maxZ = centerPos.getZ() + radius;
        
        BlockPos.MutableBlockPos mPos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                mPos.set(x, centerPos.getY(), z);
                if (!level.hasChunkAt(mPos)) continue;
                
                int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                // A surface at Y 70 is scanned from 72 down to 45, limited by the build floor.
                int minY = Math.max(level.getMinBuildHeight(), surfaceY - 25);
                
                // Scan down from just above the surface to clear all possible stuck water/mud layers in this column
                for (int y = surfaceY + 2; y >= minY; y--) {
                    mPos.set(x, y, z);
                    BlockState state = level.getBlockState(mPos);
                    
                    // The scan runs top-down, so flood blocks cleared higher in the column are
                    // already air by the time the dirt below checks its top.
                    if (isFloodWater(state) || state.is(ModBlocks.FLOOD_RESIDUE.get())) {
                        level.setBlock(mPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                        restoredCount++;
                    } else if (state.is(Blocks.MUD)) {
                        level.setBlock(mPos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                        restoredCount++;
                    } else if (state.is(Blocks.DIRT)) {
                        // Only convert dirt that is exposed or covered by water
                        BlockPos above = mPos.above();
                        BlockState aboveState = level.getBlockState(above);
                        if (aboveState.isAir() || aboveState.canBeReplaced() || aboveState.is(Blocks.WATER) || isFloodWater(aboveState) || aboveState.is(ModBlocks.FLOOD_RESIDUE.get())) {
                            level.setBlock(mPos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                            restoredCount++;
                        }
                    }
                }
            }
        }
        
        // Reset manager internal state so everything is completely clean
        FLOOD_POSITIONS.clear();
        FLOOD_FRONTIER.clear();
        QUEUED_FLOOD_POSITIONS.clear();
        ACTIVE_FLOOD_ALARMS.clear();
        sortedDrainList = null;
        currentPhase = FloodPhase.INACTIVE;
        standingWaitTicksRemaining = 0;
        baseGroundY = -1;
        currentFloodPlaneY = -1;
        maxFloodPlaneY = -1;
        floodAgeTicks = 0;
        wetCooldownTicks = 0;
        
        MineDMX.LOGGER.info("Flood terrain restoration complete: healed {} blocks around ({}, {})", restoredCount, centerPos.getX(), centerPos.getZ());
        return restoredCount;
    }

    /**
     * Matches any block whose fluid state's type is the same as the flood fluid by isSame, which
     * is how both placed flood water and the blocks it flows into are recognised.
     */
    private static boolean isFloodWater(BlockState state) {
        return state.getFluidState().getType().isSame(ModFluids.FLOOD.get());
    }
}
