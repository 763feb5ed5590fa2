/*
 * Stand-in for GigaSpaces' org.openspaces.core.GigaSpace, the proxy of a space of the presence server's data grid,
 * which no registry serves. The space lives in this JVM: it keeps copies of the entries written, each under a lease
 * that expires; it matches them by template (entries of the template's class whose fields equal the template's
 * non-null fields) or by SQLQuery, and tells the notify containers of writes, updates, takes and lease expirations.
 * The field marked @SpaceId identifies an entry (a null String id is generated on write).
 */
package org.openspaces.core;

import com.j_spaces.core.client.SQLQuery;
import com.j_spaces.core.client.UpdateModifiers;
import com.gigaspaces.annotation.pojo.SpaceId;
import com.gigaspaces.events.NotifyActionType;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.openspaces.events.notify.SimpleNotifyEventListenerContainer;

/**
 * Keeps the entries of one embedded space as copies in a list of slots, each with an expiry time,
 * and hands out further copies on read and take, so callers never hold a stored object. Writes,
 * updates, takes and lease expirations are passed to the notify containers registered with the
 * space. Expired entries are removed by a shared reaper task every 100 ms and again at the start
 * of each write. Unlike GigaSpaces, where GigaSpace is an interface to a space proxy, this is a
 * class that holds the space itself, and addContainer, removeContainer, accepts and the static
 * helpers have no counterpart there.
 */
public class GigaSpace {
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService REAPER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "space-lease-reaper");
        t.setDaemon(true);
        return t;
    });

    private final String name;
    private final String credentials;
    private final List<Slot> slots = new ArrayList<>();
    private final List<SimpleNotifyEventListenerContainer> containers = new CopyOnWriteArrayList<>();
    private final ScheduledFuture<?> reaping;
    private volatile boolean closed;

    private static final class Slot {
        final Object entry;
        long expires;

        Slot(Object entry, long expires) {
            this.entry = entry;
            this.expires = expires;
        }
    }

    /** An embedded space of this name; credentials ("user:password") are demanded of proxies when not null. */
    public GigaSpace(String name, String credentials) {
        this.name = name;
        this.credentials = credentials;
        this.reaping = REAPER.scheduleWithFixedDelay(this::expire, 100, 100, TimeUnit.MILLISECONDS);
    }

    public String getName() {
        return name;
    }

    public boolean accepts(String userCredentials) {
        return credentials == null || credentials.equals(userCredentials);
    }

    public <T> T read(T template) {
        T[] found = readMultiple(template, 1);
        return found.length == 0 ? null : found[0];
    }

    public <T> T[] readMultiple(T template) {
        return readMultiple(template, Integer.MAX_VALUE);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T[] readMultiple(T template, int maxEntries) {
        List<Slot> found = find(template, maxEntries);
        T[] result = (T[]) Array.newInstance(template.getClass(), found.size());
        for (int i = 0; i < result.length; i++) {
            result[i] = (T) copy(found.get(i).entry);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T take(T template) {
        List<Slot> found = find(template, 1);
        if (found.isEmpty()) {
            return null;
        }
        remove(found.get(0), NotifyActionType.NOTIFY_TAKE);
        return (T) copy(found.get(0).entry);
    }

    /** Takes every entry matching the template or SQLQuery. */
    public synchronized void clear(Object templateOrQuery) {
        for (Slot slot : find(templateOrQuery, Integer.MAX_VALUE)) {
            remove(slot, NotifyActionType.NOTIFY_TAKE);
        }
    }

    public void write(Object entry) {
        write(entry, Long.MAX_VALUE);
    }

    /**
     * Returns nothing here, whereas the GigaSpaces write returns a LeaseContext for the written
     * entry.
     */
    public void write(Object entry, long lease) {
        write(entry, lease, 0, UpdateModifiers.UPDATE_OR_WRITE);
    }

    /** Writes the entry, or updates the entry of the same id (only its non-null fields with PARTIAL_UPDATE). */
    public synchronized void write(Object entry, long lease, long timeout, int modifiers) {
        check();
        expire();
        long now = System.currentTimeMillis();
        long expires = lease >= Long.MAX_VALUE - now ? Long.MAX_VALUE : now + lease;
        Object copy = copy(entry);
        Field id = idField(entry.getClass());
        Slot old = null;
        if (id != null && get(id, copy) == null && id.getType() == String.class) {
            set(id, copy, UUID.randomUUID().toString());
        } else if (id != null && get(id, copy) != null) {
            for (Slot slot : slots) {
                if (slot.entry.getClass() == copy.getClass() && get(id, copy).equals(get(id, slot.entry))) {
                    old = slot;
                }
            }
        }
        boolean partial = (modifiers & UpdateModifiers.PARTIAL_UPDATE) != 0;
        if (old == null && partial) {
            throw new IllegalStateException("EntryNotInSpace: " + entry);
        }
        if (old != null && partial) {
            for (Field f : fields(copy.getClass())) {
                if (get(f, entry) != null) {
                    set(f, old.entry, get(f, entry));
                }
            }
            old.expires = expires;
            notify(NotifyActionType.NOTIFY_UPDATE, old.entry);
        } else if (old != null) {
            slots.set(slots.indexOf(old), new Slot(copy, expires));
            notify(NotifyActionType.NOTIFY_UPDATE, copy);
        } else {
            slots.add(new Slot(copy, expires));
            notify(NotifyActionType.NOTIFY_WRITE, copy);
        }
    }

    /** Called by the notify containers of this space. */
    public void addContainer(SimpleNotifyEventListenerContainer container) {
        check();
        containers.add(container);
    }

    public void removeContainer(SimpleNotifyEventListenerContainer container) {
        containers.remove(container);
    }

    /** Shuts the embedded space down: its proxies fail from now on. */
    public void close() {
        closed = true;
        reaping.cancel(false);
        for (SimpleNotifyEventListenerContainer container : containers) {
            container.destroy();
        }
        synchronized (this) {
            slots.clear();
        }
    }

    @Override
    public String toString() {
        return "GigaSpace[" + name + (closed ? ", closed]" : "]");
    }

    /** True when the entry is of the template's class and has the template's non-null fields. */
    public static boolean matches(Object template, Object entry) {
        if (template instanceof SQLQuery) {
            return ((SQLQuery<?>) template).matches(entry);
        }
        if (!template.getClass().isInstance(entry)) {
            return false;
        }
        for (Field f : fields(template.getClass())) {
            Object value = get(f, template);
            if (!f.getType().isPrimitive() && value != null && !value.equals(get(f, entry))) {
                return false;
            }
        }
        return true;
    }

    /** A field by field copy of the entry, as the space hands out and keeps. */
    public static Object copy(Object entry) {
        try {
            Constructor<?> c = entry.getClass().getDeclaredConstructor();
            c.setAccessible(true);
            Object copy = c.newInstance();
            for (Field f : fields(entry.getClass())) {
                set(f, copy, get(f, entry));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("not a space entry (needs a no-arg constructor): " + entry, e);
        }
    }

    /** The value of the named field of the entry, or null when it has none. */
    public static Object valueOf(Object entry, String fieldName) {
        for (Field f : fields(entry.getClass())) {
            if (f.getName().equalsIgnoreCase(fieldName)) {
                return get(f, entry);
            }
        }
        return null;
    }

    private List<Slot> find(Object templateOrQuery, int max) {
        check();
        long now = System.currentTimeMillis();
        Predicate<Object> match = entry -> matches(templateOrQuery, entry);
        List<Slot> found = new ArrayList<>();
        for (Slot slot : slots) {
            if (found.size() < max && slot.expires > now && match.test(slot.entry)) {
                found.add(slot);
            }
        }
        return found;
    }

    private void remove(Slot slot, NotifyActionType type) {
        slots.remove(slot);
        notify(type, slot.entry);
    }

    private synchronized void expire() {
        long now = System.currentTimeMillis();
        for (Slot slot : new ArrayList<>(slots)) {
            if (slot.expires <= now) {
                remove(slot, NotifyActionType.NOTIFY_LEASE_EXPIRATION);
            }
        }
    }

    private void notify(NotifyActionType type, Object entry) {
        for (SimpleNotifyEventListenerContainer container : containers) {
            container.offer(type, entry);
        }
    }

    private void check() {
        if (closed) {
            throw new IllegalStateException("space " + name + " is closed");
        }
    }

    private static Field idField(Class<?> type) {
        for (Field f : fields(type)) {
            if (f.isAnnotationPresent(SpaceId.class)) {
                return f;
            }
        }
        return null;
    }

    private static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> c = t; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            return list;
        });
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
