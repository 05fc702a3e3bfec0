/*
 * Applies a reverb to the first two channels of an audio buffer and supplies the settings panel,
 * presets and localized labels for it. The constructor inflates the slider panel, wires nine
 * sliders to listeners, builds five named presets and pushes a starting set of values into the
 * sliders through setParams. apply merges caller parameters over defaults and configures one
 * ReverbEngine per channel through ReverbProcessor. It then walks the buffer in frames of up to
 * 16384 samples, mixes the wet output of both engines with a scaled dry signal and writes the
 * result back in place. processState is shared between apply and stop, so another caller can end a
 * run between samples, and progressValue reports the percent done.
 */
package audio.reverb2;

import app.audio.WorkspaceManager;
import app.audio.ConfigurableModule;
import app.audio.EffectPair;
import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.TimeRange;

import app.audio.effect.EffectWorker;
import app.audio.effect.SpectralEffect;

import app.audio2.AudioBuffer;
import app.audio2.SampleInputStream;

import audio.reverb.OutputBuffer;
import audio.reverb.ReverbEngine;
import audio.reverb.ReverbProcessor;


import strings.StringDecoder;

import processing.ProcessState;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioeditor.controls.graph.ReverbVisualizer;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;
import ru.syleno.audio.audioeditor.R;

/**
 * Combines the effect worker, configurable panel and localized module roles in one object, so
 * panel state (sliders, presets) and run state (buffer, progress, processState) sit side by side.
 */
public final class ReverbModule implements EffectWorker, ConfigurableModule, LocalizedModule {
	/**
	 * Range of the last apply call; apply replaces whatever range the caller passes with 0 through
	 * the buffer's last sample.
	 */
	private TimeRange timeRange;
	private Map params;
	private AudioBuffer audioBuffer;
	/**
	 * Percent done from 0 to 100, updated once per frame by apply and read by getProgress.
	 */
	private int progressValue;
	/**
	 * Lifecycle flag shared by apply and stop: IN_PROCESS while apply runs, STOPPING after stop,
	 * then STOPPED or DONE when apply returns.
	 */
	private ProcessState processState = ProcessState.NOT_STARTED;
	private WorkspaceManager context;
	private LocalizationManager host;
	/**
	 * Created empty in the constructor; getDefaultParams2 returns copies of it and getParamStore
	 * hands out the map itself.
	 */
	private HashMap paramStore;
	private ScrollView rootView;
	private ReverbVisualizer reverbVisualizer;
	private SeekBarHorizontal roomSizeSlider;
	private SeekBarHorizontal widthSlider;
	private SeekBarHorizontal dampingSlider;
	private SeekBarHorizontal wetLevelSlider;
	private SeekBarHorizontal lowCutSlider;
	private SeekBarHorizontal highCutSlider;
	private SeekBarHorizontal preDelaySlider;
	private SeekBarHorizontal lowShelfSlider;
	private SeekBarHorizontal highShelfSlider;
	private TextView roomSizeText;
	private TextView widthText;
	private TextView dampingText;
	private TextView wetLevelText;
	private TextView lowCutText;
	private TextView highCutText;
	private TextView preDelayText;
	private TextView lowShelfText;
	private TextView highShelfText;
	/**
	 * Parameter keys read by apply and setParams and used in the preset maps; each is decoded once
	 * in the static initializer.
	 */
	private static final String keyRoomSize;
	private static final String keyWidth;
	private static final String keyDamping;
	private static final String keyWetLevel;
	private static final String keyLowCut;
	private static final String keyHighCut;
	private static final String keyPreDelay;
	private static final String keyLowShelfGain;
	private static final String keyHighShelfGain;
	/**
	 * Keys under which getDefaultParams stores its defaults and from which apply reads them before
	 * any override.
	 */
	private static final String defaultRoomSizeKey;
	private static final String defaultWidthKey;
	private static final String defaultDampingKey;
	private static final String defaultWetLevelKey;
	private static final String defaultLowCutKey;
	private static final String defaultHighCutKey;
	private static final String defaultPreDelayKey;
	private static final String defaultLowShelfKey;
	private static final String defaultHighShelfKey;
	/**
	 * Localization keys: titleKey goes in the header section, the label keys in the message
	 * section and the preset keys in the footer section of getDefaultLocalizedStrings.
	 */
	private static final String titleKey;
	private static final String labelRoomSizeKey;
	private static final String labelWidthKey;
	private static final String labelDampingKey;
	private static final String labelWetLevelKey;
	private static final String labelLowCutKey;
	private static final String labelHighCutKey;
	private static final String labelPreDelayKey;
	private static final String labelLowShelfKey;
	private static final String labelHighShelfKey;
	private static final String presetKeyOne;
	private static final String presetKeyTwo;
	private static final String presetKeyThree;
	private static final String presetKeyFour;
	private static final String presetKeyFive;
	/**
	 * Preset name to parameter map, with names taken from the host's footer labels; getParams
	 * returns it as is.
	 */
	private HashMap presets;
	/**
	 * Built on the first call of getDefaultLocalizedStrings and shared by every instance
	 * afterwards.
	 */
	private static HashMap localizedStringsCache;

	/**
	 * Sets up nothing: context, host, views and presets stay null; only the WorkspaceManager
	 * constructor builds them.
	 */
	public ReverbModule() {}

	static {
		// Every key is decoded once when the class loads, before any instance or static accessor
		// can read it.
		keyRoomSize = StringDecoder.ds(new byte[]{});
		keyWidth = StringDecoder.ds(new byte[]{});
		keyDamping = StringDecoder.ds(new byte[]{});
		keyWetLevel = StringDecoder.ds(new byte[]{});
		keyLowCut = StringDecoder.ds(new byte[]{});
		keyHighCut = StringDecoder.ds(new byte[]{});
		keyPreDelay = StringDecoder.ds(new byte[]{});
		keyLowShelfGain = StringDecoder.ds(new byte[]{});
		keyHighShelfGain = StringDecoder.ds(new byte[]{});

		defaultRoomSizeKey = StringDecoder.ds(new byte[]{});
		defaultWidthKey = StringDecoder.ds(new byte[]{});
		defaultDampingKey = StringDecoder.ds(new byte[]{});
		defaultWetLevelKey = StringDecoder.ds(new byte[]{});
		defaultLowCutKey = StringDecoder.ds(new byte[]{});
		defaultHighCutKey = StringDecoder.ds(new byte[]{});
		defaultPreDelayKey = StringDecoder.ds(new byte[]{});
		defaultLowShelfKey = StringDecoder.ds(new byte[]{});
		defaultHighShelfKey = StringDecoder.ds(new byte[]{});

		titleKey = StringDecoder.ds(new byte[]{});
		labelRoomSizeKey = StringDecoder.ds(new byte[]{});
		labelWidthKey = StringDecoder.ds(new byte[]{});
		labelDampingKey = StringDecoder.ds(new byte[]{});
		labelWetLevelKey = StringDecoder.ds(new byte[]{});
		labelLowCutKey = StringDecoder.ds(new byte[]{});
		labelHighCutKey = StringDecoder.ds(new byte[]{});
		labelPreDelayKey = StringDecoder.ds(new byte[]{});
		labelLowShelfKey = StringDecoder.ds(new byte[]{});
		labelHighShelfKey = StringDecoder.ds(new byte[]{});
		presetKeyOne = StringDecoder.ds(new byte[]{});
		presetKeyTwo = StringDecoder.ds(new byte[]{});
		presetKeyThree = StringDecoder.ds(new byte[]{});
		presetKeyFour = StringDecoder.ds(new byte[]{});
		presetKeyFive = StringDecoder.ds(new byte[]{});
	}

	@Override
	public final ProcessState getState() {
		return processState;
	}

	@Override
	public final String getName() {
		// The title comes from the header section of the host localizer, under titleKey.
		return host.getHeaderLabel(this, titleKey);
	}

	@Override
	public final Map getDefaultParams2() {
		// Returns a new HashMap on each call, so callers can change it without touching
		// paramStore.
		return new HashMap(paramStore);
	}

	@Override
	public final String getDescription() {
		// The description reuses the footer label of presetKeyTwo, the same label that names the
		// second preset in the constructor.
		return host.getFooterLabel(this, presetKeyTwo);
	}

	@Override
	public final Map getDefaultLocalizedStrings() {
		// Lazy one-time build: later calls return the same map object, so a change a caller makes
		// to it is seen by every instance.
		if (localizedStringsCache == null) {
			HashMap headerStrings = new HashMap();
			headerStrings.put(titleKey, StringDecoder.ds(new byte[]{}));
			HashMap messageStrings = new HashMap();
			messageStrings.put(
				labelRoomSizeKey,
				StringDecoder.ds(new byte[]{})
			);
			messageStrings.put(
				labelWidthKey,
				StringDecoder.ds(new byte[]{})
			);
			messageStrings.put(
				labelDampingKey,
				StringDecoder.ds(new byte[]{})
			);
			messageStrings.put(
				labelWetLevelKey,
				StringDecoder.ds(new byte[]{})
			);
			messageStrings.put(
				labelLowCutKey,
				StringDecoder.ds(new byte[]{})
			);
			messageStrings.put(
				labelHighCutKey,
				StringDecoder.ds(new byte[]{})
			);
			messageStrings.put(
				labelPreDelayKey,
				StringDecoder.ds(new byte[]{})
			);
			messageStrings.put(
				labelLowShelfKey,
				StringDecoder.ds(new byte[]{})
			);
			messageStrings.put(labelHighShelfKey, StringDecoder.ds(new byte[]{}));
			HashMap footerStrings = new HashMap();
			footerStrings.put(
				presetKeyOne,
				StringDecoder.ds(new byte[]{})
			);
			footerStrings.put(
				presetKeyTwo,
				StringDecoder.ds(new byte[]{})
			);
			footerStrings.put(
				presetKeyThree,
				StringDecoder.ds(new byte[]{})
			);
			footerStrings.put(
				presetKeyFour,
				StringDecoder.ds(new byte[]{})
			);

			footerStrings.put(presetKeyFive, StringDecoder.ds(new byte[]{}));
			// The three section maps are nested under the LocalizationManager section constants.
			localizedStringsCache = new HashMap();
			localizedStringsCache.put(LocalizationManager.HEADER_SECTION, headerStrings);
			localizedStringsCache.put(LocalizationManager.MESSAGE_SECTION, messageStrings);
			localizedStringsCache.put(LocalizationManager.FOOTER_SECTION, footerStrings);
		}

		return localizedStringsCache;
	}

	@Override
	public final Map getDefaultParams() {
		// Defaults are strings that apply parses with Integer.parseInt; room size 60 becomes 90
		// after apply scales it by 1.5, and damping 90 becomes 180 after doubling.
		HashMap params = new HashMap();
		params.put(defaultRoomSizeKey, "60");
		params.put(defaultWidthKey, "32");
		params.put(defaultDampingKey, "90");
		params.put(defaultLowCutKey, "354");
		params.put(defaultHighCutKey, "0");
		params.put(defaultWetLevelKey, "50");
		params.put(defaultPreDelayKey, "50");
		params.put(defaultLowShelfKey, "1");
		params.put(defaultHighShelfKey, "3");

		return params;
	}

	@Override
	public final String getLocalizationModuleName() {
		return "Reverb";
	}

	@Override
	public final int getOverlap() {
		return 0;
	}

	@Override
	public final String getModuleName() {
		return "Reverb";
	}

	@Override
	public final int getProgress() {
		return progressValue;
	}

	@Override
	public final View getView() {
		return rootView;
	}

	@Override
	public final Exception getError() {
		return null;
	}

	@Override
	public final boolean isParallelizable() {
		return false;
	}

	@Override
	public final void restoreDefaults() {
	}

	@Override
	public final void apply(Map params, TimeRange timeRange, AudioBuffer audioBuffer) {
		// Marks the run as started; stop can switch the flag to STOPPING at any moment, and every
		// loop below checks for that.
		this.processState = ProcessState.IN_PROCESS;
		ProcessState stopping = ProcessState.STOPPING;
		this.params = params;
		this.audioBuffer = audioBuffer;
		this.timeRange = timeRange;
		// The run covers the whole buffer, from sample 0 to its last sample.
		this.timeRange = new TimeRange(0L, audioBuffer.getSampleCount() - 1);
		// Each setting starts from getDefaultParams and is replaced below when params holds its
		// key; a value that is not an int makes Integer.parseInt throw NumberFormatException.
		HashMap defaultParams = (HashMap)this.getDefaultParams();
		// Room size is scaled by 1.5 and truncated to int: 60 gives 90, 35 gives 52.
		int roomSize = (int)(Integer.parseInt((String)defaultParams.get(defaultRoomSizeKey)) * 1.5f);
		int stereoWidth = Integer.parseInt((String)defaultParams.get(defaultWidthKey));
		// Damping is doubled, so the slider range 0 to 100 becomes 0 to 200 for the engine.
		int damping = Integer.parseInt((String)defaultParams.get(defaultDampingKey)) * 2;
		int wetLevel = Integer.parseInt((String)defaultParams.get(defaultWetLevelKey));
		int lowCutFreq = Integer.parseInt((String)defaultParams.get(defaultLowCutKey));
		int hipass = Integer.parseInt((String)defaultParams.get(defaultHighCutKey));
		int preDelay = Integer.parseInt((String)defaultParams.get(defaultPreDelayKey));
		int lowShelfGain = Integer.parseInt((String)defaultParams.get(defaultLowShelfKey));
		int highShelfCut = Integer.parseInt((String)defaultParams.get(defaultHighShelfKey));

		// Caller values are in the units setParams feeds to the sliders, so room size and damping
		// get the same 1.5 and 2 scaling as the defaults.
		if (this.params.containsKey(keyRoomSize)) {
			roomSize = (int)(Integer.parseInt((String)this.params.get(keyRoomSize)) * 1.5f);
		}
		if (this.params.containsKey(keyWidth)) {
			stereoWidth = Integer.parseInt((String)this.params.get(keyWidth));
		}
		if (this.params.containsKey(keyDamping)) {
			damping = Integer.parseInt((String)this.params.get(keyDamping)) * 2;
		}
		if (this.params.containsKey(keyWetLevel)) {
			wetLevel = Integer.parseInt((String)this.params.get(keyWetLevel));
		}
		if (this.params.containsKey(keyLowCut)) {
			lowCutFreq = Integer.parseInt((String)this.params.get(keyLowCut));
		}
		if (this.params.containsKey(keyHighCut)) {
			hipass = Integer.parseInt((String)this.params.get(keyHighCut));
		}
		if (this.params.containsKey(keyPreDelay)) {
			preDelay = Integer.parseInt((String)this.params.get(keyPreDelay));
		}
		if (this.params.containsKey(keyLowShelfGain)) {
			lowShelfGain = Integer.parseInt((String)this.params.get(keyLowShelfGain));
		}
		if (this.params.containsKey(keyHighShelfGain)) {
			highShelfCut = Integer.parseInt((String)this.params.get(keyHighShelfGain));
		}
		int position = (int)this.timeRange.getStart();
		// One stream each for channels 0 and 1, both starting at the range start with a block size
		// of 16384, the same as the frame size used below.
		SampleInputStream[] inputStreams = new SampleInputStream[]{new SampleInputStream(this.audioBuffer, new int[]{0}, (int)this.timeRange.getStart(), 16384), new SampleInputStream(this.audioBuffer, new int[]{1}, (int)this.timeRange.getStart(), 16384)};
		int channelCount = this.audioBuffer.getChannels();
		// Each FilterParams holds its channel's ReverbEngine, an input array and two OutputBuffer
		// slots that configure receives and the mix loop reads.
		FilterParams[] filterParams = new FilterParams[channelCount];
		int channelIndex = 0;
		// A stop during setup leaves channelIndex below channelCount, which skips all processing
		// and falls through to the STOPPED transition.
		while (channelIndex < channelCount) {
			if (this.processState == stopping) {
				break;
			}
			filterParams[channelIndex] = new FilterParams();
			filterParams[channelIndex].filter = new ReverbEngine();
			filterParams[channelIndex].bands = new OutputBuffer[2];
			++channelIndex;
		}
		if (channelIndex >= channelCount) {
			// Every engine gets the same settings and the buffer's sample rate, along with its own
			// channel's bands array.
			for (int channel = 0; channel < this.audioBuffer.getChannels(); ++channel) {
				ReverbProcessor.configure(filterParams[channel].filter, this.audioBuffer.getSampleRate(), highShelfCut, damping, roomSize, wetLevel, stereoWidth, preDelay, lowCutFreq, hipass, filterParams[channel].bands);
			}
			// Each pass handles one frame of up to 16384 samples; the label lets the inner loops
			// abandon the whole run on stop.
			frames: while (true) {
				long framePosition = position;
				// Reaching the end of the range is the only path to DONE and the only place
				// progress is set to 100.
				if (framePosition >= this.timeRange.getEnd()) {
					this.progressValue = 100;
					this.processState = ProcessState.DONE;
					break;
				}
				if (this.processState == stopping) {
					break;
				}
				// data collects the left output and stereoGains the right output for this frame;
				// both start filled with zeros.
				float[] data = new float[16384];
				float[] stereoGains = new float[16384];
				short[][] unprocessedSamples;

				// 16-bit buffers are read directly as short arrays, while 32-bit buffers are
				// narrowed to short in the branch below.
				if (this.audioBuffer.getBitDepth() == 16) {
					unprocessedSamples = new short[][]{(short[])inputStreams[0].readSamples(), (short[])inputStreams[1].readSamples()};
				} else if (this.audioBuffer.getBitDepth() == 32) {
					unprocessedSamples = new short[2][];
					for (int chIdx = 0; chIdx < 2; ++chIdx) {
						int[] src = (int[])inputStreams[chIdx].readSamples();
						unprocessedSamples[chIdx] = new short[src.length];
						// The unsigned shift fills with zeros, but the short cast keeps only the
						// low 16 bits, so the sign comes back: 0xFFFF0000 shifts to 65535 and
						// casts to -1.
						for (int si = 0; si < src.length; ++si) {
							// keep the upper 16 bits of each 32-bit sample
							unprocessedSamples[chIdx][si] = (short)(src[si] >>> 16);
						}
					}
				} else {
					unprocessedSamples = null;
				}
				// The last frame is cut to what remains: with end 39999, the frame at position
				// 32768 holds 39999 - 32768 + 1 = 7232 samples.
				int samplesInFrame = Math.min(16384, (int)this.timeRange.getEnd() - position + 1);
				// New zeroed inputs for every frame, so a short read leaves the tail at zero
				// rather than holding the previous frame's samples.
				filterParams[0].input = new float[16384];
				filterParams[1].input = new float[16384];
				// Samples go into float as raw short values without rescaling, so the engines and
				// the dry mix work in 16-bit sample units.
				for (int sample = 0; sample < unprocessedSamples[0].length; ++sample) {
					if (this.processState == stopping) {
						break frames;
					}
					filterParams[0].input[sample] = unprocessedSamples[0][sample];
					filterParams[1].input[sample] = unprocessedSamples[1][sample];
				}
				for (int ch = 0; ch < this.audioBuffer.getChannels(); ++ch) {
					FilterParams channelParams = filterParams[ch];
					ReverbEngine engine = channelParams.filter;
					float[] input = channelParams.input;
					// Each engine gets its own copy of the input, so whatever render does to
					// mixBuffer leaves the dry input read by the mix loop unchanged.
					engine.mixBuffer = input == null ? null : input.clone();
					// Only samplesInFrame samples are rendered, and the same engine object is
					// reused for every frame.
					ReverbProcessor.render(filterParams[ch].filter, samplesInFrame);
				}
				// average the reverb output of both channels and add the dry signal
				for (int k = 0; k < samplesInFrame; ++k) {
					if (this.processState == stopping) {
						break frames;
					}
					// The first band of both engines feeds the left output and the second band
					// feeds the right; each side adds its own dry sample scaled by the factor
					// SpectralEffect.decibelsToGain gives for lowShelfGain.
					float mix = filterParams[0].input[k] * (float)SpectralEffect.decibelsToGain(lowShelfGain);
					FilterParams right = filterParams[1];
					OutputBuffer[] rightBands = right.bands;
					data[k] = (filterParams[0].bands[0].samples[k] + rightBands[0].samples[k]) * 0.5f + mix;
					// If the right engine has no second band, stereoGains keeps its zero for this
					// sample, so the right channel is written as 0.
					if (rightBands[1] != null) {
						float rightMix = (float)SpectralEffect.decibelsToGain(lowShelfGain) * right.input[k];
						stereoGains[k] = (filterParams[0].bands[1].samples[k] + filterParams[1].bands[1].samples[k]) * 0.5f + rightMix;
					}
				}

				// k runs over absolute sample positions in the buffer, and k - position indexes
				// the frame arrays.
				for (int k = position; k < position + samplesInFrame; ++k) {
					if (this.processState == stopping) {
						break frames;
					}
					int samplesWritten = k - position;
					// Math.round goes to the nearest int with halves rounded upward: 12.5f gives
					// 13 and -12.5f gives -12.
					int leftSample = Math.round(data[samplesWritten]);
					int rightSample = Math.round(stereoGains[samplesWritten]);
					this.audioBuffer.setSample(0, k, leftSample);
					this.audioBuffer.setSample(1, k, rightSample);
				}

				// Progress is measured at the frame's start, before position advances. The
				// multiplication runs in long, so large positions do not overflow int.
				this.progressValue = (int)((framePosition - this.timeRange.getStart()) * 100L / this.timeRange.getLength());
				position += samplesInFrame;
			}
		}
		// A stop requested anywhere above ends here as STOPPED, possibly after part of a frame has
		// already been written back.
		if (this.processState == stopping) {
			this.processState = ProcessState.STOPPED;
		}
	}

	@Override
	public final EffectPair create(TimeRange timeRange, Map params) {
		// Both halves of the pair are separate copies of the caller's range, and params is not
		// used.
		TimeRange range = timeRange.clone();
		return new EffectPair(range.clone(), range.clone());
	}

	@Override
	public final Map getParams() {
		// Returns the live preset map, not a copy.
		return presets;
	}

	@Override
	public final void setParams(Map params) {
		// Only keys present in params move a slider, and the other sliders keep their position;
		// each value must parse as an int.
		if (params == null) {
			return;
		}
		if (params.containsKey(keyRoomSize)) {
			int roomValue = Integer.parseInt((String)params.get(keyRoomSize));
			this.roomSizeSlider.setValue(roomValue);
		}
		if (params.containsKey(keyWidth)) {
			int widthValue = Integer.parseInt((String)params.get(keyWidth));
			this.widthSlider.setValue(widthValue);
		}
		if (params.containsKey(keyDamping)) {
			int dampingValue = Integer.parseInt((String)params.get(keyDamping));
			this.dampingSlider.setValue(dampingValue);
		}
		if (params.containsKey(keyWetLevel)) {
			int wetValue = Integer.parseInt((String)params.get(keyWetLevel));
			this.wetLevelSlider.setValue(wetValue);
		}
		// map a frequency in Hz to a slider position
		if (params.containsKey(keyLowCut)) {
			int lowCutValue = Integer.parseInt((String)params.get(keyLowCut));
			// Up to 768 Hz the slider moves one step per 4 Hz: 300 gives (300 - 20) / 4 = 70 and
			// 768 gives 187. From 769 to 1024 there are three fixed steps, 188 to 190, and above
			// that one step per 128 Hz, so 15488 gives 191 + 14464 / 128 = 304.
			if (lowCutValue <= 768) {
				this.lowCutSlider.setValue((lowCutValue - 20) / 4);
			}
			if (lowCutValue > 768 && lowCutValue <= 800) {
				this.lowCutSlider.setValue(188);
			}
			if (lowCutValue > 800 && lowCutValue <= 960) {
				this.lowCutSlider.setValue(189);
			}
			if (lowCutValue > 960 && lowCutValue <= 1024) {
				this.lowCutSlider.setValue(190);
			}
			if (lowCutValue > 1024) {
				this.lowCutSlider.setValue(191 + (lowCutValue - 1024) / 128);
			}
			// 22000 also passes the branch above, which gives 191 + 20976 / 128 = 354 with integer
			// division; this branch writes the same 354, the slider maximum.
			if (lowCutValue == 22000) {
				this.lowCutSlider.setValue(354);
			}
		}
		// Same frequency scale as the low cut: 300 gives step 70, 552 gives 133 and 224 gives 51.
		if (params.containsKey(keyHighCut)) {
			int highCutValue = Integer.parseInt((String)params.get(keyHighCut));
			if (highCutValue <= 768) {
				this.highCutSlider.setValue((highCutValue - 20) / 4);
			}
			if (highCutValue > 768 && highCutValue <= 800) {
				this.highCutSlider.setValue(188);
			}
			if (highCutValue > 800 && highCutValue <= 960) {
				this.highCutSlider.setValue(189);
			}
			if (highCutValue > 960 && highCutValue <= 1024) {
				this.highCutSlider.setValue(190);
			}
			if (highCutValue > 1024) {
				this.highCutSlider.setValue(191 + (highCutValue - 1024) / 128);
			}
			// 4000 already gives 191 + 2976 / 128 = 214 in the branch above; 214 is the maximum of
			// highCutSlider.
			if (highCutValue == 4000) {
				this.highCutSlider.setValue(214);
			}
		}
		if (params.containsKey(keyPreDelay)) {
			int preDelayValue = Integer.parseInt((String)params.get(keyPreDelay));
			this.preDelaySlider.setValue(preDelayValue);
		}
		if (params.containsKey(keyLowShelfGain)) {
			int lowShelfValue = Integer.parseInt((String)params.get(keyLowShelfGain));
			this.lowShelfSlider.setValue(lowShelfValue);
		}
		if (params.containsKey(keyHighShelfGain)) {
			int highShelfValue = Integer.parseInt((String)params.get(keyHighShelfGain));
			this.highShelfSlider.setValue(highShelfValue);
		}
	}

	@Override
	public final void stop() {
		// Only sets the flag; apply notices it at its next check and then ends as STOPPED.
		this.processState = ProcessState.STOPPING;
	}

	/**
	 * Order matters here: host must be set before labels and presets are read from it, and the
	 * views must be found before setParams moves the sliders at the end.
	 */
	public ReverbModule(WorkspaceManager context) {
		this.context = context;
		this.host = context.getLocalizer();
		
		this.paramStore = new HashMap();
		// registerConfigurable and ensurePresets receive this before the view, sliders and presets
		// exist, so those fields are still null at that point.
		this.context.getStorage().registerConfigurable(this);
		this.context.getStorage().ensurePresets(this);
		
		this.rootView = new ScrollView(WorkspaceManager.getHostContext());
		this.rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		LinearLayout layout = (LinearLayout)WorkspaceManager.inflateLayout(R.layout.reverb_module);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		this.rootView.addView(layout);
		this.rootView.setBackgroundResource(R.drawable.effect_panel_background);
		this.reverbVisualizer = (ReverbVisualizer)layout.findViewById(R.id.reverb_visualizer);
		this.roomSizeSlider = (SeekBarHorizontal)layout.findViewById(R.id.reverb_room_size_bar);
		this.widthSlider = (SeekBarHorizontal)layout.findViewById(R.id.reverb_width_bar);
		this.dampingSlider = (SeekBarHorizontal)layout.findViewById(R.id.reverb_damping_bar);
		this.wetLevelSlider = (SeekBarHorizontal)layout.findViewById(R.id.reverb_wet_level_bar);
		this.lowCutSlider = (SeekBarHorizontal)layout.findViewById(R.id.reverb_low_cut_bar);
		this.highCutSlider = (SeekBarHorizontal)layout.findViewById(R.id.reverb_high_cut_bar);
		this.preDelaySlider = (SeekBarHorizontal)layout.findViewById(R.id.reverb_pre_delay_bar);
		this.lowShelfSlider = (SeekBarHorizontal)layout.findViewById(R.id.reverb_low_shelf_bar);
		this.highShelfSlider = (SeekBarHorizontal)layout.findViewById(R.id.reverb_high_shelf_bar);
		this.roomSizeText = (TextView)layout.findViewById(R.id.reverb_room_size_value);
		this.widthText = (TextView)layout.findViewById(R.id.reverb_width_value);
		this.dampingText = (TextView)layout.findViewById(R.id.reverb_damping_value);
		this.wetLevelText = (TextView)layout.findViewById(R.id.reverb_wet_level_value);
		this.lowCutText = (TextView)layout.findViewById(R.id.reverb_low_cut_value);
		this.highCutText = (TextView)layout.findViewById(R.id.reverb_high_cut_value);
		this.preDelayText = (TextView)layout.findViewById(R.id.reverb_pre_delay_value);
		this.lowShelfText = (TextView)layout.findViewById(R.id.reverb_low_shelf_value);
		this.highShelfText = (TextView)layout.findViewById(R.id.reverb_high_shelf_value);
		
		// Slider ranges follow the units setParams uses: 0 to 100 for room, damping, wet and
		// pre-delay, 0 to 200 for width, 0 to 354 and 0 to 214 for the two frequency scales, and
		// -48 to 12 for the shelf gains. Each listener is tagged with its slider's index, 0 to 8.
		this.roomSizeSlider.setMin(0);
		this.roomSizeSlider.setMax(100);
		this.roomSizeSlider.setChangeListener(new PanelSliderListener(this, 0));
		this.widthSlider.setMin(0);
		this.widthSlider.setMax(200);
		this.widthSlider.setChangeListener(new PanelSliderListener(this, 1));
		this.dampingSlider.setMin(0);
		this.dampingSlider.setMax(100);
		this.dampingSlider.setChangeListener(new PanelSliderListener(this, 2));
		this.wetLevelSlider.setMin(0);
		this.wetLevelSlider.setMax(100);
		this.wetLevelSlider.setChangeListener(new PanelSliderListener(this, 3));
		this.lowCutSlider.setMin(0);
		this.lowCutSlider.setMax(354);
		this.lowCutSlider.setChangeListener(new PanelSliderListener(this, 4));
		this.highCutSlider.setMin(0);
		this.highCutSlider.setMax(214);
		this.highCutSlider.setChangeListener(new PanelSliderListener(this, 5));
		this.preDelaySlider.setMin(0);
		this.preDelaySlider.setMax(100);
		this.preDelaySlider.setChangeListener(new PanelSliderListener(this, 6));
		this.lowShelfSlider.setMin(-48);
		this.lowShelfSlider.setMax(12);
		this.lowShelfSlider.setChangeListener(new PanelSliderListener(this, 7));
		this.highShelfSlider.setMin(-48);
		this.highShelfSlider.setMax(12);
		this.highShelfSlider.setChangeListener(new PanelSliderListener(this, 8));

		TextView roomSizeLabel = (TextView)layout.findViewById(R.id.reverb_room_size_title);
		TextView widthLabel = (TextView)layout.findViewById(R.id.reverb_width_title);
		TextView dampingLabel = (TextView)layout.findViewById(R.id.reverb_damping_title);
		TextView wetLevelLabel = (TextView)layout.findViewById(R.id.reverb_wet_level_title);
		TextView lowCutLabel = (TextView)layout.findViewById(R.id.reverb_low_cut_title);
		TextView highCutLabel = (TextView)layout.findViewById(R.id.reverb_high_cut_title);
		TextView preDelayLabel = (TextView)layout.findViewById(R.id.reverb_pre_delay_title);
		TextView lowShelfLabel = (TextView)layout.findViewById(R.id.reverb_low_shelf_title);
		TextView highShelfLabel = (TextView)layout.findViewById(R.id.reverb_high_shelf_title);

		roomSizeLabel.setText(host.getMessageLabel(this, labelRoomSizeKey));
		widthLabel.setText(host.getMessageLabel(this, labelWidthKey));
		dampingLabel.setText(host.getMessageLabel(this, labelDampingKey));
		wetLevelLabel.setText(host.getMessageLabel(this, labelWetLevelKey));
		lowCutLabel.setText(host.getMessageLabel(this, labelLowCutKey));
		highCutLabel.setText(host.getMessageLabel(this, labelHighCutKey));
		preDelayLabel.setText(host.getMessageLabel(this, labelPreDelayKey));
		lowShelfLabel.setText(host.getMessageLabel(this, labelLowShelfKey));
		highShelfLabel.setText(host.getMessageLabel(this, labelHighShelfKey));

		this.reverbVisualizer.setLocalizer(host);
		// Preset values are strings in the units setParams reads, with frequency entries in Hz;
		// for example, 960 maps to low cut step 189 and 6016 to step 230.
		HashMap firstPreset = new HashMap();
		firstPreset.put(keyRoomSize, "70");
		firstPreset.put(keyDamping, "40");
		firstPreset.put(keyWidth, "40");
		firstPreset.put(keyPreDelay, "85");
		firstPreset.put(keyLowCut, "15488");
		firstPreset.put(keyHighCut, "300");
		firstPreset.put(keyWetLevel, "100");
		firstPreset.put(keyLowShelfGain, "-6");
		firstPreset.put(keyHighShelfGain, "-4");

		HashMap secondPreset = new HashMap();
		secondPreset.put(keyRoomSize, "35");
		secondPreset.put(keyDamping, "15");
		secondPreset.put(keyWidth, "40");
		secondPreset.put(keyPreDelay, "30");
		secondPreset.put(keyLowCut, "6528");
		secondPreset.put(keyHighCut, "224");
		secondPreset.put(keyWetLevel, "0");
		secondPreset.put(keyLowShelfGain, "-2");
		secondPreset.put(keyHighShelfGain, "-7");

		HashMap thirdPreset = new HashMap();
		thirdPreset.put(keyRoomSize, "46");
		thirdPreset.put(keyDamping, "50");
		thirdPreset.put(keyWidth, "100");
		thirdPreset.put(keyPreDelay, "50");
		thirdPreset.put(keyLowCut, "960");
		thirdPreset.put(keyHighCut, "384");
		thirdPreset.put(keyWetLevel, "80");
		thirdPreset.put(keyLowShelfGain, "-36");
		thirdPreset.put(keyHighShelfGain, "6");

		HashMap fourthPreset = new HashMap();
		fourthPreset.put(keyRoomSize, "60");
		fourthPreset.put(keyDamping, "50");
		fourthPreset.put(keyWidth, "30");
		fourthPreset.put(keyPreDelay, "96");
		fourthPreset.put(keyLowCut, "6016");
		fourthPreset.put(keyHighCut, "552");
		fourthPreset.put(keyWetLevel, "50");
		fourthPreset.put(keyLowShelfGain, "-6");
		fourthPreset.put(keyHighShelfGain, "-6");

		HashMap fifthPreset = new HashMap();
		fifthPreset.put(keyRoomSize, "30");
		fifthPreset.put(keyDamping, "5");
		fifthPreset.put(keyWidth, "60");
		fifthPreset.put(keyPreDelay, "100");
		fifthPreset.put(keyLowCut, "6016");
		fifthPreset.put(keyHighCut, "400");
		fifthPreset.put(keyWetLevel, "80");
		fifthPreset.put(keyLowShelfGain, "-2");
		fifthPreset.put(keyHighShelfGain, "-8");

		// Presets are keyed by their localized footer labels, so their names follow the active
		// localization; if two labels were identical, the later put would replace the earlier
		// preset.
		this.presets = new HashMap();
		this.presets.put(this.host.getFooterLabel(this, presetKeyOne), firstPreset);
		this.presets.put(this.host.getFooterLabel(this, presetKeyTwo), secondPreset);
		this.presets.put(this.host.getFooterLabel(this, presetKeyThree), thirdPreset);
		this.presets.put(this.host.getFooterLabel(this, presetKeyFive), fifthPreset);
		this.presets.put(this.host.getFooterLabel(this, presetKeyFour), fourthPreset);

		// These starting panel values match the first preset except for room size, 100 instead of
		// 70, and damping, 80 instead of 40.
		HashMap defaultValues = new HashMap();
		defaultValues.put(keyRoomSize, "100");
		defaultValues.put(keyDamping, "80");
		defaultValues.put(keyWidth, "40");
		defaultValues.put(keyPreDelay, "85");
		defaultValues.put(keyLowCut, "15488");
		defaultValues.put(keyHighCut, "300");
		defaultValues.put(keyWetLevel, "100");
		defaultValues.put(keyLowShelfGain, "-6");
		defaultValues.put(keyHighShelfGain, "-4");
		// Passing them through setParams puts the low cut slider at step 304 and the high cut
		// slider at step 70.
		this.setParams(defaultValues);
	}

	/**
	 * Package-private static accessors give other classes in this package access to this module's
	 * private fields and keys.
	 */
	static LocalizationManager getHost(ReverbModule module) {
		return module.host;
	}

	static ReverbVisualizer getVisualizer(ReverbModule module) {
		return module.reverbVisualizer;
	}

	static TextView getWetLevelText(ReverbModule module) {
		return module.wetLevelText;
	}

	static TextView getRoomSizeText(ReverbModule module) {
		return module.roomSizeText;
	}

	static TextView getLowShelfText(ReverbModule module) {
		return module.lowShelfText;
	}

	static TextView getHighCutText(ReverbModule module) {
		return module.highCutText;
	}

	static TextView getLowCutText(ReverbModule module) {
		return module.lowCutText;
	}

	static TextView getWidthText(ReverbModule module) {
		return module.widthText;
	}

	static TextView getDampingText(ReverbModule module) {
		return module.dampingText;
	}

	static TextView getPreDelayText(ReverbModule module) {
		return module.preDelayText;
	}

	static TextView getHighShelfText(ReverbModule module) {
		return module.highShelfText;
	}

	/**
	 * Hands out the live paramStore map, whereas getDefaultParams2 returns a copy.
	 */
	static HashMap getParamStore(ReverbModule module) {
		return module.paramStore;
	}

	static String getKeyRoomSize() {
		return keyRoomSize;
	}

	static String getKeyWidth() {
		return keyWidth;
	}

	static String getKeyDamping() {
		return keyDamping;
	}

	static String getKeyWetLevel() {
		return keyWetLevel;
	}

	static String getKeyLowCut() {
		return keyLowCut;
	}

	static String getKeyHighCut() {
		return keyHighCut;
	}

	static String getKeyPreDelay() {
		return keyPreDelay;
	}

	static String getKeyLowShelfGain() {
		return keyLowShelfGain;
	}

	static String getKeyHighShelfGain() {
		return keyHighShelfGain;
	}
}
