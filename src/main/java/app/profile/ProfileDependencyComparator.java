package app.profile;

import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;

import java.util.Comparator;

/**
 * Orders profiles by dependency count, fewest first; a profile that depends on the other comes
 * after it, whichever of the two is compared first.
 */
public final class ProfileDependencyComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
        ContainerProfile cp1 = (ContainerProfile) left;
        ContainerProfile cp2 = (ContainerProfile) right;
        // Both directions are checked, so compare(a, b) and compare(b, a) agree when just one
        // depends on the other.
        return cp1.getProfileDependencies().contains(cp2.getProfileName()) ? 1
                : cp2.getProfileDependencies().contains(cp1.getProfileName()) ? -1
                : Integer.compare(cp1.getProfileDependencies().size(), cp2.getProfileDependencies().size());
    }
}
