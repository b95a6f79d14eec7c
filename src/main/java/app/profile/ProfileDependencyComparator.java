package app.profile;

import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;

import java.util.Comparator;

/**
 * Orders profiles by dependency count, fewest first; a profile that depends on the other compares
 * as equal, which breaks the contract's symmetry and transitivity.
 */
public final class ProfileDependencyComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
        ContainerProfile cp1 = (ContainerProfile) left;
        ContainerProfile cp2 = (ContainerProfile) right;
        // Only cp1's dependencies are checked, so compare(a, b) and compare(b, a) can disagree
        // when just one depends on the other.
        return cp1.getProfileDependencies().contains(cp2.getProfileName()) ? 0
                : Integer.compare(cp1.getProfileDependencies().size(), cp2.getProfileDependencies().size());
    }
}
