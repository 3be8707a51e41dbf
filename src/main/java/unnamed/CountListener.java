/*
 * Callback interface that receives a single integer count through onCount.
 */
package unnamed;

public interface CountListener {
	public void onCount(int count);
}
