/* Stand-in for the Amazon Kinesis recorder: keeps each record as a file in the directory it was given; submitting fails (no service here), so records stay on disk. */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class KinesisRecorder {
    private static final String TAG = "Kinesis";
    private final File directory;
    private final Regions region;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
        if (directory == null || region == null || credentialsProvider == null) {
            throw new IllegalArgumentException("directory, region and credentials provider are required");
        }
        this.directory = directory;
        this.region = region;
        Log.i(TAG, "KinesisRecorder(" + directory + ", " + region + ")");
    }

    /** Writes the record to <directory>/<streamName>/<time>-<uuid>.rec. */
    public synchronized void saveRecord(String data, String streamName) {
        if (streamName == null || !streamName.matches("[a-zA-Z0-9_.-]+")) {
            throw new AmazonClientException("Invalid stream name: " + streamName);
        }
        File streamDir = new File(directory, streamName);
        File file = new File(streamDir, System.currentTimeMillis() + "-" + UUID.randomUUID() + ".rec");
        if (!streamDir.isDirectory() && !streamDir.mkdirs()) {
            throw new AmazonClientException("Cannot create " + streamDir);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AmazonClientException("Cannot save record to " + file, e);
        }
        Log.i(TAG, "saveRecord(" + data + ", " + streamName + ") -> " + file);
    }

    /** Fails when records are waiting: there is no Kinesis service to send them to. */
    public synchronized void submitAllRecords() {
        int count = 0;
        File[] streams = directory.listFiles();
        if (streams != null) {
            for (File stream : streams) {
                String[] records = stream.isDirectory() ? stream.list() : null;
                count += records == null ? 0 : records.length;
            }
        }
        Log.i(TAG, "submitAllRecords(): " + count + " records in " + directory + " (" + region + ")");
        // Never sends: any record on disk makes this throw. The SDK's submitAllRecords sends the
        // records to Kinesis and removes the ones it sent.
        if (count > 0) {
            throw new AmazonClientException("Unable to submit " + count + " records to " + region.getName() + ": no service here");
        }
    }
}
