/*
 * Lists four tool kinds as plain constants with no data or behaviour.
 */
package com.telnovia.desktop.core.models.tools;

public enum ToolType {
  COVERITY,
  BLACKDUCK,
  SIGMA,
  BRIDGE
}
