// Stand-in for LSP4E's LanguageServerWrapper (LSP4E is not served by Maven Central): one server of
// the languageServer extension point, spoken to with LSP4J.
package org.eclipse.lsp4e;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4e.server.ProcessStreamConnectionProvider;
import org.eclipse.lsp4j.ClientCapabilities;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.launch.LSPLauncher;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageServer;

/**
 * One language server: its class is created and started on the first document, initialized with
 * the provider's initialization options, and each document connected to it is opened on it
 * (didOpen) once initialize has answered.
 */
final class LanguageServerWrapper {
    private final IConfigurationElement server;
    private final ILog log = ILog.of(LanguageServerWrapper.class);
    private final Set<URI> connected = new HashSet<>();
    private ProcessStreamConnectionProvider provider;
    private CompletableFuture<LanguageServer> initialized;
    private volatile ServerCapabilities capabilities;

    LanguageServerWrapper(IConfigurationElement server) {
        this.server = server;
    }

    synchronized CompletableFuture<LanguageServer> connect(IDocument document, IFile file) {
        if (initialized == null) {
            initialized = start();
        }
        URI uri = file.getLocation().toPath().toUri();
        // Each file gets one didOpen, and edits never send didChange; LSP4E instead keeps servers
        // in step with later edits and closing.
        if (connected.add(uri)) {
            initialized = initialized.thenApply(ls -> {
                ls.getTextDocumentService().didOpen(new DidOpenTextDocumentParams(
                        new TextDocumentItem(uri.toString(), file.getFileExtension() == null ? "" : file.getFileExtension(), 1, document.get())));
                return ls;
            });
        }
        return initialized;
    }

    ServerCapabilities getCapabilities() {
        return capabilities;
    }

    private CompletableFuture<LanguageServer> start() {
        try {
            provider = (ProcessStreamConnectionProvider) server.createExecutableExtension("class");
            provider.start();
        } catch (CoreException | IOException e) {
            log.error("Cannot start language server " + server.getAttribute("label"), e);
            return CompletableFuture.failedFuture(e);
        }
        if (provider.getInputStream() == null || provider.getOutputStream() == null) {
            return CompletableFuture.failedFuture(new IOException("Language server " + server.getAttribute("label") + " did not start"));
        }
        logErrors(provider);
        Launcher<LanguageServer> launcher = LSPLauncher.createClientLauncher(new Client(), provider.getInputStream(), provider.getOutputStream());
        launcher.startListening();
        LanguageServer ls = launcher.getRemoteProxy();
        URI root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toPath().toUri();
        InitializeParams params = new InitializeParams();
        params.setProcessId((int) ProcessHandle.current().pid());
        params.setRootUri(root.toString());
        params.setInitializationOptions(provider.getInitializationOptions(root));
        // The client capabilities are left empty, whereas LSP4E advertises the text features it
        // supports in the initialize request.
        params.setCapabilities(new ClientCapabilities());
        return ls.initialize(params).thenApply(result -> {
            capabilities = result.getCapabilities();
            ls.initialized(new InitializedParams());
            return ls;
        });
    }

    /**
     * Only the process is ended, while LSP4E first sends the server shutdown and exit.
     */
    synchronized void stop() {
        if (provider != null) {
            provider.stop();
            provider = null;
            initialized = null;
            connected.clear();
        }
    }

    /** The server's standard error goes to the log, so that it never blocks on a full pipe. */
    private void logErrors(ProcessStreamConnectionProvider started) {
        Thread thread = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(started.getErrorStream(), StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    log.info(server.getAttribute("label") + ": " + line);
                }
            } catch (IOException e) {
                // the server has ended
            }
        }, "language server stderr");
        thread.setDaemon(true);
        thread.start();
    }

    /** Messages and diagnostics of the server go to the log. */
    private final class Client implements LanguageClient {
        @Override
        public void telemetryEvent(Object object) {
        }

        @Override
        public void publishDiagnostics(PublishDiagnosticsParams diagnostics) {
            // Diagnostics are only counted in the log, where LSP4E turns them into problem
            // markers.
            log.info(server.getAttribute("label") + ": " + diagnostics.getDiagnostics().size() + " diagnostics for " + diagnostics.getUri());
        }

        @Override
        public void showMessage(MessageParams message) {
            logMessage(message);
        }

        @Override
        public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams request) {
            logMessage(request);
            // Nothing is shown and null is answered, where LSP4E asks the user and answers with
            // the picked action.
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public void logMessage(MessageParams message) {
            log.info(server.getAttribute("label") + ": " + message.getType() + " " + message.getMessage());
        }
    }
}
