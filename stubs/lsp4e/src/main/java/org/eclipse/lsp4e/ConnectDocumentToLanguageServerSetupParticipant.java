// Stand-in for LSP4E's ConnectDocumentToLanguageServerSetupParticipant (LSP4E is not served by
// Maven Central): connects the documents that file buffers open, as for editors.
package org.eclipse.lsp4e;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.core.filebuffers.IDocumentSetupParticipantExtension;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;

/**
 * Connects each text document that a file buffer sets up (an editor opening a workspace file) to
 * the language servers that serve it.
 */
public class ConnectDocumentToLanguageServerSetupParticipant implements IDocumentSetupParticipant, IDocumentSetupParticipantExtension {

    @Override
    public void setup(IDocument document) {
        // without its location a document cannot be matched to a server
    }

    @Override
    public void setup(IDocument document, IPath location, LocationKind locationKind) {
        LanguageServiceAccessor.connect(document, FileBuffers.getWorkspaceFileAtLocation(location), null);
    }
}
