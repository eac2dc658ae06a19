package cn.bralaro.importdata.scan;

import android.app.Activity;
import android.os.Handler;

/**
 * Drives the old phone's wipe through ImportCleaner: a scan first, then the delete the user
 * confirms. ImportCleaner's messages go to the handler.
 */
public class PreventRestoreController {
    private final ImportCleaner cleaner;

    public PreventRestoreController(Activity activity, Handler handler) {
        cleaner = new ImportCleaner(activity, handler);
    }

    public void start() {
        cleaner.startScan();
    }

    public void startDelete() {
        cleaner.startDelete();
    }

    public boolean isRestoring() {
        return cleaner.isRunning();
    }
}
