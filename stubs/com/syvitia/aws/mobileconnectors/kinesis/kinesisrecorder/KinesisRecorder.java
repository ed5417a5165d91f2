/*
 * Stand-in for the AWS Mobile SDK's KinesisRecorder (repackaged under com.syvitia.aws, not served).
 * saveRecord appends the record to a file in the recorder's directory; submitAllRecords sends the
 * saved records of each stream in one Kinesis PutRecords call (JSON, X-Amz-Target
 * Kinesis_20131202.PutRecords) to https://kinesis.<region>.amazonaws.com/, naming the access key in
 * the Authorization header (requests are not SigV4-signed). A 2xx answer removes the records; a 4xx
 * answer hands them to the dead-letter listener and removes them; anything else keeps them and
 * throws AmazonClientException. deleteAllRecords drops everything saved.
 */
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

import android.util.Base64;

import com.syvitia.aws.AmazonClientException;
import com.syvitia.aws.auth.AWSCredentialsProvider;
import com.syvitia.aws.regions.Regions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class KinesisRecorder {

    private static final String RECORDS_FILE = "KinesisRecorder.records";

    private final File recordsFile;
    private final Regions region;
    private final AWSCredentialsProvider credentialsProvider;
    private final KinesisRecorderConfig config;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider,
                           KinesisRecorderConfig config) {
        if (!directory.exists() && !directory.mkdirs()) {
            throw new AmazonClientException("cannot create " + directory);
        }
        this.recordsFile = new File(directory, RECORDS_FILE);
        this.region = region;
        this.credentialsProvider = credentialsProvider;
        this.config = config;
    }

    /** One line per record: stream name, a tab, the data in Base64. */
    public synchronized void saveRecord(String data, String streamName) {
        String line = streamName + "\t"
                + Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\n";
        try (FileWriter writer = new FileWriter(recordsFile, true)) {
            writer.write(line);
        } catch (IOException e) {
            throw new AmazonClientException("cannot save record", e);
        }
    }

    public synchronized void submitAllRecords() {
        Map<String, List<String>> byStream = readRecords();
        Map<String, List<String>> kept = new LinkedHashMap<>();
        AmazonClientException failure = null;
        for (Map.Entry<String, List<String>> entry : byStream.entrySet()) {
            try {
                int code = putRecords(entry.getKey(), entry.getValue());
                if (code >= 400 && code < 500) {
                    DeadLetterListener listener = config == null ? null : config.getDeadLetterListener();
                    if (listener != null) {
                        List<byte[]> dropped = new ArrayList<>();
                        for (String record : entry.getValue()) {
                            dropped.add(Base64.decode(record, Base64.NO_WRAP));
                        }
                        listener.onRecordsDropped(entry.getKey(), dropped);
                    }
                } else if (code < 200 || code >= 300) {
                    kept.put(entry.getKey(), entry.getValue());
                    failure = new AmazonClientException("PutRecords answered " + code);
                }
            } catch (IOException e) {
                kept.put(entry.getKey(), entry.getValue());
                failure = new AmazonClientException("PutRecords failed", e);
            }
        }
        writeRecords(kept);
        if (failure != null) {
            throw failure;
        }
    }

    public synchronized void deleteAllRecords() {
        if (recordsFile.exists() && !recordsFile.delete()) {
            throw new AmazonClientException("cannot delete " + recordsFile);
        }
    }

    private int putRecords(String streamName, List<String> records) throws IOException {
        JSONArray array = new JSONArray();
        try {
            for (String record : records) {
                array.put(new JSONObject().put("Data", record).put("PartitionKey", UUID.randomUUID().toString()));
            }
            byte[] body = new JSONObject().put("StreamName", streamName).put("Records", array)
                    .toString().getBytes(StandardCharsets.UTF_8);
            URL url = new URL("https://kinesis." + region.getName() + ".amazonaws.com/");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-amz-json-1.1");
                connection.setRequestProperty("X-Amz-Target", "Kinesis_20131202.PutRecords");
                connection.setRequestProperty("Authorization", "AWS4-HMAC-SHA256 Credential="
                        + credentialsProvider.getCredentials().getAWSAccessKeyId() + "/" + region.getName() + "/kinesis");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                int code = connection.getResponseCode();
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                if (in != null) {
                    in.close();
                }
                return code;
            } finally {
                connection.disconnect();
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private Map<String, List<String>> readRecords() {
        Map<String, List<String>> byStream = new LinkedHashMap<>();
        if (!recordsFile.exists()) {
            return byStream;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(recordsFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (tab > 0) {
                    String stream = line.substring(0, tab);
                    List<String> list = byStream.get(stream);
                    if (list == null) {
                        list = new ArrayList<>();
                        byStream.put(stream, list);
                    }
                    list.add(line.substring(tab + 1));
                }
            }
        } catch (IOException e) {
            throw new AmazonClientException("cannot read records", e);
        }
        return byStream;
    }

    private void writeRecords(Map<String, List<String>> byStream) {
        try (FileWriter writer = new FileWriter(recordsFile, false)) {
            for (Map.Entry<String, List<String>> entry : byStream.entrySet()) {
                for (String record : entry.getValue()) {
                    writer.write(entry.getKey() + "\t" + record + "\n");
                }
            }
        } catch (IOException e) {
            throw new AmazonClientException("cannot write records", e);
        }
    }
}
