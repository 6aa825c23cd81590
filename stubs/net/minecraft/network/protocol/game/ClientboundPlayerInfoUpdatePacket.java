// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket; it prints its actions and names.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.RemoteChatSession;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class ClientboundPlayerInfoUpdatePacket implements Packet<Object> {
    private final EnumSet<Action> actions;
    private final List<Entry> f_244436_;

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = actions;
        // Each entry gets fixed values besides the id and profile (true, 0, SURVIVAL and two
        // nulls), where Minecraft reads them from the player.
        this.f_244436_ = players.stream()
                .map(player -> new Entry(player.m_20148_(), player.m_36316_(), true, 0, GameType.SURVIVAL, null, null))
                .toList();
    }

    @Override
    public String toString() {
        return "PlayerInfoUpdate" + actions + f_244436_.stream().map(entry -> entry.f_243688_().getName()).toList();
    }

    public enum Action {
        ADD_PLAYER, UPDATE_LISTED
    }

    public record Entry(UUID f_244142_, GameProfile f_243688_, boolean f_243700_, int f_244322_, GameType f_244162_,
                        Component f_244512_, RemoteChatSession.Data f_244153_) {
    }
}
