package filter;

/**
 * Why call logs are fetched: the screen opened, a swipe refresh (both restart at the first page),
 * or scrolling to the end (next page).
 */
public enum CallLogFilter {
    ONLAND,
    ONSWIPE,
    ONSCROLL
}
