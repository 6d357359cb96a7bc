// Stand-in for Forge's event bus: calls the registered handlers of an event in priority order.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus {
    private record Handler(Object target, Method method, SubscribeEvent info) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    /** Registers every @SubscribeEvent method of the object. */
    public void register(Object target) {
        // Passing a Class registers nothing here, since java.lang.Class's own methods are scanned;
        // Forge registers that class's static @SubscribeEvent methods.
        for (Method method : target.getClass().getMethods()) {
            SubscribeEvent info = method.getAnnotation(SubscribeEvent.class);
            if (info != null) {
                if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    throw new IllegalArgumentException(method + " must take exactly one event");
                }
                handlers.add(new Handler(target, method, info));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    /** Calls the handlers of the event's type and supertypes; true when the event ends cancelled. */
    public boolean post(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || event.isCanceled() && !handler.info().receiveCanceled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.target(), event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                }
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }
}
