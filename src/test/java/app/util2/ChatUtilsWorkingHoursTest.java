package app.util2;

import static org.junit.Assert.assertEquals;

import com.dalsanix.anywhereworks.object.WorkingHourJDO;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Company hours (CompanyInfoPresenter): parsed days are put in week order, and five equal weekdays fold into one row. */
public class ChatUtilsWorkingHoursTest {

  @Test
  public void daysAreSortedMondayFirstAndEqualWeekdaysCollapse() {
    ArrayList<WorkingHourJDO> sorted = ChatUtils.sortWorkingHours(parsed(1020, "FR", "MO", "WE", "TU", "TH"));
    List<String> days = new ArrayList<>();
    for (WorkingHourJDO hour : sorted) days.add(hour.getDay());
    assertEquals(Arrays.asList("MO", "TU", "WE", "TH", "FR"), days);

    ArrayList<WorkingHourJDO> collapsed = ChatUtils.collapseWorkingHours(sorted);
    assertEquals(1, collapsed.size());
    assertEquals("Weekdays", collapsed.get(0).getDay());
    assertEquals(5, collapsed.get(0).getDays().size());

    // One weekday with other hours keeps a row per day.
    ArrayList<WorkingHourJDO> uneven = parsed(1020, "MO", "TU", "WE", "TH");
    uneven.addAll(parsed(960, "FR"));
    assertEquals(5, ChatUtils.collapseWorkingHours(ChatUtils.sortWorkingHours(uneven)).size());
  }

  /** As ChatUtils.parseWorkingHours builds them: key and day are the day code. */
  private static ArrayList<WorkingHourJDO> parsed(int end, String... days) {
    ArrayList<WorkingHourJDO> hours = new ArrayList<>();
    for (String day : days) {
      WorkingHourJDO hour = new WorkingHourJDO();
      hour.setKey(day);
      hour.setDay(day);
      hour.setStartTime(540);
      hour.setEndTime(end);
      hours.add(hour);
    }
    return hours;
  }
}
