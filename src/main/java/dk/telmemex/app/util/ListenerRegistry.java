/*
 * Keeps listeners weakly and posts events to each listener on the Handler it was registered with.
 * Registration and removal change one map under its own lock, and dispatch walks the same map
 * under that lock, pruning entries whose listener has been collected. Events never run inline:
 * each delivery is a Runnable posted to the handler, so it runs later on that handler's thread.
 * Subclasses can watch registration and removal through the two hooks, and an optional callback is
 * told about collected listeners.
 */
package dk.telmemex.app.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import dk.telmemex.app.logging.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static dk.telmemex.app.util.Checks.requireNonNull;

/**
 * A registry for WEAK-REFERENCED Listeners (so be aware that you might need to store a hard reference
 * to the listener, or your listener will just be removed from the registry very soon).
 * Calling dispatchEvent() will do its best to deliver your event to the Listeners but some might have
 * been GC'ed and so will not be notified.
 *
 * Listeners that have been GC'ed are removed from the registry automatically while dispatching;
 * otherwise you must unregister a listener yourself when it is no longer needed.
 *
 * Notification is broadcast and asynchronous. Notifications will be handled with the thread (handler) that the
 * listener was added to the registry with.
 */
public class ListenerRegistry<TListener> {

        /**
         * WeakReference does not override equals, so keys compare by identity: adding the same
         * listener twice makes two entries and it then receives each event twice.
         */
        private final Map<WeakReference<TListener>, Handler> listeners = new HashMap<>();
        private final List<ListenerEvent<TListener>> listenerDispatchEvents = new ArrayList<>();
        private final List<WeakReference<TListener>> deadListeners = new ArrayList<>();
        /**
         * Used only as the log tag for the warnings and errors below.
         */
        private final String TAG;

        public ListenerRegistry(String TAG) {
            this(TAG, false);
        }

        protected ListenerRegistry(String TAG, boolean doTest) {
            this.TAG = TAG;
        }

        /**
         * Each collection is cleared under its own lock, so the two clears are not one atomic
         * step.
         */
        public void clear() {
            synchronized (listeners) {
                if (!listeners.isEmpty()) {
                    Logger.warn(TAG, "Cleared with " + listeners.size() + " Listener(s) still registered -- did you forget to unregister?");
                }

                listeners.clear();
            }

            synchronized (listenerDispatchEvents) {
                if (!listenerDispatchEvents.isEmpty()) {
                    Logger.warn(TAG,"Cleared with " + listenerDispatchEvents.size() + " undelivered ListenerDispatchEvent");
                }

                listenerDispatchEvents.clear();
            }
        }

        public void addListener(@NonNull TListener l) {
            // With no handler given, events are delivered on the main (UI) thread.
            addListener(l, new Handler(Looper.getMainLooper()));
        }

        public void addListener(@NonNull TListener l, @NonNull Handler handler) {
            requireNonNull(l);
            requireNonNull(handler);

            synchronized (listeners) {
                listeners.put(new WeakReference<TListener>(l), handler);
                // Called while the lock is held; mapSize already counts the new entry.
                onListenerAdded(l, handler, listeners.size());
            }
        }

        protected void onListenerAdded(TListener l, Handler handler, int mapSize) { }

        public void removeListener(@NonNull TListener l) {
            synchronized (listeners) {
                // Linear scan; only the first matching entry is removed, so a listener added twice
                // stays registered once.
                for (Iterator<Map.Entry<WeakReference<TListener>, Handler>> i = listeners.entrySet().iterator(); i.hasNext(); ) {
                    final Map.Entry<WeakReference<TListener>, Handler> next = i.next();
                    final WeakReference<TListener> weakRef = next.getKey();
                    final TListener listener = weakRef.get();
                    // Matching uses equals here, while dispatchEventTo matches by identity.
                    if (listener != null && listener.equals(l)) {
                        final Handler handler = next.getValue();

                        i.remove();

                        // Called under the lock; mapSize is the count after removal.
                        onListenerRemoved(l, handler, listeners.size());

                        return;
                    }
                }

                // Reached when no live entry matched, including when the listener was already
                // collected.
                Logger.error(TAG, "Attempting to remove unregistered Listener #" + listeners.size() + ": " + l + " -- Looks like you have a mismatch between add/remove Listener that you should look into. Thanks!");
            }
        }

        protected void onListenerRemoved(TListener l, Handler handler, int mapSize) { }

        public void dispatchEvent(@NonNull final ListenerEvent<TListener> event) {
            requireNonNull(event);

            // The lock is held for the whole walk, but posting only queues work, so no listener
            // code runs while it is held.
            synchronized(listeners) {
                if (!listeners.isEmpty()) {
                    for(Iterator<Map.Entry<WeakReference<TListener>, Handler>> i = listeners.entrySet().iterator(); i.hasNext(); ) {
                        final Map.Entry<WeakReference<TListener>, Handler> next = i.next();
                        final WeakReference<TListener> weakRef = next.getKey();
                        final Handler handler = next.getValue();
                        final TListener listener = weakRef.get();

                        // A cleared reference means the listener was collected; the entry is
                        // dropped so later dispatches skip it.
                        if (listener == null) {
                            Logger.warn(TAG, "NOT notifying listener because it has been garbage collected; handler=" + handler);
                            if (onListenerGarbageCollectedListener != null) {
                                // The notice runs on the dead entry's handler, which is why that
                                // handler is passed to the callback.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onListenerGarbageCollectedListener.onGarbageCollected(handler);
                                    }
                                });
                            }

                            Logger.warn(TAG, "REMOVING listener because it has been garbage collected; handler=" + handler);
                            // Removing through the iterator keeps the walk valid; removing from
                            // the map directly here would break the iteration.
                            i.remove();
                            continue;
                        }

                        // The Runnable holds the listener strongly, so a queued listener stays
                        // alive until its event has run.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                event.handle(listener);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Delivers only to entries whose listener is this exact instance (==), and prunes
         * collected entries on the way like dispatchEvent.
         */
        protected void dispatchEventTo(final ListenerEvent<TListener> listenerCallback, @NonNull TListener l) {
            requireNonNull(l);
            requireNonNull(listenerCallback);

            synchronized(listeners) {
                for(Iterator<Map.Entry<WeakReference<TListener>, Handler>> i = listeners.entrySet().iterator(); i.hasNext(); ) {
                    final Map.Entry<WeakReference<TListener>, Handler> next = i.next();
                    final WeakReference<TListener> weakRef = next.getKey();
                    final Handler handler = next.getValue();
                    final TListener listener = weakRef.get();
                    if (listener == null) {
                        Logger.warn(TAG, "NOT notifying listener because it has been garbage collected; handler=" + handler);

                        if (onListenerGarbageCollectedListener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onListenerGarbageCollectedListener.onGarbageCollected(handler);
                                }
                            });
                        }

                        Logger.warn(TAG, "REMOVING listener because it has been garbage collected; handler=" + handler);
                        i.remove();
                        continue;
                    }

                    // If the same instance was added twice, each of its entries gets a posted
                    // event.
                    if (l == listener) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listenerCallback.handle(listener);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Optional; left null unless set, in which case collected listeners are silently dropped.
         */
        GarbageCollectedListener<TListener> onListenerGarbageCollectedListener;
        public interface GarbageCollectedListener<TListener> {
            void onGarbageCollected(Handler handler);
        }

        /**
         * One event applied to one listener; the same instance is reused for every listener in a
         * dispatch.
         */
        public interface ListenerEvent<TListener> {
            void handle(TListener l);
        }
}
