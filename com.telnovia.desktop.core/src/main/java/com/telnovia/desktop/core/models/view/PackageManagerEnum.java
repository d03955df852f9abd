/*
 * Three values: Java home, Maven and npm.
 */
package com.telnovia.desktop.core.models.view;

public enum PackageManagerEnum {
    JAVA_HOME, MAVEN, NPM

}
