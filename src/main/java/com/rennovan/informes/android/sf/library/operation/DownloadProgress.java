/*
 * A set of four byte counters for a download: total, downloaded, validated and extracted. Outside
 * callers can only read the counters or obtain an adjusted copy through cloneForUpdate; the
 * setters are protected. equals and hashCode cover all four counters, so two progress objects with
 * the same counts are interchangeable.
 */
package com.rennovan.informes.android.sf.library.operation;

public class DownloadProgress {
    /**
     * Every counter starts at 0, and none of them is range-checked, so negative or inconsistent
     * values are stored as given.
     */
    private long _totalBytes = 0;
    private long _bytesDownloaded = 0;
    private long _bytesValidated = 0;
    private long _bytesExtracted = 0;

    public DownloadProgress(long totalBytes) {
        _totalBytes = totalBytes;
    }

    protected void setTotalBytes(long totalBytes) {
        _totalBytes = totalBytes;
    }

    protected void setBytesDownloaded(long bytesDownloaded) {
        _bytesDownloaded = bytesDownloaded;
    }

    protected void setBytesValidated(long bytesValidated) {
        _bytesValidated = bytesValidated;
    }

    protected void setBytesExtracted(long bytesExtracted) {
        _bytesExtracted = bytesExtracted;
    }

    public long getTotalBytes() {
        return _totalBytes;
    }

    public long getBytesDownloaded() {
        return _bytesDownloaded;
    }

    public long getBytesValidated() {
        return _bytesValidated;
    }

    public long getBytesExtracted() {
        return _bytesExtracted;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds each long into an int by XOR-ing its high and low halves: 1L<<32 becomes
        // 0x100000001, which casts to 1.
        result = prime * result + (int) (_bytesDownloaded ^ (_bytesDownloaded >>> 32));
        result = prime * result + (int) (_bytesExtracted ^ (_bytesExtracted >>> 32));
        result = prime * result + (int) (_bytesValidated ^ (_bytesValidated >>> 32));
        result = prime * result + (int) (_totalBytes ^ (_totalBytes >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            result = true;
        }
        else if (obj == null) {
            result = false;
        }
        else if (getClass() != obj.getClass()) {
            result = false;
        }
        else {
            DownloadProgress other = (DownloadProgress) obj;
            if (_bytesDownloaded != other._bytesDownloaded) {
                result = false;
            }
            else if (_bytesExtracted != other._bytesExtracted) {
                result = false;
            }
            else if (_bytesValidated != other._bytesValidated) {
                result = false;
            }
            else if (_totalBytes != other._totalBytes) {
                result = false;
            }
        }
        return result;
    }

    /**
     * A null argument keeps this object's value: for total 100 and downloaded 40,
     * cloneForUpdate(null, 60L, null, null) returns total 100 and downloaded 60, and the original
     * is left unchanged.
     */
    public DownloadProgress cloneForUpdate(final Long totalBytes, final Long bytesDownloaded,
                                           final Long bytesExtracted, final Long bytesValidated) {
        DownloadProgress result = new DownloadProgress(
                totalBytes != null ? totalBytes : _totalBytes);

        override(result, totalBytes, bytesDownloaded, bytesExtracted, bytesValidated);

        return result;
    }

    /**
     * The parameters run extracted before validated, so positional callers must keep that order or
     * the two counts are swapped.
     */
    protected void override(DownloadProgress result, final Long totalBytes, final Long bytesDownloaded,
                            final Long bytesExtracted, final Long bytesValidated) {
        result._totalBytes = totalBytes != null ? totalBytes : _totalBytes;
        result._bytesDownloaded = bytesDownloaded != null ? bytesDownloaded : _bytesDownloaded;
        result._bytesValidated = bytesValidated != null ? bytesValidated : _bytesValidated;
        result._bytesExtracted = bytesExtracted != null ? bytesExtracted : _bytesExtracted;
    }
}
