package com.zaldavan.simplemeditation;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Brings up the DynamoDB and Cognito stand-in (stubs/server) on port 443 with the given items;
 * the build's hosts file and certificate send the app's calls to it.
 */
public class StandIn {

    static Process server;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(StandIn::stop));
    }

    public static synchronized void start(String itemsFile) {
        stop();
        try {
            ProcessBuilder builder = new ProcessBuilder("node", "stubs/server/server.js", "443", "target/standin.p12", "changeit");
            if (itemsFile != null) {
                builder.command().add(itemsFile);
            }
            server = builder.redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = out.readLine()) != null && !line.equals("ready")) {
                System.out.println("stand-in: " + line);
            }
            if (line == null) {
                throw new IllegalStateException("the stand-in server did not start");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the stand-in with items given as JSON text. */
    public static void startWith(String itemsJson) {
        try {
            File file = File.createTempFile("items", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), itemsJson.getBytes(StandardCharsets.UTF_8));
            start(file.getPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.destroy();
            try {
                server.waitFor();
            } catch (InterruptedException ignored) {
            }
            server = null;
        }
    }

    /** Reads and writes the stand-in's tables directly, as the server's owner would. */
    public static DynamoDBMapper mapper() {
        return new DynamoDBMapper(new AmazonDynamoDBClient(new BasicAWSCredentials("test", "test")));
    }
}
