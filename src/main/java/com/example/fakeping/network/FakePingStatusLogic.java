/*
 * Works out how many fake players to show and rewrites the player counts in a server status.
 * buildFakeStatus adds that count to the real online count, and also to the maximum unless fakes
 * consume slots. The public count method gives the same number to the login capacity check. In
 * random mode each call draws a new value, so the status and the login check can disagree.
 */
package com.example.fakeping.network;

import com.example.fakeping.config.FakePingConfig;

import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.protocol.status.ServerStatus;

public final class FakePingStatusLogic {
    private FakePingStatusLogic() {
    }

    public static ServerStatus buildFakeStatus(ServerStatus original) {
        FakePingConfig.Config config = FakePingConfig.get();
        if (!config.enabled || original == null) {
            return original;
        }

        Optional<ServerStatus.Players> optionalPlayers = original.f_134901_();
        if (optionalPlayers.isEmpty()) {
            return original;
        }

        ServerStatus.Players players = optionalPlayers.get();
        FakePingConfig.Ping ping = config.ping;

        int realMax = Math.max(0, players.f_271503_());
        int realOnline = Math.max(0, players.f_271178_());
        int fakeBase = calculateEffectiveFakeCount(config, ping);

        int displayedOnline = safeAdd(realOnline, fakeBase);
        // If fakes consume slots the maximum stays real, so 3 real plus 5 fake of 20 shows 8/20.
        // Otherwise the same case shows 8/25.
        int displayedMax = config.ping.fakePlayersConsumeSlots ? realMax : safeAdd(realMax, fakeBase);
        ServerStatus.Players replacement = new ServerStatus.Players(displayedMax, displayedOnline, players.f_134919_());
        // When the counts come out unchanged, for example with a fake count of zero, the original
        // status is returned as is.
        if (replacement.equals(players)) {
            return original;
        }

        // Every other field is copied from the original, so only the player block differs.
        return new ServerStatus(
                original.f_134900_(),
                Optional.of(replacement),
                original.f_134902_(),
                original.f_134903_(),
                original.f_242955_(),
                original.forgeData()
        );
    }

    public static int calculateEffectiveFakeCount(FakePingConfig.Config config) {
        if (config == null || config.ping == null || !config.enabled) {
            return 0;
        }
        return calculateEffectiveFakeCount(config, config.ping);
    }

    private static int calculateEffectiveFakeCount(FakePingConfig.Config config, FakePingConfig.Ping ping) {
        // A missing mode falls back to sync-tab, which counts the tab list names.
        String mode = ping.mode == null ? FakePingConfig.PING_MODE_SYNC_TAB : ping.mode;

        int fakeBase = switch (mode) {
            case FakePingConfig.PING_MODE_FIXED -> Math.max(0, ping.fixedAmount);
            // The upper bound of nextInt is exclusive, so the +1 makes randomMax reachable. The
            // call throws when randomMax + 1 is not above randomMin.
            case FakePingConfig.PING_MODE_RANDOM -> ThreadLocalRandom.current().nextInt(ping.randomMin, ping.randomMax + 1);
            case FakePingConfig.PING_MODE_SYNC_TAB -> config.tabList.enabled && config.tabList.names != null ? config.tabList.names.size() : 0;
            default -> 0;
        };

        // Fakes now simulated as disconnected are subtracted, with a floor of zero. For example,
        // 10 names with 3 disconnected gives 7.
        if (config.disconnectedSimulation.enableDisconnectedSimulation && config.tabList.enabled) {
            fakeBase = Math.max(0, fakeBase - FakeDisconnectedSimulationManager.getDisconnectedCount());
        }
        return fakeBase;
    }

    private static int safeAdd(int a, int b) {
        // The sum is widened to long before adding so it cannot wrap. Integer.MAX_VALUE + 5
        // therefore returns Integer.MAX_VALUE.
        long sum = (long) a + b;
        return (int) Math.min(Integer.MAX_VALUE, sum);
    }
}
