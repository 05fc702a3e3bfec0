/*
 * Builds the preset screen for one effect: a toolbar with a menu button and an apply button, a
 * play button for previewing, and a drop-down of parameter sets with save and remove buttons. The
 * constructor fills the drop-down with the user's stored presets first and the effect's built-in
 * sets after them, then wires each control to a ClickHandler or WorkspaceListener. Those listeners
 * reach back into this object through the static accessors, which are the shared state, and
 * ClickHandler stores the pending runner through setPendingTask. Default texts come from
 * getDefaultLocalizedStrings, grouped by LocalizationManager category.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import app.audio.AudioSession;
import app.audio.ConfigurableModule;
import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.audio.effect.EffectWorker;
import app.audio.effect.ParallelEffectRunner;
import editor.ui.Toolbar;
import ru.syleno.audio.audioeditor.controls.std.Button;
import ru.syleno.audio.audioeditor.controls.std.PlayPauseButton;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownList;
import app.help.FormatUtils;
import app.help.ResetCallback;
import app.help.ResultCallback;
import app.help.ScreenContent;
import app.selector.ChipGroup;
import strings.StringDecoder;
import ru.syleno.audio.audioeditor.R;

public final class PresetWorkspace implements ScreenContent, LocalizedModule, ResultCallback {
    /**
     * Built lazily by getDefaultLocalizedStrings and shared by every instance; it maps a category
     * key to a map from text key to default text.
     */
    private static HashMap localizedStrings;
    /**
     * The static accessors below hand these keys to other classes; note that keyRemoveTitleValue
     * returns keyTitle, while keyRemoveValue returns keyRemoveTitle.
     */
    private static final String keyInitialValue = StringDecoder.ds(new byte[]{});
    private static final String keyTitle = StringDecoder.ds(new byte[]{});
    private static final String keyMessage = StringDecoder.ds(new byte[]{});
    private static final String keyRemoveTitle = StringDecoder.ds(new byte[]{});
    private static final String keySaveLabel = StringDecoder.ds(new byte[]{});
    private static final String keyDeleteLabel = StringDecoder.ds(new byte[]{});
    private static final String keyHint = StringDecoder.ds(new byte[]{});
    private static final String keyCaption = StringDecoder.ds(new byte[]{});
    /**
     * Set by the apply click before its worker thread starts, then read by that thread; it is null
     * until the first apply.
     */
    private ParallelEffectRunner pendingTask;
    /**
     * When set, apply resets through this callback instead of running the effect.
     */
    private ResetCallback callback;
    /**
     * Cancelled when playback stops; within this class only setTimer assigns it.
     */
    private Timer timer;
    private WorkspaceManager activity;
    private EffectWorker presetModel;
    private LocalizationManager resources;
    private AudioSession presetSession;
    /**
     * The selected part of the session, or null, in which case the preview starts at 0.
     */
    private TimeRange currentRange;
    private Toolbar toolbar;
    private LinearLayout container;
    private PlayPauseButton playButton;
    private TextView titleView;
    private DropDownList presetList;
    private Button saveButton;
    private Button removeButton;

    public PresetWorkspace(WorkspaceManager activity, EffectWorker presetModel, AudioSession presetSession, TimeRange currentRange) {
        this.activity = activity;
        this.presetModel = presetModel;
        this.resources = activity.getLocalization();
        this.presetSession = presetSession;
        this.currentRange = currentRange;
        this.toolbar = new Toolbar(this.activity);
        // Kind 2 is the menu button, 3 applies the effect, 0 saves a preset and 1 removes one.
        this.toolbar.addMenuButton(new ClickHandler(2, this));
        this.toolbar.addSeparator();
        // The apply label is looked up as an error-category text, which matches where
        // getDefaultLocalizedStrings stores keyInitialValue.
        this.toolbar.addLabeledButton(R.drawable.toolbar_apply_icon, new ClickHandler(3, this), this.resources.getErrorLabel(this, keyInitialValue));
        this.activity.getClass();
        this.container = (LinearLayout) WorkspaceManager.inflateLayout(R.layout.preset_workspace);
        this.playButton = (PlayPauseButton) this.container.findViewById(R.id.preset_play);
        this.titleView = (TextView) this.container.findViewById(R.id.preset_title);
        this.playButton.setListener(new WorkspaceListener(this));
        // Null means the effect has no parameter sets; the drop-down, save and remove are then
        // disabled further down.
        Map defaultParamSets = this.presetModel.getParams();
        Set presetFilenames;
        // User presets are read only for a ConfigurableModule; for other effects the list holds
        // only the built-in sets.
        if (this.presetModel instanceof ConfigurableModule) {
            presetFilenames = this.activity.getStorage().getUserPresets((ConfigurableModule) this.presetModel);
        } else {
            presetFilenames = null;
        }
        this.presetList = (DropDownList) this.container.findViewById(R.id.preset_list);
        this.presetList.updateArrowIcon();
        if (defaultParamSets != null) {
            ChipGroup items = new ChipGroup();
            Set keySet = defaultParamSets.keySet();
            if (presetFilenames != null) {
                // User presets are added before the built-in sets, so index 0 is the first user
                // preset whenever any exist.
                for (String presetName : (Set<String>) presetFilenames) {
                    items.addItem(this.activity.getStorage().getPreset((ConfigurableModule) this.presetModel, presetName), presetName);
                }
            }
            for (String column : (Set<String>) keySet) {
                items.addItem(defaultParamSets.get(column), column);
            }
            this.presetList.setAdapter(items);
            // The selection listener is not attached yet, so this first selection cannot reach
            // WorkspaceListener.put2.
            this.presetList.selectItem(0);
            this.presetList.setOnSelectionListener(new WorkspaceListener(this));
        } else {
            this.presetList.setEnabled(false);
            this.titleView.setAlpha(0.5F);
        }
        this.saveButton = (Button) this.container.findViewById(R.id.preset_save);
        this.saveButton.setOnClickListener(new ClickHandler(0, this));
        this.removeButton = (Button) this.container.findViewById(R.id.preset_remove);
        this.removeButton.setOnClickListener(new ClickHandler(1, this));
        // Remove starts disabled and is enabled by WorkspaceListener.put2 only when the selected
        // name is a stored user preset.
        this.removeButton.setEnabled(false);
        // getParams is read again here, and null disables the list and both buttons; otherwise a
        // model description replaces the shown text, and without one, item 0 is selected again,
        // now with the listener attached.
        if (this.presetModel.getParams() == null) {
            this.presetList.setEnabled(false);
            this.saveButton.setEnabled(false);
            this.removeButton.setEnabled(false);
        } else if (this.presetModel.getDescription() != null) {
            this.presetList.setDisplayText(this.presetModel.getDescription());
        } else {
            this.presetList.selectItem(0);
        }
        this.saveButton.setIconResource(R.drawable.preset_save_icon);
        this.removeButton.setIconResource(R.drawable.preset_remove_icon);
        this.titleView.setText(this.resources.getMessageLabel(this, keyCaption));
        // When the model has current parameters, DeferredAction kind 6 is posted to the effect
        // view's queue so it runs later on the UI thread.
        if (presetModel.getDefaultParams2() != null) {
            presetModel.getView().post(new DeferredAction(6, this, presetModel));
        }
    }

    /**
     * Static accessors give the listener classes in this package access to private state.
     */
    static Button getRemoveButton(PresetWorkspace workspace) {
        return workspace.removeButton;
    }

    static DropDownList getPresetList(PresetWorkspace workspace) {
        return workspace.presetList;
    }

    static TimeRange getCurrentRange(PresetWorkspace workspace) {
        return workspace.currentRange;
    }

    static EffectWorker getPresetModel(PresetWorkspace workspace) {
        return workspace.presetModel;
    }

    static Toolbar getToolbar(PresetWorkspace workspace) {
        return workspace.toolbar;
    }

    static LocalizationManager getResources(PresetWorkspace workspace) {
        return workspace.resources;
    }

    static ParallelEffectRunner getPendingTask(PresetWorkspace workspace) {
        return workspace.pendingTask;
    }

    static ResetCallback getCallback(PresetWorkspace workspace) {
        return workspace.callback;
    }

    static PlayPauseButton getPlayButton(PresetWorkspace workspace) {
        return workspace.playButton;
    }

    static AudioSession getPresetSession(PresetWorkspace workspace) {
        return workspace.presetSession;
    }

    static Timer getTimer(PresetWorkspace workspace) {
        return workspace.timer;
    }

    static WorkspaceManager getActivity(PresetWorkspace workspace) {
        return workspace.activity;
    }

    static void setPendingTask(PresetWorkspace workspace, ParallelEffectRunner presetRunner) {
        workspace.pendingTask = presetRunner;
    }

    static void setTimer(PresetWorkspace workspace, Timer timer) {
        workspace.timer = timer;
    }

    static String keyRemoveTitleValue() {
        return keyTitle;
    }

    static String keySaveValue() {
        return keySaveLabel;
    }

    static String keyHintValue() {
        return keyHint;
    }

    static String keyDeleteValue() {
        return keyDeleteLabel;
    }

    static String keyRemoveValue() {
        return keyRemoveTitle;
    }

    static String keyCaption() {
        return keyCaption;
    }

    static Button getSaveButton(PresetWorkspace workspace) {
        return workspace.saveButton;
    }

    static String keyMessageValue() {
        return keyMessage;
    }

    public final ViewGroup getContainer() {
        return this.container;
    }

    public final void setCallback(ResetCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(WorkspaceManager activity) {
        EffectWorker presetModel = this.presetModel;
        if (presetModel instanceof ResultCallback) {
            ((ResultCallback) presetModel).onResult(activity);
        }
    }

    @Override
    public final void refresh() {
        FormatUtils.apply();
    }

    @Override
    public final Map getDefaultLocalizedStrings() {
        // Built on the first call and cached statically, so later calls from any instance return
        // the same map.
        if (localizedStrings == null) {
            localizedStrings = new HashMap<>();
            HashMap errorStrings = new HashMap<>();
            String initialError = StringDecoder.ds(new byte[]{});
            errorStrings.put(keyInitialValue, initialError);
            HashMap messageStrings = new HashMap();
            String caption = StringDecoder.ds(new byte[]{});
            messageStrings.put(keyCaption, caption);
            HashMap headerStrings = new HashMap();
            String title = StringDecoder.ds(new byte[]{});
            headerStrings.put(keyTitle, title);
            String message = StringDecoder.ds(new byte[]{});
            headerStrings.put(keyMessage, message);
            String removeTitle = StringDecoder.ds(new byte[]{});
            headerStrings.put(keyRemoveTitle, removeTitle);
            String saveLabel = StringDecoder.ds(new byte[]{});
            headerStrings.put(keySaveLabel, saveLabel);
            String deleteLabel = StringDecoder.ds(new byte[]{});
            headerStrings.put(keyDeleteLabel, deleteLabel);
            String hint = StringDecoder.ds(new byte[]{});
            headerStrings.put(keyHint, hint);
            // Three categories are filled: error holds the apply label, message holds the caption,
            // and header holds the dialog titles and labels that ClickHandler and
            // WorkspaceListener use.
            localizedStrings.put(LocalizationManager.errorKey, errorStrings);
            localizedStrings.put(LocalizationManager.headerKey, headerStrings);
            localizedStrings.put(LocalizationManager.messageKey, messageStrings);
        }
        return localizedStrings;
    }

    @Override
    public final String getLocalizationModuleName() {
        return StringDecoder.ds(new byte[]{});
    }

    @Override
    public final Toolbar getPresenter() {
        return this.toolbar;
    }

    @Override
    public final View getContentView() {
        // The effect's own view is the screen content, cast to ViewGroup, while the preset
        // controls serve as the empty view.
        return (ViewGroup) this.presetModel.getView();
    }

    @Override
    public final View getEmptyView() {
        return this.container;
    }
}
