/*
 * Hosts the converter's UI. onCreate takes a wake lock, sets the layout and builds the
 * AppController that every later callback uses, so none of those callbacks may run before
 * onCreate. A back press opens an exit prompt instead of closing, and performDefaultBackPressed is
 * the route back to the platform behaviour. A configuration change lets each workspace that
 * implements WorkspaceConfigurable rebuild itself, then installs the current workspace's panels
 * and toolbar again. onStop saves settings and onDestroy releases the wake lock.
 */
package ru.syleno.audio.audioconverter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;

import java.io.Serializable;

import ru.syleno.audio.audioconverter.controls.workspaces.DismissAction;
import ru.syleno.audio.audioconverter.controls.workspaces.ExitAction;
import ru.syleno.audio.audioconverter.controls.workspaces.WorkspaceConfigurable;
import ru.syleno.audio.audioconverter.controls.workspaces.WorkspaceView;
import ru.syleno.audio.audioconverter.util.StringDecoder;
import ru.syleno.audio.audioconverter.core.AppController;
import ru.syleno.free.audio.converter.R;

public class MainActivity extends Activity implements Serializable
{
	/** Runs the platform back handling, bypassing the confirmation dialog. */
	static void performDefaultBackPressed(MainActivity activity)
	{
		// superOnBackPressed is private, so this static method is how other code in the package
		// reaches the platform back handling.
		activity.superOnBackPressed();
	}

    @Override
	public void finish()
	{
		super.finish();
	}

	@Override
	public void onBackPressed()
	{
		// Only shows the prompt. super.onBackPressed is not called here, so the activity stays
		// open until the dialog's handlers act.
		controller.showDialog(controller.getStrings().getString(controller, AppController.EXIT_PROMPT), null, DismissAction.DEFAULT, ExitAction.DEFAULT, new BackPressListener(this), null);
		return;
	}

    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
		super.onConfigurationChanged(newConfig);
		{
			WorkspaceView 				workspace;
			int							ws;
			
			for (ws = 0; ws < StringDecoder.getWorkspaceCount(); ++ws)
			{
				workspace = (WorkspaceView) StringDecoder.getWorkspace(ws);
				if (workspace instanceof WorkspaceConfigurable)
					((WorkspaceConfigurable)workspace).reconfigure(controller);
			}
			
			// After reconfiguring, the current workspace's views are handed to the controller
			// again so it shows the rebuilt panels and toolbar.
			workspace = (WorkspaceView) StringDecoder.getCurrentWorkspace();
			controller.setContent(workspace.getTopPanel());
			controller.setContent(workspace.getMainPanel());
			controller.setToolbar(workspace.getToolbar());
		}
    }
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		{
			PowerManager	pm = 		(PowerManager)getSystemService(Context.POWER_SERVICE);

			wakeLock = 					pm.newWakeLock(1, "SMV::MyWakelockTag");
			wakeLock.acquire();
		}
		getWindow().addFlags(0x400000);
		setContentView(R.layout.free_lt);
		controller = new AppController(this);
		return;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// Callbacks are looked up by request code: index 0 runs on grant and index 1 on denial.
		// Only the first result is read, and an unknown code or an empty result array runs
		// nothing.
		Runnable	cbs[] = 					controller.getPermissionCallbacks(requestCode);
		
		if (cbs != null)
			if (grantResults.length > 0)
			{
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					cbs[0].run();
				}
				else
				{
					cbs[1].run();
				}
			}
		return;
	}
	
	@Override
	protected void onStop()
	{
		controller.getSettings().save();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// isHeld guards the release, because releasing a lock that is not held throws.
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		super.onDestroy();
	}

	private void superOnBackPressed()
	{
		super.onBackPressed();
	}

	AppController			controller;
	PowerManager.WakeLock	wakeLock;
}
