// Stand-in for LSP4E's ProcessStreamConnectionProvider (LSP4E is not served by Maven Central):
// only the members the project calls.
package org.eclipse.lsp4e.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;

/**
 * Connects to a language server by starting it as a process: the command runs in the working
 * directory, and the server is spoken to through the process's standard streams.
 */
public abstract class ProcessStreamConnectionProvider {
    private List<String> commands;
    private String workingDir;
    private Process process;

    public void start() throws IOException {
        if (commands == null || commands.isEmpty()) {
            throw new IOException("Unable to start language server: no command set");
        }
        ProcessBuilder builder = new ProcessBuilder(commands);
        if (workingDir != null) {
            builder.directory(new File(workingDir));
        }
        process = builder.start();
    }

    /** The server's standard output, which the client reads. */
    public InputStream getInputStream() {
        return process == null ? null : process.getInputStream();
    }

    /** The server's standard input, which the client writes. */
    public OutputStream getOutputStream() {
        return process == null ? null : process.getOutputStream();
    }

    public InputStream getErrorStream() {
        return process == null ? null : process.getErrorStream();
    }

    public void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    /** Options sent in the server's initialize request; none by default. */
    public Object getInitializationOptions(URI rootUri) {
        return null;
    }

    protected void setCommands(List<String> commands) {
        this.commands = commands;
    }

    protected void setWorkingDirectory(String workingDir) {
        this.workingDir = workingDir;
    }
}
