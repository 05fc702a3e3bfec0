/*
 * Shows a warning screen about the application folder. It is a black, centred vertical layout with
 * an alert icon, a localized message and a button, and the button's clicks go to ClickHandler with
 * action 4. The constructor builds all these views eagerly from the host context, converting dp
 * sizes by display density; only the toolbar and the empty view are created lazily. The class also
 * acts as a configurable module with one parameter, knowAboutAppDir, which defaults to "0" and is
 * reset to "0" by restoreDefaults.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import app.audio.ConfigurableModule;
import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.WorkspaceManager;
import app.help.FormatUtils;
import app.help.ScreenContent;
import editor.ui.Toolbar;
import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.std.Button;

public final class AppDirWarningScreen implements ScreenContent, LocalizedModule, ConfigurableModule {
    private WorkspaceManager host;
    private LinearLayout rootLayout;
    private Button actionButton;
    private TextView messageView;
    //пустой
    private LinearLayout emptyView;

    private Toolbar info;
    /**
     * Display density is cached at construction. Each size below is dp times this value, rounded;
     * for example, the 60dp icon at density 1.5 becomes 90 px.
     */
    private float density;


    public AppDirWarningScreen(WorkspaceManager host){
        this.host = host;
        DisplayMetrics displayMetrics;
        Context context = WorkspaceManager.getHostContext();
        displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;

        this.host.getStorage().getParam(this, "knowAboutAppDir").equalsIgnoreCase("1");

        rootLayout = new LinearLayout(WorkspaceManager.getHostContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        messageView = new TextView(WorkspaceManager.getHostContext());
        actionButton = new Button(WorkspaceManager.getHostContext());

        ImageView imageView = new ImageView(WorkspaceManager.getHostContext());
        imageView.setImageResource(R.drawable.alert);

        rootLayout.addView(imageView);
        rootLayout.addView(messageView);
        rootLayout.addView(actionButton);

        rootLayout.setBackgroundColor(Color.BLACK);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(60 * density), Math.round(60 * density)));

        messageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(14);
        messageView.setGravity(Gravity.CENTER);

         // The button is 80 by 30 dp, uses layout type 3, and starts with an empty label.
         actionButton.setLayoutParams(new LinearLayout.LayoutParams(Math.round(80 * density), Math.round(30 * density)));
        actionButton.setLayoutType(3);
        actionButton.setLabel("");
        // ClickHandler receives this screen and can reach its host through the static getHost
        // accessor.
        actionButton.setOnClickListener(new ClickHandler(4,this));

        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setPadding(Math.round(10 * density), Math.round(10 * density), Math.round(10 * density), Math.round(10 * density));

        ((LinearLayout.LayoutParams) messageView.getLayoutParams()).topMargin = Math.round(10 * density);
        ((LinearLayout.LayoutParams) actionButton.getLayoutParams()).topMargin = Math.round(10 * density);

        // The message is read from the localizer under "message", the key defined in
        // getDefaultLocalizedStrings. It is read only once, here, so this instance does not pick
        // up a later language change.
        messageView.setText(this.host.getLocalizer().getMessageLabel(this, "message"));

    }

    /**
     * This static accessor lets other classes in the package reach the private host field.
     */
    static WorkspaceManager getHost(AppDirWarningScreen screen) {
        return screen.host;
    }

    static void checkScreen(AppDirWarningScreen screen) {
        // Calling getClass throws NullPointerException when screen is null, so this method acts
        // only as a null check.
        screen.getClass();
    }

    @Override
    public void refresh(){
        FormatUtils.apply();
    }

    @Override
    public Toolbar getPresenter() {
        if (info == null) {
            info = new Toolbar(this.host);
        }
        return info;
    }

    @Override
    public View getContentView() {
        // Returns the layout built in the constructor, so the result is never null.
        return rootLayout;
    }

    @Override
    public View getEmptyView() {
        // The empty view is a bare LinearLayout, created once and then reused.
        if (emptyView == null) {
            emptyView = new LinearLayout(WorkspaceManager.getHostContext());
        }
        return emptyView;
    }


    @Override
    public void restoreDefaults() {
        // Writes "0" straight to storage, the same value that getDefaultParams declares as the
        // default.
        this.host.getStorage().setParam(this, "knowAboutAppDir", "0");
    }



    @Override
    public String getModuleName() {
        return "AppDirScreenWarning";
    }

    private HashMap localizedStrings;

    @Override
    public String getLocalizationModuleName() {
        return "AppDirScreenWarning";
    }

    @Override
    public Map getDefaultLocalizedStrings() {
        // The table is built once: LocalizationManager.messageKey maps to an inner map holding the
        // English default text under "message".
        if (this.localizedStrings == null) {
            this.localizedStrings = new HashMap();
            HashMap localizedMessages = new HashMap();
            localizedMessages.put("message",
                    "Android automatically clears all files in this folder when you remove the application or clear the application data in Android Settings. Don't store important files here for a long time. Use the system file manager for moving this files to another place."
                           );
            this.localizedStrings.put(LocalizationManager.messageKey,
//                    Map of messages for language
                    localizedMessages);

        }
        return this.localizedStrings;
    }

    private HashMap defaultParams;



    @Override
    public Map getDefaultParams() {
        // The parameter defaults are created on first call; later calls return the same map.
        if (this.defaultParams == null) {
            this.defaultParams = new HashMap();
            defaultParams.put("knowAboutAppDir","0");

        }
        return defaultParams;
    }

}
