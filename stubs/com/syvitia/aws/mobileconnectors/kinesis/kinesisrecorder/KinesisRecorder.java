/*
 * Stand-in for the AWS Mobile SDK's KinesisRecorder (repackaged under com.syvitia.aws, not served).
 * saveRecord appends the record to the record file in <directory>/KinesisRecorder, the folder whose
 * size the callers' volume trigger reads; submitAllRecords sends the saved records of each stream,
 * up to 500 a call, in Kinesis PutRecords requests (JSON, X-Amz-Target Kinesis_20131202.PutRecords)
 * to the stream endpoint of the region, https://kinesis.<region>.amazonaws.com/, signed with
 * Signature Version 4 from the credentials. A 2xx answer removes the records; a 4xx answer (the
 * service refused them: unknown stream, bad signature) hands them to the dead-letter listener and
 * removes them; anything else keeps them and throws AmazonClientException. deleteAllRecords drops
 * everything saved.
 */
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

import android.util.Base64;

import com.syvitia.aws.AmazonClientException;
import com.syvitia.aws.auth.AWSCredentials;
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
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class KinesisRecorder {

    private static final String RECORDS_FOLDER = "KinesisRecorder";
    private static final String RECORDS_FILE = "records";
    private static final int MAX_RECORDS_PER_CALL = 500;

    private final File recordsFile;
    private final Regions region;
    private final AWSCredentialsProvider credentialsProvider;
    private final KinesisRecorderConfig config;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider,
                           KinesisRecorderConfig config) {
        File folder = new File(directory, RECORDS_FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new AmazonClientException("cannot create " + folder);
        }
        this.recordsFile = new File(folder, RECORDS_FILE);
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
            List<String> records = entry.getValue();
            for (int from = 0; from < records.size(); from += MAX_RECORDS_PER_CALL) {
                List<String> batch = records.subList(from, Math.min(records.size(), from + MAX_RECORDS_PER_CALL));
                if (failure != null) {
                    keep(kept, entry.getKey(), batch);
                    continue;
                }
                try {
                    int code = putRecords(entry.getKey(), batch);
                    if (code >= 400 && code < 500) {
                        deadLetter(entry.getKey(), batch);
                    } else if (code < 200 || code >= 300) {
                        keep(kept, entry.getKey(), batch);
                        failure = new AmazonClientException("PutRecords answered " + code);
                    }
                } catch (IOException e) {
                    keep(kept, entry.getKey(), batch);
                    failure = new AmazonClientException("PutRecords failed", e);
                }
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

    private static void keep(Map<String, List<String>> kept, String stream, List<String> batch) {
        List<String> list = kept.get(stream);
        if (list == null) {
            list = new ArrayList<>();
            kept.put(stream, list);
        }
        list.addAll(batch);
    }

    private void deadLetter(String stream, List<String> batch) {
        DeadLetterListener listener = config == null ? null : config.getDeadLetterListener();
        if (listener != null) {
            List<byte[]> dropped = new ArrayList<>();
            for (String record : batch) {
                dropped.add(Base64.decode(record, Base64.NO_WRAP));
            }
            listener.onRecordsDropped(stream, dropped);
        }
    }

    private int putRecords(String streamName, List<String> records) throws IOException {
        byte[] body;
        try {
            JSONArray array = new JSONArray();
            for (String record : records) {
                array.put(new JSONObject().put("Data", record).put("PartitionKey", UUID.randomUUID().toString()));
            }
            body = new JSONObject().put("StreamName", streamName).put("Records", array)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        String host = "kinesis." + region.getName() + ".amazonaws.com" + (region.getName().startsWith("cn-") ? ".cn" : "");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String amzDate = format.format(new Date());
        HttpURLConnection connection = (HttpURLConnection) new URL("https://" + host + "/").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-amz-json-1.1");
            connection.setRequestProperty("X-Amz-Target", "Kinesis_20131202.PutRecords");
            connection.setRequestProperty("X-Amz-Date", amzDate);
            connection.setRequestProperty("Authorization", authorization(host, amzDate, body));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // The answer's body is never read, so a 2xx answer still removes every record in the
            // batch even when Kinesis reports some of them as failed; the AWS SDK's recorder keeps
            // those failed records and sends them again.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                in.close();
            }
            return code;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Signature Version 4 over the signed headers content-type;host;x-amz-date;x-amz-target and the
     * SHA-256 of the body, scope date/region/kinesis/aws4_request.
     */
    private String authorization(String host, String amzDate, byte[] body) throws IOException {
        AWSCredentials credentials = credentialsProvider.getCredentials();
        String scope = amzDate.substring(0, 8) + "/" + region.getName() + "/kinesis/aws4_request";
        String signedHeaders = "content-type;host;x-amz-date;x-amz-target";
        String canonical = "POST\n/\n\n"
                + "content-type:application/x-amz-json-1.1\nhost:" + host + "\nx-amz-date:" + amzDate
                + "\nx-amz-target:Kinesis_20131202.PutRecords\n\n" + signedHeaders + "\n" + hex(sha256(body));
        String toSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
                + hex(sha256(canonical.getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("AWS4" + credentials.getAWSSecretKey()).getBytes(StandardCharsets.UTF_8);
        for (String part : scope.split("/")) {
            key = hmac(key, part);
        }
        return "AWS4-HMAC-SHA256 Credential=" + credentials.getAWSAccessKeyId() + "/" + scope
                + ", SignedHeaders=" + signedHeaders + ", Signature=" + hex(hmac(key, toSign));
    }

    private static byte[] hmac(byte[] key, String data) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static byte[] sha256(byte[] data) throws IOException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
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
                    keep(byStream, line.substring(0, tab), java.util.Collections.singletonList(line.substring(tab + 1)));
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
