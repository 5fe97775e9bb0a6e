package com.dordemex.pos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Restarts the app: started from the running process, it kills that process if it is still
 * alive, launches the app's launcher activity in a new task, and exits.
 */
public class EngineRestartActivity extends Activity {

    private static final String EXTRA_MAIN_PID = "main_pid";

    static void restart(Context context) {
        Intent relaunch = new Intent(context, EngineRestartActivity.class);
        relaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        relaunch.putExtra(EXTRA_MAIN_PID, android.os.Process.myPid());
        context.startActivity(relaunch);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int mainPid = getIntent().getIntExtra(EXTRA_MAIN_PID, -1);
        if (mainPid > 0) {
            android.os.Process.killProcess(mainPid);
        }
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            launchIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchIntent);
        }
        finish();
        Runtime.getRuntime().exit(0);
    }
}
