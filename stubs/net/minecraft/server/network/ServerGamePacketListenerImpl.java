// Stand-in for Minecraft's ServerGamePacketListenerImpl; it prints each packet it sends.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Connection connection = new Connection();
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void m_9829_(Packet<?> packet) {
        System.out.println(player.m_36316_().getName() + " <- " + packet);
        connection.m_129512_(packet);
    }
}
