/*
 * Checks how ControllerGrpcClient reads a startup JSON file written to a temporary directory, and
 * how ControllerUtils shortens version strings.
 */
package com.telnovia.desktop.core.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ControllerGrpcClientTest {
    @TempDir
    Path dir;

    /**
     * Every call writes the same startup.json, so a test sees only the content it wrote last.
     */
    private File write(String content) throws IOException {
        Path file = dir.resolve("startup.json");
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
        return file.toFile();
    }

    @Test
    void connectsToTheGrpcAddressOfTheStartupFile() throws Exception {
        // The http entry comes first and the grpc entry second, and the client must pick the grpc
        // one and prefix its scheme. The unknown field must not make parsing fail.
        File file = write("{\"connectionConfigurations\":[{\"applicationProtocol\":\"http\",\"address\":\"localhost:1\"},"
                + "{\"applicationProtocol\":\"grpc\",\"address\":\"localhost:2\"}],\"unknownField\":true}");
        ControllerGrpcClient client = new ControllerGrpcClient(file);
        try {
            assertEquals("grpc://localhost:2", client.getAddress());
        } finally {
            client.shutdown();
        }
    }

    @Test
    void refusesAnEmptyStartupFile() throws Exception {
        File file = write("");
        // A file with zero bytes must be refused at construction.
        assertThrows(IOException.class, () -> new ControllerGrpcClient(file));
    }

    @Test
    void majorMinorVersionKeepsThreeFields() {
        // Four dot-separated fields keep their first three, while two fields give the empty
        // string.
        assertEquals("2023.4.1", ControllerUtils.getMajorMinorVersion("2023.4.1.12"));
        assertEquals("", ControllerUtils.getMajorMinorVersion("2023.4"));
    }
}
