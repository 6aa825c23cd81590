/*
 * Refuses a login as server full when the real online count plus the configured fake-player count
 * reaches the real maximum. This applies only when the feature is enabled and fake players are set
 * to consume slots. It runs after canPlayerLogin returns, keeps any refusal already given, and
 * skips profiles for which m_5765_ returns true.
 */
package com.example.fakeping.mixin;

import com.example.fakeping.config.FakePingConfig;
import com.example.fakeping.network.FakePingStatusLogic;
import com.mojang.authlib.GameProfile;

import java.net.SocketAddress;

import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PlayerList.class, priority = 2000)
public abstract class PlayerListCapacityMixin {
    @Inject(method = "canPlayerLogin", at = @At("RETURN"), cancellable = true)
    private void fakeping$applyFakeSlotReservation(
            SocketAddress address,
            GameProfile profile,
            CallbackInfoReturnable<Component> cir
    ) {
        // A non-null result already rejects the login, so its own reason is kept.
        if (cir.getReturnValue() != null) {
            return;
        }

        FakePingConfig.Config config = FakePingConfig.get();
        if (config == null
                || !config.enabled
                || config.ping == null
                || !config.ping.fakePlayersConsumeSlots) {
            return;
        }

        PlayerList playerList = (PlayerList) (Object) this;
        if (playerList.m_5765_(profile)) {
            return;
        }

        int fakeOccupancy = FakePingStatusLogic.calculateEffectiveFakeCount(config);
        if (fakeOccupancy <= 0) {
            return;
        }

        int realMax = Math.max(0, playerList.m_11310_());
        int realOnline = Math.max(0, playerList.m_11309_());

        // The long cast keeps the sum from overflowing. Example: with a max of 20 and 15 real
        // players online, 5 fakes give 20 >= 20 and the join is refused, while 4 fakes allow it.
        if ((long) realOnline + fakeOccupancy >= realMax) {
            cir.setReturnValue(Component.m_237115_("multiplayer.disconnect.server_full"));
        }
    }
}
