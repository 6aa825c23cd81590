/*
 * Builds the /fakeping command tree. reload rereads the config through FakePingConfig.reloadNow,
 * and say speaks in chat as a fake name through FakeDisconnectedSimulationManager. Each handler
 * returns 1 on success and 0 on failure. Red errors go through fail and green confirmations
 * through succeed.
 */
package com.example.fakeping.command;

import com.example.fakeping.config.FakePingConfig;
import com.example.fakeping.network.FakeDisconnectedSimulationManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** /fakeping reload and /fakeping say NAME MESSAGE, for operators (level 2) and the console. */
public final class FakePingCommand {
    private FakePingCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // word() takes the name as one token without spaces, and greedyString() takes everything
        // after it as the message, so message has to stay the last argument in the chain.
        dispatcher.register(Commands.m_82127_("fakeping")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("reload").executes(context -> reload(context.getSource())))
                .then(Commands.m_82127_("say")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                        .executes(context -> say(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "name"),
                                                StringArgumentType.getString(context, "message")))))));
    }

    private static int reload(CommandSourceStack source) {
        try {
            // reloadNow reports an unreadable or unparsable file with false, and an
            // IllegalStateException is reported as a failure to create the file; both paths answer
            // in red and return 0.
            if (!FakePingConfig.reloadNow(source.m_81377_())) {
                return fail(source, "fakeping.json no se pudo leer o no es JSON válido; se mantiene la última configuración válida (ver el log).");
            }
        } catch (IllegalStateException e) {
            return fail(source, "No se pudo crear fakeping.json: " + e.getMessage());
        }
        succeed(source, "Configuración de FakePing recargada.");
        return 1;
    }

    private static int say(CommandSourceStack source, String name, String message) {
        FakePingConfig.Config config = FakePingConfig.get();
        // The checks run in this order, so a disabled mod, a name missing from tabList.names, and
        // a configured name that is away in the disconnect simulation each get their own error;
        // only a name shown in Tab right now may speak.
        if (!config.enabled) {
            return fail(source, "FakePing está desactivado (\"enabled\": false).");
        }
        if (!config.tabList.names.contains(name)) {
            return fail(source, name + " no está en tabList.names.");
        }
        if (!FakeDisconnectedSimulationManager.isVisible(name)) {
            return fail(source, name + " no está visible ahora en el Tab.");
        }
        FakeDisconnectedSimulationManager.broadcastChat(source.m_81377_(), name, message);
        succeed(source, "Mensaje enviado como " + name);
        return 1;
    }

    /** Errors always reach whoever ran the command, in red. */
    private static int fail(CommandSourceStack source, String message) {
        source.m_81352_(Component.m_237113_(message));
        // The int goes back to brigadier as the command's result: 0 here, 1 from the success
        // paths.
        return 0;
    }

    /** Green feedback, which silentFeedback hides. */
    private static void succeed(CommandSourceStack source, String message) {
        // The flag is read from FakePingConfig.get() at send time, so after a reload the value
        // just loaded decides whether that reload's own success line appears, as the
        // silentFeedback test expects.
        if (!FakePingConfig.get().silentFeedback) {
            source.m_288197_(() -> Component.m_237113_(message).m_130940_(ChatFormatting.GREEN), true);
        }
    }
}
