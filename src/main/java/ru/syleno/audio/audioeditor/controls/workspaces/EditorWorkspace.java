/*
 * Builds and drives the editor screen for one audio source. buildLayout inflates the main content
 * view, looks up its controls, sets their localized text, wires them to listener objects and
 * restores any saved WorkspaceState. getEmptyView and getPresenter build the player panel and the
 * toolbar lazily. The listener classes hold a back-reference to the workspace and reach its
 * private fields only through the package-level static accessors, which read the buttons, timers
 * and state and toggle suppressUpdates. setRangeStart and setRangeEnd keep the peak editor
 * selection, the two time labels and editState.range in step. onResult swaps the host and rebuilds
 * the main view.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

import app.audio.AudioSession;
import app.audio.LocalizationManager;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.effects.dynamics.DynamicsEffect;
import app.effects.dynamics.EqualizerPanel;
import audio.effects.ControlEffect;
import audio.effects.PitchShifterModule;
import audio.effects.ProgressEffectPanel;
import app.equalizer.ChannelMixEffect;
import app.equalizer2.ParametricEqModule;
import app.help.FormatUtils;
import app.help.ResultCallback;
import app.help.ScreenContent;
import timecode.TimeCode;
import audio.reverb2.ReverbModule;
import app.selector.ChipGroup;
import app.settings.EqualizerEffect;
import strings.StringDecoder;
import editor.ui.Toolbar;
import app.audio.effect.EffectWorker;
import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.audio.PositionSliderHorizontal;
import ru.syleno.audio.audioeditor.controls.graph.PeakEditor;
import ru.syleno.audio.audioeditor.controls.graph.SpectrumAnalyzer;
import ru.syleno.audio.audioeditor.controls.std.Button;
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.std.MyRadioButton;
import ru.syleno.audio.audioeditor.controls.std.PlayPauseButton;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownList;
import ru.syleno.audio.audioeditor.controls.tools.DetailList;

final class EditorWorkspace implements ScreenContent, ResultCallback{
    /**
     * Effect classes offered in the add-effect picker. Their array order is the picker's item
     * order, so the class at index 0 is the one buildLayout selects by default.
     */
    private Class[] effectTypes;
    private DetailActionTask listener;
    private AudioSession audioData;
    private Button undoButton;
    private TextView infoText;
    /**
     * Set and read by the listener classes through setSuppressUpdates and isSuppressUpdates; this
     * class only stores the flag for them.
     */
    private boolean suppressUpdates=false;
    private Toolbar optionsMenu;
    private PeakEditor peakEditor;
    private LinearLayout rootLayout;
    private RelativeLayout playerLayout;
    private Button skipEndButton;
    private PositionSliderHorizontal positionSlider;
    private Button stepBackButton;
    /**
     * Both timers are stored by listener classes through setProgressTimer and setPollTimer;
     * nothing in this class starts or cancels them.
     */
    private Timer progressTimer;
    private MyCheckBox rangeCheckBox;
    private Button stepForwardButton;
    private Button skipStartButton;
    private Timer pollTimer;
    private Button stopButton;
    private Button saveButton;
    private Button redoButton;
    private ConverterWorkspace localeInfo;
    private Button playButton;
    private WorkspaceManager host;
    private Button loopButton;
    private TextView currentTimeText;
    private LocalizationManager strings;
    private TextView totalTimeText;
    private TimeRange session;
    /**
     * Saved edit state: an optional selected range, the list of added effect workers and a scale
     * value that selects the priority and speed/quality controls. If the constructor receives
     * null, buildLayout replaces it with a fresh empty state.
     */
    private WorkspaceState editState;
    /**
     * Every field that buildLayout reads (host, strings, localeInfo, audioData, editState and the
     * effectTypes array it loops over for the picker) is assigned before the layout is built.
     */
    public EditorWorkspace(WorkspaceManager host, ConverterWorkspace localeInfo, AudioSession audioData, TimeRange session, WorkspaceState state){
        effectTypes = new Class[]{EqualizerPanel.class, ParametricEqModule.class, audio.reverb2.EqualizerPanel.class, ReverbModule.class, EqualizerEffect.class, DynamicsEffect.class, ChannelMixEffect.class, ControlEffect.class, PitchShifterModule.class, ProgressEffectPanel.class};
        this.host=host;
        this.strings=host.getLocalizer();
        this.localeInfo=localeInfo;
        this.audioData=audioData;
        this.session=session;
        this.editState=state;
        buildLayout();
        // Создание представления
    }

    // Accessors used by the workspace's listener classes
    static WorkspaceManager getHost(EditorWorkspace workspace) {
        return workspace.host;
    }

    static void setSuppressUpdates(EditorWorkspace workspace, boolean suppress) {
        workspace.suppressUpdates = suppress;
    }

    /**
     * After this call, getAudioData returns null to every listener that asks for the source.
     */
    static void clearAudioData(EditorWorkspace workspace) {
        workspace.audioData = null;
    }

    static void setProgressTimer(EditorWorkspace workspace, Timer timer) {
        workspace.progressTimer = timer;
    }

    static void setPollTimer(EditorWorkspace workspace, Timer timer) {
        workspace.pollTimer = timer;
    }

    /**
     * Lets listener classes append a numbered effect row in the same way buildLayout does when it
     * restores saved effects.
     */
    static void addDetailRow(EditorWorkspace workspace, String label, DetailList targetList) {
        buildDetailRow(label, targetList);
    }

    static String getTypeLabel(EditorWorkspace workspace, Class effectType) {
        return workspace.getType(effectType);
    }

    /**
     * Moves the selection end to l, first turning the range option on (with listener notification)
     * if it was off. l is clamped to 0..length-1, lower bound first and upper bound second; with
     * length 1000, -5 becomes 0 and 1500 becomes 999. If l falls before the current start, the
     * start is pulled to l as well so the selection never inverts. Finally editState.range is
     * created if needed and copied from the peak editor.
     */
    static void setRangeEnd(EditorWorkspace workspace, long l) {
        if (!workspace.rangeCheckBox.isChecked()) {
            workspace.rangeCheckBox.setChecked(true);
            workspace.rangeCheckBox.notifyCheckedChanged();
        }
        if (l < 0) {
            l = 0;
        }
        if (l >= workspace.audioData.getLength()) {
            l = workspace.audioData.getLength() - 1;
        }
        if (l < workspace.peakEditor.getSelectionStart()) {
            workspace.peakEditor.setSelectionStart(l);
            workspace.currentTimeText.setText(TimeCode.format(l, workspace.audioData).toString());
        }
        workspace.peakEditor.setSelectionEnd(l);
        workspace.totalTimeText.setText(TimeCode.format(l, workspace.audioData).toString());
        WorkspaceState state = workspace.editState;
        // The placeholder TimeRange(0, 1) exists only so the two setters below have an object;
        // both of its ends are overwritten at once.
        if (state.range == null) {
            state.range = new TimeRange(0, 1);
        }
        workspace.editState.range.setStart(workspace.peakEditor.getSelectionStart());
        workspace.editState.range.setEnd(l);
    }

    /**
     * Mirror of setRangeEnd. After the same checkbox and clamping steps it sets the start, and if
     * l is past the current end it pushes the end to l; start 800 with end 500 makes both 800. The
     * start time goes to currentTimeText and the end time to totalTimeText.
     */
    static void setRangeStart(EditorWorkspace workspace, long l) {
        if (!workspace.rangeCheckBox.isChecked()) {
            workspace.rangeCheckBox.setChecked(true);
            workspace.rangeCheckBox.notifyCheckedChanged();
        }
        if (l < 0) {
            l = 0;
        }
        if (l >= workspace.audioData.getLength()) {
            l = workspace.audioData.getLength() - 1;
        }
        workspace.peakEditor.setSelectionStart(l);
        workspace.currentTimeText.setText(TimeCode.format(l, workspace.audioData).toString());
        if (l > workspace.peakEditor.getSelectionEnd()) {
            workspace.peakEditor.setSelectionEnd(l);
            workspace.totalTimeText.setText(TimeCode.format(l, workspace.audioData).toString());
        }
        WorkspaceState state = workspace.editState;
        if (state.range == null) {
            state.range = new TimeRange(0, 1);
        }
        workspace.editState.range.setStart(l);
        workspace.editState.range.setEnd(workspace.peakEditor.getSelectionEnd());
    }

    /**
     * Builds a two-cell row of white 16 sp text. The first cell is a centered 1-based number taken
     * from the list's row count before the row is added, so a list with 2 rows gets "3"; the
     * second cell is the label. It uses the host's static context, so it needs no workspace
     * instance.
     */
    private static void buildDetailRow(String label, DetailList targetList) {
        TextView cell=new TextView(WorkspaceManager.getHostContext());
        TextView titleCell=new TextView(WorkspaceManager.getHostContext());
        cell.setTextSize(16);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        titleCell.setTextSize(16);
        titleCell.setTextColor(Color.WHITE);
        cell.setTextColor(Color.WHITE);
        cell.setText(Integer.toString(targetList.getRowCount()+1));
        titleCell.setText(label);
        targetList.addRow(new View[]{cell,titleCell});
    }
    /**
     * Maps an effect class to its localized header label by comparing Class identity in order and
     * returning on the first match. A class with no match yields null, and the picker or row then
     * gets null as its label. One comparison is against a class loaded by name; if that load
     * throws ClassNotFoundException, the trace is printed and matching goes on with the remaining
     * types.
     */
    private String getType(Class effectType){
        if (effectType==EqualizerPanel.class) return strings.getHeaderLabel(localeInfo,ConverterWorkspace.gainEffectLabel());
        if (effectType==ParametricEqModule.class) return strings.getHeaderLabel(localeInfo,ConverterWorkspace.parametricEqLabel());
        if (effectType==ReverbModule.class) return strings.getHeaderLabel(localeInfo,ConverterWorkspace.reverbModuleLabel());
        if (effectType==EqualizerEffect.class) return strings.getHeaderLabel(localeInfo,ConverterWorkspace.equalizerEffectLabel());
        try {
            if (effectType == Class.forName(StringDecoder.ds(new byte[]{}))){
                return strings.getHeaderLabel(localeInfo,ConverterWorkspace.loadedEffectLabel());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (effectType==EqualizerPanel.class) return strings.getHeaderLabel(localeInfo,ConverterWorkspace.equalizerPanelLabel());
        if (effectType==DynamicsEffect.class) return strings.getHeaderLabel(localeInfo,ConverterWorkspace.dynamicsEffectLabel());
        if (effectType==ChannelMixEffect.class) return strings.getHeaderLabel(localeInfo,ConverterWorkspace.channelMixLabel());
        if (effectType==ControlEffect.class) return strings.getHeaderLabel(localeInfo,ConverterWorkspace.controlEffectLabel());
        if (effectType==PitchShifterModule.class) return strings.getHeaderLabel(localeInfo,ConverterWorkspace.pitchShifterLabel());
        if (effectType==ProgressEffectPanel.class) return strings.getHeaderLabel(localeInfo,ConverterWorkspace.progressEffectLabel());
        if (effectType==audio.reverb2.EqualizerPanel.class) return strings.getHeaderLabel(localeInfo,ConverterWorkspace.reverbEffectLabel());
        return null;
    }
    /**
     * Inflates the editor layout into rootLayout and configures it in a fixed order: find the
     * views, build the player panel, attach listeners, fill the effect picker, style the five
     * action buttons, then set defaults for a new state or restore a saved one, and set the
     * localized text last. Both the constructor and onResult call it, so each call replaces every
     * view field it assigns.
     */
    private void buildLayout() {
        rootLayout = (LinearLayout)host.inflateLayout(R.layout.content_editor);
        peakEditor = rootLayout.findViewById(R.id.contentEditorMonoPeakEditor);
        rangeCheckBox = rootLayout.findViewById(R.id.contentEditorMonoRangeCheckBox);
        TextView startLabel=(TextView)rootLayout.findViewById(R.id.contentEditorMonoTextViewRangeA);
        PositionSliderHorizontal positionA = (PositionSliderHorizontal) rootLayout.findViewById(R.id.contentEditorMonoPositionSliderHorizontalA);
        currentTimeText=(TextView)rootLayout.findViewById(R.id.contentEditorMonoTextViewTimeA);
        TextView intervalLabel=(TextView)rootLayout.findViewById(R.id.contentEditorMonoTextViewRangeB);
        PositionSliderHorizontal positionB = (PositionSliderHorizontal) rootLayout.findViewById(R.id.contentEditorMonoPositionSliderHorizontalB);
        totalTimeText=(TextView)rootLayout.findViewById(R.id.contentEditorMonoTextViewTimeB);
        MyCheckBox efficiencyPrioritySwitch=(MyCheckBox)rootLayout.findViewById(R.id.contentEditorMonoEfficiencyPrioritySwitch);
        MyRadioButton preferSpeedRadio = (MyRadioButton) rootLayout.findViewById(R.id.contentEditorMonoOptionRadioButtonSpeed);
        MyRadioButton preferQualityRadio = (MyRadioButton) rootLayout.findViewById(R.id.contentEditorMonoOptionRadioButtonQuality);
        TextView effectsHeader=((TextView)rootLayout.findViewById(R.id.contentEditorMonoEffects));
        TextView emptyListHint=((TextView)rootLayout.findViewById(R.id.contentEditorMonoTextViewEmptyList));
        DropDownList addEffectPicker=((DropDownList)rootLayout.findViewById(R.id.contentEditorMonoEffectPicker));
        DetailList effectsList=(DetailList)rootLayout.findViewById(R.id.contentEditorMonoDetailListEffects);
        playButton=(Button) rootLayout.findViewById(R.id.contentEditorMonoButtonPlay);
        stopButton=(Button) rootLayout.findViewById(R.id.contentEditorMonoButtonStopApply);
        redoButton=(Button) rootLayout.findViewById(R.id.contentEditorMonoButtonRedo);
        saveButton=(Button) rootLayout.findViewById(R.id.contentEditorMonoButtonSave);
        undoButton=(Button) rootLayout.findViewById(R.id.contentEditorMonoButtonUndoInfo);
        MyCheckBox uiModeSwitch=(MyCheckBox)rootLayout.findViewById(R.id.contentEditorMonoComplexUISwitch);
        // Called after the five action buttons are looked up but before their enabled states are
        // set below. On its first call getEmptyView snapshots those states and the range checkbox
        // into the player listeners, so the snapshot reflects the inflated layout; later calls
        // return the cached panel.
        getEmptyView();
        // Speed starts checked; the state handling below may clear it or switch to quality.
        preferSpeedRadio.setChecked(true);
        peakEditor.clearViewRange();
        peakEditor.setAudioSource(this.audioData);
        peakEditor.setPlaybackListener(new PlaybackListener(this, 1));
        rangeCheckBox.setCheckedChangeListener(new SelectionToggleListener(this, positionA, positionB, startLabel, intervalLabel));
        efficiencyPrioritySwitch.setCheckedChangeListener(new RadioPairListener(this, preferSpeedRadio, preferQualityRadio));
        preferSpeedRadio.setCheckedChangeListener(new RadioModeListener(this, preferQualityRadio, 0));
        preferQualityRadio.setCheckedChangeListener(new RadioModeListener(this, preferSpeedRadio, 1));
        // One picker item per effectTypes entry, keyed by the class and labelled by getType, so
        // the list shows the effects in array order.
        ChipGroup picker=new ChipGroup();
        int i;
        for (i = 0; i < effectTypes.length; i++) {
            picker.addItem(effectTypes[i], getType(effectTypes[i]));
        }
        addEffectPicker.setAdapter(picker);
        picker.select(0);
        // Icons are 25 dp converted to pixels with the screen density and rounded; density 2.75
        // gives round(68.75) = 69 px.
        float density=WorkspaceManager.getHostContext().getResources().getDisplayMetrics().density;
        int iconSize = Math.round(25.0f * density);
        // All five action buttons get layout type 2, the same icon size and a 14 sp label. Only
        // play is left enabled; stop, undo, redo and save start disabled.
        playButton.setLayoutType(2);
        playButton.setIconResource(R.drawable.ic_play);
        playButton.setLabel(strings.getButtonLabel(localeInfo,ConverterWorkspace.playLabel()));
        playButton.setIconSize(iconSize, iconSize);
        playButton.setLabelTextSize(14);
        playButton.compressLabel();
        stopButton.setLayoutType(2);
        stopButton.setLabel(strings.getButtonLabel(localeInfo,ConverterWorkspace.stopLabel()));
        stopButton.setIconResource(R.drawable.ic_playback_stop);
        stopButton.setEnabled(false);
        stopButton.setIconSize(iconSize, iconSize);
        stopButton.setLabelTextSize(14);
        stopButton.compressLabel();
        undoButton.setLayoutType(2);
        undoButton.setLabel(strings.getButtonLabel(localeInfo,ConverterWorkspace.undoLabel()));
        undoButton.setIconResource(R.drawable.ic_information);
        undoButton.setEnabled(false);
        undoButton.setIconSize(iconSize, iconSize);
        undoButton.setLabelTextSize(14);
        undoButton.compressLabel();
        redoButton.setLayoutType(2);
        redoButton.setLabel(strings.getButtonLabel(localeInfo,ConverterWorkspace.redoLabel()));
        redoButton.setEnabled(false);
        redoButton.setIconSize(iconSize, iconSize);
        redoButton.setLabelTextSize(14);
        redoButton.compressLabel();
        redoButton.setIconResource(R.drawable.ic_redo);
        saveButton.setLayoutType(2);
        saveButton.setLabel(strings.getButtonLabel(localeInfo,ConverterWorkspace.saveLabel()));
        saveButton.setEnabled(false);
        saveButton.setIconResource(R.drawable.ic_floppy_disc);
        saveButton.setIconSize(iconSize, iconSize);
        saveButton.setLabelTextSize(14);
        saveButton.compressLabel();
        // Column 0 holds the row number and column 1 the effect name, which is the column set to
        // stretch.
        effectsList.addHeader(strings.getHeaderLabel(localeInfo,ConverterWorkspace.numberColumnLabel()));
        effectsList.addHeader(strings.getHeaderLabel(localeInfo,ConverterWorkspace.effectColumnLabel()));
        effectsList.setColumnStretch(1);
        // Play uses FilterApplyListener with the picker, the dropdown and the list. Stop, undo,
        // redo and save share DetailListActionListener with codes 0 to 3 in that order.
        playButton.setOnClickListener(new FilterApplyListener(this, picker, addEffectPicker, effectsList));
        stopButton.setOnClickListener(new DetailListActionListener(this, effectsList, 0));
        undoButton.setOnClickListener(new DetailListActionListener(this,effectsList,1));
        redoButton.setOnClickListener(new DetailListActionListener(this,effectsList,2));
        saveButton.setOnClickListener(new DetailListActionListener(this,effectsList,3));
        effectsList.setSelectionListener(new FilterResultCallback(this,effectsList));
        // PlaybackListener kinds tell the sources apart: 1 for slider A and the peak editor's
        // playback callbacks, 2 for slider B, 4 for the peak editor's data callbacks, and 0 (set
        // in getEmptyView) for the player's position slider.
        positionA.setListener(new PlaybackListener(this, 1));
        positionB.setListener(new PlaybackListener(this, 2));
        peakEditor.enableSelection();
        peakEditor.setDataListener(new PlaybackListener(this,4));
        addEffectPicker.selectItem(0);
        // No saved state means a new session, which starts with an empty effect list and no range.
        if (editState==null){
            this.editState=new WorkspaceState(new ArrayList(), null);

            // When getSampleRate() exceeds 1, the options stay usable and are unchecked with
            // notification so their listeners run. Otherwise the priority switch and both radios
            // are disabled and cleared without notifying anyone.
            if (audioData.getSampleRate()>1){
                efficiencyPrioritySwitch.setChecked(false);
                efficiencyPrioritySwitch.notifyCheckedChanged();
                rangeCheckBox.setChecked(false);
                rangeCheckBox.notifyCheckedChanged();
            } else {
                efficiencyPrioritySwitch.setChecked(false);
                efficiencyPrioritySwitch.setEnabled(false);
                preferSpeedRadio.setEnabled(false);
                preferQualityRadio.setEnabled(false);
                preferSpeedRadio.setChecked(false);
                preferQualityRadio.setChecked(false);
            }
        } else {
            // A saved range is restored by setting the controls directly: the checkbox is checked
            // without notification, the labels go to full alpha, the sliders are enabled, and the
            // selection and time labels come from the range. The checkbox listener is not used for
            // this.
            if (editState.range != null) {
                rangeCheckBox.setChecked(true);
                startLabel.setAlpha(1);
                currentTimeText.setAlpha(1);
                intervalLabel.setAlpha(1);
                totalTimeText.setAlpha(1);
                positionA.setEnabled(true);
                positionB.setEnabled(true);
                peakEditor.setSelection(editState.range);
                currentTimeText.setText(TimeCode.format(editState.range.getStart(), audioData).toString());
                totalTimeText.setText(TimeCode.format(editState.range.getEnd(), audioData).toString());
            } else {
                rangeCheckBox.setChecked(false);
                rangeCheckBox.notifyCheckedChanged();
            }
            // A scale of 1 turns the priority switch off with notification, 2 turns it on with
            // speed chosen, and 3 turns it on with quality chosen. Quality is enabled only when
            // getSampleRate() is above 2. Any other scale leaves the controls as they were set
            // above.
            switch (editState.scale - 1) {
                case 0:
                    efficiencyPrioritySwitch.setChecked(false);
                    efficiencyPrioritySwitch.notifyCheckedChanged();
                    break;
                case 1:
                    efficiencyPrioritySwitch.setChecked(true);
                    preferSpeedRadio.setEnabled(true);
                    preferSpeedRadio.setChecked(true);
                    preferQualityRadio.setEnabled(audioData.getSampleRate() > 2);
                    break;
                case 2:
                    efficiencyPrioritySwitch.setChecked(true);
                    preferSpeedRadio.setEnabled(true);
                    preferQualityRadio.setEnabled(audioData.getSampleRate() > 2);
                    preferQualityRadio.setChecked(true);
                    break;
            }
            // Recreates one numbered row per saved effect worker, labelled from its class, so each
            // row number is the item's position plus one.
            for (i=0;i<editState.items.size();i++) buildDetailRow(getType(((EffectWorker)editState.items.get(i)).getClass()), effectsList);
        }
        WorkspaceCheckListener controlCheckboxListener = new WorkspaceCheckListener(this,2);
        uiModeSwitch.setCheckedChangeListener(controlCheckboxListener);
        uiModeSwitch.setChecked(false);
        // The text comes from different label groups of the localizer: menu labels for the
        // switches, message labels for the range and list captions, and dialog labels for the
        // radios.
        rangeCheckBox.setText(strings.getMenuLabel(localeInfo,ConverterWorkspace.rangeLabel()));
        efficiencyPrioritySwitch.setText(strings.getMenuLabel(localeInfo,ConverterWorkspace.priorityLabel()));
        uiModeSwitch.setText(strings.getMenuLabel(localeInfo,ConverterWorkspace.complexUiLabel()));
        startLabel.setText(strings.getMessageLabel(localeInfo,ConverterWorkspace.rangeStartLabel()));
        intervalLabel.setText(strings.getMessageLabel(localeInfo,ConverterWorkspace.rangeEndLabel()));
        effectsHeader.setText(strings.getMessageLabel(localeInfo,ConverterWorkspace.effectsLabel()));
        emptyListHint.setText(strings.getMessageLabel(localeInfo,ConverterWorkspace.emptyListLabel()));
        preferSpeedRadio.setText(strings.getDialogLabel(localeInfo,ConverterWorkspace.speedLabel()));
        preferQualityRadio.setText(strings.getDialogLabel(localeInfo,ConverterWorkspace.qualityLabel()));
    }

    static Button getPlayButton(EditorWorkspace workspace) {
        return workspace.playButton;
    }

    static Button getSaveButton(EditorWorkspace workspace) {
        return workspace.saveButton;
    }

    static Button getStopButton(EditorWorkspace workspace) {
        return workspace.stopButton;
    }

    static Button getUndoButton(EditorWorkspace workspace) {
        return workspace.undoButton;
    }

    /**
     * stepForwardButton and stepBackButton stay null until getEmptyView has built the player
     * panel.
     */
    static Button getStepForwardButton(EditorWorkspace workspace) {
        return workspace.stepForwardButton;
    }

    static Button getStepBackButton(EditorWorkspace workspace) {
        return workspace.stepBackButton;
    }

    static Button getRedoButton(EditorWorkspace workspace) {
        return workspace.redoButton;
    }

    static ConverterWorkspace getLocaleInfo(EditorWorkspace workspace) {
        return workspace.localeInfo;
    }

    static TimeRange getSession(EditorWorkspace workspace) {
        return workspace.session;
    }

    static boolean isSuppressUpdates(EditorWorkspace workspace) {
        return workspace.suppressUpdates;
    }

    static LocalizationManager getStrings(EditorWorkspace workspace) {
        return workspace.strings;
    }

    static DetailActionTask getListener(EditorWorkspace workspace) {
        return workspace.listener;
    }

    static PeakEditor getPeakEditor(EditorWorkspace workspace) {
        return workspace.peakEditor;
    }

    static WorkspaceState getEditState(EditorWorkspace workspace) {
        return workspace.editState;
    }

    /**
     * Null until getPresenter has been called once.
     */
    static Toolbar getOptionsMenu(EditorWorkspace workspace) {
        return workspace.optionsMenu;
    }

    static AudioSession getAudioData(EditorWorkspace workspace) {
        return workspace.audioData;
    }

    static Timer getProgressTimer(EditorWorkspace workspace) {
        return workspace.progressTimer;
    }

    static Timer getPollTimer(EditorWorkspace workspace) {
        return workspace.pollTimer;
    }

    /**
     * Null until getEmptyView has built the player panel.
     */
    static TextView getInfoText(EditorWorkspace workspace) {
        return workspace.infoText;
    }

    static TextView getCurrentTimeText(EditorWorkspace workspace) {
        return workspace.currentTimeText;
    }

    static TextView getTotalTimeText(EditorWorkspace workspace) {
        return workspace.totalTimeText;
    }

    /**
     * Nothing else in this class assigns listener, so getListener returns null until this is
     * called.
     */
    public final void setListener(DetailActionTask listener){
        this.listener = listener;
    }

    @Override
    public final void onResult(WorkspaceManager result) {
        // Takes the new host and rebuilds the main view from it. The player panel and toolbar are
        // cached and not rebuilt, so they keep the views and listeners created with the earlier
        // host.
        this.host = result;
        buildLayout();
    }

    @Override
    public final void refresh() {
        FormatUtils.apply();
    }

    @Override
    public final Toolbar getPresenter() {
        // Builds the toolbar once and caches it. ControlClickListener codes are shared with the
        // player panel: 1 menu, 2 equalizer (empty label), 3 resample, 4 sample depth, 5 flip;
        // getEmptyView uses 0 loop, 6 skip start, 7 step back, 8 step forward and 9 skip end.
        if (this.optionsMenu == null) {
            this.optionsMenu = new Toolbar(host);
            this.optionsMenu.addMenuButton(new ControlClickListener(this, 1));
            this.optionsMenu.addSeparator();
            this.optionsMenu.addLabeledButton(R.drawable.ic_equalizer, new ControlClickListener(this, 2),"");
            this.optionsMenu.addSeparator();
            this.optionsMenu.addLabeledButton(R.drawable.ic_resample, new ControlClickListener(this, 3), strings.getErrorLabel(localeInfo,ConverterWorkspace.resampleLabel()));
            this.optionsMenu.addLabeledButton(R.drawable.ic_sample_depth, new ControlClickListener(this, 4), strings.getErrorLabel(localeInfo,ConverterWorkspace.sampleDepthLabel()));
            this.optionsMenu.addLabeledButton(R.drawable.ic_flip, new ControlClickListener(this, 5), strings.getErrorLabel(localeInfo,ConverterWorkspace.flipLabel()));
        }
        return this.optionsMenu;
    }
    @Override
    public final View getContentView() {
        return this.rootLayout;
    }

    @Override
    public final View getEmptyView() {
        // Inflates the player panel only on the first call and returns the cached panel after
        // that. It reads playButton, the other four action buttons and rangeCheckBox, so it must
        // not run before buildLayout has looked them up.
        if (this.playerLayout == null) {
            this.playerLayout = (RelativeLayout) this.host.inflateLayout(R.layout.empty_16);
            PlayPauseButton pauseButton = (PlayPauseButton) playerLayout.findViewById(R.id.empty16PlayPauseButton);
            SpectrumAnalyzer analyzer = (SpectrumAnalyzer) this.playerLayout.findViewById(R.id.empty16SpectrumAnalyzer);
            skipStartButton = (Button) playerLayout.findViewById(R.id.empty16ButtonSkipStart);
            stepBackButton = (Button) playerLayout.findViewById(R.id.empty16ButtonStepBack);
            stepForwardButton = (Button) playerLayout.findViewById(R.id.empty16ButtonStepForward);
            skipEndButton = (Button) playerLayout.findViewById(R.id.empty16ButtonSkipEnd);
            loopButton = (Button) playerLayout.findViewById(R.id.empty16ButtonLoopMode);
            this.positionSlider = (PositionSliderHorizontal) this.playerLayout.findViewById(R.id.empty16PositionSliderHorizontal);
            this.infoText = (TextView) this.playerLayout.findViewById(R.id.empty16TextViewInfo);
            // Enabled states of the five action buttons at this moment, passed to
            // PlaybackStateListener together with the analyzer and the pause button.
            boolean isPlayEnabled = this.playButton.isEnabled();
            boolean isStopEnabled = this.stopButton.isEnabled();
            boolean undo=this.undoButton.isEnabled();
            boolean redo=this.redoButton.isEnabled();
            boolean save=this.saveButton.isEnabled();
            this.skipStartButton.setLayoutType(1);
            this.skipStartButton.setIconResource(R.drawable.ic_skip_start);
            this.skipStartButton.setOnClickListener(new ControlClickListener(this, 6));
            this.stepBackButton.setLayoutType(1);
            this.stepBackButton.setIconResource(R.drawable.ic_step_back);
            this.stepBackButton.setOnClickListener(new ControlClickListener(this, 7));
            // The step buttons are enabled only if the range option is checked at the moment the
            // panel is built; later toggles do not change them here.
            this.stepBackButton.setEnabled(rangeCheckBox.isChecked());
            this.stepForwardButton.setLayoutType(1);
            this.stepForwardButton.setIconResource(R.drawable.ic_step_forward);
            this.stepForwardButton.setOnClickListener(new ControlClickListener(this, 8));
            this.stepForwardButton.setEnabled(rangeCheckBox.isChecked());
            this.skipEndButton.setLayoutType(1);
            this.skipEndButton.setIconResource(R.drawable.ic_skip_end);
            this.skipEndButton.setOnClickListener(new ControlClickListener(this, 9));
            this.loopButton.setLayoutType(1);
            this.loopButton.setIconResource(R.drawable.ic_loop);
            this.loopButton.setOnClickListener(new ControlClickListener(this, 0));
            this.positionSlider.setListener(new PlaybackListener(this, 0));
            pauseButton.setListener(new PlaybackStateListener(this,analyzer,isPlayEnabled,isStopEnabled,undo,redo,save,pauseButton));
        }
        return this.playerLayout;
    }
}
