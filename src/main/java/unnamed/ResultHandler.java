package unnamed;

/**
 * Callback interface for asynchronous results. Implementations receive
 * either the result or the failure cause.
 *
 */
public interface ResultHandler {

	/**
	 * Receives the request together with its response.
	 */
	void onResult(BoshStream request, BoshStream response);

	void onError(Throwable error);
	
}
