package dk.telmemex.app.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

import dk.telmemex.app.logging.Logger;

/**
 * Dummy implementation of {@link android.text.TextWatcher} that can be easily subclassed
 * when there is no interest in all the callback methods from base class.
 *
 */
public class SimpleTextWatcher implements TextWatcher {

	/**
	 * Each callback only writes a verbose log line, so a subclass can override any subset; an
	 * override that skips super only loses that log line.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		Logger.verbose("SimpleTextWatcher", "beforeTextChanged(): start=" + start + ", count=" + count + ", after=" + after + ", s=" + s);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Logger.verbose("SimpleTextWatcher", "onTextChanged(): start=" + start + ", before=" + before + ", count=" + count + ", s=" + s);
	}

	@Override
	public void afterTextChanged(Editable s) {
		Logger.verbose("SimpleTextWatcher", "afterTextChanged(): s=" + s);
	}

}
