package unnamed;

/**
 * What asked for the shut-down.
 */
public class ShutdownSource {
}
