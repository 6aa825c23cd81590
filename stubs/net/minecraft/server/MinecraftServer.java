// Stand-in for the Minecraft 1.20.1 dedicated server with Forge 47: a player list, server-list pings, the Forge
// events, 20 ticks a second, and a console.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ClientboundStatusResponsePacket;
import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.network.protocol.status.ServerboundStatusRequestPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerStatusPacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.network.ServerStatusPing;

public class MinecraftServer {
    private static final Set<String> LOADED_MODS = new HashSet<>();
    private final PlayerList playerList;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    public MinecraftServer(int maxPlayers) {
        this.playerList = new PlayerList(maxPlayers);
    }

    /** Arguments: the mod class, and the player limit (default 20). Console lines run between ticks. */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(args.length > 1 ? Integer.parseInt(args[1]) : 20);
        server.start(args[0]);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        while (true) {
            server.tick();
            while (console.ready()) {
                String line = console.readLine();
                if (line.trim().equals("stop")) {
                    server.stop();
                    return;
                }
                System.out.println(server.runLine(line));
            }
            Thread.sleep(50);
        }
    }

    /** Like FML, a mod is constructed once per process. */
    public void start(String modClass) throws ReflectiveOperationException {
        if (LOADED_MODS.add(modClass)) {
            Class.forName(modClass).getConstructor().newInstance();
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    public void tick() {
        // Both phases are posted back to back with no game work between them, whereas Minecraft
        // ticks its levels and players between the two.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public void stop() {
        // Only the event is posted; players stay in the list, while Minecraft's shutdown also
        // disconnects players and saves the worlds.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
    }

    /** Returns what the console shows. */
    public String runLine(String line) {
        String[] words = line.trim().split(" +", 2);
        String name = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "ping" -> {
                JsonObject players = JsonParser.parseString(ping().json()).getAsJsonObject().getAsJsonObject("players");
                return players.get("online") + "/" + players.get("max");
            }
            case "join" -> {
                GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
                Component refusal = playerList.m_6418_(InetSocketAddress.createUnresolved("localhost", 0), profile);
                if (refusal != null) {
                    return name + " was refused: " + refusal;
                }
                ServerPlayer player = new ServerPlayer(profile);
                // The player goes straight into the list, without the join message or player-info
                // packets Minecraft broadcasts, so only logged-in event handlers learn of the
                // join.
                playerList.m_11314_().add(player);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
                return name + " joined the game";
            }
            case "leave" -> {
                return playerList.m_11314_().removeIf(player -> player.m_36316_().getName().equals(name))
                        ? name + " left the game" : "No player named " + name;
            }
            case "op" -> {
                playerList.op(name);
                return name + " may now bypass the player limit";
            }
            default -> {
                StringBuilder output = new StringBuilder();
                try {
                    commands.execute(line.trim().replaceFirst("^/", ""), new CommandSourceStack(this, 4, text -> output.append(text).append('\n')));
                } catch (IllegalArgumentException e) {
                    output.append(e.getMessage());
                }
                return output.toString().trim();
            }
        }
    }

    public ClientboundStatusResponsePacket ping() {
        Connection client = new Connection();
        new ServerStatusPacketListenerImpl(m_129928_(), client, getStatusJson()).m_6733_(new ServerboundStatusRequestPacket());
        return (ClientboundStatusResponsePacket) client.sent.get(0);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    /**
     * A fresh status is built on each call, with a fixed description and no version or favicon;
     * Minecraft keeps a status it rebuilds periodically as it ticks, taking the description from
     * its configured message.
     */
    public ServerStatus m_129928_() {
        ServerStatus.Players players = new ServerStatus.Players(playerList.m_11310_(), playerList.m_11309_(),
                playerList.m_11314_().stream().map(Player::m_36316_).toList());
        return new ServerStatus(Component.m_237113_("A Minecraft Server"), Optional.of(players),
                Optional.empty(), Optional.empty(), false, Optional.of(new ServerStatusPing()));
    }

    public String getStatusJson() {
        return ClientboundStatusResponsePacket.toJson(m_129928_());
    }
}
