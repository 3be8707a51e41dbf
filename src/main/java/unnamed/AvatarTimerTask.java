/*
 * Delays an avatar refresh until about 800 ms have passed, then either refreshes the name of an
 * avatar already in the application cache or requests the avatar. The counter and the pending id
 * are volatile and can be cleared from another thread by reset(), which restarts the wait and
 * drops the id so that run() ends without refreshing.
 */
package unnamed;

class AvatarTimerTask extends Thread {

    public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

	private final BoshStream cache;
    private volatile int elapsedMillis;
    private volatile String avatarId;

    private AvatarTimerTask(BoshStream cache) {

        this.cache = cache;
        this.elapsedMillis = 0;
        this.avatarId = "";

    }

    AvatarTimerTask(BoshStream cache, AppController controller) {
        this(cache);
    }

    public synchronized void reset() {

        this.elapsedMillis = 0;
        this.avatarId = "";

    }

    public void run() {
    	
    	try{
	
	        boolean hasChanged = false;
			
	        int sleepTimeInMillis = 100;
	
	        // Counts 100 ms per pass even when the sleep is cut short, so without a reset the loop
	        // ends after eight passes.
	        while (this.elapsedMillis < 800) {
                try {	            	
                    Thread.sleep(sleepTimeInMillis);
	            } catch (Exception exception) {
	
	            }
	
	            synchronized (this) {
	                this.elapsedMillis += sleepTimeInMillis;
	            }
	
	        }
	        
			// An empty id means none was set or reset() cleared it, and then nothing is refreshed.
			if(!this.avatarId.equals("")){
			
				hasChanged = true;
				
			}
			
	        if (hasChanged) {
                if (!BoshStream.containsDomain(this.avatarId)) {
	                this.refreshAvatar(this.avatarId);
	                return;
                } else {
                	this.refreshAvatar(this.avatarId);
                }
	        }

    	}catch (Throwable t){
    		BoshStream.logError(t, "AvatarManager.AvatarTimerTask.run()");
    	}
    }

    /**
     * A cached avatar only gets its name refreshed from the stream; an uncached one is requested
     * instead.
     */
    private void refreshAvatar(String avatarId) {

        if (AppController.getAvatarCache().getAvatar(avatarId) != null) {

	        AppController.updateAvatarName(avatarId, this.cache.getAvatarName(avatarId));

        } else {

	        AppController.requestAvatar(avatarId);

        }
    }
}
