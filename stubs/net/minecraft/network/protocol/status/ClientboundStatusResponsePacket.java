// Stand-in for Minecraft's ClientboundStatusResponsePacket, with Forge's cached JSON.
package net.minecraft.network.protocol.status;

import com.google.gson.JsonObject;

import net.minecraft.network.protocol.Packet;

public record ClientboundStatusResponsePacket(ServerStatus status, String cachedStatus) implements Packet<Object> {
    public ClientboundStatusResponsePacket(ServerStatus status) {
        this(status, null);
    }

    public String json() {
        return cachedStatus != null ? cachedStatus : toJson(status);
    }

    public static String toJson(ServerStatus status) {
        // Writes only max and online; Minecraft also writes the description, version, favicon and
        // player sample.
        JsonObject json = new JsonObject();
        status.f_134901_().ifPresent(players -> {
            JsonObject online = new JsonObject();
            online.addProperty("max", players.f_271503_());
            online.addProperty("online", players.f_271178_());
            json.add("players", online);
        });
        return json.toString();
    }
}
