package markers;

/**
 * Every instance equals every other and all share hash code 0.
 */
public final class Sentinel {
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof Sentinel;
    }

    @Override
    public final int hashCode() {
        return 0;
    }
}
