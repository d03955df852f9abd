/*
 * Declares no methods, so an implementation has nothing to provide.
 */
package com.telnovia.desktop.core.services;

public interface StandardEditionSetupService {
}
