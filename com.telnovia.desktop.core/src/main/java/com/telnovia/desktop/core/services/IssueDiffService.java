/*
 * Declares a single operation that receives a file path, its previous and next content as strings,
 * and the event that triggered the change.
 */
package com.telnovia.desktop.core.services;

import java.util.EventObject;

public interface IssueDiffService {
    void transformEventLines(String filePath, String lastContent, String nextContent, EventObject event);
}
