package unnamed;

/**
 * The settings of an HTTP binding session.
 */
public class SessionConfig {
}
