/*
 * Implements the user calls by passing each request unchanged to the generated user service future
 * stub and returning its ListenableFuture.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.services.users.GetCurrentUserRequest;
import com.telnovia.sig.desktop.controller.services.users.GetCurrentUserResponse;
import com.telnovia.sig.desktop.controller.services.users.UserServiceGrpc;
import com.telnovia.sig.desktop.controller.services.users.UsersRequest;
import com.telnovia.sig.desktop.controller.services.users.UsersResponse;

import vendor.io.grpc.ManagedChannel;

public class UserServiceClient implements UserService {
    private final UserServiceGrpc.UserServiceFutureStub futureStub;

    /**
     * The constructor is package-private. The stub shares the caller's channel, which this class
     * never closes.
     */
    UserServiceClient(ManagedChannel channel) {
        this.futureStub = UserServiceGrpc.newFutureStub(channel);
    }

    public ListenableFuture<UsersResponse> GetUsers(UsersRequest request) {
        return this.futureStub.getUsers(request);
    }

    public ListenableFuture<GetCurrentUserResponse> GetCurrentUser(GetCurrentUserRequest request) {
        // A failed RPC shows up as a failed future, not as an exception thrown from here.
        return this.futureStub.getCurrentUser(request);
    }
}
