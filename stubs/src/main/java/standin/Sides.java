// Stand-in support: the two sides' worlds and players, set by the host, used by PacketDistributor.
package standin;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class Sides {
    public static ServerLevel serverLevel;
    public static ServerPlayer serverPlayer;
    public static LocalPlayer localPlayer;

    private Sides() {}
}
