/* Stand-in for Fabric (io.fabric.sdk.android.Fabric and its Builder): holds the kits it was built with; initializing logs them. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final String TAG = "Crashlytics";
    private static volatile Fabric initialized;

    private final Context context;
    private final List<Kit> kits;
    private final boolean debuggable;

    Fabric(Context context, List<Kit> kits, boolean debuggable) {
        this.context = context;
        this.kits = kits;
        this.debuggable = debuggable;
    }

    /** Initializes Fabric with the given instance; a second call keeps the first instance. */
    public static void with(Fabric fabric) {
        synchronized (Fabric.class) {
            if (initialized != null) {
                Log.w(TAG, "with(fabric): already initialized with " + initialized);
                return;
            }
            // Only stores the instance; unlike the real Fabric, none of the kits is started, so no
            // crash reporting runs.
            initialized = fabric;
        }
        Log.i(TAG, "with(fabric): initialized " + fabric);
    }

    @Override
    public String toString() {
        List<String> names = new ArrayList<>();
        for (Kit kit : kits) {
            names.add(kit == null ? "null" : kit.getClass().getSimpleName());
        }
        return "Fabric{package=" + context.getPackageName() + ", kits=" + names + ", debuggable=" + debuggable + "}";
    }

    /** Builder: new Fabric.Builder(activity).kits(kits...).debuggable(debuggable).build(). */
    public static class Builder {
        private final Context context;
        private final List<Kit> kits = new ArrayList<>();
        private boolean debuggable;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder kits(Kit... kits) {
            this.kits.addAll(Arrays.asList(kits));
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(context, new ArrayList<>(kits), debuggable);
        }
    }
}
