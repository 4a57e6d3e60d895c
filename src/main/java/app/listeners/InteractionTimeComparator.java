/*
 * Orders interactions newest first: comparing the second item's time with the first's reverses the
 * order, so 200 comes before 100.
 */
package app.listeners;

import com.dalsanix.anywhereworks.object.Interaction;

import java.util.Comparator;

public final class InteractionTimeComparator implements Comparator {
    @Override  // java.util.Comparator
    public final int compare(Object first, Object second) {
        return Long.compare(((Interaction)second).getTime(), ((Interaction)first).getTime());
    }
}
