// Stand-in for the older async-http library's request parameters (package com.asyn): loopj
// 1.4.7's RequestParams under the old name.
package com.asyn.android.http;

/**
 * Request parameters, held and encoded by loopj 1.4.7.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
