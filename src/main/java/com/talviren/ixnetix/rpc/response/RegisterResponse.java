/*
 * Adds no fields to BaseResponse, so callers read only what the base class holds.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;

public class RegisterResponse extends BaseResponse {
}
