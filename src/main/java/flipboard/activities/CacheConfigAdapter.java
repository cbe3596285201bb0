/*
 * Feeds a fixed four-row cache settings list. Row 0 shows cache statistics from FetchManager, and
 * rows 1 to 3 show location, size and a clear-cache entry from the activity's cacheLocation and
 * cacheSize fields. Calling notifyDataSetChanged after changing those fields redraws the values.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.TextTarget;
import flipboard.io.FetchManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Strings;
import flipboard.util.TextUtil;

import java.io.File;

final class CacheConfigAdapter extends BaseAdapter {
    final CacheConfigActivity activity;

    CacheConfigAdapter(CacheConfigActivity cacheConfigActivity) {
        activity = cacheConfigActivity;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // There are no backing items; each row is built from activity and FetchManager state in
        // getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 uses the cache info layout and all others the setting row layout, matching
        // the two view types above. This way a recycled settings row is never handed back for the
        // info row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (position == 0) {
            if (view == null) {
                view = activity.getLayoutInflater().inflate(LayoutRes.cacheInfoRow, null);
            }
            File cacheDir = FetchManager.instance.getCacheDir();
            long cacheSize = FetchManager.instance.getCacheSize();
            String formatSize = TextUtil.formatSize(cacheSize);
            String valueOf = String.valueOf(FetchManager.instance.getCacheCount());
            // The third value adds AndroidUtil.sizeOf of the cache directory to FetchManager's
            // cache size before formatting; for example, 10 MB reported plus 2 MB gives about 12
            // MB.
            String formatSize2 = TextUtil.formatSize(AndroidUtil.sizeOf(cacheDir) + cacheSize);
            String string = activity.getResources().getString(StringIds.cacheStatusFormat);
            TextTarget textTarget2 = (TextTarget) view.findViewById(AppIds.cacheInfoText);
            // The format string takes three arguments in order: formatted size, item count,
            // combined size.
            textTarget2.setText(Strings.format(string, formatSize, valueOf, formatSize2));
        } else {
            if (view == null) {
                view = activity.getLayoutInflater().inflate(LayoutRes.settingRow, null);
            }
            TextTarget titleText = (TextTarget) view.findViewById(AppIds.settingTitle);
            TextTarget valueText = (TextTarget) view.findViewById(AppIds.settingValue);
            switch (position) {
                case 1:
                    titleText.setText(activity.getResources().getString(StringIds.cacheLocationTitle));
                    // Any cacheLocation other than exactly "internal" shows the external label.
                    valueText.setText(activity.getResources().getString(activity.cacheLocation.equals("internal") ? StringIds.cacheLocationInternal : StringIds.cacheLocationExternal));
                    valueText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    titleText.setText(activity.getResources().getString(StringIds.cacheSizeTitle));
                    // cacheSize is shown as stored, while the location is mapped to a string
                    // resource.
                    valueText.setText(activity.cacheSize);
                    valueText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    titleText.setText(activity.getResources().getString(StringIds.clearCacheTitle));
                    // Row 3 sets only a title and hides the value.
                    valueText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
        return view;
    }
}
