package stubs;

import android.content.Context;

/**
 * Stand-in for the Samsung licence service that activates the iris licence of a Samsung iris tab.
 * It always refuses: nothing here grants the iris permission.
 */
public class SamsungLicenceService {

    /** Asks for the iris licence; returns null when it is granted, else the reason it is refused. */
    public static String activate(Context context) {
        return "Licence refused for " + context.getPackageName();
    }
}
