package com.sytera.utils;



public class FixedSizeQueue<T> {
    public FixedSizeQueue(Class<T> type, int size) {}
    public T remove() {return null;}
    public void add(T item) {}
}
