package com.torbedor.iReader.JNI.engine;

/**
 * Error slot the engine fills: code 0 means no error (ReturnCodeMapper maps the codes 6xx).
 */
public class ZLError {
    public int code;
    public String msg;

    @Override
    public String toString() {
        return "ZLError{code=" + code + (msg == null ? "" : ", msg=" + msg) + "}";
    }
}
