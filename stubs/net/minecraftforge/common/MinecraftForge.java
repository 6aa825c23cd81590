// Stand-in for Forge's MinecraftForge: its event bus calls the public @SubscribeEvent methods that take the event.
package net.minecraftforge.common;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new IEventBus() {
        private final List<Object> targets = new CopyOnWriteArrayList<>();

        @Override
        public void register(Object target) {
            targets.add(target);
        }

        @Override
        public void post(Object event) {
            for (Object target : targets) {
                // Registering a Class object finds no handlers here, because the scan covers the
                // methods of Class itself; Forge would register that class's static
                // @SubscribeEvent methods.
                for (Method handler : target.getClass().getMethods()) {
                    if (handler.isAnnotationPresent(SubscribeEvent.class) && handler.getParameterTypes()[0].isInstance(event)) {
                        try {
                            handler.invoke(target, event);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
    };
}
