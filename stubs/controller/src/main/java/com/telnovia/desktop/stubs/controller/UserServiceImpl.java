/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import com.telnovia.sig.desktop.controller.services.users.GetCurrentUserRequest;
import com.telnovia.sig.desktop.controller.services.users.GetCurrentUserResponse;
import com.telnovia.sig.desktop.controller.services.users.UserServiceGrpc;
import com.telnovia.sig.desktop.controller.services.users.UsersRequest;
import com.telnovia.sig.desktop.controller.services.users.UsersResponse;

import vendor.io.grpc.stub.StreamObserver;

/** Users live on remote servers, of which none is available. */
final class UserServiceImpl extends UserServiceGrpc.UserServiceImplBase {
    @Override
    public void getUsers(final UsersRequest request, final StreamObserver<UsersResponse> observer) {
        Grpc.reply(observer, UsersResponse.newBuilder().setError(Grpc.error(String.format(Grpc.NO_SERVER, request.getServerType()))).build());
    }

    @Override
    public void getCurrentUser(final GetCurrentUserRequest request, final StreamObserver<GetCurrentUserResponse> observer) {
        Grpc.reply(observer, GetCurrentUserResponse.newBuilder().setError(Grpc.error(String.format(Grpc.NO_SERVER, request.getServerType()))).build());
    }
}
