/*
 * Checks how TimeUtils.formatRelativeDay labels a time for a list's date column, with the default
 * time zone and locale pinned to UTC and US English so the expected texts stay fixed.
 */
package app.util2;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The date column of the inbox rows (InteractionAdapter): time today, "Yesterday", else the date. */
public class TimeUtilsRelativeDayTest {

  private TimeZone zone;
  private Locale locale;

  @Before
  public void pinZoneAndLocale() {
    // The JVM-wide defaults are saved first so that restore can put them back and later tests in
    // the same JVM see the originals.
    zone = TimeZone.getDefault();
    locale = Locale.getDefault();
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    Locale.setDefault(Locale.US);
  }

  @After
  public void restore() {
    TimeZone.setDefault(zone);
    Locale.setDefault(locale);
  }

  @Test
  public void daysAreCountedFromMidnight() {
    long midnight = TimeUtils.getTodayStart().getTimeInMillis();
    assertEquals("12:00 AM", TimeUtils.formatRelativeDay(midnight));
    // (9 * 60 + 5) minutes is 545 minutes, or 32,700,000 ms after midnight, so the label is "9:05
    // AM".
    assertEquals("9:05 AM", TimeUtils.formatRelativeDay(midnight + (9 * 60 + 5) * 60_000L));
    // One millisecond before today's midnight is the last instant of yesterday.
    assertEquals("Yesterday", TimeUtils.formatRelativeDay(midnight - 1));
    // Exactly 24 hours before today's midnight still counts as yesterday, so yesterday's midnight
    // is included in that range.
    assertEquals("Yesterday", TimeUtils.formatRelativeDay(midnight - 86_400_000L));

    Calendar before = Calendar.getInstance();
    before.setTimeInMillis(midnight - 86_400_001L);
    // One millisecond earlier falls on the day before. The expected label is "day shortMonth",
    // with the year added only when that day is in another year than now.
    String dayBefore = before.get(Calendar.DAY_OF_MONTH) + " "
        + before.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US)
        + (before.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? "" : " " + before.get(Calendar.YEAR));
    assertEquals(dayBefore, TimeUtils.formatRelativeDay(midnight - 86_400_001L));
    // The assertion expects this March 2020 instant to carry its year.
    assertEquals("5 Mar 2020", TimeUtils.formatRelativeDay(1583400000000L));
  }
}
