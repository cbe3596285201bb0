/*
 * Lays out category cells as equal squares in a fixed rows-by-columns grid, centred in the view
 * and filled row by row. The grid shape is chosen once from the configuration at construction.
 * addCategory inflates a cell, and bindCategoryView styles it for the selected or unselected state
 * and resolves its image resource by name. onMeasure sizes the cells and stores the spacing that
 * onLayout then uses to place them.
 */
package flipboard.gui.firstrun;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.activities.FirstRunActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.CategoryInfo;

public class SelectCategoriesGrid extends ViewGroup {

	private int rows;
	private int columns;
	private int spacing;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public SelectCategoriesGrid(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Landscape is checked first, so a large screen in landscape gets 3 by 6. Portrait screens
		// at least 720 dp wide on API 18+ get 5 by 4, and all others get 3 by 3.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rows = 3;
			columns = 6;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && context.getResources().getConfiguration().smallestScreenWidthDp >= 720) {
			rows = 5;
			columns = 4;
		} else {
			rows = 3;
			columns = 3;
		}
	}

	public final void addCategory(CategoryInfo category, boolean selected) {
		View view = View.inflate(getContext(), R.layout.category_mask, null);
		view.setTag(category);
		ImageView maskImage = (ImageView) view.findViewById(R.id.category_mask);
		// Missing image names are derived from maskImage and stored on the category itself, so
		// later binds reuse them; e.g. "food-mask.png" gives "food-active.png" and
		// "food-default.png".
		if (category.activeImage == null) {
			category.activeImage = category.maskImage.replace("mask", "active");
		}
		if (category.defaultImage == null) {
			category.defaultImage = category.maskImage.replace("mask", "default");
		}
		// The context must be a FirstRunActivity, which localizes the title.
		FirstRunActivity firstRunActivity = (FirstRunActivity) getContext();
		TextView titleTextView = (TextView) view.findViewById(R.id.category_text);
		titleTextView.setText(firstRunActivity.localizeCategory(category.title));
		addView(view);
		bindCategoryView(firstRunActivity, view, titleTextView, category, selected);
	}

	public static void bindCategoryView(Context context, View view, TextView titleTextView, CategoryInfo category, boolean selected) {
		Resources res = context.getResources();
		ImageView dotView = (ImageView) view.findViewById(R.id.category_backdrop);
		if (selected) {
			if (FlipboardApplication.instance.isTablet()) {
				dotView.setImageResource(R.drawable.category_checkbox_checked_tablet);
			} else {
				dotView.setBackgroundDrawable(res.getDrawable(R.drawable.category_selected_background));
			}
			titleTextView.setTextColor(res.getColor(R.color.category_title_selected_text));
		} else {
			if (FlipboardApplication.instance.isTablet()) {
				dotView.setImageDrawable(null);
			} else {
				dotView.setBackgroundDrawable(res.getDrawable(R.drawable.category_unselected_background));
			}
			titleTextView.setTextColor(res.getColor(R.color.category_title_text));
		}

		ImageView maskImage = (ImageView) view.findViewById(R.id.category_mask);
		String category_ns;
		if (selected) {
			// Dashes become underscores and the last 4 characters are dropped, e.g.
			// "food-active.png" (15 chars) becomes "food_active". Using the original string's
			// length works because the replacement keeps the length.
			category_ns = category.activeImage.replaceAll("-", "_").substring(0, category.activeImage.length() - 4);
		} else {
			category_ns = category.defaultImage.replaceAll("-", "_").substring(0, category.defaultImage.length() - 4);
		}
		if (FlipboardApplication.instance.isTablet()) {
			category_ns = category_ns + "_tablet";
		}

		// getIdentifier returns 0 when no drawable has exactly this name.
		maskImage.setImageResource(context.getResources().getIdentifier(category_ns, "drawable", context.getPackageName()));
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		spacing = getResources().getDimensionPixelSize(R.dimen.category_grid_spacing);
		int width = MeasureSpec.getSize(widthMeasureSpec) - spacing * 2;
		int height = MeasureSpec.getSize(heightMeasureSpec) - spacing * 2;

		int numberOfItems = getChildCount();

		// Cells are square, taking the smaller of the column fit and the row fit after outer and
		// inner spacing. With 1000 by 700 px, spacing 10 and a 3 by 6 grid: (980 - 50) / 6 = 155
		// and (680 - 20) / 3 = 220, so cells are 155 px.
		int cellSize = Math.min(
				(width - spacing * (columns - 1)) / columns,
				(height - spacing * (rows -1 )) / rows);
		int childSize = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);

		for (int i = 0; i < numberOfItems; ++i) {
			getChildAt(i).measure(childSize, childSize);
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int itemCount = getChildCount();
		// Centres the grid using child 0's size, so at least one child must exist. Continuing the
		// example: (1000 - 930 - 50) / 2 = 10 px on the left.
		int paddingLeft = (right - left - columns * getChildAt(0).getMeasuredWidth() - (columns - 1) * spacing) / 2;
		int paddingTop = (bottom - top - rows * getChildAt(0).getMeasuredHeight() - (rows - 1) * spacing) / 2;
		int row, col;
		int l, r, t, b;
		for (int i = 0; i < itemCount; ++i) {
			col = i % columns;
			row = i / columns;
			l = paddingLeft + col * (getChildAt(i).getMeasuredWidth() + spacing);
			t = paddingTop + row * (getChildAt(i).getMeasuredHeight() + spacing);
			r = l + getChildAt(i).getMeasuredWidth();
			b = t + getChildAt(i).getMeasuredHeight();
			getChildAt(i).layout(l, t, r, b);
		}
	}
}
