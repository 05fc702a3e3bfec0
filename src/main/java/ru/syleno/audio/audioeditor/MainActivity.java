/*
 * Hosts the editor: it creates a WorkspaceManager on startup, keeps a static reference to itself
 * for code that needs a Context, and forwards Android lifecycle and result callbacks to that
 * manager. Picker results with request code 256 go to the callback the manager holds. Every
 * successful activity result is also passed to EffectRegistry by request code. Permission results
 * run one of two Runnables the manager registered for that request code. Instance state is saved
 * and restored through the shared workspace, and the storage listener is detached on stop.
 */
package ru.syleno.audio.audioeditor;

import app.audio.PickerAction;
import app.audio.UriCallback;
import app.audio.SerializablePair;
import app.audio.WorkspaceManager;
import app.audio.EffectRegistry;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import java.io.Serializable;
import java.util.Objects;

import app.help.ScreenContent;

public class MainActivity extends Activity implements Serializable {
    /**
     * Set in onCreate to the most recently created activity and returned as a plain Context by
     * getInstance.
     */
    private static MainActivity instance = null;
    public static Context getInstance() {
        return instance;
    }

    private WorkspaceManager controller;
    public final WorkspaceManager getController() {
        return controller;
    }

    @Override
    public final void finish() {
        super.finish();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Objects.requireNonNull(controller);
        int v = requestCode;
        if (v == 256) {
            // The callback is fetched even for a cancelled result, but it is only invoked for
            // RESULT_OK.
            UriCallback callback = controller.takePendingCallback();
            if (callback != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri[] rv = null;
                    // A multi-select pick delivers its URIs in ClipData; when that is absent, the
                    // single URI from getData is wrapped in a one-element array, so the callback
                    // always receives an array.
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        rv = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            rv[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    if (rv == null) {
                        rv = new Uri[]{data.getData()};
                    }
                    callback.onUrisPicked(rv);
                }
            }
        }
        // Runs for every successful result, including code 256 picks, so the registry sees the
        // request code after any picker callback has run.
        if (resultCode == Activity.RESULT_OK) {
            EffectRegistry.getInstance().fire(requestCode);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back is routed to the current screen's refresh; super is not called, so the activity
        // does not finish on back.
        ScreenContent content = (ScreenContent) WorkspaceManager.getCurrentScreen();
        if (content != null) {
            content.refresh();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The static app context is re-pointed to this activity before the views are rebuilt for
        // the new configuration.
        WorkspaceManager.setAppContext(this);
        controller.refreshViews();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static instance is set before the WorkspaceManager is built, so getInstance already
        // returns this activity while the manager is constructed.
        instance = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.main_layout);
        // get start params
        Uri startUri = null;
        Intent startIntent = getIntent();
        SerializablePair startInfo = null;
        if (startIntent != null) {
            startUri = startIntent.getData();
            String type = startIntent.getType();
            // An open-file request is only formed when the launching intent carries a non-empty
            // MIME type; otherwise the manager receives null start info.
            if (type != null && type.length() > 0) {
                startInfo = new SerializablePair(PickerAction.OPEN_FILE,
                        startUri);
            }
        }
        controller = new WorkspaceManager(this, startInfo);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        Runnable[] rvs = controller.getPermissionCallbacks(requestCode);
        if (rvs != null) {
            // Only the first grant result decides the outcome: index 0 of the registered pair runs
            // when permission is granted, index 1 when it is denied, and an empty result array
            // runs neither.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    rvs[0].run();
                } else {
                    rvs[1].run();
                }
            }
        }
    }

    @Override
    protected final void onRestoreInstanceState(Bundle inState) {
        WorkspaceManager.getWorkspace().restoreInstanceState(inState);
        super.onRestoreInstanceState(inState);
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        // Saving is skipped when either the controller or the workspace is null.
        if (controller != null && WorkspaceManager.getWorkspace() != null) {
            WorkspaceManager.getWorkspace().saveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void onStop() {
        // The storage listener is cleared whenever the activity stops.
        if (controller != null) {
            if (controller.getStorage() != null) {
                controller.getStorage().setListener(null);
            }
        }
        super.onStop();
    }
}
