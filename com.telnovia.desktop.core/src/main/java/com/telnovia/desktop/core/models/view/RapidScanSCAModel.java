/*
 * Empty model that only satisfies its view's Model bound.
 */
package com.telnovia.desktop.core.models.view;

public class RapidScanSCAModel implements Model {
}
