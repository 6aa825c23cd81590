// Stand-in for Minecraft's RemoteChatSession.
package net.minecraft.network.chat;

public class RemoteChatSession {
    public record Data() {
    }
}
