package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import flipboard.activities.DetailActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.AppIds;
import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.ActivityCounts;
import flipboard.model.ActivityFeed;
import flipboard.model.FeedItem;
import flipboard.service.DataCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * The social bar of an item of a service the reader signed in to: liking from its action bar
 * changes the like count the server keeps and the bar shows; a reply sent from its reply box is
 * kept by the server and shows in the bar's commentary list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class SocialBarTest {
    final FlipboardManager manager = FlipboardManager.instance;

    @Test
    public void likeAndReplyReachServerAndShow() throws Exception {
        Screens.fetchedSection("topic/science", "Science", "topic");
        AppRunner.runUntil(20000, () -> manager.hasService("chirper"));
        // signed in to the service on its sign-in screen
        Activity login = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ServiceLoginActivity.class).putExtra("service", "chirper"));
        ((EditText) login.findViewById(R.id.username)).setText("ann_reads");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(AppRunner.runUntil(10000, () -> manager.getUser().findAccount("chirper") != null));

        Section notes = Screens.fetchedSection("chirper", "Chirper", "chirper");
        FeedItem note = (FeedItem) notes.getItemsLoaded().get(0);
        DetailActivity detail = (DetailActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("sid", notes.getSectionIdAlias()).putExtra("extra_current_item", note.getBoxedId()));
        SocialBarTablet bar = (SocialBarTablet) View.inflate(detail, R.layout.social_bar, null);
        ((ViewGroup) detail.findViewById(android.R.id.content)).addView(bar);
        bar.bind(note, notes);
        AppRunner.run(300);

        // like: the server counts it, and the commentary list shows it
        FLActionBar actions = (FLActionBar) bar.findViewById(AppIds.action_bar);
        actions.getMenu().getItemById(1).createActionView().performClick();
        assertTrue(AppRunner.runUntil(10000, () -> counts(note).likeCount == 1));
        assertTrue(AppRunner.runUntil(10000, () -> texts(bar.findViewById(AppIds.commentary_list))
                .contains(detail.getResources().getString(R.string.like_count_singular, 1))));

        // reply: typed in the reply box and sent
        bar.setReplyText("Lovely light at dawn");
        AppRunner.run(100);
        View box = bar.findViewById(AppIds.reply_text);
        assertTrue(box.requestFocus());
        bar.findViewById(AppIds.send_button).performClick();
        assertTrue(AppRunner.runUntil(10000, () -> counts(note).commentCount == 1));
        assertEquals("Lovely light at dawn", counts(note).comments.get(counts(note).comments.size() - 1).text);
        assertTrue(AppRunner.runUntil(10000, () -> texts(bar.findViewById(AppIds.commentary_list)).contains("Lovely light at dawn")));
        assertFalse(detail.isFinishing());
    }

    /** The note's counts as the server gives them to the app. */
    ActivityCounts counts(FeedItem note) {
        LinkedBlockingQueue<Object> result = new LinkedBlockingQueue<>();
        manager.getSelf().fetchCommentary(manager.getUser(), List.of(note.id), new DataCallback() {
            @Override
            public void onResult(Object value) {
                result.add(value);
            }

            @Override
            public void onError(String message) {
                result.add(message);
            }
        });
        AppRunner.runUntil(5000, () -> !result.isEmpty());
        Object value = result.poll();
        return value instanceof ActivityFeed ? ((ActivityFeed) value).counts.get(0) : new ActivityCounts();
    }

    static String texts(View root) {
        StringBuilder shown = new StringBuilder();
        for (TextView view : Screens.find(root, TextView.class)) {
            if (view.isShown()) {
                shown.append(view.getText()).append('\n');
            }
        }
        return shown.toString();
    }
}
