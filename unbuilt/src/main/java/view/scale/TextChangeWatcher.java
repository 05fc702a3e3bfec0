/*
 * Calls MutliSelectionList.handleTextChanged with the stored owner after each edit has been
 * applied. The before-change and during-change callbacks do nothing, and the edited text itself is
 * not passed on.
 */
package view.scale;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeWatcher implements TextWatcher {

	final MutliSelectionList owner;

	public TextChangeWatcher(MutliSelectionList owner) {

		this.owner = owner;
	}

	@Override
	public final void afterTextChanged(Editable editable) {

		MutliSelectionList.handleTextChanged(owner);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) { }
}
