/*
 * Stand-in for androidx.fragment:fragment's FragmentActivity (served only as an .aar from
 * Google's repository). The project's subclasses use only what android.app.Activity has.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
