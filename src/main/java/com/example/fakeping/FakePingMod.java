/*
 * Wires the mod into Forge's server lifecycle. The config module is started when the server
 * starts, shut down when it stops and ticked once per server tick. The /fakeping command is
 * registered with the dispatcher, and each player who logs in is sent the fake Tab names visible
 * at that moment. The class keeps no state of its own; it only passes the server, dispatcher or
 * player on.
 */
package com.example.fakeping;

import com.example.fakeping.command.FakePingCommand;
import com.example.fakeping.config.FakePingConfig;
import com.example.fakeping.network.FakeDisconnectedSimulationManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("fakeping")
public final class FakePingMod {
    public FakePingMod() {
        // Registering the instance, not the class, is what makes Forge deliver events to the
        // non-static @SubscribeEvent methods below.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        FakePingConfig.initialize(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        FakePingConfig.shutdown(event.getServer());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Once per tick: START and END are both posted.
        if (event.phase == TickEvent.Phase.END) {
            FakePingConfig.tick(event.getServer());
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        FakePingCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern test also binds player, since sendVisibleNames accepts only a ServerPlayer.
        if (event.getEntity() instanceof ServerPlayer player) {
            FakeDisconnectedSimulationManager.sendVisibleNames(player);
        }
    }
}
