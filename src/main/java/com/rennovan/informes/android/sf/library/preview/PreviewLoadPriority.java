package com.rennovan.informes.android.sf.library.preview;

/**
 * The order in which preview loads run: first by the reason for the load, covers in view before
 * memory prefetches before disk prefetches, then in the order the priorities were issued. A
 * priority that compares lower runs first.
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority> {

	/**
	 * Declaration order is the order of importance.
	 */
	public enum LoadReason {
		IN_VIEW,
		MEMORY_PRE_CACHE,
		DISK_PRE_CACHE
	}

	/**
	 * Issues the priorities of one kind of load, each one after the one issued before it.
	 */
	public static class PreviewLoadPriorityGenerator {

		private final LoadReason _loadReason;
		private long _sequence = 0;

		public PreviewLoadPriorityGenerator(LoadReason loadReason) {
			_loadReason = loadReason;
		}

		public synchronized PreviewLoadPriority getNextPriority() {
			return new PreviewLoadPriority(_loadReason, _sequence++);
		}
	}

	private final LoadReason _loadReason;
	private final long _sequence;

	PreviewLoadPriority(LoadReason loadReason, long sequence) {
		_loadReason = loadReason;
		_sequence = sequence;
	}

	@Override
	public int compareTo(PreviewLoadPriority rhs) {
		if (_loadReason != rhs._loadReason) {
			return _loadReason.ordinal() - rhs._loadReason.ordinal();
		}
		return _sequence < rhs._sequence ? -1 : (_sequence == rhs._sequence ? 0 : 1);
	}

	@Override
	public String toString() {
		return "load reason:" + _loadReason + ", sequence:" + _sequence;
	}
}
