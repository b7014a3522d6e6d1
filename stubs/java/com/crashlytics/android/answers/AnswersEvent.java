// Stand-in for Answers (com.crashlytics.sdk.android:answers), which is not served; logs only.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event name with its attributes, chained through the put methods of the subclass T.
 */
public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    final Map<String, Object> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, Number value) {
        attributes.put(key, value);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    abstract String getName();

    @Override
    public String toString() {
        return getName() + " " + attributes;
    }
}
