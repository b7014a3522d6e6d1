package movies.fimplus.vn.andtv;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric from the manifest's launcher, lets it run, prints what the
 * screen shows and ends: `mvn -q test-compile exec:exec@run-app`.
 */
public class RunApp {

    public static void main(String[] args) {
        // Retrofit hands callbacks to the main looper only on Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Robolectric leaves a non-daemon main thread running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() {
            AppDriver driver = new AppDriver();
            driver.launch();
            driver.run(1000);
            System.out.println(driver.screen());
            driver.run(Long.getLong("run.millis", 12000));
            System.out.println(driver.screen());
        }
    }
}
