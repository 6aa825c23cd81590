// Stand-in for Minecraft's ServerboundStatusRequestPacket.
package net.minecraft.network.protocol.status;

import net.minecraft.network.protocol.Packet;

public class ServerboundStatusRequestPacket implements Packet<Object> {
}
