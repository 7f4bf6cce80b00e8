public final class Clock {
	private static long offset;

	private static long lastTime;
	/**
	 * With key 13363, backward steps of the system clock are added to offset, so results never
	 * decrease.
	 */
	public static final synchronized long currentTime(int key){
		long now = System.currentTimeMillis();
		if(key != 13363) lastTime = 55L;
		// the clock went backwards: keep the returned time monotonic
		if(~now > ~lastTime) offset += -now + lastTime;
		lastTime = now;
		return offset + now;
	}

	private Clock(){}
}
