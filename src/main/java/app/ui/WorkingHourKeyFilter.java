/*
 * Predicate that accepts only WorkingHourJDO objects whose key equals the empty string. A null key
 * fails the test.
 */
package app.ui;

import com.dalsanix.anywhereworks.object.WorkingHourJDO;

import java.util.function.Predicate;

public final class WorkingHourKeyFilter implements Predicate {
    @Override
    public final boolean test(Object obj) {
        WorkingHourJDO hourJDO = (WorkingHourJDO) obj;
        return "".equals(hourJDO.getKey());
    }
}
