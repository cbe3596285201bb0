/*
 * Animates a short bounce of one page. Each run() sets the page angle along a parabola that dips
 * below π and comes back over durationMs. Once the time is up it restores π, deactivates the page,
 * clears both bouncing flags and calls host.onBounceComplete().
 */
package flipboard.gui.flip;

final class BounceAnimation extends AnimationTask {
  private final float acceleration;
  private float angle;
  private final float distance;
  private final int durationMs;
  private final float initialVelocity;
  private final FlipPage pageView;
  private long startTime;

  final FlipContainer host;

  BounceAnimation(FlipContainer animationutil, float distance, int durationMs, FlipPage pageView) {
    super(animationutil);
    host = animationutil;
    this.distance = distance;
    this.durationMs = durationMs;
    this.pageView = pageView;
    // The velocity is -√distance and the acceleration 2√distance/durationMs, so angle runs from
    // -√d to +√d and passes 0 at half time; there angle² is 0 and the page dips furthest, by
    // distance degrees (divided by 57.2957… to get radians), e.g. distance 16 gives π - 0.279.
    initialVelocity = (float)(-Math.sqrt(distance*4F)/2D);
    acceleration = (-2F * initialVelocity) / (float)durationMs;
    startTime = System.currentTimeMillis();
  }

  @Override
  public final void run() {
    if (cancelled) {
      cancel();
      return;
    }
    long curTimeMs = System.currentTimeMillis()-startTime;
    angle = initialVelocity + ((float)curTimeMs)*acceleration;
    float progress = (float)(Math.PI - (-1D*Math.pow(angle, 2D) + distance)/57.295780181884766D);

    pageView.setAngle(progress);
    if (curTimeMs > (long)durationMs && !cancelled) {
      cancel();
      host.setBouncing(false);
      pageView.setAngle((float)Math.PI);
      pageView.setActive(false);
      pageView.bouncing = false;
      host.onBounceComplete();
      return;
    }
  }
}
