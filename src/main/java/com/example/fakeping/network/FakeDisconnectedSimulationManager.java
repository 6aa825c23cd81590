/*
 * Keeps the fake player names shown in the Tab list and, when the disconnect simulation is on,
 * makes them leave and come back on tick-based timers. applyConfig installs a config and prunes or
 * restores the timers. tick advances the clock and runs simulate and the automatic chat. shutdown
 * saves the away state through FakeSimulationStateStore and resets every field. visible records
 * the names clients were last sent; refresh compares it with the names that should show now and
 * sends only removals and additions. All state is static, shared by every caller.
 */
package com.example.fakeping.network;

import com.example.fakeping.config.FakePingConfig;
import com.example.fakeping.mixin.PlayerInfoUpdatePacketAccessor;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.Action;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/** Which fake names Tab shows, their packets, leaving and coming back, and chat. Times are in ticks since start. */
public final class FakeDisconnectedSimulationManager {
    /** With disconnectIntervalSeconds 0, the chance of a disconnect each tick: one per 100 s on average. */
    static final double RANDOM_DISCONNECT_CHANCE_PER_TICK = 1.0 / 2000.0;
    private static final long TICKS_PER_SECOND = 20L;
    private static final long TICKS_PER_MINUTE = 60L * TICKS_PER_SECOND;
    /**
     * At 20 ticks per second an hour is 72,000 ticks and a minute 1,200.
     */
    private static final long TICKS_PER_HOUR = 60L * TICKS_PER_MINUTE;

    /**
     * Starts as the defaults so tick and refresh have a config before the first applyConfig;
     * shutdown puts the defaults back.
     */
    private static FakePingConfig.Config config = FakePingConfig.Config.defaults();
    /**
     * Insertion-ordered, and refresh fills it in config order, so Tab packets list names in the
     * order of tabList.names.
     */
    private static final Set<String> visible = new LinkedHashSet<>();
    /**
     * Name to the tick it returns; its size is the away count getDisconnectedCount reports.
     */
    private static final Map<String, Long> offlineUntil = new HashMap<>();
    /**
     * Name to the tick after which the name is forced out as soon as canDisconnect allows.
     */
    private static final Map<String, Long> onlineDeadline = new HashMap<>();
    /**
     * Advanced on every tick, even while the mod is disabled, before anything else runs.
     */
    private static long now;
    private static long ticksSinceDisconnect;
    private static long ticksSinceChat;

    private FakeDisconnectedSimulationManager() {
    }

    /**
     * Installs a loaded config. It drops timers for names no longer configured and clears all of
     * them when the simulation is off. On startup it restores saved timers, then gives each name
     * not away a deadline if it has none, and resyncs Tab. Example: with maxOnlineDurationHours 2
     * at now 500, a new name gets 500 + 144,000 = 144,500.
     */
    public static void applyConfig(MinecraftServer server, FakePingConfig.Config newConfig, boolean startup) {
        config = newConfig;
        // retainAll on the key views removes the entries of names that left the config.
        offlineUntil.keySet().retainAll(config.tabList.names);
        onlineDeadline.keySet().retainAll(config.tabList.names);
        if (!isSimulating()) {
            offlineUntil.clear();
            onlineDeadline.clear();
            FakeSimulationStateStore.clear();
        } else {
            if (startup) {
                // Restoring before deadlines are filled in lets saved times win, because the loop
                // below skips away names and putIfAbsent keeps deadlines already set.
                restoreState();
            }
            for (String name : config.tabList.names) {
                if (!offlineUntil.containsKey(name)) {
                    // putIfAbsent keeps a running deadline across reloads, so only names without
                    // one get a fresh full online time.
                    onlineDeadline.putIfAbsent(name, now + config.disconnectedSimulation.maxOnlineDurationHours * TICKS_PER_HOUR);
                }
            }
        }
        refresh(server);
    }

    /**
     * Counts the tick, then, only while the mod is enabled, runs the simulation and the chat
     * timer. Chat example: intervalSeconds 1 gives a limit of 20, so the first line goes out on
     * the 20th enabled tick and the counter restarts at 0.
     */
    public static void tick(MinecraftServer server) {
        now++;
        if (!config.enabled) {
            return;
        }
        if (isSimulating()) {
            simulate(server);
        }
        FakePingConfig.FakeChat chat = config.fakeChat;
        // The counter resets even when nothing can be said, so a silent interval is not made up
        // later.
        if (chat.enabled && ++ticksSinceChat >= chat.intervalSeconds * TICKS_PER_SECOND) {
            ticksSinceChat = 0;
            if (!visible.isEmpty() && !chat.messages.isEmpty()) {
                // The visible set is copied into a list because pick chooses by index.
                broadcastChat(server, pick(new ArrayList<>(visible)), pick(chat.messages));
            }
        }
    }

    /**
     * Saves only while simulating, then resets every field so the next start begins from tick 0;
     * restoreState later adds the saved remaining ticks to that new clock.
     */
    public static void shutdown(MinecraftServer server) {
        if (isSimulating()) {
            FakeSimulationStateStore.save(offlineUntil, onlineDeadline, now);
        }
        config = FakePingConfig.Config.defaults();
        visible.clear();
        offlineUntil.clear();
        onlineDeadline.clear();
        now = 0L;
        ticksSinceDisconnect = 0L;
        ticksSinceChat = 0L;
    }

    public static int getDisconnectedCount() {
        return offlineUntil.size();
    }

    public static boolean isVisible(String name) {
        return visible.contains(name);
    }

    /** A player who joins sees every visible fake name in Tab. */
    public static void sendVisibleNames(ServerPlayer player) {
        if (!visible.isEmpty()) {
            player.f_8906_.m_9829_(addPacket(visible));
        }
    }

    /** A chat line as a player's looks, from a fake name. */
    public static void broadcastChat(MinecraftServer server, String name, String message) {
        // The vanilla chat.type.text key, with the name and message as its arguments, makes
        // clients format the line the way they format player chat.
        server.m_6846_().m_240416_(Component.m_237110_("chat.type.text", name, message), false);
    }

    /**
     * The simulation needs both its own switch and the Tab list, since with the Tab list off there
     * are no shown names to leave.
     */
    private static boolean isSimulating() {
        return config.disconnectedSimulation.enableDisconnectedSimulation && config.tabList.enabled;
    }

    /**
     * One step: collects the names whose away time is over, forces out names past their online
     * deadline, and makes one more name leave when the interval or the random chance comes due. It
     * then brings the collected names back and, if anything changed, resyncs Tab once.
     */
    private static void simulate(MinecraftServer server) {
        FakePingConfig.DisconnectedSimulation simulation = config.disconnectedSimulation;
        // Returns come last, so a name never leaves in the tick it comes back.
        List<String> back = offlineUntil.keySet().stream().filter(name -> offlineUntil.get(name) <= now).toList();
        // changed starts true when any name is due back. Those names stay in offlineUntil until
        // the end, so during the leave checks they still count toward canDisconnect's limit and
        // cannot be picked to leave.
        boolean changed = !back.isEmpty();
        // The online limit forces a name out as soon as the away limits allow; chance plays no part.
        for (String name : config.tabList.names) {
            Long deadline = onlineDeadline.get(name);
            // A name past its deadline that canDisconnect refuses keeps that deadline and is tried
            // again on every later tick.
            if (deadline != null && deadline <= now && canDisconnect()) {
                disconnect(server, name);
                changed = true;
            }
        }
        // With a positive interval the counter is compared with interval × 20; for 1 second, the
        // first leave comes on the 20th simulated tick. With 0 or less, each tick draws against
        // RANDOM_DISCONNECT_CHANCE_PER_TICK and the counter is left alone.
        boolean due = simulation.disconnectIntervalSeconds > 0
                ? ++ticksSinceDisconnect >= simulation.disconnectIntervalSeconds * TICKS_PER_SECOND
                : ThreadLocalRandom.current().nextDouble() < RANDOM_DISCONNECT_CHANCE_PER_TICK;
        if (due) {
            // Reset even when canDisconnect refuses, so a blocked leave waits a whole new
            // interval.
            ticksSinceDisconnect = 0L;
            if (canDisconnect()) {
                // Away names are all configured names and fewer than size − 1 of them are away
                // when canDisconnect passes, so the filtered list handed to pick is not empty.
                disconnect(server, pick(config.tabList.names.stream().filter(name -> !offlineUntil.containsKey(name)).toList()));
                changed = true;
            }
        }
        for (String name : back) {
            offlineUntil.remove(name);
            // A returning name gets a full online time again; with maxOnlineDurationHours 1 at now
            // 3,000, the deadline is 75,000.
            onlineDeadline.put(name, now + simulation.maxOnlineDurationHours * TICKS_PER_HOUR);
            announce(server, "multiplayer.player.joined", name);
        }
        if (changed) {
            refresh(server);
        }
    }

    /** At most maxSimultaneousDisconnects away at once, and at least one name always stays. */
    private static boolean canDisconnect() {
        // Example: 2 names and a maximum of 5 give min(5, 1) = 1, so once one name is away no
        // other can leave; with a single name the limit is 0 and nothing ever leaves.
        int limit = Math.min(config.disconnectedSimulation.maxSimultaneousDisconnects, config.tabList.names.size() - 1);
        return offlineUntil.size() < limit;
    }

    private static void disconnect(MinecraftServer server, String name) {
        FakePingConfig.DisconnectedSimulation simulation = config.disconnectedSimulation;
        // nextLong's upper bound is exclusive, so the + 1 makes the maximum reachable; 1 and 1
        // minute give exactly 1,200 ticks. nextLong throws when the minimum exceeds the maximum.
        long away = ThreadLocalRandom.current().nextLong(
                simulation.minOfflineDurationMinutes * TICKS_PER_MINUTE, simulation.maxOfflineDurationMinutes * TICKS_PER_MINUTE + 1);
        offlineUntil.put(name, now + away);
        // While away a name has no deadline, so it cannot be forced out again; it gets a new one
        // when it returns.
        onlineDeadline.remove(name);
        announce(server, "multiplayer.player.left", name);
    }

    private static void announce(MinecraftServer server, String key, String name) {
        if (config.disconnectedSimulation.showConnectionMessages) {
            server.m_6846_().m_240416_(Component.m_237110_(key, name).m_130940_(ChatFormatting.YELLOW), false);
        }
    }

    /** Loads the saved deadlines back, for names that are still configured. */
    private static void restoreState() {
        FakeSimulationStateStore.State state = FakeSimulationStateStore.load();
        // Without saved state, or with no profile list, the maps stay as they are and applyConfig
        // gives every name a fresh deadline.
        if (state == null || state.profiles() == null) {
            return;
        }
        for (FakeSimulationStateStore.Profile profile : state.profiles()) {
            if (!config.tabList.names.contains(profile.name())) {
                continue;
            }
            // Remaining ticks are added to the current now. Away time takes precedence, and a
            // profile with neither value positive is left for applyConfig's fresh deadline.
            if (profile.offlineRemainingTicks() > 0) {
                offlineUntil.put(profile.name(), now + profile.offlineRemainingTicks());
            } else if (profile.onlineRemainingTicks() > 0) {
                onlineDeadline.put(profile.name(), now + profile.onlineRemainingTicks());
            }
        }
    }

    /** Sends every player only the difference from the names shown before. */
    private static void refresh(MinecraftServer server) {
        // shown holds what Tab should list now: configured names that are not away, or nothing
        // while the mod or the Tab list is off. Example: visible [Alex, Steve] and shown [Alex,
        // Zed] send one removal with Steve's UUID and one addition for Zed.
        Set<String> shown = new LinkedHashSet<>();
        if (config.enabled && config.tabList.enabled) {
            config.tabList.names.stream().filter(name -> !offlineUntil.containsKey(name)).forEach(shown::add);
        }
        List<UUID> removed = visible.stream().filter(name -> !shown.contains(name)).map(FakeDisconnectedSimulationManager::uuid).toList();
        List<String> added = shown.stream().filter(name -> !visible.contains(name)).toList();
        // visible is replaced before sending, so it always matches what was last sent.
        visible.clear();
        visible.addAll(shown);
        if (!removed.isEmpty()) {
            server.m_6846_().m_11268_(new ClientboundPlayerInfoRemovePacket(removed));
        }
        if (!added.isEmpty()) {
            server.m_6846_().m_11268_(addPacket(added));
        }
    }

    /**
     * The ADD_PLAYER and UPDATE_LISTED actions have the client create each entry and show it in
     * Tab. Entries are listed, with latency 0, survival mode, no display name and no chat session.
     */
    private static ClientboundPlayerInfoUpdatePacket addPacket(Collection<String> names) {
        ClientboundPlayerInfoUpdatePacket packet = new ClientboundPlayerInfoUpdatePacket(
                EnumSet.of(Action.ADD_PLAYER, Action.UPDATE_LISTED), List.of());
        ((PlayerInfoUpdatePacketAccessor) packet).setEntries(names.stream()
                .map(name -> new ClientboundPlayerInfoUpdatePacket.Entry(
                        uuid(name), new GameProfile(uuid(name), name), true, 0, GameType.SURVIVAL, null, null))
                .toList());
        return packet;
    }

    /** The offline-mode UUID: a name keeps its entry across reloads and restarts. */
    private static UUID uuid(String name) {
        // The same name always yields the same UUID, which is what lets refresh remove a name by
        // recomputing its UUID.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Callers must pass a non-empty list, because nextInt(0) throws.
     */
    private static <T> T pick(List<T> values) {
        return values.get(ThreadLocalRandom.current().nextInt(values.size()));
    }
}
