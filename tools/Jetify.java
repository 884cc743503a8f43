/*
 * Rewrites each jar given on the command line in place: one Jetifier processor, built from the
 * default config, transforms it into a sibling .jetified file, which then replaces the jar.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

/**
 * Some served AARs (SmartRefreshLayout 2.0.5, Mosby 3, Grantor) are built against the old support
 * library and are meant to be rewritten to AndroidX names at build time, as an Android build's
 * Jetifier does. This runs the served Jetifier over each jar given, in place.
 * Usage: java -cp JETIFIER_CLASSPATH tools/Jetify.java JAR...
 */
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        for (String jar : args) {
            File in = new File(jar);
            // Writing to a separate file keeps the input readable during the transform; if the
            // rename fails, the run stops and later jars stay untouched.
            File out = new File(jar + ".jetified");
            processor.transform2(Collections.singleton(new FileMapping(in, out)), true, false);
            if (!out.renameTo(in)) {
                throw new IllegalStateException("cannot replace " + in);
            }
        }
    }
}
