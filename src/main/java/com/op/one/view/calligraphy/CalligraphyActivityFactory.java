/*
 * Package-private hook that receives an already created view with its inflation details and
 * returns a view.
 */
package com.op.one.view.calligraphy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

interface CalligraphyActivityFactory {

    View onActivityCreateView(View parent, View created, String name, Context context, AttributeSet attrs);

}
