package life.knowledge4.videotrimmer.interfaces;

/**
 * Stand-in for the video trimmer library's listener (not served, and the app calls a changed API
 * of it): told the chosen range, in milliseconds, each time the user changes it.
 */
public interface OnK4LVideoListener {

    void onVideoEditFinished(long startPosition, long endPosition, int mVideoWidth, int mVideoHeight);
}
