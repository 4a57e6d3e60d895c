/*
 * Orders contacts by ascending priority of their recent-entry object, returning the difference of
 * the two priorities; both arguments must be EntityJDO.
 */
package app.ui;

import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.Comparator;

public final class PriorityComparator implements Comparator {

    @Override
    public int compare(Object object1, Object object2) {

        EntityJDO contact1 = (EntityJDO) object1;
        EntityJDO contact2 = (EntityJDO) object2;

        return contact1.getRtmRecentJDO().getPriority() - contact2.getRtmRecentJDO().getPriority();
    }
}
