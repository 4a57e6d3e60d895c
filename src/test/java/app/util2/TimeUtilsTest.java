/*
 * Checks three TimeUtils helpers: the twelve-hour text for a minute of the day, the duration text
 * for a count of seconds, and whether a time falls within a named span from now.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The working-hours and call-duration texts, and the reminder's "within" rule. */
public class TimeUtilsTest {

  @Test
  public void minuteOfDayIsTwelveHourClockText() {
    // Minute 0 is midnight, which a twelve-hour clock writes as 12 AM.
    assertEquals("12:00 AM", TimeUtils.formatMinuteOfDay(0));
    assertEquals("12:45 AM", TimeUtils.formatMinuteOfDay(45));
    // 570 = 9 * 60 + 30, so 9:30 AM.
    assertEquals("9:30 AM", TimeUtils.formatMinuteOfDay(570));
    // 725 = 12 * 60 + 5, which is just past noon, so PM.
    assertEquals("12:05 PM", TimeUtils.formatMinuteOfDay(725));
    // 1020 = 17 * 60, so 5:00 PM.
    assertEquals("5:00 PM", TimeUtils.formatMinuteOfDay(1020));
  }

  @Test
  public void durationShowsSecondsThenMinutes() {
    assertEquals("45 sec", TimeUtils.formatDuration(45));
    // 125 seconds = 2 * 60 + 5.
    assertEquals("2 min 5 sec", TimeUtils.formatDuration(125));
  }

  @Test
  public void withinDurationCountsFromNow() {
    long inTwentyMinutes = System.currentTimeMillis() + 20 * 60_000L;
    assertTrue(TimeUtils.isWithinDuration("30 minutes", inTwentyMinutes));
    // The target is 40 minutes ahead, which is past a 30-minute span but inside one hour.
    assertFalse(TimeUtils.isWithinDuration("30 minutes", inTwentyMinutes + 20 * 60_000L));
    assertTrue(TimeUtils.isWithinDuration("1 hour", inTwentyMinutes + 20 * 60_000L));
    // A time at the epoch, long past, is expected to throw rather than return false.
    assertThrows(RuntimeException.class, () -> TimeUtils.isWithinDuration("1 hour", 0L));
  }
}
