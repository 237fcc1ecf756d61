package at.torratec.citydistance;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView with a clear control at its right end, shown while it holds text;
 * touching the control empties the field.
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

	private Drawable clearControl;

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearControl = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Also called by the superclass constructor, before clearControl is set.
		if (clearControl != null) {
			setCompoundDrawablesWithIntrinsicBounds(null, null, text.length() > 0 ? clearControl : null, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getPaddingRight() - clearControl.getIntrinsicWidth()) {
			setText("");
			// Returning true keeps this tap from reaching the superclass.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
