/*
 * Holds the texts and tip items of one chosen language file and answers lookups for the app's
 * modules. The constructor picks the saved language, or else the first listed one whose locale
 * string equals the device locale, loads it and stores the choice; setLanguage empties every map
 * and loads another. loadLanguageFile parses the JSON into commonStrings, into eight section maps
 * keyed by module localization name, and into imageEntries. Lookups prefer loaded text and fall
 * back on the module's own defaults; images come from a folder beside the language file or from
 * assets, else from the module's resources.
 */
package app.audio;

import strings.StringDecoder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalizationManager implements Serializable {

    /**
     * Plain key-to-text map read by getString and its aliases; filled from the language file's
     * first top-level object, or replaced by a copy of defaultStrings when the language has status
     * 3.
     */
    private Map commonStrings = new HashMap();
    /**
     * Built-in texts for the DEFAULT_TEXT_KEY constants, filled in the constructor; they reach
     * lookups only by being copied into commonStrings for a status 3 language.
     */
    private HashMap defaultStrings = new HashMap();
    /**
     * This and the next seven maps each hold one section: a module localization name mapped to a
     * Map of key to text, as read from that module's object in the file; lookupLocalized consults
     * exactly one of them per call.
     */
    private HashMap messageLabels = new HashMap();
    private HashMap menuLabels = new HashMap();
    private HashMap dialogLabels = new HashMap();
    private HashMap buttonLabels = new HashMap();
    private HashMap errorLabels = new HashMap();
    private HashMap hintLabels = new HashMap();
    private HashMap headerLabels = new HashMap();
    private HashMap footerLabels = new HashMap();
    /**
     * Module localization name mapped to the CategoryItem list parsed from that module's
     * IMAGE_ENTRIES_KEY array; only non-empty lists are stored.
     */
    private HashMap imageEntries = new HashMap();
    private LanguageFile currentLanguage = null;
    /**
     * Directory scanned by listLanguages, taken from storage once in the constructor.
     */
    private String langDirectory;
    private final String codeKey = StringDecoder.decode(new byte[]{});
    private final String nameKey = StringDecoder.decode(new byte[]{});
    private final String versionKey = StringDecoder.decode(new byte[]{});
    // Keys of the built-in default strings
    public static final String DEFAULT_TEXT_KEY_1 = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_TEXT_KEY_2 = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_TEXT_KEY_3 = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_TEXT_KEY_4 = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_TEXT_KEY_5 = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_TEXT_KEY_6 = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_TEXT_KEY_7 = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_TEXT_KEY_8 = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_TEXT_KEY_9 = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_TEXT_KEY_10 = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_TEXT_KEY_11 = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_TEXT_KEY_12 = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_TEXT_KEY_13 = StringDecoder.decode(new byte[]{});
    public static final String DEFAULT_TEXT_KEY_14 = StringDecoder.decode(new byte[]{});
    // Section names inside a module's localization block
    public static final String MESSAGE_SECTION = StringDecoder.decode(new byte[]{});
    public static final String BUTTON_SECTION = StringDecoder.decode(new byte[]{});
    public static final String ERROR_SECTION = StringDecoder.decode(new byte[]{});
    public static final String MENU_SECTION = StringDecoder.decode(new byte[]{});
    public static final String DIALOG_SECTION = StringDecoder.decode(new byte[]{});
    public static final String HINT_SECTION = StringDecoder.decode(new byte[]{});
    public static final String HEADER_SECTION = StringDecoder.decode(new byte[]{});
    public static final String FOOTER_SECTION = StringDecoder.decode(new byte[]{});
    public static final String IMAGE_ENTRIES_KEY = StringDecoder.decode(new byte[]{});
    // The same section names as the modules' default string maps call them
    public static final String messageKey = MESSAGE_SECTION;
    public static final String MESSAGE_KEY = MESSAGE_SECTION;
    public static final String SECTION_MESSAGE = MESSAGE_SECTION;
    public static final String localizeKey = MESSAGE_SECTION;
    public static final String buttonKey = BUTTON_SECTION;
    public static final String errorKey = ERROR_SECTION;
    public static final String menuKey = MENU_SECTION;
    public static final String dialogKey = DIALOG_SECTION;
    public static final String DIALOG_KEY = DIALOG_SECTION;
    public static final String hintKey = HINT_SECTION;
    public static final String SECTION_HINT = HINT_SECTION;
    public static final String headerKey = HEADER_SECTION;
    public static final String HEADER_KEY = HEADER_SECTION;
    public static final String SECTION_HEADER = HEADER_SECTION;
    public static final String footerKey = FOOTER_SECTION;
    // The keys of the built-in default strings (units and labels) as their callers call them
    public static final String hertzUnitKey = DEFAULT_TEXT_KEY_1;
    public static final String BASE_UNIT = DEFAULT_TEXT_KEY_1;
    public static final String defaultKeyS = DEFAULT_TEXT_KEY_1;
    public static final String kilohertzUnitKey = DEFAULT_TEXT_KEY_2;
    public static final String THOUSANDS_UNIT = DEFAULT_TEXT_KEY_2;
    public static final String SAMPLE_RATE_UNIT = DEFAULT_TEXT_KEY_2;
    public static final String decibelUnitKey = DEFAULT_TEXT_KEY_3;
    public static final String GAIN_UNIT = DEFAULT_TEXT_KEY_3;
    public static final String bitrateUnitKey = DEFAULT_TEXT_KEY_4;
    public static final String BITRATE_UNIT = DEFAULT_TEXT_KEY_4;
    public static final String defaultKeyT = DEFAULT_TEXT_KEY_4;
    public static final String defaultKeyR = DEFAULT_TEXT_KEY_5;
    public static final String primaryUnitKey = DEFAULT_TEXT_KEY_6;
    public static final String secondaryUnitKey = DEFAULT_TEXT_KEY_7;
    public static final String levelUnitKey = DEFAULT_TEXT_KEY_8;
    public static final String widthUnitKey = DEFAULT_TEXT_KEY_9;
    public static final String bitrateLabelKey = DEFAULT_TEXT_KEY_10;
    public static final String frameSizeLabelKey = DEFAULT_TEXT_KEY_11;
    public static final String defaultKeyAB = DEFAULT_TEXT_KEY_12;
    public static final String defaultKeyAC = DEFAULT_TEXT_KEY_13;
    public static final String commonKey = DEFAULT_TEXT_KEY_14;

    /**
     * Needs the workspace manager's storage to exist already, since both the language directory
     * and the saved language come from it, and needs WorkspaceManager.getHostContext for the asset
     * reads in listLanguages and loadLanguageFile.
     */
    public LocalizationManager(WorkspaceManager workspaceManager) {
        langDirectory = workspaceManager.getStorage().getLanguageDirectory();
        defaultStrings.put(DEFAULT_TEXT_KEY_1, StringDecoder.decode(new byte[]{}));
        defaultStrings.put(DEFAULT_TEXT_KEY_2, StringDecoder.decode(new byte[]{}));
        defaultStrings.put(DEFAULT_TEXT_KEY_3, StringDecoder.decode(new byte[]{}));
        defaultStrings.put(DEFAULT_TEXT_KEY_4, StringDecoder.decode(new byte[]{}));
        defaultStrings.put(DEFAULT_TEXT_KEY_5, StringDecoder.decode(new byte[]{}));
        defaultStrings.put(DEFAULT_TEXT_KEY_6, StringDecoder.decode(new byte[]{}));
        defaultStrings.put(DEFAULT_TEXT_KEY_7, StringDecoder.decode(new byte[]{}));
        defaultStrings.put(DEFAULT_TEXT_KEY_8, StringDecoder.decode(new byte[]{}));
        defaultStrings.put(DEFAULT_TEXT_KEY_9, StringDecoder.decode(new byte[]{}));
        defaultStrings.put(DEFAULT_TEXT_KEY_10, StringDecoder.decode(new byte[]{}));
        defaultStrings.put(DEFAULT_TEXT_KEY_11, StringDecoder.decode(new byte[]{}));
        defaultStrings.put(DEFAULT_TEXT_KEY_12, StringDecoder.decode(new byte[]{}));
        defaultStrings.put(DEFAULT_TEXT_KEY_13, StringDecoder.decode(new byte[]{}));
        defaultStrings.put(DEFAULT_TEXT_KEY_14, StringDecoder.decode(new byte[]{}));

        // Both branches load the language and save it again, so storage holds the choice even when
        // it was just derived from the device locale; afterwards currentLanguage is never null.
        currentLanguage = workspaceManager.getStorage().getSavedLanguage();
        if (currentLanguage == null) {
            String userLocale = Locale.getDefault().toString();
            // listLanguages lists directory files before assets, so a file in the language
            // directory wins over an asset with the same locale; the first match ends the search.
            for (LanguageFile l : (List<LanguageFile>) listLanguages()) {
                if (LanguageFile.localeOf(l).toString().equals(userLocale)) {
                    currentLanguage = l;
                    break;
                }
            }
            // No language matches the device locale
            if (currentLanguage == null) {
                // Without a match a LanguageFile built from an empty path is used; what
                // loadLanguageFile then reads depends only on the status that LanguageFile
                // reports.
                currentLanguage = new LanguageFile("");
            }
            loadLanguageFile(currentLanguage);
            workspaceManager.getStorage().saveLanguage(currentLanguage);
        } else {
            loadLanguageFile(currentLanguage);
            workspaceManager.getStorage().saveLanguage(currentLanguage);
        }
    }

    /**
     * Returns the resource bitmap of the first item of the module with this id and a non-zero
     * resource id; an item with that id but resource id 0 does not end the search, and null comes
     * back when nothing matches.
     */
    private static Bitmap loadResourceBitmap(ItemizedModule m, String id) {
        for (CategoryItem ci : (List<CategoryItem>) m.getItems()) {
            if (ci.getId().equals(id) && ci.getDefaultImageResId() != 0) {
                return BitmapFactory.decodeResource(WorkspaceManager.getHostContext().getResources(), ci.getDefaultImageResId());
            }
        }
        return null;
    }

    /**
     * The module's defaults must hold the category section, or the lookup of def fails with
     * NullPointerException. A loaded text wins only when the loaded map has the module's name and
     * that name's section has the key; otherwise the default is returned, which is null when the
     * default section lacks the key too.
     */
    private static String lookupLocalized(LocalizedModule m, String key,
                                          String category, HashMap localized) {
        String def = (String) ((Map) m.getDefaultLocalizedStrings().get(category)).get(key);
        if (localized.containsKey(m.getLocalizationModuleName()) && ((Map) localized.get(m.getLocalizationModuleName())).containsKey(key)) {
            return (String) ((Map) localized.get(m.getLocalizationModuleName())).get(key);
        } else {
            return def;
        }
    }
    
    /**
     * Reads only commonStrings and gives null for an unknown key; unlike the module lookups there
     * is no fallback to defaults here.
     */
    public final String getString(String key) {
        return (String) commonStrings.get(key);
    }

    public final String getLabel(String key) {
        return getString(key);
    }

    public final String getCommonString(String key) {
        return getString(key);
    }

    public final String getLocalizedString(String key) {
        return getString(key);
    }

    public final String resolveString(String key) {
        return getString(key);
    }

    /**
     * Looks the key up in whichever section of the module's default strings holds it
     */
    public final String getText(LocalizedModule m, String key) {
        // The sections are tried in the fixed order of names, and the first one in the module's
        // defaults that holds the key decides which loaded map is consulted. A key present only in
        // the header section is found on the seventh step and read from headerLabels. A key that
        // appears in loaded labels but in none of the module's default sections gives null.
        Map sections = m.getDefaultLocalizedStrings();
        String[] names = {BUTTON_SECTION, MENU_SECTION, DIALOG_SECTION, HINT_SECTION, ERROR_SECTION, MESSAGE_SECTION, HEADER_SECTION, FOOTER_SECTION};
        HashMap[] localized = {buttonLabels, menuLabels, dialogLabels, hintLabels, errorLabels, messageLabels, headerLabels, footerLabels};
        for (int i = 0; i < names.length; i++) {
            Map section = (Map) sections.get(names[i]);
            if (section != null && section.containsKey(key)) {
                return lookupLocalized(m, key, names[i], localized[i]);
            }
        }
        return null;
    }

    public final String getString(LocalizedModule m, String key) {
        return getText(m, key);
    }

    public final String localize(LocalizedModule m, String key) {
        return getText(m, key);
    }

    public final String translate(LocalizedModule m, String key) {
        return getText(m, key);
    }

    public final String getLocalizedString(LocalizedModule m, String key) {
        return getText(m, key);
    }

    public final String getLocalizedText(LocalizedModule m, String key) {
        return getText(m, key);
    }

    /**
     * Returns the hint-section text of the key, with the same fallback as getHintLabel.
     */
    public final String getDropdownList(LocalizedModule m, String key) {
        return getHintLabel(m, key);
    }

    /**
     * Adds to the current maps without emptying them; setLanguage does the emptying. The switch
     * uses status minus one: status 1 reads a file by path, status 2 reads an asset under lang/,
     * status 3 copies the built-in defaults and skips parsing, and any other status leaves bytes
     * null and returns.
     */
    private void loadLanguageFile(LanguageFile languageFile) {
        byte[] bytes = null;
        switch (languageFile.getStatus() - 1) {
            case 0:
                // A file that was missing when the LanguageFile was made has no path
                if (LanguageFile.pathOf(languageFile) == null) {
                    break;
                }
                try {
                    RandomAccessFile file = new RandomAccessFile(LanguageFile.pathOf(languageFile), "r");
                    try {
                        // The whole file is read at once, its length cast to int.
                        bytes = new byte[(int) file.length()];
                        file.readFully(bytes);
                    } finally {
                        file.close();
                    }
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // The asset is looked up by the LanguageFile's path inside the lang asset
                    // folder, the same folder listLanguages lists.
                    InputStream stream = WorkspaceManager.getHostContext().getAssets().open("lang/" + LanguageFile.pathOf(languageFile));
                    try {
                        bytes = new byte[stream.available()];
                        stream.read(bytes);
                    } finally {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                commonStrings = new HashMap(defaultStrings);
                return;
        }
        // A failed read or a skipped case leaves every map as it was.
        if (bytes == null) {
            return;
        }
        try {
            // Text is decoded as UTF-8; an encoding failure is an IOException and lands in the
            // catch below.
            JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
            json.optString(codeKey);
            json.optString(nameKey);
            json.optString(versionKey);
            // Every name and value of this top-level object is copied into commonStrings,
            // replacing any earlier value of the same name.
            JSONObject sett = json.optJSONObject(StringDecoder.decode(new byte[]{}));
            if (sett != null) {
                JSONArray namesArray = sett.names();
                for (int i = 0; namesArray != null && i < namesArray.length(); i++) {
                    commonStrings.put(namesArray.getString(i), sett.getString(namesArray.getString(i)));
                }
            }
            // In the second top-level object each name is a module localization name; its object
            // holds either IMAGE_ENTRIES_KEY with an array of item objects, or section names whose
            // objects map keys to texts.
            sett = json.optJSONObject(StringDecoder.decode(new byte[]{}));
            if (sett != null) {
                JSONArray categoriesArray = sett.names();
                for (int i = 0; i < categoriesArray.length(); i++) {
                    String category = (String) categoriesArray.get(i);
                    JSONArray entriesType = sett.getJSONObject(category).names();
                    for (int j = 0; j < entriesType.length(); j++) {
                        if (entriesType.get(j).equals(IMAGE_ENTRIES_KEY)) {
                            ArrayList list = new ArrayList();
                            JSONArray entriesArray = sett.getJSONObject(category).optJSONArray(IMAGE_ENTRIES_KEY);
                            if (entriesArray != null) {
                                for (int k = 0; k < entriesArray.length(); k++) {
                                    JSONObject entryObject;
                                    // Each item is built from three string fields with resource id
                                    // 0; an entry that is not an object or lacks a field is
                                    // dropped alone, and the rest of the array is still read.
                                    try {
                                        entryObject = entriesArray.getJSONObject(k);
                                        list.add(new CategoryItem(entryObject.getString(StringDecoder.decode(new byte[]{})),
                                                entryObject.getString(StringDecoder.decode(new byte[]{})),
                                                entryObject.getString(StringDecoder.decode(new byte[]{})), 0));
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                            // Storing only non-empty lists lets findImageEntry fall back to the
                            // module's own items when no entry of the array could be read.
                            if (!list.isEmpty()) {
                                imageEntries.put(category, list);
                            }
                        } else {
                            // A section object with no names is not stored, and a section name
                            // that matches none of the eight constants is read but kept nowhere; a
                            // stored section replaces any earlier one of the same module in that
                            // map.
                            JSONArray namesArray = sett.getJSONObject(category).getJSONObject((String) entriesType.get(j)).names();
                            HashMap section = new HashMap();
                            if (namesArray != null) {
                                for (int k = 0; k < namesArray.length(); k++) {
                                    section.put((String) namesArray.get(k), sett.getJSONObject(category).getJSONObject((String) entriesType.get(j)).getString((String) namesArray.get(k)));
                                }
                                if (entriesType.get(j).equals(BUTTON_SECTION)) {
                                    buttonLabels.put(category, section);
                                } else if (entriesType.get(j).equals(MENU_SECTION)) {
                                    menuLabels.put(category, section);
                                } else if (entriesType.get(j).equals(DIALOG_SECTION)) {
                                    dialogLabels.put(category, section);
                                } else if (entriesType.get(j).equals(HINT_SECTION)) {
                                    hintLabels.put(category, section);
                                } else if (entriesType.get(j).equals(ERROR_SECTION)) {
                                    errorLabels.put(category, section);
                                } else if (entriesType.get(j).equals(MESSAGE_SECTION)) {
                                    messageLabels.put(category, section);
                                } else if (entriesType.get(j).equals(HEADER_SECTION)) {
                                    headerLabels.put(category, section);
                                } else if (entriesType.get(j).equals(FOOTER_SECTION)) {
                                    footerLabels.put(category, section);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // A JSONException, for instance from a value that is not an object where one is read,
            // stops parsing at that point; whatever was stored before it stays.
            e.printStackTrace();
        }
    }

    /**
     * Looks only in the button section, with lookupLocalized's fallback to the module default;
     * getText instead finds the section by itself.
     */
    public final String getButtonLabel(LocalizedModule m, String key) {
        return lookupLocalized(m, key, BUTTON_SECTION, buttonLabels);
    }

    public final String getMenuLabel(LocalizedModule m, String key) {
        return lookupLocalized(m, key, MENU_SECTION, menuLabels);
    }

    public final LanguageFile getCurrentLanguage() {
        return currentLanguage;
    }

    public final String getHintLabel(LocalizedModule m, String key) {
        return lookupLocalized(m, key, HINT_SECTION, hintLabels);
    }

    /**
     * Lists regular files of the language directory whatever their names, then asset entries of
     * the lang folder ending in .json in any letter case; from both sources a LanguageFile with
     * status 3 is left out. An asset listing error is logged and the directory results are still
     * returned.
     */
    public final ArrayList listLanguages() {
        ArrayList list = new ArrayList();
        File d = new File(langDirectory);
        if (d.exists() && d.isDirectory() && d.canRead()) {
            for (File f : d.listFiles()) {
                if (f.isFile()) {
                    LanguageFile l = new LanguageFile(f.getPath());
                    if (l.getStatus() != 3) {
                        list.add(l);
                    }
                }
            }
        }
        try {
            for (String entry : WorkspaceManager.getHostContext().getAssets().list("lang")) {
                if (entry.toLowerCase().endsWith(".json")) {
                    LanguageFile l = new LanguageFile(WorkspaceManager.getHostContext().getAssets(), entry);
                    if (l.getStatus() != 3) {
                        list.add(l);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    public final String getHeaderLabel(LocalizedModule m, String key) {
        return lookupLocalized(m, key, HEADER_SECTION, headerLabels);
    }

    public final String getFooterLabel(LocalizedModule m, String key) {
        return lookupLocalized(m, key, FOOTER_SECTION, footerLabels);
    }

    public final String getDialogLabel(LocalizedModule m, String key) {
        return lookupLocalized(m, key, DIALOG_SECTION, dialogLabels);
    }

    public final String getMessageLabel(LocalizedModule m, String key) {
        return lookupLocalized(m, key, MESSAGE_SECTION, messageLabels);
    }

    /**
     * Items parsed from the language file are searched before the module's own items, so a loaded
     * item with the same id hides the built-in one; null when neither list has the id.
     */
    public final CategoryItem findImageEntry(ItemizedModule m, String id) {
        List<CategoryItem> list = (List) imageEntries.get(m.getLocalizationModuleName());
        if (list != null) {
            for (CategoryItem ci : list) {
                if (ci.getId().equals(id)) {
                    return ci;
                }
            }
        }
        list = m.getItems();
        if (list != null) {
            for (CategoryItem ci : list) {
                if (ci.getId().equals(id)) {
                    return ci;
                }
            }
        }
        return null;
    }

    /**
     * Returns null unless findImageEntry knows the id. For status 1 the PNG is looked for in a
     * folder named after the locale beside the language file: with the file /d/de.json, locale de,
     * module name Mixer and id tip1 the path is /d/de/Mixertip1.png. For status 2 the same name is
     * opened under lang/ plus the locale in assets. A missing piece, an IOException, or status 3
     * falls through to loadResourceBitmap; other statuses return null.
     */
    public final Bitmap loadImage(ItemizedModule m, String id) {
        if (findImageEntry(m, id) == null) {
            return null;
        }
        switch (LanguageFile.statusOf(currentLanguage) - 1) {
            case 0: {
                File langFile = new File(LanguageFile.pathOf(currentLanguage));
                if (!langFile.isFile() || !langFile.canRead()) {
                    break;
                }
                File locWsPath = new File(new StringBuilder().append(langFile.getParent()).append("/").append(LanguageFile.localeOf(currentLanguage).toString()).toString());
                if (!locWsPath.exists() || !locWsPath.isDirectory() || !locWsPath.canRead()) {
                    break;
                }
                File mp = new File(new StringBuilder().append(locWsPath.getPath()).append("/").append(m.getLocalizationModuleName()).append("")
                    .append(id).append(".png").toString());
                if (!mp.exists() || !mp.isFile() || !mp.canRead()) {
                    break;
                }
                return BitmapFactory.decodeFile(mp.getPath());
            }
            case 1:
                try {
                    InputStream stream = WorkspaceManager.getHostContext().getAssets().open(new StringBuilder().append("lang/")
                        .append(currentLanguage.getLocale().toString()).append("/").append(m.getLocalizationModuleName())
                        .append("").append(id).append(".png").toString());
                    // A successfully opened asset returns whatever decodeStream gives, so an asset
                    // that does not decode yields null without the resource fallback.
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    return bitmap;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            case 2:
                break;
            default:
                return null;
        }
        return loadResourceBitmap(m, id);
    }

    public final String getErrorLabel(LocalizedModule m, String key) {
        return lookupLocalized(m, key, ERROR_SECTION, errorLabels);
    }

    /**
     * Every map is emptied first so no text of the previous language survives; the choice is not
     * written to storage here, as only the constructor of this class saves it.
     */
    public final void setLanguage(LanguageFile languageFile) {
        currentLanguage = languageFile;
        commonStrings = new HashMap();
        messageLabels.clear();
        menuLabels.clear();
        dialogLabels.clear();
        buttonLabels.clear();
        errorLabels.clear();
        hintLabels.clear();
        headerLabels.clear();
        footerLabels.clear();
        imageEntries.clear();
        loadLanguageFile(languageFile);
    }

    public final void loadLanguage(LanguageFile languageFile) {
        setLanguage(languageFile);
    }

    public final CategoryItem getItem(ItemizedModule m, String id) {
        return findImageEntry(m, id);
    }

    public final Bitmap getImage(ItemizedModule m, String id) {
        return loadImage(m, id);
    }

    static {
        StringDecoder.decode(new byte[]{});
    }
}
