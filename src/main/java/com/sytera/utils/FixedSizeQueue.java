/*
 * Circular buffer: m_First is the slot of the oldest item and m_Count the number held, so the next
 * free slot is (m_First + m_Count) modulo the capacity.
 */
package com.sytera.utils;

import java.lang.reflect.Array;

/**
 * First-in first-out queue that keeps only the newest size items: adding to a full queue drops the
 * oldest one. Used to remember the last few touch points of a drag.
 */
public class FixedSizeQueue<T>
{
    private final T[] m_Items;
    private int m_First;
    private int m_Count;

    @SuppressWarnings("unchecked")
    public FixedSizeQueue(Class<T> type, int size)
    {
        // Array.newInstance builds a real T[]; a size below 1 becomes 1, so the modulo below never
        // divides by zero.
        m_Items = (T[]) Array.newInstance(type, Math.max(1, size));
    }

    /**
     * Takes out the oldest item, or returns null when the queue is empty.
     */
    public T remove()
    {
        if (m_Count == 0)
        {
            return null;
        }
        T item = m_Items[m_First];
        // Cleared so that the queue keeps no reference to a removed item.
        m_Items[m_First] = null;
        m_First = (m_First + 1) % m_Items.length;
        m_Count--;
        return item;
    }

    public void add(T item)
    {
        if (m_Count == m_Items.length)
        {
            remove();
        }
        // Example: at capacity 3 holding a, b and c, adding d drops a, m_First becomes 1, and d
        // goes to (1 + 2) % 3 = 0.
        m_Items[(m_First + m_Count) % m_Items.length] = item;
        m_Count++;
    }
}
