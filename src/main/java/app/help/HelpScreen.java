/*
 * Supplies the help screen as a ScreenContent: a toolbar whose menu button refreshes the
 * workspace, and a scrolling page with a header, description, title, icon and three link buttons.
 * Both views are built on first request and then cached in fields. Their labels come from the
 * LocalizationManager taken from the WorkspaceManager at construction, looked up by the key
 * constants here, and getDefaultLocalizedStrings supplies the defaults for those keys. Button
 * clicks go to LinkClickListener, which calls back through the static getActivity and buildUri
 * helpers.
 */
package app.help;

import app.audio.ConverterLoader;
import app.audio.LocalizedModule;
import app.audio.LocalizationManager;
import app.audio.WorkspaceManager;
import strings.StringDecoder;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import editor.ui.Toolbar;

import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioeditor.controls.std.Button;
import ru.syleno.audio.audioeditor.R;

public final class HelpScreen implements ScreenContent, LocalizedModule {
    /**
     * Label keys: the first four go in the message group and are read with getMessageLabel, and
     * the last three go in the button group and are read with getButtonLabel.
     */
    private static final String headerKey = StringDecoder.ds(new byte[]{});
    private static final String descriptionKey = StringDecoder.ds(new byte[]{});
    private static final String titleKey = StringDecoder.ds(new byte[]{});
    private static final String availableTitleKey = StringDecoder.ds(new byte[]{});
    private static final String primaryButtonKey = StringDecoder.ds(new byte[]{});
    private static final String secondaryButtonKey = StringDecoder.ds(new byte[]{});
    private static final String closeButtonKey = StringDecoder.ds(new byte[]{});
    private Toolbar presenter;
    private ScrollView scrollView;
    private LocalizationManager resources;
    /**
     * Two-level default map from group key to a map of label key to text; it stays null until
     * getDefaultLocalizedStrings first builds it.
     */
    private HashMap localizedStrings;
    private WorkspaceManager activity;

    public HelpScreen(WorkspaceManager manager) {
        this.activity = manager;
        this.resources = manager.getLocalizer();
    }

    /**
     * Package-level accessor so LinkClickListener can call refreshCurrentWorkspace on the owning
     * manager.
     */
    static WorkspaceManager getActivity(HelpScreen screen) {
        return screen.activity;
    }

    /**
     * Picks one of four fixed link URIs. The outer branch depends on whether ConverterLoader
     * reports availability, and the inner switch maps type 1 to the first URI and type 2 to the
     * second. For example, type 2 gives type - 1 = 1, which selects the second URI of its branch.
     * Type 0 and every other value end in an exception, so callers must pass 1 or 2.
     */
    static Uri buildUri(HelpScreen screen, int type) {
        Uri result;
        if(ConverterLoader.isAvailable()) {
            if(type == 0) {
                throw null;
            }

            switch(type - 1) {
                case 0: result = Uri.parse(StringDecoder.ds(new byte[]{}));
                    break;
                case 1: result = Uri.parse(StringDecoder.ds(new byte[]{}));
                    break;
                default: throw new IncompatibleClassChangeError();
            }
        }
        else {
            if(type == 0) {
                throw null;
            }

            switch(type - 1) {
                case 0: result = Uri.parse(StringDecoder.ds(new byte[]{}));
                    break;
                case 1: result = Uri.parse(StringDecoder.ds(new byte[]{}));
                    break;
                default: throw new IncompatibleClassChangeError();
            }
        }

        return result;
    }

    @Override
    public final void refresh() {
        FormatUtils.refresh();
    }

    @Override
    public final Map getDefaultLocalizedStrings() {
        // Built on the first call and returned as the same instance on later calls.
        if(this.localizedStrings == null) {
            this.localizedStrings = new HashMap();
            HashMap m = new HashMap();
            m.put(headerKey, StringDecoder.ds(new byte[]{}));
            m.put(descriptionKey, StringDecoder.ds(new byte[]{}));
            m.put(titleKey, StringDecoder.ds(new byte[]{}));
            m.put(availableTitleKey, StringDecoder.ds(new byte[]{}));
            this.localizedStrings.put(LocalizationManager.messageKey, m);
            HashMap buttonStrings = new HashMap();
            buttonStrings.put(primaryButtonKey, StringDecoder.ds(new byte[]{}));
            buttonStrings.put(secondaryButtonKey, StringDecoder.ds(new byte[]{}));
            buttonStrings.put(closeButtonKey, StringDecoder.ds(new byte[]{}));
            this.localizedStrings.put(LocalizationManager.buttonKey, buttonStrings);
        }

        return this.localizedStrings;
    }

    @Override
    public final String getLocalizationModuleName() {
        return StringDecoder.ds(new byte[]{});
    }

    @Override
    public final Toolbar getPresenter() {
        // Created lazily; its menu button uses mode 0, which only asks the manager to refresh the
        // current workspace.
        if(this.presenter == null) {
            this.presenter = new Toolbar(this.activity);
            this.presenter.addMenuButton(new LinkClickListener(this, 0));
        }

        return this.presenter;
    }

    @Override
    public final View getContentView() {
        // Built only once; later calls return the same ScrollView with the labels and icon set
        // here.
        if(this.scrollView == null) {
            this.scrollView = new ScrollView(WorkspaceManager.getHostContext());
            View v = (LinearLayout)WorkspaceManager.inflateLayout(R.layout.help_screen);
            this.scrollView.addView(v);
            TextView accessory = (TextView)v.findViewById(R.id.help_accessory);
            TextView desc = (TextView)v.findViewById(R.id.help_description);
            TextView title = (TextView)v.findViewById(R.id.help_title);
            Button three = (Button)v.findViewById(R.id.help_button_three);
            Button two = (Button)v.findViewById(R.id.help_button_two);
            Button one = (Button)v.findViewById(R.id.help_button_one);
            ImageView icon = (ImageView)v.findViewById(R.id.help_icon_view);

            // Mode numbers run against the button names: three opens the mode 1 link, which has a
            // fallback; two opens the mode 2 link; one only refreshes.
            three.setOnClickListener(new LinkClickListener(this, 1));
            two.setOnClickListener(new LinkClickListener(this, 2));
            one.setOnClickListener(new LinkClickListener(this, 3));
            accessory.setText(this.resources.getMessageLabel(this, headerKey));
            desc.setText(this.resources.getMessageLabel(this, descriptionKey));
            String message;
            // Title text and icon follow the converter's availability at the time the view is
            // first built.
            if(ConverterLoader.isAvailable()) {
                message = this.resources.getMessageLabel(this, availableTitleKey);
                title.setText(message);
                icon.setImageResource(R.drawable.help_icon_available);
            }
            else {
                message = this.resources.getMessageLabel(this, titleKey);
                title.setText(message);
                icon.setImageResource(R.drawable.help_icon);
            }

            three.setLayoutType(3);
            two.setLayoutType(3);
            one.setLayoutType(3);

            message = this.resources.getButtonLabel(this, primaryButtonKey);
            three.setLabel(message);
            message = this.resources.getButtonLabel(this, secondaryButtonKey);
            two.setLabel(message);
            message = this.resources.getButtonLabel(this, closeButtonKey);
            one.setLabel(message);
        }

        return this.scrollView;
    }

    @Override
    public final View getEmptyView() {
        // Returns a new, childless layout on each call instead of a cached one.
        return new LinearLayout(WorkspaceManager.getHostContext());
    }
}
