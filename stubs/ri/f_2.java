/*
 * Stands in for a YAML specification version (%YAML major.minor) under a minified name: snakeyaml-engine's
 * SpecVersion, printed as major.minor.
 */
package ri;

import org.snakeyaml.engine.v2.common.SpecVersion;

public final class f_2 extends SpecVersion {
    public f_2(int major, int minor) {
        super(major, minor);
    }

    @Override
    public String toString() {
        return getRepresentation();
    }
}
