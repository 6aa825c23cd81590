// Stand-in for Forge's ServerStatusPing; the mod only passes it on.
package net.minecraftforge.network;

public class ServerStatusPing {
}
