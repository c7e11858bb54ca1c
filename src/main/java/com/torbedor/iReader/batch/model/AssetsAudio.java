package com.torbedor.iReader.batch.model;

import java.util.List;

/**
 * The asset query answer: ids of the chapters the user owns.
 */
public class AssetsAudio {

    public List<Integer> assetList;
}
