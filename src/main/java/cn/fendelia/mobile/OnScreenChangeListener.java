/*
 * Callback contract that delivers a new screen width to its implementer.
 */
package cn.fendelia.mobile;

public interface OnScreenChangeListener {
    void onScreenChange(int screenWidth);
}
