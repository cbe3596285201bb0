/*
 * An account for a linked service, combining profile data in AccountData with settings in a
 * ServiceSetting, and shown in the navigation drawer as a fixed, non-expandable item. It loads
 * from a database row in either a descriptor-blob form or a column-per-field form. Column-form
 * rows are converted and marked dirty so that a save gets scheduled. Every change through
 * markDirty flags the meta dirty and schedules a save through a ChannelRetryTask created on first
 * use.
 */
package flipboard.service;

import flipboard.app.FlipboardApplication;
import flipboard.json.ApiResponse;
import flipboard.json.LayoutParser;
import flipboard.model.AccountData;
import flipboard.model.DrawerItem;
import flipboard.util.Debouncer;
import flipboard.util.Strings;
import flipboard.util.TextUtil;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Account implements DrawerItem, DatabaseRow {
	private int accountId;
	private AccountData info;
	ServiceSetting meta = new ServiceSetting();

	/**
	 * Schedules saving this account after its meta data changed.
	 */
	private Debouncer syncer;

	public Account(AccountData info) {
		this.info = info;
	}

	public Account(AccountData info, byte isReadLaterService) {
		this(info);
		// a read-later account starts enabled and is saved
		if(!meta.enabled) {
			meta.enabled = true;
			markDirty();
		}
	}

	/**
	 * Reads the row id and descriptor first; the null AccountData passed on is overwritten on
	 * every path that returns normally.
	 */
	public Account(DatabaseTask dbTask) {
		this((AccountData) null);

		accountId = dbTask.getInt("id");
		byte[] descriptorData = dbTask.getBlob("descriptor");

		try {
			// without a descriptor the account data is read from the separate columns
			boolean upgrade = descriptorData != null;
			if (upgrade) {
				LayoutParser p = new LayoutParser(descriptorData);
				info = p.readAccountData();
			} else {
				info = new AccountData();
				info.service = dbTask.getString("service");
				info.serviceId = dbTask.getString("serviceId");
				info.name = dbTask.getString("name");
				info.screenName = dbTask.getString("screenName");
				info.email = dbTask.getString("email");
				info.image = dbTask.getString("image");
				info.profile = dbTask.getString("profile");
			}

			byte[] metaData = dbTask.getBlob("metaData");
			if (upgrade) {
				if (metaData != null) {
					meta = new LayoutParser(metaData).readServiceSetting();
				}
			} else {
				// Column-form rows read the read-later flag and share targets from the older meta
				// format, then call markDirty so that the converted account is scheduled for
				// saving.
				MetaDataReader metaAccount = new MetaDataReader(this);
				metaAccount.load(metaData);
				meta.enabled = metaAccount.getBoolean("isReadLaterService");
				meta.target = metaAccount.getResponse("selectedShareTargets");
				markDirty();
			}
		} catch (IOException e) {
			// Any IOException from parsing becomes an unchecked exception, so the constructor
			// never returns a half-loaded account.
			throw new RuntimeException("failed to load account: %-E", e);
		}
	}

	public final AccountData getInfo() {
		return info;
	}

	public final ServiceSetting getMeta() {
		return meta;
	}

	public final int getAccountId() {
		return accountId;
	}

	public final void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public final void setMeta(ServiceSetting meta) {
		this.meta = meta;
	}

	public final String getServiceId() {
		return info.serviceId;
	}

	public final String getScreenName() {
		return info.screenName;
	}

	public final String getEmail() {
		return info.email;
	}

	public final String getImage() {
		return info.image;
	}

	public final String getProfile() {
		return info.profile;
	}

	public final String getAccessLevel() {
		return info.accessLevel;
	}

	public final String getPlan() {
		return info.plan;
	}

	public final ApiResponse getShareTargets() {
		return info.shareTargets;
	}

	@Override
	public final int getRowId() {
		return accountId;
	}

	@Override
	public final String getTitle() {
		return info.name;
	}

	@Override
	public final String getIconUrl() {
		return info.image;
	}

	@Override
	public final String getSubtitle() {
		return info.screenName;
	}

	@Override
	public final String getDescription() {
		return null;
	}

	/**
	 * Always throws; an account's title comes only from info.name.
	 */
	@Override
	public final void setTitle(String title) {
		throw new RuntimeException("Cannot set title on an account!");
	}

	@Override
	public final String getDisplayName() {
		return info.name;
	}

	@Override
	public final boolean isHeader() {
		return false;
	}

	@Override
	public final int getItemType() {
		return 2;
	}

	@Override
	public final boolean isDivider() {
		return false;
	}

	@Override
	public final List getChildren() {
		return null;
	}

	@Override
	public final int getUnreadCount() {
		return 0;
	}

	@Override
	public final boolean isExpandable() {
		return false;
	}

	@Override
	public final void setExpanded(boolean expand) {
	}

	@Override
	public final boolean isExpanded() {
		return false;
	}

	@Override
	public final boolean isEditable() {
		return false;
	}

	@Override
	public final boolean isHidden() {
		return false;
	}

	@Override
	public final String getTableName() {
		return "accounts";
	}

	/**
	 * Compares every profile field plus the meta, but not the account id. b must be non-null and
	 * this account's info must be set, while a null b.info simply yields false.
	 */
	public final boolean isSameAccount(Account b) {
		AccountData a = info;
		AccountData b2 = b.info;
		return (b2 != null &&  TextUtil.isEqual(a.email, b2.email) &&
				TextUtil.isEqual(a.image, b2.image) && TextUtil.isEqual(a.name, b2.name) &&
				TextUtil.isEqual(a.profile, b2.profile) &&
				TextUtil.isEqual(a.token, b2.token) && TextUtil.isEqual(a.screenName, b2.screenName) &&
				TextUtil.isEqual(a.service, b2.service) && TextUtil.isEqual(a.userId, b2.userId) &&
				TextUtil.isEqual(a.serviceId, b2.serviceId) &&
				TextUtil.isEqual(a.accessLevel, b2.accessLevel) &&
				TextUtil.isEqual(a.plan, b2.plan) &&
				TextUtil.isEqual(a.extra, b2.extra) && a.trial == b2.trial &&
				a.autoSync == b2.autoSync) && TextUtil.isEqual(meta, b.meta);
	}

	/**
	 * Mixes in the account id, info and meta, so two accounts that isSameAccount accepts can still
	 * hash differently when their ids differ.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(accountId).append(info).append(meta).toHashCode();
	}

	/**
	 * Null arguments give false instead of matching a null service or id.
	 */
	public final boolean matchesService(String serviceName, String serviceId) {
		return serviceName != null && serviceId != null && serviceName.equals(info.service) && serviceId
				.equals(info.serviceId);
	}

	/**
	 * @return the service name and the service id, joined by a colon
	 */
	public final String getAccountKey() {
		// Null parts appear as the text null: service rss with no id gives rss:null.
		return info.service + ":" + info.serviceId;
	}

	@Override
	public String toString() {
		return Strings.format("Account[%s:%s: %s: meta=%s]", info.service, info.serviceId, info.screenName, meta);
	}


	public final boolean isReadLater() {
		return meta.enabled;
	}

	@Override
	public final String getService() {
		return info.service;
	}

	public final ApiResponse getSubscription() {
		return meta.target;
	}

	public final void setSubscription(ApiResponse subscription) {
		this.meta.target = subscription;
		markDirty();
	}

	/**
	 * Every call flags the meta dirty and schedules the syncer again; the ChannelRetryTask is
	 * created on the first call and bound to this account.
	 */
	private void markDirty() {
		this.meta.dirty = true;
		if (syncer == null) {
			syncer = new ChannelRetryTask(this);
		}
		syncer.schedule();
	}

	/**
	 * A null access level counts as access here, unlike in isSubscribed.
	 */
	public final boolean hasNytimesAccess() {
		assert("nytimes".equals(info.service));
		return !"none".equals(info.accessLevel);
	}

	/**
	 * Phones need level all or smartphone, and other devices all or tablet; a null level fails
	 * both.
	 */
	public final boolean hasNytimesAccessHere() {
		assert("nytimes".equals(info.service));
		if (FlipboardApplication.instance.isPhone()) {
			return "all".equals(info.accessLevel) || "smartphone".equals(info.accessLevel);
		}
		else {
			return "all".equals(info.accessLevel) || "tablet".equals(info.accessLevel);
		}
	}

	public final boolean hasFtAccess() {
		assert("ft".equals(info.service));
		return !"none".equals(info.accessLevel);
	}

	public final boolean isFtPremium() {
		assert("ft".equals(info.service));
		return "premium".equals(info.accessLevel);
	}

	/**
	 * The account is linked to a user of its service.
	 */
	public final boolean isConnected() {
		return info != null && info.serviceId != null;
	}

	/**
	 * The account has paid access to its service's content.
	 */
	public final boolean isSubscribed() {
		return info != null && info.accessLevel != null && !"none".equals(info.accessLevel);
	}
}
