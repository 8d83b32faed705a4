// Stand-in for Restring: keeps strings per locale; wrapped contexts answer getString/getText with them by resource name.
package dev.b3nedikt.restring;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Restring {
    private static final Map<Locale, Map<String, CharSequence>> STRINGS = new ConcurrentHashMap<>();

    private Restring() {
    }

    /** The strings live in memory only, so there is nothing to set up. */
    public static void init(Context context) {
    }

    public static void putStrings(Locale locale, Map<String, CharSequence> strings) {
        Map<String, CharSequence> map = STRINGS.get(locale);
        if (map == null) STRINGS.put(locale, map = new ConcurrentHashMap<>());
        map.putAll(strings);
    }

    public static Context wrapContext(Context base) {
        return new ContextWrapper(base) {
            private Resources resources;

            @Override
            public Resources getResources() {
                if (resources == null) resources = new RestringResources(super.getResources());
                return resources;
            }
        };
    }

    private static class RestringResources extends Resources {
        RestringResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
            // Framework drawables are loaded through this class loader; keep the base one (the system one may differ).
            try {
                java.lang.reflect.Field loader = Resources.class.getDeclaredField("mClassLoader");
                loader.setAccessible(true);
                loader.set(this, base.getClassLoader());
            } catch (ReflectiveOperationException | RuntimeException e) {
                // the base class loader is the system one on devices that hide the field
            }
        }

        private CharSequence find(int id) {
            Map<String, CharSequence> map = STRINGS.get(Locale.getDefault());
            if (map == null) return null;
            try {
                return map.get(getResourceEntryName(id));
            } catch (NotFoundException e) {
                return null;
            }
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            CharSequence s = find(id);
            return s != null ? s : super.getText(id);
        }

        @Override
        public String getString(int id) throws NotFoundException {
            CharSequence s = find(id);
            return s != null ? s.toString() : super.getString(id);
        }
    }
}
