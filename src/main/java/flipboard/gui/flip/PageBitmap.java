/*
 * Pairs a page bitmap with its fullSize flag for getPageBitmap and FlipPage.setBitmap.
 */
package flipboard.gui.flip;

import android.graphics.Bitmap;

public final class PageBitmap {
	public final Bitmap bitmap;
	public final boolean fullSize;
	
	public PageBitmap(Bitmap bitmap, boolean fullSize) {
		this.bitmap = bitmap;
		this.fullSize = fullSize;
	}
}
