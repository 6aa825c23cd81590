/*
 * Replaces the status-response packet that handleStatusRequest builds with one carrying the status
 * from FakePingStatusLogic.buildFakeStatus, so the server list shows the faked player numbers. The
 * redirect receives the constructor's own arguments, the real ServerStatus and Forge's cached JSON
 * string, and builds the packet itself.
 */
package com.example.fakeping.mixin;

import com.example.fakeping.network.FakePingStatusLogic;

import net.minecraft.network.protocol.status.ClientboundStatusResponsePacket;
import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.server.network.ServerStatusPacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ServerStatusPacketListenerImpl.class)
public abstract class ServerStatusPacketListenerMixin {
    @Redirect(
            method = "handleStatusRequest",
            at = @At(
                    value = "NEW",
                    target = "(Lnet/minecraft/network/protocol/status/ServerStatus;Ljava/lang/String;)Lnet/minecraft/network/protocol/status/ClientboundStatusResponsePacket;"
            )
    )
    private ClientboundStatusResponsePacket fakeping$answerWithFakeStatus(ServerStatus status, String statusCache) {
        // The identity comparison below treats getting the same instance back as "nothing
        // changed".
        ServerStatus fake = FakePingStatusLogic.buildFakeStatus(status);
        // Forge's cached JSON describes the real status, so it only stays when nothing was changed.
        return fake == status
                ? new ClientboundStatusResponsePacket(status, statusCache)
                : new ClientboundStatusResponsePacket(fake);
    }
}
