package handler;

/**
 * Marks a class that carries the app's build-time helpers (http.AppUtils).
 */
public interface BuildConstants {
}
