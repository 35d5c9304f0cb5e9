// Stand-in for K4LVideoTrimmer's OnK4LVideoListener, which no registry here serves.
package life.knowledge4.videotrimmer.interfaces;

public interface OnK4LVideoListener {
    void onVideoPrepared();
}
