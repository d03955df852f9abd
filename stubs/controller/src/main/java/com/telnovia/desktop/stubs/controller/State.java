/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import com.telnovia.sig.desktop.controller.NotificationMessage;
import com.telnovia.sig.desktop.controller.services.analysis.MonitorResultsNotification;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.HexFormat;

import vendor.com.google.protobuf.Message;
import vendor.com.google.protobuf.Timestamp;
import vendor.com.google.protobuf.util.JsonFormat;

/**
 * What the stand-in keeps: settings as JSON files under {@code <working dir>/controller/stand-in},
 * its log under {@code <working dir>/controller/logs}, and the two open streams.
 */
final class State {
    final Path workingDir;
    final Path dataDir;
    final Path logDir;
    final Broadcast<NotificationMessage> notifications = new Broadcast<>();
    final Broadcast<MonitorResultsNotification> results = new Broadcast<>();
    final Analysis analysis;

    State(final Path workingDir) throws IOException {
        this.workingDir = workingDir.toAbsolutePath();
        this.dataDir = Files.createDirectories(this.workingDir.resolve("controller").resolve("stand-in"));
        this.logDir = Files.createDirectories(this.workingDir.resolve("controller").resolve("logs"));
        this.analysis = new Analysis(this);
    }

    /** Reads a stored message, or answers the given default when nothing was stored yet. */
    @SuppressWarnings("unchecked")
    synchronized <T extends Message> T load(final String name, final T defaultInstance) {
        final Path file = dataDir.resolve(name);
        if (!Files.isRegularFile(file)) {
            return defaultInstance;
        }
        try {
            final Message.Builder builder = defaultInstance.newBuilderForType();
            JsonFormat.parser().ignoringUnknownFields().merge(Files.readString(file, StandardCharsets.UTF_8), builder);
            return (T) builder.build();
        } catch (IOException e) {
            log("Cannot read " + file + ": " + e);
            return defaultInstance;
        }
    }

    synchronized void save(final String name, final Message message) {
        final Path file = dataDir.resolve(name);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, JsonFormat.printer().print(message), StandardCharsets.UTF_8);
        } catch (IOException e) {
            log("Cannot write " + file + ": " + e);
        }
    }

    synchronized void delete(final String name) {
        try {
            Files.deleteIfExists(dataDir.resolve(name));
        } catch (IOException e) {
            log("Cannot delete " + name + ": " + e);
        }
    }

    synchronized void log(final String line) {
        final String text = LocalDateTime.now() + " " + line;
        System.out.println(text);
        try {
            Files.writeString(logDir.resolve("controller.log"), text + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.out.println("Cannot write the log: " + e);
        }
    }

    void shutdown() {
        analysis.shutdown();
    }

    static Timestamp now() {
        final long millis = System.currentTimeMillis();
        return Timestamp.newBuilder().setSeconds(millis / 1000).setNanos((int) (millis % 1000) * 1_000_000).build();
    }

    /** A short stable name for a value that may hold path characters (context ids are paths). */
    static String hash(final String value) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest, 0, 8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
