/*
 * Stand-in for androidx.appcompat:appcompat's AppCompatActivity (served only as an .aar from
 * Google's repository): a FragmentActivity plus the member the project calls.
 */
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    /**
     * Framework call here; appcompat goes through AppCompatDelegate.
     */
    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }
}
