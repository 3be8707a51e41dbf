package unnamed;

/**
 * Receives the reply to an IQ that was sent with this handler registered.
 */
public interface ResponseHandler extends IqResultHandler {
}
