package flipboard.gui.flip;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** The GL surface of a flip view: every render request also keeps the sheets of its renderer moving. */
public final class FlipGLSurfaceView extends GLSurfaceView {
    final AbstractFlipView host;
    private boolean rendererSet;

    public FlipGLSurfaceView(AbstractFlipView host, Context context) {
        super(context);
        this.host = host;
        setEGLContextClientVersion(2);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        rendererSet = true;
    }

    @Override
    public void requestRender() {
        requestFrame();
        if (host.renderer != null) {
            host.renderer.kick();
        }
    }

    /** Asks the GL thread for one frame only. */
    final void requestFrame() {
        if (rendererSet) {
            super.requestRender();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (host.renderer != null) {
            host.renderer.refresh();
        }
    }
}
