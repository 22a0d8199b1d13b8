package com.welrania.utils.data;

/**
 * Pairs an object with a display string which is returned by {@link #toString()}.
 */
public class NamedObject<T>{

    private final T key;
    private final String string;
    
    /**
     * The string is used only by toString; get returns the key.
     */
    public NamedObject(T key, String string) {
        super();
        this.key = key;
        this.string = string;
    }

    public T get() {
        return key;
    }
    
    @Override
    public String toString() {
        return string;
    }
    
}
