// Stand-in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl f_8906_;

    public ServerPlayer(GameProfile gameProfile) {
        super(gameProfile);
        // Created together with the player here, while Minecraft creates it only when the player
        // list places a joining player.
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }
}
