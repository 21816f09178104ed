/*
 * Stand-in for comScore's InstrumentedActivity (an analytics SDK's Activity base class, not served
 * in that form here): a plain Activity.
 */
package com.comscore.instrumentation;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
