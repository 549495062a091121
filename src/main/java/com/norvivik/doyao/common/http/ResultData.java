package com.norvivik.doyao.common.http;

/**
 * The server's envelope with data: {"result", "message", "data"}.
 */
public class ResultData<T> extends ResultNoData {
    public T data;
}
