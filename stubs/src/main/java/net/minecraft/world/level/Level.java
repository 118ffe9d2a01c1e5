// Stand-in for Minecraft's Level: a small flat world kept in memory; only what this mod and the host call.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import standin.Trace;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    private static final int MIN_Y = -64, MAX_Y = 320, LOADED_RADIUS = 512;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    /** Host hook: told about block changes and block-entity updates (the game's chunk and block-entity sync). */
    public Sync sync;

    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final Set<ScheduledTick> scheduledKeys = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Data levelData = new Data();
    private final ChunkSource chunkSource = new ChunkSource();
    private final Holder<Biome> biome = Holder.direct(new Biome(0.8f));
    private long gameTime;
    private long dayTime;

    public interface Sync {
        void blockChanged(Level level, BlockPos pos, BlockState state);

        void blockEntityUpdated(Level level, BlockPos pos);
    }

    private record ScheduledTick(BlockPos pos, Block block, long due) {
    }

    private static final class Data implements ServerLevelData {
        private boolean raining, thundering;

        public boolean isRaining() {
            return raining;
        }

        public boolean isThundering() {
            return thundering;
        }

        public void setRaining(boolean raining) {
            this.raining = raining;
        }

        public void setThundering(boolean thundering) {
            this.thundering = thundering;
        }
    }

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    // ---- blocks ----

    /** Unset positions: air above y 63, grass at 63, dirt at 60..62, stone down to -64, air below. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        if (state != null) return state;
        int y = pos.getY();
        Block block = y > 63 || y < MIN_Y ? Blocks.AIR : y == 63 ? Blocks.GRASS_BLOCK : y >= 60 ? Blocks.DIRT : Blocks.STONE;
        return block.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Collection<BlockEntity> blockEntities() {
        return Collections.unmodifiableCollection(blockEntities.values());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos p = pos.immutable();
        BlockState old = getBlockState(p);
        if (old == state) return false;
        states.put(p, state);
        if (!state.isAir()) columnTops.merge(column(p.getX(), p.getZ()), p.getY(), Math::max);
        old.onRemove(this, p, state, false);
        if (old.getBlock() != state.getBlock()) {
            BlockEntity oldBe = blockEntities.remove(p);
            if (oldBe != null) oldBe.setRemoved();
        }
        BlockEntity be = blockEntities.get(p);
        if (be != null) {
            be.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock && (be = entityBlock.newBlockEntity(p, state)) != null) {
            be.setLevel(this);
            blockEntities.put(p, be);
            be.onLoad();
        }
        if (sync != null) sync.blockChanged(this, p, state);
        // Liquids at or next to a changed block flow again after their delay (server only).
        if (!isClientSide) {
            for (int i = -1; i < 6; i++) {
                BlockPos q = i < 0 ? p : p.relative(Direction.values()[i]);
                Block block = getBlockState(q).getBlock();
                if (block instanceof LiquidBlock) scheduleTick(q, block, LiquidBlock.FLOW_DELAY);
            }
        }
        return true;
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (sync != null) sync.blockEntityUpdated(this, pos.immutable());
    }

    public boolean isLoaded(BlockPos pos) {
        return Math.abs(pos.getX()) <= LOADED_RADIUS && Math.abs(pos.getZ()) <= LOADED_RADIUS && pos.getY() >= MIN_Y && pos.getY() < MAX_Y;
    }

    /** Whether the player may use blocks at pos: an integrated server has no spawn protection, so inside the world border (29,999,984 out). */
    public boolean mayInteract(Player player, BlockPos pos) {
        return Math.abs(pos.getX()) < 29999984 && Math.abs(pos.getZ()) < 29999984;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return isLoaded(pos);
    }

    public int getMinBuildHeight() {
        return MIN_Y;
    }

    /** One above the highest non-air block of the column (the bottom of the world when all is air). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, Math.max(63, columnTops.getOrDefault(column(x, z), MIN_Y)), z);
        for (; cursor.getY() >= MIN_Y; cursor.move(Direction.DOWN)) {
            if (!getBlockState(cursor).isAir()) return cursor.getY() + 1;
        }
        return MIN_Y;
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** The sky is seen from a position with nothing above it (the topmost block of a column sees it too). */
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) - 1;
    }

    /** Sky light is 15 where the sky is seen and 0 elsewhere; block light is not modelled (0). */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY && canSeeSky(pos) ? 15 : 0;
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    /**
     * Walks the ray in 0.01-block steps to the first block shape on it, hit where the ray enters
     * it; a ray that starts inside a shape hits it a thousandth of the way along, as the game's
     * shape clip does.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.from, d = context.to.subtract(from), nudged = from.add(d.scale(0.001));
        int steps = (int) Math.ceil(d.length() / 0.01);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = steps == 0 ? from : from.add(d.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(p);
            for (AABB local : getBlockState(pos).getVisualShape(this, pos, context.context).toAabbs()) {
                AABB b = local.move(pos);
                if (p.x < b.minX || p.x > b.maxX || p.y < b.minY || p.y > b.maxY || p.z < b.minZ || p.z > b.maxZ) continue;
                if (nudged.x > b.minX && nudged.x < b.maxX && nudged.y > b.minY && nudged.y < b.maxY && nudged.z > b.minZ && nudged.z < b.maxZ) {
                    return new BlockHitResult(nudged, Direction.getNearest(-d.x, -d.y, -d.z), pos, true);
                }
                // The entry point is where the last of the three slabs is entered.
                double[] min = {b.minX, b.minY, b.minZ}, max = {b.maxX, b.maxY, b.maxZ}, start = {from.x, from.y, from.z}, step = {d.x, d.y, d.z};
                Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
                double t = 0.0;
                Direction face = Direction.getNearest(-d.x, -d.y, -d.z);
                for (int axis = 0; axis < 3; axis++) {
                    if (step[axis] == 0.0) continue;
                    double enter = ((step[axis] > 0 ? min[axis] : max[axis]) - start[axis]) / step[axis];
                    if (enter > t) {
                        t = enter;
                        face = faces[axis][step[axis] > 0 ? 0 : 1];
                    }
                }
                return new BlockHitResult(from.add(d.scale(t)), face, pos, false);
            }
        }
        return BlockHitResult.miss(context.to, Direction.getNearest(-d.x, -d.y, -d.z), BlockPos.containing(context.to));
    }

    // ---- time, weather, ticking ----

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** Day while the sun is up: the first 12000 ticks of each 24000-tick day. */
    public boolean isDay() {
        return Math.floorMod(dayTime, 24000L) < 12000L;
    }

    public boolean isNight() {
        return !isDay();
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public boolean isRaining() {
        return levelData.isRaining();
    }

    public boolean isThundering() {
        return levelData.isThundering();
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        ScheduledTick tick = new ScheduledTick(pos.immutable(), block, gameTime + delay);
        if (scheduledKeys.add(new ScheduledTick(tick.pos, block, 0))) scheduledTicks.add(tick);
    }

    /** One game tick: time advances, due block ticks run (server), then every block entity's ticker. */
    @SuppressWarnings("unchecked")
    public void tick() {
        gameTime++;
        dayTime++;
        if (this instanceof ServerLevel server) {
            List<ScheduledTick> due = new ArrayList<>();
            scheduledTicks.removeIf(t -> t.due <= gameTime && due.add(t));
            for (ScheduledTick t : due) {
                scheduledKeys.remove(new ScheduledTick(t.pos, t.block, 0));
                BlockState state = getBlockState(t.pos);
                if (state.is(t.block)) state.tick(server, t.pos, random);
            }
        }
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            BlockState state = be.getBlockState();
            if (be.isRemoved() || !(state.getBlock() instanceof EntityBlock entityBlock)) continue;
            BlockEntityTicker<BlockEntity> ticker = entityBlock.getTicker(this, state, (BlockEntityType<BlockEntity>) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    // ---- entities, sounds, particles ----

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        Trace.print(side() + " entity " + entity.getType() + (entity instanceof ItemEntity item ? " (" + item.getItem() + ")" : "") + " at " + xyz(entity.getX(), entity.getY(), entity.getZ()));
        return true;
    }

    public List<Entity> entities() {
        return entities;
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /** The server plays to everyone but the player who caused it (whose client plays it); a client plays only what its own player causes. */
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (isClientSide ? player != null : player == null || ((ServerLevel) this).players().stream().anyMatch(p -> p != player)) printSound(x, y, z, sound, volume, pitch);
    }

    /** Only a client plays local sounds. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        if (isClientSide) printSound(x, y, z, sound, volume, pitch);
    }

    /** Only a client shows particles added this way. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        if (isClientSide) Trace.print(side() + " particle " + particle + " at " + xyz(x, y, z));
    }

    private void printSound(double x, double y, double z, SoundEvent sound, float volume, float pitch) {
        Trace.print(side() + " sound " + sound.getLocation() + " at " + xyz(x, y, z) + " vol " + num(volume) + " pitch " + num(pitch));
    }

    protected String side() {
        return isClientSide ? "[client]" : "[server]";
    }

    protected static String xyz(double x, double y, double z) {
        return num(x) + " " + num(y) + " " + num(z);
    }

    protected static String num(double v) {
        String s = String.format(Locale.ROOT, "%.2f", v);
        s = s.replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    private static long column(int x, int z) {
        // z is scrambled (one-to-one) so the keys' hashes (x ^ z otherwise) don't pile into a few buckets.
        return (long) x << 32 | (z * 0x9E3779B9 & 0xFFFFFFFFL);
    }
}
