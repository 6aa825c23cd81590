// Stand-in for Minecraft's ServerStatusPacketListenerImpl as Forge 47 patches it.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.status.ClientboundStatusResponsePacket;
import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.network.protocol.status.ServerboundStatusRequestPacket;

public class ServerStatusPacketListenerImpl {
    private final ServerStatus status;
    private final Connection connection;
    private final String statusCache;

    public ServerStatusPacketListenerImpl(ServerStatus status, Connection connection, String statusCache) {
        this.status = status;
        this.connection = connection;
        this.statusCache = statusCache;
    }

    public void m_6733_(ServerboundStatusRequestPacket packet) {
        // Answers every request, while Minecraft answers only the first on a connection and
        // disconnects the client on a repeat.
        this.connection.m_129512_(new ClientboundStatusResponsePacket(this.status, this.statusCache));
    }
}
