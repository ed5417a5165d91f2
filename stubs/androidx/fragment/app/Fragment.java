/*
 * Stand-in for androidx.fragment:fragment's Fragment (served only as an .aar from Google's
 * repository). It is the framework's android.app.Fragment, which already has getView,
 * requestPermissions and shouldShowRequestPermissionRationale, plus the require* members the
 * project calls.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;

public class Fragment extends android.app.Fragment {

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final Activity requireActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }
}
