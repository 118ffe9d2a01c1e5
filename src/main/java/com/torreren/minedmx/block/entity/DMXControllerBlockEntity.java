/*
 * Keeps a 4096-byte DMX channel buffer and a patch list of fixture profiles, each mapping a
 * fixture block position to a start channel and a channel count. patchFixture assigns start
 * channels, setChannel, blackoutFixtures and updateFixtureById write bytes, and transmitDMX pushes
 * the whole buffer to each loaded IDMXReceiver after resetting its start channel. Server instances
 * are listed in SERVER_CONTROLLERS. Client instances register with UDPClientReceiver and
 * rebroadcast the layout through UDPLayoutBroadcaster when the profile list changes. Channels, set
 * name and profiles are saved to NBT and also form the update tag, so a server-side
 * sendBlockUpdated carries the full state to clients.
 */
package com.torreren.minedmx.block.entity;

import com.torreren.minedmx.MineDMX;
import com.torreren.minedmx.ModBlockEntities;
import com.torreren.minedmx.api.FixtureProfile;
import com.torreren.minedmx.api.IBeamControllable;
import com.torreren.minedmx.api.IDMXReceiver;
import com.torreren.minedmx.network.UDPClientReceiver;
import com.torreren.minedmx.network.UDPLayoutBroadcaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class DMXControllerBlockEntity extends BlockEntity {
    /**
     * Each receiver is given this whole array together with its own start channel. Public
     * accessors bound indices to 0..4095.
     */
    private final byte[] channels = new byte[4096];
    /**
     * Insertion-ordered set of positions. It is rebuilt from the profiles on load and refilled by
     * transmitDMX, so it holds at least every profiled position.
     */
    private final Set<BlockPos> linkedFixtures = new LinkedHashSet<>();
    /**
     * A profile's index in this list is the fixture ID used by updateFixtureById and
     * updateFixtureBeamShapeById. Removing a profile shifts every later ID down by one.
     */
    private final List<FixtureProfile> fixtureProfiles = new ArrayList<>();
    private String setName = "Default";
    
    // Controllers currently loaded on the server side
    public static final List<DMXControllerBlockEntity> SERVER_CONTROLLERS = new ArrayList<>();

    public DMXControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DMX_CONTROLLER_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Runs once level is set, so receivers already loaded get their start channels realigned
        // before any data is sent.
        syncLoadedReceiverStartChannels();
        // level is dereferenced without a null check here; onLoad is only called once the entity
        // is in a level.
        if (level.isClientSide) {
            UDPClientReceiver.registerController(this);
            UDPLayoutBroadcaster.broadcastLayout(this);
        } else {
            SERVER_CONTROLLERS.add(this);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level.isClientSide) {
            UDPClientReceiver.unregisterController(this);
        } else {
            SERVER_CONTROLLERS.remove(this);
        }
    }

    public List<FixtureProfile> getFixtureProfiles() {
        return fixtureProfiles;
    }

    public String getSetName() {
        return setName;
    }

    public void setSetName(String name) {
        this.setName = name;
        this.setChanged();
        if (this.level != null && !this.level.isClientSide) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Only the first profile with this position is updated. Only setChanged is called, so no block
     * update or layout broadcast follows.
     */
    public void updateFixtureUIPosition(BlockPos fixturePos, float uiX, float uiY) {
        for (int i = 0; i < fixtureProfiles.size(); i++) {
            FixtureProfile p = fixtureProfiles.get(i);
            if (p.pos().equals(fixturePos)) {
                fixtureProfiles.set(i, new FixtureProfile(p.pos(), p.type(), p.startChannel(), p.channelCount(), uiX, uiY));
                this.setChanged();
                break;
            }
        }
    }

    /**
     * A re-patched fixture keeps its start channel and UI position, with the type and count
     * refreshed from the receiver. A new fixture goes just after the highest used channel.
     */
    public void patchFixture(BlockPos pos, IDMXReceiver receiver) {
        int existingIndex = findProfileIndex(pos);
        FixtureProfile existingProfile = existingIndex >= 0 ? fixtureProfiles.get(existingIndex) : null;
        int startChannel = existingProfile != null ? existingProfile.startChannel() : nextAvailableChannel();
        // Fixtures that would run past channel 4095 are not patched, and nothing signals this. For
        // example, a start of 4090 with 8 channels needs up to 4098, which is over 4096, so it is
        // dropped.
        if (startChannel + receiver.getChannelCount() > channels.length) {
            return;
        }

        float uiX = existingProfile != null ? existingProfile.uiX() : 0.5f;
        float uiY = existingProfile != null ? existingProfile.uiY() : 0.5f;
        
        FixtureProfile newProfile = new FixtureProfile(
            pos,
            receiver.getFixtureType(),
            startChannel,
            receiver.getChannelCount(),
            uiX,
            uiY
        );
        
        if (existingIndex >= 0) {
            fixtureProfiles.set(existingIndex, newProfile);
        } else {
            fixtureProfiles.add(newProfile);
        }
        // Only the set changes here. The profile was already placed above, so transmitDMX will
        // also find this fixture.
        linkedFixtures.add(pos);
        // The start channel must be set before the buffer is handed over, so the receiver is
        // aligned with the right slice from its first update.
        receiver.setStartChannel(startChannel);
        receiver.receiveDMX(channels);
        this.setChanged();
        // On the server the block update sends getUpdateTag to clients. On the client, the changed
        // layout goes out over UDP instead.
        if (this.level != null && !this.level.isClientSide) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        } else if (this.level != null) {
            // Client side: rebroadcast the layout over UDP
            UDPLayoutBroadcaster.broadcastLayout(this);
        }
    }

    /**
     * Writes six consecutive channels from the fixture's start: pan, tilt, red, green, blue and
     * intensity. It returns true only when a byte actually changed, so callers can skip follow-up
     * work.
     */
    public boolean updateFixtureById(int id, byte pan, byte tilt, byte r, byte g, byte b, byte intensity) {
        if (id < 0 || id >= fixtureProfiles.size()) {
            MineDMX.LOGGER.warn("Fixture ID " + id + " out of bounds! Size: " + fixtureProfiles.size());
            return false;
        }
        FixtureProfile p = fixtureProfiles.get(id);
        int start = p.startChannel();
        // Accepts start channels up to 4090, whose six channels end at 4095. A start of 4091 would
        // put intensity at 4096, outside the buffer.
        if (start + 5 >= 4096) return false;

        boolean changed = channels[start] != pan 
               || channels[start+1] != tilt 
               || channels[start+2] != r 
               || channels[start+3] != g 
               || channels[start+4] != b 
               || channels[start+5] != intensity;

        if (!changed) return false;

        channels[start] = pan;
        channels[start+1] = tilt;
        channels[start+2] = r;
        channels[start+3] = g;
        channels[start+4] = b;
        channels[start+5] = intensity;
        
        // Only this one fixture is refreshed, not the whole patch through transmitDMX. A fixture
        // in an unloaded chunk is skipped, but its new values stay in the buffer for later
        // transmissions.
        if (level != null && level.isLoaded(p.pos())) {
            BlockEntity be = level.getBlockEntity(p.pos());
            if (be instanceof IDMXReceiver receiver) {
                receiver.receiveDMX(channels);
            }
        }
        this.setChanged();
        return true;
    }

    /**
     * Beam shape is not kept in the channel buffer. It is applied directly to the fixture's block
     * entity, which must implement IBeamControllable.
     */
    public boolean updateFixtureBeamShapeById(int id, float beamWidth, float beamFeather) {
        if (level == null || id < 0 || id >= fixtureProfiles.size()) {
            return false;
        }

        FixtureProfile p = fixtureProfiles.get(id);
        BlockEntity be = level.getBlockEntity(p.pos());
        if (!(be instanceof IBeamControllable controllable)) {
            return false;
        }

        // Clamped values, width 0.05 to 2.5 and feather 0 to 1, are used only for the change
        // check. For example, a width of 3.0 counts as 2.5, so a fixture already at 2.5 with the
        // same feather returns false.
        float newWidth = Math.max(0.05F, Math.min(2.5F, beamWidth));
        float newFeather = Math.max(0.0F, Math.min(1.0F, beamFeather));
        if (Math.abs(controllable.getBeamWidth() - newWidth) < 0.001F
                && Math.abs(controllable.getBeamFeather() - newFeather) < 0.001F) {
            return false;
        }

        controllable.setBeamShape(beamWidth, beamFeather);
        this.setChanged();
        return true;
    }

    /**
     * Out-of-range channels are ignored without error. Each accepted write retransmits the full
     * buffer to every profiled fixture.
     */
    public void setChannel(int channel, byte value) {
        if (channel >= 0 && channel < 4096) {
            channels[channel] = value;
            this.setChanged();
            transmitDMX();
        }
    }

    public void blackoutFixtures() {
        Arrays.fill(channels, (byte)0);
        this.setChanged();
        transmitDMX();
    }

    public byte getChannel(int channel) {
        if (channel >= 0 && channel < 4096) return channels[channel];
        return 0;
    }

    /**
     * Adds only to the linked set and creates no profile. transmitDMX walks the profiles, so a
     * position linked only here receives no data.
     */
    public void linkFixture(BlockPos pos) {
        linkedFixtures.add(pos);
        this.setChanged();
        transmitDMX();
        if (this.level != null && !this.level.isClientSide) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        } else if (this.level != null) {
            UDPLayoutBroadcaster.broadcastLayout(this);
        }
    }

    public void unlinkFixture(BlockPos pos) {
        linkedFixtures.remove(pos);
        // Both collections are cleared of the position, but saving and syncing happen only if a
        // profile was actually removed. On the client, an empty list is sent as an explicit empty
        // layout.
        boolean removed = fixtureProfiles.removeIf(p -> p.pos().equals(pos));
        if (removed) {
            this.setChanged();
            if (this.level != null && !this.level.isClientSide) {
                this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            } else if (this.level != null) {
                if (fixtureProfiles.isEmpty()) {
                    UDPLayoutBroadcaster.broadcastEmptyLayout();
                } else {
                    UDPLayoutBroadcaster.broadcastLayout(this);
                }
            }
        }
    }

    /**
     * Each profile's position is re-added to the linked set and its receiver's start channel is
     * reset before sending. Fixtures in unloaded chunks are skipped but kept. Loaded positions
     * with no IDMXReceiver are treated as dead and dropped from both collections after the loop,
     * which keeps the profile list from changing during iteration.
     */
    public void transmitDMX() {
        if (level == null) return;

        Set<BlockPos> deadLinks = new LinkedHashSet<>();
        for (FixtureProfile profile : fixtureProfiles) {
            BlockPos pos = profile.pos();
            linkedFixtures.add(pos);
            if (!level.isLoaded(pos)) {
                MineDMX.LOGGER.warn("Chunk not loaded at " + pos);
                continue;
            }
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof IDMXReceiver receiver) {
                receiver.setStartChannel(profile.startChannel());
                receiver.receiveDMX(channels);
            } else {
                MineDMX.LOGGER.warn("Dead link at " + pos);
                deadLinks.add(pos);
            }
        }

        if (!deadLinks.isEmpty()) {
            linkedFixtures.removeAll(deadLinks);
            fixtureProfiles.removeIf(profile -> deadLinks.contains(profile.pos()));
            this.setChanged();
            // Dropping dead links shifts fixture IDs, so the client rebroadcasts its layout. The
            // server only marks the entity changed here.
            if (level.isClientSide) {
                UDPLayoutBroadcaster.broadcastLayout(this);
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putByteArray("Channels", channels);
        tag.putString("SetName", setName);

        ListTag profilesTag = new ListTag();
        for (FixtureProfile p : fixtureProfiles) {
            CompoundTag pt = new CompoundTag();
            // The position is stored as BlockPos's packed long and restored with BlockPos.of.
            pt.putLong("Pos", p.pos().asLong());
            pt.putString("Type", p.type());
            pt.putInt("Start", p.startChannel());
            pt.putInt("Count", p.channelCount());
            pt.putFloat("uiX", p.uiX());
            pt.putFloat("uiY", p.uiY());
            profilesTag.add(pt);
        }
        tag.put("Profiles", profilesTag);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Copies at most 4096 bytes. A shorter saved array leaves the remaining channels at their
        // current values rather than zeroing them.
        if (tag.contains("Channels")) {
            byte[] saved = tag.getByteArray("Channels");
            System.arraycopy(saved, 0, channels, 0, Math.min(saved.length, 4096));
        }
        if (tag.contains("SetName")) {
            this.setName = tag.getString("SetName");
        }
        
        // Clearing first makes a reload, including a client update tag, replace the patch instead
        // of appending duplicates.
        fixtureProfiles.clear();
        linkedFixtures.clear();
        
        if (tag.contains("Profiles")) {
            ListTag list = tag.getList("Profiles", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag pt = list.getCompound(i);
                BlockPos pos = BlockPos.of(pt.getLong("Pos"));
                // Profiles saved without UI coordinates get 0.5, the same default that
                // patchFixture uses.
                float x = pt.contains("uiX") ? pt.getFloat("uiX") : 0.5f;
                float y = pt.contains("uiY") ? pt.getFloat("uiY") : 0.5f;
                FixtureProfile p = new FixtureProfile(
                    pos,
                    pt.getString("Type"),
                    pt.getInt("Start"),
                    pt.getInt("Count"),
                    x,
                    y
                );
                fixtureProfiles.add(p);
                linkedFixtures.add(pos);
            }
        }

        // Does nothing while level is still null during the first load; onLoad runs the same sync
        // afterwards.
        syncLoadedReceiverStartChannels();
        
        if (level != null && level.isClientSide) {
            if (fixtureProfiles.isEmpty()) {
                UDPLayoutBroadcaster.broadcastEmptyLayout();
            } else {
                UDPLayoutBroadcaster.broadcastLayout(this);
            }
        }
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider lookupProvider) {
        super.onDataPacket(connection, pkt, lookupProvider);
        // After the packet's data is applied, the client sends out the layout it now holds, empty
        // or not.
        if (level != null && level.isClientSide) {
            if (fixtureProfiles.isEmpty()) {
                UDPLayoutBroadcaster.broadcastEmptyLayout();
            } else {
                UDPLayoutBroadcaster.broadcastLayout(this);
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // The update tag carries the full saved state, so clients receive channels, set name and
        // profiles both when chunks load and through block-update packets.
        CompoundTag tag = super.getUpdateTag(provider);
        saveAdditional(tag, provider);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet's contents come from getUpdateTag above.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private int findProfileIndex(BlockPos pos) {
        for (int i = 0; i < fixtureProfiles.size(); i++) {
            if (fixtureProfiles.get(i).pos().equals(pos)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the end of the highest profile and does not fill gaps. For example, profiles at 0
     * with 6 channels and at 20 with 8 channels give 28 even though channels 6 to 19 are free. An
     * empty list gives 0.
     */
    private int nextAvailableChannel() {
        int nextChannel = 0;
        for (FixtureProfile profile : fixtureProfiles) {
            int end = profile.startChannel() + profile.channelCount();
            if (end > nextChannel) {
                nextChannel = end;
            }
        }
        return nextChannel;
    }

    /**
     * For each loaded receiver, sets its start channel to the stored value. If the receiver
     * reports a different non-empty type, the stored profile's type is replaced in place.
     */
    private void syncLoadedReceiverStartChannels() {
        if (level == null) {
            return;
        }

        for (int i = 0; i < fixtureProfiles.size(); i++) {
            FixtureProfile profile = fixtureProfiles.get(i);
            if (!level.isLoaded(profile.pos())) {
                continue;
            }

            BlockEntity be = level.getBlockEntity(profile.pos());
            if (be instanceof IDMXReceiver receiver) {
                receiver.setStartChannel(profile.startChannel());
                String actualType = receiver.getFixtureType();
                if (actualType != null && !actualType.isEmpty() && !actualType.equals(profile.type())) {
                    fixtureProfiles.set(i, new FixtureProfile(
                        profile.pos(),
                        actualType,
                        profile.startChannel(),
                        profile.channelCount(),
                        profile.uiX(),
                        profile.uiY()
                    ));
                }
            }
        }
    }
}
