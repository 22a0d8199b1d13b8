package com.welrania.utils.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ObservableList is a list implementation that provides an easy pattern
 * for observing structural changes (adding/removing entries) and value changes
 * (updating).
 *
 * @param <T> Type of the stored elements
 */
public class ObservableList<T>
{
    /**
     * Because this is copy-on-write, getElements() iterators see a snapshot and are not broken by
     * concurrent add or remove.
     */
    private final List<T> list = new CopyOnWriteArrayList<>();
    /**
     * Listeners are iterated over a snapshot, so a listener added or removed during notification
     * does not affect the event that is being delivered.
     */
    private final List<ListChangeListener<T>> listeners = new CopyOnWriteArrayList<>();


    public ObservableList() {}


    /**
     * Add a new element to this list
     * @param t The element to add
     */
    public void add(T t)
    {
        list.add(t);
        // A null element is still stored, but the event then reports nothing added, because the
        // event constructor treats null as absent.
        informListeners(new ListChangeEvent<>(t, null, null));
    }

    /**
     * Remove an element from this list
     * @param t The element to remove
     * @return true if the element was removed, false if it was not present
     */
    public boolean remove(T t)
    {
        boolean changed = list.remove(t);
        // Listeners are only told when something was actually removed.
        if (changed) {
            informListeners(new ListChangeEvent<>(null, t, null));
        }
        return changed;
    }

    /**
     * Update an element of this list
     * @param t The element to update
     */
    public void update(T t)
    {
        // The list itself is not touched. Listeners get an event whose only entry is in changed,
        // and t need not be in the list.
        informListeners(new ListChangeEvent<>(null, null, t));
    }

    /**
     * Clear this list
     */
    public void clear()
    {
        // Copied before clearing so the event can report every removed entry.
        List<T> entries = new ArrayList<>(list);
        list.clear();
        informListeners(new ListChangeEvent<>(null, entries));
    }

    /**
     * @return true if this list is empty (contains no elements)
     */
    public boolean isEmpty()
    {
        return list.isEmpty();
    }

    /**
     * @return the size of this list (the number of elements)
     */
    public int size()
    {
        return list.size();
    }


    /**
     * Register a change listener
     * @param listener The listener instance to register
     */
    public void addChangeListener(ListChangeListener<T> listener)
    {
        this.listeners.add(listener);
    }

    /**
     * @return An iterable over all stored elements
     */
    public Iterable<T> getElements()
    {
        return this.list;
    }

    private void informListeners(ListChangeEvent<T> e)
    {
        for (ListChangeListener<T> listener : this.listeners) {
            // Listeners run synchronously on the caller's thread. An exception stops delivery to
            // the listeners after it.
            listener.listChanged(e);
        }
    }

    /**
     * A listener for changes to an ObservableList
     */
    public static interface ListChangeListener<T>
    {
        void listChanged(ListChangeEvent<T> event);
    }

    /**
     * A data class holding information about the list changes
     */
    public static class ListChangeEvent<T>
    {
        public final Collection<T> added;
        public final Collection<T> removed;
        public final Collection<T> changed;

        public ListChangeEvent(T added, T removed, T changed) {
            // Null means "none" for each role, so consumers never see null collections, only empty
            // ones.
            this.added = added == null ? Collections.emptyList() : Collections.singletonList(added);
            this.removed = removed == null ? Collections.emptyList() : Collections.singletonList(removed);
            this.changed = changed == null ? Collections.emptyList() : Collections.singletonList(changed);
        }

        public ListChangeEvent(Collection<T> added, Collection<T> removed)
        {
            this.added = added == null ? Collections.emptyList() : added;
            this.removed = removed == null ? Collections.emptyList() : removed;
            this.changed = Collections.emptyList();
        }
    }

}
