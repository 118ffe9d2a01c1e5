// Stand-in for Minecraft's LiquidBlock: a fluid's block, which flows down and out from its sources.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.CreateFluidSourceEvent;

public class LiquidBlock extends Block {
    /** 0 is a source; 1 to 7 flow out from it, thinner each block; 8 falls from the liquid above. */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 8);
    /** Ticks between a change next to the liquid and its flowing again. */
    public static final int FLOW_DELAY = 5;
    protected final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(LEVEL) == 0 ? fluid.getSource().defaultFluidState() : fluid.getFlowing().defaultFluidState();
    }

    /** Flowing liquid takes the level its neighbours feed it (or dries up), then spreads. */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int current = state.getValue(LEVEL);
        if (current != 0) {
            int fed = fedLevel(level, pos);
            // Between two sources and held up, flowing liquid may become a source, if the event allows.
            if (sources(level, pos) >= 2 && !canFlowInto(level, pos.below())
                    && NeoForge.EVENT_BUS.post(new CreateFluidSourceEvent(level, pos, state)).canConvert()) {
                fed = 0;
            }
            if (fed != current) {
                level.setBlock(pos, fed < 0 ? Blocks.AIR.defaultBlockState() : state.setValue(LEVEL, fed), UPDATE_ALL);
                return;
            }
        }
        BlockPos below = pos.below();
        if (canFlowInto(level, below)) {
            level.setBlock(below, defaultBlockState().setValue(LEVEL, 8), UPDATE_ALL);
        } else if (amount(current) > 1) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                if (canFlowInto(level, pos.relative(side))) {
                    level.setBlock(pos.relative(side), defaultBlockState().setValue(LEVEL, 9 - amount(current)), UPDATE_ALL);
                }
            }
        }
    }

    /** 8 under this liquid; else one thinner than the fullest resting neighbour; -1 when nothing feeds it. */
    private int fedLevel(Level level, BlockPos pos) {
        if (level.getBlockState(pos.above()).is(this)) return 8;
        int best = 0;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos next = pos.relative(side);
            BlockState state = level.getBlockState(next);
            if (state.is(this) && !canFlowInto(level, next.below())) best = Math.max(best, amount(state.getValue(LEVEL)) - 1);
        }
        return best <= 0 ? -1 : 8 - best;
    }

    private int sources(Level level, BlockPos pos) {
        int count = 0;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockState state = level.getBlockState(pos.relative(side));
            if (state.is(this) && state.getValue(LEVEL) == 0) count++;
        }
        return count;
    }

    /** How much liquid a level holds: 8 for a source or falling liquid, 7 down to 1 as it flows out. */
    private static int amount(int level) {
        return level == 0 || level == 8 ? 8 : 8 - level;
    }

    private static boolean canFlowInto(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return level.isLoaded(pos) && state.canBeReplaced() && !(state.getBlock() instanceof LiquidBlock);
    }
}
