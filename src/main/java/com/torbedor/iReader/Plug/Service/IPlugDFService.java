package com.torbedor.iReader.Plug.Service;

/**
 * Document feature service: how much text, and in which direction, is read for a preview.
 */
public interface IPlugDFService {
    boolean getDocDirction();

    int getDocStrLen();
}
