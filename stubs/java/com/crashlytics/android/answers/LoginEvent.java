// Stand-in for Answers (com.crashlytics.sdk.android:answers), which is not served; logs only.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    @Override
    String getName() {
        return "login";
    }
}
