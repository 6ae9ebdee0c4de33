/*
 * Maintains a list of event handlers and notifies each one when an event is fired. A handler
 * registered without a context is called directly on the firing thread. One registered with a
 * context is called on that context's main thread, through runOnUiThread for an Activity or a
 * Handler on the main looper otherwise. Registration, removal and firing are synchronized on the
 * event object, and each handler appears at most once.
 */
package android.calterix.com.library.locator.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.calterix.com.library.locator.interfaces.IGOinEventHandler;

import java.util.ArrayList;

public class GOinEvent {

    private class Item {
        public final Context            context;
        public final IGOinEventHandler  handler;

        public Item(Context context, IGOinEventHandler handler) {
            this.context = context;
            this.handler = handler;
        }
    }

    private ArrayList<Item> items = new ArrayList<Item>();

    public synchronized void register(IGOinEventHandler handler) {
        this.register(null, handler);
    }

    public synchronized void register(Context context, IGOinEventHandler handler) {
        // Removing any earlier entry first keeps one entry per handler, so registering again only
        // replaces its context.
        unregister(handler);
        items.add(new Item(context, handler));
    }

    public synchronized Item getItem(IGOinEventHandler handler) {
        for (Item item : items) {
            // Matches by reference identity, not equals, so two distinct handler objects are
            // always kept separately.
            if (item.handler == handler) return item;
        }
        return null;
    }

    public synchronized void unregister(IGOinEventHandler handler) {
        Item item = getItem(handler);
        if (item != null) items.remove(item);
    }

    public synchronized void clear() {
        items.clear();
    }

    public int count() {
        return items.size();
    }

    public boolean isEmpty() {
        return count() == 0;
    }

    public synchronized void fireEvent(Object sender, Object tag) {
        // Runs under the event's lock, and context-less handlers are notified inside it. Such
        // handlers must not register or unregister on this event from within notify, since that
        // alters the list being iterated.
        for (final Item item : items) {
            new Executor(item, sender, tag).execute();
        }
    }

    /**
     * Binds one handler entry to one firing's sender and tag, so a deferred runnable still
     * delivers the values of that firing.
     */
    private class Executor {

        private final Object sender, tag;
        private final Item item;

        public Executor(Item item, Object sender, Object tag) {
            this.sender = sender;
            this.tag = tag;
            this.item = item;
        }

        public void execute() {
            if (item.context == null) {
                item.handler.notify(sender, tag);
            } else {
                // handlers registered with a context are notified on its UI thread
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        item.handler.notify(sender, tag);
                    }
                };
                // runOnUiThread runs at once when already on the UI thread; other contexts always
                // post to the main looper and run after the current message.
                if (item.context instanceof Activity) {
                    ((Activity) item.context).runOnUiThread(runnable);
                } else {
                    new Handler(item.context.getMainLooper()).post(runnable);
                }
            }
        }

    }

}
