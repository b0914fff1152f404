/*
 * Holds a snapshot of a folio download's progress, adding a phase and a total requested byte count
 * to DownloadProgress. Outside code reads it through getters, and updated snapshots come from
 * cloneForUpdate, which copies this one and swaps in only the values given.
 */
package com.rennovan.informes.android.sf.library.operation;

public class FolioDownloadProgress extends DownloadProgress {
    public enum State {
        QUOTA_PENDING,
        QUOTA,
        ENTITLEMENT,
        METADATA,
        DOWNLOADING,
        NONCE,
        COMPLETED
    }

    /**
     * A new progress starts at QUOTA_PENDING with zero requested bytes.
     */
    private State _state = State.QUOTA_PENDING;
    private long _totalRequestedBytes = 0;

    public FolioDownloadProgress(long totalBytes) {
        super(totalBytes);
    }

    public State getState() {
        return _state;
    }

    public long getTotalRequestedBytes() {
        return _totalRequestedBytes;
    }

    protected State setState(State state) {
        return _state = state;
    }

    protected long setTotalRequestedBytes(long totalRequestedBytes) {
        return _totalRequestedBytes = totalRequestedBytes;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((_state == null) ? 0 : _state.hashCode());
        // Folds the long into an int by xoring its two halves: 4294967301 (2^32 + 5) gives
        // 4294967300, which casts to 4.
        result = prime * result + (int) (_totalRequestedBytes ^ (_totalRequestedBytes >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Comparing exact classes means a subclass instance never equals a plain
        // FolioDownloadProgress.
        if (getClass() != obj.getClass())
            return false;
        FolioDownloadProgress other = (FolioDownloadProgress) obj;
        if (_state != other._state)
            return false;
        if (_totalRequestedBytes != other._totalRequestedBytes)
            return false;
        return true;
    }

    public FolioDownloadProgress cloneForUpdate(
        final Long totalBytes,
        final Long totalRequestedBytes,
        final Long bytesDownloaded,
        final Long bytesRemaining,
        final Long bytesSkipped,
        final State state) {

        // A null totalBytes keeps the current total; the byte counts go to
        // DownloadProgress.override, and the requested bytes and state go to this class's
        // override.
        FolioDownloadProgress clone =
                new FolioDownloadProgress(totalBytes != null ? totalBytes : this.getTotalBytes());
        super.override(clone, totalBytes, bytesDownloaded, bytesRemaining, bytesSkipped);
        override(clone, totalRequestedBytes, state);

        return clone;
    }

    /**
     * A null argument keeps this object's value: override(clone, 2048L, null) sets 2048 requested
     * bytes and keeps the current state.
     */
    protected void override(FolioDownloadProgress clone, final Long totalRequestedBytes, final State state) {
        clone._totalRequestedBytes =
                totalRequestedBytes != null ? totalRequestedBytes : this._totalRequestedBytes;
        clone._state = state == null ? this._state : state;
    }
}
