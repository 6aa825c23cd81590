// Stand-in for Minecraft's Component.
package net.minecraft.network.chat;

import java.util.Arrays;

public interface Component {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key + Arrays.toString(args));
    }
}
