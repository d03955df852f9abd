/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import com.telnovia.sig.desktop.controller.CollectLogsRequest;
import com.telnovia.sig.desktop.controller.CollectLogsResponse;
import com.telnovia.sig.desktop.controller.DiagnosticServiceGrpc;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import vendor.io.grpc.stub.StreamObserver;

/** CollectLogs writes a zip of the controller's logs, the given locations and the scanned files. */
final class DiagnosticServiceImpl extends DiagnosticServiceGrpc.DiagnosticServiceImplBase {
    private final State state;

    DiagnosticServiceImpl(final State state) {
        this.state = state;
    }

    @Override
    public void collectLogs(final CollectLogsRequest request, final StreamObserver<CollectLogsResponse> observer) {
        final List<String> locations = new ArrayList<>();
        locations.add(state.logDir.toString());
        locations.addAll(request.getAdditionalLocationsList());
        locations.addAll(request.getScannedFilesList());
        final Path archive = state.workingDir.resolve("controller").resolve("diagnostics")
                .resolve("logs-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".zip");
        CollectLogsResponse response;
        try {
            Files.createDirectories(archive.getParent());
            try (OutputStream out = Files.newOutputStream(archive); ZipOutputStream zip = new ZipOutputStream(out)) {
                final Set<String> names = new HashSet<>();
                int index = 0;
                for (final String location : locations) {
                    final Path base = Paths.get(location);
                    if (!Files.exists(base)) {
                        continue;
                    }
                    final String prefix = (index++) + "-" + base.getFileName() + "/";
                    try (Stream<Path> files = Files.walk(base)) {
                        for (final Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            final String name = Files.isDirectory(base) ? prefix + base.relativize(file).toString().replace('\\', '/') : prefix + file.getFileName();
                            if (names.add(name)) {
                                zip.putNextEntry(new ZipEntry(name));
                                Files.copy(file, zip);
                                zip.closeEntry();
                            }
                        }
                    }
                }
            }
            response = CollectLogsResponse.newBuilder().setStatus(CollectLogsResponse.Status.Success)
                    .setArchiveLocation(archive.toString()).setMessage("Logs collected in " + archive).build();
        } catch (IOException e) {
            state.log("CollectLogs failed: " + e);
            response = CollectLogsResponse.newBuilder().setStatus(CollectLogsResponse.Status.StatusUnknown)
                    .setMessage("The logs could not be collected: " + e.getMessage()).build();
        }
        Grpc.reply(observer, response);
    }
}
