package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.app.R;
import flipboard.gui.TextTarget;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects a read-later service, where items are saved to read later. The services offered are
 * the configured ones that take accounts but have no feed to browse. A tap signs in to the service
 * (ServiceLoginActivity) unless the user already has that account; the account is then made the
 * user's read-later account and the screen returns RESULT_OK (at once when started with
 * finishOnSuccessfulLogin, as the item menu does, so it can save the pending item).
 */
public class ReadLaterActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    static final int REQUEST_LOGIN = 1;

    final List<ConfigService> services = new ArrayList<ConfigService>();
    ServicesAdapter adapter;
    boolean finishOnSuccessfulLogin;
    String pendingService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        finishOnSuccessfulLogin = getIntent().getBooleanExtra("finishOnSuccessfulLogin", false);
        setContentView(LayoutRes.daydream_settings);
        FLActionBar actionBar = (FLActionBar) findViewById(AppIds.action_bar);
        if (actionBar != null) {
            actionBar.setup(true, true);
        }
        ((TextTarget) findViewById(AppIds.title)).setText(getText(R.string.read_later_login_message));
        for (ConfigService service : flipboardManager.getServiceList()) {
            if (isReadLaterService(service)) {
                services.add(service);
            }
        }
        ListView listView = (ListView) findViewById(AppIds.list);
        adapter = new ServicesAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    static boolean isReadLaterService(ConfigService service) {
        return service.enabled && service.supportsAccounts && !service.browsable && service.id != null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ConfigService service = services.get(position);
        pendingService = service.id;
        if (flipboardManager.getUser().findAccount(service.id) != null) {
            onSignedIn(service.id);
        } else {
            Intent intent = new Intent(this, ServiceLoginActivity.class);
            intent.putExtra("service", service.id);
            intent.putExtra("viewSectionAfterSuccess", false);
            startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && pendingService != null) {
            onSignedIn(pendingService);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Makes the service's account the read-later one and reports success. */
    final void onSignedIn(String serviceId) {
        UserSession user = flipboardManager.getUser();
        Account account = user.findAccount(serviceId);
        if (account != null && !account.isReadLater()) {
            // An account built with the read-later flag replaces the stored one in place.
            user.addAccount(new Account(account.getInfo(), (byte) 0));
        }
        setResult(RESULT_OK);
        if (finishOnSuccessfulLogin) {
            finish();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    final class ServicesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public Object getItem(int position) {
            return services.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(LayoutRes.settingRow, parent, false);
            }
            ConfigService service = services.get(position);
            ((TextTarget) view.findViewById(AppIds.settingTitle)).setText(service.getDisplayName());
            TextTarget valueText = (TextTarget) view.findViewById(AppIds.settingValue);
            Account account = flipboardManager.getUser().findAccount(service.id);
            if (account != null) {
                valueText.setText(account.getScreenName() != null ? account.getScreenName() : account.getTitle());
                valueText.setVisibility(View.VISIBLE);
            } else {
                valueText.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
