// Stand-in for Minecraft's ServerStatus, with Forge's forgeData.
package net.minecraft.network.protocol.status;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraftforge.network.ServerStatusPing;

public record ServerStatus(Component f_134900_, Optional<Players> f_134901_, Optional<Version> f_134902_,
                           Optional<Favicon> f_134903_, boolean f_242955_, Optional<ServerStatusPing> forgeData) {
    public record Players(int f_271503_, int f_271178_, List<GameProfile> f_134919_) {
    }

    /**
     * Empty here, while Minecraft's version record holds a name and a protocol number.
     */
    public record Version() {
    }

    public record Favicon() {
    }
}
