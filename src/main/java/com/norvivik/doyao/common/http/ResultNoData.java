package com.norvivik.doyao.common.http;

/**
 * The server's envelope without data: {"result", "message"}; result 0 means success.
 */
public class ResultNoData {
    public int result;
    public String message;

    public boolean resultOk() {
        return result == 0;
    }
}
