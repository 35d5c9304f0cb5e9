// Stand-in for the OneSignal push SDK (com.onesignal.OneSignal), which no registry here serves.
// No push service: it hands out a random per-install id (kept for the life of the process) and
// no registration id.
package com.onesignal;

import java.util.UUID;

public class OneSignal {

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static String userId;

    public static void idsAvailable(IdsAvailableHandler handler) {
        String id;
        synchronized (OneSignal.class) {
            if (userId == null) {
                userId = UUID.randomUUID().toString();
            }
            id = userId;
        }
        // OneSignal passes the push registration id once the device is registered; this stub
        // always passes null.
        handler.idsAvailable(id, null);
    }
}
