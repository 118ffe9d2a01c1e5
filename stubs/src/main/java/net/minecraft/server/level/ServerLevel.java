// Stand-in for Minecraft's ServerLevel: the server's world; only what this mod and the host call.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ServerLevelData;
import standin.Trace;

public class ServerLevel extends Level {
    public final List<ServerPlayer> players = new ArrayList<>();
    private int weatherTime;

    public ServerLevel() {
        super(false);
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        Trace.print("[server] particles " + type + " x" + count + " at " + xyz(x, y, z));
        return players.size();
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        Trace.print("[server] particles " + type + " x" + count + " at " + xyz(x, y, z) + " for " + player.getName().getString());
        return true;
    }

    /** Rain or storm for weatherTime ticks (0: until changed); clear weather ends them. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        ServerLevelData data = (ServerLevelData) getLevelData();
        data.setRaining(raining);
        data.setThundering(thundering);
        this.weatherTime = raining || thundering ? weatherTime : 0;
    }

    /** A timed rain or storm ends when its time runs out. */
    @Override
    public void tick() {
        super.tick();
        if (weatherTime > 0 && --weatherTime == 0) setWeatherParameters(0, 0, false, false);
    }
}
