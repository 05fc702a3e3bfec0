/*
 * A status bar with a text line, a progress bar and two icon buttons. Callers set the text, the
 * progress and the positive button's listener and enabled state; setMode makes the panel visible
 * showing either the progress bar or the positive button, and hide takes it out of layout. The
 * negative button is set up but hidden at construction, and no method here shows it again.
 */
package app.obneza;

import app.audio.WorkspaceManager;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.syleno.audio.audioeditor.controls.std.Button;
import ru.syleno.audio.audioeditor.controls.std.MyProgressBar;
import ru.syleno.audio.audioeditor.R;

public final class MessagePanel extends LinearLayout {
   private TextView messageView;
   private MyProgressBar progressBar;
   private Button positiveButton;
   private Button negativeButton;

   public MessagePanel(WorkspaceManager manager) {
      super(WorkspaceManager.getHostContext());
      ((Activity)WorkspaceManager.getHostContext()).getLayoutInflater().inflate(R.layout.message_panel, this);
      this.progressBar = (MyProgressBar)this.findViewById(R.id.message_panel_progress);
      this.positiveButton = (Button)this.findViewById(R.id.message_panel_positive);
      this.positiveButton.setIconResource(R.drawable.message_positive_icon);
      this.positiveButton.setLayoutType(1);
      this.negativeButton = (Button)this.findViewById(R.id.message_panel_negative);
      this.negativeButton.setIconResource(R.drawable.message_negative_icon);
      this.negativeButton.setLayoutType(1);
      this.negativeButton.setVisibility(View.GONE);
      this.messageView = (TextView)this.findViewById(R.id.message_panel_text);
      // The progress bar starts reset before any setProgress call.
      this.progressBar.reset();
   }

   public final boolean isButtonEnabled() {
      return this.positiveButton.isEnabled();
   }

   /**
    * Only the positive button changes; the negative button keeps its own state.
    */
   public final void setButtonEnabled(boolean enabled) {
      this.positiveButton.setEnabled(enabled);
   }

   public final void setMessage(String message) {
      this.messageView.setText(message);
   }

   public final void setButtonListener(View.OnClickListener listener) {
      this.positiveButton.setOnClickListener(listener);
   }

   public final void setProgress(int progress) {
      this.progressBar.setProgress(progress);
   }

   /** Shows the panel; mode 0 shows the progress bar in place of the button, any other mode the button. */
   public final void setMode(int mode) {
      this.progressBar.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
      this.positiveButton.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
      this.setVisibility(View.VISIBLE);
   }

   public final void hide() {
      this.setVisibility(View.GONE);
   }
}
