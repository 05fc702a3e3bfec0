/*
 * Builds a settings screen for choosing the interface language and an auto-save option, with the
 * panels of another workspace stacked below them. The constructor takes the localizer from the
 * host and calls buildViews, which inflates the scrollable layout, fills the language drop-down
 * and wires the apply and cancel buttons. The constructor then makes a toolbar and adds one panel
 * for each page of the settings source. onResult rebuilds the views and moves the existing panels
 * into the new container, so the panels survive a rebuild. Label keys are decoded once in the
 * static initializer, and their default texts come from a map that getDefaultLocalizedStrings
 * builds once and shares across instances.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.audio.ConfigurableModule;
import app.audio.LanguageFile;
import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.PanelProvider;
import app.audio.ToolPanel;
import app.audio.WorkspaceManager;
import app.help.ResultCallback;
import app.help.ScreenContent;
import app.help.SettingsListener;
import app.selector.ChipGroup;
import editor.ui.Toolbar;
import strings.StringDecoder;
import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.std.Button;
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownList;

public final class LocaleSettingsWorkspace
        implements ScreenContent, ConfigurableModule, LocalizedModule, ResultCallback {

    /**
     * Default texts grouped by label category, built on the first call to
     * getDefaultLocalizedStrings and then returned to every caller and every instance.
     */
    private static HashMap localizedStringsCache;

    /**
     * Public key whose default value getDefaultParams supplies.
     */
    public static final String defaultParam;
    /**
     * Label keys, each passed to a LocalizationManager lookup and each given a default text in
     * getDefaultLocalizedStrings under the category that matches the lookup method used.
     */
    private static final String localeTitle, localeHint,
    applyLabel, cancelLabel, footer, error, hint, module, message, autoSaveTitle,
    autoSaveHint, dropDownTitle,
    applyIcon, applyDescription,
    cancelIcon, cancelDescription,
    sectionTitle, sectionHeader, sectionHint,
    sectionFooter, moduleTitle,
    emptyTitle,
    emptyHint,
    emptyActionLabel;
    static {

        // Class initialization decodes every key before any instance exists, so buildViews and the
        // toolbar can use them from the constructor.
        defaultParam=StringDecoder.decode(
                new byte[]{});

        localeTitle=StringDecoder.decode(
                new byte[]{});

        localeHint=StringDecoder.decode(
                new byte[]{});

        applyLabel=StringDecoder.decode(
                new byte[]{});

        cancelLabel=StringDecoder.decode(
                new byte[]{});

        footer=StringDecoder.decode(
                new byte[]{});

        error=StringDecoder.decode(
                new byte[]{});

        hint=StringDecoder.decode(
                new byte[]{});

        module=StringDecoder.decode(
                new byte[]{});

        message=StringDecoder.decode(
                new byte[]{});

        autoSaveTitle=StringDecoder.decode(
                new byte[]{});
        autoSaveHint=StringDecoder.decode(
                new byte[]{});

        dropDownTitle=StringDecoder.decode(
                new byte[]{});

        applyIcon=StringDecoder.decode(
                new byte[]{});

        applyDescription=StringDecoder.decode(
                new byte[]{});

        cancelIcon=StringDecoder.decode(
                new byte[]{});

        cancelDescription=StringDecoder.decode(
                new byte[]{});

        sectionTitle=StringDecoder.decode(
                new byte[]{});

        sectionHeader=StringDecoder.decode(
                new byte[]{});

        sectionHint=StringDecoder.decode(
                new byte[]{});

        sectionFooter=StringDecoder.decode(
                new byte[]{});

        moduleTitle=StringDecoder.decode(
                new byte[]{});

        emptyTitle=StringDecoder.decode(
                new byte[]{});

        emptyHint=StringDecoder.decode(
                new byte[]{});

        emptyActionLabel=StringDecoder.decode(
                new byte[]{});

    }

    private WorkspaceManager host;
    private SettingsListener settingsSource;
    private ScrollView scrollView;
    private LinearLayout rootLayout;
    private LinearLayout emptyView;
    private LinearLayout itemsContainer;
    private Button applyButton;
    private Button cancelButton;
    /**
     * Set by markRefreshing and cleared at the end of syncLanguageSelection, so it stays true only
     * until the next sync.
     */
    private boolean refreshing;

    /**
     * Pixels per density-independent unit, set in buildViews and used to scale margins and icon
     * sizes.
     */
    private float density;

    private LocalizationManager localeStrings;
    private Toolbar settingsPanel;

    /**
     * Panels created once in the constructor and kept here so onResult can reattach them and
     * restoreDefaults can hide them.
     */
    private ArrayList sections = null;

    private MyCheckBox autoSaveCheckBox;
    private DropDownList languageDropDown;

    /**
     * The source is stored under its SettingsListener type, and buildViews casts it back to
     * ConverterWorkspace to read the auto-save state.
     */
    public LocaleSettingsWorkspace(WorkspaceManager host,
                                   ConverterWorkspace settingsSource) {
        this.host = host;
        this.settingsSource=settingsSource;

        // Must be assigned before buildViews, which reads every label through localeStrings and
        // reads the current language through host.
        localeStrings = host.getLocalizer();

        // buildViews sets density and itemsContainer, which the panel loop below needs.
        buildViews();

        settingsPanel=new Toolbar(this.host);

        settingsPanel.addDefaultButton();

        settingsPanel.addSeparator();

        // The SettingsClickHandler instances here differ only in their number: 0 and 1 for apply
        // and cancel in buildViews, 2 and 3 for these toolbar buttons.
        settingsPanel.addLabeledButton(R.drawable.language, new SettingsClickHandler(this, 2),
                localeStrings.getErrorLabel(this, localeTitle));

        settingsPanel.addSeparator();

        settingsPanel.addLabeledButton(R.drawable.help, new SettingsClickHandler(this, 3),
                localeStrings.getErrorLabel(this, localeHint));

        emptyView = new LinearLayout(WorkspaceManager.getHostContext());

        List list = settingsSource.getPages();
        // The container is emptied before filling, so it holds only the panels from this list, in
        // page order.
        sections = new ArrayList();
        itemsContainer.removeAllViews();

        for (PanelProvider moduleView : (List<PanelProvider>) list) {
            ToolPanel toolPanel = moduleView.createView();
            sections.add(toolPanel);
            View panel = toolPanel.getView();
            // addView with a width and height gives the child the parent's default LinearLayout
            // params, which extend MarginLayoutParams, so the cast on the next line holds.
            itemsContainer.addView(panel,   ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams)panel.getLayoutParams()).topMargin=Math.round(16* density);
            // A density of 2.0 gives each panel a top margin of Math.round(16*2.0) = 32 pixels;
            // requestLayout makes the changed margin take effect.
            panel.requestLayout();
        }
    }

    /**
     * Package-private static accessors give other classes in this package the private state and
     * keys of a workspace.
     */
    static Button getApplyButton(LocaleSettingsWorkspace workspace) {
        return workspace.applyButton;
    }

    static Button getCancelButton(LocaleSettingsWorkspace workspace) {
        return workspace.cancelButton;
    }

    static MyCheckBox getAutoSaveCheckBox(LocaleSettingsWorkspace workspace) {
        return workspace.autoSaveCheckBox;
    }

    static DropDownList getLanguageDropDown(LocaleSettingsWorkspace workspace) {
        return workspace.languageDropDown;
    }

    static float getDensity(LocaleSettingsWorkspace workspace) {
        return workspace.density;
    }

    static List getSections(LocaleSettingsWorkspace workspace) {
        return workspace.sections;
    }

    static boolean isRefreshing(LocaleSettingsWorkspace workspace) {
        return workspace.refreshing;
    }

    static LocalizationManager getLocaleStrings(LocaleSettingsWorkspace workspace) {
        return workspace.localeStrings;
    }

    static WorkspaceManager getHost(LocaleSettingsWorkspace workspace) {
        return workspace.host;
    }

    /**
     * Only sets the flag; syncLanguageSelection is what clears it again.
     */
    static void markRefreshing(LocaleSettingsWorkspace workspace) {
        workspace.refreshing = true;
    }

    static void syncSelection(LocaleSettingsWorkspace workspace) {
        workspace.syncLanguageSelection();
    }

    /**
     * Every drop-down item is added in buildViews as a LanguageFile, so this cast holds for any
     * selected item.
     */
    static LanguageFile getSelectedLocale(LocaleSettingsWorkspace workspace) {
        return (LanguageFile) workspace.languageDropDown.getSelectedItem();
    }

    /**
     * Key getters let code in the package look up the same labels without the private fields.
     */
    static String getFooterKey() {
        return footer;
    }

    static String getErrorKey() {
        return error;
    }

    static String getCancelLabelKey() {
        return cancelLabel;
    }

    static String getLocaleHintKey() {
        return localeHint;
    }

    static String getApplyLabelKey() {
        return applyLabel;
    }

    static String getLocaleTitleKey() {
        return localeTitle;
    }

    static String getEmptyActionLabelKey() {
        return emptyActionLabel;
    }

    static String getEmptyTitleKey() {
        return emptyTitle;
    }

    static String getEmptyHintKey() {
        return emptyHint;
    }

    static String getModuleTitleKey() {
        return moduleTitle;
    }

    static String getModuleKey() {
        return module;
    }

    static String getMessageKey() {
        return message;
    }

    private void buildViews() {

        // Read first because the icon sizes and margins below depend on it.
        density = WorkspaceManager.getHostContext().getResources().getDisplayMetrics().density;

        scrollView=new ScrollView(WorkspaceManager.getHostContext());
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        rootLayout = new LinearLayout(WorkspaceManager.getHostContext());

        rootLayout = (LinearLayout) WorkspaceManager.inflateLayout(R.layout.locale_settings_workspace_content);
        rootLayout.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // The inflated layout becomes the only child of the scroll view, which getContentView
        // returns.
        scrollView.addView(rootLayout);

        scrollView.setBackgroundResource(R.drawable.border_1);

        // These params replace the earlier ones with FrameLayout params, the type ScrollView uses
        // for its child because ScrollView extends FrameLayout.
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        itemsContainer=rootLayout.findViewById(R.id.itemsContainer);

        languageDropDown = rootLayout.findViewById(R.id.languageDropDown);

        ChipGroup chipGroup = new ChipGroup();

        languageDropDown.setAdapter(chipGroup);

        // The US entry is added first, so it sits at index 0, the index syncLanguageSelection
        // selects for an empty language code.
        String defLan=Locale.US.getDisplayName();

        chipGroup.addItem(new LanguageFile(""), defLan);

        // Listed languages follow the default entry, so the language at list position k appears at
        // drop-down index k+1.
        ArrayList languageList = localeStrings.listLanguages();

        for (LanguageFile language : (ArrayList<LanguageFile>) languageList) {
            chipGroup.addItem(language, language.getLocale().getDisplayName());
        }

        TextView autoSaveText=rootLayout.findViewById(R.id.autosave);

        // Each lookup method reads its own category, so autoSaveTitle must sit in the message
        // defaults and autoSaveHint in the menu defaults.
        autoSaveText.setText(localeStrings.getMessageLabel(this, autoSaveTitle));
        autoSaveCheckBox = rootLayout.findViewById(R.id.autoSaveCheck);
        autoSaveCheckBox.setText(
                localeStrings.getMenuLabel(this, autoSaveHint));

        autoSaveText.setVisibility(View.VISIBLE);
        autoSaveCheckBox.setVisibility(View.VISIBLE);
        // The check box starts from the settings source's current state rather than from a stored
        // parameter.
        autoSaveCheckBox.setChecked(((ConverterWorkspace) settingsSource).isActionButtonVisible());

        languageDropDown.setOnSelectionListener(new DetailActionTask(5,this));

        LinearLayout buttons = rootLayout.findViewById(R.id.treeLayout);

        applyButton = rootLayout.findViewById(R.id.apply);

        applyButton.setLayoutType(4);
        applyButton.setIconResource(R.drawable.locale_apply_icon);

        // With a density of 1.5 each icon becomes Math.round(60*1.5) = 90 pixels square.
        applyButton.getIcon().getLayoutParams().width=Math.round(60 * density);
        applyButton.getIcon().getLayoutParams().height=Math.round(60 * density);
        applyButton.requestLayout();

        applyButton.setLabel(localeStrings.getButtonLabel(this, applyIcon));

        applyButton.setSubtitle(
                localeStrings.getButtonLabel(this, applyDescription));
        applyButton.setGravity(Gravity.NO_GRAVITY);

        cancelButton = rootLayout.findViewById(R.id.cancel);

        cancelButton.setLayoutType(4);
        cancelButton.setIconResource(R.drawable.locale_cancel_icon);

        cancelButton.getIcon().getLayoutParams().width=Math.round(60 * density);
        cancelButton.getIcon().getLayoutParams().height=Math.round(60 * density);
        cancelButton.requestLayout();

        cancelButton.setLabel(localeStrings.getButtonLabel(this, cancelIcon));
        cancelButton.setSubtitle(
                localeStrings.getButtonLabel(this, cancelDescription));
        cancelButton.setGravity(Gravity.NO_GRAVITY);

        buttons.setGravity(Gravity.CENTER_HORIZONTAL);

        // Orientation is read when the views are built, so the button arrangement follows the
        // orientation at that moment.
        int o = WorkspaceManager.getHostContext().getResources().getConfiguration().orientation;
        if (o == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            ((ViewGroup.MarginLayoutParams)cancelButton.getLayoutParams()).leftMargin=Math.round(6* density);
            // Zero width with weight 1 on both buttons splits the row equally between them;
            // weights only work because the params are LinearLayout params.
            applyButton.getLayoutParams().width = 0;
            cancelButton.getLayoutParams().width = 0;
            ((LinearLayout.LayoutParams)applyButton.getLayoutParams()).weight = 1;
            ((LinearLayout.LayoutParams)cancelButton.getLayoutParams()).topMargin = 0;
            ((LinearLayout.LayoutParams)cancelButton.getLayoutParams()).weight = 1;
        } else {
            buttons.setOrientation(LinearLayout.VERTICAL);
        }

        // Queued on the button's message queue, so the task runs after this build has finished
        // rather than inside it.
        applyButton.post(new WorkspaceTask(9,this));

        applyButton.setOnClickListener(new SettingsClickHandler(this, 0));
        cancelButton.setOnClickListener(new SettingsClickHandler(this, 1));

        TextView conf = rootLayout.findViewById(R.id.questAccept);
        conf.setText(localeStrings.getMessageLabel(this, applyLabel));
        conf = rootLayout.findViewById(R.id.questCancel);
        conf.setText(localeStrings.getMessageLabel(this, cancelLabel));

        conf = rootLayout.findViewById(R.id.define_language);
        conf.setText(localeStrings.getMessageLabel(this, dropDownTitle));

        // Runs last because it needs the filled drop-down and the host's current language.
        syncLanguageSelection();
    }

    /**
     * Picks the drop-down entry matching the stored current language and then clears the
     * refreshing flag.
     */
    private void syncLanguageSelection(){
        LanguageFile current = host.getStorage().getCurrentLanguage();
        // An empty code selects the first entry, the one built with an empty code in buildViews; a
        // null current language instead goes to the loop, where nothing matches.
        if(current != null && current.getCode() != null && current.getCode().equals("")){
            languageDropDown.selectItem(0);
        }else {
            ChipGroup chipGroup = languageDropDown.getAdapter();
            // Scans the entries in order and selects the first whose code equals the current code;
            // if none matches, the selection is left as it was.
            for (int i = 0; i < chipGroup.getCount(); i++) {
                LanguageFile item = (LanguageFile) languageDropDown.getItem(i);
                // without a current language there is nothing to match
                if (item != null && current != null) {

                    if (item.getCode().equals(
                            host.getStorage().getCurrentLanguage().getCode())) {
                        languageDropDown.selectItem(i);
                        break;
                    }
                }
            }
        }
        // Cleared on every path, whether or not a match was found.
        refreshing=false;
    }

    /**
     * Rebuilds every view from scratch, so the check box and drop-down are read again from the
     * settings source and storage.
     */
    @Override
    public void onResult(WorkspaceManager host) {
        buildViews();
        // the rebuilt screen takes the section panels made by the constructor
        for (ToolPanel toolPanel : (ArrayList<ToolPanel>) sections) {
            View panel = toolPanel.getView();
            ((ViewGroup) panel.getParent()).removeView(panel);
            itemsContainer.addView(panel, panel.getLayoutParams());
        }

    }

    /**
     * Delegates entirely to the host, which redraws its content.
     */
    @Override
    public void refresh() {

        host.refreshContent();
    }

    @Override
    public Map getDefaultLocalizedStrings() {

        // Built only on the first call; later calls return the same map object, including any
        // changes a caller made to it.
        if(localizedStringsCache ==null) {

            HashMap errorStrings=new HashMap();
            errorStrings.put(localeTitle,
                    StringDecoder.decode(
                            new byte[]{}));

            errorStrings.put(localeHint,
                    StringDecoder.decode(
                            new byte[]{}));
            HashMap messageStrings = new HashMap();
            messageStrings.put(applyLabel,
                    StringDecoder.decode(
                            new byte[]{}));
            messageStrings.put(cancelLabel,
                    StringDecoder.decode(
                            new byte[]{}));
            messageStrings.put(footer,
                    StringDecoder.decode(
                            new byte[]{}));
            messageStrings.put(dropDownTitle,
                    StringDecoder.decode(
                            new byte[]{}));

            messageStrings.put(autoSaveTitle,
                    StringDecoder.decode(
                            new byte[]{}));
            HashMap buttonStrings = new HashMap();
            buttonStrings.put(hint,
                    StringDecoder.decode(
                            new byte[]{}));

            buttonStrings.put(applyIcon,
                    StringDecoder.decode(
                            new byte[]{}));
            buttonStrings.put(applyDescription,
                    StringDecoder.decode(
                            new byte[]{}));
            buttonStrings.put(cancelIcon,
                    StringDecoder.decode(
                            new byte[]{}));

            buttonStrings.put(cancelDescription,
                    StringDecoder.decode(
                            new byte[]{}));
            HashMap hintStrings = new HashMap();
            hintStrings.put(error,
                    StringDecoder.decode(
                            new byte[]{}));

            hintStrings.put(sectionHeader,
                    StringDecoder.decode(
                            new byte[]{}));
            HashMap menuStrings = new HashMap();

            menuStrings.put(autoSaveHint,
                    StringDecoder.decode(
                            new byte[]{}));
            HashMap headerStrings = new HashMap();

            headerStrings.put(message,
                    StringDecoder.decode(
                            new byte[]{}));

            headerStrings.put(module,
                    StringDecoder.decode(
                            new byte[]{}));

            headerStrings.put(sectionTitle,
                    StringDecoder.decode(
                            new byte[]{}));

            headerStrings.put(sectionHint,
                    StringDecoder.decode(
                            new byte[]{}));

            headerStrings.put(sectionFooter,
                    StringDecoder.decode(
                            new byte[]{}));

            headerStrings.put(moduleTitle,
                    StringDecoder.decode(
                            new byte[]{}));

            headerStrings.put(emptyTitle,
                    StringDecoder.decode(
                            new byte[]{}));

            headerStrings.put(emptyHint,
                    StringDecoder.decode(
                            new byte[]{}));

            headerStrings.put(emptyActionLabel,
                    StringDecoder.decode(
                            new byte[]{}));
            // Each inner map is filed under the LocalizationManager category key that its lookup
            // method reads.
            localizedStringsCache = new HashMap();
            localizedStringsCache.put(LocalizationManager.errorKey, errorStrings);
            localizedStringsCache.put(LocalizationManager.messageKey, messageStrings);
            localizedStringsCache.put(LocalizationManager.hintKey, hintStrings);
            localizedStringsCache.put(LocalizationManager.buttonKey, buttonStrings);
            localizedStringsCache.put(LocalizationManager.menuKey, menuStrings);
            localizedStringsCache.put(LocalizationManager.headerKey, headerStrings);

        }

        return localizedStringsCache;
    }

    @Override
    public Map getDefaultParams() {
        // A new map on every call, so callers may change it without affecting later calls.
        HashMap result=new HashMap();
        result.put(defaultParam, "0");
        return result;
    }

    @Override
    public String getLocalizationModuleName() {

        // Decoded anew on each call from the same bytes.
        return StringDecoder.decode(
                new byte[]{});
    }

    @Override
    public String getModuleName() {
        // Returns the localization name, so both names always agree.
        return getLocalizationModuleName();
    }

    @Override
    public Toolbar getPresenter() {
        return settingsPanel;
    }

    @Override
    public View getContentView() {
        return scrollView;
    }
    @Override
    public View getEmptyView() {
        // A bare layout made in the constructor and given no children in this class.
        return emptyView;
    }

    @Override
    public void restoreDefaults() {
        // Only the section panels are hidden; the check box and language selection are left
        // unchanged.
        for (ToolPanel toolPanel : (ArrayList<ToolPanel>)sections){
          toolPanel.hide();
        }
    }
}
