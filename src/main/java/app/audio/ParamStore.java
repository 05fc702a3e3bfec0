/*
 * Keeps per-module parameter values and named presets in memory and stores them as a JSON settings
 * file in the app's files directory, together with the chosen language file. Both maps are keyed
 * by module name. params holds a map of key to String or List of String for each module, and
 * presets holds a map of preset name to key-value map. reload rebuilds everything from the file
 * and runs at construction, while save writes the maps back to that file or to a content URI.
 * Reads fall back to a module's default parameters, writes create empty per-module maps on demand,
 * and the short methods near the end delegate to these.
 */
package app.audio;

import app.audio3.AudioDecoder;
import android.content.Context;
import android.net.Uri;

import strings.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ru.syleno.audio.audioeditor.R;

public final class ParamStore implements Serializable {

   /**
    * Set by reload to the same path that getSettingsFilePath builds and save(null) writes.
    */
   private File settingsFile;
   private LanguageFile languageSettings;
   /**
    * Module name to a map from key to String or List of String; a module's entry may be the very
    * map its getDefaultParams returned.
    */
   private HashMap params;
   /**
    * Module name to a map from preset name to a key-value map.
    */
   private HashMap presets;
   private Context context;
   private final String dataDirName = StringDecoder.ds(new byte[]{});
   private final String settingsFileName = StringDecoder.ds(new byte[]{});
   private final String[] labels;


   public ParamStore(Context context) {
      HashMap paramMap = new HashMap();
      this.params = paramMap;
      HashMap presetMap = new HashMap();
      this.presets = presetMap;
      String[] labelArray = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
      this.labels = labelArray;
      this.context = context;
      // Loading in the constructor fills the maps and the language before any getter runs.
      this.reload();
   }

   public final String getSettingsFilePath() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.context.getFilesDir().getPath());
      builder.append("/");
      builder.append(this.settingsFileName);
      return builder.toString();
   }

   public final LanguageFile getLanguageSettings() {
      return this.languageSettings;
   }

   public final String getDataDirPath() {
      return this.context.getFilesDir().getPath() + "/" + this.dataDirName;
   }

   /**
    * The array itself is returned, so a caller writing into it changes what later callers see.
    */
   public final String[] getLabels() {
      return this.labels;
   }

   public final void reload() {
      // Clearing first means a missing or unreadable file leaves the store empty, and a parse
      // error partway keeps only the modules read before it.
      this.params.clear();
      this.presets.clear();
      this.languageSettings = null;
      this.settingsFile = new File(this.context.getFilesDir().getPath() + "/" + this.settingsFileName);
      File dataDir = new File(this.context.getFilesDir().getPath() + "/" + this.dataDirName);
      // mkdir creates only the last directory level, and a failure is not reported.
      if(!dataDir.exists()) {
         dataDir.mkdir();
      }

      if(this.settingsFile.exists() && this.settingsFile.canRead()) {
         try {
            FileInputStream stream = new FileInputStream(this.settingsFile);
            // The buffer is sized from the file length, so the whole file is read into one array
            // before parsing.
            byte[] content = new byte[(int)this.settingsFile.length()];
            stream.read(content);
            String text = new String(content, StringDecoder.ds(new byte[]{}));
            JSONObject root = new JSONObject(text);
            // optString does not throw for a missing key, so a missing or unrecognised lang_type
            // matches no branch below and the language stays null.
            String langType = root.optString("lang_type");
            String langFile = root.optString("lang_file");
            if(langType.equals("local_file")) {
               this.languageSettings = new LanguageFile(langFile);
            } else if(langType.equals("asset")) {
               this.languageSettings = new LanguageFile(this.context.getAssets(), langFile);
            } else if(langType.equals("default")) {
               this.languageSettings = new LanguageFile("");
            }

            // The modules object is required: getJSONObject throws when it is absent, and the
            // catch below then leaves params and presets empty.
            JSONObject modules = root.getJSONObject(StringDecoder.ds(new byte[]{}));
            Iterator moduleNames = modules.keys();

            while(moduleNames.hasNext()) {
               String moduleName = (String)moduleNames.next();
               JSONObject paramsJson = modules.getJSONObject(moduleName).getJSONObject(StringDecoder.ds(new byte[]{}));
               JSONObject presetsJson = modules.getJSONObject(moduleName).optJSONObject(StringDecoder.ds(new byte[]{}));
               Iterator paramKeys = paramsJson.keys();
               HashMap paramMap = new HashMap();

               while(paramKeys.hasNext()) {
                  String key = (String)paramKeys.next();
                  // Only string and array values are kept. Numbers, booleans and nested objects
                  // are skipped, and array items are read as strings.
                  Object value = paramsJson.get(key);
                  if(value instanceof String) {
                     paramMap.put(key, paramsJson.getString(key));
                  } else if(value instanceof JSONArray) {
                     JSONArray array = (JSONArray)value;
                     ArrayList list = new ArrayList();

                     for(int index = 0; index < array.length(); ++index) {
                        list.add(array.getString(index));
                     }

                     paramMap.put(key, list);
                  }
               }

               // Each module in the file gets a params entry even when it has no values.
               this.params.put(moduleName, paramMap);
               HashMap presetMap = new HashMap();

               // the presets object is optional in the settings file
               if(presetsJson != null) {
                  Iterator presetNames = presetsJson.keys();

                  while(presetNames.hasNext()) {
                     String presetName = (String)presetNames.next();
                     HashMap preset = new HashMap();

                     for(Iterator presetKeys = presetsJson.getJSONObject(presetName).keys(); presetKeys.hasNext(); ) {
                        String presetKey = (String)presetKeys.next();
                        preset.put(presetKey, presetsJson.getJSONObject(presetName).getString(presetKey));
                     }

                     presetMap.put(presetName, preset);
                  }
               }

               // A module without presets still gets an empty preset map, so getPresetNames
               // returns an empty set for it rather than null.
               this.presets.put(moduleName, presetMap);
            }
         } catch (FileNotFoundException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Returns null both when the module has no preset map and when it lacks the named preset; a
    * found preset is the stored map itself.
    */
   public final Map getPreset(ConfigurableModule module, String presetName) {
      String moduleName = module.getModuleName();
      Map preset;
      if(this.presets.containsKey(moduleName)) {
         Map modulePresets = (Map)this.presets.get(moduleName);
         preset = (Map)modulePresets.get(presetName);
      } else {
         preset = null;
      }

      return preset;
   }

   /**
    * The result is the HashMap key view, so removing from it removes presets; it is null when the
    * module has no preset map.
    */
   public final Set getPresetNames(ConfigurableModule module) {
      String moduleName = module.getModuleName();
      Set names;
      if(this.presets.containsKey(moduleName)) {
         Map modulePresets = (Map)this.presets.get(moduleName);
         names = modulePresets.keySet();
      } else {
         names = null;
      }

      return names;
   }

   /**
    * For a known module a stored value wins over the default, and a value that is not a String,
    * such as a list, yields null.
    */
   public final String getStringParam(ConfigurableModule module, String key) {
      String moduleName = module.getModuleName();
      if(this.params.containsKey(moduleName)) {
         Object value = ((Map)this.params.get(moduleName)).get(key);
         if(value == null) {
            value = module.getDefaultParams().get(key);
         }

         if(value instanceof String) {
            return (String)value;
         }

         return null;
      }

      // An unknown module is registered here with the map its getDefaultParams returns, so later
      // putParam calls write into that map.
      this.params.put(moduleName, module.getDefaultParams());
      return (String)((Map)this.params.get(moduleName)).get(key);
   }

   public final List getListParam(ConfigurableModule module, String key) {
      // getParams stores the module's defaults when it has no parameters yet
      Map moduleParams = getParams(module);
      Object value = moduleParams.get(key);
      if(value == null) {
         Object defaults = module.getDefaultParams();
         value = ((Map)defaults).get(key);
      }

      boolean isList = value instanceof List;
      if(isList) {
         return (List)value;
      }

      return null;
   }

   /**
    * Reading registers the module's defaults on first use, so the returned map is the one putParam
    * later updates.
    */
   public final Map getParams(ConfigurableModule module) {
      String moduleName = module.getModuleName();
      boolean known = this.params.containsKey(moduleName);
      if(!known) {
         Map defaults = module.getDefaultParams();
         this.params.put(moduleName, defaults);
      }

      return (Map)this.params.get(moduleName);
   }

   /**
    * Only adds an empty preset map for an unknown module and leaves existing presets alone.
    */
   public final void ensurePresets(ConfigurableModule module) {
      String moduleName = module.getModuleName();
      boolean known = this.presets.containsKey(moduleName);
      if(!known) {
         HashMap modulePresets = new HashMap();
         this.presets.put(moduleName, modulePresets);
      }

      Map modulePresets = (Map)this.presets.get(moduleName);
   }

   public final void putPreset(ConfigurableModule module, String presetName, Map preset) {
      String moduleName = module.getModuleName();
      boolean known = this.presets.containsKey(moduleName);
      if(!known) {
         HashMap modulePresets = new HashMap();
         this.presets.put(moduleName, modulePresets);
      }

      // save walks only the params map, so an entry is created here to make sure the module's
      // presets are written out.
      known = this.params.containsKey(moduleName);
      if(!known) {
         HashMap moduleParams = new HashMap();
         this.params.put(moduleName, moduleParams);
      }

      Map modulePresets = (Map)this.presets.get(moduleName);
      // The preset map is stored as given, so later changes the caller makes to it show up in the
      // store.
      modulePresets.put(presetName, preset);
   }

   /**
    * Any value is accepted, but save and reload keep only String and List values.
    */
   public final void putParam(ConfigurableModule module, String key, Object value) {
      String moduleName = module.getModuleName();
      boolean known = this.params.containsKey(moduleName);
      if(!known) {
         HashMap moduleParams = new HashMap();
         this.params.put(moduleName, moduleParams);
      }

      Map moduleParams = (Map)this.params.get(moduleName);
      moduleParams.put(key, value);
   }

   /**
    * Drops both the values and the presets of the module; an unknown name is ignored.
    */
   public final void removeModule(String moduleName) {
      boolean known = this.params.containsKey(moduleName);
      if(known) {
         this.params.remove(moduleName);
      }

      known = this.presets.containsKey(moduleName);
      if(known) {
         this.presets.remove(moduleName);
      }
   }

   /**
    * Does nothing when the module or the preset is missing.
    */
   public final void removePreset(ConfigurableModule module, String presetName) {
      String moduleName = module.getModuleName();
      boolean known = this.presets.containsKey(moduleName);
      if(known) {
         Map modulePresets = (Map)this.presets.get(moduleName);
         known = modulePresets.containsKey(presetName);
         if(known) {
            modulePresets = (Map)this.presets.get(moduleName);
            modulePresets.remove(presetName);
         }
      }

   }

   /**
    * Writes the language choice and every module in params, with its presets. With a null uri it
    * overwrites the settings file; otherwise it writes to that URI through the content resolver.
    */
   public final void save(Uri uri) {
      JSONObject root = new JSONObject();

      try {
         root.put(StringDecoder.ds(new byte[]{}), this.context.getString(R.string.app_name));
         root.put(StringDecoder.ds(new byte[]{}), 26);
         LanguageFile language = this.languageSettings;
         if(language != null) {
            root.put("lang_file", language.getPath());
            // Statuses 1, 2 and 3 map to local_file, asset and default; status 2 gives index 1 and
            // "asset". Any other status writes lang_file with no lang_type, which reload reads as
            // no language.
            int langKind = this.languageSettings.getStatus() - 1;
            switch(langKind) {
            case 0:
               root.put("lang_type", "local_file");
               break;
            case 1:
               root.put("lang_type", "asset");
               break;
            case 2:
               root.put("lang_type", "default");
               break;
            }
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      JSONObject modules = new JSONObject();
      // Modules that appear only in presets are not written.
      Iterator moduleNames = this.params.keySet().iterator();

      while(moduleNames.hasNext()) {
         String moduleName = (String)moduleNames.next();
         JSONObject moduleJson = new JSONObject();
         JSONObject paramsJson = new JSONObject();
         Iterator paramKeys = ((Map)this.params.get(moduleName)).keySet().iterator();

         try {
            while(paramKeys.hasNext()) {
               String key = (String)paramKeys.next();
               // Null keys, and values that are neither String nor List, are left out of the file.
               if(key != null) {
                  Object value = ((Map)this.params.get(moduleName)).get(key);
                  if(value instanceof String) {
                     paramsJson.put(key, ((Map)this.params.get(moduleName)).get(key));
                  } else if(value instanceof List) {
                     JSONArray array = new JSONArray();
                     List list = (List)value;

                     for(int index = 0; index < list.size(); ++index) {
                        array.put(index, list.get(index));
                     }

                     paramsJson.put(key, array);
                  }
               }
            }

            moduleJson.put(StringDecoder.ds(new byte[]{}), paramsJson);
            JSONObject presetsJson;
            // A module with no preset map still gets an empty presets object.
            if(this.presets.containsKey(moduleName)) {
               presetsJson = new JSONObject();
               Iterator presetNames = ((Map)this.presets.get(moduleName)).keySet().iterator();

               while(presetNames.hasNext()) {
                  String presetName = (String)presetNames.next();
                  JSONObject presetJson = new JSONObject();
                  Iterator presetKeys = ((Map)((Map)this.presets.get(moduleName)).get(presetName)).keySet().iterator();

                  while(presetKeys.hasNext()) {
                     String presetKey = (String)presetKeys.next();
                     Object presetValue = ((Map)((Map)this.presets.get(moduleName)).get(presetName)).get(presetKey);
                     presetJson.put(presetKey, presetValue);
                  }

                  presetsJson.put(presetName, presetJson);
               }
            } else {
               presetsJson = new JSONObject();
            }

            moduleJson.put(StringDecoder.ds(new byte[]{}), presetsJson);
            modules.put(moduleName, moduleJson);
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      try {
         root.put(StringDecoder.ds(new byte[]{}), modules);
         // The JSON is indented by two spaces and encoded as UTF-8.
         byte[] bytes = root.toString(2).getBytes("utf-8");
         if(uri == null) {
            String path = this.context.getFilesDir().getPath() + "/" + this.settingsFileName;
            // With false the file is overwritten rather than appended to, so the previous contents
            // are replaced.
            FileOutputStream fileStream = new FileOutputStream(path, false);
            fileStream.write(bytes);
            fileStream.flush();
            fileStream.close();
         } else {
            OutputStream uriStream = WorkspaceManager.getContentResolver().openOutputStream(uri);
            uriStream.write(bytes);
            uriStream.flush();
            uriStream.close();
         }
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   public final void setLanguageSettings(LanguageFile languageSettings) {
      this.languageSettings = languageSettings;
   }

   // The members under the names their callers use

   public final String getParam(ConfigurableModule module, String key) {
      return getStringParam(module, key);
   }

   public final String getSlotValue(ConfigurableModule module, String key) {
      return getStringParam(module, key);
   }

   public final List getParamList(ConfigurableModule module, String key) {
      return getListParam(module, key);
   }

   public final Map getSavedParams(ConfigurableModule module) {
      return getParams(module);
   }

   public final void setParam(ConfigurableModule module, String key, String value) {
      putParam(module, key, value);
   }

   public final void putValue(ConfigurableModule module, String key, String value) {
      putParam(module, key, value);
   }

   public final void setParamList(ConfigurableModule module, String key, List value) {
      putParam(module, key, value);
   }

   public final String getString(ConfigurableModule module, String key) {
      return getStringParam(module, key);
   }

   public final List getList(ConfigurableModule module, String key) {
      return getListParam(module, key);
   }

   public final void set(ConfigurableModule module, String key, Object value) {
      putParam(module, key, value);
   }

   public final Set getUserPresets(ConfigurableModule module) {
      return getPresetNames(module);
   }

   /**
    * Returns the decoder's shared array itself.
    */
   public final String[] getSupportedExtensions() {
      return AudioDecoder.EXTENSIONS;
   }

   public final String[] getExtensions() {
      return getSupportedExtensions();
   }

   public final String getLanguageDirectory() {
      return getDataDirPath();
   }

   public final LanguageFile getSavedLanguage() {
      return getLanguageSettings();
   }

   public final LanguageFile getCurrentLanguage() {
      return getLanguageSettings();
   }

   /**
    * Stores the language and at once writes the whole store to the settings file.
    */
   public final void saveLanguage(LanguageFile language) {
      setLanguageSettings(language);
      save(null);
   }

   public final String getConfigPath() {
      return getSettingsFilePath();
   }

   public final void load() {
      reload();
   }

   /**
    * Registering only ensures the module has a preset map; its parameters are still filled in
    * lazily.
    */
   public final void registerConfigurable(ConfigurableModule module) {
      ensurePresets(module);
   }

   public final void setLanguage(LanguageFile language) {
      setLanguageSettings(language);
   }

   /**
    * The listener of the store; the activity detaches it while it is stopped
    */
   private transient Object listener;

   /**
    * The field is transient, so the listener is not part of the serialized store.
    */
   public final void setListener(Object listener) {
      this.listener = listener;
   }
}
