/*
 * Shows one line of text whose first label comes from the workspace localizer under a header key,
 * and setMessage replaces it later. As a localizable module it supplies default strings: a header
 * section holding that same key, built once and cached in a static map shared by all instances.
 * The key is decoded in the static initializer, so it is ready before any constructor looks it up.
 */
package app.obneza;

import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.WorkspaceManager;


import android.widget.LinearLayout;
import android.widget.TextView;

import strings.StringDecoder;

import java.util.HashMap;
import java.util.Map;
import ru.syleno.audio.audioeditor.R;

public final class InfoPanel extends LinearLayout implements LocalizedModule {
   private static final String messageKey;
   private TextView messageView;
   private LinearLayout container;
   private LocalizationManager strings;
   private static HashMap localizedStrings;

   public InfoPanel(WorkspaceManager manager) {
      super(WorkspaceManager.getHostContext());
      this.strings = manager.getLocalizer();
      // The inflated layout becomes a full-size child of this panel instead of being inflated into
      // it directly.
      this.container = (LinearLayout)WorkspaceManager.inflateLayout(R.layout.info_panel);
      this.container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      this.messageView = (TextView)this.container.findViewById(R.id.info_panel_text);
      TextView view = this.messageView;
      LocalizationManager localization = this.strings;
      String key = messageKey;
      String label = localization.getHeaderLabel(this, key);
      view.setText(label);
      this.addView(this.container);
   }

   public final void setMessage(String message) {
      this.messageView.setText(message);
   }

   public final Map getDefaultLocalizedStrings() {
      // Built only on the first call; later calls and every other instance get the same cached
      // map.
      if (localizedStrings == null) {
         HashMap headers = new HashMap();
         String defaultMessage = StringDecoder.decode(new byte[]{});
         headers.put(messageKey, defaultMessage);
         (localizedStrings = new HashMap()).put(LocalizationManager.SECTION_HEADER, headers);
      }

      return localizedStrings;
   }

   public final String getLocalizationModuleName() {
      return StringDecoder.decode(new byte[]{});
   }

   static {
      byte[] encoded = new byte[]{};
      messageKey = StringDecoder.decode(encoded);
   }
}
