package com.zaldavan.simplemeditation;

/**
 * Receives the progress of a long task, as a percentage.
 */
public interface ProgressUpdate {
    void onProgressChanged(int percentage);
}
