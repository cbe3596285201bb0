/*
 * Turns two parallel lists, labels and images, into avatar rows for a list view. The label list
 * alone sets the row count, so the image list needs at least as many entries. Each row is inflated
 * fresh and shows either a drawable icon or a URL-loaded image, and the other image view is
 * hidden.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.gui.FLImageView;

import java.util.List;

final class AvatarListAdapter extends BaseAdapter {
	@Override
	public final int getCount() {
		return labels.size();
	}

	@Override
	public final Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return (long) position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		LinearLayout layout = (LinearLayout) View.inflate(activity, LayoutRes.avatar_list_item, null);
		// Images are either drawable resource ids or image URLs
		if (images.get(position) instanceof Integer) {
			ImageView flImageView = (ImageView) layout.findViewById(AppIds.avatar_icon);
			flImageView.setVisibility(View.VISIBLE);
			flImageView.setImageResource(((Integer) images.get(position)).intValue());
			layout.findViewById(AppIds.avatar_image).setVisibility(View.GONE);
		} else if (images.get(position) instanceof String) {
			FLImageView flImageView = (FLImageView) layout.findViewById(AppIds.avatar_image);
			flImageView.setVisibility(View.VISIBLE);
			flImageView.setImageUrl((String) images.get(position));
			layout.findViewById(AppIds.avatar_icon).setVisibility(View.GONE);
		}
		((TextView) layout.findViewById(AppIds.avatar_label)).setText((CharSequence) labels.get(position));
		return layout;
	}

	AvatarListAdapter(ChooseAvatarActivity chooseavataractivity, List list, List list1) {
		activity = chooseavataractivity;
		labels = list;
		images = list1;
	}

	final ChooseAvatarActivity activity;
	final List images;
	final List labels;
}
