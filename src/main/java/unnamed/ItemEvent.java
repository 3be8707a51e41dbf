package unnamed;

/**
 * A change of one item of a list.
 */
public class ItemEvent {
}
