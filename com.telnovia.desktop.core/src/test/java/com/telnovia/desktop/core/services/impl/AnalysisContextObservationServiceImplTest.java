/*
 * Checks that one monitor-results notification, pushed straight into the observer for context
 * "ws", makes the service ask the scan-log coordinator to reload. The coordinator stub only counts
 * reloadScanLogAsync calls and answers null to everything, and the service gets it through the
 * service provider map.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.TestServices;
import com.telnovia.desktop.core.scan.ScanLogCoordinator;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo;
import com.telnovia.sig.desktop.controller.services.analysis.MonitorResultsNotification;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** How the plug-in follows the controller's scan progress. */
class AnalysisContextObservationServiceImplTest {

    @Test
    void finishedManualScanReloadsTheScanLog() {
        // Set before the service is built, so any work it hands to Threading runs on the test
        // threading service.
        Threading.setThreadingServiceSupplier(TestServices.TestThreadingService::new);
        AtomicInteger reloads = new AtomicInteger();
        Map<Class<?>, Object> services = new HashMap<>();
        services.put(ScanLogCoordinator.class, TestServices.inert(ScanLogCoordinator.class, (method, args) -> {
            if (method.getName().equals("reloadScanLogAsync")) {
                reloads.incrementAndGet();
            }
            return null;
        }));
        AnalysisContextObservationServiceImpl observation = new AnalysisContextObservationServiceImpl(TestServices.provider(services));

        // The notification carries a Success status, the RefreshResults reason, the SAST domain
        // and a Manual scan source; these together are the case under test.
        observation.getMonitorResultsNotificationStreamObserver(AnalysisContext.Id.newBuilder().setValue("ws").build())
                .onNext(MonitorResultsNotification.newBuilder().setStatus(RefreshStatus.newBuilder()
                        .setStatus(RefreshStatus.Status.Success).setReason(RefreshStatus.Reason.RefreshResults)
                        .setDomain(LicensedToolsConfig.ToolDomainType.SAST).setScanSource(FileScanInfo.Source.Manual)).build());

        // No waiting follows onNext, so the reload must already have been requested by the time
        // onNext returns, and exactly once.
        assertEquals(1, reloads.get());
    }
}
