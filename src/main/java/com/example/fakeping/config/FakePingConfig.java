/*
 * Loads the mod's JSON settings from a fakeping folder in the Forge config directory and keeps the
 * last valid copy in a static field. It hot-reloads that copy when the file's modification time
 * changes. initialize must run first: it creates the folder, moves a file found at the older
 * config-root path, writes the commented default template if no file exists, then parses and
 * applies it. tick drives the disconnect simulation on every call and checks the timestamp on
 * every 20th call. Each reload removes a dropped fakeChat.names key from the raw text, strips
 * full-line comments, parses with Gson and normalizes every section. It passes the result to the
 * simulation manager only at startup or when the result differs from the previous one.
 */
package com.example.fakeping.config;

import com.example.fakeping.network.FakeDisconnectedSimulationManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static-only holder: the private constructor prevents instances, and the mutable state is the
 * three static fields below, shared by the reload, tick and shutdown paths.
 */
public final class FakePingConfig {
    private static final Logger LOGGER = LogManager.getLogger("FakePing");
    /**
     * Only fromJson is called on this instance in this class, so the pretty-printing setting does
     * not affect anything here.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FAKEPING_DIR = FMLPaths.CONFIGDIR.get().resolve("fakeping");
    private static final Path CONFIG_PATH = FAKEPING_DIR.resolve("fakeping.json");
    /**
     * Older location directly in the config root; ensureExists moves a file found here into the
     * fakeping folder, but only while the new path does not exist yet.
     */
    private static final Path LEGACY_CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("fakeping.json");
    /**
     * These are the only three values Ping.normalize leaves in mode; anything else, apart from the
     * MANUAL alias, falls back to SYNC_TAB.
     */
    public static final String PING_MODE_FIXED = "FIXED";
    public static final String PING_MODE_RANDOM = "RANDOM";
    public static final String PING_MODE_SYNC_TAB = "SYNC_TAB";

    /**
     * Last configuration that parsed and normalized. Only a successful reload replaces it and
     * shutdown resets it, so get never returns null.
     */
    private static Config current = Config.defaults();
    /**
     * Modification time recorded at the last reload attempt, or -1 when the file could not be
     * read; Long.MIN_VALUE means no attempt yet and matches no value tick computes.
     */
    private static long lastModified = Long.MIN_VALUE;
    /**
     * Counts tick calls so that the file check runs once per 20 calls.
     */
    private static long tickCounter;

    private FakePingConfig() {
    }

    /**
     * Must run before tick relies on the file; an IllegalStateException from ensureExists
     * propagates when the folder or file can't be created. Passing startup=true makes reload apply
     * the config even when it equals the defaults already held.
     */
    public static void initialize(MinecraftServer server) {
        ensureExists();
        reload(server, true);
    }

    public static Path getDataDirectory() {
        return FAKEPING_DIR;
    }

    /** False when the file is not valid JSON; the last valid configuration is then kept. */
    public static boolean reloadNow(MinecraftServer server) {
        // Recreating a deleted file from the template first means a manual reload after deletion
        // loads the defaults instead of failing on a missing file.
        ensureExists();
        return reload(server, false);
    }

    public static void tick(MinecraftServer server) {
        // The simulation advances on every call; only the file check below is throttled.
        FakeDisconnectedSimulationManager.tick(server);
        // Pre-increment means the 20th call since the last reset gets through: the counter goes
        // from 19 to 20, fails this test, and is reset below.
        if (++tickCounter < 20L) {
            return;
        }
        tickCounter = 0L;
        try {
            // A missing file maps to -1, which markCurrentTimestamp stores for it, so its read fails
            // once, and the last valid configuration is kept until the file is back.
            long modified = Files.exists(CONFIG_PATH) ? Files.getLastModifiedTime(CONFIG_PATH).toMillis() : -1L;
            // Any difference, earlier or later, triggers a reload. reload records the new time
            // whether parsing succeeds or fails, so a broken file is parsed once per change rather
            // than once per check.
            if (modified != lastModified) {
                reload(server, false);
            }
        } catch (IOException e) {
            LOGGER.warn("Could not check fakeping/fakeping.json timestamp", e);
        }
    }

    private static void ensureExists() {
        try {
            Files.createDirectories(FAKEPING_DIR);
            // Migration runs before the existence check, so a moved legacy file is kept and the
            // template is not written over it.
            migrateLegacyFile(LEGACY_CONFIG_PATH, CONFIG_PATH);
            if (!Files.exists(CONFIG_PATH)) {
                // CREATE_NEW makes this write fail with an IOException, and so with the
                // IllegalStateException below, if the file appears between the check and the
                // write.
                Files.writeString(
                        CONFIG_PATH,
                        DEFAULT_CONFIG_TEMPLATE,
                        StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE_NEW
                );
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to create " + CONFIG_PATH, e);
        }
    }

    private static void migrateLegacyFile(Path legacy, Path target) throws IOException {
        // Nothing happens when there is no legacy file or the new file already exists; in that
        // case the new file wins and the legacy file stays where it is.
        if (!Files.exists(legacy) || Files.exists(target) || legacy.equals(target)) {
            return;
        }
        try {
            // If the move throws, a copy followed by a delete is tried instead; an exception from
            // that copy or delete reaches ensureExists and becomes an IllegalStateException.
            Files.move(legacy, target);
            LOGGER.info("Migrated FakePing file to {}", target);
        } catch (IOException moveFailure) {
            Files.copy(legacy, target);
            Files.deleteIfExists(legacy);
            LOGGER.info("Migrated FakePing file to {}", target);
        }
    }

    /**
     * Line-based text rewrite that removes the names entry from the fakeChat object and keeps
     * every other line, including comments and formatting. The object is entered on a line that
     * starts with the quoted fakeChat key and contains an opening brace. After that, brace counts
     * per line track depth, so nested objects don't end it early. Example: a line with names and
     * an open bracket, then a line with "Bob", then a line with the closing bracket are all three
     * removed.
     */
    private static String removeLegacyFakeChatNames(String raw) {
        StringBuilder out = new StringBuilder(raw.length());
        boolean inFakeChat = false;
        int objectDepth = 0;
        boolean skipNamesArray = false;

        // The limit of -1 keeps trailing empty segments. Each one is written back with a newline
        // appended, and the last newline is dropped, so the output is the input minus the names.
        for (String line : raw.split("\n", -1)) {
            String trimmed = line.trim();
            if (!inFakeChat && trimmed.startsWith("\"fakeChat\"") && trimmed.contains("{")) {
                inFakeChat = true;
                // Depth starts at 1 for the brace on the opening line, however many braces that
                // line holds.
                objectDepth = 1;
                out.append(line).append('\n');
                continue;
            }
            if (inFakeChat) {
                // The closing line of a multi-line names array is dropped as well.
                boolean wasSkipping = skipNamesArray;
                if (skipNamesArray) {
                    if (trimmed.contains("]")) {
                        skipNamesArray = false;
                    }
                } else if (trimmed.startsWith("\"names\"") && trimmed.contains(":")) {
                    // fakeChat.names ya no existe: el chat falso sale exclusivamente de tabList.names.
                    skipNamesArray = !trimmed.contains("]");
                    // The names line itself never reaches the output or the brace count.
                    continue;
                }

                // The line that closed the array was read while still skipping, so it is dropped
                // as well but its braces are still counted.
                if (!wasSkipping) {
                    out.append(line).append('\n');
                }
                int opens = countChar(trimmed, '{');
                int closes = countChar(trimmed, '}');
                objectDepth += opens - closes;
                // Zero means fakeChat's closing brace was on this line, so names keys outside
                // fakeChat, such as tabList.names, pass through untouched.
                if (objectDepth <= 0) {
                    inFakeChat = false;
                }
            } else {
                out.append(line).append('\n');
            }
        }
        // Drops the newline added after the last segment: "a\nb" gives "a\nb\n" and then "a\nb",
        // and "a\n" gives "a\n\n" and then "a\n". The buffer is never empty here, because the
        // first segment can't be a skipped names line.
        out.setLength(out.length() - 1);
        return out.toString();
    }

    /**
     * Counts every occurrence, including braces inside string values or comments, and
     * removeLegacyFakeChatNames adds those to its depth as well.
     */
    private static int countChar(String value, char target) {
        int count = 0;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == target) {
                count++;
            }
        }
        return count;
    }

    /** Accepts full-line JSON comments. */
    private static String stripComments(String raw) {
        // Only lines whose first non-blank characters are // are dropped; text after a value on
        // the same line stays for the parser. The result ends with one extra newline, which JSON
        // treats as whitespace.
        StringBuilder clean = new StringBuilder(raw.length());
        for (String line : raw.split("\n", -1)) {
            if (!line.trim().startsWith("//")) {
                clean.append(line).append('\n');
            }
        }
        return clean.toString();
    }

    /**
     * Returns false and keeps current after a read error, a syntax error or a failed write of the
     * migrated text; applyConfig only runs on the true path.
     */
    private static boolean reload(MinecraftServer server, boolean startup) {
        Config loaded;
        try {
            String raw = Files.readString(CONFIG_PATH, StandardCharsets.UTF_8);
            String migrated = removeLegacyFakeChatNames(raw);
            loaded = GSON.fromJson(stripComments(migrated), Config.class);
            // Gson returns null for input that is empty or only whitespace, so an empty file or
            // one made only of comment lines loads the defaults.
            if (loaded == null) {
                loaded = Config.defaults();
            }
            // Normalizing before the comparison below makes equivalent files compare equal, such
            // as one with mode "manual" and one with "FIXED".
            loaded.normalize();
            // The rewritten text goes back to disk only after it has parsed and normalized, so the
            // file loses the fakeChat names entry but keeps its comments.
            if (!migrated.equals(raw)) {
                Files.writeString(CONFIG_PATH, migrated, StandardCharsets.UTF_8, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            }
        } catch (IOException | JsonSyntaxException e) {
            // Recording the time after a failure stops tick from re-reading the same broken file
            // on every check.
            markCurrentTimestamp();
            LOGGER.error("Invalid fakeping/fakeping.json; keeping the last valid configuration", e);
            return false;
        }

        // Read after the write-back above, so the rewrite's own change of timestamp does not
        // trigger a second reload.
        markCurrentTimestamp();
        // Uses the field-by-field equals of Config and its sections. List order counts, so
        // reordering tab names counts as a change.
        boolean changed = !loaded.equals(current);
        current = loaded;
        // Startup always applies, even when the file equals the defaults already held in current.
        if (startup || changed) {
            FakeDisconnectedSimulationManager.applyConfig(server, current, startup);
            LOGGER.info(
                    "FakePing config loaded: ping.mode={}, tabList={} nombres (enabled={}), fakeChat.enabled={}",
                    current.ping.mode,
                    current.tabList.names.size(),
                    current.tabList.enabled,
                    current.fakeChat.enabled
            );
        }
        return true;
    }

    /**
     * A missing file stores the -1 that tick uses for it. An existing file never matches -1, so
     * the next check tries again.
     */
    private static void markCurrentTimestamp() {
        try {
            lastModified = Files.getLastModifiedTime(CONFIG_PATH).toMillis();
        } catch (IOException ignored) {
            lastModified = -1L;
        }
    }

    /**
     * Returns the shared instance itself, on which normalize has already run.
     */
    public static Config get() {
        return current;
    }

    /**
     * Resets every static field, so a later initialize starts as on first use; lastModified goes
     * back to the no-attempt value.
     */
    public static void shutdown(MinecraftServer server) {
        FakeDisconnectedSimulationManager.shutdown(server);
        current = Config.defaults();
        lastModified = Long.MIN_VALUE;
        tickCounter = 0L;
    }

    /**
     * Gson fills these public fields by name. Keys missing from the file keep the initial values
     * set here, and sections given as null are replaced by normalize.
     */
    public static final class Config {
        public boolean enabled = true;
        /** When true, successful green /fakeping feedback is hidden for everyone. Errors are still shown to the executor. */
        public boolean silentFeedback = false;
        public Ping ping = new Ping();
        public TabList tabList = new TabList();
        public DisconnectedSimulation disconnectedSimulation = new DisconnectedSimulation();
        public FakeChat fakeChat = new FakeChat();

        public static Config defaults() {
            return new Config();
        }

        /**
         * Replaces null sections with fresh defaults before normalizing each one, so later code
         * can read every section without null checks.
         */
        public void normalize() {
            if (ping == null) ping = new Ping();
            if (tabList == null) tabList = new TabList();
            if (disconnectedSimulation == null) disconnectedSimulation = new DisconnectedSimulation();
            if (fakeChat == null) fakeChat = new FakeChat();
            ping.normalize();
            tabList.normalize();
            disconnectedSimulation.normalize();
            fakeChat.normalize();
        }

        /**
         * Compared field by field so that reload can detect a real change; hashCode uses the same
         * fields.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Config other)) return false;
            return enabled == other.enabled
                    && silentFeedback == other.silentFeedback
                    && Objects.equals(ping, other.ping)
                    && Objects.equals(tabList, other.tabList)
                    && Objects.equals(disconnectedSimulation, other.disconnectedSimulation)
                    && Objects.equals(fakeChat, other.fakeChat);
        }

        @Override
        public int hashCode() {
            return Objects.hash(enabled, silentFeedback, ping, tabList, disconnectedSimulation, fakeChat);
        }
    }

    public static final class Ping {
        public String mode = PING_MODE_SYNC_TAB;
        public int fixedAmount = 15;
        public int randomMin = 8;
        public int randomMax = 25;
        public boolean fakePlayersConsumeSlots = false;

        void normalize() {
            // Locale.ROOT uppercasing makes the match case-insensitive without locale-specific
            // letter rules. For example, "random" becomes RANDOM, "manual" becomes FIXED, and
            // "fast" or null becomes SYNC_TAB.
            mode = mode == null ? PING_MODE_SYNC_TAB : mode.toUpperCase(Locale.ROOT);
            if ("MANUAL".equals(mode)) {
                mode = PING_MODE_FIXED;
            }
            if (!mode.equals(PING_MODE_FIXED) && !mode.equals(PING_MODE_RANDOM) && !mode.equals(PING_MODE_SYNC_TAB)) {
                mode = PING_MODE_SYNC_TAB;
            }
            // Negative values are clamped to 0, and randomMax is raised to randomMin when smaller:
            // min -3 and max 2 give 0 and 2, while min 10 and max 5 give 10 and 10.
            fixedAmount = Math.max(0, fixedAmount);
            randomMin = Math.max(0, randomMin);
            randomMax = Math.max(randomMin, randomMax);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Ping other)) {
                return false;
            }
            return fixedAmount == other.fixedAmount
                    && randomMin == other.randomMin
                    && randomMax == other.randomMax
                    && fakePlayersConsumeSlots == other.fakePlayersConsumeSlots
                    && Objects.equals(mode, other.mode);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mode, fixedAmount, randomMin, randomMax, fakePlayersConsumeSlots);
        }
    }

    public static final class TabList {
        public boolean enabled = true;
        public List<String> names = new ArrayList<>(List.of("Alex", "Steve", "NoobMaster", "MinerPro"));

        /**
         * Trims each name and drops nulls, blanks and names over 16 characters. It removes exact,
         * case-sensitive duplicates and keeps first-seen order: [" Alex ", "Alex", "", null,
         * "alex"] becomes ["Alex", "alex"].
         */
        void normalize() {
            if (names == null) names = new ArrayList<>();
            Set<String> unique = new LinkedHashSet<>();
            for (String name : names) {
                if (name == null) continue;
                String clean = name.trim();
                if (!clean.isEmpty() && clean.length() <= 16) {
                    unique.add(clean);
                }
            }
            names = new ArrayList<>(unique);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TabList other)) {
                return false;
            }
            return enabled == other.enabled && Objects.equals(names, other.names);
        }

        @Override
        public int hashCode() {
            return Objects.hash(enabled, names);
        }
    }


    public static final class DisconnectedSimulation {
        public boolean enableDisconnectedSimulation = false;
        public int maxOnlineDurationHours = 8;
        public int disconnectIntervalSeconds = 30;
        public int minOfflineDurationMinutes = 5;
        public boolean showConnectionMessages = false;
        public int maxOfflineDurationMinutes = 15;
        public int maxSimultaneousDisconnects = 1;

        /**
         * Online hours and minimum offline minutes are clamped to at least 1, and the interval and
         * disconnect cap to at least 0. The maximum offline time is raised to the minimum when
         * smaller: min 0 and max 3 give 1 and 3, while min 20 and max 15 give 20 and 20.
         */
        void normalize() {
            maxOnlineDurationHours = Math.max(1, maxOnlineDurationHours);
            disconnectIntervalSeconds = Math.max(0, disconnectIntervalSeconds);
            minOfflineDurationMinutes = Math.max(1, minOfflineDurationMinutes);
            maxOfflineDurationMinutes = Math.max(minOfflineDurationMinutes, maxOfflineDurationMinutes);
            maxSimultaneousDisconnects = Math.max(0, maxSimultaneousDisconnects);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof DisconnectedSimulation other)) {
                return false;
            }
            return enableDisconnectedSimulation == other.enableDisconnectedSimulation
                    && maxOnlineDurationHours == other.maxOnlineDurationHours
                    && disconnectIntervalSeconds == other.disconnectIntervalSeconds
                    && minOfflineDurationMinutes == other.minOfflineDurationMinutes
                    && maxOfflineDurationMinutes == other.maxOfflineDurationMinutes
                    && maxSimultaneousDisconnects == other.maxSimultaneousDisconnects
                    && showConnectionMessages == other.showConnectionMessages;
        }

        @Override
        public int hashCode() {
            return Objects.hash(
                    enableDisconnectedSimulation,
                    maxOnlineDurationHours,
                    disconnectIntervalSeconds,
                    minOfflineDurationMinutes,
                    maxOfflineDurationMinutes,
                    maxSimultaneousDisconnects,
                    showConnectionMessages
            );
        }
    }

    public static final class FakeChat {
        public boolean enabled = false;
        public int intervalSeconds = 60;
        /** Frases automáticas; el remitente se elige exclusivamente desde tabList.names. */
        public List<String> messages = new ArrayList<>(List.of(
                "alguien para jugar?",
                "voy a entrar ahora",
                "alguien sigue conectado?",
                "que hacen?"
        ));

        /**
         * Only the list's presence is ensured: unlike tabList names, messages are not trimmed,
         * deduplicated or filtered. An interval below 1 becomes 1, so 0 or -5 gives 1.
         */
        void normalize() {
            if (messages == null) messages = new ArrayList<>();
            intervalSeconds = Math.max(1, intervalSeconds);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof FakeChat other)) return false;
            return enabled == other.enabled
                    && intervalSeconds == other.intervalSeconds
                    && Objects.equals(messages, other.messages);
        }

        @Override
        public int hashCode() {
            return Objects.hash(enabled, intervalSeconds, messages);
        }
    }

    /**
     * Written only when no file exists. Its full-line comments are removed by stripComments before
     * parsing, and its values equal those of Config.defaults, so a fresh file loads an equal
     * config. It has no fakeChat names key, so the legacy rewrite leaves it unchanged.
     */
    private static final String DEFAULT_CONFIG_TEMPLATE =
            """
            {
              // ============================================================
              // FakePing - archivo de configuración
              // Se recarga solo (chequeo de fecha de modificación cada
              // segundo) o al vuelo con /fakeping reload. No hace falta
              // reiniciar el server para aplicar cambios.
              // ============================================================

              // Interruptor maestro: si es false, el mod no toca absolutamente
              // nada (ni ping, ni Tab, ni chat), sin importar el resto de las
              // secciones de abajo.
              "enabled": true,

              // Si es true, los mensajes de confirmación verde de /fakeping
              // (por ejemplo "reload" exitoso o "mensaje enviado como...")
              // dejan de mostrarse por completo, incluso para el operador que
              // ejecutó el comando. Los errores NUNCA se silencian con esto:
              // siempre se le muestran a quien ejecuta el comando, para no
              // esconder una configuración inválida o un typo.
              "silentFeedback": false,

              // Todo lo relacionado al número que la gente ve en la LISTA DE
              // SERVIDORES de Minecraft (el "ping" exterior), antes de entrar.
              "ping": {
                // Cómo se calcula la parte FALSA del número. El total que
                // finalmente se muestra es siempre:
                //     [base según este modo] + [jugadores reales conectados]
                // Nunca se ignora a los reales ni se tapa el número con ceros.
                //   FIXED    -> la base es siempre "fixedAmount".
                //   RANDOM   -> la base es un número al azar entre randomMin
                //               y randomMax (se recalcula en cada ping).
                //   SYNC_TAB -> la base es la cantidad de nombres falsos que
                //               tiene el Tab (ver "tabList" más abajo).
                "mode": "SYNC_TAB",

                // Base usada solo cuando mode = "FIXED" (alias: "MANUAL").
                "fixedAmount": 15,

                // Rango [randomMin, randomMax] usado solo cuando mode = "RANDOM".
                "randomMin": 8,
                "randomMax": 25,

                // Si es false (por defecto), los jugadores falsos SOLO amplían
                // la capacidad mostrada: 10 slots reales + 9 falsos = 19 máx.
                // Los falsos no consumen cupos reales.
                //
                // Si es true, los jugadores falsos RESERVAN cupos reales:
                // 10 slots reales + 9 falsos activos = solo 1 jugador real
                // puede entrar. El límite real de server.properties sigue
                // siendo la autoridad; para admitir más jugadores reales hay
                // que aumentar "max-players" en server.properties.
                "fakePlayersConsumeSlots": false
              },

              // Nombres falsos que aparecen en el Tab (lista de jugadores,
              // tecla TAB) dentro del juego. Son solo paquetes de red: no se
              // crea ninguna entidad, jugador falso ni conexión real, así que
              // el costo en recursos del servidor es prácticamente nulo.
              "tabList": {
                "enabled": true,
                "names": ["Alex", "Steve", "NoobMaster", "MinerPro"]
              },

              // Simulación opcional de desconexiones/reconexiones de los nombres falsos.
              // Solo cambia el estado visual: no existe ninguna conexión ni jugador real.
              "disconnectedSimulation": {
                "enableDisconnectedSimulation": false,

                // Límite ABSOLUTO de una sesión visual online. Al alcanzar
                // este tiempo, el nombre se fuerza a salir; no depende del azar.
                "maxOnlineDurationHours": 8,

                // Control de salida/reentrada:
                //   > 0 -> una desconexión programada cada N segundos exactos.
                //    0  -> modo aleatorio: pequeña probabilidad independiente por tick.
                // No se usa ningún hilo: todo corre en el tick normal del servidor.
                "disconnectIntervalSeconds": 30,

                // Tiempo que un nombre permanece oculto antes de volver.
                "minOfflineDurationMinutes": 5,
                "maxOfflineDurationMinutes": 15,

                // Si es true, muestra los mensajes clásicos de salida/entrada en el chat.
                "showConnectionMessages": false,

                // Máximo de nombres falsos ausentes simultáneamente.
                // El mod nunca permite que desaparezcan todos los nombres del Tab.
                "maxSimultaneousDisconnects": 1
              },

              // Chat falso automático: cada tanto, el server "dice" un mensaje
              // como si lo hubiera escrito uno de los nombres falsos.
              "fakeChat": {
                "enabled": false,

                // Cada cuántos segundos se dispara un mensaje automático
                // (solo si "enabled" es true).
                "intervalSeconds": 60,

                // Frases posibles para el chat falso automático. El nombre se
                // selecciona exclusivamente desde tabList.names y solo si está visible.
                "messages": ["alguien para jugar?", "voy a entrar ahora", "alguien sigue conectado?", "que hacen?"]
              }
            }
            """;
}
