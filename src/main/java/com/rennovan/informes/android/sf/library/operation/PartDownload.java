/*
 * Takes one part through three passes over a single archive file that sits beside the part's root:
 * download writes or appends to it, validate hashes it, and extract unpacks it into the root. Only
 * after all three succeed is the part given the server version, marked installed and persisted.
 * Each pass reports a Progress counted in archive bytes and calls checkForInterruption after each
 * chunk or zip entry. The archive path depends only on the part, so a later run finds what an
 * earlier one left, and cleanUp removes it only when the operation was cancelled. Small helpers
 * wrap stream IOExceptions as PartDownloadExceptions with a network or filesystem code.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.ViewerExceptionCode;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.distribution.DistributionService;
import com.rennovan.informes.android.sf.library.operation.exceptions.DistributionException;
import com.rennovan.informes.android.sf.library.operation.exceptions.PartDownloadException;
import com.rennovan.informes.android.sf.model.FolioPart;
import com.rennovan.informes.android.sf.utils.HttpUtils;
import com.rennovan.informes.android.sf.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

/**
 * Downloads the zip archive of one {@link FolioPart}, checks it against the part's md5, extracts
 * it into the part's root and marks the part installed. The archive is kept beside the root while
 * it downloads, so a download that broke off goes on from where it stopped if the server serves
 * byte ranges.
 */
public class PartDownload extends Operation<PartDownload.Progress> {

    /**
     * Chunk size for downloading, hashing and extracting; a progress update and interruption check
     * follow each chunk read from the network or hash input.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Appended to the part's local storage id to name the archive, e.g. id "p1" in folio directory
     * F gives F/p1.download.
     */
    private static final String ARCHIVE_SUFFIX = ".download";

    @Inject DistributionService _distributionService;
    @Inject HttpUtils _httpUtils;
    @Inject StreamFactory _streamFactory;

    /**
     * Bytes downloaded, validated and extracted, all counted in archive bytes.
     */
    public static class Progress extends DownloadProgress {
        /**
         * Every count is in archive bytes, so extraction progress is measured by compressed bytes
         * consumed rather than bytes written.
         */
        Progress(long totalBytes, long bytesDownloaded, long bytesValidated, long bytesExtracted) {
            super(totalBytes);
            setBytesDownloaded(bytesDownloaded);
            setBytesValidated(bytesValidated);
            setBytesExtracted(bytesExtracted);
        }
    }

    private final FolioPart<?> _part;

    protected PartDownload(FolioPart<?> part) {
        super(true);
        _part = part;
        // The operation can be cancelled and paused, and its progress has a known total.
        _isCancelable = true;
        _isPausable = true;
        _isDeterminate = true;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // The owner is set only after the base postConstruct has run.
        setOwner(_part);
    }

    @Override
    protected void doWork() throws Throwable {
        File root = _part.getRoot();
        File archive = getArchive();
        // The folio directory holds both the part's root and its archive, so it must exist before
        // the download opens the archive for writing.
        File folioDirectory = root.getParentFile();
        // Parts of one folio run at once: another one may create the directory first.
        if (!folioDirectory.mkdirs() && !folioDirectory.isDirectory()) {
            throw new PartDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Cannot create " + folioDirectory);
        }

        // The advertised size may be zero or differ from the real archive, so after the download
        // the actual file length becomes the total for validation and extraction.
        long total = _part.getDownloadSize();
        updateProgress(new Progress(total, 0, 0, 0));

        download(archive, total);
        total = archive.length();
        validate(archive, total);
        extract(archive, root, total);

        // The archive is removed only after extraction; a failed delete is logged and the part is
        // still marked installed.
        if (!archive.delete()) {
            DpsLog.w(DpsLogCategory.DOWNLOAD, "Could not delete the archive %s", archive);
        }

        // Installed state is written last, so any failure in the three passes leaves the part
        // uninstalled.
        _part.setInstalledVersion(_key, _part.getCurrentServerVersion());
        _part.setInstalled(_key, true);
        _part.persist();
    }

    /**
     * Fetches the archive, or the rest of it when part of it is already there.
     */
    private void download(File archive, long total) throws Exception {
        // A complete archive from an earlier run skips the network, e.g. total 1000 and 1000 bytes
        // on disk go straight to validation; with total 0 the archive is always fetched.
        long existing = archive.exists() ? archive.length() : 0;
        if (total > 0 && existing >= total) {
            return;
        }

        String url = _distributionService.getPartURL(_part);
        // The byte count already on disk is handed to the connection factory along with the URL
        // and GET method.
        HttpURLConnection connection = _httpUtils.createConnection(url, null, (String) null, HttpUtils.GET_METHOD, existing);
        if (connection == null) {
            throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No connection for " + url);
        }
        try {
            int responseCode;
            InputStream in;
            try {
                connection.connect();
                responseCode = connection.getResponseCode();
                // A non-success code becomes a DistributionException carrying the URL and response
                // code.
                if (!HttpUtils.isHttpSuccessful(responseCode)) {
                    throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Part download refused. ", null, toUrl(url), responseCode);
                }
                in = connection.getInputStream();
            }
            catch (IOException e) {
                throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Part download of " + _part + " failed", e);
            }

            // Without a partial answer the server sends the whole archive again
            boolean append = HttpUtils.canSupportRange(responseCode);
            // If the response allows appending, counting resumes at the existing length (e.g. 400
            // bytes kept, next chunk adds to 400); otherwise the file is rewritten from byte 0.
            long downloaded = append ? existing : 0;
            OutputStream out = createOutput(archive, append);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int count;
                while ((count = read(in, buffer)) != -1) {
                    write(out, buffer, count);
                    downloaded += count;
                    // The total is raised to at least the bytes received, so an advertised size of
                    // 0 or one that is too small never reports more downloaded than total.
                    updateProgress(new Progress(Math.max(total, downloaded), downloaded, 0, 0));
                    checkForInterruption();
                }
            }
            finally {
                close(out);
                in.close();
            }
        }
        finally {
            connection.disconnect();
        }
    }

    private void validate(File archive, long total) throws Exception {
        // With no md5 in the part's descriptor, the archive is accepted unchecked.
        String md5 = _part.createArticleInstallationDescriptor(false).md5;
        if (Strings.isNullOrEmpty(md5)) {
            return;
        }

        MessageDigest digest;
        try {
            digest = _streamFactory.getMD5Digest();
        }
        catch (NoSuchAlgorithmException e) {
            throw new PartDownloadException(ViewerExceptionCode.INVALID_MD5, "No MD5 digest", e);
        }

        StreamFactory.MonitoredInputStream in = _streamFactory.createMonitoredFileInputStream(archive);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
                // During hashing, downloaded equals total and validated follows the bytes read
                // from the file.
                updateProgress(new Progress(total, total, in.getBytesRead(), 0));
                checkForInterruption();
            }
        }
        catch (IOException e) {
            throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Cannot read " + archive, e);
        }
        finally {
            in.close();
        }

        StringBuilder hex = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, e.g. 10 gives "0a" and -1 gives "ff";
        // the comparison then ignores case.
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        if (!hex.toString().equalsIgnoreCase(md5)) {
            // A mismatched archive is deleted so the next attempt downloads it afresh instead of
            // appending to bad bytes.
            archive.delete();
            throw new PartDownloadException(ViewerExceptionCode.INVALID_MD5, "The archive of " + _part + " has md5 " + hex + ", expected " + md5);
        }
    }

    private void extract(File archive, File root, long total) throws Exception {
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new PartDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Cannot create " + root);
        }

        StreamFactory.MonitoredInputStream monitored = _streamFactory.createMonitoredFileInputStream(archive);
        ZipInputStream zip = _streamFactory.createZipInputStream(monitored);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            // Each entry's canonical path must equal the root or start with the root plus a
            // separator; with root /d/r, "../x" resolves to /d/x and a sibling /d/rr fails the
            // prefix test, and either throws.
            String rootPath = root.getCanonicalPath();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                String path = file.getCanonicalPath();
                if (!path.equals(rootPath) && !path.startsWith(rootPath + File.separator)) {
                    throw new PartDownloadException(ViewerExceptionCode.EXTRACTION_EXCEPTION, "Entry " + entry.getName() + " lies outside " + root);
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                File parent = file.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new PartDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Cannot create " + parent);
                }
                // Existing files are overwritten, not appended to.
                OutputStream out = createOutput(file, false);
                try {
                    int count;
                    // Reads end at the end of the current entry, not the whole archive.
                    while ((count = zip.read(buffer)) != -1) {
                        write(out, buffer, count);
                    }
                }
                finally {
                    close(out);
                }
                // Extraction progress is the compressed bytes consumed so far, reported after each
                // file entry.
                updateProgress(new Progress(total, total, total, monitored.getBytesRead()));
                checkForInterruption();
            }
        }
        catch (IOException e) {
            throw new PartDownloadException(ViewerExceptionCode.EXTRACTION_EXCEPTION, "Cannot extract the archive of " + _part, e);
        }
        finally {
            zip.close();
        }
        // The final update sets extracted to total, since the bytes consumed may stop short of the
        // archive length once the last entry has been read.
        updateProgress(new Progress(total, total, total, total));
    }

    /**
     * A cancelled download leaves no partial archive behind.
     */
    @Override
    protected void cleanUp() {
        // A paused or failed download keeps its archive so a later run can resume from its length.
        if (isCancelled()) {
            getArchive().delete();
        }
    }

    private File getArchive() {
        File root = _part.getRoot();
        return new File(root.getParentFile(), _part.getLocalStorageId() + ARCHIVE_SUFFIX);
    }

    private int read(InputStream in, byte[] buffer) throws PartDownloadException {
        try {
            return in.read(buffer);
        }
        catch (IOException e) {
            // A read failure mid-stream is reported as a network failure, leaving what was written
            // on disk.
            throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Part download of " + _part + " broke off", e);
        }
    }

    private OutputStream createOutput(File file, boolean append) throws PartDownloadException {
        try {
            return _streamFactory.createFileOutputStream(file, append);
        }
        catch (IOException e) {
            // File write failures are all reported with the filesystem code.
            throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Cannot write " + file, e);
        }
    }

    private void write(OutputStream out, byte[] buffer, int count) throws PartDownloadException {
        try {
            out.write(buffer, 0, count);
        }
        catch (IOException e) {
            throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Cannot write the files of " + _part, e);
        }
    }

    private void close(OutputStream out) throws PartDownloadException {
        try {
            out.close();
        }
        catch (IOException e) {
            throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Cannot write the files of " + _part, e);
        }
    }

    private URL toUrl(String url) {
        try {
            return new URL(url);
        }
        catch (MalformedURLException e) {
            // Used only for the error report; a malformed URL is reported as null.
            return null;
        }
    }
}
