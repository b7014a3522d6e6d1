/*
 * Callback fired once an animation finishes, receiving that animation object.
 */
package movies.fimplus.vn.andtv.animation;

public interface AnimationListener {
    void onAnimationEnd(Animation animation);
}
