/*
 * Declares the asynchronous user calls: listing users and fetching the current user, each
 * returning a ListenableFuture of its response.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.services.users.GetCurrentUserRequest;
import com.telnovia.sig.desktop.controller.services.users.GetCurrentUserResponse;
import com.telnovia.sig.desktop.controller.services.users.UsersRequest;
import com.telnovia.sig.desktop.controller.services.users.UsersResponse;

public interface UserService {
    ListenableFuture<UsersResponse> GetUsers(UsersRequest request);

    ListenableFuture<GetCurrentUserResponse> GetCurrentUser(GetCurrentUserRequest request);
}
