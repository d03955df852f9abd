// Stand-in for LSP4E's LanguageServiceAccessor (LSP4E is not served by Maven Central): only the
// members the project calls, and what connects a document to the servers of its content type.
package org.eclipse.lsp4e;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

/**
 * Connects documents to the language servers of the {@code org.eclipse.lsp4e.languageServer}
 * extension point whose content type mapping matches the document's file and whose enabledWhen
 * holds. Each server is made and started once, on its first document, and stopped when the
 * workbench closes.
 */
public final class LanguageServiceAccessor {
    private static final String EXTENSION_POINT = "org.eclipse.lsp4e.languageServer";
    private static final Map<String, LanguageServerWrapper> WRAPPERS = new ConcurrentHashMap<>();

    private LanguageServiceAccessor() {
    }

    /**
     * Connects the document (of a file buffer) to every language server that serves it and hands
     * back those, once initialized, whose capabilities pass the filter (all when it is null).
     */
    public static CompletableFuture<List<LanguageServer>> getLanguageServers(IDocument document, Predicate<ServerCapabilities> request) {
        ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(document);
        return connect(document, buffer == null ? null : FileBuffers.getWorkspaceFileAtLocation(buffer.getLocation()), request);
    }

    static CompletableFuture<List<LanguageServer>> connect(IDocument document, IFile file, Predicate<ServerCapabilities> request) {
        // A document with no workspace file gets no servers here, unlike LSP4E, which also
        // connects files outside the workspace.
        if (file == null) {
            return CompletableFuture.completedFuture(List.of());
        }
        // Off the caller's thread: starting a server may take a while.
        return CompletableFuture.supplyAsync(() -> {
            List<CompletableFuture<LanguageServer>> servers = new ArrayList<>();
            for (IConfigurationElement mapping : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
                if (!"contentTypeMapping".equals(mapping.getName())) {
                    continue;
                }
                IConfigurationElement server = server(mapping.getAttribute("id"));
                if (server != null && matches(mapping, file) && enabled(mapping, file)) {
                    LanguageServerWrapper wrapper = WRAPPERS.computeIfAbsent(server.getAttribute("id"), id -> newWrapper(server));
                    servers.add(wrapper.connect(document, file)
                            .thenApply(ls -> request == null || request.test(wrapper.getCapabilities()) ? ls : null));
                }
            }
            return servers;
        }).thenCompose(servers -> CompletableFuture.allOf(servers.toArray(CompletableFuture[]::new))
                .thenApply(done -> servers.stream().map(CompletableFuture::join).filter(Objects::nonNull).toList()));
    }

    private static IConfigurationElement server(String id) {
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
            if ("server".equals(element.getName()) && element.getAttribute("id").equals(id)) {
                return element;
            }
        }
        return null;
    }

    private static boolean matches(IConfigurationElement mapping, IFile file) {
        IContentType type = Platform.getContentTypeManager().getContentType(mapping.getAttribute("contentType"));
        for (IContentType fileType : Platform.getContentTypeManager().findContentTypesFor(file.getName())) {
            if (type != null && fileType.isKindOf(type)) {
                return true;
            }
        }
        return false;
    }

    private static boolean enabled(IConfigurationElement mapping, IFile file) {
        IConfigurationElement[] enabledWhen = mapping.getChildren("enabledWhen");
        if (enabledWhen.length == 0 || enabledWhen[0].getChildren().length == 0) {
            return true;
        }
        try {
            EvaluationContext context = new EvaluationContext(null, file);
            context.setAllowPluginActivation(true);
            return ExpressionConverter.getDefault().perform(enabledWhen[0].getChildren()[0]).evaluate(context) == EvaluationResult.TRUE;
        } catch (CoreException e) {
            ILog.of(LanguageServiceAccessor.class).error("Cannot evaluate enabledWhen of " + mapping.getAttribute("id"), e);
            return false;
        }
    }

    private static LanguageServerWrapper newWrapper(IConfigurationElement server) {
        if (WRAPPERS.isEmpty() && PlatformUI.isWorkbenchRunning()) {
            PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
                @Override
                public boolean preShutdown(IWorkbench workbench, boolean forced) {
                    WRAPPERS.values().forEach(LanguageServerWrapper::stop);
                    return true;
                }

                @Override
                public void postShutdown(IWorkbench workbench) {
                }
            });
        }
        return new LanguageServerWrapper(server);
    }
}
