/*
 * Holds one scan's type, state and result, plus optional file scan information. All fields are set
 * only in the constructor. getScanLogInfo reads the scan log through the file scan information and
 * returns null when there is none.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.scan.FileScanInfo;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.sig.desktop.controller.services.analysis.ScanLogInfo;

import org.jetbrains.annotations.Nullable;

public class ScanDetailsModel implements Model {
    private ScanType scanType;
    private ScanState scanState;
    private ScanResult scanResult;

    @Nullable
    private FileScanInfo fileScanInfo;

    public ScanDetailsModel(ScanType scanType, ScanState scanState, ScanResult scanResult, @Nullable FileScanInfo fileScanInfo) {
        this.scanType = scanType;
        this.scanState = scanState;
        this.scanResult = scanResult;
        this.fileScanInfo = fileScanInfo;
    }

    public ScanType getScanType() {
        return scanType;
    }

    @Nullable
    public ScanState getScanState() {
        return scanState;
    }

    @Nullable
    public ScanResult getScanResult() {
        return scanResult;
    }

    @Nullable
    public FileScanInfo getFileScanInfo() {
        return fileScanInfo;
    }

    @Nullable
    public ScanLogInfo getScanLogInfo(){
        // The log lives on the file scan information, so a model built without it has no log.
        if (fileScanInfo != null) {
            return fileScanInfo.getScanLog();
        }
        return null;
    }
}
