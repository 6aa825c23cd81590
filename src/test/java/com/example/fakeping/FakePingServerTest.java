/*
 * Starts a MinecraftServer with the mod, writes, edits or deletes the config file between steps,
 * and drives it with console lines (ping, join, op, fakeping) and single ticks. It then checks the
 * console's answers, the packets sent to the first joined player, the file on disk and the away
 * count. ping answers as count/maximum. Every test deletes the config files first and stops its
 * server afterwards.
 */
package com.example.fakeping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.fakeping.network.FakeDisconnectedSimulationManager;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each test starts the stand-in server with the mod and drives it as its console does. */
class FakePingServerTest {
    /**
     * The folder location; legacyFileIsMovedIntoTheFolder checks that the older
     * config/fakeping.json is moved here on start.
     */
    private static final Path CONFIG = Path.of("config", "fakeping", "fakeping.json");
    /**
     * %s sets fakePlayersConsumeSlots. With false and 20 real slots, ping reads 3/23: three fakes
     * are added to the count and to the maximum.
     */
    private static final String FIXED_3 = "{'ping': {'mode': 'FIXED', 'fixedAmount': 3, 'fakePlayersConsumeSlots': %s}}";
    /** One name leaves every second, at most one at a time, for exactly one minute (1200 ticks). */
    private static final String SIMULATION = """
            {'tabList': {'names': ['Alex', 'Steve']},
             'disconnectedSimulation': {'enableDisconnectedSimulation': true, 'disconnectIntervalSeconds': 1,
               'maxSimultaneousDisconnects': 1, 'minOfflineDurationMinutes': 1, 'maxOfflineDurationMinutes': 1,
               'showConnectionMessages': true}}
            """;
    private MinecraftServer server;
    /**
     * Counts edits so each one gets a later timestamp than the one before.
     */
    private long edits;

    @BeforeEach
    void deleteConfigFiles() throws IOException {
        // The legacy location, the current file and the saved simulation state, so no test
        // inherits another's config or away names.
        for (String file : List.of("fakeping.json", "fakeping/fakeping.json", "fakeping/fakeping-state.json")) {
            Files.deleteIfExists(Path.of("config", file));
        }
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Config JSON as Gson reads it; null starts without a file. */
    private void start(int maxPlayers, String config, String... players) throws Exception {
        // The file exists before start, so the mod's first load reads it.
        if (config != null) {
            Files.createDirectories(CONFIG.getParent());
            Files.writeString(CONFIG, config);
        }
        server = new MinecraftServer(maxPlayers);
        server.start(FakePingMod.class.getName());
        for (String player : players) {
            // Joins go through the console, so each one passes the same slot check that fake
            // players may fill.
            server.runLine("join " + player);
        }
    }

    /** A later timestamp, as an edit seconds later would have. */
    private void edit(String config) throws IOException {
        Files.writeString(CONFIG, config);
        // Example: the third edit is stamped 6 s ahead of the clock, later than the second at 4 s,
        // even when written within the same millisecond.
        Files.setLastModifiedTime(CONFIG, FileTime.fromMillis(System.currentTimeMillis() + 2000 * ++edits));
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /** What the first joined player's connection was sent, as the console prints it. */
    private List<String> received() {
        return server.m_6846_().m_11314_().get(0).f_8906_.connection.sent.stream().map(String::valueOf).toList();
    }

    private List<String> chatLines() {
        // Matches on the printed packet name, so only system chat packets count as chat lines.
        return received().stream().filter(line -> line.startsWith("ClientboundSystemChatPacket")).toList();
    }

    // The config file.

    @Test
    void firstStartWritesTheTemplate() throws Exception {
        // With no file the template is written, and the defaults show 4 fakes that widen 20 slots
        // to 24.
        start(20, null);
        assertTrue(Files.readString(CONFIG).contains("// FakePing - archivo de configuración"));
        assertEquals("4/24", server.runLine("ping"));
    }

    @Test
    void legacyFileIsMovedIntoTheFolder() throws Exception {
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config", "fakeping.json"), FIXED_3.formatted(false));
        // The legacy file's fixedAmount 3 showing up as 3/23 proves its content was moved, not
        // replaced by the template.
        start(20, null);
        assertFalse(Files.exists(Path.of("config", "fakeping.json")));
        assertEquals("3/23", server.runLine("ping"));
    }

    @Test
    void editsArePickedUpWithinTwentyTicksAndAnInvalidOrDeletedOneIsReportedOnce() throws Exception {
        start(20, FIXED_3.formatted(false));
        StringWriter log = new StringWriter();
        // Attached after start, so only messages logged during the edits below are counted.
        var appender = WriterAppender.createAppender(null, null, log, "log", false, true);
        appender.start();
        ((Logger) LogManager.getLogger("FakePing")).addAppender(appender);
        edit("{'ping': {'mode': 'FIXED', 'fixedAmount': 8}}");
        // 19 ticks are not enough and the 20th picks the edit up. The broken file then keeps the
        // last valid 8/28.
        ticks(19);
        assertEquals("3/23", server.runLine("ping"));
        ticks(1);
        assertEquals("8/28", server.runLine("ping"));
        edit("{'ping': {'mode': ");
        ticks(20);
        assertEquals("8/28", server.runLine("ping"));
        Files.delete(CONFIG);
        ticks(40);
        // Splitting on the text gives 3 parts, meaning exactly two reports, one for the broken
        // file and one for the deleted file, over 60 ticks.
        assertEquals(3, log.toString().split("Invalid fakeping").length);
    }

    @Test
    void legacyFakeChatNamesAreRemovedAndCommentsStay() throws Exception {
        // The obsolete fakeChat.names list is removed from the file on start, while the user's
        // comment, the other key and the closing braces stay as written.
        start(20, """
                {
                  // mis nombres
                  "fakeChat": {
                    "names": ["Viejo",
                      "Otro"],
                    "enabled": false
                  }
                }
                """);
        String file = Files.readString(CONFIG);
        assertTrue(file.contains("// mis nombres") && file.contains("\"enabled\": false") && file.endsWith("}\n}\n"), file);
        assertFalse(file.contains("Viejo") || file.contains("Otro"), file);
    }

    // Slots and the server-list ping.

    @Test
    void fakePlayersThatConsumeSlotsFillTheRealMaxOtherwiseTheyWidenIt() throws Exception {
        // With 5 slots, 2 real players and 3 fakes that consume slots, the count reaches 5/5 and
        // Carla is refused as full; once made operator she joins anyway.
        start(5, FIXED_3.formatted(true), "Ana", "Beto");
        assertEquals("5/5", server.runLine("ping"));
        assertEquals("Carla was refused: multiplayer.disconnect.server_full", server.runLine("join Carla"));
        server.runLine("op Carla");
        assertEquals("Carla joined the game", server.runLine("join Carla"));
        // Switched to non-consuming fakes: Dora joins, and ping reads 4 real + 3 = 7 over 5 + 3 =
        // 8.
        edit(FIXED_3.formatted(false));
        ticks(20);
        assertEquals("Dora joined the game", server.runLine("join Dora"));
        assertEquals("7/8", server.runLine("ping"));
        // Forge's cached JSON is of the real status, so a changed one is sent without it.
        assertNull(server.ping().cachedStatus());
    }

    @Test
    void randomStaysWithinItsRange() throws Exception {
        start(20, "{'ping': {'mode': 'RANDOM', 'randomMin': 3, 'randomMax': 6}}");
        for (int i = 0; i < 50; i++) {
            String[] shown = server.runLine("ping").split("/");
            int fakes = Integer.parseInt(shown[0]);
            assertTrue(fakes >= 3 && fakes <= 6, "fakes: " + fakes);
            // The maximum is the real 20 plus the drawn number, so each of the 50 pings must read
            // n/(20 + n) with n from 3 to 6.
            assertEquals(20 + fakes, Integer.parseInt(shown[1]));
        }
    }

    @Test
    void disabledShowsTheRealCountAndKeepsForgesCache() throws Exception {
        // Disabled, ping shows only the 2 real players on 20 slots, and Forge's cached JSON is
        // kept.
        start(20, "{'enabled': false}", "Ana", "Beto");
        assertEquals("2/20", server.runLine("ping"));
        assertNotNull(server.ping().cachedStatus());
    }

    // Fake names in Tab, and the disconnect simulation.

    @Test
    void aPlayerWhoJoinsGetsEveryNameAndAnEditSendsOnlyTheDifference() throws Exception {
        start(20, "{'tabList': {'names': ['Alex', 'Steve']}}", "Bob");
        // Bob joined before the edit and got both names. The edit then removes Steve by his
        // offline-mode UUID and adds only Zed, while the unchanged Alex is sent nothing.
        edit("{'tabList': {'names': ['Alex', 'Zed']}}");
        ticks(20);
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of(
                "PlayerInfoUpdate[ADD_PLAYER, UPDATE_LISTED][Alex, Steve]",
                "ClientboundPlayerInfoRemovePacket[profileIds=[" + steve + "]]",
                "PlayerInfoUpdate[ADD_PLAYER, UPDATE_LISTED][Zed]"), received());
    }

    @Test
    void aNameLeavesAfterTwentyTicksAndComesBackWhenItsTimeIsUp() throws Exception {
        // The leave comes on tick 20 with 1,200 ticks away, so the return is due at tick 1,220. 19
        // + 1 + 1,199 = 1,219 ticks still show one away, and the next tick brings the name back.
        // Meanwhile the limit of 1 blocks every later interval. Entry 1 of received() is the
        // announcement, after the Tab list Bob got on joining.
        start(20, SIMULATION, "Bob");
        ticks(19);
        assertEquals(0, FakeDisconnectedSimulationManager.getDisconnectedCount());
        ticks(1);
        assertEquals(1, FakeDisconnectedSimulationManager.getDisconnectedCount());
        assertTrue(received().get(1).contains("[YELLOW] multiplayer.player.left["), received().toString());
        assertEquals("2/21", server.runLine("ping"));
        ticks(1199);
        assertEquals(1, FakeDisconnectedSimulationManager.getDisconnectedCount());
        ticks(1);
        assertTrue(received().stream().anyMatch(line -> line.contains("[YELLOW] multiplayer.player.joined[")));
    }

    @Test
    void oneNameAlwaysStays() throws Exception {
        // Raising the maximum to 5 still leaves min(5, 2 − 1) = 1. Within 200 ticks, ten
        // intervals, no one-minute absence ends, so exactly one name is away.
        start(20, SIMULATION.replace("'maxSimultaneousDisconnects': 1", "'maxSimultaneousDisconnects': 5"));
        ticks(200);
        assertEquals(1, FakeDisconnectedSimulationManager.getDisconnectedCount());
    }

    @Test
    void theAwayStateSurvivesARestart() throws Exception {
        // Stopping after the first leave saves it, and the new server restores it on startup,
        // before any tick runs.
        start(20, SIMULATION);
        ticks(20);
        server.stop();
        start(20, SIMULATION);
        assertEquals(1, FakeDisconnectedSimulationManager.getDisconnectedCount());
    }

    // The /fakeping command.

    @Test
    void reloadPicksUpTheChangedFileAndAnswersGreen() throws Exception {
        start(20, FIXED_3.formatted(false));
        // No tick runs, so only the reload command can have picked up the change.
        Files.writeString(CONFIG, "{'ping': {'mode': 'FIXED', 'fixedAmount': 8}}");
        assertEquals("[GREEN] Configuración de FakePing recargada.", server.runLine("fakeping reload"));
        assertEquals("8/28", server.runLine("ping"));
    }

    @Test
    void silentFeedbackHidesSuccessButNotErrors() throws Exception {
        start(20, "{'silentFeedback': true}");
        // An empty answer means the green confirmation was hidden, while the broken file still
        // gets its red error.
        assertEquals("", server.runLine("fakeping reload"));
        Files.writeString(CONFIG, "{'silentFeedback': ");
        assertTrue(server.runLine("fakeping reload").startsWith("[RED] fakeping.json no se pudo leer o no es JSON válido"));
    }

    @Test
    void sayBroadcastsAsTheFakeNameAndRefusesUnknownNames() throws Exception {
        start(20, null, "Bob");
        // The test expects the default names to include Alex and show it from the start.
        assertEquals("[GREEN] Mensaje enviado como Alex", server.runLine("/fakeping say Alex hola a todos"));
        assertEquals(List.of("ClientboundSystemChatPacket[content=chat.type.text[Alex, hola a todos], overlay=false]"), chatLines());
        // Alexx fails the tabList.names check, which runs before the visibility check.
        assertEquals("[RED] Alexx no está en tabList.names.", server.runLine("fakeping say Alexx hola"));
    }

    // Automatic fake chat.

    @Test
    void fakeChatSaysOneLineEveryInterval() throws Exception {
        start(20, "{'tabList': {'names': ['Alex', 'Steve']}, 'fakeChat': {'enabled': true, 'intervalSeconds': 1, 'messages': ['hola', 'gg']}}", "Bob");
        // intervalSeconds 1 makes tick 20 the first chat tick, giving one line from a visible name
        // and one configured message.
        ticks(20);
        assertEquals(1, chatLines().size(), chatLines().toString());
        assertTrue(chatLines().get(0).matches(".*chat\\.type\\.text\\[(Alex|Steve), (hola|gg)].*"), chatLines().toString());
    }

    @Test
    void fakeChatIsSilentWhenNoNameIsVisible() throws Exception {
        start(20, "{'tabList': {'enabled': false}, 'fakeChat': {'enabled': true, 'intervalSeconds': 1}}", "Bob");
        // With the Tab list off no name is visible, so two chat intervals pass without a line.
        ticks(40);
        assertEquals(List.of(), chatLines());
    }
}
