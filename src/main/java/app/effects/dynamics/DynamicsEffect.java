/*
 * Applies a level-dependent gain to a range of an audio buffer, channel by channel, and builds the
 * Android panel whose sliders and two mode radio buttons edit its settings. apply copies its
 * settings from a string map into fields, then walks each channel in segments of at least 10 ms.
 * It lowers the gain while a segment's peak is above the threshold and raises it otherwise,
 * ramping within a segment whenever the gain changes. Mode 1 also scales every sample by a fixed
 * level; mode 2 afterwards rescales the whole range so its peak lands on a target level. Progress
 * and state sit in fields that getProgress, getState and stop share with a running apply.
 */
package app.effects.dynamics;

import app.audio.EffectPair;
import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.audio.effect.EffectWorker;
import app.audio.effect.SpectralEffect;
import app.audio2.AudioBuffer;


import strings.StringDecoder;

import processing.ProcessState;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioeditor.controls.std.MyRadioButton;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;
import ru.syleno.audio.audioeditor.R;

/**
 * Implements LocalizedModule so the localizer can look up this object's labels, which the
 * constructor and getName do by passing this.
 */
public final class DynamicsEffect implements EffectWorker, LocalizedModule {
   private static final String KEY_NAME;
   private static final String KEY_LABEL_THRESHOLD;
   private static final String KEY_LABEL_RATIO;
   private static final String KEY_LABEL_ATTACK;
   private static final String KEY_LABEL_RELEASE;
   private static final String KEY_LABEL_MODE;
   private static final String KEY_LABEL_MODE_ONE;
   private static final String KEY_LABEL_MODE_TWO;
   /**
    * Keys apply looks for in its params map; each value is a decimal string parsed as an int,
    * except KEY_RATIO, which is parsed as a float. KEY_MODE_TWO_LEVEL fills the attack field and
    * KEY_ATTACK fills attackSteps.
    */
   public static final String KEY_THRESHOLD;
   public static final String KEY_RATIO;
   public static final String KEY_MODE_ONE_LEVEL;
   public static final String KEY_ATTACK;
   public static final String KEY_RELEASE;
   public static final String KEY_MODE_TWO_LEVEL;
   private ScrollView scrollView;
   private LocalizationManager resources;
   private TextView thresholdLabel;
   private TextView ratioLabel;
   private SeekBarHorizontal thresholdBar;
   private SeekBarHorizontal ratioBar;
   private TextView attackLabel;
   private TextView releaseLabel;
   private TextView modeLabel;
   private TextView nameLabel;
   private SeekBarHorizontal attackBar;
   private SeekBarHorizontal releaseBar;
   private SeekBarHorizontal mode1Bar;
   private SeekBarHorizontal mode2Bar;
   private MyRadioButton mode1Radio;
   private MyRadioButton mode2Radio;
   /**
    * Last map handed to apply, read only inside apply.
    */
   private Map params;
   private AudioBuffer audioData;
   private TimeRange range;
   private WorkspaceManager host;
   /**
    * Copied out by getDefaultParams2; this class never writes it, and other classes in the package
    * reach it through getValues.
    */
   private HashMap values;
   /**
    * Threshold as a sample amplitude: decibelsToGain(threshold) times the full-scale value for the
    * buffer's bit depth.
    */
   private float thresholdLevel;
   private int threshold;
   private float ratio;
   private int mode1Level;
   /**
    * Target peak level in dB for the mode 2 normalization.
    */
   private int attack;
   /**
    * Either 1 or 2; apply sets it from whichever level key it finds, and the value carries over to
    * the next call.
    */
   private int mode;
   /**
    * Amount the gain drops after each segment whose peak is above the threshold.
    */
   private float gainStep;
   /**
    * Amount the gain rises after each segment whose peak is at or below the threshold.
    */
   private float gainStepCoarse;
   /**
    * Divided by 10 to give how many segments a full swing of the gain between 1 and minGainFactor
    * takes.
    */
   private int attackSteps;
   private int releaseSteps;
   /**
    * Lowest gain the per-segment steps may reach.
    */
   private float minGainFactor;
   /**
    * Single slot holding the percent done, 0 to 100, which getProgress reads while apply runs.
    */
   private int[] progress;
   private ProcessState state;
   /**
    * Localized defaults, built once and shared by every instance.
    */
   private static HashMap defaultStrings;

   /**
    * Sets only the processing defaults; host, resources and every view stay null, so this instance
    * has no panel and no localizer.
    */
   public DynamicsEffect() {
      this.params = new HashMap();
      this.values = new HashMap();
      this.threshold = -20;
      this.ratio = 2.0F;
      this.mode1Level = 0;
      this.attack = 0;
      this.attackSteps = 0;
      this.releaseSteps = 0;
      this.mode = 1;
      this.progress = new int[1];
      this.state = ProcessState.NOT_STARTED;
   }

   /**
    * Builds the settings panel: inflates the layout into a ScrollView, finds sliders, value labels
    * and radio buttons by id, gives each slider a range and an indexed listener, then sets
    * starting values and titles. host must be non-null, since its localizer is read at once.
    */
   public DynamicsEffect(WorkspaceManager host) {
      this.params = new HashMap();
      this.values = new HashMap();
      this.threshold = -20;
      this.ratio = 2.0F;
      this.mode1Level = 0;
      this.attack = 0;
      this.attackSteps = 0;
      this.releaseSteps = 0;
      this.mode = 1;
      this.progress = new int[1];
      this.state = ProcessState.NOT_STARTED;
      this.host = host;
      this.resources = host.getLocalizer();
      this.scrollView = new ScrollView(WorkspaceManager.getHostContext());
      LinearLayout layout = (LinearLayout)WorkspaceManager.inflateLayout(R.layout.dynamics_effect);
      layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      this.thresholdBar = (SeekBarHorizontal)layout.findViewById(R.id.dynamics_threshold_bar);
      this.ratioBar = (SeekBarHorizontal)layout.findViewById(R.id.dynamics_ratio_bar);
      this.attackBar = (SeekBarHorizontal)layout.findViewById(R.id.dynamics_attack_bar);
      this.releaseBar = (SeekBarHorizontal)layout.findViewById(R.id.dynamics_release_bar);
      this.mode1Bar = (SeekBarHorizontal)layout.findViewById(R.id.dynamics_mode1_bar);
      this.mode2Bar = (SeekBarHorizontal)layout.findViewById(R.id.dynamics_mode2_bar);
      this.thresholdLabel = (TextView)layout.findViewById(R.id.dynamics_threshold_value);
      this.ratioLabel = (TextView)layout.findViewById(R.id.dynamics_ratio_value);
      this.attackLabel = (TextView)layout.findViewById(R.id.dynamics_attack_value);
      this.releaseLabel = (TextView)layout.findViewById(R.id.dynamics_release_value);
      this.modeLabel = (TextView)layout.findViewById(R.id.dynamics_mode1_value);
      this.nameLabel = (TextView)layout.findViewById(R.id.dynamics_mode2_value);
      this.mode1Radio = (MyRadioButton)layout.findViewById(R.id.dynamics_mode1_radio);
      this.mode2Radio = (MyRadioButton)layout.findViewById(R.id.dynamics_mode2_radio);
      TableRow firstRow = (TableRow)layout.findViewById(R.id.dynamics_mode1_row);
      TableRow secondRow = (TableRow)layout.findViewById(R.id.dynamics_mode2_row);
      // Both click listeners are attached before callOnClick below, so that call reaches the one
      // for mode1Radio.
      this.mode2Radio.setOnClickListener(new ToggleButtonClickListener(this, 0));
      this.mode1Radio.setOnClickListener(new ToggleButtonClickListener(this, 1));
      // Slider ranges in slider units: threshold -60 to 0, ratio 10 to 100 in steps of 5, release
      // -40 to 0, attack -12 to 12, and the two mode sliders 50 to 4000 and 500 to 10000 in steps
      // of 100.
      this.thresholdBar.setMin(-60);
      this.thresholdBar.setMax(0);
      this.thresholdBar.setChangeListener(new ProgressTextUpdater(0, this));
      this.ratioBar.setMin(10);
      this.ratioBar.setMax(100);
      this.ratioBar.setStep(5);
      this.ratioBar.setChangeListener(new ProgressTextUpdater(1, this));
      this.releaseBar.setMin(-40);
      this.releaseBar.setMax(0);
      this.releaseBar.setChangeListener(new ProgressTextUpdater(2, this));
      this.attackBar.setMin(-12);
      this.attackBar.setMax(12);
      this.attackBar.setChangeListener(new ProgressTextUpdater(3, this));
      this.mode1Bar.setMin(50);
      this.mode1Bar.setMax(4000);
      this.mode1Bar.setStep(100);
      this.mode1Bar.setChangeListener(new ProgressTextUpdater(4, this));
      this.mode2Bar.setMin(500);
      this.mode2Bar.setMax(10000);
      this.mode2Bar.setStep(100);
      this.mode2Bar.setChangeListener(new ProgressTextUpdater(5, this));
      // Starting values; thresholdBar's -20 matches the default of the threshold field.
      this.thresholdBar.setValue(-20);
      this.ratioBar.setValue(20);
      this.releaseBar.setValue(0);
      this.attackBar.setValue(0);
      this.mode1Radio.setChecked(true);
      // Runs the click listener attached above with index 1, as a tap would, so whatever that
      // listener does for mode one also happens at start-up.
      this.mode1Radio.callOnClick();
      this.mode1Bar.setValue(200);
      this.mode2Bar.setValue(1000);
      // The layout goes inside the ScrollView that getView returns.
      this.scrollView.addView(layout);
      this.scrollView.setBackgroundResource(R.drawable.effect_panel_background);
      TextView modeTitle = (TextView)layout.findViewById(R.id.dynamics_mode_title);
      // Titles use message labels and the radio texts use dialog labels, the same sections
      // getDefaultLocalizedStrings fills for these keys.
      modeTitle.setText(this.resources.getMessageLabel(this, KEY_LABEL_MODE));
      ((TextView)layout.findViewById(R.id.dynamics_threshold_title))
         .setText(this.resources.getMessageLabel(this, KEY_LABEL_THRESHOLD));
      ((TextView)layout.findViewById(R.id.dynamics_ratio_title)).setText(this.resources.getMessageLabel(this, KEY_LABEL_RATIO));
      ((TextView)layout.findViewById(R.id.dynamics_attack_title))
         .setText(this.resources.getMessageLabel(this, KEY_LABEL_ATTACK));
      ((TextView)layout.findViewById(R.id.dynamics_release_title))
         .setText(this.resources.getMessageLabel(this, KEY_LABEL_RELEASE));
      this.mode1Radio
         .setText(this.resources.getDialogLabel(this, KEY_LABEL_MODE_ONE));
      this.mode2Radio
         .setText(this.resources.getDialogLabel(this, KEY_LABEL_MODE_TWO));
   }

   @Override
   public final Map getParams() {
      return null;
   }

   @Override
   public final void apply(Map newParams, TimeRange newRange, AudioBuffer buffer) {
      // Kept in fields because the processing below reads them from there.
      this.audioData = buffer;
      this.range = newRange;
      this.params = newParams;
      // A null range means the whole buffer, samples 0 through getSampleCount() - 1.
      if (newRange == null) {
         this.range = new TimeRange(0L, (long)(buffer.getSampleCount() - 1));
      }

      this.state = ProcessState.IN_PROCESS;
      this.progress[0] = 0;
      int progressScale;
      // Mode 2 keeps the first 50 percent for the per-channel pass and the rest for normalizing.
      // The choice reads mode as the constructor or the previous call left it, before the keys
      // below may change it.
      if (this.mode == 2) {
         progressScale = 50;
      } else {
         progressScale = 100;
      }

      // Each key that is present overrides its field; absent keys keep the value from the previous
      // call or the default. A value that isn't a number throws NumberFormatException out of
      // apply.
      if (this.params.containsKey(KEY_THRESHOLD)) {
         this.threshold = Integer.parseInt((String)this.params.get(KEY_THRESHOLD));
      }

      if (this.params.containsKey(KEY_RATIO)) {
         this.ratio = Float.parseFloat((String)this.params.get(KEY_RATIO));
      }

      if (this.params.containsKey(KEY_MODE_ONE_LEVEL)) {
         this.mode1Level = Integer.parseInt((String)this.params.get(KEY_MODE_ONE_LEVEL));
         this.mode = 1;
      }

      // Checked after the mode-one key, so when both keys are present, mode ends up 2.
      if (this.params.containsKey(KEY_MODE_TWO_LEVEL)) {
         this.attack = Integer.parseInt((String)this.params.get(KEY_MODE_TWO_LEVEL));
         this.mode = 2;
      }

      if (this.params.containsKey(KEY_ATTACK)) {
         this.attackSteps = Integer.parseInt((String)this.params.get(KEY_ATTACK));
      }

      if (this.params.containsKey(KEY_RELEASE)) {
         this.releaseSteps = Integer.parseInt((String)this.params.get(KEY_RELEASE));
      }

      // The argument is |threshold| + threshold, which is 0 for any threshold at or below 0. That
      // covers the slider's whole range, so there the floor is decibelsToGain(0) / ratio.
      this.minGainFactor = (float)SpectralEffect.decibelsToGain((float)Math.abs(this.threshold) + (float)this.threshold)
         / this.ratio;
      float gainRange = 1.0F - this.minGainFactor;
      // With attackSteps 20 the drop is gainRange / 2, so two loud segments take the gain from 1
      // to the floor. A value of 0 makes the step infinite; then the checks below never pass and
      // the gain stays put.
      this.gainStep = gainRange / ((float)this.attackSteps / 10.0F);
      this.gainStepCoarse = gainRange / ((float)this.releaseSteps / 10.0F);
      float levelGain = 1.0F;
      // Mode 1 scales every sample by the fixed level of mode1Level dB; mode 2 leaves levelGain at
      // 1.
      if (this.mode == 1) {
         levelGain = (float)SpectralEffect.decibelsToGain((float)this.mode1Level);
      }

      float maxSample = 0.0F;
      // Full-scale sample value per bit depth. Any other depth leaves it 0, so thresholdLevel is 0
      // and every segment with a nonzero peak counts as above the threshold.
      switch(this.audioData.getBitDepth()) {
         case 16:
            maxSample = 32767.0F;
            break;
         case 32:
            maxSample = 2.1474836E9F;
      }

      this.thresholdLevel = (float)SpectralEffect
         .decibelsToGain((float)this.threshold)
         * maxSample;
      int channel = 0;

      // The outer loop runs once per channel. The labelled break lets any STOPPING check leave all
      // the nested loops at once, which skips the DONE below.
      processing:
      while (true) {
         // Reached after the last channel: mode 2 normalizes here, then the run is marked DONE.
         if (channel >= this.audioData.getChannels()) {
            if (this.mode == 2) {
               // normalize the whole range so that its peak reaches the target level
               float peak = 0.0F;
               int peakChannel = 0;

               while (peakChannel < this.audioData.getChannels()) {
                  // wholeRange stops one sample before the range end, as does the scaling loop
                  // below, so both leave out the same last sample.
                  TimeRange wholeRange = new TimeRange(this.range.getStart(), this.range.getEnd() - 1L);
                  peak = Math.max(peak, findPeakAmplitude(peakChannel, wholeRange, this.audioData));
                  // Moves progress from 50 toward 75: with 2 channels each adds 12.5, giving 62
                  // and then 75.
                  float channelShare = 25.0F / (float)this.audioData.getChannels();
                  ++peakChannel;
                  this.progress[0] = (int)(channelShare * (float)peakChannel + 50.0F);
               }

               this.progress[0] = 75;
               // Target amplitude, decibelsToGain(attack) times full scale, over the measured
               // peak, so the loudest sample lands on the target.
               float scale = (float)(SpectralEffect.decibelsToGain((float)this.attack) * maxSample) / peak;

               for (int scaleChannel = 0; scaleChannel < this.audioData.getChannels(); ++scaleChannel) {
                  for (int sample = (int)this.range.getStart(); (long)sample < this.range.getEnd(); ++sample) {
                     if (this.state == ProcessState.STOPPING) {
                        break processing;
                     }

                     // The product is truncated to an int by the cast before it is stored.
                     this.audioData.setSampleLong(scaleChannel, sample, (int)(this.audioData.getSample(scaleChannel, sample) * scale));
                     float rangeProgress = 25.0F / (this.range.getLength() * this.audioData.getChannels())
                        * ((long)sample - this.range.getStart())
                        + 75.0F;
                     // Progress here rises from 75 toward 100 across channels and samples.
                     this.progress[0] = (int)(
                        25.0F / (this.range.getLength() * this.audioData.getChannels()) * (float)(scaleChannel + 1) + rangeProgress
                     );
                  }
               }
            }

            this.state = ProcessState.DONE;
            break;
         }

         // Each channel starts at the range start with a gain of 1, so gain never carries over
         // between channels.
         int position = (int)this.range.getStart();
         float gain = 1.0F;

         while ((long)position < this.range.getEnd()) {
            if (this.state == ProcessState.STOPPING) {
               break processing;
            }

            // a segment lasts at least 10 ms and ends before the next change of sign or at the range's end;
            // the last one takes what is left of the range
            int segmentEnd = (int)((float)(this.audioData.getSampleRate() * 10) / 1000.0F) + position;
            // If a segment would reach end - 1 or beyond, it takes the rest of the range. At 44100
            // Hz the minimum is 441 samples, so the last segment is whatever remains once position
            // + 441 reaches end - 1.
            if (segmentEnd >= this.range.getEnd() - 1) {
               segmentEnd = (int)this.range.getEnd();
            }

            // The loop below extends the segment while samples keep this sign. It only reads while
            // segmentEnd is within the range end, so it never reads past it.
            float sign = Math.signum(this.audioData.getSample(channel, segmentEnd));

            while (segmentEnd <= this.range.getEnd()
               && Math.signum(this.audioData.getSample(channel, segmentEnd)) == sign) {
               ++segmentEnd;
            }

            // The segment stops before the first sample whose sign differs, and that sample starts
            // the next segment.
            TimeRange segment = new TimeRange((long)position, (long)(segmentEnd - 1));
            float peak = findPeakAmplitude(channel, segment, this.audioData);
            float newGain = gain;
            // The checks exclude each other on peak. When a step would cross the floor or pass 1,
            // the gain stays instead of being clamped: with gain 0.6, floor 0.5 and step 0.25, the
            // result 0.35 is below 0.5, so the gain remains 0.6.
            if (peak > this.thresholdLevel && gain - this.gainStep >= this.minGainFactor) {
               newGain = gain - this.gainStep;
            }

            if (peak <= this.thresholdLevel && this.gainStepCoarse + newGain <= 1.0F) {
               newGain = this.gainStepCoarse + newGain;
            }

            if (newGain == gain) {
               // The gain is unchanged, so every sample is multiplied by newGain and levelGain.
               // The target loop runs once, for the current channel only.
               for (int target = channel; target <= channel; ++target) {
                  for (int sample = (int)segment.getStart(); (long)sample <= segment.getEnd(); ++sample) {
                     if (this.state == ProcessState.STOPPING) {
                        break processing;
                     }

                     this.audioData
                        .setSampleLong(
                           target,
                           sample,
                           (int)(this.audioData.getSample(target, sample) * newGain * levelGain)
                        );
                  }
               }
            } else {
               // ramp the gain over the segment
               float rampStep = (newGain - gain) / segment.getLength();

               // Each sample gets the current gain, which then moves by rampStep, (newGain - gain)
               // divided by the segment length, so the gain slides from its old value toward
               // newGain.
               for (int target = channel; target <= channel; ++target) {
                  for (int sample = (int)segment.getStart(); (long)sample <= segment.getEnd(); ++sample) {
                     if (this.state == ProcessState.STOPPING) {
                        break processing;
                     }

                     this.audioData
                        .setSampleLong(
                           target,
                           sample,
                           (int)(this.audioData.getSample(target, sample) * gain * levelGain)
                        );
                     gain += rampStep;
                  }
               }
            }

            // The next segment starts right after this one.
            position = (int)segment.getEnd() + 1;
            // progressScale is split over the channels with integer division. With 100 and 2
            // channels each gets 50, so channel 1 runs from 50 to 100; with 3 channels each gets
            // 33, and the pass ends at 99.
            long channelProgress = (long)(progressScale / this.audioData.getChannels() * channel);
            this.progress[0] = (int)(
               ((long)position - this.range.getStart()) * (long)(progressScale / this.audioData.getChannels()) / this.range.getLength()
                  + channelProgress
            );
            // Snaps to newGain, so the next segment starts exactly there whatever rounding the
            // ramp left.
            gain = newGain;
         }

         ++channel;
      }

      // Every STOPPING break ends here; the state becomes STOPPED, and the samples already changed
      // stay changed.
      if (this.state == ProcessState.STOPPING) {
         this.state = ProcessState.STOPPED;
      }
   }

   @Override
   public final void setParams(Map newParams) {
   }

   @Override
   public final String getName() {
      return this.resources.getHeaderLabel(this, KEY_NAME);
   }

   @Override
   public final Map getDefaultParams2() {
      // Returns a new HashMap holding the same entries, so callers can't add or remove entries in
      // values through it.
      return new HashMap(this.values);
   }

   @Override
   public final String getDescription() {
      return null;
   }

   @Override
   public final Exception getError() {
      return null;
   }

   @Override
   public final EffectPair create(TimeRange source, Map options) {
      // Both halves of the pair are separate clones of source.
      TimeRange first = source.clone();
      return new EffectPair(first, source.clone());
   }

   @Override
   public final boolean isParallelizable() {
      return false;
   }

   @Override
   public final void stop() {
      // Only raises a flag; apply sees it at its next segment or sample check and ends as STOPPED.
      this.state = ProcessState.STOPPING;
   }

   @Override
   public final ProcessState getState() {
      return this.state;
   }

   @Override
   public final Map getDefaultLocalizedStrings() {
      // Built on the first call only: three sections, header, message and dialog, keyed by the
      // label keys that the constructor and getName look up.
      if (defaultStrings == null) {
         HashMap headers = new HashMap();
         headers.put(KEY_NAME, StringDecoder.ds(new byte[]{}));
         HashMap messages = new HashMap();
         messages.put(KEY_LABEL_THRESHOLD, StringDecoder.ds(new byte[]{}));
         messages.put(KEY_LABEL_RATIO, StringDecoder.ds(new byte[]{}));
         messages.put(KEY_LABEL_ATTACK, StringDecoder.ds(new byte[]{}));
         messages.put(KEY_LABEL_RELEASE, StringDecoder.ds(new byte[]{}));
         messages.put(KEY_LABEL_MODE, StringDecoder.ds(new byte[]{}));
         HashMap dialogs = new HashMap();
         dialogs.put(KEY_LABEL_MODE_ONE, StringDecoder.ds(new byte[]{}));
         dialogs.put(KEY_LABEL_MODE_TWO, StringDecoder.ds(new byte[]{}));
         defaultStrings = new HashMap();
         defaultStrings.put(LocalizationManager.HEADER_SECTION, headers);
         defaultStrings.put(LocalizationManager.MESSAGE_SECTION, messages);
         defaultStrings.put(LocalizationManager.DIALOG_SECTION, dialogs);
      }

      return defaultStrings;
   }

   @Override
   public final String getLocalizationModuleName() {
      return StringDecoder.ds(new byte[]{});
   }

   @Override
   public final int getOverlap() {
      return 0;
   }

   @Override
   public final View getView() {
      return this.scrollView;
   }

   @Override
   public final int getProgress() {
      return this.progress[0];
   }

   /**
    * Largest absolute sample in the channel over the span, both ends inclusive; returns 0 when
    * start is after end.
    */
   private static float findPeakAmplitude(int channel, TimeRange span, AudioBuffer buffer) {
      float peak = 0.0F;

      for (int sample = (int)span.getStart(); (long)sample <= span.getEnd(); ++sample) {
         peak = Math.max(peak, Math.abs(buffer.getSample(channel, sample)));
      }

      return peak;
   }

   static {
      // Keys are produced by StringDecoder when the class loads, before any instance or
      // defaultStrings uses them.
      KEY_NAME = StringDecoder.ds(new byte[]{});
      KEY_LABEL_THRESHOLD = StringDecoder.ds(new byte[]{});
      KEY_LABEL_RATIO = StringDecoder.ds(new byte[]{});
      KEY_LABEL_ATTACK = StringDecoder.ds(new byte[]{});
      KEY_LABEL_RELEASE = StringDecoder.ds(new byte[]{});
      KEY_LABEL_MODE = StringDecoder.ds(new byte[]{});
      KEY_LABEL_MODE_ONE = StringDecoder.ds(new byte[]{});
      KEY_LABEL_MODE_TWO = StringDecoder.ds(new byte[]{});
      KEY_THRESHOLD = StringDecoder.ds(new byte[]{});
      KEY_RATIO = StringDecoder.ds(new byte[]{});
      KEY_MODE_ONE_LEVEL = StringDecoder.ds(new byte[]{});
      KEY_ATTACK = StringDecoder.ds(new byte[]{});
      KEY_RELEASE = StringDecoder.ds(new byte[]{});
      KEY_MODE_TWO_LEVEL = StringDecoder.ds(new byte[]{});
   }

   /**
    * Static accessors give this package's listener classes the sliders, labels, values map and
    * host of a given instance.
    */
   static SeekBarHorizontal getAttackBar(DynamicsEffect effect) {
      return effect.attackBar;
   }

   static SeekBarHorizontal getReleaseBar(DynamicsEffect effect) {
      return effect.releaseBar;
   }

   static TextView getModeLabel(DynamicsEffect effect) {
      return effect.modeLabel;
   }

   static TextView getAttackLabel(DynamicsEffect effect) {
      return effect.attackLabel;
   }

   static TextView getReleaseLabel(DynamicsEffect effect) {
      return effect.releaseLabel;
   }

   static TextView getRatioLabel(DynamicsEffect effect) {
      return effect.ratioLabel;
   }

   static TextView getNameLabel(DynamicsEffect effect) {
      return effect.nameLabel;
   }

   static TextView getThresholdLabel(DynamicsEffect effect) {
      return effect.thresholdLabel;
   }

   static Map getValues(DynamicsEffect effect) {
      return effect.values;
   }

   static WorkspaceManager getHost(DynamicsEffect effect) {
      return effect.host;
   }
}
