package app.audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import strings.StringDecoder;

/**
 * Keeps the tips: which were shown already and whether tips are shown at all. Its settings page
 * (CheckRowView) turns all tips off or has the shown ones shown again.
 */
public final class DrawerController implements PanelProvider, LocalizedModule, ConfigurableModule {

    private final WorkspaceManager host;

    /*
     * Parameter and localization keys of this module
     */
    private static final String keyDisabled = StringDecoder.decode(new byte[]{});

    private static final String keyShown = StringDecoder.decode(new byte[]{});

    private static final String keyTitle = StringDecoder.decode(new byte[]{});

    private static final String keyFirstCheck = StringDecoder.decode(new byte[]{});

    private static final String keySecondCheck = StringDecoder.decode(new byte[]{});

    private static HashMap localizedStrings = null;

    public DrawerController(WorkspaceManager host) {
        this.host = host;
    }

    static String getTitleKey() {
        return keyTitle;
    }

    static String getFirstCheckKey() {
        return keyFirstCheck;
    }

    static String getSecondCheckKey() {
        return keySecondCheck;
    }

    /**
     * @return whether the tips are turned off
     */
    public boolean isFirstChecked() {
        return "1".equals(host.getStorage().getParam(this, keyDisabled));
    }

    public void setFirstChecked(boolean disabled) {
        host.getStorage().setParam(this, keyDisabled, disabled ? "1" : "0");
        host.getStorage().save(null);
    }

    public void setTipsDisabled(boolean disabled) {
        setFirstChecked(disabled);
    }

    public boolean isDisabled() {
        return isFirstChecked();
    }

    /**
     * Forgets which tips were shown, so that each is shown again
     */
    public void applySecondCheck() {
        host.getStorage().setParamList(this, keyShown, new ArrayList());
        host.getStorage().save(null);
    }

    private List shownTips() {
        List shown = host.getStorage().getParamList(this, keyShown);
        return shown != null ? shown : new ArrayList();
    }

    /**
     * @return whether the tip of the given module was not shown yet
     */
    public boolean shouldShow(ItemizedModule module, String id) {
        return !shownTips().contains(module.getLocalizationModuleName() + "/" + id);
    }

    public void markShown(ItemizedModule module, String id) {
        List shown = new ArrayList(shownTips());
        shown.add(module.getLocalizationModuleName() + "/" + id);
        host.getStorage().setParamList(this, keyShown, shown);
        host.getStorage().save(null);
    }

    /**
     * Shows the given tip of the module, unless it was shown already or tips are off
     */
    public void open(ItemizedModule module, String id) {
        host.showImageChooser(module, Collections.singletonList(id));
    }

    /** {@inheritDoc}*/
    @Override
    public ToolPanel createView() {
        return new CheckRowView(this);
    }

    /** {@inheritDoc}*/
    @Override
    public Map getDefaultParams() {
        HashMap params = new HashMap();
        params.put(keyDisabled, "0");
        return params;
    }

    /** {@inheritDoc}*/
    @Override
    public void restoreDefaults() {
        host.getStorage().removeModule(getModuleName());
    }

    /** {@inheritDoc}*/
    @Override
    public String getModuleName() {
        return getLocalizationModuleName();
    }

    /** {@inheritDoc}*/
    @Override
    public Map getDefaultLocalizedStrings() {
        if (localizedStrings == null) {
            localizedStrings = new HashMap();
            HashMap messages = new HashMap();
            messages.put(keyTitle, StringDecoder.decode(new byte[]{}));
            HashMap menu = new HashMap();
            menu.put(keyFirstCheck, StringDecoder.decode(new byte[]{}));
            menu.put(keySecondCheck, StringDecoder.decode(new byte[]{}));
            localizedStrings.put(LocalizationManager.messageKey, messages);
            localizedStrings.put(LocalizationManager.menuKey, menu);
        }
        return localizedStrings;
    }

    /** {@inheritDoc}*/
    @Override
    public String getLocalizationModuleName() {
        return StringDecoder.decode(new byte[]{});
    }
}
