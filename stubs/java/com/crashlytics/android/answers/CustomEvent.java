// Stand-in for Answers (com.crashlytics.sdk.android:answers), which is not served; logs only.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    String getName() {
        return eventName;
    }
}
