/* Stand-in for Fabric (obfuscated b.a.a.a.c and its builder a_2): holds the kits it was built with; initializing logs them. */
package b.a.a.a;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class c {
    private static final String TAG = "Crashlytics";
    private static volatile c initialized;

    private final Context context;
    private final List<h> kits;
    private final boolean debuggable;

    c(Context context, List<h> kits, boolean debuggable) {
        this.context = context;
        this.kits = kits;
        this.debuggable = debuggable;
    }

    /** Initializes Fabric with the given instance; a second call keeps the first instance. */
    public static void a(c fabric) {
        synchronized (c.class) {
            if (initialized != null) {
                Log.w(TAG, "a(fabric): already initialized with " + initialized);
                return;
            }
            initialized = fabric;
        }
        Log.i(TAG, "a(fabric): initialized " + fabric);
    }

    @Override
    public String toString() {
        List<String> names = new ArrayList<>();
        for (h kit : kits) {
            names.add(kit == null ? "null" : kit.getClass().getSimpleName());
        }
        return "Fabric{package=" + context.getPackageName() + ", kits=" + names + ", debuggable=" + debuggable + "}";
    }

    /** Builder: new c.a_2(activity).a(kits...).a(debuggable).a(). */
    public static class a_2 {
        private final Context context;
        private final List<h> kits = new ArrayList<>();
        private boolean debuggable;

        public a_2(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public a_2 a(h... kits) {
            this.kits.addAll(Arrays.asList(kits));
            return this;
        }

        public a_2 a(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public c a() {
            return new c(context, new ArrayList<>(kits), debuggable);
        }
    }
}
