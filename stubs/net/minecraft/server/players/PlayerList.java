// Stand-in for Minecraft's PlayerList: joined players, the limit ops may bypass, broadcasts.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<String> ops = new HashSet<>();
    private final int maxPlayers;

    public PlayerList(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public Component m_6418_(SocketAddress address, GameProfile profile) {
        // Only the player limit is checked; Minecraft also refuses banned players and those
        // missing from an enforced whitelist.
        if (players.size() >= maxPlayers && !m_5765_(profile)) {
            return Component.m_237115_("multiplayer.disconnect.server_full");
        }
        return null;
    }

    public boolean m_5765_(GameProfile profile) {
        // Ops are matched by name here, not by profile as in Minecraft's op list.
        return ops.contains(profile.getName());
    }

    public void op(String name) {
        ops.add(name);
    }

    public int m_11309_() {
        return players.size();
    }

    public int m_11310_() {
        return maxPlayers;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public void m_11268_(Packet<?> packet) {
        players.forEach(player -> player.f_8906_.m_9829_(packet));
    }

    public void m_240416_(Component message, boolean overlay) {
        System.out.println("[Server] " + message);
        m_11268_(new ClientboundSystemChatPacket(message, overlay));
    }
}
