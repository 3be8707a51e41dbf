package unnamed;

/**
 * Marks a screen that takes events from the file list.
 */
public interface EventListener {
}
