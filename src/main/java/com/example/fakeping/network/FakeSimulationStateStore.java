/*
 * Stores the fake-player simulation timers as a pretty-printed JSON file in the mod's data
 * directory and reads them back. save turns absolute tick deadlines into ticks remaining relative
 * to nowTick, so the stored values do not depend on the tick counter at save time. load first
 * moves any copy left in the config directory, then parses the file, and returns null when the
 * file is missing or unreadable. clear deletes the file.
 */
package com.example.fakeping.network;

import com.example.fakeping.config.FakePingConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FakeSimulationStateStore {
    private static final Logger LOGGER = LogManager.getLogger("FakePing");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path STATE_PATH = FakePingConfig.getDataDirectory().resolve("fakeping-state.json");
    /**
     * This older location in the config directory is only read by the migration step, never
     * written.
     */
    private static final Path LEGACY_STATE_PATH = FMLPaths.CONFIGDIR.get().resolve("fakeping-state.json");

    private FakeSimulationStateStore() {
    }

    public static State load() {
        // Migration runs before the existence check, so a file found only in the old location is
        // still loaded.
        migrateLegacyState();
        if (!Files.exists(STATE_PATH)) {
            return null;
        }

        try {
            return GSON.fromJson(Files.readString(STATE_PATH, StandardCharsets.UTF_8), State.class);
        } catch (IOException | JsonSyntaxException e) {
            LOGGER.warn("Could not load fakeping/fakeping-state.json; starting simulation state fresh", e);
            // Read or parse failures are logged and treated the same as a missing file.
            return null;
        }
    }

    /**
     * Both maps go from a name to an absolute tick deadline, and each is stored as ticks left. A
     * deadline of 1200 at tick 1000 saves 200, and a deadline already past saves 0.
     */
    public static void save(Map<String, Long> offlineUntil, Map<String, Long> onlineDeadline, long nowTick) {
        try {
            Files.createDirectories(STATE_PATH.getParent());
            List<Profile> profiles = new ArrayList<>(offlineUntil.size() + onlineDeadline.size());

            for (Map.Entry<String, Long> entry : offlineUntil.entrySet()) {
                long remaining = Math.max(0L, entry.getValue() - nowTick);
                profiles.add(new Profile(entry.getKey(), remaining, 0L));
            }

            for (Map.Entry<String, Long> entry : onlineDeadline.entrySet()) {
                // A name that appears in both maps is written only once, as offline, so the
                // offline timer wins.
                if (offlineUntil.containsKey(entry.getKey())) {
                    continue;
                }
                long remaining = Math.max(0L, entry.getValue() - nowTick);
                profiles.add(new Profile(entry.getKey(), 0L, remaining));
            }

            // The version is always 1, and the save time uses the wall clock, not ticks.
            State state = new State(1, System.currentTimeMillis(), profiles);
            // CREATE together with TRUNCATE_EXISTING replaces the old content completely, so no
            // bytes from a longer earlier file remain.
            Files.writeString(
                    STATE_PATH,
                    GSON.toJson(state),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE
            );
        } catch (IOException e) {
            // Failures are only logged, and the caller gets no sign that the save failed.
            LOGGER.warn("Could not save fakeping/fakeping-state.json", e);
        }
    }

    public static void clear() {
        try {
            Files.deleteIfExists(STATE_PATH);
        } catch (IOException e) {
            LOGGER.warn("Could not clear fakeping/fakeping-state.json", e);
        }
    }

    private static void migrateLegacyState() {
        // Nothing happens when there is no old file or the new one already exists, so a file in
        // the new location is never overwritten.
        if (!Files.exists(LEGACY_STATE_PATH) || Files.exists(STATE_PATH)) {
            return;
        }

        try {
            Files.createDirectories(STATE_PATH.getParent());
            try {
                Files.move(LEGACY_STATE_PATH, STATE_PATH);
            } catch (IOException moveFailure) {
                // If the move fails, a copy followed by a delete gives the same end state. If the
                // copy also fails, the outer handler logs it and the old file stays.
                Files.copy(LEGACY_STATE_PATH, STATE_PATH);
                Files.deleteIfExists(LEGACY_STATE_PATH);
            }
            LOGGER.info("Migrated FakePing state to {}", STATE_PATH);
        } catch (IOException e) {
            LOGGER.warn("Could not migrate legacy fakeping-state.json", e);
        }
    }

    public record State(int version, long savedAtEpochMillis, List<Profile> profiles) {
    }

    /**
     * In records written by save, the timer that does not apply is always 0.
     */
    public record Profile(String name, long offlineRemainingTicks, long onlineRemainingTicks) {
    }
}
