/*
 * Event service for ScanStateChangedEvent values; declares no members of its own.
 */
package com.telnovia.desktop.core.scan.service;

import com.telnovia.desktop.core.services.event.EventService;

public interface ScanStateService extends EventService<ScanStateChangedEvent> {

}
