/* Stands in for a YAML specification version (%YAML major.minor) under a minified name. */
package ri;

public final class f_2 {
    private final int major;
    private final int minor;

    public f_2(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof f_2 && ((f_2) o).major == major && ((f_2) o).minor == minor;
    }

    @Override
    public int hashCode() {
        return major * 31 + minor;
    }

    @Override
    public String toString() {
        return major + "." + minor;
    }
}
