/*
 * Declares a single operation that receives a file path with raw byte content, leaving all
 * behavior to implementations.
 */
package com.telnovia.desktop.core.services;

public interface FileContentService {
    void updateFileContentsMap(String filePath, byte[] eventContent);
}
