/*
 * Pairs a scan configuration type's name with its ScanType.
 */
package com.telnovia.desktop.core.scan.configuration;

import com.telnovia.desktop.core.models.scan.ScanType;

public record ScanConfigType(String name, ScanType type) {}
