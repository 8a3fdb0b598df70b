/*
 * Lets any implementing type receive a Typeface through one setter.
 */
package com.op.one.view.calligraphy;

import android.graphics.Typeface;

public interface HasTypeface {

    public void setTypeface(Typeface typeface);

}
