package com.zennoza.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A spinner's setSelection as on a device: the selection listener hears of it after the next
 * layout, not at once (Robolectric's own shadow calls the listener inside setSelection, before a
 * dialog that sets a selection in its constructor has its content).
 */
@Implements(AbsSpinner.class)
public class CLShadowAbsSpinner extends ShadowAbsSpinner {

	@RealObject AbsSpinner clSpinner;

	@Implementation
	protected void setSelection(int iPosition) {
		// @Direct calls AbsSpinner's own setSelection, not this shadow or Robolectric's. The
		// listener is then called after layout.
		reflector(CLSpinnerReflector.class, clSpinner).setSelection(iPosition);
	}

	@ForType(AbsSpinner.class)
	interface CLSpinnerReflector {
		@Direct
		void setSelection(int iPosition);
	}
}
