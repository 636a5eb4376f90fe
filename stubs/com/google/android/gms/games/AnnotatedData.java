// Stand-in for the Play Games Services SDK: a loaded value, null when there is none.
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
