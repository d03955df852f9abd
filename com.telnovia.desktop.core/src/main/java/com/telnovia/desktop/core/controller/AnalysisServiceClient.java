/*
 * Maps the analysis service interface onto gRPC stubs that share the channel passed to the
 * package-private constructor. Blocking unary calls and pulled streams use the blocking stub,
 * future-returning calls use the future stub, and observer-based streams use a private stub. That
 * stub builds each ClientCall itself so the observer can cancel it. Pulled streams are wrapped in
 * NonThrowingIterator, which turns any failure into an end of stream or a null element instead of
 * an exception. The client keeps no state beyond the three stubs.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.NotificationMessage;
import com.telnovia.sig.desktop.controller.services.analysis.CancelRequest;
import com.telnovia.sig.desktop.controller.services.analysis.CancelResponse;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo;
import com.telnovia.sig.desktop.controller.services.analysis.GetFileScanInfoRequest;
import com.telnovia.sig.desktop.controller.services.analysis.GetResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.MonitorEventNotificationRequest;
import com.telnovia.sig.desktop.controller.services.analysis.MonitorResultsNotification;
import com.telnovia.sig.desktop.controller.services.analysis.MonitorResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsResponse;
import com.telnovia.sig.desktop.controller.services.analysis.StatusRequest;
import com.telnovia.sig.desktop.controller.services.analysis.StatusResponse;
import com.telnovia.sig.desktop.controller.services.analysis.SyncAnalysisContextRequest;
import com.telnovia.sig.desktop.controller.services.analysis.SyncAnalysisContextResponse;
import com.telnovia.sig.desktop.controller.v1.services.analysis.AnalysisServiceGrpc;
import com.telnovia.sig.desktop.controller.v1.services.analysis.GetResultsResponse;

import java.util.Iterator;
import java.util.function.Consumer;

import vendor.io.grpc.CallOptions;
import vendor.io.grpc.Channel;
import vendor.io.grpc.ClientCall;
import vendor.io.grpc.ManagedChannel;
import vendor.io.grpc.stub.AbstractStub;
import vendor.io.grpc.stub.ClientCalls;

/**
 * A client for the Analysis service in the controller.
 */
public class AnalysisServiceClient implements AnalysisService {

    /**
     * Outbound message cap of 52,428,800 bytes (50 × 1024 × 1024, i.e. 50 MiB); only the blocking
     * syncAnalysisContext call applies it, and the async variant sends without it.
     */
    public static final int GRPC_OUTBOUND_BUFFER_SIZE = 50 * 1024 * 1024;

    private final AnalysisServiceGrpc.AnalysisServiceBlockingStub blockingStub;
    private final CancelableAnalysisServiceStub asyncStub;
    private final AnalysisServiceGrpc.AnalysisServiceFutureStub futureStub;

    /**
     * Package-private, so instances are made by code in this package; the channel is borrowed, and
     * this class never shuts it down.
     */
    AnalysisServiceClient(ManagedChannel channel) {
        blockingStub = AnalysisServiceGrpc.newBlockingStub(channel);
        asyncStub = new CancelableAnalysisServiceStub(channel);
        futureStub = AnalysisServiceGrpc.newFutureStub(channel);
    }

    @Override
    public SyncAnalysisContextResponse syncAnalysisContext(SyncAnalysisContextRequest request) {
        // withCompression and withMaxOutboundMessageSize each return a new stub copy, so the
        // shared blockingStub keeps its defaults; in this class only this request is
        // gzip-compressed and allowed up to the 50 MiB cap.
        return blockingStub.withCompression("gzip").withMaxOutboundMessageSize(GRPC_OUTBOUND_BUFFER_SIZE).syncAnalysisContext(request);
    }

    @Override
    public RefreshResultsResponse refreshResults(RefreshResultsRequest request) {
        return blockingStub.refreshResults(request);
    }

    @Override
    public StatusResponse getStatus(StatusRequest request) {
        return blockingStub.getStatus(request);
    }

    @Override
    public CancelResponse cancelJobs(CancelRequest request) {
        return blockingStub.cancel(request);
    }

    @Override
    public Iterator<GetResultsResponse> getResults(GetResultsRequest request) {
        // A transport error mid-stream ends the caller's loop quietly: hasNext reports false
        // instead of throwing, so a failed stream looks the same as a finished one.
        return new NonThrowingIterator<>(blockingStub.getResults(request));
    }

    @Override
    public Iterator<FileScanInfo> getFileScanInfo(GetFileScanInfoRequest request) {
        return new NonThrowingIterator<>(blockingStub.getFileScanInfo(request));
    }

    @Override
    public Iterator<MonitorResultsNotification> monitorResults(MonitorResultsRequest request) {
        // The blocking iterator holds the calling thread inside hasNext until a notification or
        // the end arrives, and it offers no cancel hook, unlike the observer overload.
        return new NonThrowingIterator<>(blockingStub.monitorResults(request));
    }

    @Override
    public ListenableFuture<SyncAnalysisContextResponse> syncAnalysisContextAsync(SyncAnalysisContextRequest request) {
        return futureStub.syncAnalysisContext(request);
    }

    @Override
    public ListenableFuture<RefreshResultsResponse> refreshResultsAsync(RefreshResultsRequest request) {
        return futureStub.refreshResults(request);
    }

    @Override
    public ListenableFuture<StatusResponse> getStatusAsync(StatusRequest request) {
        return futureStub.getStatus(request);
    }

    @Override
    public ListenableFuture<CancelResponse> cancelJobsAsync(CancelRequest request) {
        return futureStub.cancel(request);
    }

    @Override
    public void getResults(GetResultsRequest request, CancellingStreamObserver<GetResultsResponse> responseObserver) {
        // The observer receives its cancel hook inside the stub before the call starts, so cancel
        // works from the first callback onward.
        asyncStub.getResults(request, responseObserver);
    }

    @Override
    public void monitorResults(MonitorResultsRequest request,
            CancellingStreamObserver<MonitorResultsNotification> responseObserver) {
        asyncStub.monitorResults(request, responseObserver);
    }

    @Override
    public void monitorEventNotifications(MonitorEventNotificationRequest request,
            CancellingStreamObserver<NotificationMessage> responseObserver) {
        asyncStub.monitorEventNotifications(request, responseObserver);
    }

    /**
     * Stub supporting endpoints which are cancellable.
     * The call is created through getChannel().newCall() so it can be cancelled from the observer.
     */
    private static final class CancelableAnalysisServiceStub extends AbstractStub<CancelableAnalysisServiceStub> {
        private CancelableAnalysisServiceStub(Channel channel) {
            super(channel);
        }

        private CancelableAnalysisServiceStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * AbstractStub calls build whenever a with... option method derives a new stub, so the
         * copies keep this type and its streaming methods.
         */
        @Override
        protected CancelableAnalysisServiceStub build(Channel channel, CallOptions callOptions) {
            return new CancelableAnalysisServiceStub(channel, callOptions);
        }

        /**
         * Creates the ClientCall with this stub's options and installs a hook that cancels it with
         * the given reason and no cause. It then starts the call, after which responses arrive
         * through the observer's onNext, onError and onCompleted.
         */
        void getResults(GetResultsRequest request, CancellingStreamObserver<GetResultsResponse> responseObserver) {
            ClientCall<GetResultsRequest, GetResultsResponse> call = getChannel()
                    .newCall(AnalysisServiceGrpc.getGetResultsMethod(), getCallOptions());
            // Set before the call starts; set afterwards, a cancel issued from an early callback
            // would find no hook and do nothing.
            responseObserver.setCancellingFunc(s -> call.cancel(s, null));
            ClientCalls.asyncServerStreamingCall(call, request, responseObserver);
        }

        void monitorResults(MonitorResultsRequest request,
                CancellingStreamObserver<MonitorResultsNotification> responseObserver) {
            ClientCall<MonitorResultsRequest, MonitorResultsNotification> call = getChannel()
                    .newCall(AnalysisServiceGrpc.getMonitorResultsMethod(), getCallOptions());
            responseObserver.setCancellingFunc(s -> call.cancel(s, null));
            ClientCalls.asyncServerStreamingCall(call, request, responseObserver);
        }

        void monitorEventNotifications(MonitorEventNotificationRequest request,
                CancellingStreamObserver<NotificationMessage> responseObserver) {
            ClientCall<MonitorEventNotificationRequest, NotificationMessage> call = getChannel()
                    .newCall(AnalysisServiceGrpc.getMonitorEventNotificationsMethod(), getCallOptions());
            responseObserver.setCancellingFunc(s -> call.cancel(s, null));
            ClientCalls.asyncServerStreamingCall(call, request, responseObserver);
        }
    }

    /**
     * Delegating iterator from which no Throwable escapes: each method catches everything, Errors
     * included, and substitutes a neutral result.
     */
    private static class NonThrowingIterator<T> implements Iterator<T> {
        private final Iterator<T> iterator;

        NonThrowingIterator(Iterator<T> iterator) {
            this.iterator = iterator;
        }

        @Override
        public boolean hasNext() {
            try {
                return iterator.hasNext();
            } catch (Throwable e) {
                // Any failure, including a gRPC status error from the stream, reads as the end of
                // iteration.
                return false;
            }
        }

        @Override
        public T next() {
            try {
                return iterator.next();
            } catch (Throwable e) {
                // A null element stands for a failed read, so code calling next must check for
                // null before using the element.
                return null;
            }
        }

        @Override
        public void remove() {
            try {
                // Discards any exception from the delegate, so remove silently does nothing if the
                // stream rejects removal.
                iterator.remove();
            } catch (Throwable e) {
                // eat it
            }
        }

        @Override
        public void forEachRemaining(Consumer<? super T> action) {
            try {
                // A failure stops the traversal at that point with no signal, so the action has
                // run only on the elements delivered before it.
                iterator.forEachRemaining(action);
            } catch (Throwable e) {
                // eat it
            }
        }
    }
}
