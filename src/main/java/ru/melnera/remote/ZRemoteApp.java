/*
 * Sets up ZLog once per process when the application starts, pointing it at logs/zremote.log in
 * the app files directory, then writes a startup entry on every onCreate.
 */
package ru.melnera.remote;

import android.app.Application;
import android.util.Log;

import java.io.File;

public final class ZRemoteApp extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        ZLog log = ZLog.INSTANCE;
        if (!ZLog.installed) {
            ZLog.installed = true;
            ZLog.appContext = getApplicationContext();

            File dir = new File(getFilesDir(), "logs");
            if (!dir.exists()) dir.mkdirs();
            ZLog.file = new File(dir, "zremote.log");

            ZLog.rotateIfNeeded();

            // The previous default handler is handed to CrashHandler rather than discarded.
            Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(prev));

            Log.i("ZRemote", "logging installed");
        }
        log.info("app", "Запуск 0.37 (37)");
    }
}
