/**
 * Holds per-instance state beside a Model3D sink, with index 0, marker -1 and active false at
 * construction. It also has two static helpers: one rounds up to a power of two and one pauses
 * through SceneRenderer.
 */
final class Ticker {
	int index;
	int phase;
	static int nextPowerOfTwoCount;
	Model3D sink;
	int pendingSteps;
	int head;
	int tail;
	int low;
	int high;
	int mask;
	boolean active;

	/**
	 * Rounds i up to a power of two by smearing its top bit downward. So 100 gives 128, 64 stays
	 * 64, 0 gives 0, and values above 2^30 overflow to Integer.MIN_VALUE.
	 */
	static final int nextPowerOfTwo(int i, boolean flag) {
		try {
			i--;
			nextPowerOfTwoCount++;
			i |= i >>> 1;
			i |= i >>> 2;
			i |= i >>> 4;
			// A false flag adds one extra counted call with flag true, so the counter rises by
			// two.
			if(!flag)
				nextPowerOfTwo(-87, true);

			i |= i >>> 8;
			i |= i >>> 16;
			return i + 1;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "na.A(" + i + ',' + flag + ')');
		}
	}

	int minValue;
	int maxValue;

	/**
	 * Pauses only for a positive duration with flag false. A multiple of 10 is split into two
	 * calls, 20 giving 19 then 1; any other duration is one call.
	 */
	static final void pulse(boolean flag, long duration) {
		try {
			pulseCount++;
			if(duration <= 0L)
				return;

			if(flag)
				return;

			if(duration % 10L == 0L) {
				SceneRenderer.pause(duration + -1L, flag);
				SceneRenderer.pause(1L, flag);
			} else {
				SceneRenderer.pause(duration, false);
			}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "na.B(" + flag + ',' + duration + ')');
		}
	}

	static long lastTick = 0L;
	int marker;
	int delay;
	int divisor;
	int stepCount;
	int window;
	static int pulseCount;

	public Ticker() {
		index = 0;
		marker = -1;
		active = false;
	}
}
