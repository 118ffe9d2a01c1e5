package com.torreren.minedmx.block.entity;

import java.util.UUID;

import com.torreren.minedmx.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds a flood alarm's link group and its alarm state. An empty group means the alarm is not
 * linked; alarms that share a group sound together.
 */
public class FloodAlarmBlockEntity extends BlockEntity {
    private String linkGroup = "";
    private boolean alarming;
    private long lastFloodSeenTick;

    public FloodAlarmBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FLOOD_ALARM_BE.get(), pos, state);
    }

    /**
     * Returns the link group, first creating a new random one when the alarm has none.
     */
    public String ensureLinkGroup() {
        if (!isLinked()) {
            setLinkGroup(UUID.randomUUID().toString());
        }
        return linkGroup;
    }

    public void setLinkGroup(String group) {
        this.linkGroup = group == null ? "" : group;
        setChanged();
    }

    public boolean isLinked() {
        return !linkGroup.isBlank();
    }

    /**
     * Never null; an unlinked alarm returns the empty string.
     */
    public String linkGroup() {
        return linkGroup;
    }

    public boolean isAlarming() {
        return alarming;
    }

    public void setAlarming(boolean alarming) {
        this.alarming = alarming;
        setChanged();
    }

    public void markFloodSeen(long gameTime) {
        this.lastFloodSeenTick = gameTime;
        setChanged();
    }

    public long lastFloodSeenTick() {
        return lastFloodSeenTick;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("LinkGroup", linkGroup);
        tag.putInt("Alarming", alarming ? 1 : 0);
        tag.putLong("LastFloodSeen", lastFloodSeenTick);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        linkGroup = tag.getString("LinkGroup");
        alarming = tag.getInt("Alarming") != 0;
        lastFloodSeenTick = tag.getLong("LastFloodSeen");
    }
}
