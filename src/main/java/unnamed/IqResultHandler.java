package unnamed;

/**
 * Receives an IQ reply with its type (3 result, 4 error).
 */
public interface IqResultHandler {

	void onIqResult(IqStanza iq, int type);

}
