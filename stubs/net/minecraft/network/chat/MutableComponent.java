// Stand-in for Minecraft's MutableComponent; it prints as its text, or "key[args]", after its colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String content;
    private ChatFormatting style;

    MutableComponent(String content) {
        this.content = content;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = format;
        return this;
    }

    @Override
    public String toString() {
        return style == null ? content : "[" + style + "] " + content;
    }
}
