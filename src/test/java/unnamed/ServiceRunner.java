package unnamed;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric records startService without running the service: each started intent goes to one
 * created instance of its service, as the system would do, and replies are delivered on the main
 * looper, until done holds or the time is up.
 */
class ServiceRunner {
    private final Application app;
    /**
     * One instance per service class name. It is created on the first intent and reused for later
     * ones, as the system does.
     */
    private final Map<String, Service> services = new HashMap<>();

    ServiceRunner(Application app) {
        this.app = app;
    }

    @SuppressWarnings("unchecked")
    void run(BooleanSupplier done, long millis) throws Exception {
        // On timeout the loop just stops without throwing, so callers must assert the outcome
        // themselves afterwards.
        long end = System.currentTimeMillis() + millis;
        // done is checked first, so nothing runs when it already holds.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    services.put(name, Robolectric.buildService(type, intent).create().get());
                }
                // Flags 0 and start id 1 are passed for every intent.
                services.get(name).onStartCommand(intent, 0, 1);
            }
            // Runs replies posted to the main thread. The sleep then gives background threads time
            // to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
