// Stand-in for Android's hidden com.android.internal.util.Predicate, which Fresco 0.8.1 uses and
// Android 35 (Robolectric's android-all) no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
