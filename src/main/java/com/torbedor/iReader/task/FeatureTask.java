package com.torbedor.iReader.task;

import java.util.Date;

/**
 * Holds per-slot feature flags as 64-bit words. The slot count is fixed at construction.
 */
public class FeatureTask extends BaseTask {
    private long features[];

    /**
     * A featureCount of zero makes every index check below fail. A negative count throws
     * NegativeArraySizeException.
     */
    public FeatureTask(Date date, int featureCount) {
        super(date);
        features = new long[featureCount];
    }

    /**
     * @param index feature slot index
     * @return the feature bits stored at the index
     */
    public long getFeature(int index) throws IndexOutOfBoundsException {
        // Only the upper bound is checked. A negative index reaches the array access, whose
        // ArrayIndexOutOfBoundsException is still an IndexOutOfBoundsException.
        if (index >= getFeatureCount()) {
            throw new IndexOutOfBoundsException("Feature Index > Max");
        }

        return features[index];
    }

    /**
     * Number of feature slots.
     */
    public int getFeatureCount() {
        return (features == null) ? 0 : features.length;
    }

    public void setFeature(int index, long value) throws IndexOutOfBoundsException {
        if (index >= getFeatureCount()) {
            throw new IndexOutOfBoundsException("Feature Index > Max");
        }

        features[index] = value;
    }

    /**
     * Sets one bit in the feature slot at the index.
     * bit ranges from 1 to 64.
     */
    public void setFeatureBit(int index, int bit) throws IndexOutOfBoundsException,
            IllegalArgumentException {
        if (index >= getFeatureCount()) {
            throw new IndexOutOfBoundsException("Feature Index > Max");
        }

        // Bit is 1-based, so 64 maps to shift 63, which sets the sign bit of the long.
        if (bit < 1 || bit > 64) {
            throw new IllegalArgumentException("FeatureBit Error");
        }

        // ORs the bit in and keeps bits already set. For example, bit 3 adds 4 to the slot.
        features[index] |= (1L << (bit - 1));
    }
}
