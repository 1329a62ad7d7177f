// Stand-in for the other app version's in-house event bus: registered objects get each posted
// event through their public one-argument methods named onEvent (on the posting thread) or
// onEventMainThread (on the main thread) whose parameter type takes the event.
package commonlibrary.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide event bus.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        for (final Object subscriber : subscribers) {
            for (final Method method : subscriber.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (types.length != 1 || !types[0].isInstance(event)) {
                    continue;
                }
                if (method.getName().equals("onEvent")
                        || (method.getName().equals("onEventMainThread") && Looper.myLooper() == Looper.getMainLooper())) {
                    deliver(method, subscriber, event);
                } else if (method.getName().equals("onEventMainThread")) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(method, subscriber, event);
                        }
                    });
                }
            }
        }
    }

    private static void deliver(Method method, Object subscriber, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
