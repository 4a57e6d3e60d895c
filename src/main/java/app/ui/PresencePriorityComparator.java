package app.ui;

import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.Comparator;

final class PresencePriorityComparator implements Comparator {
    // Sort by presence priority, compared as strings, in ascending order
    @Override
    public final int compare(Object o1, Object o2) {
        // Priorities are compared as text, not numbers, so 10 sorts before 9. Both arguments must
        // be EntityJDO or the cast throws.
        String s1 = String.valueOf(((EntityJDO) o2).getPresencePriority());
        String s2 = String.valueOf(((EntityJDO) o1).getPresencePriority());
        return s2.compareTo(s1);
    }
}
